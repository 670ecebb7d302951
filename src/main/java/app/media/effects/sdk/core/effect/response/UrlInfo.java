/*
 * Pairs a UrlModel with a list of URL strings; both the constructor and validate() replace null
 * fields with new empty objects.
 */
package app.media.effects.sdk.core.effect.response;

import com.ss.android.ugc.effectmanager.common.model.UrlModel;

import java.util.ArrayList;
import java.util.List;

public class UrlInfo {

    /**
     * The fields have no initializers, so these checks always create both objects.
     */
    public UrlInfo() {
        if (model == null) {
            model = new UrlModel();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
    }

    public UrlModel model;
    public List<String> urls;

    public boolean validate() {
        if (model == null) {
            model = new UrlModel();
        }
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return true;
    }

}

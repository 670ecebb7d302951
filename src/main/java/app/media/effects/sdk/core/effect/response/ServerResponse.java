/*
 * Holds one server reply as public fields, with validate() replacing null effects, categories,
 * extraEffects and urlInfo so later iteration needs no null checks. Getters return the stored
 * references.
 */
package app.media.effects.sdk.core.effect.response;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.ArrayList;
import java.util.List;

public class ServerResponse {

    public String id;
    public String channel;
    public String label;
    public List<Effect> effects = new ArrayList<>();
    public List<EffectCategoryItem> categories = new ArrayList<>();
    /**
     * No initializer, so it stays null until validate() runs or it is assigned.
     */
    public List<Effect> extraEffects;
    public UrlInfo urlInfo;
    public List<String> tags = new ArrayList<>();

    public boolean validate() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        if (categories == null) {
            categories = new ArrayList<>();
        }
        if (urlInfo == null) {
            urlInfo = new UrlInfo();
        }
        if (extraEffects == null) {
            extraEffects = new ArrayList<>();
        }
        // Runs after the null check above, so urlInfo is non-null here; it fills the nested model
        // and urls.
        urlInfo.validate();
        // Always true; id, channel, label and tags are left as they are.
        return true;
    }

    public List<EffectCategoryItem> getCategories() {
        return categories;
    }

    public List<Effect> getExtraEffects() {
        return extraEffects;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public String getLabel() {
        return label;
    }

    public UrlInfo getUrlInfo() {
        return urlInfo;
    }

    public String getChannel() {
        return channel;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getId() {
        return id;
    }
}

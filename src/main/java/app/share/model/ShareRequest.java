/*
 * Mutable holder for one share call: the text, the media kind, the open SDK's micro-app info, the
 * launching activity and the local media file paths.
 */
package app.share.model;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;

import java.util.ArrayList;

public class ShareRequest {
    public String content;
    public MediaType mediaType;
    public TikTokMicroAppInfo appInfo;
    public Activity activity;

    public ArrayList<String> mediaPaths;

    /**
     * Each media kind carries a fixed short string that getValue exposes.
     */
    public enum MediaType {
        PICTURE("ww"),
        VIDEO("ss");

        MediaType(String value) {
            this.value = value;
        }

        public String value;

        public String getValue() {
            return value;
        }
    }

}

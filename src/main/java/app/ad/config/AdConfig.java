/*
 * Holds settings shared by ad requests: an enabled flag, priority, weight, ad type, size, context
 * and placement ID. Each subclass sets the type and size in its constructor. Defaults are enabled,
 * priority 1 and weight 2.
 */
package app.ad.config;

import android.content.Context;

public class AdConfig {
    public boolean enabled = true;
    public int priority = 1;
    public int weight = 2;
    public AdType adType;
    public AdSize size;
    public Context context;
    public String placementId;

    /**
     * getValue gives each type's numeric code. The codes are not sequential: reward video is 7 and
     * full-screen video is 8.
     */
    public enum AdType {
        TYPE_BANNER(1),
        TYPE_SPLASH(3),
        TYPE_FULL_SCREEN_VIDEO(8),
        TYPE_REWARD_VIDEO(7);

        public int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AdSize {
        public int width;
        public int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}

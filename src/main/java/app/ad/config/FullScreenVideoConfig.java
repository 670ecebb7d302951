/*
 * Full-screen video settings with a 1080 by 1920 size and the full-screen video type.
 */
package app.ad.config;

public class FullScreenVideoConfig extends AdConfig {
    public FullScreenVideoConfig() {
        this.size = new AdSize(1080, 1920);
        this.adType = AdType.TYPE_FULL_SCREEN_VIDEO;
    }
}

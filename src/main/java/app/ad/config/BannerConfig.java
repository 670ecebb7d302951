/*
 * Banner settings with a 600 by 257 size, the banner type, and an ad count defaulting to one.
 */
package app.ad.config;

public class BannerConfig extends AdConfig {
    public int adCount = 1;

    public BannerConfig() {
        this.size = new AdSize(600, 257);
        this.adType = AdType.TYPE_BANNER;
    }
}

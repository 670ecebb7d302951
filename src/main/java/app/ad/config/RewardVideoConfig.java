/*
 * Rewarded video settings with a 1080 by 1920 size and the reward video type. The reward name,
 * amount, unit and extra fields start empty for the caller to fill.
 */
package app.ad.config;

public class RewardVideoConfig extends AdConfig {
    public String rewardName;
    public int rewardAmount;
    public String rewardUnit;
    public String rewardExtra;

    public RewardVideoConfig() {
        this.size = new AdSize(1080, 1920);
        this.adType = AdType.TYPE_REWARD_VIDEO;
    }
}

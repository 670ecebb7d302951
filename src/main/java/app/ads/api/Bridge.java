/*
 * Both calls take a reward name and placement id; load's report flag is a boxed Boolean, so it may
 * be null.
 */
package app.ads.api;

/**
 * Rewarded video calls that the game page makes.
 */
public interface Bridge {
    void loadRewardedAd(String rewardName, String placementId, Boolean report);

    void playRewardedAd(String rewardName, String placementId);
}

/*
 * Wraps a loaded TTRewardVideoAd: setAdListener forwards every SDK interaction callback, reward
 * verification included, to the game's listener and logs show, close and video-error analytics,
 * while showRewardVideoAd displays the ad in an Activity and records an ad_show event.
 */
package app.ad.impl;

import android.app.Activity;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.ad.api.RewardVideoAd;
import app.log.LightGameLog;
import app.sdk.lg.AnalyticsLogger;

public class RewardAdWrapper implements RewardVideoAd {
    public TTRewardVideoAd rewardAd;

    public RewardAdWrapper(TTRewardVideoAd rewardAd) {
        this.rewardAd = rewardAd;
    }

    @Override
    public void setAdListener(final RewardVideoListener listener) {
        // There is no null check on the wrapped ad here, so the wrapper must hold a loaded ad
        // before a listener is set; the captured listener must also be non-null when callbacks
        // arrive.
        rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
                AnalyticsLogger.trackEvent("ad_show_callback", null, "reward", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
                AnalyticsLogger.trackEvent("ad_close", null, "reward", -1);
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                listener.onVideoError();
                // A playback error is recorded under the same show-callback event as a successful
                // show, with 0 instead of 1 as the result.
                AnalyticsLogger.trackEvent("ad_show_callback", null, "reward", 0);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The verification flag, amount and name are passed on from the SDK unchanged.
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        });
    }

    @Override
    @MainThread
    public void showRewardVideoAd(Activity activity) {
        LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        rewardAd.showRewardVideoAd(activity);
        // ad_show is logged after the show call returns, while ad_show_callback is logged
        // separately when the SDK's onAdShow arrives.
        AnalyticsLogger.trackEvent("ad_show", null, "reward", -1);
    }
}

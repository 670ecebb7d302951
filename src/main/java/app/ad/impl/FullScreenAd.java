/*
 * Wraps a loaded TTFullScreenVideoAd for game code: setAdListener relays each SDK interaction
 * callback to the game's listener and adds analytics events for show and close, while
 * showFullScreenVideoAd displays the ad in a given Activity and records an ad_show event.
 */
package app.ad.impl;

import android.app.Activity;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import app.ad.api.FullScreenVideoAd;
import app.log.LightGameLog;
import app.sdk.lg.AnalyticsLogger;

public class FullScreenAd implements FullScreenVideoAd {

    public TTFullScreenVideoAd fullScreenAd;

    public FullScreenAd(TTFullScreenVideoAd fullScreenAd) {
        this.fullScreenAd = fullScreenAd;
    }

    @Override
    public void setAdListener(final FullScreenVideoListener listener) {
        // A wrapper built around a null ad ignores listener registration instead of failing.
        if (fullScreenAd == null) {
            return;
        }
        fullScreenAd.setFullScreenVideoAdInteractionListener(
                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onAdShow();
                        // No code ID is known here, so show and close events carry null for it; 1
                        // marks a show reported by the SDK.
                        AnalyticsLogger.trackEvent("ad_show_callback", null, "full", 1);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listener.onAdVideoBarClick();
                    }

                    @Override
                    public void onAdClose() {
                        listener.onAdClose();
                        AnalyticsLogger.trackEvent("ad_close", null, "full", -1);
                    }

                    @Override
                    public void onVideoComplete() {
                        listener.onVideoComplete();
                    }

                    @Override
                    public void onSkippedVideo() {
                        listener.onSkippedVideo();
                    }
                });
    }

    @Override
    @MainThread
    public void showFullScreenVideoAd(Activity activity) {
        LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        // Unlike setAdListener there is no null check, so this requires a non-null wrapped ad.
        fullScreenAd.showFullScreenVideoAd(activity);
        AnalyticsLogger.trackEvent("ad_show", null, "full", -1);
    }
}

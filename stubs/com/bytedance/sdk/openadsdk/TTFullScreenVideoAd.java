/* Stand-in for the ByteDance ad SDK (an ad service no registry serves): plain, with the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Showing plays the whole video at once: show, complete, close. */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        // No video is shown in this stub, while the real SDK opens a player.
        activity.runOnUiThread(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}

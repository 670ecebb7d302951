/* Stand-in for the ByteDance ad SDK (an ad service no registry serves): plain, with the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads answer on the main thread: before TTAdSdk.init nothing loads (onError); a code id of digits loads, then
 * reports the video cached; any other code id is not known here and answers onError.
 */
public class TTAdNative {
    public static final int ERROR_CODE_ID = 40006;
    public static final int ERROR_NOT_INIT = 40000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
    }

    /** 0 when the slot can load; else why not. */
    static int errorOf(AdSlot slot) {
        if (!TTAdSdk.isInitSuccess()) {
            return ERROR_NOT_INIT;
        }
        // In this stub a slot loads whenever its code id is all digits, decided on the device
        // alone; the real SDK asks its ad server whether the code id exists and has an ad to
        // serve.
        return slot.getCodeId() != null && slot.getCodeId().matches("\\d+") ? 0 : ERROR_CODE_ID;
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(() -> {
            int error = errorOf(slot);
            if (error != 0) {
                listener.onError(error, error == ERROR_NOT_INIT ? "ad SDK not initialised" : "unknown code id " + slot.getCodeId());
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            handler.post(listener::onRewardVideoCached);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        handler.post(() -> {
            int error = errorOf(slot);
            if (error != 0) {
                listener.onError(error, error == ERROR_NOT_INIT ? "ad SDK not initialised" : "unknown code id " + slot.getCodeId());
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            handler.post(listener::onFullScreenVideoCached);
        });
    }
}

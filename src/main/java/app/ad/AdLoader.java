/*
 * Defines how callers request reward and full-screen video ads: each load method takes a config
 * and a listener, and the listener later gets either a wrapped ad through onLoaded or an error
 * code and message through onError, both marked to run on the main thread.
 */
package app.ad;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.ad.api.FullScreenVideoAd;
import app.ad.api.RewardVideoAd;
import app.ad.config.FullScreenVideoConfig;
import app.ad.config.RewardVideoConfig;

public interface AdLoader {

    /**
     * 加载激励广告物料
     * @param config 广告配置类
     * @param listener 广告加载回调
     */
    void loadRewardVideoAd(RewardVideoConfig config, @NonNull RewardLoadListener listener);

    /**
     * 加载全屏广告物料
     *
     * @param config {@link FullScreenVideoConfig}
     */
    @Deprecated
    void loadFullScreenVideoAd(FullScreenVideoConfig config, FullScreenLoadListener listener);

    interface FullScreenLoadListener {

        @MainThread
        void onLoaded(FullScreenVideoAd ad);

        @MainThread
        void onError(int code, String message);
    }

    interface RewardLoadListener {

        @MainThread
        void onLoaded(RewardVideoAd rewardAd);

        @MainThread
        void onError(int code, String message);
    }
}

/*
 * Loads video ads through the TTAdSdk and hands them to game code through the AdLoader listeners.
 * Each load call checks its config and turns it into an AdSlot in buildAdSlot, records analytics
 * events before and after issuing the request, and passes a per-request SDK listener. That
 * listener wraps the loaded ad and delivers it once on the main thread, on whichever comes first:
 * a 500 ms delay after the load callback, or the SDK's cached callback. A volatile done flag and
 * the main-thread Handler's queue coordinate the two paths.
 */
package app.ad.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import app.ad.AdLoader;
import app.ad.config.AdConfig;
import app.ad.config.BannerConfig;
import app.ad.config.FullScreenVideoConfig;
import app.ad.config.RewardVideoConfig;
import app.log.LightGameLog;
import app.sdk.lg.AnalyticsLogger;

public class AdLoaderImpl implements AdLoader {

    /**
     * Holds the shared loader that getInstance creates on its first call.
     */
    public static AdLoaderImpl instance = null;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building one.
     */
    public static AdLoaderImpl getInstance() {
        if (instance == null) {
            synchronized (AdLoaderImpl.class) {
                if (instance == null) {
                    instance = new AdLoaderImpl();
                }
            }
        }
        return instance;
    }


    @Override
    public void loadRewardVideoAd(RewardVideoConfig config, @NonNull RewardLoadListener listener) {
        // buildAdSlot throws IllegalArgumentException for a null config, a null context, an empty
        // placement ID or an empty reward name, so a bad config fails here before any analytics
        // event or SDK call.
        AdSlot adSlot = buildAdSlot(config);
        String codeID = adSlot.getCodeId();
        // The first event records the code ID before the request and ad_load marks that it was
        // issued; the SDK listener later reports the outcome as ad_load_callback, with 1 for
        // success or 0 for error.
        AnalyticsLogger.trackEvent("init_code_id", codeID, "reward", -1);
        // The application context is used rather than the config's context, so the SDK is handed
        // the application-wide context even when the config holds an Activity.
        TTAdNative adNative = TTAdSdk.getAdManager()
                .createAdNative(config.context.getApplicationContext());
        adNative.loadRewardVideoAd(adSlot, new RewardAdListener(listener, codeID));
        AnalyticsLogger.trackEvent("ad_load", codeID, "reward", -1);
    }


    @Override
    public void loadFullScreenVideoAd(FullScreenVideoConfig config,
                                      FullScreenLoadListener listener) {
        // Same sequence as the reward path, with the analytics events tagged full instead of
        // reward.
        AdSlot adSlot = buildAdSlot(config);
        String codeID = adSlot.getCodeId();
        AnalyticsLogger.trackEvent("init_code_id", codeID, "full", -1);
        TTAdNative adNative = TTAdSdk.getAdManager()
                .createAdNative(config.context.getApplicationContext());
        adNative.loadFullScreenVideoAd(adSlot, new FullScreenAdListener(listener, codeID));
        AnalyticsLogger.trackEvent("ad_load", codeID, "full", -1);
    }

    /**
     * 构建穿山甲 adSlot
     * 不同广告类型有自己特有的属性配置
     */
    public final AdSlot buildAdSlot(AdConfig config) {

        //验证入参
        if (config == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }

        if (config.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }

        // TextUtils.isEmpty treats null and a zero-length string alike, so both are rejected.
        if (TextUtils.isEmpty(config.placementId)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }


        //设置公有属性
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(config.placementId)
                //设置DeepLink的勾选状态
                .setSupportDeepLink(config.enabled)
                .setOrientation(config.weight)
                .setImageAcceptedSize(config.size.width, config
                        .size.height);
        // Only reward and banner configs add type-specific settings; any other adType builds a
        // slot with just the common code ID, deep-link, orientation and image size. The case
        // chosen by adType decides the cast, so a config whose adType does not match its class
        // throws ClassCastException.
        switch (config.adType) {
            case TYPE_REWARD_VIDEO: {
                RewardVideoConfig rewardVideoDTO =
                        (RewardVideoConfig) config;
                // The reward name is required because it fills both the slot's user ID and its
                // reward name below.
                if (TextUtils.isEmpty(rewardVideoDTO.rewardName)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                }
                builder.setUserID(rewardVideoDTO.rewardName);
                builder.setRewardName(rewardVideoDTO.rewardName);
                builder.setRewardAmount(rewardVideoDTO.rewardAmount);
                builder.setMediaExtra(rewardVideoDTO.rewardExtra);
            }
            break;
            case TYPE_BANNER://横幅
                BannerConfig bannerDTO =
                        (BannerConfig) config;
                // Banner slots also set how many ads to request and mark the native ad type with
                // the banner enum's value.
                builder.setAdCount(bannerDTO.adCount);
                //穿山甲 banner广告类型
                builder.setNativeAdType(AdConfig.AdType.TYPE_BANNER.getValue());
                break;
        }

        // Logs the placement and requested image size once the config has passed every check.
        LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "codeID:" + config.placementId + ",height:" + config.size.height + ",width:" + config
                .size.width);
        return builder.build();
    }


    /**
     * Per-request SDK reward listener. After onRewardVideoAdLoad stores the wrapped ad, two tasks
     * can race to deliver it: one posted with a 500 ms delay and one posted on
     * onRewardVideoCached. Both run on the main looper and check done first, so the game's
     * onLoaded fires at most once. For example, with load at 0 ms and cache at 200 ms, the cached
     * task delivers and clears the queue, dropping the 500 ms task; with cache at 700 ms instead,
     * done is already true and nothing is posted.
     */
    public static class RewardAdListener implements TTAdNative.RewardVideoAdListener {

        private RewardAdWrapper rewardAd;
        private final RewardLoadListener listener;
        private final String codeId;
        /**
         * Set only by whichever delivery task runs first; volatile so reads from any thread see
         * that write.
         */
        private volatile boolean done;
        private Handler handler;

        private RewardAdListener(RewardLoadListener listener, String codeId) {
            this.listener = listener;
            this.codeId = codeId;
            done = false;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onError(int code, String message) {
            // Errors are forwarded at once, without the delay or the done flag, and analytics
            // records the failed load as 0.
            listener.onError(code, message);
            AnalyticsLogger.trackEvent("ad_load_callback", codeId, "reward", 0);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() AdLoaded");
            rewardAd = new RewardAdWrapper(ad);
            AnalyticsLogger.trackEvent("ad_load_callback", codeId, "reward", 1);
            //加载回调后延迟500ms再通知
            handler.postDelayed(new RewardLoadDelayTask(this), 500);
        }

        @Override
        public void onRewardVideoCached() {
            LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() Cached");
            // Cached is acted on only after the load callback has stored the ad and before any
            // delivery; a cached callback that arrives before the load callback is ignored,
            // leaving delivery to the 500 ms task.
            if (rewardAd != null && !done) {
                //监听物料缓存 通知给游戏
                handler.post(new RewardCachedTask(this));
            }
        }

        static class RewardLoadDelayTask implements Runnable {
            final RewardAdListener owner;

            public RewardLoadDelayTask(RewardAdListener rewardAdListener) {
                owner = rewardAdListener;
            }

            @Override
            public void run() {
                if (owner.done) {
                    return;
                }
                LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 广告加载完毕并且延时500准备回调");
                // done is set before calling the listener, so a cached task queued behind this one
                // returns early.
                owner.done = true;
                owner.listener.onLoaded(owner.rewardAd);
            }
        }

        static class RewardCachedTask implements Runnable {
            final RewardAdListener owner;

            public RewardCachedTask(RewardAdListener rewardAdListener) {
                owner = rewardAdListener;
            }

            @Override
            public void run() {
                LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 缓存完毕 准备回调");
                if (owner.done) {
                    return;
                }
                owner.done = true;
                owner.listener.onLoaded(owner.rewardAd);
                // Clears every pending message on this listener's own handler, including the 500
                // ms load task, once the cached path has delivered.
                owner.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Full-screen counterpart of RewardAdListener with the same 500 ms delay, cached shortcut and
     * done flag, tagging analytics as full.
     */
    public static class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener {

        private FullScreenAd fullScreenAd;
        private final FullScreenLoadListener listener;
        private final String codeId;
        private volatile boolean done;
        private Handler handler;

        private FullScreenAdListener(FullScreenLoadListener listener, String codeId) {
            this.listener = listener;
            this.codeId = codeId;
            done = false;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onError(int code, String message) {
            listener.onError(code, message);
            AnalyticsLogger.trackEvent("ad_load_callback", codeId, "full", 0);
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() AdLoaded");
            AnalyticsLogger.trackEvent("ad_load_callback", codeId, "full", 1);
            fullScreenAd = new FullScreenAd(ad);
            //加载回调后延迟500ms再通知
            handler.postDelayed(new FullScreenLoadDelayTask(this), 500);
        }

        @Override
        public void onFullScreenVideoCached() {
            LightGameLog.logInfo("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() Cached");
            if (fullScreenAd != null && !done) {
                handler.post(new FullScreenCachedTask(this));
            }
        }

        static class FullScreenLoadDelayTask implements Runnable {
            final FullScreenAdListener owner;

            public FullScreenLoadDelayTask(FullScreenAdListener fullScreenAdListener) {
                owner = fullScreenAdListener;
            }

            @Override
            public void run() {
                if (owner.done) {
                    return;
                }
                owner.done = true;
                owner.listener.onLoaded(owner.fullScreenAd);
            }
        }

        static class FullScreenCachedTask implements Runnable {
            final FullScreenAdListener owner;

            public FullScreenCachedTask(FullScreenAdListener fullScreenAdListener) {
                owner = fullScreenAdListener;
            }

            @Override
            public void run() {
                if (owner.done) {
                    return;
                }
                // Here the listener is called before done is set; both steps run in one
                // main-thread task, so no other delivery task can run between them.
                owner.listener.onLoaded(owner.fullScreenAd);
                owner.done = true;
                owner.handler.removeCallbacksAndMessages(null);
            }
        }
    }
}

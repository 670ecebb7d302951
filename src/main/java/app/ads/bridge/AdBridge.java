/*
 * Loads and shows rewarded video ads per placement and a single full-screen video ad through the
 * ad loader. It reports each step as stat strings and JSON results to the activity when that
 * activity implements Callback. loadingFlags, keyed by placement or slot id, stops duplicate
 * requests while one is in flight. Loaded rewarded ads wait in rewardedAds until they close, and
 * the one full-screen ad waits in fullScreenAd. init must run before any load, because it sets
 * adLoader and the screen size. Failed loads retry after five seconds with reporting off, and the
 * static helpers forward analytics events to EventTracker.
 */
package app.ads.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import app.ad.AdLoader;
import app.ad.api.FullScreenVideoAd;
import app.ad.api.RewardVideoAd;
import app.ad.config.AdConfig;
import app.ad.config.FullScreenVideoConfig;
import app.ad.config.RewardVideoConfig;
import app.ad.impl.AdLoaderImpl;

import app.analytics.core.EventTracker;
import app.ads.api.Bridge;
import app.ads.api.Callback;

import app.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告模块
 */
public class AdBridge implements Bridge {

    public Context context;
    public Activity activity;
    public AdLoader adLoader;
    /**
     * Loaded rewarded ads keyed by placement id; an entry stays until that ad closes, so a present
     * key means an ad is ready to play.
     */
    public Map<String, RewardVideoAd> rewardedAds = new HashMap<>();
    /**
     * True while a load for that id is in flight; rewarded placements and full-screen slots share
     * this map, so one id used for both types makes each wait on the other's load.
     */
    public Map<String, Boolean> loadingFlags = new HashMap<>();
    /**
     * Only one full-screen ad is held at a time whatever its slot id; null means none is ready.
     */
    public FullScreenVideoAd fullScreenAd;

    /**
     * Set only when the activity implements Callback; otherwise invokeCallback and reportAdStats
     * do nothing beyond logging.
     */
    public Callback callback;
    public Handler handler;

    /**
     * Fallback size for ad configs until init reads the real display metrics.
     */
    public int screenWidth = 1080;
    public int screenHeight = 1920;

    public AdBridge(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        }
        // A Handler built with no Looper binds to the calling thread's looper, so retry runnables
        // run on the thread that created this bridge.
        handler = new Handler();
    }

    /**
     * 初始化广告, 并读取屏幕尺寸 (参数未使用)
     */
    public void init(String appId, String reward) {
        // adLoader is assigned only here, and both load methods dereference it, so init must be
        // called first.
        adLoader = AdLoaderImpl.getInstance();

        DisplayMetrics dm = new DisplayMetrics();
        // The display size in pixels becomes the AdSize of every later ad request.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public void invokeCallback(String method, String param) {
        if (callback != null) {
            callback.invokeCallback(method, param);
        }
    }

    public void reportAdStats(String stats) {
        Logger.log("[gamehub] adStatsCallback:%s", stats);
        if (callback != null) {
            callback.adStatsCallback(stats);
        }
    }

    @Override
    public void loadRewardedAd(final String rewardName, final String placementId, final Boolean report) {
        // Seeding a false flag keeps the get below from unboxing a null Boolean.
        if (!loadingFlags.containsKey(placementId)) {
            loadingFlags.put(placementId, false);
        }
        // 正在加载 或者 已经加载了 就不再加载
        if (!loadingFlags.get(placementId) && !rewardedAds.containsKey(placementId)) {
            // The flag is raised before the asynchronous request, so a second call during loading
            // takes the else branch.
            loadingFlags.put(placementId, true);

            RewardVideoConfig config = new RewardVideoConfig();
            config.context = activity;
            config.placementId = placementId;
            config.rewardName = rewardName;
            config.size = new AdConfig.AdSize(screenWidth, screenHeight);
            config.weight = 1;

            // Both listener paths clear the flag; onLoaded caches the ad and onError schedules a
            // silent retry.
            adLoader.loadRewardVideoAd(config, new AdLoader.RewardLoadListener() {
                @Override
                public void onLoaded(RewardVideoAd rewardVideoAd) {
                    Logger.log("[gamehub]onRewardVideoAdLoad... {type=RewardedVideo}");
                    loadingFlags.put(placementId, false);
                    rewardedAds.put(placementId, rewardVideoAd);

                    // report chooses between full stats plus a loadBuAd callback and a stats-only
                    // NC variant.
                    if (report) {
                        reportAdStats("adLoadSuc");
                        reportRewardedLoad(true, false, 0);
                    } else {
                        reportAdStats("adLoadSucNC");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Logger.log("[gamehub]onError...{code=%s, message=%s, type=rewardedVideo slotId=%s}", code, message, placementId);
                    loadingFlags.put(placementId, false);
                    // 失败,5秒后重试
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Retries pass report=false, so the caller hears only the first
                            // failure, and a placement that keeps failing is retried every 5000 ms
                            // with no limit.
                            loadRewardedAd(rewardName, placementId, false);
                        }
                    }, 5000);
                    if (report) {
                        reportAdStats("adLoadError");
                        reportRewardedLoad(false, true, code);
                    } else {
                        reportAdStats("adLoadErrorNC");
                    }
                }
            });

            // Sent right after the request is issued, which may come before or after the listener
            // fires.
            reportAdStats("adLoad");

        } else {
            if (report) {
                reportAdStats("adLoadIsLoading");
                // Here a cached ad yields success=true, expired=false, and a load still in flight
                // yields success=false, expired=true, both with code 0.
                reportRewardedLoad(rewardedAds.containsKey(placementId), !rewardedAds.containsKey(placementId), 0);
            } else {
                reportAdStats("adLoadIsLoadingNC");
            }
        }
    }

    /**
     * Builds {success, expired, code} and sends it under the loadBuAd method name.
     */
    public void reportRewardedLoad(boolean isLoaded, boolean expired, int code) {
        JSONObject param = new JSONObject();
        try {
            param.put("success", isLoaded);
            param.put("expired", expired);
            param.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportLoadResult(param);
    }

    public void reportLoadResult(JSONObject param) {
        invokeCallback("loadBuAd", param.toString());
    }

    @Override
    public void playRewardedAd(final String rewardName, final String placementId) {
        // With no ad for the placement this stays null and the adPlayNone path runs.
        RewardVideoAd rewardVideoAd = null;
        if (rewardedAds.containsKey(placementId)) {
            rewardVideoAd = rewardedAds.get(placementId);
        }
        if (rewardVideoAd != null) {
            reportAdStats("adPlay");
            // A new listener is attached for each play and captures placementId, so closing
            // removes the right cache entry.
            rewardVideoAd.setAdListener(new RewardVideoAd.RewardVideoListener() {
                @Override
                public void onAdShow() {
                    Logger.log("[gamehub]onAdShow... {type=RewardedVideo}");
                    reportAdStats("adRealStart");
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.log("[gamehub]onAdVideoBarClick... {type=RewardedVideo}");
                    reportAdStats("adClick");
                }

                @Override
                public void onAdClose() {
                    Logger.log("[gamehub]onAdClose... {type=RewardedVideo}");

                    // Removing the ad lets the next loadRewardedAd for this placement request a
                    // new one; success is reported on close whether or not onRewardVerify or
                    // onVideoComplete fired.
                    rewardedAds.remove(placementId);
                    reportPlayResult("", true, false);
                    reportAdStats("adClose");
                }

                @Override
                public void onVideoComplete() {
                    Logger.log("[gamehub]onVideoComplete... {type=RewardedVideo}");
                    reportAdStats("adRealComplete");
                }

                @Override
                public void onVideoError() {
                    Logger.log("[gamehub]onVideoError... {type=RewardedVideo}");
                    reportAdStats("adVideoError");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Logger.log("[gamehub]onRewardVerify... {type=RewardedVideo}");
                    reportAdStats("adRewardVerify");
                }

                @Override
                public void onSkippedVideo() {
                    Logger.log("[gamehub]onSkippedVideo... {type=RewardedVideo}");
                    reportAdStats("adSkipped");
                }
            });
            rewardVideoAd.showRewardVideoAd(activity);

        } else {
            reportAdStats("adPlayNone");
            // Nothing cached is reported as success=false, expired=true.
            reportPlayResult("", false, true);
        }
    }

    /**
     * Sends {success, expired} under playBuAd; unlike the load report it carries no code.
     */
    public void reportPlayResult(String rewardName, boolean completed, boolean expired) {
        JSONObject param = new JSONObject();
        try {
            param.put("success", completed);
            param.put("expired", expired);
            invokeCallback("playBuAd", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showFullScreenVideo(final String slotId) {
        // With no ad held, this reports success=false, skip=false at once and shows nothing.
        if (fullScreenAd == null) {
            sendFullScreenShowResult(false, false);
            return;
        }
        fullScreenAd.setAdListener(new FullScreenVideoAd.FullScreenVideoListener() {
            // Set by onSkippedVideo and read on close, so a skipped ad still reports success=true
            // with skip=true.
            boolean skipAD = false;

            @Override
            public void onAdShow() {
                Logger.log("[gamehub]onAdShow...{slotID=%s} ", slotId);
                reportAdStats("fsadRealStart");
            }

            @Override
            public void onAdVideoBarClick() {
                Logger.log("[gamehub]onAdVideoBarClick...{slotID=%s} ", slotId);
                reportAdStats("fsadClick");
            }

            @Override
            public void onAdClose() {
                Logger.log("[gamehub]onAdClose...{slotID=%s} ", slotId);
                // Clearing the field lets the next loadFullScreenVideo request a new ad.
                fullScreenAd = null;
                sendFullScreenShowResult(true, skipAD);
                reportAdStats("fsadClose");
            }

            @Override
            public void onVideoComplete() {
                Logger.log("[gamehub]onVideoComplete...{slotID=%s} ", slotId);
                reportAdStats("fsadRealComplete");
            }

            @Override
            public void onSkippedVideo() {
                Logger.log("[gamehub]onSkippedVideo...{slotID=%s} ", slotId);
                skipAD = true;
                reportAdStats("fsadSkip");
            }
        });
        fullScreenAd.showFullScreenVideoAd(activity);
    }

    public void loadFullScreenVideo(final String slotID, final Boolean report) {
        if (!loadingFlags.containsKey(slotID)) {
            loadingFlags.put(slotID, false);
        }
        // 正在加载 或者 已经加载了 就不再加载
        if (!loadingFlags.get(slotID) && fullScreenAd == null) {
            // The ready check is fullScreenAd == null rather than per slot, so an ad held from any
            // slot blocks loading for every slot.
            loadingFlags.put(slotID, true);

            FullScreenVideoConfig config = new FullScreenVideoConfig();
            config.context = activity;
            config.placementId = slotID;
            config.size = new AdConfig.AdSize(screenWidth, screenHeight);
            config.weight = 1;
            adLoader.loadFullScreenVideoAd(config, new AdLoader.FullScreenLoadListener() {
                @Override
                public void onLoaded(FullScreenVideoAd videoAd) {
                    Logger.log("[gamehub]onFullScreenVideoAdLoad... ");
                    loadingFlags.put(slotID, false);
                    fullScreenAd = videoAd;
                    // Unlike the rewarded path no ad stats are sent; report only controls the
                    // loadFullScreenAd callback.
                    if (report) {
                        sendFullScreenLoadResult(true, 0);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Logger.log("[gamehub]onError...{code=%s, message=%s, type=rewardedVideo slotId=%s}", code, message, slotID);
                    loadingFlags.put(slotID, false);
                    // 失败,5秒后重试
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Retries run every 5000 ms with report off for as long as loads keep
                            // failing.
                            loadFullScreenVideo(slotID, false);
                        }
                    }, 5000);
                    if (report) {
                        sendFullScreenLoadResult(false, code);
                    }
                }
            });
        } else {
            if (report) {
                // An ad already held gives success=true and a load still in flight gives
                // success=false, with code 0 in both cases.
                sendFullScreenLoadResult(fullScreenAd != null, 0);
            }
        }
    }

    /**
     * Sends {success, code} under loadFullScreenAd.
     */
    public final void sendFullScreenLoadResult(boolean isLoaded, int code) {
        JSONObject param = new JSONObject();
        try {
            param.put("success", isLoaded);
            param.put("code", code);
            invokeCallback("loadFullScreenAd", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {success, skip} under showFullScreenAd; success is true only when it comes from
     * onAdClose.
     */
    public void sendFullScreenShowResult(boolean success, boolean skip) {
        JSONObject param = new JSONObject();
        try {
            param.put("success", success);
            param.put("skip", skip);
            invokeCallback("showFullScreenAd", param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logEvent(String event_name, JSONObject params){
        // params must be non-null, since toString is called on it for the log line.
        Logger.log("[gamehub] logEvent event=" + event_name + " params=" + params.toString());
        EventTracker.onEvent(event_name, params);
    }

    /**
     * Static, so it works without a bridge instance; it wraps the two values in a
     * gt_module_conversion event.
     */
    public static void logConversionEvent(int module_id, String module_name) {
        JSONObject event_params = new JSONObject();
        try {
            event_params.put("module_id", module_id);
            event_params.put("module_name", module_name);
        } catch (JSONException e) {
            // On a JSON error the event is still sent with whatever keys were added before the
            // failure.
            Logger.log("[gamehub] logConversionEvent error " + e.toString());
        }
        String event_name = "gt_module_conversion";
        logNativeEvent(event_name, event_params);
    }

    /**
     * Same logging and tracking as logEvent, but static.
     */
    public static void logNativeEvent(String event_name, JSONObject event_params){
        Logger.log("[gamehub] logNativeEvent event=" + event_name + " params=" + event_params.toString());
        EventTracker.onEvent(event_name, event_params);
    }
}

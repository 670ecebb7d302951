/*
 * Configures an app-log manager for this SDK as a process-wide singleton. Static setters hold the
 * channel and app ids, fillHeaderInfo writes them with fixed version fields into each header, and
 * getExtraFields returns the allowed header keys. getInstance builds the manager on the
 * application context unless logging is disabled and starts its log thread, and createStore
 * supplies the LgSdkInstance store. Static onEvent and sendBatch forward to the instance and do
 * nothing until getInstance has created it.
 */
package app.sdk.lg;

import app.log2.AppLogManager;
import app.log2.LogStore;

import android.content.Context;
import android.util.Log;

import com.tracker.core.LifecycleRegistry;
import app.account.util.AntiAddiLog;
import app.account.util.StringUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LgAppLog extends AppLogManager {

    /**
     * Volatile so that static onEvent and sendBatch calls on other threads see the instance once
     * getInstance has published it.
     */
    public static volatile LgAppLog instance = null;
    public static final Object lock = new Object();

    /**
     * Read when fillHeaderInfo builds a header, so set them first. An unset value is null, and
     * JSONObject.put with a null value leaves that key out.
     */
    public static String onlineAppId;
    public static String localAppId;
    public static String channel;

    /*头部参数*/
    public static final String[] headerKeys = {
            "local_app_id",
            "udid",
            "openudid",
            "sdk_type",
            "sdk_version",
            "sdk_version_name",
            "package",
            "channel",
            "display_name",
            "app_version",
            "version_code",
            "timezone",
            "access",
            "os",
            "os_version",
            "os_api",
            "device_brand",
            "device_model",
            "language",
            "resolution",
            "display_density",
            "density_dpi",
            "mc",
            "carrier",
            "clientudid",
            "install_id",
            "device_id",
            "sig_hash",
            "aid",
            "rom",
            "access_token",
            "build_serial",
            "ad_sdk_version",
            "applog_version",
            "dy_version",
            "tt_version",
            "online_appid",
            "open_id",
            "is_adult",
            "account_type",
            "ab_version",
            "oaid"
    };

    public LgAppLog(Context context) {
        super(context);
    }

    /*********************************************************************************************/
    /********                               基本参数设置                                    ********/
    /*********************************************************************************************/

    public static String getUdid() {
        return LifecycleRegistry.getUdid();
    }

    public static void setChannel(String channel) {
        LgAppLog.channel = channel;
    }

    public static void setLocalAppId(String innerAppId) {
        LgAppLog.localAppId = innerAppId;
    }

    public static void setOnlineAppId(String onlineAppId) {
        LgAppLog.onlineAppId = onlineAppId;
    }

    @Override
    public boolean fillHeaderInfo(JSONObject dest, Context context) {
        try {
            dest.put("local_app_id", LgAppLog.localAppId);
            dest.put("sdk_type", "lg_sdk");
            dest.put("sdk_version", 160);
            dest.put("sdk_version_name", "1.6.0");
            dest.put("channel", LgAppLog.channel);
            dest.put("ad_sdk_version", TTAdSdk.getAdManager().getSDKVersion());
            dest.put("tt_version", "0.0.1.2");
            dest.put("applog_version", "3.3.16");
            dest.put("dy_version", "0.0.1.3");

            Log.e("initHeader","initHeader:onlineAppID---"+onlineAppId);

            dest.put("online_appid", LgAppLog.onlineAppId);

            Log.e("initHeader","initHeader: header onlineAppID ----"+dest.toString());

        } catch (Exception e) {
            AntiAddiLog.warn("LGAppLog", "init exception: " + e);
            return false;
        }
        return super.fillHeaderInfo(dest, context);
    }

    public final void start() {
        startLogThread();
    }

    /**
     * 日志线程未启动时，停止旧线程并启动新的日志线程。
     */
    public final synchronized void startLogThread() {
        // The inherited started flag, checked under this object's lock, turns repeat calls into
        // no-ops. Any existing reaper is stopped before a new one replaces it.
        if (!started) {
            AppLogManager.ActionReaper logThread = this.actionReaper;
            if (logThread != null) {
                logThread.stopReaper();
            }
            (this.actionReaper = new AppLogManager.ActionReaper()).start();
            started = true;
        }
    }


    /*********************************************************************************************/
    /********                               实例化方法                                      ********/
    /*********************************************************************************************/

    /**
     * @return nullable
     */
    public static LgAppLog getInstance(Context context) {
        synchronized(lock) {
            // When logging is disabled, returns null even if an instance already exists, and
            // starts no thread.
            if(AppLogManager.disabled) {
                return null;
            }
            if(instance == null) {
                // Uses the application context so the singleton does not keep an Activity alive.
                instance = new LgAppLog(context.getApplicationContext());
            }
        }
        // Runs on every call, outside the lock; startLogThread's flag, read under the instance's
        // lock, keeps this to one thread start.
        instance.start();

        if(AntiAddiLog.isDebug()) {
            AntiAddiLog.info("Process", " LGAppLog = " + instance.toString()
                    + " pid = " + android.os.Process.myPid());
        }

        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static void sendBatch(JSONArray data) {
        // Batches sent before getInstance has run are dropped without a warning.
        if(instance!= null){
            instance.onDebugEvent(data);
        }
    }

    @Override
    public String[] getExtraFields() {
        return headerKeys;
    }

    @Override
    public LogStore createStore(Context context) {
        // The store is itself a singleton, so every call returns the same LogStore.
        return LgSdkInstance.getInstance(context);
    }

    /*********************************************************************************************/
    /********                               开放方法                                        ********/
    /*********************************************************************************************/

    /**
     * 记录日志事件，category 或 tag 为空时忽略。
     */
    public static void onEvent(String category, String tag, String label, long value, JSONObject ext) {
        AppLogManager instance = LgAppLog.instance;
        if(instance == null) {
            AntiAddiLog.warn("LGAppLog", "null context when onEvent");
            return;
        }
        // An empty category or tag drops the event silently, whereas a missing instance logs a
        // warning.
        if(StringUtils.isEmpty(category) || StringUtils.isEmpty(tag)) {
            return;
        }
        // Forwards the event with 0L and false fixed for the base method's two extra arguments.
        instance.onEvent(category, tag, label, value, 0L, false, ext);
    }

    public static void onEvent(String tag, String label, JSONObject ext) {
        // The short forms use a fixed category; this three-argument form also passes value 0.
        onEvent("umeng", tag, label, 0, ext);
    }

    public static void onEvent(String tag, String label, long value, JSONObject ext) {
        onEvent("umeng", tag, label, value, ext);
    }

    @Override
    public void addHeaders(Map<String, Object> header) {
        super.addHeaders(header);
    }

}

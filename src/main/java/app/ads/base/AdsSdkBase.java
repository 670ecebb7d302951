/*
 * Sets up the game SDK's account, ad and analytics parts. The constructor loads an AccountConfig
 * and the local id JSON into public fields. init then installs the AdsSdkManager that the subclass
 * builds, and initSdks starts the third-party SDKs with the ids loaded earlier. loadConfig must
 * succeed before registerDeviceListeners and initSdks, because those read appId, storedAppId,
 * apAppId and adAppId, which stay null if loading threw. This object registers itself as the
 * manager's id listener, so onIdLoad later saves storedAppId and, in debug, reports the init
 * events.
 */
package app.ads.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.account.AccountConfig;
import app.account.SdkCallbacks;
import app.account.antiaddiction.RealNameManager;
import app.account.net.ApiClient;
import app.account.net.AppIdStore;
import app.account.net.RequestParam;
import app.account.util.AntiAddiLog;
import app.account.util.ConfigManager;
import app.account.util.LocalConfigUtils;
import app.account.util.NetworkUtils;
import app.account.util.RomUtils;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.game.sdk.core.service.AdsSdkInterface;
import app.ads.ttad.TtAdManager;
import app.sdk.lg.AnalyticsLogger;
import app.account.net.ApiCallback;
import app.api.ApiService;
import app.fragmentresult.LoginManager;
import app.log.LightGameLog;
import app.log2.AppLogManager;
import app.net.NetworkProvider;
import app.net.core.NetworkManager;
import app.sdk.lg.LgAppLog;
import com.tracker.core.LifecycleRegistry;
import com.tracker.core.TeaConfig;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdsSdkBase implements AdsSdkInterface, SdkCallbacks.InitCallback, AdsSdkManager.IdListener {
    /**
     * Application context taken from the constructor argument, so this long-lived object does not
     * keep an activity alive.
     */
    public final Context appContext;
    /**
     * Preferences file "game_applog_stats". loadConfig reads "appID" from it and writes
     * "local_appID" when the local JSON has an appID.
     */
    public final SharedPreferences prefs;

    /**
     * The five id fields here are filled by loadConfig from the JSON found for storedAppId. A
     * missing key gives an empty string through optString, and all of them stay null if loading
     * threw first.
     */
    public String apAppId; //  apAppId
    public String adAppId; //  adAppId
    public String ttAppId;// tt_appID
    public String appId;// appID
    public String tiktokClientKey; // dy_appID

    public String channel;
    public String versionName;
    /**
     * -1 until loadPackageInfo runs; getPlatformType returns this value.
     */
    public int versionCode = -1;

    /**
     * Copied from the config and passed to createSdkManager during init.
     */
    public int loginMode;

    public AccountConfig config;

    /**
     * From config.isFloatWindow(); handed to the manager in init.
     */
    public boolean enableMultiProcess;
    /**
     * Taken from config.isAnonymousLogin(). It turns on verbose AntiAddiLog logging and the init
     * event report, and isDebug returns it.
     */
    public boolean debug;
    /**
     * Set only through setDeviceId and returned by getAppId.
     */
    public String deviceId;

    /**
     * The "appID" preference if present, otherwise the config's app id. It selects the local id
     * JSON, is given to LgAppLog as the online app id, and is saved in onIdLoad.
     */
    public String storedAppId;

    /**
     * Order matters: prefs is assigned before loadConfig because loadConfig reads it. Only
     * configuration happens here; init and initSdks are separate calls.
     */
    public AdsSdkBase(final Context context, AccountConfig config) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);

        LightGameLog.logInitStart();

        loadConfig(config);

        ResourceHelper.init(context);

        ConfigManager.init(context);
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * Runs only when debug is set. It builds five init events, of which only "parameter" carries
     * attributes (app name and channel), and reports them as one array in the order aweme,
     * pangolin, deep conversion, parameter, permission. Any failure is printed and dropped,
     * including a null config.
     */
    private void reportInitParams() {
        if (debug) {
            try {
                Map<String, Object> attrs = new HashMap<>(2);
                attrs.put("app_name", config.getAppName());
                attrs.put("channel", config.getChannel());
                JSONObject parameter = AnalyticsLogger.buildEvent("init", "parameter", attrs);

                JSONObject aweme = AnalyticsLogger.buildEvent("init", "aweme_sdk", null);

                JSONObject pangolin = AnalyticsLogger.buildEvent("init", "pangolin_sdk", null);

                JSONObject deepConversion = AnalyticsLogger.buildEvent("init", "deep_conversion_sdk", null);

                JSONObject permission = AnalyticsLogger.buildEvent("init", "permission", null);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(aweme);
                jsonArray.put(pangolin);
                jsonArray.put(deepConversion);
                jsonArray.put(parameter);
                jsonArray.put(permission);

                AnalyticsLogger.report(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getVersion() {
        return versionName;
    }

    /**
     * Returns the device id given to setDeviceId, not any of the app id fields; null until it is
     * set.
     */
    @Override
    public String getAppId() {
        return deviceId;
    }

    /**
     * The deviceId argument is only logged, not stored. The method refreshes the real-name log
     * header, reports the init params, then saves storedAppId.
     */
    @Override
    public void onIdLoad(String deviceId) {
        Log.e("AdsSdk", "onIdLoad: did ==" + deviceId);
        RealNameManager.getInstance().updateLogHeader();
        reportInitParams();
        AppIdStore.save(storedAppId);
    }

    /**
     * Delegates to the global manager, so init must have called AdsSdkManager.setInstance first.
     */
    @Override
    public void onInit(Context context) {
        AdsSdkManager.getInstance().init(context);
    }

    /**
     * Returns the host package's versionCode: -1 before loadPackageInfo runs, or 1 when the
     * package lookup failed.
     */
    @Override
    public int getPlatformType() {
        return versionCode;
    }

    /**
     * Called once per init with loginMode; the result becomes the global AdsSdkManager instance.
     */
    public abstract AdsSdkManager createSdkManager(int loginMode);

    /**
     * A value of zero or less leaves sdk_version out of the common params.
     */
    public abstract int getSdkVersion();

    /**
     * Each field is added only when it has a value, and sdk_version needs a positive id. params
     * must be mutable. A failure reading the package name is ignored.
     */
    @Override
    public void addCommonParams(List<RequestParam> params, boolean onInit) {
        // Example: with client key "k", an empty tt app id and sdk version 0, the list gains
        // client_key_douyin=k, then the fixed version name and sdk type, then the package.
        String clientKey = getClientKey();
        if (!StringUtils.isEmpty(clientKey)) {
            params.add(new RequestParam("client_key_douyin", clientKey));
        }
        clientKey = getTtAppId();
        if (!StringUtils.isEmpty(clientKey)) {
            params.add(new RequestParam("client_key", clientKey));
        }
        int sdkVersion = getSdkVersion();
        if (sdkVersion > 0) {
            params.add(new RequestParam("sdk_version", String.valueOf(sdkVersion)));
        }
        params.add(new RequestParam("sdk_version_name", "1.6.0"));
        params.add(new RequestParam("sdk_type", "lg_sdk"));
        try {
            Context context = getContext();
            if (context != null) {
                params.add(new RequestParam("package", context.getPackageName()));

            }
        } catch (Throwable e) {
        }
    }

    /**
     * Package info is loaded before the skip check, so versionName and versionCode are set even
     * when the rest is skipped. The manager must be installed before registerDeviceListeners and
     * onInit, since both use AdsSdkManager.getInstance().
     */
    public void init(Context context) {
        loadPackageInfo(context);
        // When RomUtils asks to skip, no manager is created and onInit never runs.
        if (RomUtils.shouldSkipInit(context)) {
            return;
        }
        AdsSdkManager mgr = createSdkManager(loginMode);

        AdsSdkManager.setInstance(mgr);
        AdsSdkManager.getInstance().setIdListener(this);
        AdsSdkManager.getInstance().setEnableMultiProcess(enableMultiProcess);

        registerDeviceListeners();
        AppUtil.setAppContext(context.getApplicationContext());
        NetworkUtils.register(this);

        // Keep-alive is turned off only below API 8.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        onInit(context);
    }

    /**
     * If the lookup fails, the fields become "-1" and 1. A null PackageInfo leaves them unchanged.
     */
    public final void loadPackageInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (pi != null) {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "-1";
            versionCode = 1;
        }
    }

    /**
     * Any exception, such as a null config or malformed JSON, is printed, and every field after
     * the failing step keeps its previous value.
     */
    public final void loadConfig(AccountConfig config) {
        try {
            loginMode = config.getLoginMode();
            this.config = config;
            this.enableMultiProcess = config.isFloatWindow();
            this.channel = config.getChannel();
            this.debug = config.isAnonymousLogin();
            if (debug) {
                AntiAddiLog.setLogLevel(Log.VERBOSE);
            }

            // A stored preference wins over the config. Only an empty or missing "appID" falls
            // back to config.getAppId().
            storedAppId = prefs.getString("appID", "");

            if (StringUtils.isEmpty(storedAppId)) {
                storedAppId = config.getAppId();
            }

            String appIdJsonStr = LocalConfigUtils.getAppIdJson(storedAppId);

            LightGameLog.logInfo("LightGameLog", "local appid json：" + appIdJsonStr);

            // If the local string is not a JSON object this throws, and the catch leaves all five
            // ids unset.
            JSONObject appIdJsonObj = new JSONObject(appIdJsonStr);
            tiktokClientKey = appIdJsonObj.optString("dy_appID");
            adAppId = appIdJsonObj.optString("ad_appID");
            apAppId = appIdJsonObj.optString("ap_appID");
            ttAppId = appIdJsonObj.optString("tt_appID");
            appId = appIdJsonObj.optString("appID");
            // Writes only when the JSON had an appID, so an empty value never overwrites an
            // earlier stored one.
            if (!TextUtils.isEmpty(appId)) {
                prefs.edit().putString("local_appID", appId).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The TikTok step has its own catch, so its failure does not block the rest. initTeaAgent and
     * initTtAdSdk catch their own errors, so only an exception from initAdNetwork skips the done
     * log.
     */
    public void initSdks(AccountConfig config) {
        LightGameLog.logThirdPartInitStart();

        try {
            // Built from tiktokClientKey, which loadConfig took from dy_appID.
            TikTokOpenConfig ttOpenConfig = new TikTokOpenConfig(tiktokClientKey);
            TikTokOpenApiFactory.init(ttOpenConfig);
        } catch (Exception e) {
            Log.e("AdsSdk", "TikTok init error : " + Log.getStackTraceString(e));
        }

        //初始化tea sdk
        try {
            // initTeaAgent reads apAppId and channel and initTtAdSdk reads adAppId, so all three
            // depend on loadConfig.
            initTeaAgent(config);
            initTtAdSdk(config);
            initAdNetwork();
            LightGameLog.logThirdPartInitDone();
        } catch (Exception e) {
            LightGameLog.logInfo("LightGameLog", "AdsSdk: init " + Log.getStackTraceString(e));
        }

        Log.e("AdsSdk", "initThirdPartSDK: done !");
    }

    /**
     * appId and storedAppId are passed to LgAppLog before LgAppLog.init. The current manager
     * becomes the app log listener, so init must install it before this runs.
     */
    public final void registerDeviceListeners() {
        LgAppLog.setLocalAppId(appId);
        LgAppLog.setOnlineAppId(storedAppId);
        LgAppLog.setChannel(channel);
        LgAppLog.init(appContext);
        SdkCallbacks.setInitCallback(this);
        AppLogManager.setListener(AdsSdkManager.getInstance());
    }

    /**
     * Gives NetworkManager a provider whose API service sends requests through ApiClient. The
     * provider has no API callback, turns debug off, is always enabled, and reads its context from
     * LoginManager on each call.
     */
    public final void initAdNetwork() {
        NetworkManager.init(new NetworkProvider() {

            @Override
            public ApiCallback getApiCallback() {
                return null;
            }

            @Override
            public String getHost() {
                return "i.snssdk.com";
            }

            @Override
            public ApiService getApiService() {
                return new ApiService() {
                    @Override
                    public String get(int method, String urlWithBaseParams) throws Exception {
                        return ApiClient.getInstance().get(urlWithBaseParams, (RequestParam) null);
                    }

                    @Override
                    public int getErrorCode(Context ctx, Throwable t) {
                        return 0;
                    }

                    // Copies the map into RequestParam entries; a null or empty map sends an empty
                    // list.
                    @Override
                    public String get(int method, String urlWithoutBaseParams, Map<String, String> commonGetParams) throws Exception {
                        List<RequestParam> getParams = new ArrayList<>();
                        if (commonGetParams != null && !commonGetParams.isEmpty()) {
                            for (Map.Entry<String, String> entry : commonGetParams.entrySet()) {
                                getParams.add(new RequestParam(entry.getKey(), entry.getValue()));
                            }
                        }
                        return ApiClient.getInstance().getWithParams(urlWithoutBaseParams, getParams);
                    }
                };
            }

            @Override
            public boolean isDebug() {
                return false;
            }

            @Override
            public Context getContext() {
                return LoginManager.getInstance().getContext();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    /**
     * TeaConfig is built from apAppId and channel. Failures are logged here and do not reach
     * initSdks.
     */
    public final void initTeaAgent(AccountConfig config) {
        try {
            TeaConfig myConfig = new TeaConfig(apAppId, channel);
            myConfig.setPluginEnabled(config.isPluginEnabled());
            LifecycleRegistry.init(appContext, myConfig);
            LightGameLog.logTeaAgentInitDone();
        } catch (Exception e) {
            LightGameLog.logInfo("LightGameLog", "initTeaAgent() Exception" + Log.getStackTraceString(e));
        }
    }

    public final void initTtAdSdk(AccountConfig config) {
        try {
            // Each builder option is taken from the AccountConfig getter written beside it.
            TTAdConfig.Builder builder = new TTAdConfig.Builder()
                    .appId(adAppId)
                    .appName(config.getAppName())
                    .paid(config.isAutoLogin())
                    .supportMultiProcess(config.isDebugLog())
                    .useTextureView(config.isShowLogo())
                    .debug(config.isAnonymousLogin())
                    .allowShowPageWhenScreenLock(config.isNativeLogin())
                    .allowShowNotify(config.isForceUpdate())
                    .asyncInit(config.isCustomLogin())
                    .titleBarTheme(config.getRetryCount());

            // data, keywords and the network types are set only when the config has non-empty
            // values for them.
            if (!StringUtils.isEmpty(config.getServerUrl())) {
                builder.data(config.getServerUrl());
            }
            if (!StringUtils.isEmpty(config.getExtraInfo())) {
                builder.keywords(config.getExtraInfo());
            }
            if (config.getScopes() != null && config.getScopes().length > 0) {
                builder.directDownloadNetworkType(config.getScopes());
            }

            TTAdConfig ttAdConfig = builder.build();

            // The config is stored in TtAdManager first, so it is kept even if TTAdSdk.init then
            // throws.
            TtAdManager.getInstance(appContext).setConfig(ttAdConfig);
            TTAdSdk.init(appContext, ttAdConfig);

            LightGameLog.logTtAdInitDone();
        } catch (Exception e) {
            LightGameLog.logInfo("LightGameLog", "initTTAdSDK() exception:" + Log.getStackTraceString(e));
        }
    }

    @Override
    public String getChannel() {
        return channel;
    }

    /**
     * Returns the same value as getTtAppId.
     */
    public String getAppId2() {
        return getTtAppId();
    }

    public String getClientKey() {
        return tiktokClientKey;
    }

    public String getLocalAppId() {
        return appId;
    }

    public final String getTtAppId() {
        return ttAppId;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public boolean isDebug() {
        return debug;
    }
}

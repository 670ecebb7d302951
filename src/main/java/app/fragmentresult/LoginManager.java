package app.fragmentresult;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK's login and requests need from its start: the app's context and the SDK's preferences, then, once
 * the SDK has read its ids, the app id and the client keys of the Toutiao and Douyin sign-ins.
 */
public class LoginManager {

    private static LoginManager instance;

    public final Context context;
    public final SharedPreferences preferences;
    public String appId;
    public String clientKey;
    public String douyinClientKey;
    /** True while a sign-in runs; the device's delayed real-name check then waits for it. */
    public boolean loginInProgress;

    public LoginManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setInstance(LoginManager manager) {
        instance = manager;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The Toutiao client key.
     */
    public String getClientKey() {
        return clientKey;
    }

    public String getDefaultClientKey() {
        return clientKey;
    }

    public String getDouyinClientKey() {
        return douyinClientKey;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }
}

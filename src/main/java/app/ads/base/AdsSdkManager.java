/*
 * Holds the process's session state and relays the app log's device id. onDeviceId passes the id
 * to every registered listener. saveUser, checkAuthStatus, saveAuthStatus and resetSwitchState
 * keep the saved login as JSON under auth_status in the private lg_login preferences. init must
 * give it a context before anything can be saved or cleared.
 */
package app.ads.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.login.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.account.util.AntiAddiLog;
import app.login.api.model.AccountBinding;
import app.game.platform.account.login.auth.AuthStatus;
import app.log2.AppLogManager;

/**
 * The SDK's one manager, made by the SDK's start for its login mode. It hears the device id from the app log and
 * hands it to every listener that was set or added. It holds the session: the signed-in user, and the saved login
 * (AuthStatus) that the login page's auto login reads.
 */
public class AdsSdkManager implements AppLogManager.IdListener {

    /**
     * Set only through setInstance; null until then.
     */
    private static AdsSdkManager instance;

    public final int loginMode;
    /**
     * Copy-on-write, so a listener added while onDeviceId is dispatching doesn't break the loop;
     * that listener won't see the id being sent.
     */
    public final List<IdListener> idListeners = new CopyOnWriteArrayList<>();
    public boolean enableMultiProcess;
    public Context context;
    public User user;
    public boolean darkMode;

    public interface IdListener {
        void onIdLoad(String deviceId);
    }

    public AdsSdkManager(int loginMode) {
        this.loginMode = loginMode;
    }

    public static AdsSdkManager getInstance() {
        return instance;
    }

    public static void setInstance(AdsSdkManager manager) {
        instance = manager;
    }

    public void init(Context context) {
        // Only the application context is kept, so this long-lived manager holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Adds rather than replaces, like addIdListener; a listener added twice gets each id twice.
     */
    public void setIdListener(IdListener listener) {
        idListeners.add(listener);
    }

    public void addIdListener(IdListener listener) {
        idListeners.add(listener);
    }

    public void setEnableMultiProcess(boolean enable) {
        enableMultiProcess = enable;
    }

    @Override
    public void onDeviceId(String did) {
        for (IdListener listener : idListeners) {
            listener.onIdLoad(did);
        }
    }

    public User getCurrentUser() {
        return user;
    }

    public boolean isLoggedIn() {
        // Signed in means a user is held; every user getter gives null otherwise.
        return user != null;
    }

    public String getUserId() {
        return user == null ? null : user.userId;
    }

    public String getToken() {
        return user == null ? null : user.accessToken;
    }

    public String getOpenId() {
        return user == null ? null : user.openId;
    }

    /** AccountConfig's login mode 2: the game plays without the SDK's login. */
    public boolean isNoUseLogin() {
        return loginMode == 2;
    }

    /** The open id of the signed-in visitor (guest), which a bind turns into an account. */
    public String getVisitorId() {
        // Null unless the user's login type equals the guest binding value.
        return user != null && AccountBinding.BindType.LOGIN_TYPE_GUEST.getValue().equals(user.loginType) ? user.openId : null;
    }

    /** A switch to the saved login failed: that login is no longer offered. */
    public void resetSwitchState() {
        // Before init there is no context, and nothing is cleared.
        if (context != null) {
            loginPreferences(context).edit().remove("auth_status").apply();
        }
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    /**
     * The user is now the signed-in one; with save, it is also the saved login for the next auto login.
     */
    public void saveUser(User user, boolean save) {
        this.user = user;
        // The user is held even when saving is off or init hasn't run; only the saved login is
        // skipped then.
        if (save && context != null) {
            saveAuthStatus(context, new AuthStatus(user, true));
        }
    }

    private static SharedPreferences loginPreferences(Context context) {
        return context.getSharedPreferences("lg_login", Context.MODE_PRIVATE);
    }

    /**
     * The saved login, or null when there is none.
     */
    public AuthStatus checkAuthStatus(Context context) {
        String saved = loginPreferences(context).getString("auth_status", null);
        try {
            // No saved string gives null without parsing; an unreadable one is logged, also gives
            // null, and stays stored.
            return saved == null ? null : AuthStatus.fromJson(new JSONObject(saved));
        } catch (JSONException e) {
            AntiAddiLog.e("AdsSdkManager", "saved login unreadable: " + e);
            return null;
        }
    }

    public void saveAuthStatus(Context context, AuthStatus status) {
        try {
            // apply writes asynchronously; when toJson fails, the earlier saved login is kept.
            loginPreferences(context).edit().putString("auth_status", status.toJson().toString()).apply();
        } catch (JSONException e) {
            AntiAddiLog.e("AdsSdkManager", "login not saved: " + e);
        }
    }
}

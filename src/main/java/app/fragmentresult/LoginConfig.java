/*
 * Reads the SDK's fixed login rules from resources and its saved anti-addiction and real-name
 * strings from private preferences. Every read goes through LoginManager's context, so
 * LoginManager.setInstance has to run before any method here is called.
 */
package app.fragmentresult;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilarel.minigame.R;

/**
 * The SDK's login and anti-addiction rules, and the anti-addiction and real-name state it keeps between starts. The
 * rules are the app's build config (its resources): no setting changes them. The state is kept in the SDK's own
 * preferences.
 */
public class LoginConfig {

    /**
     * Holds no state of its own, since each call reads resources or preferences again; one shared
     * instance is enough.
     */
    private static final LoginConfig INSTANCE = new LoginConfig();

    public static class ShareConfig {
        public String hashTag;
    }

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    /**
     * getInstance returns null until setInstance has run, and then this call fails with a
     * NullPointerException.
     */
    private static Context context() {
        return LoginManager.getInstance().getContext();
    }

    /**
     * The value is read from resources on every call, so what a method returns depends only on the
     * build.
     */
    private static boolean rule(int res) {
        return context().getResources().getBoolean(res);
    }

    /**
     * Preferences are opened on each call, under the "login_config" name and private to the app.
     */
    private static SharedPreferences state() {
        return context().getSharedPreferences("login_config", Context.MODE_PRIVATE);
    }

    public boolean isRealNameEnabled() {
        return rule(R.bool.real_name_enabled);
    }

    public boolean isLoginSupported() {
        return rule(R.bool.login_supported);
    }

    public boolean isRealNameClosable() {
        return rule(R.bool.real_name_closable);
    }

    public boolean isLoginRealNameClosable() {
        return rule(R.bool.login_real_name_closable);
    }

    public boolean canUnverifiedPlayIn22To8() {
        return rule(R.bool.unverified_play_in_22_to_8);
    }

    /**
     * Delegates to canUnverifiedPlayIn22To8, so both names return the same value.
     */
    public boolean canPlayIn22To8Unverified() {
        return canUnverifiedPlayIn22To8();
    }

    public boolean canVerifiedPlayIn22To8() {
        return rule(R.bool.verified_play_in_22_to_8);
    }

    /**
     * Delegates to canVerifiedPlayIn22To8.
     */
    public boolean canPlayIn22To8Verified() {
        return canVerifiedPlayIn22To8();
    }

    /**
     * Builds a new ShareConfig on each call, so a caller can change the returned object without
     * affecting later calls.
     */
    public ShareConfig getShareConfig() {
        ShareConfig config = new ShareConfig();
        config.hashTag = context().getString(R.string.share_hash_tag);
        return config;
    }

    public String getAntiAddiInfoJson() {
        // Returns an empty string when nothing has been saved yet.
        return state().getString("anti_addi_info", "");
    }

    public void saveAntiAddiInfoJson(String json) {
        // apply writes to disk in the background, but a read made right after it already sees the
        // new value.
        state().edit().putString("anti_addi_info", json).apply();
    }

    /**
     * Delegates to saveAntiAddiInfoJson and stores under the same key.
     */
    public void saveAntiAddiInfo(String json) {
        saveAntiAddiInfoJson(json);
    }

    public String getRealNameStatus() {
        // Returns an empty string until saveRealNameStatus has run.
        return state().getString("real_name_status", "");
    }

    public void saveRealNameStatus(String json) {
        state().edit().putString("real_name_status", json).apply();
    }
}

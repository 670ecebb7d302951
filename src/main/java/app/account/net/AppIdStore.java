/*
 * The id is written under key appID with apply(), so it reaches disk asynchronously, while readers
 * in this process see it at once.
 */
package app.account.net;

import app.fragmentresult.LoginManager;

/**
 * Keeps the app id the SDK started with, in the preferences where AdsSdkBase.loadConfig looks for it first.
 */
public class AppIdStore {

    public static void save(String appId) {
        LoginManager.getInstance().getPreferences().edit().putString("appID", appId).apply();
    }
}

/*
 * Builds URLs by appending a path to the host with no separator added. The host is reread from the
 * private "settings" preferences on every call, so a changed value applies at once; gameSdkPath
 * and oauthPath build the same string.
 */
package app.base.util;

import android.content.Context;

import com.prilarel.minigame.R;

import app.fragmentresult.LoginManager;

/**
 * The SDK server's URLs: the "sdk_host" setting (a base URL, the original host by default) and the path.
 */
public class UrlBase {

    public static String host() {
        // LoginManager must already hold a context, because the preferences and the default string
        // are both read through it.
        Context context = LoginManager.getInstance().getContext();
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("sdk_host", context.getString(R.string.sdk_host));
    }

    public static String gameSdkPath(String path) {
        return host() + path;
    }

    public static String oauthPath(String path) {
        return host() + path;
    }
}

/*
 * init must run before getInstance, which returns null until then. Only the application context is
 * kept, and isRestricted rereads the preferences on every call, so a change there takes effect at
 * once.
 */
package app.account.util;

import android.content.Context;

/**
 * The SDK's restricted mode: while it is on, the SDK sends no identifying data such as the app's signature hash.
 * It is the "restricted" setting (settings preferences), off unless set.
 */
public class ConfigManager {

    private static ConfigManager instance;
    private final Context context;

    private ConfigManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ConfigManager(context.getApplicationContext());
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public boolean isRestricted() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("restricted", false);
    }
}

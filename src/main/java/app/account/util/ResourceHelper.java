/*
 * init must run once before getInstance is used, and only the application context is kept. getId,
 * getResId and getResourceId are aliases of getIdentifier.
 */
package app.account.util;

import android.content.Context;

/**
 * Finds the app's resources by type and name ("string", "id", "layout", ...); 0 when there is none. init gives it
 * the context it reads them from.
 */
public class ResourceHelper {

    private static ResourceHelper instance;
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ResourceHelper(context.getApplicationContext());
    }

    public static ResourceHelper getInstance() {
        return instance;
    }

    public int getIdentifier(String type, String name) {
        // Android's getIdentifier takes the name before the type, the reverse of this method's
        // order; the lookup is made in the app's own package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getResId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getResourceId(String type, String name) {
        return getIdentifier(type, name);
    }
}

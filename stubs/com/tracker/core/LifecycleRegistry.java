/* Stand-in for the AppLog analytics SDK's facade (an outside SDK no registry serves): the members the app calls. */
package com.tracker.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AppLog SDK as the app sees it. init registers the device: a device id, install id and ssid (made once per
 * install and kept in the SDK's preferences) and an OAID; then every listener hears the ids and every callback the
 * OAID. A listener or callback added later hears them too. Like the SDK's own thread, they are told later, never
 * inside the call that registers them (posted to the main thread).
 */
public class LifecycleRegistry {

    private static final List<AppLogListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<LifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> header = new HashMap<>();
    private static String did = "";
    private static String iid = "";
    private static String ssid = "";
    private static String udid = "";
    private static String oaid;

    public static void init(Context context, TeaConfig config) {
        SharedPreferences prefs = context.getSharedPreferences("applog_stats_" + config.appId, Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            Random random = new Random();
            // This stub makes the device and install ids at random on the device and the OAID as a
            // random UUID, while AppLog gets its ids by registering with its server and reads the
            // OAID from the device's OAID service.
            prefs.edit().putString("device_id", String.valueOf(1_000_000_000L + (random.nextLong() & 0xffffffffL)))
                    .putString("install_id", String.valueOf(1_000_000_000L + (random.nextLong() & 0xffffffffL)))
                    .putString("ssid", UUID.randomUUID().toString())
                    .putString("udid", UUID.randomUUID().toString().replace("-", ""))
                    .putString("oaid", UUID.randomUUID().toString()).apply();
        }
        did = prefs.getString("device_id", "");
        iid = prefs.getString("install_id", "");
        ssid = prefs.getString("ssid", "");
        udid = prefs.getString("udid", "");
        oaid = prefs.getString("oaid", null);
        for (AppLogListener listener : listeners) {
            tellIds(listener);
        }
        for (LifecycleCallback callback : callbacks) {
            tellOaid(callback);
        }
    }

    private static void tellIds(final AppLogListener listener) {
        final String d = did, i = iid, s = ssid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onIdLoaded(d, i, s));
    }

    private static void tellOaid(final LifecycleCallback callback) {
        final String o = oaid;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new LifecycleCallback.Result(o)));
    }

    public static void addListener(AppLogListener listener) {
        listeners.add(listener);
        if (!did.isEmpty()) {
            tellIds(listener);
        }
    }

    public static void addCallback(LifecycleCallback callback) {
        callbacks.add(callback);
        if (oaid != null) {
            tellOaid(callback);
        }
    }

    public static void setHeaderInfo(Map<String, Object> info) {
        // The header is kept here but never sent, while AppLog adds these fields to the header of
        // the events it uploads.
        header.putAll(info);
    }

    /**
     * The device id; empty until the device is registered.
     */
    public static String getToken() {
        return did;
    }

    public static String getUdid() {
        return udid;
    }
}

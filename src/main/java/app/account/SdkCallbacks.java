/*
 * Keeps one process-wide instance of each of three callback types in static fields, read through
 * static getters. Only initCallback has a setter; the lifecycle and activity-result callbacks are
 * assigned through their public fields. Each field is null until assigned, and a later assignment
 * replaces the earlier callback.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the SDK's static callbacks.
 */
public class SdkCallbacks {
    public static LifecycleCallback lifecycleCallback;
    public static ActivityResultCallback activityResultCallback;
    public static InitCallback initCallback;

    public static ActivityResultCallback getActivityResultCallback() {
        return activityResultCallback;
    }

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    public static LifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }

    public static void setInitCallback(InitCallback callback) {
        initCallback = callback;
    }

    public interface LifecycleCallback {
        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);
    }

    public interface ActivityResultCallback {
        boolean onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data);
    }

    public interface InitCallback {
        void onInit(Context context);
    }
}

/* Stand-in for the AppLog analytics SDK's facade (an outside SDK no registry serves): the members the app calls. */
package com.tracker.core;

/**
 * Hears the device's advertising id (OAID).
 */
public abstract class LifecycleCallback {

    public static class Result {
        public final String id;

        public Result(String id) {
            this.id = id;
        }
    }

    public abstract void onResult(Result result);
}

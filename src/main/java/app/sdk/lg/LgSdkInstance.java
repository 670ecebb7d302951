/*
 * Lazily creates one LogStore for the whole process using double-checked locking. The volatile
 * field lets the unlocked first check see a fully built store, and the store is built on the
 * application context.
 */
package app.sdk.lg;

import app.log2.LogStore;

import android.content.Context;

public class LgSdkInstance extends LogStore {

    public static volatile LogStore instance = null;
    public static final Object lock = new Object();

    public LgSdkInstance(Context context) {
        super(context);
    }

    public static LogStore getInstance(Context context) {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new LgSdkInstance(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

}

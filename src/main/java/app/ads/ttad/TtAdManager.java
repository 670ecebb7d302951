/*
 * A lazily made singleton, created under the class lock; the context argument is not used, and
 * nothing here reads the stored config.
 */
package app.ads.ttad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;

/**
 * Keeps the ad SDK's configuration the SDK started it with.
 */
public class TtAdManager {

    private static TtAdManager instance;
    private TTAdConfig config;

    public static synchronized TtAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new TtAdManager();
        }
        return instance;
    }

    public void setConfig(TTAdConfig config) {
        this.config = config;
    }
}

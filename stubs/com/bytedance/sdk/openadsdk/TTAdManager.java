/* Stand-in for the ByteDance ad SDK (an ad service no registry serves): plain, with the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public String getSDKVersion() {
        // This stub gives a fixed string, while the real SDK reports its own version.
        return "0.0.0-standin";
    }
}

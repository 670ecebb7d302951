/* Stand-in for the ByteDance ad SDK (an ad service no registry serves): the games adapter that hears the device id. */
package com.bytedance.sdk.openadsdk;

public class TTGameAdapter {
    public static volatile String did;

    public static void setDid(String deviceId) {
        did = deviceId;
    }
}

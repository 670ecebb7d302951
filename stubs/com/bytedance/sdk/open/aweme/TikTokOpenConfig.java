/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme;

public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}

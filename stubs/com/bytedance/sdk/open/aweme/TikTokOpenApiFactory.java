/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme;

/**
 * init keeps the client key the app's Douyin sign-in and share go out under.
 */
public class TikTokOpenApiFactory {
    static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }
}

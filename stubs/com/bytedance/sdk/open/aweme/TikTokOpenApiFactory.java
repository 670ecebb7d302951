/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

/**
 * init keeps the client key the app's Douyin sign-in and share go out under; create makes the API under that key.
 */
public class TikTokOpenApiFactory {
    static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }

    public static TiktokOpenApi create(Context context, int type) {
        return new TiktokOpenApi(context, config == null ? null : config.clientKey);
    }
}

/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

/**
 * init keeps the client key the app's Douyin sign-in and share go out under; create gives the API for a target app
 * (1 = Douyin).
 */
public class TikTokOpenApiFactory {
    static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }

    public static TiktokOpenApi create(Context context, int target) {
        return new TiktokOpenApi(context, target);
    }
}

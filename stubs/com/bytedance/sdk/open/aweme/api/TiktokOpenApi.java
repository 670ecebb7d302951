/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

import java.util.UUID;

/**
 * The Douyin app as the game sees it. Its signed-in account is made once per install and kept in its preferences;
 * authorize answers at once, through the caller's entry activity, with that account's auth code, or with an error
 * when the SDK was started without a client key.
 */
public class TiktokOpenApi {
    private final Context context;
    private final String clientKey;

    public TiktokOpenApi(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    public boolean authorize(Authorization.Request request) {
        Authorization.Response response = new Authorization.Response();
        response.state = request.state;
        if (clientKey == null || clientKey.isEmpty()) {
            response.errorCode = -3;
            response.errorMsg = "client key is not set";
        } else {
            SharedPreferences prefs = context.getSharedPreferences("douyin_open_account", Context.MODE_PRIVATE);
            if (!prefs.contains("account")) {
                prefs.edit().putString("account", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            response.authCode = "dy" + prefs.getString("account", "");
        }
        Intent answer = response.toIntent(new Intent().setClassName(context, request.callerLocalEntry));
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }
}

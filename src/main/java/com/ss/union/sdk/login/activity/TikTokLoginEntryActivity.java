package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

import app.login.AuthManager;

/**
 * The Douyin sign-in hands its answer to this activity by name (AuthManager.dyOauthLogin's callerLocalEntry); the
 * auth code or the error goes to AuthManager's Douyin callback, then the activity closes.
 */
public class TikTokLoginEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Authorization.Response response = Authorization.Response.fromIntent(getIntent());
        AuthManager.AuthCallback callback = AuthManager.getInstance().getDyCallback();
        if (callback != null) {
            if (response.isSuccess()) {
                callback.onSuccess(response.authCode);
            } else {
                callback.onFail(response.errorCode, response.errorMsg);
            }
        }
        finish();
    }
}

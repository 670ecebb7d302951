/*
 * Reads the sign-in response out of the intent that started this activity and reports it to
 * whichever Toutiao callback AuthManager holds right then, at most once per launch.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.os.Bundle;

import app.login.AuthManager;

/**
 * The Toutiao sign-in hands its answer to this activity by name (AuthManager.ttOauthLogin's request); the auth code
 * or the error goes to AuthManager's Toutiao callback, then the activity closes.
 */
public class TTLoginEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a.a.b.a.e.c.c_2.Response response = a.a.b.a.e.c.c_2.Response.fromIntent(getIntent());
        AuthManager.AuthCallback callback = AuthManager.getInstance().getTtCallback();
        // With no callback registered the answer is dropped, yet the activity still closes.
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

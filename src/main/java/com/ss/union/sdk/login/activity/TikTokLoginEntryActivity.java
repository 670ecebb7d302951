/*
 * Parses the Douyin authorization response from the launching intent and stores the granted scopes
 * before any callback runs. It then reports success or failure to AuthManager's Douyin callback.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import app.fragmentresult.LoginManager;
import app.login.AuthManager;

/**
 * The Douyin sign-in hands its answer to this activity by name (AuthManager.dyOauthLogin's callerLocalEntry); the
 * scopes granted are kept under "third_party_scope" (read by BaseLoginFragment.hasRequiredScopes), the auth code or
 * the error goes to AuthManager's Douyin callback, then the activity closes.
 */
public class TikTokLoginEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Authorization.Response response = Authorization.Response.fromIntent(getIntent());
        // Scopes are written only for a successful answer that lists them; otherwise the value
        // stored earlier stays.
        if (response.isSuccess() && response.grantedPermissions != null) {
            try {
                // A list such as "user_info,mobile" becomes ["user_info","mobile"] and is saved as
                // {"third_party_scope":["user_info","mobile"]}; the split keeps any spaces around
                // the commas.
                JSONArray scopes = new JSONArray(Arrays.asList(response.grantedPermissions.split(",")));
                LoginManager.getInstance().getPreferences().edit().putString("third_party_scope",
                        new JSONObject().put("third_party_scope", scopes).toString()).apply();
            } catch (JSONException e) {
                // A JSON failure only skips saving; the callback below still runs.
                e.printStackTrace();
            }
        }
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

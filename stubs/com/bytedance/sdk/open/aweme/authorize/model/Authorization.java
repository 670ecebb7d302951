/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): its sign-in request and answer. */
package com.bytedance.sdk.open.aweme.authorize.model;

import android.content.Intent;

public class Authorization {

    /**
     * What the app asks for: the scopes, a state that comes back with the answer, and the activity (class name) of
     * the app that the answer is handed to.
     */
    public static class Request {
        public String scope;
        public String state;
        public String callerLocalEntry;
    }

    /**
     * The answer handed to the caller's activity: an auth code and the scopes granted (comma-separated) when
     * errorCode is 0, else the error.
     */
    public static class Response {
        public String authCode;
        public String grantedPermissions;
        public String state;
        public int errorCode;
        public String errorMsg;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public Intent toIntent(Intent intent) {
            return intent.putExtra("douyin.auth_code", authCode).putExtra("douyin.state", state)
                    .putExtra("douyin.granted", grantedPermissions)
                    .putExtra("douyin.error_code", errorCode).putExtra("douyin.error_msg", errorMsg);
        }

        public static Response fromIntent(Intent intent) {
            Response response = new Response();
            response.authCode = intent.getStringExtra("douyin.auth_code");
            response.state = intent.getStringExtra("douyin.state");
            response.grantedPermissions = intent.getStringExtra("douyin.granted");
            response.errorCode = intent.getIntExtra("douyin.error_code", -1);
            response.errorMsg = intent.getStringExtra("douyin.error_msg");
            return response;
        }
    }
}

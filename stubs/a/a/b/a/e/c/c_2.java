/* Stand-in for the Toutiao login SDK (a sign-in service no registry serves; its names are the renamed ones the app uses). */
package a.a.b.a.e.c;

import android.content.Intent;

/**
 * A sign-in request: g the scopes, d a state that comes back with the answer, c the activity (class name) of the app
 * that the answer is handed to.
 */
public class c_2 {
    public String g;
    public String d;
    public String c;

    /**
     * The answer handed to the caller's activity: an auth code when errorCode is 0, else the error.
     */
    public static class Response {
        public String authCode;
        public String state;
        public int errorCode;
        public String errorMsg;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public Intent toIntent(Intent intent) {
            return intent.putExtra("toutiao.auth_code", authCode).putExtra("toutiao.state", state)
                    .putExtra("toutiao.error_code", errorCode).putExtra("toutiao.error_msg", errorMsg);
        }

        public static Response fromIntent(Intent intent) {
            Response response = new Response();
            response.authCode = intent.getStringExtra("toutiao.auth_code");
            response.state = intent.getStringExtra("toutiao.state");
            response.errorCode = intent.getIntExtra("toutiao.error_code", -1);
            response.errorMsg = intent.getStringExtra("toutiao.error_msg");
            return response;
        }
    }
}

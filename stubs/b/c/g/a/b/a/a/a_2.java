/* Stand-in for the Toutiao login SDK (a sign-in service no registry serves; its names are the renamed ones the app uses). */
package b.c.g.a.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The Toutiao app as the game sees it: a(config) starts the SDK under a client key, a(context) makes its API, whose
 * a(request) signs in. The signed-in account is made once per install and kept in its preferences; the answer comes
 * at once, through the caller's entry activity: that account's auth code, or an error when no client key was given.
 */
public class a_2 {
    private static b.c.g.a.a.a.c_2 config;

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static boolean a(b.c.g.a.a.a.c_2 openConfig) {
        config = openConfig;
        return true;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public boolean a(a.a.b.a.e.c.c_2 request) {
        a.a.b.a.e.c.c_2.Response response = new a.a.b.a.e.c.c_2.Response();
        response.state = request.d;
        if (config == null || config.clientKey == null || config.clientKey.isEmpty()) {
            response.errorCode = -3;
            response.errorMsg = "client key is not set";
        } else {
            // The account and its code are made on the device and kept in preferences, with no
            // sign-in screen and no server. The real SDK instead hands the request to its app or
            // web page for the user to approve, and the code it returns is issued by the service.
            SharedPreferences prefs = context.getSharedPreferences("toutiao_open_account", Context.MODE_PRIVATE);
            if (!prefs.contains("account")) {
                prefs.edit().putString("account", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            response.authCode = "tt" + prefs.getString("account", "");
        }
        Intent answer = response.toIntent(new Intent().setClassName(context, request.c));
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }
}

/*
 * call checks the name against APIs, parses args as a JSON array and finds by reflection a public
 * method of that name and argument count on MainActivity.instance.jsBridge. invokeCallback builds
 * a script and runs it on the UI thread in each web view directly under R.id.root.
 */
package com.prilarel.minigame;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;

import app.log.Logger;

/**
 * The web container's plugin for the game page. The page calls AlipayJSBridge.call(api, argsJsonArray) with one of
 * APIs, which runs the JsBridge call of that name; results reach the page's window.wkbridge in the container's web view.
 */
public class AlipayJSBridge {
    public static String[] APIs = {
            "loadBuAd", "playBuAd", "loadFullScreenAd", "showFullScreenAd", "logEvent", "share",
            "operateEnd", "httpError", "restart", "restartApp", "exitApp"
    };

    @JavascriptInterface
    public boolean call(String api, String args) throws JSONException, ReflectiveOperationException {
        MainActivity activity = MainActivity.instance;
        // Returns false without calling anything when there is no activity yet or the name isn't
        // listed.
        if (activity == null || !Arrays.asList(APIs).contains(api)) {
            Logger.log("AlipayJSBridge: no call %s", api);
            return false;
        }
        JSONArray values = new JSONArray(args == null || args.isEmpty() ? "[]" : args);
        for (Method method : activity.jsBridge.getClass().getMethods()) {
            if (method.getName().equals(api) && method.getParameterCount() == values.length()) {
                Object[] params = new Object[values.length()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < params.length; i++) {
                    // boolean parameters are read with getBoolean; everything else becomes a
                    // string or null. Example: args ["share", true] run operateEnd("share", true),
                    // and a number 7 arrives as "7".
                    params[i] = types[i] == boolean.class ? values.getBoolean(i) : values.isNull(i) ? null : values.get(i).toString();
                }
                // An exception thrown by the bridge method comes out of call wrapped in an
                // InvocationTargetException.
                method.invoke(activity.jsBridge, params);
                return true;
            }
        }
        return false;
    }

    /**
     * Hands a result to the page: window.wkbridge.responseCallbacks[func] if the page waits for one, else the
     * wkbridge function of that name.
     */
    public void invokeCallback(final String func, final String json) {
        final MainActivity activity = MainActivity.instance;
        if (activity == null) {
            return;
        }
        // quote turns both values into JS string literals, so the page's function receives json as
        // a string, not as an object; the script does nothing when wkbridge or the function is
        // missing.
        final String script = String.format(
                "(function(w,f,d){if(typeof w!=='object')return false;var c=(w.responseCallbacks&&w.responseCallbacks[f])||w[f];"
                        + "if(typeof c!=='function')return false;c(d);return true;})(window.wkbridge,%s,%s)",
                JSONObject.quote(func), JSONObject.quote(json));
        // evaluateJavascript must run on the UI thread.
        activity.runOnUiThread(() -> {
            ViewGroup root = activity.findViewById(R.id.root);
            for (int i = 0; root != null && i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof WebView) {
                    ((WebView) root.getChildAt(i)).evaluateJavascript(script, null);
                }
            }
        });
    }
}

/* Stand-in for the slider captcha SDK (a verification service that can't be had here): its usage stats, logged. */
package turing.verify;

import android.util.Log;

public class StatsReporter {
    private static String appId;

    public static void init(VerifyRequest request) {
        appId = request.getAppId();
    }

    private static void report(String event, Object value) {
        Log.i("BdTuring", "stats " + appId + " " + event + " " + value);
    }

    public static void reportInitTime(long ms) {
        report("init_time", ms);
    }

    public static void reportShowRequest(String appId, String channel, String language) {
        report("show_request", appId + "/" + channel + "/" + language);
    }

    public static void reportLowSdk(int requestCode, int sdk) {
        report("low_sdk", requestCode + "/" + sdk);
    }

    public static void reportDialogCreate() {
        report("dialog_create", "");
    }

    public static void reportDialogShow(int requestCode) {
        report("dialog_show", requestCode);
    }

    public static void reportRecall(int requestCode) {
        report("recall", requestCode);
    }
}

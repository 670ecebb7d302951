/*
 * Wraps an AdBridge and the MainActivity. The @JavascriptInterface methods arrive on the web
 * view's own thread, so each one posts its work with runOnUiThread and returns at once. The three
 * callbacks without the annotation are not exposed to the page; native code calls them to push
 * onShow, onHide and share results back.
 */
package base.engine.support;

import android.webkit.JavascriptInterface;

import com.prilarel.minigame.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.bridge.AdBridge;
import app.log.Logger;

/**
 * The page's native calls (as JsBridge.x(...)) and the native events it is told of. Calls arrive on the page's
 * thread and run on the UI thread; results go back through window.wkbridge.
 */
public class JSBridge {
    private final MainActivity activity;
    private final AdBridge adBridge;

    public JSBridge(MainActivity activity, AdBridge adBridge) {
        this.activity = activity;
        this.adBridge = adBridge;
    }

    public void onShowCallback() {
        activity.invokeJsWithParam("onShow", "");
    }

    public void onHideCallback() {
        activity.invokeJsWithParam("onHide", "");
    }

    public void shareEndCallback(boolean success, String reason) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("success", success);
            obj.put("reason", reason);
        } catch (JSONException e) {
            Logger.e(e);
        }
        // The share result goes back as a JSON string with success and reason; if a put fails,
        // whatever was put so far is sent.
        activity.invokeCallback("share", obj.toString());
    }

    @JavascriptInterface
    public void loadBuAd(final String rewardName, final String slotId) {
        // The final true is fixed here; the page has no way to set it.
        activity.runOnUiThread(() -> adBridge.loadRewardedAd(rewardName, slotId, true));
    }

    @JavascriptInterface
    public void playBuAd(final String rewardName, final String slotId) {
        activity.runOnUiThread(() -> adBridge.playRewardedAd(rewardName, slotId));
    }

    @JavascriptInterface
    public void loadFullScreenAd(final String slotId) {
        activity.runOnUiThread(() -> adBridge.loadFullScreenVideo(slotId, true));
    }

    @JavascriptInterface
    public void showFullScreenAd(final String slotId) {
        activity.runOnUiThread(() -> adBridge.showFullScreenVideo(slotId));
    }

    @JavascriptInterface
    public void logEvent(final String eventName, final String params) throws JSONException {
        // Parsed on the calling thread before posting, so malformed JSON throws back to the caller
        // and nothing is logged; null or empty params become an empty object.
        final JSONObject obj = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
        activity.runOnUiThread(() -> adBridge.logEvent(eventName, obj));
    }

    @JavascriptInterface
    public void share(final String content, final String title, final String url) {
        activity.runOnUiThread(() -> activity.share(content, title, url));
    }

    @JavascriptInterface
    public void operateEnd(final String operate, final boolean success) {
        activity.runOnUiThread(() -> activity.operateEndCallback(operate, success));
    }

    @JavascriptInterface
    public void httpError(final String message) {
        activity.runOnUiThread(() -> activity.handleHttpError(message));
    }

    @JavascriptInterface
    public void restart() {
        // The method reference binds activity now, and the call itself runs later on the UI
        // thread.
        activity.runOnUiThread(activity::restart);
    }

    @JavascriptInterface
    public void restartApp() {
        activity.runOnUiThread(activity::restartApp);
    }

    @JavascriptInterface
    public void exitApp() {
        activity.runOnUiThread(activity::exitApp);
    }
}

/*
 * Tests X5WebView through the Android WebView it runs on under Robolectric: each test takes the
 * WebViewClient the view installed and calls that client's callbacks by hand, as the engine would.
 * The first test checks two things. Game files under the page's folder are answered locally, and
 * unknown ones fall through to the network. Only an HTTP error on the page itself, not on a
 * sub-resource, raises the restart dialog. The second test points the "mgs_host" setting at a
 * local StandInServer and checks that one page load sends a start event and a finish event
 * carrying the game, package and device ids.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

import game.webview.DeviceInfo;
import standin.AccEventEndpoints;
import standin.StandInServer;

/** X5WebView as a view (the real X5 SDK, on the system web view here), driven as its web engine drives it. */
@RunWith(RobolectricTestRunner.class)
public class X5WebViewTest {
    /**
     * The path holds "rich2", which is the same value the second test expects as each event's
     * game_id.
     */
    private static final String INDEX = "https://cdn.example/rich2/web/index-1.html";

    /**
     * Builds a main-frame GET with no headers for a URL, which is all the client's intercept and
     * error callbacks need when called by hand.
     */
    static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void servesGameFilesFromAssetsAndPromptsARestartOnAnHttpErrorOfItsPage() throws Exception {
        MainActivityStartTest.grantAll();
        MainActivity activity = MainActivityStartTest.start();
        X5WebView view = new X5WebView(activity, null);
        view.loadUrl(INDEX);
        // The cast holds because the engine here is android.webkit.WebView; shadowOf then returns
        // the client the view registered on it.
        WebView engine = (WebView) view.getView();
        WebViewClient client = shadowOf(engine).getWebViewClient();

        // The query string does not stop the match: INDEX with "?v=3" still gets the page, as
        // text/html with the bridge script in it.
        WebResourceResponse page = client.shouldInterceptRequest(engine, get(INDEX + "?v=3"));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("window.wkbridge"));
        // A file in the same folder that is not bundled gives null, which leaves the engine to
        // fetch it itself.
        assertNull(client.shouldInterceptRequest(engine, get("https://cdn.example/rich2/web/no-such.png")));

        // One empty 404 reply is used for both error calls, so only the request URL differs
        // between them.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found",
                Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
        // A 404 on an image of the page must not prompt anything, which the null dialog check
        // below proves.
        client.onReceivedHttpError(engine, get("https://cdn.example/rich2/web/a.png"), notFound);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.onReceivedHttpError(engine, get(INDEX), notFound);
        // The dialog text is the restart string followed by the error kind and status code, here
        // 404.
        assertEquals(activity.getString(R.string.network_restart_app) + "(RECEIVED_HTTP_ERROR: 404)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pageLoadEventsReachTheEventServerTheSettingNames() throws Exception {
        // The endpoints gather each posted event into the static AccEventEndpoints.events list
        // that is read below.
        StandInServer server = new StandInServer();
        AccEventEndpoints.register(server);
        MainActivityStartTest.grantAll();
        MainActivity activity = MainActivityStartTest.start();
        // commit() rather than apply() writes the host before the view is made and loads.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("mgs_host", server.url()).commit();
        X5WebView view = new X5WebView(activity, null);
        // With this set, the shadow runs onPageStarted and then onPageFinished on every loadUrl,
        // so a single load yields both events.
        shadowOf((WebView) view.getView()).performSuccessfulPageLoadClientCallbacks();

        view.loadUrl(INDEX);
        // Runs the tasks the load posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The events reach the server off the test thread, so this waits up to 100 × 50 ms = 5 s
        // for two of them.
        for (int i = 0; i < 100 && AccEventEndpoints.events.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Stopped before the asserts, so a failing count does not leave the server running.
        server.stop();
        assertEquals(2, AccEventEndpoints.events.size());
        // The sorted set makes the check independent of arrival order; together with the size of 2
        // asserted above, it means exactly one event of each type.
        java.util.Set<String> types = new java.util.TreeSet<>();
        for (JSONObject event : AccEventEndpoints.events) {
            types.add(event.getString("type"));
            assertEquals("rich2", event.getString("game_id"));
            assertEquals("com.prilarel.minigame", event.getString("package_id"));
            assertEquals(DeviceInfo.getUniqueId(activity), event.getString("device_id"));
        }
        assertEquals("[finishLoadIndex, startLoadIndex]", types.toString());
    }
}

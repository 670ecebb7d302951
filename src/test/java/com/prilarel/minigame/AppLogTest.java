/*
 * Checks the app log pipeline: analytics events are stored by LgAppLog, then posted in batches
 * with a header to the SDK server, where SdkEndpoints.logs records each body. Setup starts the log
 * the same way the SDK does, on a fake Wi-Fi connection, and waits for its sender thread; teardown
 * stops the threads and clears the static instances. The tests check the header and that no event
 * id is sent twice, that a 503 keeps events for the next post, and that a reported batch goes out
 * unchanged.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import app.account.util.ConfigManager;
import app.account.util.LocalConfigUtils;
import app.analytics.core.EventTracker;
import app.fragmentresult.LoginManager;
import app.sdk.lg.AnalyticsLogger;
import app.sdk.lg.LgAppLog;
import app.sdk.lg.LgSdkInstance;
import standin.SdkEndpoints;
import standin.StandInServer;

/**
 * The app log: the app's analytics events are stored, then posted in a batch with the log header to the SDK server,
 * once; a failed post keeps them for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app log as the SDK's start does (AdsSdkBase.registerDeviceListeners), on Wi-Fi. */
    @Before
    public void startLog() throws Exception {
        // Stops any log left by an earlier test first, since LgAppLog.instance is static and would
        // otherwise keep that test's context and threads.
        stopLog();
        SdkServer.use(app);
        SdkEndpoints.logs.clear();
        LoginManager.setInstance(new LoginManager(app));
        ConfigManager.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as active so the log sees a usable connection and
        // posts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app id is read from the JSON that LocalConfigUtils builds from the sdk_app_id
        // resource and passed to LgAppLog before init.
        JSONObject ids = new JSONObject(LocalConfigUtils.getAppIdJson(app.getString(R.string.sdk_app_id)));
        LgAppLog.setLocalAppId(ids.optString("appID"));
        LgAppLog.setChannel(app.getString(R.string.sdk_channel));
        LgAppLog.init(app);
        // logReaper is created on the log's own thread; the tests post nothing until it exists.
        await(() -> LgAppLog.instance.logReaper != null);
    }

    /** Stops the log's threads and forgets the log, whose context is this test's. */
    @After
    public void stopLog() {
        stop();
    }

    /**
     * Stops the action reaper, then the log reaper if it was started, then closes the SDK
     * instance; both statics are nulled even when no log exists.
     */
    static void stop() {
        LgAppLog log = LgAppLog.instance;
        if (log != null) {
            log.actionReaper.stopReaper();
            if (log.logReaper != null) {
                log.logReaper.stopLogging();
            }
            if (LgSdkInstance.instance != null) {
                LgSdkInstance.instance.close();
            }
        }
        LgAppLog.instance = null;
        LgSdkInstance.instance = null;
    }

    @Test
    public void theStartsEventsReachTheServerOnceWithTheHeader() throws Exception {
        MainActivityStartTest.grantAll();
        MainActivityStartTest.start();

        JSONObject upload = await(() -> upload("MainActivity.init"));
        assertEquals("ss_app_log", upload.getString("magic_tag"));
        JSONObject header = upload.getJSONObject("header");
        // "10001" and "local" are the app id and channel the header is expected to carry from the
        // build's resources.
        assertEquals("10001", header.getString("local_app_id"));
        assertEquals("local", header.getString("channel"));
        assertEquals(app.getPackageName(), header.getString("package"));

        // The sender works in order, so once this later event is up, the flushes before it are done; an event sent
        // by one of them and kept would come again here.
        EventTracker.onEvent("page_click", new JSONObject());
        await(() -> upload("page_click"));
        // Every uploaded event id must be new; a HashSet.add returning false means an id appeared
        // in two bodies.
        Set<Long> sent = new HashSet<>();
        for (JSONObject body : SdkEndpoints.logs) {
            JSONArray events = body.getJSONArray("event");
            for (int i = 0; i < events.length(); i++) {
                assertTrue("sent once: " + events.get(i), sent.add(events.getJSONObject(i).getLong("id")));
            }
        }
    }

    @Test
    public void aFailedPostKeepsTheEventsForTheNextPost() throws Exception {
        StandInServer server = SdkServer.SERVER;
        // Every post to the log path now gets 503, so this event's upload fails.
        server.route("/game_sdk/log/", r -> new StandInServer.Response(503, "text/plain", "down"));
        try {
            EventTracker.onEvent("first_event", new JSONObject());
            await(() -> {
                // The server adds requests from its own thread, so the list is read under its
                // lock.
                synchronized (server.requests) {
                    return server.requests.stream().anyMatch(r -> r.path.equals("/game_sdk/log/") && r.body.contains("first_event"));
                }
            });
            // After the failed post the event is still first in the stored events, ready to be
            // sent again.
            assertEquals("first_event", LgSdkInstance.getInstance(app).getEvents().getJSONObject(0).getString("tag"));
        } finally {
            // Registers the normal endpoints again, replacing the 503 route, even if the wait
            // above failed.
            SdkEndpoints.register(server);
        }
        EventTracker.onEvent("second_event", new JSONObject());
        JSONObject upload = await(() -> upload("second_event"));
        // The next successful upload must carry the kept first_event together with second_event.
        assertTrue("kept for the next post: " + upload, upload.toString().contains("first_event"));
    }

    @Test
    public void aReportedBatchGoesStraightToTheDebugLog() throws Exception {
        JSONArray batch = new JSONArray().put(AnalyticsLogger.buildEvent("init", "permission", null));
        AnalyticsLogger.report(batch);

        JSONObject upload = await(() -> upload("permission"));
        // The body's event array must equal the reported batch exactly, with the normal header
        // attached.
        assertEquals(batch.toString(), upload.getJSONArray("event").toString());
        assertEquals("10001", upload.getJSONObject("header").getString("local_app_id"));
        assertTrue(SdkServer.SERVER.requests.stream().anyMatch(r -> r.path.endsWith("/debug_log") && r.body.contains("permission")));
    }

    /** The first upload the server took whose events mention the text, or null. */
    static JSONObject upload(String text) {
        for (JSONObject body : SdkEndpoints.logs) {
            // String.valueOf turns a missing "event" into "null", so a body with no events matches
            // only that text.
            if (String.valueOf(body.opt("event")).contains(text)) {
                return body;
            }
        }
        return null;
    }

    /** Waits up to 10 s for the app log's threads to make the value non-null and not false. */
    static <T> T await(Callable<T> value) throws Exception {
        // Polls 200 times at 50 ms, about 10 s; a Boolean false counts as not done, like null.
        for (int i = 0; i < 200; i++) {
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the app log did not get there in time");
    }
}

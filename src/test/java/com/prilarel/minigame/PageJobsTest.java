/*
 * Drives the native jobs the game page calls through its AlipayJSBridge JavaScript interface, and
 * checks what is sent back to the page. Each test starts MainActivity through startWithPage() and
 * calls the bridge with an API name and a JSON array of arguments, as the page would. It then
 * idles the main looper and compares the strings that ShadowPageWebView recorded, which are
 * adStats events and "api {json}" answers. Reading answers() drains that record, so each assertion
 * sees only what the latest step sent. Other tests reach the app log upload, sharing, connectivity
 * broadcasts, lifecycle and back handling, restart and exit, and NotificationPublisher.
 */
package com.prilarel.minigame;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.ad.config.RewardVideoConfig;
import app.ad.impl.AdLoaderImpl;
import standin.SdkEndpoints;

/** The game page's native jobs, each started as the page (through its container plugin) or Android starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageWebView.class)
public class PageJobsTest {
    /**
     * The answer to a successful rewarded-video load: success true, not expired, code 0.
     */
    private static final String LOADED = "loadBuAd {\"success\":true,\"expired\":false,\"code\":0}";

    static WebView page(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.root)).getChildAt(0);
    }

    /**
     * Drains whatever start-up sent to the page, so the first call() returns only its own answers.
     */
    static MainActivity startWithPage() throws Exception {
        MainActivityStartTest.grantAll();
        MainActivity activity = MainActivityStartTest.start();
        ShadowPageWebView.answers(page(activity));
        return activity;
    }

    /** The page's AlipayJSBridge.call(api, args), then a second of the main looper. */
    static List<String> call(MainActivity activity, String api, String args) throws Exception {
        // The bridge object is the one registered on the WebView under the name AlipayJSBridge.
        // call() must return true, and the API name is the failure message, so a rejected call
        // names itself.
        AlipayJSBridge plugin = (AlipayJSBridge) shadowOf(page(activity)).getJavascriptInterface("AlipayJSBridge");
        assertTrue(api, plugin.call(api, args));
        idle(1);
        return ShadowPageWebView.answers(page(activity));
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * For example, stat("adLoad") gives adStats {"event":"adLoad"}, the form of every ad event
     * sent to the page.
     */
    static String stat(String event) {
        return "adStats {\"event\":\"" + event + "\"}";
    }

    @Test
    public void rewardedVideoLoadsPlaysAndRetriesAFailedLoad() throws Exception {
        MainActivity activity = startWithPage();

        // A load sends two events and then its answer, while a play runs through start,
        // completion, reward verification, its answer and close, in that order.
        assertEquals(asList(stat("adLoad"), stat("adLoadSuc"), LOADED), call(activity, "loadBuAd", "[\"coin\",\"945000001\"]"));
        assertEquals(asList(stat("adPlay"), stat("adRealStart"), stat("adRealComplete"), stat("adRewardVerify"),
                        "playBuAd {\"success\":true,\"expired\":false}", stat("adClose")),
                call(activity, "playBuAd", "[\"coin\",\"945000001\"]"));
        // Builds a slot directly from a RewardVideoConfig, to check that the reward name given to
        // loadBuAd is carried into the ad slot.
        RewardVideoConfig config = new RewardVideoConfig();
        config.context = activity;
        config.placementId = "945000001";
        config.rewardName = "coin";
        assertEquals("the slot carries the reward's name", "coin", AdLoaderImpl.getInstance().buildAdSlot(config).getRewardName());

        // An unknown slot fails at once with expired true and code 40006. Within the next four
        // seconds a retry fires by itself and fails again, this time reported as adLoadErrorNC
        // with no new answer to the page.
        assertEquals(asList(stat("adLoad"), stat("adLoadError"), "loadBuAd {\"success\":false,\"expired\":true,\"code\":40006}"),
                call(activity, "loadBuAd", "[\"coin\",\"no-such-slot\"]"));
        idle(4);
        assertEquals(asList(stat("adLoad"), stat("adLoadErrorNC")), ShadowPageWebView.answers(page(activity)));
    }

    @Test
    public void fullScreenVideoLoadsAndShows() throws Exception {
        MainActivity activity = startWithPage();

        // Showing before any load answers success false, and only a load of the same slot id makes
        // the next show run and report its events.
        assertEquals(asList("showFullScreenAd {\"success\":false,\"skip\":false}"), call(activity, "showFullScreenAd", "[\"945000002\"]"));
        assertEquals(asList("loadFullScreenAd {\"success\":true,\"code\":0}"), call(activity, "loadFullScreenAd", "[\"945000002\"]"));
        assertEquals(asList(stat("fsadRealStart"), stat("fsadRealComplete"), "showFullScreenAd {\"success\":true,\"skip\":false}",
                stat("fsadClose")), call(activity, "showFullScreenAd", "[\"945000002\"]"));
    }

    @Test
    public void aSecondLoadIsAnsweredFromTheCacheAndNoAdAnswersFailure() throws Exception {
        MainActivity activity = startWithPage();
        AlipayJSBridge plugin = (AlipayJSBridge) shadowOf(page(activity)).getJavascriptInterface("AlipayJSBridge");

        // Two calls without idling in between, so the second arrives while the first load is still
        // running. It is answered straight away with adLoadIsLoading and a failure with code 0.
        plugin.call("loadBuAd", "[\"coin\",\"945000001\"]");
        plugin.call("loadBuAd", "[\"coin\",\"945000001\"]");
        assertEquals(asList(stat("adLoad"), stat("adLoadIsLoading"), "loadBuAd {\"success\":false,\"expired\":true,\"code\":0}"),
                ShadowPageWebView.answers(page(activity)));
        // Lets the first load finish, then throws away its answers.
        idle(1);
        ShadowPageWebView.answers(page(activity));
        // A third load of the loaded slot sends no new adLoad event, only adLoadIsLoading followed
        // by the normal success answer.
        assertEquals(asList(stat("adLoadIsLoading"), LOADED), call(activity, "loadBuAd", "[\"coin\",\"945000001\"]"));

        // Playing a slot id that was never loaded sends adPlayNone and a failed, expired answer.
        assertEquals(asList(stat("adPlayNone"), "playBuAd {\"success\":false,\"expired\":true}"),
                call(activity, "playBuAd", "[\"coin\",\"945000009\"]"));
        // With one full-screen slot already loaded, loading a different slot id still answers
        // success.
        call(activity, "loadFullScreenAd", "[\"945000002\"]");
        assertEquals(asList("loadFullScreenAd {\"success\":true,\"code\":0}"), call(activity, "loadFullScreenAd", "[\"945000003\"]"));
    }

    @Test
    public void pageAndShellEventsReachTheAppLog() throws Exception {
        // AppLog is stopped both before and in the finally block, so this test starts and ends
        // with it stopped even when an await fails. Clearing SdkEndpoints.logs means only uploads
        // from this run are seen.
        AppLogTest.stop();
        SdkEndpoints.logs.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The uploads are awaited while a connected Wi-Fi network is set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            MainActivity activity = startWithPage();
            // The second argument is itself a JSON string, so its quotes are escaped twice, once
            // for Java and once for the JSON array.
            call(activity, "logEvent", "[\"page_click\",\"{\\\"button\\\":\\\"log\\\"}\"]");

            AppLogTest.await(() -> AppLogTest.upload("page_click"));
            // No call in this test sends gt_module_conversion, so its upload comes from the shell
            // itself rather than from the page.
            AppLogTest.await(() -> AppLogTest.upload("gt_module_conversion"));
        } finally {
            AppLogTest.stop();
        }
    }

    @Test
    public void shareWritesTheImageAndOpensTheChooser() throws Exception {
        MainActivity activity = startWithPage();

        // A share answers success, starts a chooser that wraps an image/png send intent pointing
        // at share.png through the file provider's content URI, and leaves that file non-empty in
        // the external cache directory.
        assertEquals(asList("share {\"success\":true,\"reason\":\"success\"}"), call(activity, "share", "[\"rich2\",\"rich2\",\"\"]"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://com.prilarel.rich2.fileprovider/share/share.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(activity.getExternalCacheDir(), "share.png").length() > 0);
    }

    @Test
    public void shareWithoutTheStoragePermissionFailsAndWritesNothing() throws Exception {
        // Starts without grantAll(), so the first started activity is the permission request,
        // which is taken off the queue here.
        MainActivity activity = MainActivityStartTest.start();
        shadowOf(activity).getNextStartedActivity();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Answers request code 1 with -1, which is PERMISSION_DENIED, for both permissions, then
        // drains what the page was sent meanwhile.
        activity.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
        idle(1);
        ShadowPageWebView.answers(page(activity));

        // With storage denied, share answers reason.permission_denied, starts nothing and writes
        // no file.
        assertEquals(asList("share {\"success\":false,\"reason\":\"reason.permission_denied\"}"),
                call(activity, "share", "[\"rich2\",\"rich2\",\"\"]"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(activity.getExternalCacheDir(), "share.png").exists());
    }

    @Test
    public void aNetworkTypeChangeTellsThePage() throws Exception {
        MainActivity activity = startWithPage();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connectivity broadcast with the network type unchanged sends nothing. Only after the
        // active network becomes Wi-Fi does the next broadcast send onNetworkEvent 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        assertEquals(asList(), ShadowPageWebView.answers(page(activity)));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
        assertEquals(asList("onNetworkEvent 1"), ShadowPageWebView.answers(page(activity)));
    }

    @Test
    public void lifecycleReachesThePageAndBackTwiceExits() throws Exception {
        // Builds through an ActivityController instead of start(), so the test can pause and
        // resume it, and keeps the same order: grant, SdkServer.use, setup, idle.
        MainActivityStartTest.grantAll();
        SdkServer.use(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        MainActivity activity = controller.get();
        ShadowPageWebView.answers(page(activity));

        controller.pause();
        controller.resume();
        // The trailing space is the empty argument of each lifecycle call.
        assertEquals(asList("onHide ", "onShow "), ShadowPageWebView.answers(page(activity)));

        // The first back press only shows the toast. After four seconds the press window has
        // passed, so the second press counts as a first one again and nothing is killed. The third
        // press, inside the window, finishes the activity and kills the process.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_to_quit), ShadowToast.getTextOfLatestToast());
        idle(4);
        activity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void thePageRestartsReportsAndRestartsTheApp() throws Exception {
        // Saves the current network so it can be restored, then starts offline. The page still
        // exists, but checkJsInitRunnable stays null.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = startWithPage();
        assertNull(activity.checkJsInitRunnable);

        shadowOf(cm).setActiveNetworkInfo(network);
        // restart re-runs the start-up check, which now passes, so the page load and ad bridge are
        // set up.
        call(activity, "restart", "[]");
        assertNotNull("with the network back, restart() goes on to the page load", activity.checkJsInitRunnable);
        assertNotNull(activity.adBridge.adLoader);
        assertEquals(asList("saveGame {\"success\":true}"), call(activity, "operateEnd", "[\"saveGame\",true]"));

        // httpError shows its argument as the dialog message. The negative button schedules an
        // alarm whose pending intent opens MainActivity, and finishes the activity.
        call(activity, "httpError", "[\"HTTP 502\"]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("HTTP 502", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs only the tasks that are already due, without moving the clock. The process kill
        // comes later, after idle(2).
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        idle(2);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theExitCallEndsTheApp() throws Exception {
        MainActivity activity = startWithPage();
        // exitApp finishes and kills within the one second that call() idles.
        call(activity, "exitApp", "[]");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anAlarmBroadcastPostsItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "game").setContentTitle("rich2").build();
        // An explicit intent to NotificationPublisher carrying id 7 and the notification. After
        // idling, the notification manager holds it under that same id.
        app.sendBroadcast(new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.notificationIdKey, 7)
                .putExtra(NotificationPublisher.notificationKey, notification));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("rich2", shadowOf(shadowOf(manager).getNotification(7)).getContentTitle());
    }
}

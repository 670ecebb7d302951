/*
 * Checks how MainActivity starts under Robolectric. With both permissions granted and a network,
 * the root layout ends up holding one WebView that has loaded the game page, the ad bridge has an
 * ad loader and the splash dialog is closed. With no active network, the activity shows the
 * restart dialog instead, and both the ad loader and checkJsInitRunnable stay null. The static
 * helpers start() and grantAll() are shared with PageJobsTest, which calls grantAll() before
 * start().
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * Calls SdkServer.use on the application before the activity is built, so it is already in
     * place when setup() runs onCreate, onStart and onResume.
     */
    static MainActivity start() {
        SdkServer.use(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by one second, so delayed start-up work such as the
        // page load and the end of the splash runs before any test looks at the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Grants the same two permissions the activity asks for (PageJobsTest denies this pair), so
     * start-up does not stop at a permission request.
     */
    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startReachesTheGamePageFromAssets() {
        grantAll();
        MainActivity activity = start();

        RelativeLayout root = activity.findViewById(R.id.root);
        assertEquals(1, root.getChildCount());
        WebView page = (WebView) root.getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The file name carries a number that varies, so only its shape is checked, for example
        // index-12.html.
        assertTrue(url, url.matches("https://cdn\\.studio\\.example/rich2/web/index-\\d+\\.html"));
        assertNotNull("init() ran: the ad bridge is initialised", activity.adBridge.adLoader);
        assertFalse("the splash ends once the page is shown", MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void noNetworkShowsTheRestartDialogAndLoadsNothing() {
        grantAll();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the start-up check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.network_restart_app), shadowOf(dialog).getMessage().toString());
        assertNull(activity.adBridge.adLoader);
        assertNull("the page load was never started", activity.checkJsInitRunnable);
    }
}

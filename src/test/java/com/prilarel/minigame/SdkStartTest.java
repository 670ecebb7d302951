/*
 * Creates MainActivity against the StandInServer and checks the state its start leaves behind. The
 * client keys are derived from app id 10001: the Douyin key gets the prefix aw and the Toutiao key
 * the prefix tt. The ad SDK, the LifecycleRegistry token and the game_applog_stats preferences
 * show that the other SDKs were started.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.tracker.core.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragmentresult.LoginManager;

/**
 * The app's start starts the SDK: its ids come from the app id's JSON, the ad SDK is ready before the page can load
 * an ad, and the device id reaches the SDK's listener, which keeps the app id.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void theAppStartStartsTheSdk() {
        Context app = RuntimeEnvironment.getApplication();
        SdkServer.use(app);

        // Only create() runs. The looper is then idled so that work the start posted to the main
        // thread has finished before the checks.
        Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("10001", LoginManager.getInstance().getAppId());
        assertEquals("aw10001", LoginManager.getInstance().getDouyinClientKey());
        assertEquals("tt10001", LoginManager.getInstance().getClientKey());
        assertTrue("the ad SDK is initialised", TTAdSdk.isInitSuccess());
        SharedPreferences prefs = app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        assertFalse(LifecycleRegistry.getToken().isEmpty());
        assertEquals("the device id reached the SDK", "10001", prefs.getString("appID", null));
    }
}

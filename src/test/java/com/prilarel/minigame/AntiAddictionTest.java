/*
 * Checks the play-time limits that the app starts ten minutes after launch, against SdkEndpoints,
 * whose clock sets server time. Each test fixes that clock, starts MainActivity, registers the
 * game's callback and moves the main looper forward; result codes the game receives collect in a
 * list. Static state in SdkEndpoints and RealNameManager is cleared before and after each test so
 * that devices, play starts and the manager singleton never carry over.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.ss.union.login.sdk.activity.MobileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.account.antiaddiction.RealNameManager;
import app.core.sdk.login.ui.select.RealNameFragment;
import standin.SdkEndpoints;

/**
 * The play-time limits as the app starts them (the device path, 10 minutes after the start in the app's login mode),
 * against the SDK server stand-in, whose clock is the server time: a minor's time counts down only in the foreground
 * and time-up reaches the game's callback; 22:00 closes play for a minor; an unverified device gets the real-name form,
 * unless the login page is open at that moment.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    Application app;
    /**
     * Result codes handed to the game's callback, in the order they arrive.
     */
    final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkServer.use(app);
        MainActivityStartTest.grantAll();
        foreground(true);
        // Runs the reset in setUp as well, so state left by any earlier test class is gone before
        // this test starts.
        tearDown();
    }

    /** The stand-in forgets the devices and play times, the server clock is the real one, and the SDK starts anew. */
    @After
    public void tearDown() {
        SdkEndpoints.devices.clear();
        SdkEndpoints.playStarts.clear();
        SdkEndpoints.clock = Clock.systemDefaultZone();
        RealNameManager.instance = null;
    }

    /** The server's clock stands at the given time today. */
    static void serverTime(int hour, int minute) {
        // Clock.fixed means server time does not move as the looper idles: every request sees the
        // same hour and minute today.
        SdkEndpoints.clock = Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(),
                ZoneId.systemDefault());
    }

    /** The app's process is (or is not) the one the user sees. */
    void foreground(boolean shown) {
        // The app's process is listed with foreground or cached importance, which is what the
        // countdown reads to decide whether time counts.
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = shown ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets the requests reach the stand-in and their answers come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most 500 × 10 ms = 5 s of real time for background requests, idling the main
        // looper each turn so answers posted there are run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app starts, the game hands in its callback, and the device check runs 10 minutes later. */
    ActivityController<MainActivity> startApp(boolean verifiedMinor) throws InterruptedException {
        if (verifiedMinor) {
            // Registers this device with SdkEndpoints as verified and not adult, so the check
            // treats the player as a minor rather than opening the form.
            SdkEndpoints.devices.put("device:", SdkEndpoints.json("has_identify_validated", true, "is_adult", false));
        }
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The callback goes in after setup, before the ten minutes pass, so it is in place when
        // the check runs.
        RealNameManager.getInstance().setAuthStatus(result -> codes.add(result.getCode()));
        idle(Duration.ofMinutes(10));
        if (verifiedMinor) {
            // countState becomes non-null once the device answer has arrived and the countdown has
            // started; only a verified device gets that far.
            await(() -> RealNameManager.getInstance().deviceAntiAddiction.countState != null);
        }
        return game;
    }

    @Test
    public void aMinorsTimeCountsDownOnlyInTheForegroundThenTheGameIsTold() throws Exception {
        serverTime(10, 0);
        ActivityController<MainActivity> game = startApp(true);
        // 30 foreground minutes count; the three hours after the process goes to cached importance
        // and the activity stops do not, so no code is reported.
        idle(Duration.ofMinutes(30));
        foreground(false);
        game.pause().stop();
        idle(Duration.ofHours(3));
        assertEquals(Collections.emptyList(), codes);

        foreground(true);
        game.start().resume();
        idle(Duration.ofMinutes(29).plusSeconds(59));
        assertEquals(Collections.emptyList(), codes);
        // A further 29 min 59 s in the foreground gives 59 min 59 s counted, still silent; 2 s
        // more pass the hour and -5001 arrives.
        idle(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(-5001), codes);
    }

    @Test
    public void theCurfewClosesPlayForAMinorAt22() throws Exception {
        serverTime(21, 30);
        startApp(true);
        // Server time is fixed at 21:30, so the 30 minutes to 22:00 run from the check: silent at
        // 29 min 59 s, then -5002 two seconds later.
        idle(Duration.ofMinutes(29).plusSeconds(59));
        assertEquals(Collections.emptyList(), codes);
        idle(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(-5002), codes);
    }

    /** The game opens the login page (MobileActivity.startLoginSelect) the given time after the app's start. */
    ActivityController<MobileActivity> openLoginAfter(Duration time) {
        // The page is opened from MainActivity with request code 7, and the page is built from the
        // intent recorded on the application.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(time);
        MobileActivity.startLoginSelect(game, 7);
        return Robolectric.buildActivity(MobileActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void theLoginPageOpenAtTenMinutesGetsNoDeviceFormAndItsLoginGoesThroughTheAccountsForm() throws Exception {
        serverTime(10, 0);
        MobileActivity page = openLoginAfter(Duration.ofMinutes(5)).get();
        // These 5 minutes carry the open page past the ten-minute mark, the moment the device
        // check would otherwise run.
        idle(Duration.ofMinutes(5));
        LoginSelectTest.click(page, R.id.visitor_login_btn);
        LoginSelectTest.passRealName(page);

        assertEquals("GUEST", LoginSelectTest.loggedIn(page).loginType);
        // The only form shown is the accounts form from the guest login; no device form is started
        // afterwards.
        assertNull("no device real-name form", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLoginPageClosedBeforeTenMinutesLeavesTheDeviceCheckToRun() throws Exception {
        serverTime(10, 0);
        ActivityController<MobileActivity> login = openLoginAfter(Duration.ofMinutes(5));
        login.get().onBackPressed();
        // The page is fully destroyed before the ten-minute mark, so nothing open blocks the
        // device check.
        login.pause().stop().destroy();
        idle(Duration.ofMinutes(5));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // 100 in real_name_type marks the device form; 0 is the fallback used when the extra is
        // missing.
        assertEquals(100, shadowOf(app).getNextStartedActivity().getIntExtra("real_name_type", 0));
    }

    @Test
    public void anUnverifiedDeviceGetsTheRealNameForm() throws Exception {
        serverTime(10, 0);
        startApp(false);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(100, intent.getIntExtra("real_name_type", 0));
        MobileActivity page = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        RealNameFragment form = (RealNameFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // With only the ID number filled, submitting shows the empty-field toast and the device
        // stays unverified on the server.
        form.idNumberView.setText("110101199001011234");
        page.findViewById(R.id.lg_real_name_submit).performClick();
        assertEquals(app.getString(R.string.lg_real_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(SdkEndpoints.devices.get("device:").optBoolean("has_identify_validated"));

        form.nameView.setText("张三");
        page.findViewById(R.id.lg_real_name_submit).performClick();
        // A complete form is sent; once the page finishes, the server marks the device verified
        // and the saved status agrees.
        await(page::isFinishing);
        assertTrue(SdkEndpoints.devices.get("device:").optBoolean("has_identify_validated"));
        assertTrue(RealNameManager.getInstance().loadStatus().realNameValid);
    }
}

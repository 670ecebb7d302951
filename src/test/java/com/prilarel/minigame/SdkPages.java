/*
 * Provides the helpers the login page tests share. start configures every SDK singleton against
 * the StandInServer and returns a plain host activity; open launches a MobileActivity flow from
 * that host the way the system would. waitFor, page and type drive a page while its requests run
 * on other threads. throughRealName is the shared ending of a new account's login: it expects the
 * page to be past sign-in already and returns the intent the host would receive. Each test calls
 * start before open.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.tracker.core.LifecycleRegistry;
import com.tracker.core.TeaConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.account.util.ResourceHelper;
import app.ads.base.AdsSdkManager;
import app.core.sdk.login.ui.select.RealNameFragment;
import app.fragmentresult.LoginManager;

/**
 * Test helper: the SDK set up against the server stand-in, a game activity that opens MobileActivity's flows, and
 * the steps every login page ends with.
 */
final class SdkPages {

    /** Sets the SDK up (app id, Toutiao and Douyin keys, device ids, session) and returns the game's activity. */
    static FragmentActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // This runs before any SDK object is built, so the request URLs point at the server.
        SdkServer.use(app);
        LoginManager.setInstance(new LoginManager(app));
        LoginManager.getInstance().appId = "10001";
        LoginManager.getInstance().clientKey = "tt-key";
        LoginManager.getInstance().douyinClientKey = "dy-key";
        TikTokOpenApiFactory.init(new TikTokOpenConfig("dy-key"));
        ResourceHelper.init(app);
        LifecycleRegistry.init(app, new TeaConfig("10001", "local"));
        AdsSdkManager.setInstance(new AdsSdkManager(1));
        AdsSdkManager.getInstance().init(app);
        // setup() runs create, start and resume, so the host can start other activities right
        // away.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** The game opens a flow (MobileActivity.startFlow); the activity it asked for is started. */
    static MobileActivity open(Activity game, int flow) {
        // 7 is passed on as the request code. The started intent is read from the host's shadow,
        // so this fails with a NullPointerException unless startFlow started the activity for a
        // result.
        MobileActivity.startFlow(game, 7, flow);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    /** Lets time pass (the main looper's too), requests reach the stand-in and answers come back, until done (5 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Both steps are needed: the sleep lets network threads run, and idleFor moves the paused
        // looper's clock 10 ms so that delayed posts fire. After 500 rounds it returns without
        // failing, so callers assert the condition themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static Fragment page(FragmentActivity activity) {
        // Pending main-looper work runs first, so fragment transactions committed asynchronously
        // are applied before the container is read. The result is null when the container holds no
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A view that is missing gives a NullPointerException, and one that is not a TextView gives a
     * ClassCastException.
     */
    static void type(Activity page, int id, CharSequence text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /** A new account's login ends in the real-name form: it is filled in and sent; what the caller gets is returned. */
    static Intent throughRealName(MobileActivity page) throws InterruptedException {
        // It waits first and asserts afterwards, so a timeout names the step that did not happen.
        waitFor(() -> page(page) instanceof RealNameFragment);
        assertTrue("the real-name form is shown", page(page) instanceof RealNameFragment);
        type(page, R.id.lg_real_name_name, "张三");
        type(page, R.id.lg_real_name_id_number, "110101199001011234");
        page.findViewById(R.id.lg_real_name_submit).performClick();
        waitFor(page::isFinishing);
        assertTrue("the page closed", page.isFinishing());
        // The result code and intent are exactly what the host's onActivityResult would receive.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent();
    }
}

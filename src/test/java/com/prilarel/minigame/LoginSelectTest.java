/*
 * Drives the login page as the game opens it, MobileActivity.startLoginSelect with request code 7,
 * against SdkEndpoints. Shared helpers click and wait until the page closes, shows a toast or
 * changes fragment, fill the real-name form an unverified login opens, and read the logged-in user
 * from the result intent. Tests cover guest login, a saved verified login, a revoked saved login
 * falling back to guest, a server error, the agreement and privacy pages, and a click made before
 * ids are known.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.tracker.core.LifecycleRegistry;
import com.tracker.core.TeaConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.account.antiaddiction.RealNameManager;
import app.account.util.ResourceHelper;
import app.ads.base.AdsSdkManager;
import app.fragmentresult.LoginManager;
import app.game.platform.account.login.auth.AuthStatus;
import app.core.sdk.login.ui.select.RealNameFragment;
import app.login.api.ApiUrls;
import app.login.select.LoginSelectFragment;
import app.login.select.WebFragment;
import standin.SdkEndpoints;

/**
 * The login page as the game opens it (MobileActivity.startLoginSelect, flow 10), against the SDK server stand-in:
 * guest login, auto login with the saved login and its fall back to guest, each through the real-name form that the
 * login of an unverified user opens (the check is on in the build), a server error, the agreement and privacy pages,
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSelectTest {

    Application app;
    FragmentActivity game;

    /**
     * Sets up each singleton the page needs anew with app id 10001 and clears RealNameManager so
     * no verification state carries over.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkServer.use(app);
        LoginManager.setInstance(new LoginManager(app));
        LoginManager.getInstance().appId = "10001";
        ResourceHelper.init(app);
        LifecycleRegistry.init(app, new TeaConfig("10001", "local"));
        AdsSdkManager.setInstance(new AdsSdkManager(1));
        AdsSdkManager.getInstance().init(app);
        RealNameManager.instance = null;
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Builds the page from the intent the starter recorded on the game, not from a real launch.
     */
    MobileActivity open() {
        MobileActivity.startLoginSelect(game, 7);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    /**
     * Clicks, then lets the requests reach the stand-in and the answers come back until the page closes, says
     * something or shows another page.
     */
    static void click(MobileActivity page, int id) throws InterruptedException {
        // Waits up to 500 × 10 ms = 5 s; each check calls page(), which idles the main looper, so
        // answers from the server thread are applied while waiting.
        Fragment shown = page(page);
        page.findViewById(id).performClick();
        for (int i = 0; i < 500 && !page.isFinishing() && ShadowToast.getLatestToast() == null && page(page) == shown; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * The real-name form that the login of an unverified user opens (it keeps Back: after a login it can't be
     * closed): the user fills it in and submits it.
     */
    static void passRealName(MobileActivity page) throws InterruptedException {
        assertTrue(page(page) instanceof RealNameFragment);
        // Back is pressed to show the form keeps it: the page must not finish.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        ((EditText) page.findViewById(R.id.lg_real_name_name)).setText("张三");
        ((EditText) page.findViewById(R.id.lg_real_name_id_number)).setText("110101199001011234");
        click(page, R.id.lg_real_name_submit);
    }

    /**
     * Asserts a finished page with RESULT_OK, action "login" and a verified user, then returns
     * that user for further checks.
     */
    static User loggedIn(MobileActivity page) {
        assertTrue("the page closed", page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("login", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        User user = data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER);
        assertTrue(user.verified);
        return user;
    }

    static Fragment page(MobileActivity activity) {
        // Idling first applies pending fragment transactions, so the container's fragment is the
        // one currently shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aGuestLoginReturnsTheUserAndIsSaved() throws Exception {
        MobileActivity page = open();
        click(page, R.id.visitor_login_btn);
        passRealName(page);

        User user = loggedIn(page);
        assertEquals("GUEST", user.loginType);
        // The ads manager now holds the same user id, and the saved status is valid with the same
        // access token.
        assertEquals(user.userId, AdsSdkManager.getInstance().getUserId());
        AuthStatus saved = AdsSdkManager.getInstance().checkAuthStatus(app);
        assertTrue(saved.valid);
        assertEquals(user.accessToken, saved.user.accessToken);
    }

    @Test
    public void theSavedLoginOfAVerifiedUserSignsInAgainWithoutTheForm() throws Exception {
        // The user is put into SdkEndpoints as verified and adult, then saved as valid, so the
        // visitor button signs in with it.
        User douyin = User.fromJson(SdkEndpoints.put(SdkEndpoints.user("DOUYIN_AUTH:code-1", "DOUYIN_AUTH"),
                "has_identify_validated", true, "is_adult", true));
        AdsSdkManager.getInstance().saveAuthStatus(app, new AuthStatus(douyin, true));

        MobileActivity page = open();
        // A verified adult opens no real-name form, so the result is read without passRealName.
        click(page, R.id.visitor_login_btn);

        User user = loggedIn(page);
        assertEquals(douyin.userId, user.userId);
        assertEquals("DOUYIN_AUTH", user.loginType);
    }

    @Test
    public void aRefusedSavedLoginFallsBackToGuest() throws Exception {
        User old = User.fromJson(SdkEndpoints.user("DOUYIN_AUTH:code-2", "DOUYIN_AUTH"));
        // The saved token is replaced with one the server rejects, so the saved login fails and a
        // guest login follows with no toast.
        old.accessToken = "revoked";
        AdsSdkManager.getInstance().saveAuthStatus(app, new AuthStatus(old, true));
        MobileActivity page = open();
        click(page, R.id.visitor_login_btn);
        passRealName(page);

        assertEquals("GUEST", loggedIn(page).loginType);
        assertEquals("no error shown", null, ShadowToast.getLatestToast());
    }

    @Test
    public void aServerErrorIsShownAndThePageStays() throws Exception {
        // With no app id, the server answers with an error that appears as the toast "app_id is
        // missing(1)" while the page stays open.
        LoginManager.getInstance().appId = null;
        MobileActivity page = open();
        click(page, R.id.visitor_login_btn);

        assertEquals("app_id is missing(1)", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void theAgreementAndPrivacyOpenAndBackReturnsThenCloses() throws Exception {
        MobileActivity page = open();
        page.findViewById(R.id.btn_user_agreement).performClick();

        assertTrue(page(page) instanceof WebFragment);
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = page.findViewById(R.id.ss_webview);
        // Each button opens WebFragment loading its own path: dealPath for the agreement,
        // clausePath for privacy.
        assertEquals(ApiUrls.dealPath, shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.lg_rl_back).performClick();
        assertTrue(page(page) instanceof LoginSelectFragment);
        page.findViewById(R.id.btn_user_service).performClick();
        assertTrue(page(page) instanceof WebFragment);
        assertEquals(ApiUrls.clausePath, shadowOf((WebView) page.findViewById(R.id.ss_webview)).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page(page) instanceof LoginSelectFragment);
        // Back from the login fragment itself finishes the page with RESULT_OK.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void aClickBeforeTheIdsAreKnownIsCarriedOutOnce() throws Exception {
        MobileActivity page = open();
        LoginSelectFragment select = (LoginSelectFragment) page(page);
        // Marks the ids as not yet known, so the agreement click is held instead of opening the
        // page.
        select.initDone = false;
        page.findViewById(R.id.btn_user_agreement).performClick();
        assertTrue("waiting for the ids", page(page) instanceof LoginSelectFragment);
        // Two seconds of looper time let the timeout read the ids and carry out the held click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the timeout finds the ids and opens the agreement", page(page) instanceof WebFragment);
        page.onBackPressed();

        // Message -1001 on the fragment's handler is the late ids arriving; the held click already
        // ran, so nothing opens again.
        select.handler.sendEmptyMessage(-1001);
        assertTrue("the ids arriving later open nothing", page(page) instanceof LoginSelectFragment);
    }
}

/*
 * Runs Douyin and Toutiao sign-in from MobileActivity's login flow and visitor bind flow against
 * the StandInServer, and also AuthManager's failure paths. Each sign-in click starts an entry
 * activity. signIn opens it from that intent, where it passes the code on and finishes, and the
 * page then talks to the server until throughRealName can fill in the form. In the bind tests, the
 * user last saved with AdsSdkManager.saveUser is the guest that gets bound.
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.SdkPages.page;
import static com.prilarel.minigame.SdkPages.throughRealName;
import static com.prilarel.minigame.SdkPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ads.base.AdsSdkManager;
import app.fragmentresult.LoginManager;
import app.login.AuthManager;
import app.login.select.BaseLoginFragment;
import standin.SdkEndpoints;

/**
 * Douyin and Toutiao sign-in through AuthManager, from the login page (flow 10) and the visitor bind page (flow 12):
 * the sign-in answers through the entry activity the request names, which hands the auth code to the page's
 * callback; the page then logs in (or binds) at the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    FragmentActivity game;

    @Before
    public void setUp() {
        // Each test gets fresh singletons and a new host activity.
        game = SdkPages.start();
    }

    /** Clicks the page's sign-in button and opens the activity the sign-in handed its answer to, as the system would. */
    static void signIn(MobileActivity page, int button, Class<? extends Activity> entry) {
        page(page);
        page.findViewById(button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
    }

    @Test
    public void douyinAndToutiaoLogIn() throws Exception {
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_LOGIN_SELECT_CODE);
        signIn(page, R.id.dy_login_btn, TikTokLoginEntryActivity.class);
        Intent data = throughRealName(page);
        // The result carries the action code and a User whose loginType records the provider that
        // signed in.
        assertEquals("login", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        assertEquals("DOUYIN_AUTH", ((User) data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER)).loginType);
        assertTrue("Douyin's scopes are kept", ((BaseLoginFragment) page(page)).hasRequiredScopes());
        // The stored scope list is overwritten with an empty JSON object. The flipped assertion
        // shows that hasRequiredScopes reads the saved preference.
        LoginManager.getInstance().getPreferences().edit().putString("third_party_scope", "{}").commit();
        assertFalse("no scope list, no scopes", ((BaseLoginFragment) page(page)).hasRequiredScopes());

        // Each sign-in uses a new page, because the previous page has already finished.
        page = SdkPages.open(game, MobileActivity.FLOW_LOGIN_SELECT_CODE);
        signIn(page, R.id.tt_login_btn, TTLoginEntryActivity.class);
        data = throughRealName(page);
        assertEquals("TOUTIAO_AUTH", ((User) data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER)).loginType);
    }

    @Test
    public void aGuestBindsDouyinOrToutiaoAndAnUnknownGuestCannot() throws Exception {
        User guest = User.fromJson(SdkEndpoints.user("guest:binding-douyin", "GUEST"));
        // The guest is saved before the page opens, and the bind result keeps this guest's userId.
        AdsSdkManager.getInstance().saveUser(guest, true);
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_VISITOR_BIND_ACCOUNT);
        signIn(page, R.id.dy_bind_btn, TikTokLoginEntryActivity.class);
        Intent data = throughRealName(page);
        assertEquals("visitor_bind", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        User user = data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER);
        // The bind keeps the guest's user id and changes only its loginType.
        assertEquals(guest.userId, user.userId);
        assertEquals("DOUYIN_AUTH", user.loginType);

        User other = User.fromJson(SdkEndpoints.user("guest:binding-toutiao", "GUEST"));
        AdsSdkManager.getInstance().saveUser(other, true);
        page = SdkPages.open(game, MobileActivity.FLOW_VISITOR_BIND_ACCOUNT);
        // This bind starts from tt_bind_tv and the refused one below from tt_bind_btn; both must
        // start TTLoginEntryActivity.
        signIn(page, R.id.tt_bind_tv, TTLoginEntryActivity.class);
        user = throughRealName(page).getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER);
        assertEquals(other.userId, user.userId);
        assertEquals("TOUTIAO_AUTH", user.loginType);

        // The same guest, now with an open id the server does not know.
        other.openId = "open_unknown";
        AdsSdkManager.getInstance().saveUser(other, true);
        MobileActivity refused = SdkPages.open(game, MobileActivity.FLOW_VISITOR_BIND_ACCOUNT);
        signIn(refused, R.id.tt_bind_btn, TTLoginEntryActivity.class);
        // There is no real-name form here: the refusal finishes the page directly with error code
        // 1003.
        waitFor(refused::isFinishing);
        data = shadowOf(refused).getResultIntent();
        assertEquals("visitor_bind", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        assertEquals(1003, data.getIntExtra(MobileActivity.ACTIVITY_RESULT_ERROR_CODE, 0));
    }

    @Test
    public void withoutAClientKeyTheSignInFailsAndWithoutNetworkDouyinFailsAtOnce() {
        final List<String> heard = new ArrayList<>();
        AuthManager.AuthCallback callback = new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                heard.add("code " + code);
            }

            @Override
            public void onFail(int code, String msg) {
                heard.add("fail " + code);
            }
        };
        // Without a Toutiao client key, ttOauthLogin still starts the entry activity, and the
        // failure -3 reaches the callback only once that activity is built.
        LoginManager.getInstance().clientKey = null;
        AuthManager.getInstance().ttOauthLogin(game, callback);
        Intent answer = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(TTLoginEntryActivity.class, answer).setup();

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, dyOauthLogin fails with -1 at once and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AuthManager.getInstance().dyOauthLogin(game, callback);
        assertNull("no sign-in is asked for", shadowOf(game).getNextStartedActivity());

        // The order of the list proves that the Toutiao failure came first and that each callback
        // fired exactly once.
        assertEquals(List.of("fail -3", "fail -1"), heard);
    }
}

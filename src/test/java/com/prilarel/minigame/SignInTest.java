package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.fragmentresult.LoginManager;
import app.login.AuthManager;

/**
 * Douyin and Toutiao sign-in through AuthManager: the sign-in answers through the entry activity the request names,
 * which hands the auth code or the error to AuthManager's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    Activity game;
    final List<String> heard = new ArrayList<>();
    final AuthManager.AuthCallback callback = new AuthManager.AuthCallback() {
        @Override
        public void onSuccess(String code) {
            heard.add("code " + code);
        }

        @Override
        public void onFail(int code, String msg) {
            heard.add("fail " + code);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.setInstance(new LoginManager(app));
        LoginManager.getInstance().clientKey = "tt-key";
        TikTokOpenApiFactory.init(new TikTokOpenConfig("dy-key"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the activity the sign-in handed its answer to, as the system would. */
    void answer(Class<? extends Activity> entry) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
    }

    @Test
    public void theAuthCodesComeBackToTheCallbacks() {
        AuthManager.getInstance().authorize2(game, callback);
        answer(TikTokLoginEntryActivity.class);
        AuthManager.getInstance().ttOauthLogin2(game, callback);
        answer(TTLoginEntryActivity.class);

        assertEquals(2, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("code dy"));
        assertTrue(heard.get(1), heard.get(1).startsWith("code tt"));
    }

    @Test
    public void withoutAClientKeyTheSignInFailsAndWithoutNetworkDouyinFailsAtOnce() {
        LoginManager.getInstance().clientKey = null;
        AuthManager.getInstance().ttOauthLogin(game, callback);
        answer(TTLoginEntryActivity.class);

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AuthManager.getInstance().dyOauthLogin(game, callback);
        assertNull("no sign-in is asked for", shadowOf(game).getNextStartedActivity());

        assertEquals(List.of("fail -3", "fail -1"), heard);
    }
}

/*
 * Drives the announcement page the way a game opens it: MobileActivity.startAnnounce builds the
 * intent, the test takes it from the game's shadow and builds the page from it. One test steps
 * through the list with the button, whose label shows whether another announcement follows. The
 * other sends a second intent to the running page and checks that Back returns to the earlier
 * announcement before the page closes with RESULT_OK.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.account.util.ResourceHelper;

/**
 * The announcements as the game shows them (MobileActivity.startAnnounce, flow 13): one at a time, then the page
 * closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {

    /**
     * The game activity the page is started from, built fresh for each test.
     */
    FragmentActivity game;

    @Before
    public void setUp() {
        // The page looks up its resources through ResourceHelper, so it is initialised before any
        // page is built.
        ResourceHelper.init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Starts the page with request code 3 and returns the intent Robolectric recorded instead of
     * launching it, ready for buildActivity.
     */
    Intent announce(AnnounceInfo... announces) {
        MobileActivity.startAnnounce(game, 3, new ArrayList<>(Arrays.asList(announces)));
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theAnnouncementsAreShownInTurnThenThePageCloses() {
        MobileActivity page = Robolectric.buildActivity(MobileActivity.class,
                announce(new AnnounceInfo("停服维护", "今晚 2 点维护一小时"), new AnnounceInfo("新活动", "周末双倍金币"))).setup().get();
        TextView title = page.findViewById(R.id.title);
        TextView button = page.findViewById(R.id.announce_btn);
        assertEquals("停服维护", title.getText().toString());
        // With a second announcement waiting, the button reads "下一条"; on the last one it reads
        // "知道了".
        assertEquals("下一条", button.getText().toString());

        button.performClick();
        assertEquals("新活动", title.getText().toString());
        assertEquals("周末双倍金币", ((TextView) page.findViewById(R.id.announce_content)).getText().toString());
        assertEquals("知道了", button.getText().toString());

        // A click on the last announcement finishes the page with RESULT_OK instead of showing
        // anything more.
        button.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** The activity is singleTop: announcements started while it shows come to it as a new intent, on top. */
    @Test
    public void announcementsStartedWhileThePageShowsAreShownOnTopThenBackReturns() {
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class,
                announce(new AnnounceInfo("停服维护", "今晚 2 点维护一小时"))).setup();
        // The new intent goes to the page already built, matching singleTop delivery; the looper
        // is then idled so the page's fragment change is applied.
        controller.newIntent(announce(new AnnounceInfo("新活动", "周末双倍金币")));
        MobileActivity page = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("新活动", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // Back first steps to the announcement shown before the new intent; only the second Back
        // finishes the page.
        page.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("停服维护", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}

package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ss.union.login.sdk.model.AnnounceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.account.util.ActivityUtil;
import app.account.util.ResourceHelper;
import app.core.sdk.login.ui.select.AnnounceFragment;

/**
 * The announcements page, shown in the SDK activity's container as MobileActivity shows it (flow 13): one
 * announcement at a time, then it closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {

    @Test
    public void theAnnouncementsAreShownInTurnThenThePageCloses() {
        ResourceHelper.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.lg_mobile_activity);
        ArrayList<AnnounceInfo> announces = new ArrayList<>(Arrays.asList(
                new AnnounceInfo("停服维护", "今晚 2 点维护一小时"), new AnnounceInfo("新活动", "周末双倍金币")));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, AnnounceFragment.newInstance(announces, 0)).commitNow();

        TextView title = activity.findViewById(R.id.title);
        TextView button = activity.findViewById(R.id.announce_btn);
        assertEquals("停服维护", title.getText().toString());
        assertEquals("下一条", button.getText().toString());
        assertFalse("back is left to the activity", ActivityUtil.handleBackPressed(activity));

        button.performClick();
        assertEquals("新活动", title.getText().toString());
        assertEquals("周末双倍金币", ((TextView) activity.findViewById(R.id.announce_content)).getText().toString());
        assertEquals("知道了", button.getText().toString());

        button.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}

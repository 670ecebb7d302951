/*
 * Drives ActivityResultFragment inside a Robolectric activity: the request code comes from the
 * intent's "requestCode" extra, and a result reaches the callback as resultCode plus data, once.
 */
package app.fragmentresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultFragmentTest {

    @Test
    public void handsTheResultToTheCallbackOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityResultFragment fragment = new ActivityResultFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "result").commitNow();
        List<String> results = new ArrayList<>();

        fragment.startForResult(new Intent("pick").putExtra("requestCode", 7),
                (resultCode, data) -> results.add(resultCode + " " + data.getStringExtra("v")));

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // receiveResult delivers the result through the activity; RESULT_OK is −1, hence "-1
        // done".
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("v", "done"));
        // Repeating code 7 with null data adds nothing, so the callback is gone after its first
        // result.
        fragment.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("-1 done"), results);

        // Without the extra, the fragment still picks a code of 0 or more.
        fragment.startForResult(new Intent("pick"), (resultCode, data) -> results.add("no code " + resultCode));
        started = shadow.getNextStartedActivityForResult();
        assertTrue("Android brings a result back only for a code of 0 or more", started.requestCode >= 0);
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED is 0 and data is null, giving "no code 0".
        assertEquals(Arrays.asList("-1 done", "no code 0"), results);
    }
}

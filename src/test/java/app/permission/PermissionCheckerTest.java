/*
 * Tests PermissionChecker against a Robolectric activity, recording each callback outcome as text
 * in a shared list so one assertion can check the whole sequence. The first test shows that an
 * already granted permission answers at once, that a request still needing the user waits for
 * onRequestPermissionsResult, and how each result is matched by request code. The second shows
 * that the fragment outlives a recreated activity and follows it.
 */
package app.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.permission.fragment.PermissionFragment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    /**
     * Outcomes in call order: "granted", or "denied " plus the list as text, so a null list
     * appears as "denied null".
     */
    final List<String> results = new ArrayList<>();
    final PermissionFragment.PermissionCallback callback = new PermissionFragment.PermissionCallback() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onDenied(List<String> deniedList) {
            results.add("denied " + deniedList);
        }
    };

    @Test
    public void reportsGrantedOrTheDeniedPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionChecker checker = new PermissionChecker(activity);
        // Two checkers on one activity get the same fragment instance rather than adding a second
        // one.
        assertSame(checker.fragment, new PermissionChecker(activity).fragment);

        checker.requestPermissions(new String[]{CAMERA}, callback);
        checker.requestPermissions(new String[0], callback);
        // RECORD_AUDIO is not held, so this request adds nothing yet; the list still holds only
        // the first two outcomes.
        checker.requestPermissions(new String[]{CAMERA, RECORD_AUDIO}, callback);
        assertEquals(Arrays.asList("granted", "denied null"), results);

        // Request code 1 is answered: grants {0, -1} deny the second name, giving "denied
        // [RECORD_AUDIO]"; code 2 on the next line adds nothing.
        checker.fragment.onRequestPermissionsResult(1, new String[]{CAMERA, RECORD_AUDIO}, new int[]{0, -1});
        checker.fragment.onRequestPermissionsResult(2, new String[]{CAMERA}, new int[]{0});
        checker.fragment.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{0});
        // An empty grant array with code 1 reports a denial with an empty list, "denied []", not a
        // grant.
        checker.fragment.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[0]);
        assertEquals(Arrays.asList("granted", "denied null", "denied [" + RECORD_AUDIO + "]", "granted", "denied []"), results);
    }

    @Test
    public void theRetainedFragmentChecksThroughTheActivityThatHoldsItNow() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        PermissionFragment fragment = new PermissionChecker(controller.get()).fragment;
        controller.recreate();
        // The same fragment comes back after recreate, and its activity field now points at the
        // new activity.
        assertSame(fragment, new PermissionChecker(controller.get()).fragment);
        assertSame(controller.get(), fragment.activity);
    }
}

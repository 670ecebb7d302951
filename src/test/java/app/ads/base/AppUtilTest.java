/*
 * Runs under Robolectric with a bare activity and reads started intents through its shadow. A
 * non-empty link starts an ACTION_VIEW intent carrying the link, an empty one starts nothing, and
 * openLink returns -1 either way.
 */
package app.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** The SDK has no page for plain links: a link opens in the system's viewer; an empty one opens nothing. */
    @Test
    public void aLinkOpensInTheSystemViewerAndOnlyHttpLinksAreWebLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(-1, AppUtil.openLink("https://example.org/notice", "notice", activity, false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/notice", view.getDataString());
        assertEquals(-1, AppUtil.openLink("", "notice", activity, false));
        // A null from getNextStartedActivity shows the empty link started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(AppUtil.isHttpUrl("http://example.org") && AppUtil.isHttpUrl("https://example.org"));
        // Only http and https count: another scheme such as weixin, or null, is not a web link.
        assertFalse(AppUtil.isHttpUrl("weixin://pay") || AppUtil.isHttpUrl(null));
    }
}

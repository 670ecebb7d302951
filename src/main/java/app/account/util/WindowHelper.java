/*
 * Keeps each activity's original orientation in a weak map between apply and restore, so the entry
 * of a destroyed activity can be collected.
 */
package app.account.util;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A page's window around its own stay (the pay page): apply gives the activity the page's orientation (-1, any) and
 * keeps the one it had; restore gives that one back.
 */
public class WindowHelper {
    private static final Map<Activity, Integer> saved = new WeakHashMap<>();

    public static void apply(Activity activity, int orientation) {
        // Only the first apply records, so repeated applies keep the original: a portrait activity
        // given apply twice is restored to portrait.
        if (!saved.containsKey(activity)) {
            saved.put(activity, activity.getRequestedOrientation());
        }
        activity.setRequestedOrientation(orientation);
    }

    public static void restore(Activity activity) {
        Integer orientation = saved.remove(activity);
        // restore without an earlier apply changes nothing.
        if (orientation != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}

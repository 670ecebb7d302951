/*
 * A null-safe emptiness check for lists.
 */
package app.media.effects.sdk.core.common;

import java.util.List;

public class EffectListUtils {

    /**
     * A null list counts as empty.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}

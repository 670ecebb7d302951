/*
 * Wraps a list of id strings; validate replaces a null list with an empty one and always returns
 * true.
 */
package app.media.effects.sdk.core.effect.response;

import java.util.ArrayList;
import java.util.List;

public class EffectIdList {
    public List<String> ids = new ArrayList<>();

    public boolean validate() {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        return true;
    }

    public List<String> getIds() {
        return ids;
    }
}

/*
 * Bundles an Effect with a list of ids and a path; the constructor stores the given references
 * without copying, and the fields stay public.
 */
package effect.request;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public class EffectRequest {

    public List<String> ids;
    public Effect effect;
    public String path;

    public EffectRequest(Effect effect, List<String> ids, String path) {
        this.effect = effect;
        this.ids = ids;
        this.path = path;
    }

    public List<String> getIds() {
        return ids;
    }

    public Effect getEffect() {
        return effect;
    }

    public String getPath() {
        return path;
    }
}

/*
 * Holds a page id with its effect and category lists, both starting as empty ArrayLists.
 * setEffects and setCategories store the given list references and the getters return them
 * directly, so changes made through a returned list show in this object.
 */
package app.media.effects.sdk.core.effect.response;

import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectCategoryResponse;

import java.util.ArrayList;
import java.util.List;

public class EffectPageResponse {

    public String id;
    public List<Effect> effects = new ArrayList<>();
    public List<EffectCategoryResponse> categories = new ArrayList<>();

    public EffectPageResponse() {
        // Empty
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        // Empty
    }

    public List<EffectCategoryResponse> getCategories() {
        return categories;
    }

    public String getId() {
        return id;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public void setExtraEffects(List<Effect> effects) {
        // Empty
    }

    public void setTags(List<String> tags) {
        // Empty
    }

    /**
     * Stores the reference as given, so passing null makes getCategories return null.
     */
    public void setCategories(List<EffectCategoryResponse> categories) {
        this.categories = categories;
    }

    public void setEffects(List<Effect> effects) {
        this.effects = effects;
    }

    /**
     * Sets the id; the two list assignments repeat what the field initializers already did.
     */
    public EffectPageResponse(String id) {
        this.id = id;
        this.effects = new ArrayList<>();
        this.categories = new ArrayList<>();
    }

    public void setUrlInfo(UrlInfo urlInfo) {
        if (urlInfo == null) {
            urlInfo = new UrlInfo();
        }
    }

    public void addEffect(Effect effect) {
        // Empty
    }

    public void removeEffect(Effect effect) {
        // Empty
    }
}

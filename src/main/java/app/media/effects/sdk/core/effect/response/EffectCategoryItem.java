/*
 * Holds one category as public fields, with validate() turning null lists into empty ones before
 * checking the id. The getters return the stored references directly.
 */
package app.media.effects.sdk.core.effect.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectCategoryItem {

    public String id;
    public String name;
    public String iconUrl;
    public String sortKey;
    public boolean enabled;
    public EffectIdList effectIds;
    public EffectIdList subIds;
    public String description;
    /**
     * Starts empty, but a null assigned later is replaced by validate().
     */
    public List<String> effectKeys = new ArrayList<>();
    public List<String> tags;

    public boolean validate() {
        if (effectIds == null) {
            effectIds = new EffectIdList();
        }
        if (subIds == null) {
            subIds = new EffectIdList();
        }
        if (effectKeys == null) {
            effectKeys = new ArrayList<>();
        }
        if (tags == null) {
            tags = new ArrayList<>();
        }
        // True exactly when id is non-null and non-empty, since EffectIdList.validate always
        // returns true; with an empty id the && stops early, leaving the nested ids lists
        // unnormalized.
        return !TextUtils.isEmpty(id)
                && effectIds.validate()
                && subIds.validate();
    }

    public List<String> getEffectKeys() {
        return effectKeys;
    }

    public String getDescription() {
        return description;
    }

    public EffectIdList getEffectIds() {
        return effectIds;
    }

    public EffectIdList getSubIds() {
        return subIds;
    }

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Wraps an EffectManager and reads its context and item list through it.
 */
package effect.context;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import app.media.effects.sdk.core.EffectManager;
import app.media.effects.sdk.core.common.EffectListUtils;
import app.media.effects.sdk.core.model.config.item.EffectItem;

public class EffectContextHolder {
    public EffectManager manager;

    public EffectContextHolder(@NonNull EffectManager manager) {
        this.manager = manager;
    }

    public String getFirstItemName() {
        List<EffectItem> itemList = manager.getItems();
        // Returns an empty string when EffectListUtils.isEmpty reports the item list empty,
        // instead of indexing into it.
        if (EffectListUtils.isEmpty(itemList)) {
            return "";
        }
        // Uses only the first item; the rest of the list is ignored.
        return itemList.get(0).getName();
    }

    public Context getContext() {
        return manager.getContext();
    }

    public EffectManager getManager() {
        return manager;
    }
}

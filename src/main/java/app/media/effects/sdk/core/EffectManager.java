/*
 * Keeps a context and a mutable list of effect items side by side.
 */
package app.media.effects.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.media.effects.sdk.core.model.config.item.EffectItem;

/**
 * Holds the context and the configured effect items; getItems returns the live list.
 */
public class EffectManager {
    public Context context;
    public List<EffectItem> items = new ArrayList<>();

    public EffectManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by one caller are seen by every
     * holder of this manager.
     */
    public List<EffectItem> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }
}

/*
 * A named effect entry; the name is the only data it holds.
 */
package app.media.effects.sdk.core.model.config.item;

public class EffectItem {
    public String name;

    public EffectItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

package app.media.effects.sdk.core.effect.response.bundle;

/**
 * The combined information that EffectBundleCallback and PanelCallback receive on success.
 */
public class EffectBundle {
}

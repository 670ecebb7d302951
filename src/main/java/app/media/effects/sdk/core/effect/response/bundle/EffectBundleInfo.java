package app.media.effects.sdk.core.effect.response.bundle;

/**
 * The information that EffectBundleListener receives on success.
 */
public class EffectBundleInfo {
}

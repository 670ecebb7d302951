package app.media.effects.sdk.core.effect.result;

/**
 * Wraps what a fetch returns.
 */
public class EffectResult<T> {
}

package app.media.effects.sdk.core.util.error;

/**
 * The failure the effect callbacks receive in onFailure.
 */
public class EffectException extends Exception {
}

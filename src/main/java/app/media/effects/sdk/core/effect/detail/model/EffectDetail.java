package app.media.effects.sdk.core.effect.detail.model;

/**
 * The detail fetched for one effect request.
 */
public class EffectDetail {
}

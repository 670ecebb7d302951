/*
 * Empty class; instances carry no data of their own.
 */
package app.media.effects.sdk.core.effect.response;

public class EffectDataResponse {
}

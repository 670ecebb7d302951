package app.media.effects.sdk.core.util.base;

/**
 * The base of the effect SDK's responses.
 */
public class ResponseBase {
}

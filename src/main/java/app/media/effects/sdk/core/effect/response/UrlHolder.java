/*
 * Holds one public url string, with no methods or defaults.
 */
package app.media.effects.sdk.core.effect.response;

public class UrlHolder {

    public String url;

}

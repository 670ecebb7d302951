/*
 * Declares a getKey accessor returning String and stores no fields.
 */
package app.media.effects.sdk.core.effect.response;

public class ResponseMeta {

    public String getKey() {
        throw null;
    }

}

/*
 * Returns a list of strings on success, or an EffectException on failure.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.util.error.EffectException;

import java.util.List;

public interface StringListCallback {

    void onSuccess(List<String> key);

    void onFailure(EffectException e);

}

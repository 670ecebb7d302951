/*
 * Reports a boolean outcome through onResult, or an EffectException through onFailure.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.util.error.EffectException;

public interface EffectCallback {

    void onFailure(EffectException e);

    void onResult(boolean success);

}

/*
 * Delivers a RawResponse on success or an EffectException on failure, through two methods.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.RawResponse;
import app.media.effects.sdk.core.util.error.EffectException;

public interface RawCallback {

    void onFailure(EffectException e);

    void onSuccess(RawResponse resp);

}

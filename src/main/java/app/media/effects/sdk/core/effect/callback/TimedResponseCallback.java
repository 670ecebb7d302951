/*
 * Adds to ResponseCallback an onSuccess form carrying an int count and long cost.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.EffectDataResponse;

public interface TimedResponseCallback extends ResponseCallback {

    void onSuccess(EffectDataResponse response, int count, long cost);

}

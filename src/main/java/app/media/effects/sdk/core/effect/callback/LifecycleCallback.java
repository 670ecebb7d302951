/*
 * Start, success and failure notifications; only onFailure carries data, an EffectException.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.util.error.EffectException;

public interface LifecycleCallback {

    void onStart();

    void onFailure(EffectException e);

    void onSuccess();

}

/*
 * Returns the outcome of a resource request: a ResourceResponse on success, an EffectException on
 * failure.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.ResourceResponse;
import app.media.effects.sdk.core.util.error.EffectException;

public interface ResourceCallback {

    void onSuccess(ResourceResponse response);

    void onFailure(EffectException e);

}

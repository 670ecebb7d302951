/*
 * Delivers an EffectBundleInfo through onSuccess or, when fetching it fails, an EffectException
 * through onFailure.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.bundle.EffectBundleInfo;
import app.media.effects.sdk.core.util.error.EffectException;

public interface EffectBundleListener {

    void onSuccess(EffectBundleInfo bundle);

    void onFailure(EffectException e);

}

/*
 * Delivers one Effect on success, or an EffectException when it cannot be obtained.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.util.error.EffectException;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface SingleEffectCallback {

    void onSuccess(Effect effect);

    void onFailure(EffectException e);

}

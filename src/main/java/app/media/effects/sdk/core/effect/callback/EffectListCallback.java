/*
 * Delivers a list of Effect objects on success, or an EffectException describing the failure.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.util.error.EffectException;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public interface EffectListCallback {

    void onSuccess(List<Effect> list);

    void onFailure(EffectException e);

}

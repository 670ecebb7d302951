/*
 * Adds to EffectListener an onSuccess variant carrying an int count and long cost.
 */
package app.media.effects.sdk.core.effect.callback;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface EffectItemCallback extends EffectListener {

    void onSuccess(Effect effect, int count, long cost);

}

/*
 * Three Effect callbacks: onUpdate, onSuccess, and onFailure, whose EffectException is annotated
 * non-null while its Effect may be null.
 */
package app.media.effects.sdk.core.effect.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.effects.sdk.core.util.error.EffectException;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface EffectListener {

    void onUpdate(Effect effect);

    void onSuccess(Effect effect);

    void onFailure(@Nullable Effect effect, @NonNull EffectException e);

}

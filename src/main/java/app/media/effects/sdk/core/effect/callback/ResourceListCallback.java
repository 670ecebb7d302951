/*
 * Hands over a ResourceListModel when the request succeeds, or an EffectException when it fails.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.util.error.EffectException;

import com.ss.android.ugc.effectmanager.effect.model.ResourceListModel;

public interface ResourceListCallback {

    void onSuccess(ResourceListModel model);

    void onFailure(EffectException e);

}

/*
 * Single method turning an EffectRequest into an EffectResult wrapping an EffectDetail.
 */
package effect.request;

import app.media.effects.sdk.core.effect.detail.model.EffectDetail;
import app.media.effects.sdk.core.effect.result.EffectResult;

public interface EffectRequester {

    EffectResult<EffectDetail> fetch(EffectRequest request);

}

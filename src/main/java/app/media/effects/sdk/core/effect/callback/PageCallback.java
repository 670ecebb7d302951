/*
 * Reports a page request's outcome: onSuccess with the EffectPageResponse, onFailure with the
 * EffectException.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.EffectPageResponse;
import app.media.effects.sdk.core.util.error.EffectException;

/**
 * 接口请求请求结果的回调
 */
public interface PageCallback {

    void onSuccess(EffectPageResponse response);

    void onFailure(EffectException exception);

}

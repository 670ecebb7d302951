/*
 * Reports a request's outcome with an EffectDataResponse; onFailure passes that response together
 * with the EffectException.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.EffectDataResponse;
import app.media.effects.sdk.core.util.error.EffectException;

/**
 * 接口请求请求结果的回调
 */
public interface ResponseCallback {

    void onSuccess(EffectDataResponse response);

    void onFailure(EffectDataResponse response, EffectException exception);

}

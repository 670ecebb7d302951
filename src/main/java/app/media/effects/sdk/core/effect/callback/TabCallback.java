/*
 * Reports a tab request's outcome: onSuccess with the EffectTabResponse, onFailure with the
 * EffectException.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.EffectTabResponse;
import app.media.effects.sdk.core.util.error.EffectException;

/**
 * 接口请求请求结果的回调
 */
public interface TabCallback {

    void onSuccess(EffectTabResponse response);

    void onFailure(EffectException exception);

}

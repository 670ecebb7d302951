/*
 * Reports a category request's outcome: onSuccess delivers the CategoryResponse, onFailure the
 * EffectException.
 */
package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.CategoryResponse;
import app.media.effects.sdk.core.util.error.EffectException;

/**
 * 接口请求请求结果的回调
 */
public interface CategoryCallback {

    void onSuccess(CategoryResponse response);

    void onFailure(EffectException exception);

}

package app.media.effects.sdk.core.effect.callback;

import app.media.effects.sdk.core.effect.response.bundle.EffectBundle;
import app.media.effects.sdk.core.util.error.EffectException;

/**
 * 获取信息的回调
 *
 * @see #onSuccess(EffectBundle)
 * @see #onFailure(EffectException)
 */
public interface PanelCallback {

    /**
     * 获取信息成功回调
     *
     * @param bundle 获取到的信息
     */
    void onSuccess(EffectBundle bundle);

    /**
     * 获取信息失败回调
     *
     * @param e 失败原因
     */
    void onFailure(EffectException e);

}

package app.game.sdk.core.service;

import app.account.SdkHost;

/**
 * {@link SdkHost} 扩展接口。
 */
public interface AdsSdkInterface extends SdkHost {}

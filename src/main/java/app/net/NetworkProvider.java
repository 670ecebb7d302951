/*
 * Declares what the ad network layer reads from its host SDK: a callback, the host, the HTTP
 * service, a debug flag, the context and an on/off switch.
 */
package app.net;

import android.content.Context;

import app.account.net.ApiCallback;
import app.api.ApiService;

/**
 * What the ad network layer gets from the SDK: its host, the HTTP service and the context.
 */
public interface NetworkProvider {
    ApiCallback getApiCallback();

    String getHost();

    ApiService getApiService();

    boolean isDebug();

    Context getContext();

    boolean isEnabled();
}

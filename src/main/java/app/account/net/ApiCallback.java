/*
 * ApiClient.request calls these from the HTTP client's background thread, not from the main
 * thread.
 */
package app.account.net;

import app.net.result.ApiError;

/**
 * The answer of an asynchronous request: the body, or the error the server or the network gave.
 */
public interface ApiCallback {
    void onSuccess(String body);

    void onError(ApiError error);
}

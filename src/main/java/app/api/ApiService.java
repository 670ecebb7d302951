/*
 * One get takes a URL that already carries the base parameters, the other a bare URL plus a map of
 * common GET parameters; getErrorCode turns a Throwable into an int code.
 */
package app.api;

import android.content.Context;

import java.util.Map;

/**
 * The requests the ad network layer sends through the SDK's HTTP client.
 */
public interface ApiService {
    String get(int method, String urlWithBaseParams) throws Exception;

    int getErrorCode(Context context, Throwable t);

    String get(int method, String urlWithoutBaseParams, Map<String, String> commonGetParams) throws Exception;
}

/*
 * Turns SDK calls into HTTP requests on the shared client from HttpClientManager. Form posts build
 * their body in form, which first merges in the common parameters from NetworkUtils. GETs go
 * through getWithParams and carry only the parameters given. Both synchronous paths end in
 * execute, which reads the whole body and throws on a non-2xx status. The asynchronous request
 * reports through an ApiCallback and also treats a 2xx JSON reply marked as an error as a failure.
 */
package app.account.net;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import app.account.util.NetworkUtils;
import app.ads.base.AppUtil;
import app.login.api.ApiException;
import app.net.result.ApiError;
import game.net.http.client.HttpClientManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client. Forms are posted with the common parameters added; GETs send their parameters in the query.
 * An answer other than 2xx is an ApiException with the HTTP status as its code.
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public String execute(Request request) throws IOException, ApiException {
        // The body is read inside try-with-resources, so the response is closed even when the
        // status check throws.
        try (Response response = HttpClientManager.getInstance().getClient().newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // A 2xx reply is returned as it is, even if its JSON carries message "error"; only the
            // asynchronous request checks for that.
            if (!response.isSuccessful()) {
                throw new ApiException(response.code(), body);
            }
            return body;
        }
    }

    private static Request form(String url, List<RequestParam> params) {
        FormBody.Builder form = new FormBody.Builder();
        // The caller's list is copied before the common parameters are added, so it is left
        // untouched.
        for (RequestParam param : NetworkUtils.withCommonParams(params)) {
            form.add(param.getName(), param.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    public String request(String url, List<RequestParam> params) throws Exception {
        return execute(form(url, params));
    }

    /**
     * Posts the form on a worker thread. An answer whose message is "error" reaches onError with the server's
     * error_code and error_msg; a failed send or a status other than 2xx with its code.
     */
    public void request(String url, List<RequestParam> params, final ApiCallback callback) {
        HttpClientManager.getInstance().getClient().newCall(form(url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(new ApiError(AppUtil.errorCode(AppUtil.appContext, e), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body is read as an empty string, which fails to parse below and so
                // ends in onSuccess.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    callback.onError(new ApiError(response.code(), body));
                    return;
                }
                JSONObject error = null;
                // A body that is not a JSON object, or whose message is anything but "error",
                // leaves error null and goes to onSuccess; so does "error" without a data object.
                try {
                    JSONObject root = new JSONObject(body);
                    error = "error".equals(root.optString("message")) ? root.optJSONObject("data") : null;
                } catch (Exception ignored) {
                }
                if (error != null) {
                    // Missing fields fall back to the optInt and optString defaults, 0 and an
                    // empty string.
                    callback.onError(new ApiError(error.optInt("error_code"), error.optString("error_msg")));
                } else {
                    callback.onSuccess(body);
                }
            }
        });
    }

    /**
     * null entries are left out.
     */
    public String get(String url, RequestParam... params) throws Exception {
        return getWithParams(url, Arrays.asList(params));
    }

    public String getWithParams(String url, List<RequestParam> params) throws Exception {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL; the builder
        // percent-encodes query values, and no common parameters are added here, unlike form
        // posts.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (RequestParam param : params) {
            if (param != null) {
                query.addQueryParameter(param.getName(), param.getValue());
            }
        }
        return execute(new Request.Builder().url(query.build()).build());
    }
}

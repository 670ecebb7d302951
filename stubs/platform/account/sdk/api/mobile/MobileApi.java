/* Stand-in for the account SDK's mobile API (a sign-in service that can't be had here; renamed as the app names it). */
package platform.account.sdk.api.mobile;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import platform.account.sdk.api.mobile.callback.sms.SendCodeCallback;
import platform.account.sdk.api.mobile.callback.sms.SmsLoginCallback;
import platform.account.sdk.api.mobile.model.SendCodeData;
import platform.account.sdk.api.mobile.model.SmsLoginData;
import platform.account.sdk.api.request.response.ApiResponse;
import turing.verify.VerifyDialog;

/**
 * Sends sign-in codes to a mobile and signs in with them, at the account server's two URLs it is made with. The
 * mobile goes out without spaces. When the server asks for a captcha (error 1105) it gives a ticket; once the slider
 * captcha has been passed after that, the next send carries the ticket. Callbacks run on the main thread; a failed
 * request is error -1.
 */
public class MobileApi {
    private static final OkHttpClient client = new OkHttpClient();
    private static String ticket;
    private static long ticketAt;

    private final String sendCodeUrl;
    private final String smsLoginUrl;
    private final Handler main = new Handler(Looper.getMainLooper());

    public MobileApi(String sendCodeUrl, String smsLoginUrl) {
        this.sendCodeUrl = sendCodeUrl;
        this.smsLoginUrl = smsLoginUrl;
    }

    public void sendSmsCode(String mobile, String captcha, int scenario, final SendCodeCallback callback) {
        FormBody.Builder form = new FormBody.Builder().add("mobile", mobile.replace(" ", ""))
                .add("type", String.valueOf(scenario));
        if (captcha != null) {
            form.add("captcha", captcha);
        }
        synchronized (MobileApi.class) {
            if (ticket != null && VerifyDialog.passedAt >= ticketAt) {
                form.add("verify_ticket", ticket);
                ticket = null;
            }
        }
        post(sendCodeUrl, form, new Answer() {
            @Override
            void on(final JSONObject data, final ApiResponse<Object> raw) {
                final ApiResponse<SendCodeData> response = copy(raw, new SendCodeData());
                if (data != null) {
                    response.data.retryTime = data.optInt("retry_time");
                    response.data.errorCode = data.optInt("error_code");
                    response.data.errorDescription = data.optString("description", null);
                    response.data.verifyErrorCode = data.optInt("verify_error_code");
                }
                if (response.success) {
                    callback.onSuccess(response);
                } else if (response.errorCode == 1105 && data != null && data.has("verify_ticket")) {
                    synchronized (MobileApi.class) {
                        ticket = data.optString("verify_ticket");
                        ticketAt = System.currentTimeMillis();
                    }
                    callback.onNeedCaptcha(response);
                } else {
                    callback.onError(response, response.errorCode);
                }
            }
        });
    }

    public void smsLogin(String mobile, String code, String captcha, final SmsLoginCallback callback) {
        FormBody.Builder form = new FormBody.Builder().add("mobile", mobile.replace(" ", "")).add("code", code);
        if (captcha != null) {
            form.add("captcha", captcha);
        }
        post(smsLoginUrl, form, new Answer() {
            @Override
            void on(JSONObject data, ApiResponse<Object> raw) {
                ApiResponse<SmsLoginData> response = copy(raw, new SmsLoginData());
                if (data != null) {
                    response.data.mobile = data.optString("mobile", null);
                }
                if (response.success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response, response.errorCode);
                }
            }
        });
    }

    private static <T> ApiResponse<T> copy(ApiResponse<Object> raw, T data) {
        ApiResponse<T> response = new ApiResponse<>();
        response.success = raw.success;
        response.errorCode = raw.errorCode;
        response.errorMsg = raw.errorMsg;
        response.data = data;
        return response;
    }

    /** Hears the answer's data (null when there is none) on the main thread. */
    abstract static class Answer {
        abstract void on(JSONObject data, ApiResponse<Object> response);
    }

    private void post(String url, FormBody.Builder form, final Answer answer) {
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ApiResponse<Object> response = new ApiResponse<>();
                response.errorCode = -1;
                response.errorMsg = e.getMessage();
                deliver(answer, null, response);
            }

            @Override
            public void onResponse(Call call, Response http) throws IOException {
                ApiResponse<Object> response = new ApiResponse<>();
                JSONObject data = null;
                try {
                    JSONObject root = new JSONObject(http.body() == null ? "" : http.body().string());
                    data = root.optJSONObject("data");
                    response.success = "success".equals(root.optString("message"));
                    if (!response.success) {
                        response.errorCode = data == null ? http.code() : data.optInt("error_code");
                        response.errorMsg = data == null ? root.optString("message") : data.optString("error_msg");
                    }
                } catch (Exception e) {
                    response.errorCode = http.code();
                    response.errorMsg = e.getMessage();
                }
                deliver(answer, data, response);
            }
        });
    }

    private void deliver(final Answer answer, final JSONObject data, final ApiResponse<Object> response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.on(data, response);
            }
        });
    }
}

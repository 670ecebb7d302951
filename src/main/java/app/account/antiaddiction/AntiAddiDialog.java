/*
 * Sends four anti-addiction HTTP requests: real-name verification, a device identity check with a
 * signed token, an adult-status lookup and a remaining-play-time query. Each public method pairs
 * the caller's handler, an ApiUrls path and a request object in a SignedApiTask subclass. In that
 * subclass, buildParams supplies the form fields and parseData writes fields from the JSON reply
 * back onto the same request object. The context is kept only through a WeakReference to the
 * application context.
 */
package app.account.antiaddiction;

import android.content.Context;

import app.device.DeviceInfo;
import app.fragmentresult.LoginManager;
import app.http.HttpApiClient;
import app.login.api.ApiUrls;
import app.realname.response.AntiAddictionResponse;
import app.realname.response.LoginResponse;
import app.realname.response.RealNameQueryRequest;
import app.realname.response.RealNameVerifyRequest;
import app.account.util.AntiAddiHandler;
import app.account.util.HashUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Issues the anti-addiction HTTP calls. Each call builds a new task with the given handler and
 * queues it on the SDK's task executor.
 */
public class AntiAddiDialog extends HttpApiClient {
    /**
     * Holds the application context instead of the passed one, so a passed activity is not kept
     * alive by this object.
     */
    public WeakReference<Context> contextRef;

    public AntiAddiDialog(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Each request method makes a new task per call. The caller's request object is the one
     * parseData later fills.
     */
    public void requestRealName(AntiAddiHandler handler, RealNameVerifyRequest request) {
        new RealNameRequest(contextRef.get(), handler, ApiUrls.identifyValidatePath, request).enqueue();
    }

    public void requestIdentifySign(AntiAddiHandler handler, RealNameQueryRequest request) {
        new IdentifySignRequest(contextRef.get(), handler, ApiUrls.identifyValidateDevicePath, request).enqueue();
    }

    public void requestAdultStatus(AntiAddiHandler handler, AntiAddictionResponse response) {
        new AdultStatusRequest(contextRef.get(), handler, ApiUrls.identifyValidateInfoDevicePath, response).enqueue();
    }

    public void requestRemainingTime(AntiAddiHandler handler, LoginResponse response) {
        new RemainingTimeRequest(contextRef.get(), handler, ApiUrls.antiAddictionInfoPath, response).enqueue();
    }

    public class RealNameRequest extends SignedApiTask<RealNameVerifyRequest> {
        public RealNameRequest(Context context, AntiAddiHandler handler, String apiPath, RealNameVerifyRequest requestParams) {
            super(context, handler, apiPath, requestParams);
        }

        @Override
        public Map<String, String> buildParams(RealNameVerifyRequest requestParams) {
            Map<String, String> params = new HashMap<>();
            // Sends the caller's user ID and token along with the ID number and name. app_id comes
            // from LoginManager.
            params.put("user_id", requestParams.userId);
            params.put("token", requestParams.token);
            params.put("identify_code", requestParams.identifyCode);
            params.put("identify_name", requestParams.identifyName);
            params.put("app_id", LoginManager.getInstance().getAppId());
            return params;
        }

        @Override
        public void parseData(JSONObject responseInfo, RealNameVerifyRequest realNameInfo) throws Exception {
            // optBoolean returns false for missing keys, so an absent field reads as not validated
            // and not adult.
            realNameInfo.realNameValid = responseInfo.optBoolean("has_identify_validated");
            realNameInfo.isAdult = responseInfo.optBoolean("is_adult");
        }
    }

    public class IdentifySignRequest extends SignedApiTask<RealNameQueryRequest> {
        /**
         * identifyInfo is kept so createSign can read the name and code, and context is kept for
         * the package name.
         */
        public RealNameQueryRequest identifyInfo;
        public Context context;

        public IdentifySignRequest(Context context, AntiAddiHandler handler, String apiPath, RealNameQueryRequest queryParams) {
            super(context, handler, apiPath, queryParams);
            this.identifyInfo = queryParams;
            this.context = context;
        }

        @Override
        public Map<String, String> buildParams(RealNameQueryRequest requestParams) {
            Map<String, String> params = new HashMap<>();
            params.put("identify_code", requestParams.identifyCode);
            params.put("identify_name", requestParams.identifyName);
            params.put("app_id", LoginManager.getInstance().getAppId());
            // The timestamp is in seconds. The same value is sent as the timestamp field and is
            // also signed into the token, so the two match.
            long timestamp = System.currentTimeMillis() / 1000;
            params.put("timestamp", timestamp + "");
            params.put("token", createSign(timestamp));
            return params;
        }

        @Override
        public void parseData(JSONObject responseInfo, RealNameQueryRequest queryInfo) throws Exception {
            queryInfo.realNameValid = responseInfo.optBoolean("has_identify_validated");
            queryInfo.isAdult = responseInfo.optBoolean("is_adult");
        }

        public final String createSign(long timestamp) {
            // The signed string joins marker, name, code, app ID, device ID, package name,
            // timestamp and marker again, with no separators. The order of these parts is part of
            // the signed value, and HashUtils.sign hashes the result.
            String signSrc = "light_game_sdk" + identifyInfo.identifyName + identifyInfo.identifyCode + LoginManager.getInstance().getAppId()
                    + DeviceInfo.getDeviceId() + context.getPackageName() + timestamp + "light_game_sdk";
            return HashUtils.sign(signSrc);
        }
    }

    public class AdultStatusRequest extends SignedApiTask<AntiAddictionResponse> {

        public AdultStatusRequest(Context context, AntiAddiHandler handler, String apiPath, AntiAddictionResponse queryResult) {
            super(context, handler, apiPath, queryResult);
        }

        @Override
        public void parseData(JSONObject responseInfo, AntiAddictionResponse antiAddictionResponse) throws Exception {
            antiAddictionResponse.realNameValid = responseInfo.optBoolean("has_identify_validated");
            antiAddictionResponse.isAdult = responseInfo.optBoolean("is_adult");
        }

        @Override
        public Map<String, String> buildParams(AntiAddictionResponse params) {
            return null;
        }
    }

    public class RemainingTimeRequest extends SignedApiTask<LoginResponse> {

        public RemainingTimeRequest(Context context, AntiAddiHandler handler, String apiPath, LoginResponse queryTimeResult) {
            super(context, handler, apiPath, queryTimeResult);
        }

        @Override
        public Map<String, String> buildParams(LoginResponse params) {
            Map<String, String> parameters = new HashMap<>();
            // Only account logins send user_id and token. Every type sends app_id and its type
            // value.
            if (params.authType == LoginResponse.AuthType.ACCOUNT) {
                parameters.put("user_id", params.userId);
                parameters.put("token", params.token);
            }
            parameters.put("app_id", LoginManager.getInstance().getAppId());
            parameters.put("type", params.authType.getValue());
            return parameters;
        }

        @Override
        public void parseData(JSONObject responseInfo, LoginResponse queryTimeResult) throws Exception {
            // Falls back to -1 when remaining_game_time is absent. getCountMinutes later turns -1
            // into a 60 or 90 minute default.
            queryTimeResult.remainingTime = responseInfo.optInt("remaining_game_time", -1);
            queryTimeResult.isHoliday = responseInfo.optBoolean("is_legal_holiday");
        }
    }
}

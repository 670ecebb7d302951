/*
 * Sends login, captcha and account-binding requests as background tasks and reports each result to
 * an AntiAddiHandler. Every public entry point builds a task and calls enqueue, which it inherits
 * from PriorityTask. When the task runs, HttpTask.execute checks the context and the network, asks
 * the subclass for form parameters, posts them through FormTask.sendRequest and reads the JSON
 * reply. The subclass fills one result object derived from AccountBinding, and execute also writes
 * the error code, message, log id, captcha and alert text into it. run then sends that same object
 * as msg.obj with what 10 on success or 11 on failure.
 */
package app.login.api.request;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.account.PriorityTask;
import app.account.net.RequestParam;
import app.account.util.AntiAddiHandler;
import app.account.util.AntiAddiLog;
import app.account.util.NetworkUtils;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.ads.base.AppUtil;
import app.fragmentresult.LoginManager;
import app.device.DeviceInfo;
import app.login.api.ApiUrls;
import app.login.api.model.AccountBinding;
import app.login.api.model.CaptchaParam;
import app.login.api.model.CodeLoginParam;
import app.login.api.model.OpenLoginParam;
import app.login.api.model.PhoneLoginParam;
import app.login.api.model.UserInfoParam;

import com.ss.union.login.sdk.model.User;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LoginApi {

    /**
     * Weak reference to the application context, used by the instance methods. The static methods
     * take a context from the caller instead.
     */
    public WeakReference<Context> contextRef;

    /**
     * Only the application context is held, and only weakly. The instance methods pass
     * contextRef.get() on; if that is null, the task fails with code -18.
     */
    public LoginApi(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * The type goes out as the "type" form field, and the captcha returned by refreshCaptchaPath
     * lands in CaptchaParam.captchaData.
     */
    public void requestCaptcha(AntiAddiHandler listener, int type) {
        new CaptchaTask(contextRef.get(), listener, type).enqueue();
    }

    /**
     * Static, so the caller's context is held weakly exactly as passed, without conversion to the
     * application context. The request goes to guestLoginPath.
     */
    public static void requestUserInfo(Context context, AntiAddiHandler listener) {
        new UserInfoTask(context, listener).enqueue();
    }

    /**
     * Goes to autoLoginPath, and PhoneLoginTask.buildParams chooses which of the given values are
     * sent.
     */
    public static void requestPhoneLogin(Context context, AntiAddiHandler listener, String userId, String loginToken, String deviceId) {
        new PhoneLoginTask(context, listener, userId, loginToken, deviceId).enqueue();
    }

    /**
     * Goes to authorizedLoginPath. bindType decides both the login_type field and which client key
     * is sent.
     */
    public void requestCodeLogin(AntiAddiHandler listener, String authCode, AccountBinding.BindType bindType) {
        new CodeLoginTask(contextRef.get(), listener, ApiUrls.authorizedLoginPath, authCode, new CodeLoginParam(bindType)).enqueue();
    }

    public void requestOpenLogin(AntiAddiHandler listener, AccountBinding.BindType bindType, String openId, String authCode) {
        // Goes to bindPath. The same bindType sets login_type and picks the client key.
        new OpenLoginTask(contextRef.get(), listener, bindType, openId, authCode).enqueue();
    }

    /**
     * Binds the visitor to the phone whose SMS code was verified; like a phone login, the phone is the code.
     */
    public void requestVisitorBind(AntiAddiHandler listener, String smsCode, String visitorId, String phone) {
        requestOpenLogin(listener, AccountBinding.BindType.LOGIN_TYPE_PHONE, visitorId, phone);
    }


    /**
     * Other bind types return null; sendRequest then drops client_key. A null bindType throws
     * NullPointerException from the enum switch.
     */
    public static String resolveClientKey(AccountBinding.BindType bindType) {
        // LOGIN_TYPE_DY gets the Douyin key, while phone and TT logins share the default key.
        switch (bindType) {
            case LOGIN_TYPE_DY:
                return LoginManager.getInstance().getDouyinClientKey();
            case LOGIN_TYPE_PHONE:
            case LOGIN_TYPE_TT:
                return LoginManager.getInstance().getDefaultClientKey();
        }
        return null;
    }

    public static String clientKeyOf(AccountBinding.BindType bindType) {
        return resolveClientKey(bindType);
    }

    public static class CaptchaTask extends FormTask<CaptchaParam> {

        /**
         * The int type is stored in CaptchaParam and read back in buildParams.
         */
        public CaptchaTask(Context context, AntiAddiHandler listener, int type) {
            super(context, listener, ApiUrls.refreshCaptchaPath,
                    new CaptchaParam(type));
        }

        @Override
        public Map<String, String> buildParams(CaptchaParam result) {
            Map<String, String> params = new HashMap<>();

            params.put("type", String.valueOf(result.type));
            return params;
        }

        @Override
        public void parseResponse(JSONObject data, CaptchaParam result) {
            // optString returns an empty string when "captcha" is missing, so captchaData is never
            // set to null here.
            result.captchaData = data.optString("captcha");
        }
    }

    public static class UserInfoTask extends FormTask<UserInfoParam> {

        public UserInfoTask(Context context, AntiAddiHandler listener) {
            // A new UserInfoParam is created for each task, so results are never shared between
            // requests.
            super(context, listener, ApiUrls.guestLoginPath, new UserInfoParam());
        }

        @Override
        public Map<String, String> buildParams(UserInfoParam result) {
            Map<String, String> params = new HashMap<>();
            // app_id and device_id are read fresh when the task runs, not when it is created.
            params.put("app_id", LoginManager.getInstance().getAppId());
            params.put("device_id", DeviceInfo.getDeviceId());
            return params;
        }

        @Override
        public void parseResponse(JSONObject data, UserInfoParam result) {
            // A parse failure only sets code. execute has already decided on success, so the
            // handler still gets what 10 and must check code.
            try {
                result.user = User.fromJson(data);
            } catch (Exception e) {
                result.code = AppUtil.errorCode(contextRef.get(), e);
            }
        }
    }

    public static class PhoneLoginTask extends FormTask<PhoneLoginParam> {

        public PhoneLoginTask(Context context, AntiAddiHandler listener,
                              String userId, String loginToken, String deviceId) {
            super(context, listener, ApiUrls.autoLoginPath,
                    new PhoneLoginParam(userId, loginToken, deviceId));
        }

        @Override
        public Map<String, String> buildParams(PhoneLoginParam result) {
            Map<String, String> params = new HashMap<>();

            // An empty or null token or device id is dropped by FormTask.sendRequest, not sent as
            // an empty field.
            params.put("login_token", result.loginToken);
            params.put("device_id", result.deviceId);
            return params;
        }

        @Override
        public void parseResponse(JSONObject data, PhoneLoginParam result) {
            try {
                result.user = User.fromJson(data);
            } catch (Exception e) {
                result.code = AppUtil.errorCode(contextRef.get(), e);
            }
        }
    }

    public static class CodeLoginTask extends FormTask<CodeLoginParam> {

        /**
         * The authorization code sent as the "code" form field, not the numeric result.code.
         */
        public String code;

        public CodeLoginTask(Context context, AntiAddiHandler listener,
                             String url, String code, CodeLoginParam result) {
            super(context, listener, url, result);
            this.code = code;
        }

        public final String clientKeyFor(CodeLoginParam result) {
            return LoginApi.clientKeyOf(result.bindType);
        }

        @Override
        public Map<String, String> buildParams(CodeLoginParam result) {
            Map<String, String> params = new HashMap<>();
            params.put("device_id", DeviceInfo.getDeviceId());
            params.put("code", code);
            // A null bindType throws here. execute catches it and reports code -18 with the
            // exception's message.
            params.put("login_type", result.bindType.getLoginType());
            params.put("app_id", LoginManager.getInstance().getAppId());
            // This is null for bind types other than DY, phone and TT. TextUtils.isEmpty treats
            // null as empty, so sendRequest leaves the field out.
            params.put("client_key", clientKeyFor(result));
            return params;
        }

        @Override
        public void parseResponse(JSONObject data, CodeLoginParam result) {
            try {
                result.user = User.fromJson(data);
            } catch (Exception e) {
                result.code = AppUtil.errorCode(contextRef.get(), e);
            }
        }
    }

    public static class OpenLoginTask extends FormTask<OpenLoginParam> {

        public String openId;
        public String authCode;
        /**
         * Kept apart from OpenLoginParam, but both come from the same constructor argument.
         */
        public AccountBinding.BindType loginType;

        public OpenLoginTask(Context context, AntiAddiHandler listener, AccountBinding.BindType loginType,
                             String openId, String authCode) {
            super(context, listener, ApiUrls.bindPath, new OpenLoginParam(loginType));
            this.loginType = loginType;
            this.openId = openId;
            this.authCode = authCode;
        }


        @Override
        public Map<String, String> buildParams(OpenLoginParam result) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", LoginManager.getInstance().getAppId());
            params.put("open_id", openId);
            // A null loginType throws here. execute catches it and reports -18 with the
            // exception's message.
            params.put("login_type", loginType.getLoginType());
            params.put("code", authCode);
            params.put("client_key", clientKeyOf(loginType));
            return params;
        }

        @Override
        public void parseResponse(JSONObject data, OpenLoginParam result) {
            try {
                result.user = User.fromJson(data);
            } catch (Exception e) {
                result.code = AppUtil.errorCode(contextRef.get(), e);
            }
        }
    }

    /**
     * base task of login form
     */
    public static abstract class FormTask<T extends AccountBinding> extends HttpTask<T> {
        public FormTask(Context context, AntiAddiHandler listener, String url, T result) {
            super(context, listener, url, result);
        }

        @Override
        public final String sendRequest(String url, Map<String, String> map) throws Exception {
            // Map order is not kept, because a HashMap has no fixed iteration order.
            List<RequestParam> params = new ArrayList<>();
            if (map != null) {
                for (Map.Entry<String, String> param : map.entrySet()) {
                    // For example, {code:"abc", client_key:null, open_id:""} sends only code=abc.
                    if (!TextUtils.isEmpty(param.getKey())
                            && !TextUtils.isEmpty(param.getValue())) {
                        params.add(new RequestParam(param.getKey(), param.getValue()));
                    }
                }
            }
            // Returns the raw response body. Any exception thrown here reaches the catch in
            // execute.
            return NetworkUtils.requestForm(url, params);
        }
    }

    /**
     * Generic request skeleton. Subclasses supply buildParams, sendRequest and parseResponse, and
     * execute calls them in that order.
     */
    public abstract static class HttpTask<T extends AccountBinding> extends PriorityTask {

        public WeakReference<Context> contextRef;
        public AntiAddiHandler listener;
        /**
         * One mutable object that execute and parseResponse fill and that run hands to the handler
         * as msg.obj. The handler receives this same instance.
         */
        public T result;
        public String url;

        public HttpTask(Context context, AntiAddiHandler listener, String url, T result) {
            // The context is held weakly as given, so it is the application context only when the
            // caller passed one.
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
            this.result = result;
            this.url = url;
        }

        /**
         * Any Throwable from execute, including malformed JSON, is turned into code by
         * AppUtil. The handler is still always notified.
         */
        @Override
        public final void run() {
            boolean success;
            try {
                success = execute();
            } catch (Throwable th) {
                th.printStackTrace();
                result.code = AppUtil.errorCode(contextRef.get(), th);
                success = false;
            }

            if (listener != null) {
                // What 10 means execute returned true, and 11 covers both a false return and a
                // thrown error. The handler tells failures apart by result.code.
                Message msg = listener.obtainMessage(success ? 10 : 11);
                msg.obj = result;
                listener.sendMessage(msg);
            }
        }

        public final boolean execute() throws Exception {
            // The context has been collected, so the task stops with -18 before any network call.
            if (contextRef.get() == null) {
                result.code = -18;
                return false;
            }

            // With no network at all it fails fast with -12 and a localized tip, looked up by
            // resource name through ResourceHelper.
            if (NetworkUtils.getNetworkType(contextRef.get()) == NetworkUtils.NetworkType.NONE) {
                result.code = -12;
                result.message = contextRef.get().getString(ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
                return false;
            }

            // body stays null when building or sending throws. The emptiness check below then
            // returns false and keeps the message set in the catch.
            String body = null;
            try {
                Map<String, String> params = buildParams(result);
                body = sendRequest(url, params);
            } catch (Exception th) {
                th.printStackTrace();
                result.code = -18;
                result.message = th.getMessage();
                // A timeout shows the localized network tip in place of the raw exception text.
                if (th instanceof SocketTimeoutException) {
                    result.message = contextRef.get().getString(ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"));
                }
            }

            if (StringUtils.isEmpty(body)) {
                result.code = -18;
                return false;
            }

            // A malformed body throws JSONException, and so does a missing "message" key. Neither
            // is caught here, so run handles them.
            JSONObject json = new JSONObject(body);

            String message = json.getString("message");

            if ("success".equals(message)) {
                // getJSONObject throws when "data" is missing or is not an object, and run turns
                // that into an error code.
                JSONObject data = json.getJSONObject("data");

                if (data != null) {
                    parseResponse(data, result);
                }
                // Returns true even when parseResponse recorded an error code.
                return true;

            } else if ("error".equals(message)) {
                // The log id is saved on every "error" reply, including session expiry.
                result.logId = json.optString("logid");
                JSONObject error = json.getJSONObject("data");
                // An expired session returns -24 at once and skips the error_code, message and
                // captcha fields.
                if ("session_expired".equals(error.optString("name"))){
                    result.code = -24;
                    return false;
                }

                // Without "error_code", the previous code is kept.
                result.code = error.optInt("error_code", result.code);

                result.message = error.optString("error_msg");

                if (TextUtils.isEmpty(result.message)) {
                    result.message = error.optString("description");
                }

                // Both fields become empty strings when absent, because optString falls back to
                // "".
                result.captcha = error.optString("captcha");
                result.alertText = error.optString("alert_text");
            }
            // Both "error" and any other message value reach here. Other values leave code
            // untouched.
            AntiAddiLog.error("AbsHttpApiThread", "request failed: " + url + " ->\n" + body);

            return false;
        }

        /**
         * parse data of response
         *
         * @param data   response data
         */
        public abstract void parseResponse(JSONObject data, T result) throws Exception;

        /**
         * May return null or empty; sendRequest then adds no parameters.
         */
        public abstract Map<String, String> buildParams(T result);

        /**
         * FormTask fixes the implementation as a form post. Exceptions thrown here are caught in
         * execute and become code -18.
         */
        public abstract String sendRequest(String url, Map<String, String> map) throws Exception;

    }
}

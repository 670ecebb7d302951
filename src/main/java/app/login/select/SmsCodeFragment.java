/*
 * Runs the SMS verification-code step of phone sign-in, binding and account switching, with the
 * phone number, resend timing and action type taken from the fragment arguments in onCreate. The
 * code is asked for through the MobileApi in requestSmsCode. When the server demands a captcha, a
 * slider dialog runs first and a pass requests the code again. A completed entry in the code box
 * goes to verifyCode, and a successful code sign-in goes on to bindAccount. bindAccount's result
 * comes back through the handler to handleMessage, which branches on actionType to log analytics
 * and finish the activity or show the error. The lifecycle order matters: views are bound in
 * onCreateView, then wired and given a countdown in onActivityCreated.
 */
package app.login.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import platform.account.sdk.api.mobile.MobileApi;
import platform.account.sdk.api.mobile.callback.sms.SendCodeCallback;
import platform.account.sdk.api.mobile.callback.sms.SmsLoginCallback;
import platform.account.sdk.api.mobile.model.SendCodeData;
import platform.account.sdk.api.mobile.model.SmsLoginData;
import platform.account.sdk.api.request.response.ApiResponse;
import app.log.LightGameLog;
import app.ads.base.AdsSdkManager;

import app.login.api.ApiUrls;
import app.login.api.model.AccountBinding;
import app.sdk.lg.AnalyticsLogger;
import lightgame.sdk.core.app.login.helper.SmsCountdownTimer;
import app.account.net.ApiCallback;
import app.account.net.ApiClient;
import app.net.result.ApiError;
import app.account.net.RequestParam;
import app.account.util.ActivityUtil;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.account.util.AntiAddiHandler;
import app.account.antiaddiction.RealNameManager;
import turing.verify.VerifyCallback;
import turing.verify.VerifyManager;
import turing.verify.VerifyRequest;
import app.fragmentresult.LoginManager;

import com.prilarel.minigame.R;

import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the AntiAddiHandler callback through onCaptchaVerified, which the slider dialog's
 * success path also calls directly.
 */
public class SmsCodeFragment extends BaseLoginFragment implements AntiAddiHandler.Callback {
    public VerifyCodeEditText codeInput;
    public LinearLayout smsCodeLayout;
    public TextView resendButton;
    /**
     * Null until onActivityCreated builds it. onPause and onResume check for null, and
     * requestSmsCode's success path starts it with the server's retry time.
     */
    public SmsCountdownTimer countDownTimer;
    public TextView errorText;
    public LGFormattedEditText phoneInput;
    /**
     * Read from the "current_time" argument, defaulting to 0. Together with retryTime it seeds the
     * countdown built in onActivityCreated.
     */
    public long currentTime;
    /**
     * Read from the "retry_time" argument, defaulting to -1 when the argument is absent.
     */
    public int retryTime;
    /**
     * Replaced in onCreate by the next value of the shared counter, so the events logged by one
     * page instance all carry that instance's own id.
     */
    public int trackingId = 1;
    public MobileApi requestManager;
    public VerifyManager verifyManager;
    /**
     * Shared by every instance and every captcha dialog, and incrementAndGet never hands out the
     * same id twice. It starts at 1, so the first id generated is 2.
     */
    public static final AtomicInteger trackingIds = new AtomicInteger(1);

    @Override
    public void navigateBack() {
        // The base navigation runs before the back-button click is logged with this page's
        // tracking id.
        super.navigateBack();
        AnalyticsLogger.trackEvent("Light_GAME",
                "click_button",
                "verification_code_back_button",
                0,
                this.trackingId);
    }

    /**
     * Called only after the SMS sign-in succeeds, and posts to the cloud mobile login path. Only
     * the bind action sends parameters: the current visitor's open_id and token, plus type BIND.
     * For login and switch the list is sent empty.
     */
    public final void bindAccount() {
        try {
            List<RequestParam> params = new ArrayList<>();
            if ("action_type_bind".equals(actionType)) {// visitor account bind
                params.add(new RequestParam("open_id", AdsSdkManager.getInstance().getOpenId()));
                params.add(new RequestParam("token", AdsSdkManager.getInstance().getToken()));
                params.add(new RequestParam("type", "BIND"));
            }
            // Both callbacks hand the result to the handler as a Message. handleMessage branches
            // on what: 10 carries the raw response string, 11 the ApiError.
            ApiClient.getInstance().request(ApiUrls.appCloudMobileLoginPath, params, new ApiCallback() {
                @Override
                public void onError(ApiError error) {
                    Message errorMsg = Message.obtain();
                    errorMsg.what = 11;
                    errorMsg.obj = error;
                    handler.sendMessage(errorMsg);
                }

                @Override
                public void onSuccess(String result) {
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The resend button's action: it requests a new code, then empties any digits already typed so
     * the next entry starts from the first cell.
     */
    public final void sendSms() {
        requestSmsCode(phoneNumber);
        if (codeInput != null) {
            codeInput.clearText();
        }
        LightGameLog.logSmsSendCode();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The phone field is prefilled only when a non-empty number came in through the arguments.
        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }

        // Four cells match the four-digit code, so the finish listener fires once four digits are
        // typed. Every colour is looked up by resource name through ResourceHelper.
        codeInput.applyConfig(new VerifyCodeEditText.Config()
                .setCursorEnabled(true)
                .setUnderlineEnabled(true)
                .setCursorColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "blue_line")))
                .setCodeWidth(30)
                .setBackgroundColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "black_transparent_0")))
                .setLineColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "gravy_light")))
                .setFocusLineColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "blue_line")))
                .setTextSize(16)
                .setCodeLength(4)
                .setCodeMargin(0)
                .setLineHeight(2)
                .setErrorColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "tips_red")))
        );

        // A complete code is submitted at once, and the keyboard is hidden so it does not cover
        // the progress dialog.
        codeInput.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String code) {
                verifyCode(code);
                hideKeyboard(codeInput);
            }
        });
        // Starting a new entry clears the message left by the previous failed attempt.
        codeInput.setOnTextEditorStartListener(new VerifyCodeEditText.OnTextEditorStartListener() {
            @Override
            public void onStart() {
                if (errorText != null) {
                    errorText.setText("");
                }
            }
        });
        codeInput.requestInputFocus();

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.trackEvent("Light_GAME",
                        "verification_code",
                        "resend_sms_verification_code",
                        "sms_code_page",
                        0,
                        trackingId);
                sendSms();
            }
        });

        // Each tick with time above 0 shows the remaining count through the lg_resend_info_time
        // format string and greys out and disables the button. At 0 or below, the button gets its
        // fixed label, blue text and no background, and is enabled again.
        countDownTimer = new SmsCountdownTimer(currentTime, retryTime, new SmsCountdownTimer.TickListener() {
            @Override
            public void onTick(long time) {
                if (time > 0) {
                    resendButton.setText(getString(ResourceHelper.getInstance().getResId("string", "lg_resend_info_time"), time));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "gray_transparent")));
                } else {
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(ActivityUtil.getColor(getActivity(), ResourceHelper.getInstance().getResId("color", "blue_text")));
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LightGameLog.logSmsVerifyPage();
        // Both managers are made before any view exists. startVerifyManager returns null when
        // getActivity is null, and the captcha branch of requestSmsCode then shows nothing.
        requestManager = newRequestManager();
        verifyManager = startVerifyManager(getActivity());
        Bundle bundle = getArguments();
        // Missing arguments fall back to an empty number, a retry time of -1, a current time of 0
        // and the login action. Without a bundle, none of these fields is assigned here.
        if (bundle != null) {
            phoneNumber = bundle.getString("mobile", "");
            retryTime = bundle.getInt("retry_time", -1);
            currentTime = bundle.getLong("current_time", 0);
            actionType = bundle.getString("action_type", "action_type_login");
        }

        // The page gets a fresh id before its show event is logged, so that event and the later
        // ones on this page share it.
        trackingId = generateTrackingId();
        AnalyticsLogger.trackEvent("Light_GAME",
                "verification_code",
                "show_sms_verification_code_window",
                0,
                trackingId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is found by resource name. These fields stay null until this method runs,
        // which is why the wiring waits for onActivityCreated.
        View view = inflater.inflate(ResourceHelper.getInstance()
                .getResId("layout", "lg_fragment_sms_captcha"), container, false);
        phoneInput = (LGFormattedEditText) view.findViewById(
                ResourceHelper.getInstance().getResId("id", "lg_send_code_phone"));
        resendButton = (TextView) view.findViewById(
                ResourceHelper.getInstance().getResId("id", "lg_sms_code_resend_btn"));
        errorText = (TextView) view.findViewById(
                ResourceHelper.getInstance().getResId("id", "sms_code_error_tv"));
        codeInput = (VerifyCodeEditText) view.findViewById(
                ResourceHelper.getInstance().getResId("id", "sms_code_et"));
        smsCodeLayout = (LinearLayout) view.findViewById(
                ResourceHelper.getInstance().getResId("id", "ll_sms_code"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is paused while the page is hidden and resumed in onResume. The null checks
        // cover a pause that comes before onActivityCreated has built it.
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A message that arrives after the fragment has detached is dropped, because both branches
        // need the activity.
        if (getActivity() == null) {
            return;
        }
        final Activity activity = getActivity();
        // This closes the progress dialog opened by verifyCode, which stays up across bindAccount
        // until its result lands here.
        dismissProgress();

        switch (msg.what) {
            case 11: { // login / bind request failed
                final ApiError error = (ApiError) msg.obj;
                // A failed bind still returns RESULT_OK. The caller learns of the failure from the
                // error_code and error_msg extras under result_code visitor_bind, and the activity
                // closes.
                if ("action_type_bind".equals(actionType)) { // visitor account bind log
                    reportEvent("bind_fail",
                            error.getCode(),
                            AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE,
                            6L);

                    Intent intent = new Intent();
                    intent.putExtra("error_code", error.getCode());
                    intent.putExtra("error_msg", error.getMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    // For login and switch, the activity is not finished here. The failure is
                    // logged under the matching event and passed to showError. An action type
                    // matching none of the three skips the analytics.
                    if ("action_type_switch".equals(actionType)) {
                        AnalyticsLogger.trackEvent("Light_GAME",
                                "switch_fail",
                                AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE.getValue(),
                                error.getCode(),
                                6L);
                    } else if ("action_type_login".equals(actionType)) {
                        AnalyticsLogger.trackEvent("Light_GAME",
                                "login_fail",
                                AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE.getValue(),
                                "manual",
                                error.getCode(),
                                6L);
                    }
                    showError(error.getCode(), error.getMessage());
                    LightGameLog.logInfo("LightGameLog", "handleMsg() login fail, error:" + error.getCode() + ",msg:" + error.getMessage());
                }
                break;
            }

            case 10: { // login / bind request succeeded
                String result = (String) msg.obj;
                // user stays null when the response is empty or is not valid JSON, and that null is
                // what gets passed on below.
                User user = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        user = User.fromJson(jsonObject.optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each action type ends in its own way: switch and login hand the user to
                // finishWithUser with different tags, and bind goes through finishVisitorBind. Any
                // other action type only leaves the progress dialog closed.
                if ("action_type_switch".equals(actionType)) {
                    AnalyticsLogger.trackEvent("Light_GAME",
                            "switch_success",
                            AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE.getValue());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    AnalyticsLogger.trackEvent("Light_GAME",
                            "login_success",
                            AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE.getValue(),
                            "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    AnalyticsLogger.trackEvent("Light_GAME",
                            "bind_success",
                            AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE.getValue(),
                            0,
                            0L);
                    finishVisitorBind(activity, user);
                }
                break;
            }
        }
    }

    public void requestSmsCode(String phone) {
        // Nothing is sent while requestManager is null. The callback ends in one of three ways:
        // captcha needed, code sent, or error.
        if (requestManager != null) {
            requestManager.sendSmsCode(phone, null, 24, new SendCodeCallback() {

                @Override
                public void onNeedCaptcha(ApiResponse<SendCodeData> response) {
                    // The captcha demand is logged under the failure event with the fixed values
                    // shown, plus the response's error code and message from buildTrackingParams.
                    AnalyticsLogger.trackEvent("Light_GAME",
                            getFailEvent(),
                            "APP_CLOUD_MOBILE",
                            "manual",
                            1105,
                            3L,
                            buildTrackingParams(response));
                    // This local id shadows the field, so the two slider result events share an id
                    // of their own, separate from the page's.
                    final int trackingId = generateTrackingId();
                    if (verifyManager != null) {
                        verifyManager.showVerifyDialog(getActivity(),
                                2, new VerifyCallback() {
                                    @Override
                                    public void onStatus(int suc) {
                                        // A slider failure is only logged with its status. No new
                                        // code is requested, and the user can tap resend.
                                        AnalyticsLogger.trackEvent("Light_GAME",
                                                "slide_verification_code_result",
                                                "slide_verification_code_fail",
                                                suc,
                                                trackingId);
                                        logDebug("showSliderVerification() dialogOnError error:" + suc);
                                    }

                                    @Override
                                    public void onResult(int suc, String verifyMsg, String mobile) {
                                        logDebug("showSliderVerification() dialogOnResult suc:" + suc + ",mobile:" + mobile);
                                        AnalyticsLogger.trackEvent("Light_GAME",
                                                "slide_verification_code_result",
                                                "slide_verification_code_success",
                                                0,
                                                trackingId);
                                        // Passing the slider succeeds at most once per dialog and
                                        // leads to a new code request. onCaptchaVerified ignores
                                        // both arguments and uses phoneNumber.
                                        onCaptchaVerified(null, response.data.verifyErrorCode);
                                    }
                                });
                    }
                }

                @Override
                public void onSuccess(ApiResponse<SendCodeData> response) {
                    // Counting starts from now with the retry time the server returned. The button
                    // stays disabled until the ticks reach 0.
                    countDownTimer.start(System.currentTimeMillis(), response.data.retryTime);
                    AnalyticsLogger.trackEvent("Light_GAME",
                            "send_message",
                            "success",
                            "sms_code_page",
                            0,
                            trackingId);
                }

                @Override
                public void onError(ApiResponse<SendCodeData> response, int retcode) {
                    // The send failure is always logged. The error is shown only when the response
                    // carries data, so a response without data leaves the page unchanged.
                    AnalyticsLogger.trackEvent("Light_GAME",
                            getFailEvent(),
                            "APP_CLOUD_MOBILE",
                            "manual",
                            retcode,
                            3L,
                            buildTrackingParams(response));
                    if (response != null && response.data != null) {
                        showError(response.data.errorCode, response.data.errorDescription);
                    }
                }
            });
        }
    }

    public final void verifyCode(final String code) {
        // The dialog shown here is closed directly on error, and otherwise by handleMessage once
        // bindAccount answers.
        showProgressDialog();
        requestManager.smsLogin(phoneNumber, code, null, new SmsLoginCallback() {
            @Override
            public void onSuccess(ApiResponse<SmsLoginData> response) {
                // A successful code sign-in is only the first step. The page finishes only after
                // bindAccount's request returns through the handler.
                bindAccount();
            }

            @Override
            public void onError(ApiResponse<SmsLoginData> response, int retcode) {
                // A failed request may come without a response, so its message is then null.
                String errorMsg = response != null ? response.errorMsg : null;
                dismissProgress();
                // The failure event is logged only when an action type is set, which onCreate
                // guarantees whenever arguments were given.
                if (actionType != null) {
                    AnalyticsLogger.trackEvent("Light_GAME",
                            getFailEvent(),
                            "APP_CLOUD_MOBILE",
                            "manual",
                            retcode,
                            4L,
                            buildTrackingParams(response));
                }
                // Code errors stay on the input, which is cleared and marked as wrong with the
                // message beneath it. For example, retcode 1203 lands here, while 1207 goes to
                // showError.
                if (isCodeError(retcode)) {
                    if (codeInput != null) {
                        codeInput.clearText();
                        codeInput.setErrorState();
                    }
                    if (errorText != null) {
                        errorText.setText(getErrorMessage(retcode, errorMsg));
                    }
                } else {
                    showError(retcode, errorMsg);
                }
                logDebug("sms login, get ticket fail, errorCode:" + retcode + ",msg:" + errorMsg);
            }
        });
        LightGameLog.logSmsStartVerify();
    }

    public void onTimerStopped() {
    }

    @Override
    public ViewGroup getBottomContainer() {
        return smsCodeLayout;
    }

    @Override
    public void onCaptchaVerified(String mobile, int errorCode) {
        // A passed captcha leads straight to a new send request for the page's stored number. The
        // mobile and errorCode arguments are not used.
        requestSmsCode(phoneNumber);
        LightGameLog.logSmsCaptchaVerified();
    }


    /**
     * The user is saved before the real-name check starts. The same result is kept both as intent
     * extras and as a bundle for the check.
     */
    public final void finishVisitorBind(Activity activity, User user) {
        Intent intent = new Intent();
        intent.putExtra("error_code", 0);
        intent.putExtra("error_msg", "成功");
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", user);
        AdsSdkManager.getInstance().saveUser(user, true);
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "visitor_bind");
        bundle.putInt("error_code", 0);
        bundle.putString("error_msg", "成功");
        boolean realNameCheck = RealNameManager.getInstance().startRealNameCheck(activity, user, bundle, true);
        // When startRealNameCheck returns true, the activity is left open for the check. Otherwise
        // it finishes at once with the success intent.
        if (!realNameCheck) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * The account SDK's mobile API, at the SDK server's send-code and sign-in-by-code URLs.
     */
    public static MobileApi newRequestManager() {
        return new MobileApi(ApiUrls.smsSendCodePath, ApiUrls.smsLoginPath);
    }

    /**
     * The slider captcha service, started the first time a page needs it; null when it can't start.
     */
    public static VerifyManager startVerifyManager(Context context) {
        // Without a context no service is made, and callers must allow for null.
        if (context == null) {
            return null;
        }
        // The service gets the application context, so it does not hold the activity, along with
        // the login app id, the channel string resource and the default locale's language code.
        return VerifyManager.getInstance().init(new VerifyRequest(context.getApplicationContext(),
                LoginManager.getInstance().getAppId(), context.getString(R.string.sdk_channel),
                Locale.getDefault().getLanguage(), null));
    }

    public int generateTrackingId() {
        // Ids come only from the shared counter, so every caller gets a distinct value.
        return trackingIds.incrementAndGet();
    }

    /**
     * The analytics extra of a failed account request: its error code and message.
     */
    public JSONObject buildTrackingParams(ApiResponse<?> response) {
        // A null response yields an empty object rather than null, so the analytics call always
        // gets an extra.
        JSONObject params = new JSONObject();
        if (response != null) {
            try {
                params.put("error_code", response.errorCode);
                params.put("error_msg", response.errorMsg);
            } catch (JSONException e) {
                // A failed put is only printed, and the keys already added are still returned.
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * The errors about the code typed (1201 to 1206): shown at the input, which is cleared for another try.
     */
    public boolean isCodeError(int code) {
        // The bounds are inclusive: 1201 and 1206 both count as code errors, while 1200 and 1207
        // do not.
        return code >= 1201 && code <= 1206;
    }

    @Override
    public boolean onBackPressed() {
        // This only logs, and it returns false on every call.
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码");
        return false;
    }

}

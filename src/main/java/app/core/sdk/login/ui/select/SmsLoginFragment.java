/*
 * onCreate settles the action type and creates the SMS client and the verify manager, and
 * onCreateView wires the send button. sendCode then runs one request, whose callback ends in the
 * code page, a captcha retry or an error. actionType and phoneNumber are inherited fields that
 * this page sets. Subclasses change the flow only through defaultActionType and pageIndex.
 */
package app.core.sdk.login.ui.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.util.ResourceHelper;
import app.login.select.BaseLoginFragment;
import app.login.select.SmsCodeFragment;
import platform.account.sdk.api.mobile.MobileApi;
import platform.account.sdk.api.mobile.callback.sms.SendCodeCallback;
import platform.account.sdk.api.mobile.model.SendCodeData;
import platform.account.sdk.api.request.response.ApiResponse;
import turing.verify.VerifyCallback;
import turing.verify.VerifyManager;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.views.LGFormattedEditText;

/**
 * The phone page of login (and, by its action type, of switch and visitor bind): the user types a mobile number and
 * asks for a code. A number that is not 11 digits is refused here. When the server asks for a captcha the slider is
 * shown and the code asked for again once it is passed. Once the code is sent, SmsCodeFragment takes the number, the
 * wait before the next send, the time and the action on.
 */
public class SmsLoginFragment extends BaseLoginFragment {
    public LGFormattedEditText phoneInput;
    public TextView sendButton;
    public TextView errorText;
    public MobileApi requestManager;
    public VerifyManager verifyManager;

    /**
     * The action when none is given.
     */
    public String defaultActionType() {
        return MobileActivity.FRAGMENT_ACTION_TYPE_LOGIN;
    }

    /**
     * The index the code page goes back to.
     */
    public int pageIndex() {
        return MobileActivity.SMS_CODE_LOGIN_FRAGMENT_INDEX;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Absent arguments or a missing key both fall back to defaultActionType, which a subclass
        // may override.
        actionType = args == null ? null : args.getString(MobileActivity.FRAGMENT_KEY_ACTION_TYPE);
        if (actionType == null) {
            actionType = defaultActionType();
        }
        requestManager = SmsCodeFragment.newRequestManager();
        // onNeedCaptcha checks verifyManager for null before using it.
        verifyManager = SmsCodeFragment.startVerifyManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View view = inflater.inflate(resources.getResId("layout", "lg_fragment_sms_login"), container, false);
        phoneInput = view.findViewById(resources.getResId("id", "lg_login_phone"));
        sendButton = view.findViewById(resources.getResId("id", "lg_send_code_btn"));
        errorText = view.findViewById(resources.getResId("id", "lg_login_error_tv"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        return view;
    }

    public final void sendCode() {
        // trim strips only the ends; inner spaces from the formatted field stay in phone and are
        // sent as typed.
        final String phone = phoneInput.getText().toString().trim();
        // Spaces are ignored only for the length check: "123 4567 8901" counts 11 and passes,
        // while a 10-digit number is refused.
        if (phone.replace(" ", "").length() != 11) {
            errorText.setText(ResourceHelper.getInstance().getResId("string", "lg_phone_invalid"));
            return;
        }
        phoneNumber = phone;
        errorText.setText("");
        hideKeyboard(phoneInput);
        showProgressDialog();
        // Each callback branch dismisses the progress dialog shown above before doing anything
        // else.
        requestManager.sendSmsCode(phone, null, 24, new SendCodeCallback() {
            @Override
            public void onNeedCaptcha(ApiResponse<SendCodeData> response) {
                dismissProgress();
                // With no verify manager or a detached fragment, the captcha is skipped silently
                // and the user has to tap send again.
                if (verifyManager != null && getActivity() != null) {
                    verifyManager.showVerifyDialog(getActivity(), 2, new VerifyCallback() {
                        @Override
                        public void onResult(int code, String data, String msg) {
                            // Any onResult restarts sendCode from the field's current text, so an
                            // edited number is the one resent; the result code is not inspected.
                            sendCode();
                        }

                        @Override
                        public void onStatus(int status) {
                            // A slider that is not passed is only logged, and nothing is retried.
                            logDebug("sendCode() slider not passed:" + status);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(ApiResponse<SendCodeData> response) {
                dismissProgress();
                openCodePage(phone, response.data.retryTime);
            }

            @Override
            public void onError(ApiResponse<SendCodeData> response, int errorCode) {
                dismissProgress();
                // Nothing is shown if the fragment has been detached by the time the reply
                // arrives.
                if (getActivity() != null) {
                    // The server's errorDescription is shown when present; otherwise the
                    // response's errorMsg is shown.
                    showError(errorCode, response.data != null && response.data.errorDescription != null
                            ? response.data.errorDescription : response.errorMsg);
                }
            }
        });
    }

    public final void openCodePage(String phone, int retryTime) {
        Bundle args = new Bundle();
        args.putString(MobileActivity.FRAGMENT_KEY_MOBILE, phone);
        args.putInt(MobileActivity.FRAGMENT_KEY_RETRY_TIME, retryTime);
        // The moment of sending travels with retryTime, stamped in wall-clock milliseconds.
        args.putLong(MobileActivity.FRAGMENT_KEY_CURRENT_TIME, System.currentTimeMillis());
        args.putString(MobileActivity.FRAGMENT_KEY_ACTION_TYPE, actionType);
        // pageIndex tells the code page where it came from, and a subclass supplies its own.
        args.putInt(MobileActivity.FRAGMENT_KEY_FROM_INDEX, pageIndex());
        SmsCodeFragment page = new SmsCodeFragment();
        page.setArguments(args);
        showFragment(page);
    }
}

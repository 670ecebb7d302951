/*
 * onCreate settles whom to verify and whether closing is allowed, onCreateView builds the form,
 * and submit sends it. The reply comes back through the inherited handler into handleMessage. A
 * verified reply or the close control ends in finishRealName, which reapplies play-time limits
 * before returning an Intent holding the original arguments plus an action code and the user.
 */
package app.core.sdk.login.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.account.antiaddiction.AntiAddiDialog;
import app.account.antiaddiction.RealNameManager;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.ads.base.AdsSdkManager;
import app.device.DeviceInfo;
import app.fragmentresult.LoginConfig;
import app.login.select.BaseLoginFragment;
import app.realname.callback.RealNameCallback;
import app.realname.response.RealNameQueryRequest;
import app.realname.response.RealNameResponse;
import app.realname.response.RealNameVerifyRequest;
import app.realname.status.RealNameStatus;
import app.realname.tracking.RealNameTracker;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

/**
 * The real-name form: the player's name and id number go to the server for the signed-in user or, with no user, for
 * this device. Arguments: user, real_name_type (100-108), can_not_closed, and the extras the caller gets back when
 * the form finishes (result_code, error_code, error_msg).
 */
public class RealNameFragment extends BaseLoginFragment {

    public EditText nameView;
    public EditText idNumberView;
    public User user;
    public int realNameType;
    public boolean closable;

    public static Fragment newInstance(Bundle args) {
        RealNameFragment fragment = new RealNameFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        user = args.getParcelable("user");
        // A user passed in takes precedence; otherwise the SDK's current user is used, and that
        // may still be null, which selects the device path in submit and handleMessage.
        if (user == null) {
            user = AdsSdkManager.getInstance().getCurrentUser();
        }
        // Defaults to 100 when absent; here the value is only passed to RealNameTracker.
        realNameType = args.getInt("real_name_type", 100);
        // The rule the close-or-not event reports.
        closable = !args.getBoolean("can_not_closed") && (AdsSdkManager.getInstance().isLoggedIn()
                ? LoginConfig.getInstance().isLoginRealNameClosable() : LoginConfig.getInstance().isRealNameClosable());
        // Reports only on first creation, not when the fragment is restored.
        if (savedInstanceState == null) {
            RealNameTracker.reportRealNameWindowShow(realNameType);
            RealNameTracker.reportCloseOrNot();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View root = inflater.inflate(resources.getId("layout", "lg_real_name_fragment"), container, false);
        nameView = root.findViewById(resources.getId("id", "lg_real_name_name"));
        idNumberView = root.findViewById(resources.getId("id", "lg_real_name_id_number"));
        root.findViewById(resources.getId("id", "lg_real_name_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        View closeView = root.findViewById(resources.getId("id", "lg_real_name_close"));
        // When the form cannot be closed, the close control is hidden entirely; onBackPressed
        // applies the same flag.
        closeView.setVisibility(closable ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return root;
    }

    /**
     * An empty name or id number is refused here; the server checks the rest.
     */
    public void submit() {
        RealNameTracker.reportSubmitClick(realNameType);
        // The text is trimmed, so input made only of spaces counts as empty.
        String name = nameView.getText().toString().trim();
        String idNumber = idNumberView.getText().toString().trim();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(idNumber)) {
            showError(0, getString(ResourceHelper.getInstance().getId("string", "lg_real_name_empty")));
            return;
        }
        // The keyboard is hidden and the progress dialog shown before the request; handleMessage
        // dismisses the dialog for any reply it accepts.
        hideKeyboard(nameView);
        showProgressDialog();
        AntiAddiDialog api = new AntiAddiDialog(getActivity());
        // A known user is verified against its id and access token; with no user, the name and
        // number are checked without an account, and on success the result becomes this device's
        // stored status.
        if (user != null) {
            RealNameVerifyRequest request = new RealNameVerifyRequest();
            request.userId = user.userId;
            request.token = user.accessToken;
            request.identifyName = name;
            request.identifyCode = idNumber;
            api.requestRealName(handler, request);
        } else {
            RealNameQueryRequest request = new RealNameQueryRequest();
            request.identifyName = name;
            request.identifyCode = idNumber;
            api.requestIdentifySign(handler, request);
        }
    }

    /**
     * The server's answer: a verified identity is kept (on the user, or as the device's status) and the form
     * finishes; otherwise the error shows and the form stays.
     */
    @Override
    public void handleMessage(Message msg) {
        // Drops replies that arrive after the view is gone or the fragment is detached, and
        // replies whose obj is not a RealNameResponse.
        if (!isViewReady() || !(msg.obj instanceof RealNameResponse) || getActivity() == null) {
            return;
        }
        dismissProgress();
        RealNameResponse response = (RealNameResponse) msg.obj;
        // Success needs both what == 10 and realNameValid; for example, what 10 with realNameValid
        // false still shows the error.
        boolean success = msg.what == 10 && response.realNameValid;
        RealNameTracker.logVerifyResult(success, realNameType, response.code);
        if (!success) {
            showError(response.code, response.message);
            return;
        }
        // Makes the same user-or-device choice as submit, so the status is stored where the
        // request was made.
        if (user != null) {
            user.verified = true;
            user.isAdult = response.isAdult;
            AdsSdkManager.getInstance().saveUser(user, true);
        } else {
            RealNameStatus status = new RealNameStatus();
            status.deviceId = DeviceInfo.getDeviceId();
            status.realNameValid = true;
            status.isAdult = response.isAdult;
            RealNameManager.getInstance().saveStatus(status);
        }
        // The callback is optional, and this form calls it only on success, never on a failure or
        // a close.
        RealNameCallback callback = RealNameManager.getInstance().getCallback();
        if (callback != null) {
            callback.onResult(true, response.isAdult);
        }
        finishRealName();
    }

    public void close() {
        RealNameTracker.reportCloseButtonClick(realNameType);
        // Closing takes the same exit as success, so the caller gets the result Intent either way.
        finishRealName();
    }

    /**
     * A form that can't be closed keeps Back too.
     */
    @Override
    public boolean onBackPressed() {
        if (closable) {
            close();
        }
        // Always returns true, consuming Back whether or not the form closed.
        return true;
    }

    /**
     * Play-time limits go on (the account's, or the device's), then the caller's extras and the user go back.
     */
    public final void finishRealName() {
        // Runs before the activity check, so the limits are reapplied even when no result can be
        // returned.
        if (user != null) {
            RealNameManager.getInstance().handleAccountAntiAddi();
        } else {
            // On the device path this uses whatever status is stored now: the one saved in
            // handleMessage on success, or an earlier one on close.
            RealNameStatus status = RealNameManager.getInstance().loadStatus();
            RealNameManager.getInstance().handleDeviceAntiAddi(status.realNameValid, status.isAdult);
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        // Echoes the whole argument bundle, so keys set by the opener, such as result_code, come
        // back unchanged.
        data.putExtras(getArguments());
        // An action code already among the arguments is kept; only a missing one gets the
        // real-name default.
        if (!getArguments().containsKey(MobileActivity.ACTIVITY_RESULT_ACTION_CODE)) {
            data.putExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE, MobileActivity.ACTIVITY_RESULT_CODE_RL_AUTHENTICATION);
        }
        // Put after the arguments, so this user replaces any user in them; it may be null on the
        // device path.
        data.putExtra("user", user);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}

/*
 * Base class for the login screens hosted by MobileActivity. It finds the shared title views by
 * resource name, reapplies the light or dark theme when the SDK's mode changes, and moves a bottom
 * container above the soft keyboard. LoginApi requests made with the shared handler come back
 * through handleMessage. There, actionType picks the analytics event, the next request or the way
 * the activity finishes. Results leave through an Intent with RESULT_OK, sometimes after handing
 * the user to a real-name check first.
 */
package app.login.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ads.base.AdsSdkManager;
import app.ads.base.AppUtil;
import app.log.LightGameLog;

import app.fragmentresult.LoginManager;
import app.account.LifecycleFragment;
import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.account.util.ToastHelper;
import app.login.api.request.LoginApi;
import app.login.api.model.AccountBinding;
import app.login.api.model.AccountBindingResult;
import app.login.api.model.CaptchaParam;
import app.login.api.model.CodeLoginParam;
import app.login.api.model.OpenLoginParam;
import app.login.api.model.PhoneLoginParam;
import app.login.api.model.VisitorBindResult;
import app.sdk.lg.AnalyticsLogger;
import sdk.game.core.login.ui.support.ThemeResolver;
import app.account.antiaddiction.RealNameManager;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the layout and can override getBottomContainer, onThemeChanged and
 * onCaptchaVerified. As the AntiAddiHandler callback, this fragment receives every LoginApi reply
 * in handleMessage.
 */
public abstract class BaseLoginFragment extends LifecycleFragment implements AntiAddiHandler.Callback, ViewTreeObserver.OnGlobalLayoutListener {
    
    /**
     * Found by resource name in onViewCreated. Any of these can stay null when a subclass layout
     * lacks the id, so each use checks first.
     */
    public View titleBar;
    public TextView titleView;
    public View backView;
    /**
     * Built in onCreate from the current activity. It issues the requests whose replies arrive in
     * handleMessage through handler.
     */
    public LoginApi loginHelper;
    public View rootView;
    public SharedPreferences preferences;
    /**
     * Created lazily by showProgressDialog and reused. handleMessage and switchFragment both
     * dismiss it, so a reply or a screen change always clears the spinner.
     */
    public ProgressDialog progressDialog;
    /**
     * Last mode applied. It starts false, so the first onResume only calls applyTheme when the SDK
     * reports dark mode.
     */
    public boolean darkMode = false;
    /**
     * Keyboard height in pixels last written as the container's bottom margin. It is 0 until a
     * layout pass sees a different height.
     */
    public int bottomMargin;
    /**
     * At most one instance. showCaptcha creates or refreshes it, and dismissCaptcha clears it.
     */
    public CaptchaDialog captchaDialog;
    public AntiAddiHandler handler;
    /**
     * When set, finishWithUser strips its spaces and writes the masked number into the returned
     * user.
     */
    public String phoneNumber;
    /**
     * Comes from the "index" argument. navigateBack only moves when this is above 0.
     */
    public int index;
    /**
     * Expected values are action_type_login, action_type_switch or action_type_bind. Empty or
     * unknown values count as login in getFailEvent and getActionCode, but match no branch in
     * handleMessage or reportLoginSuccess.
     */
    public String actionType;
    
    /**
     * ThemeResolver picks the light or dark variant of each named resource from darkMode, and null
     * views are skipped. onThemeChanged runs last so subclasses theme their own views after the
     * shared ones.
     */
    private void applyTheme() {
        ResourceHelper resourceHelper = ResourceHelper.getInstance();
        Resources resources = getResources();
        
        if (rootView != null) {
            rootView.setBackgroundResource(ThemeResolver.resolve(resourceHelper.getIdentifier("color", "login_mask_bg"), darkMode));
        }
        
        if (titleBar != null) {
            titleBar.setBackgroundResource(ThemeResolver.resolve(resourceHelper.getIdentifier("drawable", "bg_titlebar"), darkMode));
        }
        
        if (titleView != null) {
            titleView.setTextColor(resources.getColor(ThemeResolver.resolve(resourceHelper.getIdentifier("color", "title_text_color"), darkMode)));
        }
        
        onThemeChanged();
    }
    
    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // A detached fragment has no activity, so there is no input service to ask.
        if (getActivity() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * 切换Fragment
     *
     * @param target 目标fragment
     */
    public void switchFragment(Fragment target) {
        if (getActivity() == null) {
            return;
        }
        // Only MobileActivity hosts the screen stack; any other host makes this a no-op. The
        // progress dialog is dismissed first so it does not stay over the next screen.
        if (getActivity() instanceof MobileActivity) {
            dismissProgress();
            ((MobileActivity) getActivity()).replaceFragment(target, true);
        }
    }
    
    public void dismissCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            // Clearing the reference makes the next showCaptcha build a new dialog instead of
            // refreshing a dismissed one.
            captchaDialog = null;
        }
    }
    
    public void dismissProgress() {
        // Dismissing can throw once the window is gone. Every throwable is swallowed so callers
        // can call this at any time.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }
    
    /**
     * Example: action_type_switch gives switch_fail and action_type_bind gives bind_fail. Login,
     * empty or unknown values keep login_fail.
     */
    public String getFailEvent() {
        String event = "login_fail";
        if (!StringUtils.isEmpty(actionType)) {
            switch (actionType) {
            case "action_type_switch":
                event = "switch_fail";
                break;
            case "action_type_login":
                event = "login_fail";
                break;
            case "action_type_bind":
                event = "bind_fail";
                break;
            default:
                break;
            }
        }
        return event;
    }
    
    /**
     * Login gives 1, switch 2 and bind 3; empty or unknown values also give 1.
     */
    public int getActionCode() {
        int code = 1;
        if(!StringUtils.isEmpty(actionType)){
            switch (actionType) {
            case "action_type_switch":
                code = 2;
                break;
            case "action_type_login":
                code = 1;
                break;
            case "action_type_bind":
                code = 3;
                break;
            }
        }
        return code;
    }
    
    /**
     * MobileActivity.getFragmentClass maps index to a screen class, which Router builds. Example:
     * index 2 gives the class for slot 2, then switchFragment shows it. Index 0 or a null class
     * leaves the screen as it is, and exceptions are printed and swallowed.
     */
    public void navigateBack() {
        try {
            hideKeyboard(backView);
            if (index > 0) {
                Class fragmentClass = MobileActivity.getFragmentClass(index);
                if (fragmentClass != null) {
                    Fragment fragment = Router.of(fragmentClass).build();
                    switchFragment(fragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public boolean hasRequiredScopes() {
        LoginManager manager = LoginManager.getInstance();
        // The empty default makes a missing preference return false before any parsing.
        String scopeJSON = manager.getPreferences().getString("third_party_scope", "");
        if (TextUtils.isEmpty(scopeJSON)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(scopeJSON);
            JSONArray scopes = object.optJSONArray("third_party_scope");
            // The stored JSON must be an object holding an array under the same key. Both
            // "user_info" and "video.create" are required. The loop returns as soon as both have
            // been seen. A missing preference or array, or malformed JSON, gives false.
            if (scopes != null && scopes.length() > 0) {
                boolean hasUserInfo = false;
                boolean hasVideoCreate = false;
                // Example: ["user_info","video.create"] sets hasUserInfo on pass 0 and returns
                // true on pass 1. ["user_info"] ends the loop and returns false. Order, duplicates
                // and extra entries do not matter.
                for (int i = 0, count = scopes.length(); i < count; i++) {
                    String scope = scopes.optString(i);
                    if ("video.create".equals(scope)) {
                        hasVideoCreate = true;
                    }
                    if ("user_info".equals(scope)) {
                        hasUserInfo = true;
                    }
                    
                    if (hasUserInfo && hasVideoCreate) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Created once per view lifetime, so its dark-mode look is fixed when it is built. Any
     * failure, such as a null activity, is swallowed, and the field is returned even if it is
     * still null.
     */
    public ProgressDialog showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = AppUtil.createProgressDialog(getActivity(), AdsSdkManager.getInstance().isDarkMode());
                progressDialog.setCanceledOnTouchOutside(false);
            }
            
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                // The custom layout replaces the dialog's content after show() on each display.
                progressDialog.setContentView(ResourceHelper.getInstance().getIdentifier("layout", "lg_progress_dialog_layout"));
            }
        } catch (Throwable e) {
        }
        
        return progressDialog;
    }
    
    /**
     * Only login and switch send an event; bind and unset actionType send nothing.
     */
    public final void reportLoginSuccess() {
        if ("action_type_login".equals(actionType)) {
            AnalyticsLogger.reportEvent("Light_GAME", "login_success", "GUEST", "manual");
        } else if ("action_type_switch".equals(actionType)) {
            AnalyticsLogger.reportEvent("Light_GAME", "switch_success", "APP_CLOUD_MOBILE", "manual");
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated runs before this callback, so backView already refers to the current view.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument leaves index at 0, which turns navigateBack into keyboard hiding
            // only.
            index = args.getInt("index", 0);
        }
        LoginManager manager = LoginManager.getInstance();
        preferences = manager.getPreferences();
        // The handler takes this fragment as its callback, so replies to requests made with it
        // land in handleMessage.
        handler = new AntiAddiHandler(this);
        loginHelper = new LoginApi(getActivity());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Resetting darkMode here makes the next onResume see a change and reapply the theme to the
     * new views when dark mode is on. Otherwise applyTheme only runs when the mode flips. The
     * dialog is dismissed and dropped because it belongs to the old view's window.
     */
    @Override
    public void onDestroyView() {
        darkMode = false;
        dismissProgress();
        progressDialog = null;
        super.onDestroyView();
    }
    
    @Override
    public void onGlobalLayout() {
        if (getActivity() == null) {
            return;
        }
        
        // The keyboard height is the root height minus the bottom of the visible frame. Example:
        // root 2340 px and visible bottom 1500 give 840 px. A frame that reaches the bottom gives
        // 0.
        Rect rect = new Rect();
        //获取屏幕在窗口的可视区域
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //获取屏幕的高度
        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
        //获取键盘高度
        int keyboardHeight = screenHeight - rect.bottom;
        // getBottomContainer returns null here, so nothing moves unless a subclass supplies a
        // container.
        updateBottomMargin(keyboardHeight, getBottomContainer());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        boolean isDarkMode = AdsSdkManager.getInstance().isDarkMode();
        // Applying only on a change also covers the mode being toggled while another screen was on
        // top.
        if (darkMode != isDarkMode) {
            darkMode = isDarkMode;
            applyTheme();
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // A view that is not found leaves its field null, which applyTheme and
            // onActivityCreated both tolerate.
            rootView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "root_view"));
            titleBar = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_title_bar"));
            titleView = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
            backView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_back"));
        }
    }
    
    /**
     * Three bind types map to their own labels. Every other value, including phone login and null,
     * maps to GUEST because equals(null) is false.
     */
    public static String getAuthType(String type) {
        if (AccountBinding.BindType.LOGIN_TYPE_TT.getValue().equals(type)) {
            return "TOUTIAO_AUTH";
        } else if (AccountBinding.BindType.LOGIN_TYPE_DY.getValue().equals(type)) {
            return "DOUYIN_AUTH";
        } else if (AccountBinding.BindType.LOGIN_TYPE_CLOUD_PHONE.getValue().equals(type)) {
            return "APP_CLOUD_MOBILE";
        }
        return "GUEST";
    }
    
    @Override
    public void handleMessage(Message msg) {
        // Replies that come after the view is gone, without a payload, or while detached are
        // dropped before anything else runs.
        if (!isViewReady() || msg.obj == null || getActivity() == null) {
            return;
        }
        logDebug("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
        // Dismissed before dispatch so every reply, success or failure, clears the spinner.
        dismissProgress();
        // Dispatch is by what, then by payload type. Other what values and unlisted payload types
        // are ignored.
        switch (msg.what) {
        case 10:
            // A VisitorBindResult starts a second request whose reply comes back here. Bind mode
            // binds the phone to the SDK visitor id with the SMS code; any other mode logs in by
            // code with the phone bind type.
            if (msg.obj instanceof VisitorBindResult) {
                VisitorBindResult result = (VisitorBindResult) msg.obj;
                if ("action_type_bind".equals(actionType)) {
                    logDebug("handleMsg() visitorBind");
                    loginHelper.requestVisitorBind(handler, result.smsCode, AdsSdkManager.getInstance().getVisitorId(), result.phone);
                } else {
                    loginHelper.requestCodeLogin(handler, result.phone, AccountBinding.BindType.LOGIN_TYPE_PHONE);
                    LightGameLog.logLoginWithCode();
                }
            } else if (msg.obj instanceof CodeLoginParam) {
                // Switch and login report with the bind type from the result and finish with its
                // user. Bind mode or unset actionType does nothing here.
                CodeLoginParam result = (CodeLoginParam) msg.obj;
                if ("action_type_switch".equals(actionType)) {
                    reportSwitchSuccess(result.bindType);
                    finishWithUser(result.user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    reportLoginType(result.bindType);
                    finishWithUser(result.user, "login");
                }
            } else if (msg.obj instanceof PhoneLoginParam) {
                PhoneLoginParam result = (PhoneLoginParam) msg.obj;
                // Reported for every actionType, but only switch and login go on to finish the
                // activity.
                reportLoginSuccess();
                if ("action_type_switch".equals(actionType)) {
                    finishWithUser(result.user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    finishWithUser(result.user, "login");
                }
                // login success
                logDebug("handleMsg() auto login suc");
                
            } else if (msg.obj instanceof CaptchaParam) {
                // Fresh captcha data only matters while the dialog reference exists; otherwise it
                // is dropped.
                if (captchaDialog != null) {
                    CaptchaParam result = (CaptchaParam) msg.obj;
                    captchaDialog.refresh(result.captchaData, "");
                }
            } else if (msg.obj instanceof OpenLoginParam) {
                // Always finishes as a bind with code 0.
                finishBindSuccess(0, "成功", (OpenLoginParam) msg.obj);
            }
            break;
        case 11:
            if (msg.obj instanceof AccountBindingResult) {
                AccountBindingResult result = (AccountBindingResult) msg.obj;
                // Invalid results are ignored. A valid one either opens or refreshes the captcha
                // dialog, or goes to onVisitorBindResult.
                if (result.isValid()) {
                    if (result.needsCaptcha()) {
                        showCaptcha(result);
                    } else if (result.isVisitorBind()) {
                        onVisitorBindResult(result);
                    }
                }
            } else if (msg.obj instanceof CodeLoginParam) {
                CodeLoginParam fail = (CodeLoginParam) msg.obj;
                // 统计登录失败
                if ("action_type_switch".equals(actionType)) {
                    // Bind mode reports nothing here but still shows the error toast below.
                    reportSwitchFail(fail);
                } else if ("action_type_login".equals(actionType)) {
                    reportLoginFail(fail);
                }
                showError(fail.code, fail.message);
                LightGameLog.logInfo("LightGameLog", "handleMsg() login fail, error:" + fail.code + ",msg:" + fail.message);
            } else if (msg.obj instanceof PhoneLoginParam) {
                PhoneLoginParam fail = (PhoneLoginParam) msg.obj;
                // Resets the SDK's switch state and sends the user back to LoginSelectFragment
                // after the toast.
                AnalyticsLogger.reportEvent("Light_GAME", "switch_fail", "APP_CLOUD_MOBILE", "manual", fail.code, 6L, fail.extra);
                AdsSdkManager.getInstance().resetSwitchState();
                showError(fail.code, fail.message);
                switchFragment(Router.of(LoginSelectFragment.class).build());
            } else if (msg.obj instanceof OpenLoginParam) {
                OpenLoginParam fail = (OpenLoginParam) msg.obj;
                // The failure code, message and bind type go straight into the result Intent via
                // finishBindFail.
                finishBindFail(fail.code, fail.message, fail.bindType);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Called from the captcha dialog's onVerified before the dialog is dismissed. It is empty
     * here; subclasses use it to act on the verified code.
     */
    public void onCaptchaVerified(String sms, int what) {
    }
    
    /**
     * The pattern needs 11 consecutive digits and replaceAll masks every such run. Example:
     * 12345678901 becomes 123****8901. Shorter digit runs come back unchanged.
     */
    public final String maskPhone(String number) {
        Pattern pattern = Pattern.compile("(\\d{3})\\d{4}(\\d{4})");
        Matcher matcher = pattern.matcher(number);
        if (matcher.find()) {
            return matcher.replaceAll("$1****$2");
        }
        return number;
    }
    
    public final void onVisitorBindResult(AccountBinding result) {
    
    }
    
    /**
     * The type's string value becomes the login method in the event, so type must not be null.
     */
    public final void reportLoginType(AccountBinding.BindType type) {
        AnalyticsLogger.reportEvent("Light_GAME", "login_success", type.getValue(), "manual");
    }
    
    public void reportSwitchFail(CodeLoginParam result) {
        AnalyticsLogger.reportEvent("Light_GAME", "switch_fail", result.bindType.getValue(), result.code, 6L);
    }
    
    public void showError(int error, String message) {
        // With no activity this passes null on to showToast.
        BaseLoginFragment.showToast(getActivity(), error, message);
    }
    
    /**
     * Unlike switchFragment, this leaves the progress dialog up and uses
     * MobileActivity.showFragment.
     */
    public void showFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).showFragment(fragment);
        }
    }
    
    public void reportLoginFail(CodeLoginParam result) {
        AnalyticsLogger.reportEvent("Light_GAME", "login_fail", result.bindType.getValue(), "manual", result.code, 6L);
    }
    
    public void reportSwitchSuccess(AccountBinding.BindType bindType) {
        AnalyticsLogger.reportEvent("Light_GAME", "switch_success", bindType.getValue());
    }
    
    public void logDebug(String message) {
        LightGameLog.logInfo("LightGameLog", "fun_account 账号", message);
    }
    
    /**
     * The Intent carries from as result_code with error_code 0. A user that is not both verified
     * and complete is first saved and passed to RealNameManager with the same codes in a Bundle.
     * The activity finishes here only when that check does not start. A verified, complete user
     * finishes at once.
     */
    public void finishWithUser(User user, String from) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("result_code", from);
        data.putExtra("error_code", 0);
        if (!StringUtils.isEmpty(phoneNumber)) {
            // Spaces are removed first so a formatted number such as "123 4567 8901" still matches
            // the 11-digit mask.
            user.phone = maskPhone(phoneNumber.replace(" ", ""));
        }
        data.putExtra("user", user);
        if (!user.verified || !user.complete) {
            Bundle extra = new Bundle();
            extra.putString("result_code", from);
            extra.putInt("error_code", 0);
            AdsSdkManager.getInstance().saveUser(user, true);
            // A true return leaves the activity open here, with no result set by this method.
            if (!RealNameManager.getInstance().startRealNameCheck(activity, user, extra, true)) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
    
    /**
     * The bind_fail event goes out before the Intent is built. Failure is signalled by error_code,
     * since the activity result is RESULT_OK either way.
     */
    public void finishBindFail(int code, String message, AccountBinding.BindType bindType) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            reportEvent("bind_fail", code, bindType, 6L);
            Intent data = new Intent();
            putResultExtras(data, code, message);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
    
    /**
     * The user is saved and offered to the real-name check just as in finishWithUser. The success
     * flag and user are added on top of the shared bind extras, and the Bundle repeats the
     * visitor_bind code and message.
     */
    public void finishBindSuccess(int code, String message, OpenLoginParam successResult) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        reportEvent("bind_success", code, successResult.bindType, 0L);
        Intent data = new Intent();
        putResultExtras(data, code, message);
        data.putExtra("success", true);
        data.putExtra("user", successResult.user);
        AdsSdkManager.getInstance().saveUser(successResult.user, true);
        Bundle extra = new Bundle();
        extra.putString("result_code", "visitor_bind");
        extra.putInt("error_code", 0);
        extra.putString("error_msg", message);
        if (!RealNameManager.getInstance().startRealNameCheck(activity, successResult.user, extra, true)) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
    
    public void reportEvent(String event, int code, AccountBinding.BindType bindType, long network) {
        // A null bind type drops the event without reporting.
        if (bindType == null) {
            return;
        }
        AnalyticsLogger.reportEvent("Light_GAME", event, bindType.getValue(), code, network);
    }
    
    public final void putResultExtras(Intent data, int code, String message) {
        data.putExtra("error_code", code);
        data.putExtra("error_msg", message);
        // Both bind paths label their result visitor_bind whatever the actual bind type.
        data.putExtra("result_code", "visitor_bind");
    }
    
    /**
     * One dialog is reused. The first call wires onRefresh to request a new captcha, whose
     * CaptchaParam reply refreshes the dialog in handleMessage. Later calls only refresh phone and
     * message. The tag lookup keeps a second copy from being added while one is attached.
     */
    public final void showCaptcha(final AccountBinding result) {
        LightGameLog.logSmsCaptchaHandled();
        if (captchaDialog == null) {
            captchaDialog = CaptchaDialog.create(result.phone, result.captchaType, new CaptchaDialog.Callback() {
                @Override
                public void onRefresh() {
                    loginHelper.requestCaptcha(handler, result.captchaType);
                }
                
                @Override
                public void onVerified(String sms, int what) {
                    onCaptchaVerified(sms, what);
                    dismissCaptcha();
                }
            });
        } else {
            captchaDialog.refresh(result.phone, result.message);
        }
        Fragment captchaFragment = getActivity().getSupportFragmentManager().findFragmentByTag("captcha");
        if (captchaFragment == null) {
            captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
        }
    }
    
    /**
     * Hook for the view that should sit above the keyboard; null disables updateBottomMargin.
     */
    public ViewGroup getBottomContainer() {
        return null;
    }
    
    /**
     * Hook called at the end of applyTheme for subclass views.
     */
    public void onThemeChanged() {
    }
    
    public void updateBottomMargin(int keyboardHeight, ViewGroup innerContainer) {
        if (innerContainer == null) {
            return;
        }
        try {
            // Writing only on change matters because setLayoutParams triggers another layout pass,
            // which calls onGlobalLayout again with the same height.
            if (bottomMargin != keyboardHeight) {
                bottomMargin = keyboardHeight;
                // 重新设置底部内距
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) innerContainer.getLayoutParams();
                // The stored height, already in pixels, is the new bottom margin. The cast needs
                // the container's parent to use margin layout params; if it doesn't, the exception
                // is swallowed and nothing changes.
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
                innerContainer.setLayoutParams(params);
            }
        } catch (Exception e) {
        }
    }
    
    public String getErrorMessage(int error, String defaultMsg) {
        // A non-empty given message always wins.
        if (!StringUtils.isEmpty(defaultMsg)) {
            return defaultMsg;
        }
        // Codes 1201 through 1206 each get a fixed captcha text. Any other code returns the given
        // empty or null value unchanged.
        switch (error) {
        case 1201:
            defaultMsg = "验证码为空，请重试";
            break;
        case 1202:
            defaultMsg = "验证码错误,请重新输入";
            break;
        case 1203:
            defaultMsg = "确认验证码正确性，请稍后重试";
            break;
        case 1204:
            defaultMsg = "确认验证码发送场景的正确性，联系值周人员";
            break;
        case 1205:
            defaultMsg = "验证码发送失败,请稍后重试";
            break;
        case 1206:
            defaultMsg = "验证码发送太频繁,请稍后再试";
            break;
        }
        return defaultMsg;
    }
    
    public static void showToast(Activity activity, int error, String message) {
        // Example: "Wrong code" with 1202 shows "Wrong code(1202)". Code 0 shows the message
        // alone.
        if (!TextUtils.isEmpty(message)) {
            if (error != 0) {
                message += ("(" + error + ")");
            }
            ToastHelper.show(activity, message);
        } else {
            // Without a message, the text comes from AppUtil's resource for the code, and the code
            // is always appended, even 0.
            int messageId = AppUtil.errorMessageResId(error);
            message = activity.getResources().getString(messageId);
            message += ("(" + error + ")");
            ToastHelper.show(activity, message);
        }
    }
    
    /**
     * Arguments use the extra_url, extra_title and index keys. The screen is shown through
     * showFragment, so the progress dialog is not dismissed.
     */
    public void openWebPage(String url, String title, int index) {
        Bundle extras = new Bundle();
        extras.putString("extra_url", url);
        extras.putString("extra_title", title);
        extras.putInt("index", index);
        Fragment fragment = new WebFragment();
        fragment.setArguments(extras);
        showFragment(fragment);
    }
}

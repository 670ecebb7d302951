/*
 * Login-method selection screen: it inflates the layout, binds four login buttons and two
 * legal-page links to string click keys, and routes every click through handleClickType and then
 * dispatchClick. When the LifecycleRegistry token is empty at onCreate, the click is parked in
 * pendingClickType and a progress dialog is shown. Message -1001 then arrives after two seconds,
 * or sooner if the id listener fires, and it either replays the parked click or shows an error.
 * The two OAuth flows hand their code to loginHelper, and the guest flow sends its requests to the
 * handler. Results come back on the handler as message 10 for success and 11 for failure.
 */
package app.login.select;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tracker.core.LifecycleRegistry;
import app.login.api.ApiUrls;
import app.sdk.lg.AnalyticsLogger;
import app.game.platform.account.login.auth.AuthStatus;
import app.login.api.model.AccountBinding.BindType;
import app.login.api.model.PhoneLoginParam;
import app.login.api.model.UserInfoParam;
import app.login.api.request.LoginApi;
import app.account.util.AntiAddiLog;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.game.platform.common.util.check.RestrictionChecker;
import app.account.antiaddiction.RealNameManager;

import app.ads.base.AdsSdkManager;
import app.login.AuthManager;
import app.login.AuthManager.AuthCallback;
import app.log.LightGameLog;
import app.core.sdk.login.ui.select.SmsLoginFragment;

import com.ss.union.login.sdk.activity.MobileActivity;

/**
 * 登录方式选择页面
 */
public class LoginSelectFragment extends BaseLoginFragment implements RestrictionChecker {

    public TextView dyLoginButton;
    public TextView ttLoginButton;
    public TextView visitorLoginButton;
    public TextView smsLoginButton;
    public TextView userAgreementButton;
    public TextView userServiceButton;
    /**
     * Assigned in onActivityCreated. The auth flows and startGuestLogin pass it on, so they depend
     * on that callback having run.
     */
    public Activity activity;
    /**
     * Saved auth status read by startGuestLogin. On some message-11 failure codes it is marked
     * invalid and saved back.
     */
    public AuthStatus authResult;
    /**
     * True once a non-empty token is known. It is set in onCreate, or later by the id listener.
     */
    public boolean initDone;
    /**
     * Holds at most one deferred click. A second click before init overwrites the first, so only
     * the last one is replayed.
     */
    public String pendingClickType;
    /**
     * 游客登录，手机登录，抖音登录，今日头条登录，签署协议，用户协议
     * 初始化未完成时先保存点击类型，等待初始化结果后再分发
     */
    public final void handleClickType(String clickType) {
        // Each early click sends another -1000, so every one shows the dialog and schedules its
        // own -1001. The first -1001 handled removes any that are still queued.
        if (!initDone) {
            pendingClickType = clickType;
            handler.sendEmptyMessage(-1000);
        } else {
            dispatchClick(clickType);
        }
    }

    public final void dispatchClick(final String clickType) {
        logDebug("clickEventDispatch() click_type:" + clickType);
        // A null or empty type does nothing. Unknown types fall through the switch silently. The
        // keys must match the ones set in setClickListeners.
        if (StringUtils.isEmpty(clickType)) {
            return;
        }
        // Matching is exact and case-sensitive, so "user_agree" here is not the "user_agreement"
        // label sent to analytics.
        switch (clickType) {
            case "DOUYIN_AUTH":
                loginDouyin();
                break;
            case "TOUTIAO_AUTH":
                loginToutiao();
                break;
            case "GUEST":
                loginGuest();
                break;
            case "APP_CLOUD_MOBILE":
                loginCloudMobile();
                break;
            case "user_agree":
                showUserAgreement();
                break;
            case "phone_privacy":
                showUserServiceTerm();
                break;
        }
    }

    // 设置各按钮的点击事件
    public final void setClickListeners() {
        // Listeners call handleClickType rather than dispatchClick, so a click made before init is
        // deferred instead of being lost.
        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickType("TOUTIAO_AUTH");
            }
        });
        dyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickType("DOUYIN_AUTH");
            }
        });
        visitorLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickType("GUEST");
            }
        });
        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickType("APP_CLOUD_MOBILE");
            }
        });

        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickType("user_agree");
            }
        });
        userServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClickType("phone_privacy");
            }
        });
    }

    /**
     * Each login entry point logs click_login with its own key before starting the matching flow.
     */
    public final void loginDouyin() {
        AnalyticsLogger.logEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        startDouyinAuth();
    }

    public final void loginToutiao() {
        AnalyticsLogger.logEvent("Light_GAME", "click_login", "TOUTIAO_AUTH");
        startToutiaoAuth();
    }

    public final void loginGuest() {
        AnalyticsLogger.logEvent("Light_GAME", "click_login", "GUEST");
        startGuestLogin();
    }

    public final void loginCloudMobile() {
        AnalyticsLogger.logEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        openSmsLogin();
    }

    public final void showUserServiceTerm() {
        AnalyticsLogger.logEvent("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        // The page title comes from a string resource looked up by name at runtime. The fragment
        // index is passed the same way openSmsLogin passes it.
        openWebPage(ApiUrls.clausePath, getString(ResourceHelper.getInstance().getResourceId("string",
                "tt_ss_user_service_term")), MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
    }

    public final void showUserAgreement() {
        AnalyticsLogger.logEvent("Light_GAME", "click_button", "user_agreement", 0, 1L);
        openWebPage(ApiUrls.dealPath, getString(ResourceHelper.getInstance().getResourceId("string",
                "tt_ss_user_agreement")), MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
    }

    public final void startDouyinAuth() {
        // On success the OAuth code goes to loginHelper.requestCodeLogin with the Douyin bind
        // type, and the reply is posted to handler. On failure the error is shown and login_fail
        // is logged.
        AuthManager.getInstance().dyOauthLogin(activity, new AuthCallback() {
            @Override
            public void onSuccess(final String code) {
                loginHelper.requestCodeLogin(handler, code, BindType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                AnalyticsLogger.logEvent("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", errorCode, 2L);
            }
        });
    }

    public final void openSmsLogin() {
        // Forwards the current actionType so the SMS screen continues the same action as this one.
        final Router.RouterBuilder builder = Router.of(SmsLoginFragment.class);
        builder.putInt("index", MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
        builder.putString("action_type", actionType);
        showFragment(builder.build());
    }

    public final void startToutiaoAuth() {
        AuthManager.getInstance().ttOauthLogin(activity, new AuthCallback() {
            @Override
            public void onSuccess(String code) {
                if (loginHelper != null) {
                    // Same exchange as the Douyin flow, but with the Toutiao bind type. It is
                    // skipped when loginHelper is null.
                    loginHelper.requestCodeLogin(handler, code, BindType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                showError(errorCode, errMsg);
                AnalyticsLogger.logEvent("Light_GAME", "login_fail", "TOUTIAO_AUTH", "manual", errorCode, 1L);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "action_type" key falls back to "action_type_login". With no arguments at all,
        // actionType keeps its inherited value.
        Bundle arguments = getArguments();
        if (arguments != null) {
            actionType = arguments.getString("action_type", "action_type_login");
        }
        // Init counts as done only when the token is non-empty, and handleMessage checks the same
        // condition again.
        initDone = !StringUtils.isEmpty(LifecycleRegistry.getToken());
        if (!initDone) {
            AdsSdkManager.getInstance().addIdListener(new AdsSdkManager.IdListener() {
                @Override
                public void onIdLoad(String newId) {
                    // An empty id is ignored and leaves the two-second timeout in charge. A
                    // non-empty id posts -1001 at once, but -1001 re-checks the token, not this
                    // id.
                    if (!StringUtils.isEmpty(newId)) {
                        initDone = true;
                        handler.sendEmptyMessage(-1001);
                    }
                }
            });
        } else {
            // When init is already done, the window_show event is logged here. Otherwise it is
            // logged after a successful -1001.
            AnalyticsLogger.logEvent("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by name through ResourceHelper, so a renamed
        // resource only shows up when this runs.
        View fragmentView = inflater.inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_tt_ss_login_select_layout"), container, false);
        ttLoginButton = (TextView) fragmentView.findViewById(ResourceHelper.getInstance().getResourceId("id",
                "tt_login_btn"));
        dyLoginButton = (TextView) fragmentView.findViewById(ResourceHelper.getInstance().getResourceId("id",
                "dy_login_btn"));
        visitorLoginButton = (TextView) fragmentView.findViewById(ResourceHelper.getInstance().getResourceId("id",
                "visitor_login_btn"));
        smsLoginButton = (TextView) fragmentView.findViewById(ResourceHelper.getInstance().getResourceId("id",
                "sms_login_btn"));
        userAgreementButton = (TextView) fragmentView.findViewById(ResourceHelper.getInstance().getResourceId("id",
                "btn_user_agreement"));
        userServiceButton = (TextView) fragmentView.findViewById(ResourceHelper.getInstance().getResourceId("id",
                "btn_user_service"));
        //添加下划线
        underlineText(userAgreementButton);
        underlineText(userServiceButton);
        // Listeners are bound after all six views have been looked up.
        setClickListeners();
        return fragmentView;
    }

    public final void underlineText(TextView textView) {
        // setFlags replaces the whole flag set, which drops anti-aliasing, so the next line turns
        // it back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment has left its activity are dropped, because the
        // branches below call getActivity().
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case -1001:
                // Example: a click at 0 ms schedules -1001 for 2000 ms, and the listener posts
                // -1001 at 500 ms. The 500 ms message runs and removes the 2000 ms one, so the
                // click is replayed only once.
                handler.removeMessages(-1001);
                dismissProgress();
                if (StringUtils.isEmpty(LifecycleRegistry.getToken())) {
                    // The pending type is not cleared here, but the next click overwrites it
                    // anyway.
                    showError(-25, "获取初始化信息失败,请稍后重试");
                } else {
                    // With no click pending this passes null, which dispatchClick ignores, so only
                    // window_show is logged.
                    dispatchClick(pendingClickType);
                    pendingClickType = null;
                    AnalyticsLogger.logEvent("Light_GAME", "window_show", "login");
                }
                break;
            case -1000:
                showProgressDialog();
                // The two-second timeout runs even if the id never arrives, and -1001 then reports
                // the failure.
                handler.sendMessageDelayed(Message.obtain(handler, -1001), 2000L);
                break;
            case 10: {
                // Only a UserInfoParam is handled here. Any other payload goes to the base class.
                if (msg.obj instanceof UserInfoParam) {
                    dismissProgress();
                    UserInfoParam result = (UserInfoParam) msg.obj;
                    AnalyticsLogger.logEvent("Light_GAME", "login_success", "GUEST", "manual");
                    finishWithUser(result.user, "login");
                } else {
                    super.handleMessage(msg);
                }
                break;
            }
            // Failure path. It always dismisses the dialog that startGuestLogin or the init wait
            // put up.
            case 11: {
                dismissProgress();
                Object obj = msg.obj;
                if (obj instanceof UserInfoParam) {
                    UserInfoParam result = (UserInfoParam) msg.obj;
                    handleLoginFailure(result);
                } else if (obj instanceof PhoneLoginParam) {
                    PhoneLoginParam error = (PhoneLoginParam) msg.obj;
                    // For these three codes the saved auth status is marked invalid, persisted,
                    // and the flow falls back to a guest user-info request. That result returns
                    // here as message 10 or 11. Every other code just shows the error, and both
                    // paths log the failure.
                    if (error.code == 10000
                            || error.code == 10001
                            || error.code == 10010) {
                        if (authResult != null) {
                            authResult.valid = false;
                            AdsSdkManager.getInstance().saveAuthStatus(getActivity(), authResult);
                        }
                        LoginApi.requestUserInfo(getActivity().getApplicationContext(), handler);
                    } else {
                        showError(error.code, error.message);
                    }
                    AnalyticsLogger.logEvent("Light_GAME", "login_fail", getAuthType(error.type), "manual", error.code, 6L, error.extra);
                    LightGameLog.logVisitorLoginFallback(error.code, error.message);
                } else {
                    super.handleMessage(msg);
                }
                break;
            }
        }
    }

    public final void startGuestLogin() {
        showProgressDialog();
        // A valid saved status triggers a phone login with its userId, accessToken and the current
        // token. A missing or invalid status makes a plain guest user-info request. Either reply
        // arrives on handler, which dismisses the dialog shown above.
        authResult = AdsSdkManager.getInstance().checkAuthStatus(activity);
        if (authResult != null && authResult.valid) {
            LightGameLog.logAutoLoginSelect();
            AnalyticsLogger.logEvent("Light_GAME", "auto_login", "GUEST");
            LoginApi.requestPhoneLogin(activity.getApplicationContext(), handler, authResult.user.userId, authResult.user.accessToken, LifecycleRegistry.getToken());
        } else {
            // 游客登录
            LightGameLog.logVisitorLoginSelect();
            LoginApi.requestUserInfo(activity.getApplicationContext(), handler);
        }
    }

    @Override
    public boolean isRestricted() {
        // Reports a restriction whenever AntiAddiLog is disabled.
        return !AntiAddiLog.isEnabled();
    }

    public final void handleLoginFailure(UserInfoParam result) {
        // The failure is logged before the branch, so every code, including 50000, is recorded.
        int code = result.code;
        AnalyticsLogger.logEvent("Light_GAME", "login_fail", "GUEST",
                "manual", code, 6L, result.extra);
        switch (code) {
            // Code 50000 opens real-name verification instead of showing an error message.
            case 50000:
                RealNameManager.getInstance().startRealNameVerification(getActivity());
                break;
            default:
                //错误码信息
                showError(result.code, result.message);
                break;
        }
    }
}

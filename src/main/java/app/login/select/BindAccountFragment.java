/*
 * Shows the account-binding screen, which offers three ways to bind: two OAuth flows through
 * AuthManager and a jump to an SMS screen, plus two legal-text links and a close button. For the
 * OAuth routes, the token returned on success is sent with the open id from AdsSdkManager to
 * loginHelper.requestOpenLogin, and bindHandler receives the reply. bindHandler is created in
 * onActivityCreated, so that must run before any bind tap can deliver a reply to it. Closing the
 * screen or pressing back ends binding through finishBindFail with code -1004. Each step logs an
 * analytics event under the "Light_GAME" category.
 */
package app.login.select;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.ads.base.AdsSdkManager;
import app.login.AuthManager;
import app.sdk.lg.AnalyticsLogger;
import app.login.api.ApiUrls;
import app.core.sdk.login.ui.select.SmsLoginFragment;
import app.login.api.model.AccountBinding;

import com.ss.union.login.sdk.activity.MobileActivity;

public class BindAccountFragment extends BaseLoginFragment implements AntiAddiHandler.Callback {
    public ImageView mCloseBtn;
    public ImageView mTtBindBtn;
    public ImageView mDyBindBtn;
    public ImageView mSmsBindBtn;
    public TextView mTtBindTv;
    public TextView mDyBindTv;
    public TextView mSmsBindTv;
    public TextView mAgreementBtn;
    public TextView mServiceBtn;

    /**
     * Wraps this fragment as the AntiAddiHandler.Callback and is the target for bind results. It
     * stays null if onActivityCreated finds no activity.
     */
    public AntiAddiHandler bindHandler;
    /**
     * Cached host activity passed to the OAuth calls. It is null until onActivityCreated runs, and
     * stays null if the fragment was not attached.
     */
    public Activity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // With no host activity, return before creating bindHandler and before the window_show
        // event, so neither happens for a detached fragment.
        if (activity == null){
            return;
        }
        bindHandler = new AntiAddiHandler(this);
        logEvent("window_show", "bind_account");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by resource name through ResourceHelper, so
        // these strings must match the resource names exactly.
        int id = ResourceHelper.getInstance().getId("layout", "lg_tt_ss_bind_account_layout");
        View root = inflater.inflate(id,container,false);
        mCloseBtn = root.findViewById(ResourceHelper.getInstance().getId("id", "btn_close"));
        mTtBindBtn = root.findViewById(ResourceHelper.getInstance().getId("id", "tt_bind_btn"));
        mDyBindBtn = root.findViewById(ResourceHelper.getInstance().getId("id", "dy_bind_btn"));
        mSmsBindBtn = root.findViewById(ResourceHelper.getInstance().getId("id", "sms_bind_btn"));
        mTtBindTv = root.findViewById(ResourceHelper.getInstance().getId("id", "tt_bind_tv"));
        mDyBindTv = root.findViewById(ResourceHelper.getInstance().getId("id", "dy_bind_tv"));
        mSmsBindTv = root.findViewById(ResourceHelper.getInstance().getId("id", "sms_bind_tv"));
        mAgreementBtn = root.findViewById(ResourceHelper.getInstance().getId("id", "btn_user_agreement"));
        mServiceBtn = root.findViewById(ResourceHelper.getInstance().getId("id", "btn_user_service"));
        // Underline the two legal links so they read as links. See underlineText for why the order
        // of its paint calls matters.
        underlineText(mAgreementBtn);
        underlineText(mServiceBtn);
        // Must run after every findViewById above, because each listener dereferences these view
        // fields.
        setClickListeners();
        return root;
    }

    public final void setClickListeners() {
        // The close button takes the same cancel path as onBackPressed, so both report -1004.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performCancel(BindAccountFragment.this);
            }
        });

        mTtBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindToutiao(BindAccountFragment.this);
            }
        });

        mDyBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDouyin(BindAccountFragment.this);
            }
        });

        mSmsBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindSms(BindAccountFragment.this);
            }
        });

        // Each text label repeats the action of the icon beside it, so tapping either one starts
        // the same bind.
        mTtBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindToutiao(BindAccountFragment.this);
            }
        });

        mDyBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindDouyin(BindAccountFragment.this);
            }
        });

        mSmsBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindSms(BindAccountFragment.this);
            }
        });
        mAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike logEvent, this uses the five-argument log call, with extra values 0 and
                // 3L.
                AnalyticsLogger.log("Light_GAME", "click_button", "user_agreement", 0, 3L);
                // Opens the agreement page with its localized title and the index constant for
                // this bind screen.
                openWebPage(ApiUrls.dealPath,
                        getString(ResourceHelper.getInstance().getId("string", "tt_ss_user_agreement")), MobileActivity.VISITOR_BIND_FRAGMENT_INDEX);
            }
        });

        mServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("Light_GAME", "click_button", "phone_privacy", 0, 3L);
                openWebPage(ApiUrls.clausePath,
                        getString(ResourceHelper.getInstance().getId("string", "tt_ss_user_service_term")), MobileActivity.VISITOR_BIND_FRAGMENT_INDEX);
            }
        });
    }

    //绑定今日头条帐号
    public static void bindToutiao(BindAccountFragment fragment){
        // Static forwarder used by the anonymous listeners to reach the instance method.
        fragment.ttbindAccount();
    }

    public final void ttbindAccount() {
        logEvent("click_bind", "TOUTIAO_AUTH");
        // Uses the cached activity. If onActivityCreated returned early, this is null.
        AuthManager.getInstance().ttOauthLogin(activity, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String token) {
                // On success, the OAuth token plus the current open id are sent as a TT-type bind
                // request, and the reply goes to bindHandler.
                loginHelper.requestOpenLogin(bindHandler,
                        AccountBinding.BindType.LOGIN_TYPE_TT, AdsSdkManager.getInstance().getOpenId(), token);
            }

            @Override
            public void onFail(int code, String msg) {
                showError(code, msg);
                // On failure, show the error and report it with the bind type. The trailing 1L
                // here versus 2L in the DY flow tells the two routes apart in the report.
                reportEvent("bind_fail", code, AccountBinding.BindType.LOGIN_TYPE_TT, 1L);
            }
        });
    }

    //绑定抖音帐号
    public static void bindDouyin(BindAccountFragment fragment){
        fragment.dybindAccount();
    }

    public final void dybindAccount() {
        logEvent("click_bind", "DOUYIN_AUTH");
        // Same flow as ttbindAccount, but uses dyOauthLogin and the DY bind type.
        AuthManager.getInstance().dyOauthLogin(activity, new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String token) {
                loginHelper.requestOpenLogin(bindHandler,
                        AccountBinding.BindType.LOGIN_TYPE_DY, AdsSdkManager.getInstance().getOpenId(), token);
            }

            @Override
            public void onFail(int code, String msg) {
                showError(code, msg);
                reportEvent("bind_fail", code, AccountBinding.BindType.LOGIN_TYPE_DY, 2L);
            }
        });
    }

    //跳转到绑定手机帐号
    public static void bindSms(BindAccountFragment fragment){
        fragment.smsBind();
    }

    public final void smsBind() {
        logDebug("smsBind()");
        logEvent("click_bind", "APP_CLOUD_MOBILE");
        // The SMS route makes no OAuth call. It opens SmsLoginFragment with action_type
        // "action_type_bind", so that screen binds instead of logging in, and passes
        // LOGIN_SELECT_FRAGMENT_INDEX as "index".
        Router.RouterBuilder builder = Router.of(SmsLoginFragment.class);
        builder.put("index", MobileActivity.LOGIN_SELECT_FRAGMENT_INDEX);
        builder.put("action_type", "action_type_bind");
        showFragment(builder.build());
    }

    //cancel binding
    public static void performCancel(BindAccountFragment fragment){
        fragment.cancelBinding();
    }

    public final void cancelBinding() {
        logEvent("click_button", "close_bind_account_window");
        // Cancelling reports failure code -1004 with a fixed message and no extra data.
        finishBindFail(-1004, "取消绑定", null);
    }

    @Override
    public void handleMessage(Message msg) {
        // There is no handling of its own here; bind replies posted to bindHandler are processed
        // by the base class.
        super.handleMessage(msg);
    }

    public final void underlineText(TextView textView) {
        // setFlags replaces every paint flag with the underline flag alone, which clears
        // anti-aliasing. That is why setAntiAlias must come after it; the reverse order would lose
        // anti-aliasing.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线并抗锯齿
        textView.getPaint().setAntiAlias(true);
    }

    @Override
    public boolean onBackPressed(){
        // Returning true consumes the back press, so the host does not pop the screen and binding
        // ends as a cancel.
        cancelBinding();
        return true;
    }

    /**
     * Two-argument shorthand for analytics events in the "Light_GAME" category.
     */
    public final void logEvent(String subType, String msg) {
        AnalyticsLogger.log("Light_GAME", subType, msg);
    }
}

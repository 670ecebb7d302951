/*
 * Hosts the SDK's login, account-switch, visitor-bind, announcement, screen-capture,
 * video-preview, real-name, anti-addiction and payment screens inside one activity, showing each
 * as a fragment in a single container. Static start methods put a flow-type code and that flow's
 * extras into a launch built by FlowNavigator. initView, and onNewIntent when the activity is
 * relaunched, read the code back, and dispatchFlow maps it to one fragment shown through
 * replaceFragment. The login-related flows set LoginManager's shared loginInProgress flag, which
 * onDestroy clears. Back presses go first to ActivityUtil, then pop the fragment back stack, and
 * finish with RESULT_OK once the stack is empty.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.base.AdsSdkManager;
import app.effect.loader.capture.ScreenCaptureFragment;
import app.core.sdk.login.ui.api.FlowNavigator;
import app.login.select.Router;
import app.core.sdk.login.ui.select.AntiAddiFragment;
import app.core.sdk.login.ui.select.AnnounceFragment;
import app.login.select.BaseLoginFragment;
import app.login.select.BindAccountFragment;
import app.login.select.LoginSelectFragment;
import app.login.select.PayFragment;
import app.core.sdk.login.ui.select.RealNameFragment;
import app.core.sdk.login.ui.select.SmsLoginFragment;
import app.core.sdk.login.ui.select.SwitchAccountFragment;
import app.core.sdk.login.ui.select.SwitchAccountLoggedInFragment;
import app.core.sdk.login.ui.select.SwitchAccountSmsFragment;
import app.video.preview.HqVideoPreviewFragment;
import app.video.preview.MvPreviewFragment;
import app.video.preview.VideoPreviewFragment;

import app.account.util.ActivityUtil;
import app.account.util.AntiAddiLog;
import app.account.util.ResourceHelper;
import app.fragmentresult.LoginManager;

import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.activity.BaseActivity;

import java.util.ArrayList;

public class MobileActivity extends BaseActivity {
    /**
     * Keys and values for the result data this flow reports to its caller; the shown code only
     * calls setResult without data, so they are read and written by the hosted fragments or their
     * callers.
     */
    public static final String ACTIVITY_RESULT_ACTION_CODE = "result_code";
    public static final String ACTIVITY_RESULT_ERROR_CODE = "error_code";
    public static final String ACTIVITY_RESULT_ERROR_MSG = "error_msg";

    public static final String ACTIVITY_RESULT_MESSAGE = "result_msg";

    public static final String ACTIVITY_RESULT_CODE_LOGIN = "login";
    public static final String ACTIVITY_RESULT_CODE_SWITCH_ACCOUNT = "switch_account";

    public static final String ACTIVITY_RESULT_CODE_VISITOR_BIND = "visitor_bind";

    public static final String ACTIVITY_RESULT_CODE_RL_AUTHENTICATION = "authentication";

    public static final String ACTIVITY_RESULT_CODE_PAY = "result_pay";

    public static final String ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC = "guest_fail_real_name_suc";
    public static final String ACTIVITY_RESULT_CODE_SHARE_MV = "activity_result_code_share_mv";
    public static final String ACTIVITY_RESULT_CODE_DOUYIN_SUCCESS = "dy_share_success";
    public static final String ACTIVITY_RESULT_CODE_DOUYIN_FAILE = "dy_share_fail";
    public static final String TAG = MobileActivity.class.getSimpleName();
    /**
     * Boolean extra read in initView; only when it is true is the window background swapped for
     * the transparent color resource.
     */
    public static final String KEY_IS_BG_TRANSPARENT = "bg_transparent";
    /**
     * Intent extra holding one of the FLOW_ constants below; initView and onNewIntent fall back to
     * FLOW_LOGIN when it is absent.
     */
    public static final String BUNDLE_FLOW_TYPE = "flow_type";
    public static final String BUNDLE_PATH = "path";

    public static final String BUNDLE_HQ = "hq_video";

    /**
     * Flow-type codes chosen through BUNDLE_FLOW_TYPE. FLOW_LOGIN and FLOW_MV_PREVIEW have no case
     * in dispatchFlow, so they reach its default branch.
     */
    public static final int FLOW_LOGIN = 9;
    public static final int FLOW_LOGIN_SELECT_CODE = 10;
    public static final int FLOW_LOGIN_SWITCH_ACCOUNT = 11;

    public static final int FLOW_VISITOR_BIND_ACCOUNT = 12;

    public static final int FLOW_ANNOUNCE_CODE = 13;

    public static final int FLOW_QUICK_LOGIN_CODE = 14;

    public static final int FLOW_SCREEN_RECORD = 15;
    public static final int FLOW_VIDEO_PREVIEW = 16;

    public static final int FLOW_REAL_NAME = 17;
    public static final int FLOW_ANTI_ADDI = 18;
    public static final int FLOW_PAY = 19;

    public static final String BUNDLE_CAPTCHA_SCENARIO = "captcha_scenario";

    public static final String BUNDLE_CAPTCHA_DATA = "captcha_data";

    public static final String BUNDLE_PATHS = "paths";
    public static final String BUNDLE_SHARE_TYPE = "type";
    public static final String BUNDLE_CONIFG_CHANGE = "config_change";

    public static final int FLOW_MV_PREVIEW = 20;

    public static final String BUNDLE_ANNOUNCE_KEY = "announces";

    /**
     * Argument keys and action-type values put into fragment arguments; the switch and
     * login-select routes pass FRAGMENT_KEY_ACTION_TYPE with the matching FRAGMENT_ACTION_TYPE_
     * value.
     */
    public static final String FRAGMENT_KEY_ACTION_TYPE= "action_type";
    public static final String FRAGMENT_KEY_CURRENT_TIME = "current_time";
    public static final String FRAGMENT_KEY_FROM_INDEX = "index";
    public static final String FRAGMENT_KEY_MOBILE = "mobile";
    public static final String FRAGMENT_KEY_RETRY_TIME = "retry_time";
    public static final String FRAGMENT_KEY_SUCCESS = "success";
    public static final String FRAGMENT_KEY_USER = "user";

    public static final String FRAGMENT_ACTION_TYPE_LOGIN = "action_type_login";
    public static final String FRAGMENT_ACTION_TYPE_SWITCH = "action_type_switch";
    public static final String FRAGMENT_ACTION_TYPE_BIND= "action_type_bind";

    /**
     * Shared launcher for flows needing no extra data: only the flow type and request code are
     * set.
     */
    public static void startFlow(Activity activity, int requestCode, int flowType) {
        FlowNavigator.Builder.from(activity)
                .target(MobileActivity.class)
                .putExtra(BUNDLE_FLOW_TYPE, flowType)
                .requestCode(requestCode)
                .start();
    }

    public static void startLoginSelect(Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_LOGIN_SELECT_CODE);
    }

    public static void startSwitchAccount(Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_LOGIN_SWITCH_ACCOUNT);
    }

    public static void startVisitorBind(Activity activity, int requestCode) {
        startFlow(activity, requestCode, FLOW_VISITOR_BIND_ACCOUNT);
    }

    /**
     * Announcements travel as a parcelable list under BUNDLE_ANNOUNCE_KEY and are read back in the
     * FLOW_ANNOUNCE_CODE branch of dispatchFlow.
     */
    public static void startAnnounce(Context context, int requestCode, ArrayList<AnnounceInfo> datas) {
        startFlowWithAnnounces(context, requestCode, FLOW_ANNOUNCE_CODE, datas);
    }

    /**
     * Screen recording is the one shown flow that passes true for the transparent background.
     */
    public static void startScreenRecord(Activity activity, int requestCode) {
        startFlowTransparent(activity, requestCode, FLOW_SCREEN_RECORD, true);
    }

    public static void startFlowTransparent(Activity activity, int requestCode, int flowType, boolean isbgTransparent) {
        FlowNavigator.Builder.from(activity)
                .target(MobileActivity.class)
                .putExtra(BUNDLE_FLOW_TYPE, flowType)
                .putExtra(KEY_IS_BG_TRANSPARENT, isbgTransparent)
                .requestCode(requestCode)
                .start();
    }

    public static void startRealName(Context context, int requestCode, User user, boolean fromLogin, Bundle bundle, boolean canNotClosed, int realNameType) {
        FlowNavigator.Builder builder;
        // Picks the Activity overload when one is available and the Context overload otherwise, so
        // callers can start real-name checks from a non-activity context.
        if (context instanceof Activity) {
            builder = FlowNavigator.Builder.from((Activity) context);
        } else {
            builder = FlowNavigator.Builder.from(context);
        }

        // The caller's bundle is added after the named extras; the FLOW_REAL_NAME branch later
        // hands every extra of the intent to RealNameFragment.
        builder.target(MobileActivity.class)
                .putExtra(BUNDLE_FLOW_TYPE, FLOW_REAL_NAME)
                .putExtra("user", user)
                .putExtra("can_not_closed", canNotClosed)
                .putExtra("from_login", fromLogin)
                .putExtra("real_name_type", realNameType)
                .requestCode(requestCode)
                .putExtras(bundle)
                .start();
    }

    /**
     * Uses FLOW_ANTI_ADDI itself as the request code; the "type" extra reaches AntiAddiFragment
     * through the whole extras bundle.
     */
    public static void startAntiAddi(Context context, int type) {
        FlowNavigator.Builder.from(context)
                .target(MobileActivity.class)
                .putExtra(BUNDLE_FLOW_TYPE, FLOW_ANTI_ADDI)
                .putExtra("type", type)
                .requestCode(FLOW_ANTI_ADDI)
                .start();
    }

    /**
     * Uses FLOW_PAY as the request code and a fixed title string under "pay_title"; the four
     * string extras are read back by key in dispatchFlow.
     */
    public static void startPay(Activity activity, String cash_desk_h5_url, String order_no, String refer) {
        FlowNavigator.Builder.from(activity)
                .target(MobileActivity.class)
                .putExtra(BUNDLE_FLOW_TYPE, FLOW_PAY)
                .putExtra("cash_desk_h5_url", cash_desk_h5_url)
                .putExtra("order_no", order_no)
                .putExtra("refer", refer)
                .putExtra("pay_title", "收银台")
                .requestCode(FLOW_PAY)
                .start();

    }

    public static void startFlowWithAnnounces(Context context, int requestCode, int flowType, ArrayList<AnnounceInfo> datas) {
        FlowNavigator.Builder.from(context)
                .target(MobileActivity.class)
                .putExtra(BUNDLE_FLOW_TYPE, flowType)
                .putExtra(BUNDLE_ANNOUNCE_KEY, datas)
                .requestCode(requestCode)
                .start();
    }

    @Override
    public int getLayoutId() {

        // Resolves the layout by name at run time through ResourceHelper rather than through a
        // generated R constant; VideoPreviewActivity uses the same layout.
        return ResourceHelper.getInstance().getResId("layout", "lg_mobile_activity");
    }

    @Override
    public void initView() {
        super.initView();
        // Resizing the window for the soft keyboard keeps input fields of the login and SMS
        // screens visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getIntent().getBooleanExtra(KEY_IS_BG_TRANSPARENT, false)) {
            getWindow().setBackgroundDrawableResource(ResourceHelper.getInstance().getResId("color", "transparent"));
        }
        // With no flow type in the intent the value is FLOW_LOGIN (9), which dispatchFlow has no
        // case for, so the activity sets RESULT_OK and finishes at once.
        int flowType = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);
        dispatchFlow(getIntent(), flowType);
    }

    /**
     * Maps a flow code to one fragment and shows it. Each of the four login-related branches sets
     * loginInProgress before showing its screen. Any code without a case finishes the activity
     * with RESULT_OK.
     */
    public final void dispatchFlow(Intent intent, int flowType) {
        switch (flowType) {
            case FLOW_LOGIN_SELECT_CODE:
                LoginManager.getInstance().loginInProgress = true;
                Router.RouterBuilder builder = Router.with(LoginSelectFragment.class);
                builder.putArgument(FRAGMENT_KEY_ACTION_TYPE , FRAGMENT_ACTION_TYPE_LOGIN);
                showFragment(builder.build());
                break;
            case FLOW_LOGIN_SWITCH_ACCOUNT:
                LoginManager.getInstance().loginInProgress = true;
                showSwitchAccountPage();
                break;
            case FLOW_VISITOR_BIND_ACCOUNT:
                LoginManager.getInstance().loginInProgress = true;
                showFragment(new BindAccountFragment());
                break;
            case FLOW_QUICK_LOGIN_CODE:
                LoginManager.getInstance().loginInProgress = true;
                showFragment(new SmsLoginFragment());
                break;
            case FLOW_ANNOUNCE_CODE:
                // The list may be null if the extra is missing; it is passed on as is, with 0 as
                // the second argument.
                ArrayList<AnnounceInfo> infos = intent.getParcelableArrayListExtra(BUNDLE_ANNOUNCE_KEY);
                showFragment(AnnounceFragment.newInstance(infos, 0));
                break;
            case FLOW_SCREEN_RECORD:
                showFragment(new ScreenCaptureFragment());
                break;
            case FLOW_VIDEO_PREVIEW:
                // The share type picks the preview: 1 reads a single path, 2 the parcelable under
                // BUNDLE_HQ, 3 the path array; with any other type, 0 included, no fragment is
                // shown.
                if (intent != null) {
                    int type = intent.getIntExtra(BUNDLE_SHARE_TYPE, 0);
                    switch (type) {
                        case 1:
                            String path = intent.getStringExtra(BUNDLE_PATH);
                            showFragment(VideoPreviewFragment.newInstance(path, type));
                            break;
                        case 2:
                            showFragment(HqVideoPreviewFragment.newInstance(type, intent.getParcelableExtra(BUNDLE_HQ)));
                            break;
                        case 3:
                            showFragment(MvPreviewFragment.newInstance(intent.getStringArrayExtra(BUNDLE_PATHS), type));
                            break;
                    }
                }
                break;
            case FLOW_REAL_NAME:
                // bundle stays null when the intent is null, and RealNameFragment.newInstance
                // receives that null.
                Bundle bundle = null;
                if (intent != null) {
                    bundle = intent.getExtras();
                }
                showFragment(RealNameFragment.newInstance(bundle));
                break;
            case FLOW_ANTI_ADDI:
                Router.RouterBuilder rb = Router.with(AntiAddiFragment.class);
                rb.putArguments(intent.getExtras());
                showFragment(rb.build());
                break;
            case FLOW_PAY:
                showFragment(PayFragment.newInstance(intent.getStringExtra("cash_desk_h5_url"),
                        intent.getStringExtra("order_no"),
                        intent.getStringExtra("refer"),
                        intent.getStringExtra("pay_title")));
                break;
            default:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Fragment index codes; getFragmentClass maps only 1, 3, 5, 7 and 8 to a class.
     */
    public static final int LOGIN_SELECT_FRAGMENT_INDEX = 1;
    public static final int BROWSER_FRAGMENT_INDEX = 2;
    public static final int SMS_CODE_LOGIN_FRAGMENT_INDEX = 3;
    public static final int SMS_CODE_FRAGMENT_INDEX = 4;
    public static final int SWITCH_ACCOUNT_FRAGMENT_INDEX = 5;
    public static final int WARNING_FRAGMENT_INDEX = 6;
    public static final int VISITOR_BIND_FRAGMENT_INDEX = 7;
    public static final int SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX = 8;
    public static final int ANTI_ADDI_FRAGMENT_INDEX = 9;


    public final boolean isLoggedIn() {
        return AdsSdkManager.getInstance().isLoggedIn();
    }

    /**
     * Chooses the switch-account screen from the SDK-wide login state: a logged-in user gets
     * SwitchAccountLoggedInFragment, otherwise SwitchAccountFragment, both tagged with the switch
     * action type.
     */
    public final void showSwitchAccountPage() {
        if (isLoggedIn()) {
            Router.RouterBuilder builder = Router.with(SwitchAccountLoggedInFragment.class);
            builder.putArgument(FRAGMENT_KEY_ACTION_TYPE , FRAGMENT_ACTION_TYPE_SWITCH);
            showFragment(builder.build());
        } else {
            Router.RouterBuilder builder = Router.with(SwitchAccountFragment.class);
            builder.putArgument(FRAGMENT_KEY_ACTION_TYPE , FRAGMENT_ACTION_TYPE_SWITCH);
            showFragment(builder.build());
        }
    }

    /**
     * Returns null for any index without a case, including 2, 4, 6 and 9, so callers must check
     * the result.
     */
    public static Class<? extends BaseLoginFragment> getFragmentClass(int index) {
        switch (index) {
            case LOGIN_SELECT_FRAGMENT_INDEX: {
                return LoginSelectFragment.class;
            }
            case SMS_CODE_LOGIN_FRAGMENT_INDEX: {
                return SmsLoginFragment.class;
            }
            case SWITCH_ACCOUNT_FRAGMENT_INDEX: {
                return SwitchAccountFragment.class;
            }
            case VISITOR_BIND_FRAGMENT_INDEX: {
                return BindAccountFragment.class;
            }
            case SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX: {
                return SwitchAccountSmsFragment.class;
            }
        }

        return null;
    }

    public void showFragment(Fragment fragment) {
        // Always calls with allowBack false, so the fragment is always committed and never
        // replaced by a pop.
        replaceFragment(fragment, false);
    }

    /**
     * With no fragments yet, the first fragment is placed without a back-stack entry, so a back
     * press on it finds an empty stack and finishes the activity. Later fragments are added to the
     * back stack. If allowBack is true and the stack has entries, the top entry is popped and the
     * given fragment is not shown.
     */
    public void replaceFragment(Fragment fragment, boolean allowBack) {
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, as can happen when onNewIntent dispatches a flow.
            beginAnimatedTransaction()
                    .replace(ResourceHelper.getInstance().getResId("id", "fragment_container"), fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            if (allowBack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                popFragment();
            } else {
                beginAnimatedTransaction()
                        .replace(ResourceHelper.getInstance().getResId("id", "fragment_container"), fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * The four animations are, in order, enter, exit, pop-enter and pop-exit, so forward steps
     * slide right-to-left and back steps slide the other way.
     */
    public final FragmentTransaction beginAnimatedTransaction() {
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        ResourceHelper.getInstance().getResId("anim", "slide_in_right"),
                        ResourceHelper.getInstance().getResId("anim", "slide_out_left"),
                        ResourceHelper.getInstance().getResId("anim", "slide_in_left"),
                        ResourceHelper.getInstance().getResId("anim", "slide_out_right")
                );
    }

    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // ActivityUtil gets the first chance to consume the press; only when it returns false does
        // the stack logic below run.
        boolean handled = ActivityUtil.handleBackPressed(this);
        if (!handled) {
            // An empty back stack means the first fragment is showing, so the flow ends with
            // RESULT_OK through FlowNavigator instead of the default finish.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(Activity.RESULT_OK);
                FlowNavigator.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // A relaunch with a new intent dispatches that intent's flow, and its fragment is pushed
        // onto the existing back stack because fragments are already present.
        dispatchFlow(data, data.getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN));
        AntiAddiLog.log(TAG , "inittype:");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set by the login-related flows in dispatchFlow, whichever way the
        // activity ends.
        LoginManager.getInstance().loginInProgress = false;
    }
}

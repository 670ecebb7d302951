/*
 * Full-screen host for the video-preview fragments that MobileActivity can also show. Its three
 * start methods tag the launch with FLOW_VIDEO_PREVIEW and a share type together with either a
 * single path, a path array or an HqVideoInfo. onCreate locks the window to the orientation it
 * opens in, inflates the shared layout, then initFlow reads the intent and dispatchFlow picks the
 * fragment by share type. Fragments go through the same replace, animate and back-stack logic as
 * MobileActivity, and a back press with an empty stack finishes with RESULT_OK.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.core.sdk.login.ui.api.FlowNavigator;
import app.video.preview.HqVideoPreviewFragment;
import app.video.preview.MvPreviewFragment;
import app.video.preview.VideoPreviewFragment;

import app.account.util.ActivityUtil;
import app.account.util.ResourceHelper;
import app.account.util.ViewUtils;

import com.ss.union.game.sdk.model.HqVideoInfo;

public class VideoPreviewActivity extends FragmentActivity{

    /**
     * The type argument must be 1 for the path to be read; dispatchFlow ignores the path for other
     * types.
     */
    public static void startVideoPreview(Activity activity, int type, String path, int requestCode) {
        FlowNavigator.Builder.from(activity)
                .target(VideoPreviewActivity.class)
                .putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW)
                .putExtra(MobileActivity.BUNDLE_PATH, path)
                .putExtra(MobileActivity.BUNDLE_SHARE_TYPE, type)
                .requestCode(requestCode)
                .start();
    }

    /**
     * Pairs with share type 3, the only type that reads BUNDLE_PATHS.
     */
    public static void startVideoPreviewPaths(Activity activity, int type, String[] paths, int requestCode) {
        FlowNavigator.Builder.from(activity)
                .target(VideoPreviewActivity.class)
                .putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW)
                .putExtra(MobileActivity.BUNDLE_PATHS, paths)
                .putExtra(MobileActivity.BUNDLE_SHARE_TYPE, type)
                .requestCode(requestCode)
                .start();
    }

    /**
     * Pairs with share type 2, the only type that reads the BUNDLE_HQ parcelable.
     */
    public static void startVideoPreviewHq(Activity activity, int type, HqVideoInfo bean, int requestCode) {
        FlowNavigator.Builder.from(activity)
                .target(VideoPreviewActivity.class)
                .putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW)
                .putExtra(MobileActivity.BUNDLE_HQ, bean)
                .putExtra(MobileActivity.BUNDLE_SHARE_TYPE, type)
                .requestCode(requestCode)
                .start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // so the orientation checks come first. A landscape start gets no title bar, full screen
        // and a locked landscape orientation; a portrait start is locked to portrait and set up by
        // ViewUtils.setupPortrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            //横屏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewUtils.setupPortrait(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initFlow();
    }

    public int getLayoutId() {
        return ResourceHelper.getInstance().getResId("layout", "lg_mobile_activity");
    }

    public void initFlow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Defaults to FLOW_VIDEO_PREVIEW, so an intent missing the flow type still shows a
        // preview; any other flow code finishes the activity.
        int flowType = getIntent().getIntExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_VIDEO_PREVIEW);
        dispatchFlow(flowType);

    }

    public final void dispatchFlow(int flowType) {
        switch (flowType) {
            case MobileActivity.FLOW_VIDEO_PREVIEW:
                Intent intent = getIntent();
                if (intent != null) {
                    // The share type defaults to 0, which matches no case, leaving the container
                    // empty while the activity stays open.
                    int type = intent.getIntExtra(MobileActivity.BUNDLE_SHARE_TYPE, 0);
                    switch (type) {
                        case 1:
                            String path = intent.getStringExtra(MobileActivity.BUNDLE_PATH);
                            showFragment(VideoPreviewFragment.newInstance(path, type));
                            break;
                        case 2:
                            showFragment(HqVideoPreviewFragment.newInstance(type, intent.getParcelableExtra(MobileActivity.BUNDLE_HQ)));
                            break;
                        case 3:
                            showFragment(MvPreviewFragment.newInstance(intent.getStringArrayExtra(MobileActivity.BUNDLE_PATHS), type));
                            break;
                    }
                }
                break;
            default:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * Same rules as MobileActivity.replaceFragment: the first fragment has no back-stack entry,
     * later ones do, and allowBack with a non-empty stack pops instead of showing the given
     * fragment.
     */
    public void replaceFragment(Fragment fragment, boolean allowBack) {
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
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
     * Enter, exit, pop-enter and pop-exit slides, resolved by name through ResourceHelper.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityUtil may consume the press; otherwise the back stack is popped, or, when it is
        // empty, the activity finishes with RESULT_OK.
        boolean handled = ActivityUtil.handleBackPressed(this);
        if (!handled) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setResult(Activity.RESULT_OK);
                FlowNavigator.finishActivity(this, true, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onNewIntent(Intent data) {
        // Unlike MobileActivity, a new intent is not dispatched here, so a relaunch keeps showing
        // the current preview.
        super.onNewIntent(data);
    }
}

/*
 * Shows one high-quality video for preview and lets the user share it or close, turning that
 * choice into an activity result. newInstance packs the arguments, and onCreate reads them into
 * hqVideo, videoType, videoPath and videoId. onCreateView inflates the layout, sets the player to
 * a 9:16 width once it has been laid out, and attaches a VideoController. onViewCreated then loads
 * the thumbnail, wires both buttons and starts playback. Sharing needs the required scopes;
 * without them authorizeDouyin runs the dyOauthLogin flow and hands the returned code to
 * loginHelper, whose outcome comes back to handleMessage through handler.
 */
package app.video.preview;

import lib.light.game.image.ImageLoader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.net.result.ApiError;
import app.sdk.lg.AnalyticsLogger;
import app.login.api.model.AccountBinding;
import app.login.api.model.CodeLoginParam;
import app.login.select.BaseLoginFragment;
import app.login.AuthManager;
import app.sdk.lg.LgSdkInstance;
import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.account.util.ToastHelper;
import app.account.util.NetworkUtils;
import app.game.sdk.video.player.PreviewTracker;
import app.video.VideoController;

import com.ss.union.game.sdk.model.HqVideoInfo;
import com.ss.union.sdk.video.VideoPlayer;

/**
 * Preview screen for one HqVideoInfo; every exit goes through finishShare, which hands the outcome
 * to the hosting activity and finishes it. Bind results from the handler arrive in handleMessage.
 */
public class HqVideoPreviewFragment extends BaseLoginFragment implements AntiAddiHandler.Callback {
    public VideoPlayer videoPlayer;
    public VideoController controller;
    public ImageView closeButton;
    public LinearLayout shareButton;
    /**
     * Screen orientation read once in onCreate; the layout listener uses it to decide whether the
     * share button takes the video's width.
     */
    public int orientation;
    public HqVideoInfo hqVideo;
    public int videoType;
    public String videoPath;
    public int videoId;
    /**
     * Read from the "config_change" argument; when true, onCreate skips the window_show analytics
     * event.
     */
    public boolean configChange;

    /**
     * The "hq_video" and "type" keys written here are the ones onCreate reads back;
     * "config_change" is not written, so it reads as false unless a caller adds it.
     */
    public static HqVideoPreviewFragment newInstance(int type, HqVideoInfo item) {

        Bundle args = new Bundle();
        HqVideoPreviewFragment fragment = new HqVideoPreviewFragment();
        args.putParcelable("hq_video", item);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Loads the thumbnail from hqVideo.url with the controller's request options, then stores
     * index + 1 under hqVideo.videoId, so an item with index 2 saves 3. Nothing happens when
     * hqVideo is null.
     */
    public final void bindHqVideo() {
        if (hqVideo != null) {
            ImageLoader.with(this).load(hqVideo.url).apply(controller.getRequestOptions()).into(controller.thumbnailView);
            int index = hqVideo.index + 1;
            LgSdkInstance.getInstance(
                    getActivity().getApplicationContext()).saveIndex(hqVideo.videoId, index);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 点击分享
     */
    public final void shareVideo() {
        // On the success path finishShare ignores the error, so an empty ApiError is enough here.
        if (hasRequiredScopes()) {
            finishShare(true, new ApiError());
        } else {
            authorizeDouyin();
        }
    }

    public final void authorizeDouyin() {
        AnalyticsLogger.log("Light_GAME",
                "good_video_share_douyin_auth",
                "call_douyin_auth");
        AuthManager.getInstance().dyOauthLogin(getActivity(), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                // The bind result is not returned here; loginHelper reports it through handler,
                // and it reaches handleMessage as what 10 or 11.
                loginHelper.requestCodeLogin(handler, code, AccountBinding.BindType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                AnalyticsLogger.log("Light_GAME",
                        "good_video_share_douyin_auth",
                        "douyin_auth_result", "fail",
                        errorCode);
                ToastHelper.show(getActivity(), message);
            }
        });
    }

    /**
     * Always sets RESULT_OK; the outcome is carried by the "result_code" extra, and the error
     * message and code are added only on failure. The close button, for example, produces
     * dy_share_fail with error_code -2. It expects hqVideo to be non-null and does nothing once
     * the activity is already finishing, so a second call cannot overwrite the result.
     */
    public final void finishShare(boolean success, ApiError error) {
        Activity activity = getActivity();
        if (activity != null) {
            if (!activity.isFinishing()) {
                Intent intent = new Intent();
                if (success) {
                    intent.putExtra("result_code", "dy_share_success");
                } else {
                    intent.putExtra("result_code", "dy_share_fail");
                    intent.putExtra("error_msg", error.getMessage());
                    intent.putExtra("error_code", error.getCode());
                }
                intent.putExtra("video_id", hqVideo.videoId);
                intent.putExtra("path", videoPath);
                intent.putExtra("type", videoType);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (args != null) {
            videoType = args.getInt("type");
            // getBoolean returns false when the key is absent, so window_show is logged unless a
            // caller set config_change to true.
            configChange = args.getBoolean("config_change");
            if (!configChange) {
                AnalyticsLogger.log("Light_GAME", "window_show", "good_video_preview_window");
            }
            hqVideo = args.getParcelable("hq_video");
            if (hqVideo != null) {
                // videoPath and videoId are copied out so that the player setup and finishShare
                // can use them without going back to hqVideo.
                videoPath = hqVideo.path;
                videoId = hqVideo.videoId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.getInstance().getIdentifier(
                "layout", "lg_hiq_video_preview"), container, false);
        videoPlayer = (VideoPlayer) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));
        // Layout params can only be sized from the player's real height, which is not known until
        // the first layout pass.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int width;
                try {
                    if (Build.VERSION.SDK_INT >= 16) {
                        // The listener removes itself on its first call, so the resize runs once
                        // and its own setLayoutParams does not set off another round. The API 16
                        // split exists because removeOnGlobalLayoutListener was added in that
                        // level.
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int height = videoPlayer.getHeight();
                    ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
                    // The width is derived from the laid-out height at 9:16; a height of 1280
                    // gives a width of 720.
                    params.width = width = (int) (height * 9F / 16F);
                    // Only in portrait does the share button below take the same width as the
                    // video.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT && shareButton != null) {
                        ViewGroup.LayoutParams shareParams = shareButton.getLayoutParams();
                        shareParams.width = width;
                        shareButton.setLayoutParams(shareParams);
                    }
                    videoPlayer.setLayoutParams(params);
                } catch (Exception e) {
                    // Any failure while resizing is printed and swallowed, leaving the layout at
                    // its inflated size.
                    e.printStackTrace();
                }
            }
        });
        closeButton = (ImageView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "image_close"));
        shareButton = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share"));
        // The controller must exist before onViewCreated, because bindHqVideo reads its request
        // options.
        controller = new VideoController(getActivity());
        // Type and id are taken from the arguments that onCreate has already read, so they are set
        // before the player starts in onViewCreated.
        videoPlayer.setType(videoType);
        videoPlayer.setVideoID(videoId);
        videoPlayer.setController(controller);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker starts and stops together with the fragment's visibility.
        PreviewTracker.getInstance().start();
    }

    @Override
    public void onStop() {
        super.onStop();
        PreviewTracker.getInstance().stop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindHqVideo();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("Light_GAME",
                        "click_button", "share_button_video_preview_window");
                // The connectivity check comes before shareVideo, so neither the share result nor
                // the authorization flow starts while offline.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastHelper.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                shareVideo();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("Light_GAME",
                        "click_button", "cancel_button_video_preview_window");
                // Closing counts as a failed share with code -2 and the message shown to the user.
                finishShare(false, new ApiError(-2, "您已取消分享"));
            }
        });
        // Playback starts as soon as the view exists, from the path read in onCreate.
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without a payload, or arriving after the fragment has lost its activity, are
        // dropped, because the toast below needs the activity.
        if (msg.obj != null && getActivity() != null) {
            // what 10 with a CodeLoginParam payload is only recorded as a successful authorization
            // here; no share is triggered.
            if (msg.what == 10) {
                if (msg.obj instanceof CodeLoginParam) {
                    AnalyticsLogger.log("Light_GAME",
                            "good_video_share_douyin_auth",
                            "douyin_auth_result", "success");
                }
            } else if (msg.what == 11) {
                // what 11 logs the failure code and shows the returned message to the user.
                if (msg.obj instanceof CodeLoginParam) {
                    CodeLoginParam result = (CodeLoginParam)msg.obj;
                    AnalyticsLogger.log("Light_GAME",
                            "good_video_share_douyin_auth",
                            "douyin_auth_result", "fail",
                            result.code);
                    ToastHelper.show(getActivity(), result.message);
                }
            }
        }
    }
}

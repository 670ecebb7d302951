/*
 * Shows a recorded video in a preview screen and returns the user's choice to the hosting activity
 * as an activity result. onCreate reads the path and type from the arguments, onCreateView
 * inflates the layout by resource name and sizes the player from its height, and onViewCreated
 * loads a thumbnail, wires the buttons and starts playback. The share button may first copy the
 * video to a temp file, then, when online, either finishes with success if the required scopes are
 * held or runs an OAuth login whose code-login outcome arrives in handleMessage. The close button
 * finishes with a cancel error, and playback follows onStart and onStop through PlayerManager.
 */
package app.video.preview;

import app.login.AuthManager;
import app.effect.loader.ProjectionHolder;
import platform.media.thumbnail.ThumbnailLoader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.net.result.ApiError;
import app.account.util.ActivityUtil;
import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.account.util.ToastHelper;
import app.sdk.lg.AnalyticsLogger;
import app.login.select.BaseLoginFragment;
import app.login.api.model.AccountBinding;
import app.login.api.model.CodeLoginParam;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import app.account.util.NetworkUtils;
import app.video.PlayerManager;
import app.video.VideoController;
import app.share.storage.TempFileHelper;

import com.ss.union.sdk.video.VideoPlayer;

import java.io.File;
import java.io.IOException;

/**
 * 视频预览
 */
public class VideoPreviewFragment extends BaseLoginFragment implements AntiAddiHandler.Callback {

    public static final String TAG = "HiQVideoPreviewFragment";

    public VideoPlayer player;
    public VideoController controller;
    public ImageView closeButton;
    public LinearLayout shareButton;
    public Bitmap thumbnail;
    /**
     * Caller-supplied value from the arguments; it is never interpreted here, only echoed back in
     * the result intent.
     */
    public int type;

    /**
     * Read from the config_change argument; when true the window-show analytics event is skipped.
     * newInstance never sets it, so it is false unless the caller adds it.
     */
    public boolean configChange;
    /**
     * Sampled once in onCreate; the layout listener uses it to choose the aspect ratio.
     */
    public int orientation;
    public String filePath;

    /**
     * Copies the video at filePath to TempFileHelper's temp path by streaming all bytes through
     * writeAll. Any failure is only printed, so the caller gets no signal. Each stream is closed
     * in its own try, so a failing close on the sink still lets the source close.
     */
    public final void saveFile() {
        String localPath = TempFileHelper.getTempPath();
        BufferedSource source = null;
        BufferedSink sink = null;
        try {
            File outFile = new File(localPath);
            source = Okio.buffer(Okio.source(new File(filePath)));
            sink = Okio.buffer(Okio.sink(outFile));
            sink.writeAll(source);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (sink != null) {
                    sink.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Must run after onCreateView, which creates the controller. Nothing happens for a null or
     * empty path. The bitmap is stored even when null, which clears any earlier thumbnail, but
     * only a non-null one is handed to the controller.
     */
    public final void loadThumbnail() {
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap bitmap = ThumbnailLoader.load(filePath).bitmap;
            this.thumbnail = bitmap;
            if (bitmap != null) {
                controller.setThumbnail(bitmap);
            }
        }
    }

    public boolean isDismissible() {
        return true;
    }

    /**
     * Only defers to the superclass, so orientation keeps the value sampled in onCreate and the
     * player aspect is not recomputed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * With no arguments, type stays 0 and filePath stays null, which makes loadThumbnail a no-op.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Sampled before any view exists; the global-layout listener reads it later to choose 9:16
        // or 16:9.
        orientation = getResources().getConfiguration().orientation;
        if (args != null) {
            type = args.getInt("type");
            configChange = args.getBoolean("config_change");
            if (!configChange) {
                AnalyticsLogger.logEvent("Light_GAME", "window_show", "record_screen_preview_window");
            }

            filePath = args.getString("path");

        }
    }

    /**
     * Only path and type are set, so config_change reads as false and onCreate logs the
     * window-show event.
     */
    public static VideoPreviewFragment newInstance(String path, int type) {
        Bundle args = new Bundle();
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        args.putString("path", path);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // Layout and view ids are resolved by name at runtime through ResourceHelper rather than
        // through generated R constants.
        View contentView = inflater.inflate(ResourceHelper.getInstance().getId("layout", "lg_video_preview"), container, false);
        player = (VideoPlayer) contentView.findViewById(ResourceHelper.getInstance().getId("id", "video_player"));
        // Resizes the player after its first layout pass, when its height is known.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // removeOnGlobalLayoutListener exists from API 16; older systems only offer
                    // the deprecated removeGlobalOnLayoutListener. The listener removes itself
                    // before changing layout params, so the relayout those changes cause does not
                    // run it again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                    float height = player.getHeight();
                    // 竖屏按 9:16、横屏按 16:9 由高度计算宽度
                    int actual_width = (int) (orientation == Configuration.ORIENTATION_PORTRAIT ? (9.0f * height / 16.0f) : (16.0f * height / 9.0f));
                    // For example, a 1600 px tall player in portrait gets 9 * 1600 / 16 = 900 px,
                    // and a 900 px tall one in landscape gets 16 * 900 / 9 = 1600 px; the int cast
                    // drops any fraction.
                    layoutParams.width = actual_width;
                    Log.e(TAG, "onGlobalLayout: actual_width-" + actual_width);
                    // The share button is given the same width so it lines up under the video. It
                    // is found after this listener is registered but before layout runs, so it is
                    // normally set by now.
                    if (shareButton != null) {
                        ViewGroup.LayoutParams shareLayoutParams = shareButton.getLayoutParams();
                        shareLayoutParams.width = actual_width;
                        shareButton.setLayoutParams(shareLayoutParams);
                    }
                    player.setLayoutParams(layoutParams);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
        closeButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance().getId("id", "image_close"));
        shareButton = (LinearLayout) contentView.findViewById(ResourceHelper.getInstance().getId("id", "share"));

        // The controller is attached here because loadThumbnail in onViewCreated hands the bitmap
        // to it.
        controller = new VideoController(getActivity());
        player.setController(controller);
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onStart() {
        // Playback resumes and pauses through the shared PlayerManager as the fragment becomes
        // visible or hidden.
        super.onStart();
        PlayerManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        PlayerManager.getInstance().pause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before player.setUp so the thumbnail is already on the controller when playback
        // starts.
        loadThumbnail();


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temp copy is made only when the path matches ProjectionHolder's source and
                // both storage permissions are held. Otherwise sharing goes on without a copy. The
                // copy runs before the network check, so it is made even when offline.
                if (ProjectionHolder.matchesSource(filePath)) {
                    if (hasStoragePermissionFor(getActivity())) {
                        saveFile();
                    }
                }


                AnalyticsLogger.logEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastHelper.showMessage(getActivity(), "请连接网络后再分享");
                } else {
                    shareVideo();
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
                // Cancel reports code -2 with the same text the share error table uses for a
                // cancelled share.
                finishWithResult(false, new ApiError(-2, "您已取消分享"));
            }
        });

        player.setUp(filePath, null);
        player.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final boolean hasStoragePermissionFor(Activity activity) {
        return ActivityUtil.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
                && ActivityUtil.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * When the required scopes are already granted, the preview finishes at once as a success, and
     * the share itself is left to whoever reads the activity result. Otherwise authorization
     * starts and this screen stays open.
     */
    public final void shareVideo() {
        if (hasRequiredScopes()) {
            finishWithResult(true, new ApiError());
        } else {
            startDouyinAuth();
        }
    }

    /**
     * On OAuth success the scope string goes to loginHelper's code login, whose outcome returns
     * through handler to handleMessage. On failure the error code is logged and the message is
     * shown as a toast, so the user stays on the preview.
     */
    public final void startDouyinAuth() {
        AnalyticsLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        AuthManager.getInstance().dyOauthLogin(getActivity(), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String scopeAuth) {
                loginHelper.requestCodeLogin(handler, scopeAuth, AccountBinding.BindType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorcode, String message) {
                AnalyticsLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", errorcode);
                ToastHelper.showMessage(getActivity(), message);
            }
        });
    }

    /**
     * Messages without obj are ignored, and both handled cases also require a CodeLoginParam. what
     * 10 only logs an auth success, while 11 logs the failure code and toasts its message. Any
     * other what value is dropped.
     */
    @Override
    public void handleMessage(Message message) {
        Log.e(TAG, "handleMsg: ");
        if (message.obj == null) {
            return;
        }
        switch (message.what) {
            case 10:
                if (message.obj instanceof CodeLoginParam) {
                    AnalyticsLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                }
                break;
            case 11:
                if (message.obj instanceof CodeLoginParam) {
                    CodeLoginParam result = (CodeLoginParam) message.obj;
                    AnalyticsLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", result.code);
                    ToastHelper.showMessage(getActivity(), result.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the activity is gone or already finishing, so a second tap cannot set a
     * second result. Both outcomes use RESULT_OK and differ only in the result_code extra. error
     * is read only on failure, and path and type are echoed either way.
     */
    public final void finishWithResult(boolean isSuccess, ApiError error) {
        Activity activity = getActivity();
        if (null != activity && !activity.isFinishing()) {
            Intent intent = new Intent();
            if (isSuccess) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", error.getMessage());
                intent.putExtra("error_code", error.getCode());
            }
            intent.putExtra("path", filePath);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}

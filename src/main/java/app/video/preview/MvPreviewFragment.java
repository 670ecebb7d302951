/*
 * Plays a set of recorded clips through an MvEditor onto a SurfaceView with a timed progress bar,
 * and ends the hosting activity with a share, cancel or error result. onCreate reads the clip
 * paths, takes transient audio focus and builds a handler that refreshes progress once a second.
 * onCreateView inflates the layout in its loading state. onViewCreated wires the buttons and the
 * double-tap gesture and calls setupPlayer, whose listeners switch to playback when ready, show
 * the play button on completion and finish with an error result on failure. onPause, onResume and
 * pausePlayback share the resumeNeeded flag, and onDestroy detaches the listeners and releases
 * audio focus.
 */
package app.video.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.sdk.lg.AnalyticsLogger;
import app.effect.loader.MvEditor;
import app.log.LightGameLog;
import app.login.AuthManager;
import app.login.api.model.AccountBinding;
import app.login.api.model.CodeLoginParam;
import app.login.select.BaseLoginFragment;
import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.account.util.ToastHelper;
import app.account.util.ViewUtils;
import app.account.util.NetworkUtils;
import app.game.sdk.video.player.TimeFormatter;

import com.ss.android.vesdk.VEListener;

/**
 *
 * 预览页面。
 *
 */
public class MvPreviewFragment extends BaseLoginFragment implements AntiAddiHandler.Callback {
    public LinearLayout shareButton;
    public ImageView closeButton;
    public FrameLayout surfaceLayout;
    public SurfaceView surfaceView;
    public ImageView playButton;
    public ProgressBar progressBar;
    public TextView positionText;
    public TextView durationText;
    public LinearLayout playTimeLayout;
    public LinearLayout loadingLayout;
    public MvEditor mvPlayer;

    /**
     * Clip paths from the "paths" argument; setupPlayer reads its length, so it must be set before
     * onViewCreated.
     */
    public String[] paths;

    /**
     * Drives the progress loop: each message 585 refreshes the bar and posts the next one a second
     * later, until removeMessages(585) stops it.
     */
    public Handler progressHandler;
    /**
     * Kept on API 26 and above so releaseAudioFocus can abandon the exact request that was made.
     */
    public AudioFocusRequest audioFocusRequest;

    public AudioManager audioManager;
    /**
     * Set by pausePlayback(false) and consumed in onResume, so playback paused by onPause resumes
     * on its own while a user pause does not.
     */
    public boolean resumeNeeded = false;

    public static MvPreviewFragment newInstance(String[] paths, int type) {
        Bundle args = new Bundle();
        MvPreviewFragment fragment = new MvPreviewFragment();
        args.putStringArray("paths", paths);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Back is handled like the close button, so it also produces the cancel result.
     */
    @Override
    public boolean onBackPressed() {
        cancelAndClose();
        return true;
    }

    public final void cancelUpdateProgress() {
        LightGameLog.logError("MVPreviewFragment", "cancelUpdateProgress");
        // Removing the pending message breaks the self-reposting loop in progressHandler's
        // callback.
        progressHandler.removeMessages(585);
    }

    public final void cancelAndClose() {
        AnalyticsLogger.log("Light_GAME", "click_button",
                "cancel_button_record_preview_window");
        Intent intent = new Intent();
        // A cancel is reported with RESULT_CANCELED and error_code -2 under the same result_code
        // that shareVideo uses.
        intent.putExtra("result_code", "activity_result_code_share_mv");
        intent.putExtra("error_code", -2);
        pausePlayback(false);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    public final void shareVideo() {

        if (hasRequiredScopes()) {
            // The network check is made only once scopes are present, so an offline user without
            // scopes still goes into the authorization flow.
            if (!NetworkUtils.isConnected(getActivity())) {
                ToastHelper.show(getActivity(), "无网络链接");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("result_code", "activity_result_code_share_mv");
            // Success is signalled by RESULT_OK together with error_code 0.
            intent.putExtra("error_code", 0);
            pausePlayback(false);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            authorizeDouyin();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            paths = arguments.getStringArray("paths");
        }
        AnalyticsLogger.log("Light_GAME", "window_show", "record_screen_preview_window");

        mvPlayer = MvEditor.getInstance();
        // Focus is requested before the player is set up and held until onDestroy releases it.
        requestAudioFocus();

        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages other than 585 are consumed without effect; a 585 message reschedules
                // itself, giving about one update per second.
                if (msg.what == 585) {
                    updatePlayProgress();
                    progressHandler.sendEmptyMessageDelayed(585, 1000);
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_mv_preview"), container, false);
        surfaceLayout = (FrameLayout)preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "surface_layout"));
        surfaceView = (SurfaceView) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "mv_surfaceview"));
        playButton = (ImageView) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "mv_play"));
        closeButton = (ImageView) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "image_close"));
        shareButton = (LinearLayout) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share"));
        progressBar = (ProgressBar) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "pb_play_bar"));
        positionText = (TextView) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "position"));
        durationText = (TextView)preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "duration"));
        playTimeLayout = (LinearLayout) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "layout_play_time"));
        loadingLayout = (LinearLayout) preview.findViewById(ResourceHelper.getInstance().getIdentifier("id", "layout_loading"));
        surfaceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            /**
             * Callback method to be invoked when the global layout state or the visibility of views
             * within the view tree changes
             */
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                try {
                    if (Build.VERSION.SDK_INT >= 16) {
                        surfaceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        surfaceLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams params = surfaceLayout.getLayoutParams();
                    // The width is the laid-out height at 9:16, so a height of 1600 gives 900, and
                    // the share button is then made the same width.
                    int actual_width = (int) ((float) surfaceLayout.getHeight() * 9F / 16F);
                    params.width = actual_width;
                    Log.e("MVPreviewFragment", "onGlobalLayout: actual_width-" + actual_width );
                    surfaceLayout.setLayoutParams(params);
                    ViewGroup.LayoutParams shareParams = shareButton.getLayoutParams();
                    shareParams.width = actual_width;
                    shareButton.setLayoutParams(shareParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sharing stays disabled until the player's ready callback in setupPlayer enables it.
        shareButton.setEnabled(false);
        // Initial state before ready: loading shown, surface hidden. The ready callback hides
        // loadingLayout and shows surfaceView.
        ViewUtils.show(loadingLayout);
        ViewUtils.hide(surfaceView);
        return preview;
    }

    @Override
    public void onDestroy() {
        // The progress loop is stopped and the three listeners are cleared, so no callback reaches
        // this fragment after it is gone; those callbacks call getActivity(), which would then
        // return null.
        progressHandler.removeMessages(585);
        mvPlayer.setPlayListener(null);
        mvPlayer.setVeListener(null);
        mvPlayer.setErrorListener(null);
        releaseAudioFocus();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a ready player is paused, so resumeNeeded is set only when there was playback to
        // resume.
        if (mvPlayer.isPlayerReady()) {
            pausePlayback(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeNeeded) {
            resumeNeeded = false;
            resumePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("Light_GAME", "click_button",
                        "share_button_record_preview_window");

                shareVideo();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndClose();
            }
        });
        surfaceLayout.setOnTouchListener(new GestureTouchListener());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mvPlayer.isPlayerReady()) {
                    resumePlayback();
                }
            }
        });
        setupPlayer();
    }

    public final void resumePlayback() {
        // The play button and time row that pausePlayback may have shown are hidden before
        // playback continues, and the progress loop is restarted.
        ViewUtils.hide(playButton, playTimeLayout);
        mvPlayer.resume();
        scheduleProgressUpdate();
    }

    /**
     * 初始化播放器
     */
    public final void setupPlayer() {
        // The player renders into the surface that stays hidden until the ready callback shows it.
        mvPlayer.init(getActivity(), surfaceView);
        mvPlayer.setVeListener(new VEListener.g_2() {
            @Override
            public void a() {
                // The view changes are posted through runOnUiThread, so they run on the UI thread
                // whichever thread the callback arrives on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setEnabled(true);
                        ViewUtils.hide(loadingLayout);
                        ViewUtils.show(surfaceView);
                        scheduleProgressUpdate();
                    }
                });
            }
        });
        mvPlayer.setPlayListener(new MvEditor.PlayListener() {
            @Override
            public void onComplete() {
                LightGameLog.logInfo("MVPreviewFragment", "onMvPreviewCompleted");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is forced to 100 at the end; scheduleProgressUpdate resets a
                        // full bar to 0 when playback restarts.
                        progressBar.setProgress(100);
                        cancelUpdateProgress();
                        ViewUtils.show(playButton);
                    }
                });
            }
        });
        // Any player error ends the screen with RESULT_CANCELED, passing the player's code and
        // message through unchanged.
        mvPlayer.setErrorListener(new MvEditor.ErrorListener() {
            @Override
            public void onError(int code, String message) {
                Intent intent = new Intent();
                intent.putExtra("result_code", "activity_result_code_share_mv");
                intent.putExtra("error_code", code);
                intent.putExtra("error_msg", message);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            }
        });
        // Every path is tagged "video", giving loadEffects a type array parallel to paths; an
        // empty paths array yields an empty types array.
        String[] types = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            types[i] = "video";
        }
        mvPlayer.loadEffects(getActivity(), paths, types);
    }

    public final void releaseAudioFocus() {
        if (audioManager != null) {
            // Before API 26 focus is abandoned with a null listener, matching the null listener
            // used in requestAudioFocus; from 26 on, the stored request is abandoned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(null);
            } else {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
            }
            // Clearing the manager lets a later requestAudioFocus fetch it again and request focus
            // anew.
            audioManager = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public final void requestAudioFocus() {
        // A non-null manager means focus was already requested, so a repeated call does nothing.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    int result = audioManager.requestAudioFocus(null,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    LightGameLog.logInfo("MVPreviewFragment", "request audio result ==" + result);

                } else {
                    audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .build();
                    int result = audioManager.requestAudioFocus(audioFocusRequest);
                    LightGameLog.logInfo("MVPreviewFragment", ">= O request audio result ==" + result);
                }
            }
        }
    }

    public final void authorizeDouyin() {
        AnalyticsLogger.log("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        AuthManager.getInstance().dyOauthLogin(getActivity(), new AuthManager.AuthCallback() {
            @Override
            public void onSuccess(String code) {
                loginHelper.requestCodeLogin(handler, code, AccountBinding.BindType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                AnalyticsLogger.log("Light_GAME",
                        "quick_share_douyin_auth",
                        "douyin_auth_result", "fail",
                        errorCode);
                ToastHelper.show(getActivity(), message);
            }
        });
    }

    public final void scheduleProgressUpdate() {
        // A bar left full after completion restarts from 0; the first refresh then comes one
        // second later, not immediately.
        if (progressBar.getProgress() == progressBar.getMax()) {
            progressBar.setProgress(0);
        }
        progressHandler.sendEmptyMessageDelayed(585, 1000);
    }

    public final void updatePlayProgress() {
        LightGameLog.logError("MVPreviewFragment", "updatePlayProgress");
        int position = mvPlayer.getCurrentPosition();
        int duration = mvPlayer.getDuration();
        // Float division; a position of 4500 with a duration of 15000 gives 30.0, which is set as
        // 30. With a zero duration, float division does not throw.
        float progress = position * 100f / duration;
        progressBar.setProgress((int) progress);
        positionText.setText(TimeFormatter.format(position));
        durationText.setText(TimeFormatter.format(duration));
    }

    @Override
    public void handleMessage(Message msg) {
        Log.e("MVPreviewFragment", "handleMsg: ");
        // Messages without a payload are ignored.
        if (msg.obj ==null)
            return;
        if (msg.what == 10) {
            if (msg.obj instanceof CodeLoginParam) {
                AnalyticsLogger.log("Light_GAME", "quick_share_douyin_auth",
                        "douyin_auth_result",
                        "success");
                LightGameLog.logInfo("MVPreviewFragment", "抖音登录成功！");
                // After a successful bind the share is attempted again, and this time shareVideo
                // re-checks the scopes.
                shareVideo();
            }
        } else if (msg.what == 11) {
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

    /**
     * stop true is the user's double-tap pause: the play button is shown and no auto-resume
     * follows. stop false marks playback for resume in onResume. resumePlayback hides the shown
     * views again.
     */
    public final void pausePlayback(boolean stop) {
        mvPlayer.pause();
        cancelUpdateProgress();
        if (stop) {
            ViewUtils.show(playButton);
        }
        ViewUtils.show(playTimeLayout);
        // A user pause (stop true) clears resumeNeeded; a system pause sets it.
        resumeNeeded = !stop;
    }

    public class GestureTouchListener implements View.OnTouchListener {
        /**
         * The detector needs the whole touch stream to recognise a double tap, and onTouch feeds
         * it every event.
         */
        public GestureDetector  gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap before the player is ready does nothing.
                if (mvPlayer.isPlayerReady()) {
                    pausePlayback(true);
                }
                return true;
            }
        });

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            // Returning true consumes every touch on surfaceLayout, so the detector keeps
            // receiving the events that follow a down event.
            return true;
        }
    }
}

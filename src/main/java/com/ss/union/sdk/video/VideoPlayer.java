/*
 * Creates one MediaPlayer lazily on the first start, prepares it asynchronously, starts it in
 * onPrepared and reports each state to the controller. Surface and player lifecycles run apart:
 * surfaceReady records whether a display exists, and whichever of start or surfaceCreated comes
 * second attaches it. release drops the player and its flags, so the next start builds a fresh
 * one; setUp, onError and detaching from the window all go through it.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.video.PlayerManager;
import app.video.VideoController;

import com.prilarel.minigame.R;

import java.io.File;
import java.util.Map;

/**
 * Plays one video (a file path or a URL with its headers) with MediaPlayer on its surface, under the VideoController
 * set on it. start plays (again, after the end); a missing file or a player error shows the controller's error text.
 */
public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public SurfaceView surfaceView;
    public VideoController controller;
    public MediaPlayer mediaPlayer;
    public String url;
    public Map<String, String> headers;
    public int type;
    public int videoId;
    /**
     * Set in onPrepared and cleared in release; while false, start, resume and pause leave an
     * existing player alone.
     */
    public boolean prepared;
    /**
     * True after playback ends; resume then does nothing and only start plays again.
     */
    public boolean completed;
    public boolean surfaceReady;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * start and every player callback call the controller without checking it, so one must be set
     * before start.
     */
    public void setController(VideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.setPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Releasing first means the next start builds a new player for this source instead of
     * replaying the old one.
     */
    public void setUp(String url, Map<String, String> headers) {
        release();
        this.url = url;
        this.headers = headers;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    public void start() {
        PlayerManager.getInstance().setCurrent(this);
        // With a player already made, this only replays after completion or after a pause; while
        // preparation is still running it returns, and onPrepared starts playback.
        if (mediaPlayer != null) {
            if (prepared && !mediaPlayer.isPlaying()) {
                completed = false;
                mediaPlayer.start();
                controller.onPlaying();
            }
            return;
        }
        boolean remote = url != null && url.contains("://");
        if (TextUtils.isEmpty(url) || (!remote && !new File(url).isFile())) {
            controller.onError(getContext().getString(R.string.video_file_missing));
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            if (remote) {
                mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            } else {
                mediaPlayer.setDataSource(url);
            }
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (surfaceReady) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad data source takes the same path as a playback error: release, then the error
            // text.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void resume() {
        if (mediaPlayer != null && prepared && !completed && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            controller.onPlaying();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controller.onPaused();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        completed = false;
        if (PlayerManager.getInstance().current == this) {
            PlayerManager.getInstance().current = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        controller.onPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        controller.onPaused();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        controller.onError(getContext().getString(R.string.video_play_error));
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display keeps the player from drawing to a surface that is gone;
        // surfaceCreated reattaches it.
        surfaceReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}

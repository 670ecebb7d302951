/*
 * The constructor builds three stacked children: the full-size cover, then the centered play
 * button and error label drawn over it. The player reports its state through onPlaying, onPaused
 * and onError, which only toggle visibility. The play button calls back into the player given by
 * setPlayer. getRequestOptions gives image loads a black placeholder for the cover.
 */
package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.minigame.R;
import com.ss.union.sdk.video.VideoPlayer;

import lib.light.game.image.ImageLoader;

/**
 * The player's overlay: the cover (the video's thumbnail or cover image) until playback starts, a play button while
 * paused or finished, and the error text when the video can't play.
 */
public class VideoController extends FrameLayout {
    public ImageView thumbnailView;
    public TextView playButton;
    public TextView errorView;
    public VideoPlayer player;

    public VideoController(Context context) {
        super(context);
        // Added first so it sits under the button and the error label; CENTER_CROP fills the view
        // and crops whatever overflows.
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new TextView(context);
        playButton.setText(R.string.video_play);
        playButton.setTextColor(Color.WHITE);
        // The color is ARGB with alpha 0xCC, so the button is partly see-through; the padding is
        // in pixels.
        playButton.setBackgroundColor(0xCC2E7D32);
        playButton.setPadding(48, 24, 48, 24);
        playButton.setVisibility(GONE);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setTextColor(Color.WHITE);
        errorView.setBackgroundColor(0xCCB71C1C);
        errorView.setPadding(24, 12, 24, 12);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Does nothing until setPlayer has given a player.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.start();
                }
            }
        });
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    public ImageLoader.RequestOptions getRequestOptions() {
        ImageLoader.RequestOptions options = new ImageLoader.RequestOptions();
        options.placeholder = new ColorDrawable(Color.BLACK);
        return options;
    }

    public void onPlaying() {
        // Once playing starts, the cover stays gone: onPaused brings back only the button, not the
        // cover.
        thumbnailView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    public void onPaused() {
        playButton.setVisibility(VISIBLE);
    }

    public void onError(String message) {
        // The button is hidden so it doesn't cover the error text, which shares the center.
        playButton.setVisibility(GONE);
        errorView.setText(message);
        errorView.setVisibility(VISIBLE);
    }
}

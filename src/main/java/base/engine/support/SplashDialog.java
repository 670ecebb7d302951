/*
 * The message loop runs on the main looper. setMessages cancels any pending frame, resets the
 * index and shows the first frame at once; nextFrame then reposts itself every FRAME_MS until
 * dismiss cancels it.
 */
package base.engine.support;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilarel.minigame.R;

/**
 * Full-screen splash over the start: a message whose frames take turns (to animate the dots) and a progress bar.
 * Progress is shown clamped to [0, 1]; a value past 1 means the loader ran past its end with the page shown, and the
 * dialog closes.
 */
public class SplashDialog extends Dialog {
    public static final long FRAME_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private final ProgressBar progressBar;
    private String[] messages = new String[0];
    private int frame;
    private double progress;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (messages.length > 0) {
                // Example: three frames show 0, 1, 2, 0, ... 300 ms apart; an empty array shows
                // nothing.
                messageView.setText(messages[frame++ % messages.length]);
            }
            if (messages.length > 1) {
                // A single frame is shown once and is not rescheduled.
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageView = findViewById(R.id.splash_message);
        progressBar = findViewById(R.id.splash_progress);
    }

    public void setMessages(String[] frames) {
        // Without this, a second call would start a second loop alongside the first.
        handler.removeCallbacks(nextFrame);
        messages = frames;
        frame = 0;
        nextFrame.run();
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }

    public void setProgress(double p) {
        progress = Math.max(0, Math.min(1, p));
        // Example: p = 0.5 with max 100 gives 50; p = 1.2 fills the bar, and then the dialog
        // dismisses.
        progressBar.setProgress((int) Math.round(progress * progressBar.getMax()));
        if (p > 1) {
            dismiss();
        }
    }

    public double getProgress() {
        return progress;
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(nextFrame);
        super.dismiss();
    }
}

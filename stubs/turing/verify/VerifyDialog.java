/* Stand-in for the slider captcha SDK (a verification service that can't be had here): its captcha dialog. */
package turing.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The slider captcha of one page (url): the user drags the slider to its end to pass, which the callback hears as
 * onResult(0, ..), and the time of the pass is kept in passedAt for the account SDK, whose next send carries the
 * proof. Let go earlier, the slider goes back. Closed without passing, the callback hears onStatus(1).
 */
public class VerifyDialog extends Dialog {
    public static volatile long passedAt;

    private final VerifyCallback callback;
    private boolean done;

    public VerifyDialog(Activity activity, int requestCode, Bundle dialogParams, String url, VerifyCallback callback) {
        super(activity);
        this.callback = callback;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView hint = new TextView(activity);
        hint.setText("拖动滑块完成验证");
        hint.setGravity(Gravity.CENTER);
        layout.addView(hint);
        SeekBar slider = new SeekBar(activity);
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() < seekBar.getMax()) {
                    seekBar.setProgress(0);
                } else {
                    pass();
                }
            }
        });
        layout.addView(slider);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!done) {
                    done = true;
                    VerifyDialog.this.callback.onStatus(1);
                }
            }
        });
    }

    private void pass() {
        if (done) {
            return;
        }
        done = true;
        passedAt = System.currentTimeMillis();
        callback.onResult(0, String.valueOf(passedAt), "success");
        dismiss();
    }

    /** No answer reaches the callback after this. */
    public void stopVerify() {
        done = true;
    }

    public void close() {
        dismiss();
    }
}

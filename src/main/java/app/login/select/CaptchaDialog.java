/*
 * A dialog fragment that shows a captcha image and its message and returns the characters the user
 * types. It keeps no network logic: a new image comes from the callback's owner through refresh,
 * and showCaptcha draws whatever image and message are current. The views exist only after
 * onCreateView, so refresh works before that, and showCaptcha runs again once they are made.
 */
package app.login.select;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.account.util.ResourceHelper;

/**
 * The image captcha the server asks for: shows the captcha image (base64), takes the characters typed; a tap on the
 * image asks the callback for a new one (which comes back through refresh), confirm hands the typed text on.
 */
public class CaptchaDialog extends DialogFragment {

    public interface Callback {
        void onRefresh();

        void onVerified(String sms, int what);
    }

    public String captchaImage;
    public String message;
    public int captchaType;
    public Callback callback;
    public ImageView imageView;
    public TextView messageView;
    public EditText inputView;

    /**
     * The image, type and callback are set as fields, not arguments, before the dialog is shown.
     */
    public static CaptchaDialog create(String captchaImage, int captchaType, Callback callback) {
        CaptchaDialog dialog = new CaptchaDialog();
        dialog.captchaImage = captchaImage;
        dialog.captchaType = captchaType;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        // Layout and view ids are looked up by name through ResourceHelper, not through a
        // generated R class.
        View view = inflater.inflate(resources.getResId("layout", "lg_captcha_dialog"), container, false);
        imageView = view.findViewById(resources.getResId("id", "lg_captcha_image"));
        messageView = view.findViewById(resources.getResId("id", "lg_captcha_message"));
        inputView = view.findViewById(resources.getResId("id", "lg_captcha_input"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });
        view.findViewById(resources.getResId("id", "lg_captcha_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input made only of spaces counts as empty; empty input
                // sends nothing, and the dialog stays open.
                String text = inputView.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && callback != null) {
                    // The dialog's captchaType is passed as what, so the receiver knows which kind
                    // of captcha was answered.
                    callback.onVerified(text, captchaType);
                }
            }
        });
        // The first image is drawn here because refresh may have run before the views existed.
        showCaptcha();
        return view;
    }

    /**
     * A new image (kept when empty) and the message to show with it.
     */
    public void refresh(String captchaImage, String message) {
        // An empty new image keeps the current one, so a refresh that sends only a message still
        // shows the last captcha.
        if (!TextUtils.isEmpty(captchaImage)) {
            this.captchaImage = captchaImage;
        }
        this.message = message;
        showCaptcha();
    }

    private void showCaptcha() {
        // When refresh is called before onCreateView, it only stores the values.
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(captchaImage)) {
            byte[] bytes = Base64.decode(captchaImage, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and the view is then
            // left blank.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        imageView.setImageBitmap(bitmap);
        messageView.setText(message);
        // Typed text is cleared on every redraw, so an answer to an old image is never sent with a
        // new one.
        inputView.setText("");
    }
}

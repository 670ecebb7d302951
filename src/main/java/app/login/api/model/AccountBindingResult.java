/*
 * Adds checks to a login result that let the page choose between showing a captcha, a visitor
 * bind, or an error.
 */
package app.login.api.model;

import android.text.TextUtils;

/**
 * A failed login answer the page can act on: the server asks for a captcha (its image in phone, as with
 * CaptchaParam), or the answer belongs to a visitor's bind.
 */
public class AccountBindingResult extends AccountBinding {

    public boolean visitorBind;

    public boolean isValid() {
        // True for any non-zero server code, meaning the answer is a failure the page has to
        // handle.
        return code != 0;
    }

    public boolean needsCaptcha() {
        return !TextUtils.isEmpty(captcha);
    }

    public boolean isVisitorBind() {
        return visitorBind;
    }
}

/*
 * The captcha type is fixed when the request is built, and captchaData is filled from the answer.
 */
package app.login.api.model;

/**
 * A captcha refresh (/oauth/refresh_captcha/): the captcha type asked for and the image the server sent.
 */
public class CaptchaParam extends AccountBinding {

    public final int type;
    public String captchaData;

    public CaptchaParam(int type) {
        this.type = type;
    }
}

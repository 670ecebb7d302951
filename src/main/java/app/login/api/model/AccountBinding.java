/*
 * The common result fields of the login requests; each request type extends it with its own inputs
 * and the returned user. BindType names each sign-in method together with the string the server
 * and analytics use for it.
 */
package app.login.api.model;

import org.json.JSONObject;

import app.http.ApiResult;

/**
 * The result of a login request (LoginApi posts it as msg.obj): the server's error code and message, its log id,
 * and the captcha it may ask for. BindType is how a user signs in.
 */
public class AccountBinding extends ApiResult {

    /**
     * A non-empty value means the server wants a captcha; AccountBindingResult.needsCaptcha checks
     * this.
     */
    public String captcha;
    public String alertText;
    /** The captcha image of a captcha answer. */
    public String phone;
    public int captchaType;
    /** Extra analytics keys of the result. */
    public JSONObject extra;

    /**
     * The value is the server's login_type and the analytics label of the sign-in.
     */
    public enum BindType {
        LOGIN_TYPE_GUEST("GUEST"),
        LOGIN_TYPE_TT("TOUTIAO_AUTH"),
        LOGIN_TYPE_DY("DOUYIN_AUTH"),
        LOGIN_TYPE_PHONE("PHONE"),
        LOGIN_TYPE_CLOUD_PHONE("APP_CLOUD_MOBILE");

        private final String value;

        BindType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns the same string as getValue.
         */
        public String getLoginType() {
            return value;
        }
    }
}

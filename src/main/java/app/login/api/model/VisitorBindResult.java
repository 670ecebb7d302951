/*
 * A plain holder whose fields the caller sets directly.
 */
package app.login.api.model;

/**
 * A verified SMS code and its phone: the page binds the visitor to the phone, or logs in with it.
 */
public class VisitorBindResult {
    public String smsCode;
    public String phone;
}

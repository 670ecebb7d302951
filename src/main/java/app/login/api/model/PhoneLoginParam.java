/*
 * The three request inputs are final and set in the constructor; type and user are filled in
 * later.
 */
package app.login.api.model;

import com.ss.union.login.sdk.model.User;

/**
 * An auto login (auto_login) with a saved login: the saved user's id and login token, this device's id, and the
 * user the server signed in. type is the auth type of its analytics.
 */
public class PhoneLoginParam extends AccountBinding {

    public final String userId;
    public final String loginToken;
    public final String deviceId;
    public String type;
    public User user;

    public PhoneLoginParam(String userId, String loginToken, String deviceId) {
        this.userId = userId;
        this.loginToken = loginToken;
        this.deviceId = deviceId;
    }
}

/*
 * The sign-in type is fixed when the request is built, and user is filled once the login succeeds.
 */
package app.login.api.model;

import com.ss.union.login.sdk.model.User;

/**
 * A login with an authorization code (authorized_login) of a sign-in type, and the user it signed in.
 */
public class CodeLoginParam extends AccountBinding {

    public final BindType bindType;
    public User user;

    public CodeLoginParam(BindType bindType) {
        this.bindType = bindType;
    }
}

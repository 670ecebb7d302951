/*
 * The target sign-in type is fixed when the request is built, and user is set from the answer.
 */
package app.login.api.model;

import com.ss.union.login.sdk.model.User;

/**
 * A bind of the signed-in user to a sign-in type (bind), and the bound user.
 */
public class OpenLoginParam extends AccountBinding {

    public final BindType bindType;
    public User user;

    public OpenLoginParam(BindType bindType) {
        this.bindType = bindType;
    }
}

/*
 * Carries no input; only the returned user is filled.
 */
package app.login.api.model;

import com.ss.union.login.sdk.model.User;

/**
 * A guest login (guest_login) and the user it made.
 */
public class UserInfoParam extends AccountBinding {

    public User user;
}

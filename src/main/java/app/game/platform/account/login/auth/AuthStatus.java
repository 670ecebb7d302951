/*
 * Wraps the saved user together with a validity flag and converts both to and from JSON, so the
 * pair can be stored and read back.
 */
package app.game.platform.account.login.auth;

import com.ss.union.login.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved login: the last signed-in user, whose token the login page's auto login sends, and whether that token
 * is still good (the server refused it when not).
 */
public class AuthStatus {

    public boolean valid;
    public User user;

    public AuthStatus(User user, boolean valid) {
        this.user = user;
        this.valid = valid;
    }

    public static AuthStatus fromJson(JSONObject json) throws JSONException {
        // A missing "user" object throws JSONException, while a missing "valid" reads as false.
        return new AuthStatus(User.fromJson(json.getJSONObject("user")), json.optBoolean("valid"));
    }

    public JSONObject toJson() throws JSONException {
        // Needs a non-null user, because user.toJson() is called directly.
        return new JSONObject().put("valid", valid).put("user", user.toJson());
    }
}

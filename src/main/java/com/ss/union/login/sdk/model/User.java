package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in player as the SDK's server gives it (the "data" of a login answer), handed to the game as a
 * Parcelable.
 */
public class User implements Parcelable {

    public String userId;
    public String openId;
    /** The login token (the server's "token"); it signs the user's requests and the auto login. */
    public String accessToken;
    /** How the user signed in: an AccountBinding.BindType value. */
    public String loginType;
    public String phone;
    public boolean isAdult;
    /** The real name is verified. */
    public boolean verified;
    /** Nothing is left to check for this user; the server's user carries no such key, so every login is checked. */
    public boolean complete;

    public User() {
    }

    /**
     * Throws JSONException when the answer lacks the user id or the token.
     */
    public static User fromJson(JSONObject json) throws JSONException {
        User user = new User();
        user.userId = json.getString("user_id");
        user.accessToken = json.getString("token");
        user.openId = json.optString("open_id");
        user.loginType = json.optString("login_type");
        user.phone = json.optString("phone");
        user.isAdult = json.optBoolean("is_adult");
        user.verified = json.optBoolean("has_identify_validated");
        return user;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("user_id", userId).put("token", accessToken).put("open_id", openId)
                .put("login_type", loginType).put("phone", phone).put("is_adult", isAdult)
                .put("has_identify_validated", verified);
    }

    protected User(Parcel in) {
        userId = in.readString();
        openId = in.readString();
        accessToken = in.readString();
        loginType = in.readString();
        phone = in.readString();
        isAdult = in.readInt() != 0;
        verified = in.readInt() != 0;
        complete = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(openId);
        dest.writeString(accessToken);
        dest.writeString(loginType);
        dest.writeString(phone);
        dest.writeInt(isAdult ? 1 : 0);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(complete ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}

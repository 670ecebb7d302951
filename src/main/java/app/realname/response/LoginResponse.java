/*
 * Carries a login result: verification flag, token, user id, whether the auth is by account or
 * device, remaining minutes and a holiday flag.
 */
package app.realname.response;

import java.util.concurrent.TimeUnit;

import app.http.ApiResult;

public class LoginResponse extends ApiResult {
    public boolean verified;
    public String token;
    public String userId;
    public LoginResponse.AuthType authType;
    public int remainingTime;
    public boolean isHoliday;

    public enum AuthType {
        ACCOUNT("ACCOUNT"),
        DEVICE("DEVICE");

        public String value;

        AuthType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Unlimited means exactly 1440 minutes (24 hours), so 60 gives true and 1440 gives false.
     */
    public boolean isLimited() {
        return this.remainingTime != TimeUnit.MINUTES.convert(24, TimeUnit.HOURS);
    }
}

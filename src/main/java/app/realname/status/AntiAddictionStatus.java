/*
 * Holds a user's play-time state and round-trips it through JSON under the keys id, remaining_time
 * and is_holiday. A null object in fromJson gives the defaults.
 */
package app.realname.status;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionStatus {
    public String userId;
    public boolean isHoliday;
    /**
     * -1 is also what fromJson reads when remaining_time is missing. Since -1 differs from 1440,
     * isLimited reports such a status as limited.
     */
    public int remainingTime = -1;

    public static AntiAddictionStatus fromJson(JSONObject data) {
        AntiAddictionStatus status = new AntiAddictionStatus();

        if (data != null) {
            status.userId = data.optString("id");
            status.remainingTime = data.optInt("remaining_time", -1);
            status.isHoliday = data.optBoolean("is_holiday", false);
        }
        return status;
    }

    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("id", userId);
            root.put("remaining_time", remainingTime);
            root.put("is_holiday", isHoliday);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        return root;
    }

    public boolean isLimited() {
        return this.remainingTime != TimeUnit.MINUTES.convert(24, TimeUnit.HOURS);
    }
}

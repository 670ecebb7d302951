/*
 * Holds the device's real-name result, which RealNameManager.saveStatus stores as JSON under did,
 * real_name_valid and is_adult. A null object in fromJson yields a null deviceId and false flags.
 */
package app.realname.status;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameStatus {
    public String deviceId;
    public boolean realNameValid;
    public boolean isAdult;

    public JSONObject toJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("did", deviceId);
            root.put("real_name_valid", realNameValid);
            root.put("is_adult", isAdult);
        } catch (JSONException j) {
            j.printStackTrace();
        }
        return root;
    }

    public static RealNameStatus fromJson(JSONObject data) {
        RealNameStatus status = new RealNameStatus();
        if (data != null) {
            status.deviceId = data.optString("did");
            // optBoolean returns false for a missing or non-boolean key, so absent fields read as
            // not verified and not adult.
            status.realNameValid = data.optBoolean("real_name_valid");
            status.isAdult = data.optBoolean("is_adult");
        }
        return status;
    }
}

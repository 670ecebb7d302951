/*
 * Stand-in for the shell's event server (the "mgs" host): POST /native/send_acc_event takes one load event of the game
 * page as JSON and keeps it. The answer tells the event's type and how many events of that type the server has got.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccEventEndpoints {
    public static final String PATH = "/native/send_acc_event";
    private static final String[] REQUIRED = {"game_id", "device_id", "package_id", "type"};

    /** Every event got since the last register(), oldest first. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    public static void register(StandInServer server) {
        events.clear();
        server.route(PATH, AccEventEndpoints::sendAccEvent);
    }

    static StandInServer.Response sendAccEvent(StandInServer.Request request) {
        try {
            if (!"POST".equals(request.method)) {
                return answer(405, 1, "POST only", null);
            }
            JSONObject event = new JSONObject(request.body);
            for (String key : REQUIRED) {
                if (event.optString(key).isEmpty()) {
                    return answer(400, 2, "missing " + key, null);
                }
            }
            events.add(event);
            int count = 0;
            synchronized (events) {
                for (JSONObject got : events) {
                    count += got.getString("type").equals(event.getString("type")) ? 1 : 0;
                }
            }
            return answer(200, 0, "success", new JSONObject().put("type", event.getString("type")).put("count", count));
        } catch (JSONException e) {
            return answer(400, 2, "not a JSON event: " + e.getMessage(), null);
        }
    }

    private static StandInServer.Response answer(int status, int code, String message, JSONObject data) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException ignored) {
        }
        return new StandInServer.Response(status, "application/json; charset=utf-8", body.toString());
    }
}

/*
 * Every overload ends in the private send, which logs the event through AntiAddiLog and hands it
 * to LgAppLog. Only report takes another path, sending a whole JSONArray through sendBatch, and
 * buildEvent only builds an object. The aliases log, logEvent, trackEvent, reportEvent and track
 * add nothing but a name. Because several overloads share a name, Java picks the fixed-arity form
 * first: trackEvent with exactly three Strings and an int goes to the ad funnel, not to the
 * varargs form.
 */
package app.sdk.lg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.account.util.AntiAddiLog;

/**
 * The one analytics call of the app and the SDK, under the names its callers use. Every form ends in one event:
 * category, tag, label, value and an ext object, which goes into the app log (LgAppLog).
 * <p>
 * The varargs forms read their trailing arguments by position: a String is the ext value, the first number the value,
 * a second number the second ext value, a JSONObject extra keys merged into ext.
 */
public class AnalyticsLogger {

    private static final String TAG = "AnalyticsLogger";

    public static void onEvent(String category, String tag, String label, Object... more) {
        // value stays 0 if no Number comes; numbers counts the Numbers seen, so the first one
        // becomes value and every later one becomes ext_value2.
        long value = 0;
        int numbers = 0;
        JSONObject ext = new JSONObject();
        try {
            for (Object item : more) {
                if (item instanceof String) {
                    // A later String overwrites an earlier one, so only the last String is kept.
                    ext.put("ext_value", item);
                } else if (item instanceof Number) {
                    if (numbers++ == 0) {
                        // longValue truncates, so 2.9 gives 2. Example: ("x", 5, 7) gives value 5
                        // and ext {ext_value: "x", ext_value2: 7}.
                        value = ((Number) item).longValue();
                    } else {
                        // Every number after the first writes here, so with three numbers the
                        // third one wins.
                        ext.put("ext_value2", item);
                    }
                } else if (item instanceof JSONObject) {
                    JSONObject extra = (JSONObject) item;
                    for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Merged keys overwrite ext_value or ext_value2 when they share the name;
                        // items of other types, and null, are skipped.
                        ext.put(key, extra.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // A failure stops the loop, but the event is still sent with whatever ext held by
            // then.
            AntiAddiLog.e(TAG, e.toString());
        }
        send(category, tag, label, value, ext);
    }

    public static void log(String category, String tag, String label, Object... more) {
        onEvent(category, tag, label, more);
    }

    public static void logEvent(String category, String tag, String label, Object... more) {
        onEvent(category, tag, label, more);
    }

    public static void trackEvent(String category, String tag, String label, Object... more) {
        onEvent(category, tag, label, more);
    }

    public static void reportEvent(String category, String tag, String label, Object... more) {
        onEvent(category, tag, label, more);
    }

    /**
     * The ad funnel: the event, the ad's code id (or null), "reward" or "full", and a status of -1, 0 or 1.
     */
    public static void trackEvent(String event, String codeId, String adType, int status) {
        JSONObject ext = new JSONObject();
        try {
            // A null code id is stored as an empty string, so the key is always present.
            ext.put("code_id", codeId == null ? "" : codeId);
        } catch (JSONException ignored) {
        }
        // status widens to the long value, and adType travels as the label.
        send("Light_GAME", event, adType, status, ext);
    }

    public static void reportEvent(String category, String tag, Map<String, ?> params) {
        // A null map sends an empty ext; the label is null and the value 0.
        send(category, tag, null, 0, params == null ? new JSONObject() : new JSONObject(params));
    }

    public static void track(String category, String tag, Map<String, ?> params) {
        reportEvent(category, tag, params);
    }

    /**
     * A named event with its parameters, as the game shell sends them.
     */
    public static void onEvent(String event, JSONObject params) {
        // Goes under a fixed category with no label and value 0; the params object itself is
        // passed, not a copy.
        send("umeng", event, null, 0, params == null ? new JSONObject() : params);
    }

    public static JSONObject buildEvent(String category, String tag, Map<String, ?> params) {
        // The event starts as a copy of params, so category and tag overwrite any keys of those
        // names.
        JSONObject event = params == null ? new JSONObject() : new JSONObject(params);
        try {
            event.put("category", category);
            event.put("tag", tag);
        } catch (JSONException e) {
            AntiAddiLog.e(TAG, e.toString());
        }
        return event;
    }

    public static void report(JSONArray events) {
        AntiAddiLog.d(TAG, "report " + events);
        // The batch is passed whole and does not go through send.
        LgAppLog.sendBatch(events);
    }

    private static void send(String category, String tag, String label, long value, JSONObject ext) {
        AntiAddiLog.d(TAG, category + "/" + tag + "/" + label + "/" + value + " " + ext);
        LgAppLog.onEvent(category, tag, label, value, ext);
    }
}

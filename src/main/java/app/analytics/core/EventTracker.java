/*
 * Forwards each event name and its JSON parameters unchanged to AnalyticsLogger.onEvent, adding no
 * state or checks.
 */
package app.analytics.core;

import org.json.JSONObject;

import app.sdk.lg.AnalyticsLogger;

/**
 * The shell's analytics call: the page's and the shell's events go to the SDK's event sink.
 */
public class EventTracker {
    public static void onEvent(String eventName, JSONObject params) {
        AnalyticsLogger.onEvent(eventName, params);
    }
}

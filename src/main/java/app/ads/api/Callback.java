/*
 * Both pass plain strings; invokeCallback pairs a method name with its parameter string.
 */
package app.ads.api;

/**
 * Receives ad results and ad stats for the game page.
 */
public interface Callback {
    void invokeCallback(String method, String param);

    void adStatsCallback(String event);
}

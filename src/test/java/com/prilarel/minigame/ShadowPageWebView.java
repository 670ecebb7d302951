/*
 * Shadows WebView so that every script passed to evaluateJavascript is recorded before the default
 * shadow handles it. answers() picks out the recorded scripts that end in a call with
 * window.wkbridge and two string literals, and returns each as the literals' values joined by a
 * space. A test must list this class in @Config(shadows = ...) for any recording to happen.
 */
package com.prilarel.minigame;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: a web view shadow that keeps every script evaluated in the page, so a test reads the answers the page
 * gets through window.wkbridge as "name json".
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    /**
     * Each group matches a double-quoted string with backslash escapes, and the match is anchored
     * at the end of the script. For a script ending in (window.wkbridge,"ready","{}"), group 1 is
     * "ready" and group 2 is "{}", quotes included.
     */
    private static final Pattern ANSWER = Pattern.compile("\\(window\\.wkbridge,(\"(?:[^\"\\\\]|\\\\.)*\"),(\"(?:[^\"\\\\]|\\\\.)*\")\\)$");
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The answers the page got, oldest first; clears them. */
    public static List<String> answers(WebView page) throws JSONException {
        ShadowPageWebView shadow = Shadow.extract(page);
        List<String> answers = new ArrayList<>();
        for (String script : shadow.scripts) {
            Matcher m = ANSWER.matcher(script);
            if (m.find()) {
                // Reading the two literals as a JSON array undoes their escapes, so an escaped
                // quote comes back plain. An escape that JSON cannot read throws JSONException.
                JSONArray nameAndJson = new JSONArray("[" + m.group(1) + "," + m.group(2) + "]");
                answers.add(nameAndJson.getString(0) + " " + nameAndJson.getString(1));
            }
        }
        // Every script is cleared, matched or not, so each call returns only the answers that
        // arrived since the previous call.
        shadow.scripts.clear();
        return answers;
    }
}

/*
 * Formats a duration for the video player.
 */
package app.game.sdk.video.player;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Milliseconds as mm:ss, e.g. 75000 gives 01:15.
     */
    public static String format(int millis) {
        // Negative times count as zero, and integer division drops the leftover milliseconds, so
        // 75999 still gives 01:15.
        int seconds = Math.max(0, millis) / 1000;
        // Minutes are not wrapped at an hour, so 3700000 ms gives 3700 s, which formats as 61:40.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

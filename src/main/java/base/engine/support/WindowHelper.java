/*
 * Sets immersive sticky full screen on the decor view each time it is called.
 */
package base.engine.support;

import android.app.Activity;
import android.view.View;

/**
 * Keeps the game full screen: the system bars hide again whenever the window gets the focus back.
 */
public class WindowHelper {
    public static void onWindowFocused(Activity activity) {
        // The LAYOUT flags keep content laid out as if the bars were hidden, so it doesn't jump;
        // with sticky mode, a swipe shows the bars only briefly.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

/*
 * Forwards page show and hide to the shared PlayerManager, so starting resumes playback and
 * stopping pauses it; the single instance holds no state.
 */
package app.game.sdk.video.player;

import app.video.PlayerManager;

/**
 * The HQ preview's playback follows the page: start while it is shown, stop when it is hidden.
 */
public class PreviewTracker {
    private static final PreviewTracker INSTANCE = new PreviewTracker();

    public static PreviewTracker getInstance() {
        return INSTANCE;
    }

    public void start() {
        PlayerManager.getInstance().resume();
    }

    public void stop() {
        PlayerManager.getInstance().pause();
    }
}

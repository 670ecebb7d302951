/*
 * Keeps one process-wide VideoPlayer as current. Registering another player releases the old one,
 * and resume and pause do nothing when no player is set.
 */
package app.video;

import com.ss.union.sdk.video.VideoPlayer;

/**
 * The one player that plays at a time: a VideoPlayer registers itself when it starts; resume and pause act on it.
 */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();

    public VideoPlayer current;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public void setCurrent(VideoPlayer player) {
        // Registering the same player again keeps it alive; only a different player releases its
        // predecessor.
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    public void resume() {
        if (current != null) {
            current.resume();
        }
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }
}

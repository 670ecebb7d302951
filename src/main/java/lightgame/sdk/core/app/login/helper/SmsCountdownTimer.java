/*
 * A main-thread Handler reposts the tick Runnable, each time timed to land as the shown second
 * changes.
 */
package lightgame.sdk.core.app.login.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down the wait before a code may be sent again: waitSec seconds from startMs (wall clock). While running it
 * tells the listener the seconds left once a second, and a value of 0 or less once the wait is over, then stops.
 * It runs between resume() and pause(); start() begins a new wait and runs it.
 */
public class SmsCountdownTimer {

    public interface TickListener {
        void onTick(long secondsLeft);
    }

    private final TickListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long leftMs = endMs - System.currentTimeMillis();
            // Rounds up while time is left: 59,500 ms shows 60, and the next tick comes in 500 ms,
            // at exactly 59 s. At or after the end, integer division gives 0 for up to 999 ms late
            // and −2 for 2,500 ms late.
            long seconds = leftMs <= 0 ? leftMs / 1000 : (leftMs + 999) / 1000;
            listener.onTick(seconds);
            if (seconds > 0) {
                handler.postDelayed(this, leftMs - (seconds - 1) * 1000);
            } else {
                running = false;
            }
        }
    };

    /**
     * Only sets the end; nothing ticks until resume or start.
     */
    public SmsCountdownTimer(long startMs, int waitSec, TickListener listener) {
        this.listener = listener;
        this.endMs = startMs + waitSec * 1000L;
    }

    public void start(long nowMs, int waitSec) {
        endMs = nowMs + waitSec * 1000L;
        // Clearing running forces resume to repost at once, even if a tick was already pending.
        running = false;
        resume();
    }

    public void pause() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }
}

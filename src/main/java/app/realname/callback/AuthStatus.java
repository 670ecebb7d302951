/*
 * A single callback through which anti-addiction hands the game its result.
 */
package app.realname.callback;

import app.realname.result.AntiAddiResult;

/**
 * The game's anti-addiction callback: time-up and the 22:00 curfew.
 */
public interface AuthStatus {
    void onResult(AntiAddiResult result);
}

/*
 * A single callback reporting whether the real name is valid and whether the player is adult.
 */
package app.realname.callback;

/**
 * Hears the outcome of a real-name check.
 */
public interface RealNameCallback {
    void onResult(boolean realNameValid, boolean isAdult);
}

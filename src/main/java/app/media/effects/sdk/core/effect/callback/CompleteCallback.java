/*
 * Single-method callback invoked with no arguments once something completes.
 */
package app.media.effects.sdk.core.effect.callback;

public interface CompleteCallback {

    void onComplete();

}

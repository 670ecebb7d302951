/*
 * Reports progress as an int state paired with a long number.
 */
package app.media.effects.sdk.core.effect.callback;

public interface ProgressCallback {

    void onProgress(int state, long num);

}

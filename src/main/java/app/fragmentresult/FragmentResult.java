/*
 * Declares the single-method callback that carries back an activity's result code and data intent.
 */
package app.fragmentresult;

import android.content.Intent;

/**
 * Holds the callback through which ActivityResultFragment hands back an activity result.
 */
public final class FragmentResult {

    public interface Callback {
        void onResult(int resultCode, Intent data);
    }
}

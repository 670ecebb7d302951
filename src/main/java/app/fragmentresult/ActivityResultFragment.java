package app.fragmentresult;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 *
 * This is a simple utility class that creates a retained {@link android.app.Fragment} which allows
 * callers to launch intents and receive results via {@link
 * android.app.Activity#onActivityResult(int, int, android.content.Intent)}} by instead implementing
 * a {@link FragmentResult.Callback}.
 *
 */
public class ActivityResultFragment extends Fragment {

    /**
     * Keyed by request code. Starting again with a code that is still pending replaces the earlier
     * callback.
     */
    public SparseArray<FragmentResult.Callback> pendingCallbacks = new SparseArray<>();

    public void startForResult(Intent intent, FragmentResult.Callback callback) {
        // The request code comes from the intent's "requestCode" extra, or 0 if that extra is
        // absent; a negative code would bring no result back.
        int requestCode = intent.getIntExtra("requestCode", 0);
        pendingCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentResult.Callback callback = pendingCallbacks.get(requestCode);
        // Removed before the callback runs, so each callback fires at most once. Codes with no
        // entry are ignored.
        pendingCallbacks.remove(requestCode);
        if(callback != null) {
            callback.onResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so pendingCallbacks survives activity recreation while a result is outstanding.
        setRetainInstance(true);
    }
}

package app.account;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.util.CallbackList;

/**
 * Fragment that has an additional {@link #isViewReady()} method to
 * check if the fragment is removing its views (in response to receiving an
 * {@link Fragment#onDestroyView()} call).
 */
public abstract class LifecycleFragment extends Fragment {
    public CallbackList<LifecycleListener> listeners = new CallbackList<LifecycleListener>();
    /**
     * True only between onViewCreated and the next onDestroyView or onDestroy. Reset to false in
     * onCreate.
     */
    public boolean viewReady;

    /**
     * Returns {@code true} once the fragment's view has been created and until it is
     * destroyed.
     */
    public boolean isViewReady() {
        return viewReady;
    }

    /**
     * Back pressed while this page is shown: true when the page took it.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewReady = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewReady = false;
        // Every non-null listener gets onDestroy, then the list is cleared. No listener hears from
        // this fragment after it is destroyed.
        if(!listeners.isEmpty()) {
            for(LifecycleListener listener : listeners) {
                if(listener != null) listener.onDestroy();
            }
            listeners.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are notified after the framework call, so the fragment has already paused when
        // they run. onResume and onStop follow the same order.
        if(!listeners.isEmpty()) {
            for(LifecycleListener listener : listeners) {
                if(listener != null) listener.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!listeners.isEmpty()) {
            for(LifecycleListener listener : listeners) {
                if(listener != null) listener.onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes only when a bundle is supplied, and before super saves its own state.
        if(outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!listeners.isEmpty()) {
            for(LifecycleListener listener : listeners) {
                if(listener != null) listener.onStop();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
    }
}

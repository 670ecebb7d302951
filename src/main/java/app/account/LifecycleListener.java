package app.account;

/**
 * Receives lifecycle events forwarded by a {@link LifecycleFragment}.
 */
public interface LifecycleListener {
    /**
     * Each call comes after the fragment's own lifecycle call. onDestroy is the last call before
     * removal.
     */
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
}

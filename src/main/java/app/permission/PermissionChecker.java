package app.permission;

import app.permission.fragment.PermissionFragment;

import android.app.Activity;
import android.app.FragmentManager;

public class PermissionChecker {

    public PermissionFragment fragment;

    public PermissionChecker(Activity activity) {
        fragment = requestFragment(activity);
    }

    /**
     * Reuses the tagged fragment, so every checker on one Activity shares it.
     * executePendingTransactions runs the add now, so onCreate sets the fragment's activity before
     * requestPermissions is called; otherwise that call would deny at once.
     */
    public final PermissionFragment requestFragment(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = findFragment(fm);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm
                    .beginTransaction()
                    .add(fragment, "tt_ss_check_permission")
                    .commitAllowingStateLoss();
            // A hack to force a FragmentManager to wait for a Fragment commit
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public final PermissionFragment findFragment(FragmentManager fm) {
        return (PermissionFragment) fm.findFragmentByTag("tt_ss_check_permission");
    }

    public void requestPermissions(String[] permissions, PermissionFragment.PermissionCallback callback) {
        if(fragment != null) {
            fragment.requestPermissions(permissions, callback);
        }
    }
}

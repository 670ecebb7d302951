/*
 * Headless retained fragment that runs one runtime permission request at a time and reports the
 * outcome to a single callback. requestPermissions stores the callback and reports granted right
 * away below API 23 or when every permission is already held; otherwise it asks the system with
 * request code 1. onRequestPermissionsResult then reports either granted or the names that were
 * denied. The activity field, set in onCreate and onAttach, must be non-null before any request.
 */
package app.permission.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    public PermissionCallback callback;
    public Activity activity;

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // Stored before the checks so the later system result reaches this callback; a new request
        // replaces the callback of an earlier pending one.
        this.callback = callback;
        // Without an activity, or with a null or empty permission array, the callback gets
        // onDenied with null rather than an empty list.
        if(activity == null || permissions == null || permissions.length == 0) {
            callback.onDenied(null);
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!hasAllPermissions(permissions)) {
                // Code 1 is the value onRequestPermissionsResult matches; the answer arrives later
                // and asynchronously.
                this.requestPermissions(permissions, 1);
            } else {
                notifyGranted();
            }
        } else {
            notifyGranted();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment and its stored callback across configuration
        // changes.
        setRetainInstance(true);
        activity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained fragment is attached again to each new Activity without onCreate.
        this.activity = activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1) {
            // Stays true when every result is 0 (PERMISSION_GRANTED). An empty grantResults, a
            // cancelled request, is a denial with an empty list.
            boolean allGranted = grantResults.length > 0;
            List<String> denyList = new ArrayList<String>();
            for(int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if(result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // Guards against a results array that is longer than the names array.
                    if(i < permissions.length) {
                        denyList.add(permissions[i]);
                    }
                }
            }
            if(allGranted) {
                notifyGranted();
            } else {
                notifyDenied(denyList);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasAllPermissions(String[] permissions) {
        if(permissions == null) {
            return true;
        }
        for(String permission : permissions) {
            // Only PERMISSION_DENIED counts as missing, and a null array counts as all held.
            if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public final void notifyGranted() {
        if(callback != null) {
            callback.onGranted();
        }
    }

    public final void notifyDenied(List<String> deniedList) {
        if(callback != null) {
            callback.onDenied(deniedList);
        }
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied(List<String> deniedList);
    }
}

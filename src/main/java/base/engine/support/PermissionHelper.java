/*
 * start turns each id into one permission, checks which are not yet granted and asks only for
 * those. The activity must forward its onRequestPermissionsResult to handleResult, which reports
 * back through the callback. REQUEST_CODE filters the results, so answers to other requests are
 * ignored.
 */
package base.engine.support;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permission sets the game names by id, in one request. When all are granted (or nothing needs asking)
 * the start goes on; on a denial the callback decides: true goes on all the same.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 1;
    public static final int PHONE_STATE = 2;
    public static final int STORAGE = 3;

    public interface PermissionCallback {
        void onPermissionsGranted();

        boolean onPermissionDenied(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    private final Activity activity;
    private final int[] ids;
    private final PermissionCallback callback;

    public PermissionHelper(Activity activity, int[] ids, PermissionCallback callback) {
        this.activity = activity;
        this.ids = ids;
        this.callback = callback;
    }

    /**
     * Only PHONE_STATE and STORAGE map to a permission; any other id throws, so start fails before
     * asking for anything.
     */
    public static String permissionOf(int id) {
        switch (id) {
            case PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            case STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("unknown permission set " + id);
        }
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        // Example: ids {PHONE_STATE, STORAGE} with phone state already granted asks for
        // WRITE_EXTERNAL_STORAGE alone.
        for (int id : ids) {
            String permission = permissionOf(id);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Below API 23, permissions come with the install and can't be asked for at runtime, so
        // the start goes on.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionsGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, finds no denial, and the
        // start goes on as if everything were granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // The callback sees the first denial and decides once; the remaining results are
                // not looked at.
                if (callback.onPermissionDenied(requestCode, permissions, grantResults)) {
                    callback.onPermissionsGranted();
                }
                return;
            }
        }
        callback.onPermissionsGranted();
    }
}

/*
 * Small Android helpers over a context or activity: whether this process is in the foreground,
 * colour and permission lookups, and routing Back to the SDK page in fragment_container. The
 * foreground check looks up this pid in the running processes; isAppForeground and getStatus are
 * aliases of it. handleBackPressed needs ResourceHelper.init to have run.
 */
package app.account.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.account.LifecycleFragment;

public class ActivityUtil {

    /**
     * True while this app's process is the one the user sees.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this process's own entry decides, and its importance must be exactly
                // IMPORTANCE_FOREGROUND, so a process that is only visible counts as background.
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No activity service, no process list, or no entry for this pid all read as not
        // foreground.
        return false;
    }

    public static boolean isAppForeground(Context context) {
        return isForeground(context);
    }

    public static boolean getStatus(Activity activity) {
        return isForeground(activity);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gives the SDK page shown in the activity's fragment_container the first say on Back; true when it took it.
     */
    public static boolean handleBackPressed(FragmentActivity activity) {
        int container = ResourceHelper.getInstance().getIdentifier("id", "fragment_container");
        Fragment page = activity.getSupportFragmentManager().findFragmentById(container);
        // Any other fragment, or none, gives false, so the activity handles Back itself.
        return page instanceof LifecycleFragment && ((LifecycleFragment) page).onBackPressed();
    }
}

/*
 * Device and process checks: a manufacturer match, whether a package is installed, and whether the
 * current process is other than the app's main one.
 */
package app.account.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class RomUtils {

    public static boolean isMiui() {
        // Matches on the manufacturer string only, ignoring case; the ROM itself is not inspected.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is the only exception turned into false.
            return false;
        }
    }

    /**
     * The SDK starts only in the app's main process: true in any other process of the app.
     */
    public static boolean shouldSkipInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    // The main process is named after the package, so a process named "pkg:push"
                    // differs from "pkg" and is skipped.
                    return !context.getPackageName().equals(process.processName);
                }
            }
        }
        // When this process can't be found, init goes ahead.
        return false;
    }
}

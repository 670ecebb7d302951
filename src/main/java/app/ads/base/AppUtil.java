/*
 * Static helpers shared across the SDK. They map network exceptions to integer error codes and
 * those codes to string resources, build holo-themed dialogs, open links, and check packages and
 * URLs. errorCode produces 14, 15, 18, 21 or -12, while errorMessageResId has entries for 13 to
 * 17, 19 and -12 and sends any other code to the unknown-error string. appContext is a
 * process-wide static that AdsSdkBase.init sets.
 */
package app.ads.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.account.net.RequestParam;
import app.account.util.AntiAddiLog;
import app.account.util.NetworkUtils;
import app.account.util.ResourceHelper;
import app.account.util.StringUtils;
import app.ads.base.link.ShareRouter;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public class AppUtil {

    public static Context appContext;

    /**
     * The branch order matters because SocketTimeoutException, SocketException and
     * SSLPeerUnverifiedException are all IOExceptions, so each must be tested before the generic
     * IOException branch. Any other throwable, including null, keeps 18.
     */
    public static int errorCode(Context context, Throwable tr) {
        int result = 18;
        if (tr instanceof SocketTimeoutException) {
            result = 14;
        } else if (tr instanceof SocketException) {
            AntiAddiLog.d("AppUtil", "api socket exception: " + tr);
            result = 15;
        } else if (tr instanceof SSLPeerUnverifiedException) {
            result = 21;
            AntiAddiLog.d("AppUtil", "api ssl exception: " + tr);
        } else if (tr instanceof IOException) {
            result = 15;
            AntiAddiLog.d("AppUtil", "api io exception: " + tr);
        } else {
            AntiAddiLog.e("AppUtil", "api exception: " + tr);
        }

        /*
         * 如果之前认为是网络超时或网络错误，确认一下网络是否可用
         */
        if (context != null &&
                (result == 15 || result == 14) &&
                !NetworkUtils.isNetworkAvailable(context)) {
            result = -12;
        }
        return result;
    }

    /**
     * Static and shared by the whole process; a later call replaces the earlier context.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /*
     * 创建进度框
     */
    public static ProgressDialog createProgressDialog(Context context, boolean isDark) {
        // Holo themes exist only from API 11, so older devices get a default dialog and isDark is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return CompatProgressDialog.createProgressDialog(context, isDark);
        }
        return new ProgressDialog(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CompatProgressDialog {
        public static ProgressDialog createProgressDialog(Context context, boolean isDark) {
            return new ProgressDialog(context, isDark ? AlertDialog.THEME_HOLO_DARK :
                    AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    /**
     * Looks the string up by name through ResourceHelper on every call. Codes not listed, such as
     * 18 or 21, fall back to the unknown-error string.
     */
    public static int errorMessageResId(int errorCode) {
        switch (errorCode) {
            case 16:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_server_error");
            case 17:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_api_error");
            case 13:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_connect_timeout");
            case 14:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_network_timeout");
            case 15:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_network_error");
            case 19:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_service_unavailable");
            case -12:
                return ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips");
            default:
                return ResourceHelper.getInstance().getIdentifier("string", "ss_error_unknown");
        }
    }

    /**
     * 检查本地是否有微信
     */
    public static boolean isWeixinInstalled(Context context) {
        // True only when the package lookup succeeds. A missing package or any other exception is
        // logged and gives false.
        try {
            if (context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null) {
                return true;
            }
        } catch (Exception e) {
            AntiAddiLog.log("AppUtil", "check weixin install exceptin: " + e);
        }
        return false;
    }

    /**
     * These overloads fill in defaults: no callback or args, follow app jumps, show loading, and
     * no close callback.
     */
    public static long openLink(String url, String title, Context context, boolean fullScreen) {
        return openLink(url, title, context, fullScreen, null, null);
    }

    public static long openLink(String url, String title, Context context, boolean fullScreen, String callback,
                                List<RequestParam> clientArgs) {
        return openLink(url, title, context, fullScreen, callback, clientArgs, true);
    }

    public static long openLink(String url, String title, Context context, boolean fullScreen, String callback,
                                List<RequestParam> clientArgs, boolean followAppJump) {
        return openLink(url, title, context, fullScreen, callback, clientArgs, followAppJump, true, false);
    }

    public static long openLink(final String url, final String title, Context context,
                                final boolean fullScreen, String callback, List<RequestParam> args,
                                boolean followAppJump, boolean showLoading, boolean closeCallback) {
        // Returns -1 for an empty url or a null context.
        if (StringUtils.isEmpty(url) || context == null) {
            return -1;
        }

        // From API 9, ShareRouter is tried first and its non-negative page id is returned.
        // Otherwise the url falls through to a plain ACTION_VIEW intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            long pageId = ShareRouter.open(url, title, fullScreen, context, callback, args, followAppJump);
            if (pageId >= 0) {
                return pageId;
            }
        }
        // A failure to start the intent, such as no matching activity, is swallowed, and -1 is
        // returned either way.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * 判断是否为http或https协议的url
     */
    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith("http://") || url.startsWith("https://");
    }

    /*
     * 创建AlertDialog的builder
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context, boolean isDark) {
        // Same API 11 split as createProgressDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new CompatAlertDialogBuilder(context, isDark);
        }
        return new AlertDialog.Builder(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CompatAlertDialogBuilder extends AlertDialog.Builder {
        public CompatAlertDialogBuilder(Context context, boolean isDark) {
            super(context, isDark ? AlertDialog.THEME_HOLO_DARK :
                    AlertDialog.THEME_HOLO_LIGHT);
        }
    }
}

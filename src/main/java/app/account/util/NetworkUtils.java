/*
 * Reads connectivity from ConnectivityManager's active network and sorts it into a NetworkType,
 * from which getAccessType, isWifi and getNetInfo are all derived. Outgoing requests go through
 * ApiClient. postForm and requestForm post forms carrying the common parameters that
 * withCommonParams takes from the host given to register, and post sends a raw body, optionally
 * gzipped.
 */
package app.account.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import app.account.SdkHost;
import app.account.net.ApiClient;
import app.account.net.RequestParam;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's network state and its sends. Every form the SDK posts carries the common parameters of the registered
 * host (client keys, SDK version, package).
 */
public class NetworkUtils {

    public enum NetworkType {
        NONE(""), MOBILE("mobile"), MOBILE_2G("2g"), MOBILE_3G("3g"), MOBILE_4G("4g"), WIFI("wifi");

        public final String access;

        NetworkType(String access) {
            this.access = access;
        }
    }

    public enum CompressType {
        NONE, GZIP
    }

    public static class NetInfo {
        public final NetworkType type;

        public NetInfo(NetworkType type) {
            this.type = type;
        }

        /**
         * The ordinal is returned, so the enum's order is the value: NONE 0, MOBILE 1, MOBILE_2G
         * 2, MOBILE_3G 3, MOBILE_4G 4, WIFI 5. Reordering the enum changes these numbers.
         */
        public int getType() {
            return type.ordinal();
        }
    }

    /**
     * Set by register; until then withCommonParams adds nothing.
     */
    private static SdkHost host;

    public static void register(SdkHost sdkHost) {
        host = sdkHost;
    }

    /**
     * A copy of the params with the registered host's common parameters added.
     */
    public static List<RequestParam> withCommonParams(List<RequestParam> params) {
        // Always a fresh list: null gives an empty one, and the caller's list is never changed.
        List<RequestParam> all = params == null ? new ArrayList<>() : new ArrayList<>(params);
        if (host != null) {
            host.addCommonParams(all, false);
        }
        return all;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NetworkType.WIFI;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return NetworkType.NONE;
        }
        // Every connected type other than mobile, ethernet included, is reported as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.WIFI;
        }
        // The subtype picks the generation. Subtypes not listed, such as HSDPA or EHRPD, fall to
        // plain MOBILE, and NR is reported as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    public static NetInfo getNetInfo(Context context) {
        return new NetInfo(getNetworkType(context));
    }

    /**
     * The connection type as the log header sends it: "wifi", "4g", "3g", "2g", "mobile", or "" without a network.
     */
    public static String getAccessType(Context context) {
        return getNetworkType(context).access;
    }

    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        try {
            // Any failure, such as a missing Wi-Fi service, gives null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Posts the form and returns the server's answer.
     */
    public static String postForm(String url, List<RequestParam> params) throws Exception {
        return ApiClient.getInstance().request(url, params);
    }

    public static String requestForm(String url, List<RequestParam> params) throws Exception {
        return ApiClient.getInstance().request(url, params);
    }

    /**
     * Posts the body (gzipped and sent as such for GZIP) and returns the server's answer.
     */
    public static String post(String url, byte[] body, CompressType compress, String contentType) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (compress == CompressType.GZIP) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The gzip stream is closed before toByteArray so that its trailer is written; without
            // that, the server would get a truncated stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(body);
            }
            body = out.toByteArray();
            // The header tells the server the body is gzipped, while the content type still names
            // the uncompressed data.
            request.header("Content-Encoding", "gzip");
        }
        // Goes through ApiClient.execute, so no common parameters are added and a non-2xx status
        // throws ApiException.
        return ApiClient.getInstance().execute(request.post(RequestBody.create(MediaType.parse(contentType), body)).build());
    }
}

/*
 * Derives device identity and app data for the web game: it picks the page URL from bundled
 * assets, builds a device id from the first usable source, and posts events as JSON to a
 * configurable host. sendAccEvent embeds getUniqueId in each event. getRootUrl returns URLs with
 * the CDN prefix that CacheWebViewClient in WebViewHelper maps back onto the cache/web assets.
 */
package game.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.log.Logger;

import com.prilarel.minigame.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import game.net.http.client.HttpClientManager;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    public static String getRootUrl(Activity activity)
    {
        try {
            // Returns the first asset under cache/web named like index-20.html, in listing order;
            // a plain index.html does not match the pattern. Both results carry the CDN prefix, so
            // CacheWebViewClient can still answer them from the APK.
            String[] assetsList = activity.getResources().getAssets().list("cache/web");
            for (String filename: assetsList) {
                if (filename.matches("^index\\-\\d+\\.html$")) {
                    Logger.d("getRootUrl: found index.html %s", filename);
                    return "https://cdn.studio.example/rich2/web/" + filename;
                }
            }
        } catch (IOException e) {
            // A listing failure is only logged, and control falls through to the default page
            // below.
            e.printStackTrace();
        }

        Logger.d("getRootUrl: use default index.html");
        return "https://cdn.studio.example/rich2/web/index.html";
    }

    public static String getDeviceKey(Context context) {
            // Returns the first non-empty source: telephony id, then ANDROID_ID, then the derived
            // fallback. TextUtils.isEmpty treats null and an empty string alike, so a null from
            // getDeviceId moves on to the next source.
            String key = getDeviceId(context);
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            key = getAndroidId(context);
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            return generateFallbackId();
        }

        public static String getDeviceId(Context context) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // A missing phone-state permission throws SecurityException, which is logged and
                // turned into null so callers try the next source.
                return tm.getDeviceId();
            } catch (SecurityException e) {
                Logger.e(e);
            }
            return  null;
        }

        public static String getAndroidId(Context context) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public static String generateFallbackId() {
            // Builds "35" followed by thirteen digits, each the length of one Build field modulo
            // 10; for example a BRAND of length 6 adds the digit 6 and a MODEL of length 12 adds
            // 2.
            String androidIdFakePart = "35"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.CPU_ABI.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.DISPLAY.length() % 10
                    + Build.HOST.length() % 10
                    + Build.ID.length() % 10
                    + Build.MANUFACTURER.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.TAGS.length() % 10
                    + Build.TYPE.length() % 10
                    + Build.USER.length() % 10;

            String serial;
            try {
                // Any reflection failure, including a null SERIAL whose toString throws, lands in
                // the catch. The two String hash codes become the high and low halves of the UUID,
                // each int sign-extended to long.
                serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                return new UUID(androidIdFakePart.hashCode(), serial.hashCode()).toString();
            } catch (Exception e) {
                // The random low half makes this path return a different id on every call.
                serial = "" + Math.random() * 100000.0D;
                return new UUID(androidIdFakePart.hashCode(), serial.hashCode()).toString();
            }
        }

        public static String getUniqueId(Context context) {
            // Same chain as getDeviceKey but without the telephony id; both sendAccEvent and the
            // user agent use this variant.
            String id = getAndroidId(context);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }

            return generateFallbackId();
        }


        public static void sendAccEvent(Context context, final String eventType) {
            JSONObject params = new JSONObject();
            PackageInfo packageInfo = null;

            try {
                PackageManager manager = context.getPackageManager();
                packageInfo = manager.getPackageInfo(context.getPackageName(), 0);

                // channel is always empty, and device_id comes from getUniqueId, so it can change
                // between calls when the random fallback is taken.
                params.put("game_id", "rich2");
                params.put("channel", "");
                params.put("device_model", Build.MODEL);
                params.put("device_manufactor", Build.MANUFACTURER);
                params.put("device_id", getUniqueId(context));
                params.put("os_version", Build.VERSION.RELEASE);
                params.put("package_id", packageInfo.packageName);
                params.put("package_version", packageInfo.versionCode);
                params.put("type", eventType);

                RequestBody body = RequestBody.create(JSON_TYPE,
                        params.toString());
                // The host is read on every call from the "settings" preference key mgs_host,
                // defaulting to the mgs_host string resource, and the endpoint path is appended.
                final Request request = new Request.Builder()
                        .url(context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                                .getString("mgs_host", context.getString(R.string.mgs_host)) + "/native/send_acc_event")
                        .post(body)
                        .build();


                Logger.d("post mgs event: %s", params);
                // enqueue returns at once; OkHttp runs the callbacks on a background thread and
                // both only log, so the caller never learns the outcome.
                HttpClientManager.getInstance().getClient()
                        .newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        Logger.d("post mgs event %s, result: %s",eventType, res.body().string());
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                // A package lookup or JSON error stops before any request is built, so no event is
                // sent.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

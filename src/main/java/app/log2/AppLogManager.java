/*
 * Builds a JSON header of app and device identity and moves analytics events through a dispatcher
 * thread, two queues and two worker threads. The constructor starts a "msg_dispatcher"
 * HandlerThread. onEvent and onDebugEvent post messages to it, and handleMessage moves them into
 * eventQueue; message 2 instead asks LifecycleRegistry for an id. ActionReaper first runs
 * setupLogReaper, which fills the header, gathers IDs and stored state, and starts a
 * LogSenderThread fed by actionQueue. It then takes each queued message, and handleQueued stores
 * events or turns them into flush and batch actions on actionQueue; events arriving before initOk
 * is set are dropped.
 */
package app.log2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gamesdk.app.account.reflect.ReflectUtils;
import app.account.util.AntiAddiLog;
import app.account.util.ConfigManager;
import app.account.util.HashUtils;
import app.account.util.NetworkUtils;
import app.account.util.RomUtils;
import app.account.util.StringUtils;

import com.tracker.core.AppLogListener;
import com.tracker.core.LifecycleCallback;
import com.tracker.core.LifecycleRegistry;

import com.bytedance.sdk.openadsdk.TTGameAdapter;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogManager implements AppLogListener, Handler.Callback {

    /**
     * Filled only by handleMessage on the dispatcher thread and drained only by ActionReaper.run;
     * it is unbounded, so put never waits for space.
     */
    public final BlockingQueue<EventMessage> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Given to the LogSenderThread built in setupLogReaper; handleEvent and enqueueBatch add
     * FlushMessage and batch actions to it through enqueueAction.
     */
    public final BlockingQueue<LogMessage> actionQueue = new LinkedBlockingQueue<>();
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("StaticFieldLeak")
    public final Context context;
    /**
     * Built up by fillHeaderInfo, collectDeviceIds, addSignatureHash, restoreStoredState,
     * addHeaders and saveConfigUpdate; the sender works on a copy taken in setupLogReaper.
     */
    public final JSONObject header;
    /**
     * Bound to the dispatcher thread's looper in the constructor, with this object's handleMessage
     * as its callback.
     */
    public Handler handler;
    public LogSenderThread logReaper;
    public ActionReaper actionReaper;

    /**
     * Replaced with the installed package's versionCode in readPackageInfo; the 1 remains only if
     * that lookup fails.
     */
    public int versionCode = 1;

    /**
     * Set from NetworkUtils in fillHeaderInfo, or from the stored value in restoreStoredState when
     * no MAC was read.
     */
    public String macAddr = null;
    public String openUdid = "";

    /**
     * Set by onIdLoaded and onIdChanged just before updateIds runs.
     */
    public String did= "";
    /**
     * Written by the lifecycle callback registered in handleMessage; while it stays empty, message
     * 2 keeps being retried.
     */
    public String iid="";

    /**
     * Static, so setting it makes handleQueued drop every queued message for all instances.
     */
    public static volatile boolean disabled = false;
    /**
     * Result of fillHeaderInfo in setupLogReaper; onEvent and handleQueued ignore input while it
     * is false.
     */
    public volatile boolean initOk = false;
    /** Set once LgAppLog.startLogThread has started ActionReaper. */
    public volatile boolean started = false;
    @SuppressWarnings("unused")
    public volatile boolean configured = false;
    public NetworkUtils.NetInfo netInfo = null;

    /**
     * 上报模式：2 时总是立即上报，0 时仅在 NetworkUtils.isWifi 为真时上报
     */
    public int reportMode = 0;

    /**
     * Process-wide: restoreStoredState loads the stored value only while this is null, and
     * saveUserAgent updates both this and the stored copy.
     */
    public static String userAgent = null;

    /**
     * Weak, so registering does not keep the listener alive; notifyIdListener skips it once it has
     * been collected.
     */
    public static WeakReference<IdListener> listener = null;

    /**
     * Retries left for message 2 in handleMessage, decremented on each retry.
     */
    public int retryCount = 3;


    /**
     * Receives the new device id from updateIds.
     */
    public interface IdListener{
        void onDeviceId(String did);
    }



    /**
     * Returning null makes setupLogReaper hand the sender a copy of the whole header; an array
     * limits that copy to the named keys.
     */
    public String[] getExtraFields(){return null;}


    public AppLogManager(Context context){
        this.context = context;
        header = new JSONObject();
        LifecycleRegistry.addListener(this);
        HandlerThread dispatcher = new HandlerThread("msg_dispatcher");
        dispatcher.start();
        handler = new Handler(dispatcher.getLooper(), this);
        // Field initializers have already run, so iid is "" here and message 2 is always sent,
        // starting the id lookup in handleMessage.
        if (TextUtils.isEmpty(iid)) {
            handler.sendEmptyMessage(2);
        }
    }


    @SuppressLint("TrulyRandom")
    public synchronized static String getOpenUdid(Context ctx) {
        String udid = null;
        try {
            udid = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "exception when getting ANDROID_ID: " + e);
        }

        try {
            if (isInvalidAndroidId(udid)) {
                final String preference_name = "game_snssdk_openudid";
                final String udid_key = "openudid";

                SharedPreferences sp = ctx.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
                udid = sp.getString(udid_key, null);

                if (!isValidUdid(udid)) {

                    SecureRandom sr = new SecureRandom();
                    // 64 random bits in hex give at most 16 digits, and fewer when leading bits
                    // are zero.
                    udid = new BigInteger(64, sr).toString(16);
                    if (udid.charAt(0) == '-')
                        udid = udid.substring(1);

                    // Pads on the left with 'F' to the 13-character minimum that isValidUdid
                    // demands; for example "abc123" (6 chars) gets 7 F's and becomes
                    // "FFFFFFFabc123".
                    int offset = 13 - udid.length();
                    if (offset > 0) {
                        final StringBuilder sb = new StringBuilder();
                        for (; offset > 0; --offset)
                            sb.append('F');
                        sb.append(udid);
                        udid = sb.toString();
                    }

                    String fileName = "game_openudid.dat";
                    String fileUdid = loadOrSaveOpenUdidFile(fileName, udid);
                    // An id already in the file wins over the freshly generated one.
                    if (isValidUdid(fileUdid))
                        udid = fileUdid;

                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(udid_key, udid);
                    edit.apply();
                }
            }
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "exception when making openudid: " + e);
        }

        return udid;
    }

    public static boolean isInvalidAndroidId(String udid) {
        // Null, shorter than 13 characters, or equal to one fixed value counts as unusable and
        // sends getOpenUdid to its fallback.
        return udid == null || udid.equals("9774d56d682e549c") || udid.length() < 13;
    }

    /**
     * Accepts 13 to 128 characters, each a hex digit of either case or '-'; a random UUID string
     * (36 chars) passes, as do ids padded by getOpenUdid.
     */
    public static boolean isValidUdid(String udid) {
        if (udid == null)
            return false;

        int len = udid.length();
        if (len < 13 || len > 128)
            return false;

        for (int i = 0; i < len; ++i) {
            final char c = udid.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || c == '-'))
                return false;
        }

        return true;
    }


    /**
     * Returns a valid id already stored in the named file on external storage, otherwise writes
     * the given id there and returns it. If storage is not mounted, the folder cannot be created
     * or any I/O fails, the given id comes back unchanged.
     */
    public static String loadOrSaveOpenUdidFile(String name, String udid) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return udid;
        }

        String root_folder = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.snssdk.api/cache";
        FileLock lock = null;
        RandomAccessFile raf = null;
        try {
            File folder = new File(root_folder);
            if (!folder.exists()) {
                if (!folder.mkdirs())
                    return udid;
            }

            String path = root_folder + "/" + name;

            File file = new File(path);
            // Mode "rwd" writes file content through to storage on each write.
            raf = new RandomAccessFile(file, "rwd");


            // Exclusive lock on the channel so two processes cannot both find the file empty and
            // write different ids; released in finally.
            lock = raf.getChannel().lock();

            if (file.isFile()) {
                // One byte more than the 128-character maximum: a full 129-byte read means the
                // content is too long, so it is overwritten.
                byte[] buf = new byte[129];
                int len = raf.read(buf, 0, buf.length);
                if (len > 0 && len < buf.length) {
                    String v = new String(buf, 0, len, "UTF-8");
                    if (isValidUdid(v)) {
                        return v;
                    }
                }
            }

            byte[] buf = udid.getBytes("UTF-8");
            // Truncate first so a shorter id leaves no old trailing bytes.
            raf.setLength(0);
            raf.write(buf);

            return udid;
        } catch (Exception e) {
            AntiAddiLog.log("LGAppLog", "load openudid exception " + e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }

        return udid;
    }
    
    /**
     * Same flow as the fallback in getOpenUdid, but the new id is always a random UUID, kept under
     * "clientudid" and in its own file; any exception yields "" rather than null.
     */
    public synchronized static String getClientUdid(Context ctx) {
        try {
            final String preference_name = "game_snssdk_openudid";
            final String udid_key = "clientudid";

            SharedPreferences sp = ctx.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
            String udid = sp.getString(udid_key, null);

            if (!isValidUdid(udid)) {

                udid = UUID.randomUUID().toString();

                String fileName = "game_clientudid.dat";
                String fileUdid = loadOrSaveOpenUdidFile(fileName, udid);
                if (isValidUdid(fileUdid))
                    udid = fileUdid;

                SharedPreferences.Editor edit = sp.edit();
                edit.putString(udid_key, udid);
                edit.apply();
            }

            return udid;
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "exception when making client_udid: " + e);
        }
        return "";
    }

    /**
     * Adds a HashUtils hash of the first signing certificate as "sig_hash"; returns quietly when
     * no signature is available, and logs other failures.
     */
    public final void addSignatureHash() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            
            if (packageInfo == null ||
                    packageInfo.signatures == null ||
                    packageInfo.signatures.length < 1) {
                return;
            }
            
            Signature sig = packageInfo.signatures[0];
            if (sig == null) {
                return;
            }
            
            byte[] rawCert = sig.toByteArray();
            String sigHash = HashUtils.hash(rawCert);
            if (sigHash != null) {
                header.put("sig_hash", sigHash);
            }
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "failed to get package sianature: " + e);
        }
    }


    @SuppressLint("MissingPermission")
    public final void collectDeviceIds() {
        String imei = null;
        String carrier = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            assert tm != null;
            imei = tm.getDeviceId();
            carrier = tm.getNetworkOperatorName();
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "failed to get IMEI : " + Log.getStackTraceString(e));
        }

        StringBuilder sbRom = new StringBuilder();
        try {
            // The rom value is the incremental build string, prefixed with "MIUI-" when RomUtils
            // detects MIUI.
            if (RomUtils.isMiui()) {
                sbRom.append("MIUI-");
            }
            sbRom.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable ignored) {
        }

        String oid = getOpenUdid(context);
        String cid = getClientUdid(context);

        try {
            if (!StringUtils.isEmpty(imei)) {
                header.put("udid", imei);
            }
            if (!StringUtils.isEmpty(carrier)) {
                header.put("carrier", carrier);
            }
            if (!StringUtils.isEmpty(cid)) {
                header.put("clientudid", cid);
            }
            if (!StringUtils.isEmpty(oid)) {
                openUdid = oid;
                header.put("openudid", oid);
            }
            if (!StringUtils.isEmpty(Build.BRAND)) {
                header.put("brand", Build.BRAND);
            }
            if (sbRom.length() > 0) {
                header.put("rom", sbRom.toString());
            }
        } catch (JSONException e) {
            AntiAddiLog.e("LGAppLog", "prepareUDID exception: " + e);
        }
    }


    /**
     * Runs through ActionReaper.prepare, so a false return ends that thread before it takes any
     * event. Steps in order: fill required fields, gather IDs, add the signature hash unless
     * ConfigManager is restricted, restore stored MAC and user agent, then start a new sender on a
     * header copy.
     */
    public final boolean setupLogReaper() {
        initOk = fillHeaderInfo(header, context);


        Log.e("LGAppLog", "setupLogReaper: " + Thread.currentThread().getName() + " mInitOk+" + initOk);

        if (!initOk) {
            return false;
        }

        // Reached only after fillHeaderInfo succeeded, so IDs are not gathered when required
        // fields are missing.
        collectDeviceIds();

        if (!ConfigManager.getInstance().isRestricted()) {
            addSignatureHash();
        }

        try {
            // Must follow fillHeaderInfo, which sets macAddr, the value restoreStoredState
            // compares with the stored one.
            restoreStoredState();
            // The sender receives a new object built from header and the names from
            // getExtraFields, or all of header when it names none. Later header.put calls do not
            // reach it, which is why addHeaders and saveConfigUpdate also forward to logReaper.
            String[] extraFields = getExtraFields();
            JSONObject jsonObject = extraFields != null ? new JSONObject(header, extraFields) : new JSONObject(header.toString());
            Log.e("LGAppLog", "setupLogReaper: getLogReaper" );
            // Stops a sender left from an earlier call so only one sender reads actionQueue.
            if (logReaper != null) {
                logReaper.stopLogging();
            }
            logReaper = new LogSenderThread(context,jsonObject,actionQueue);
            logReaper.start();
            return true;
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "failed to start LogReaper: " + e);
        }

        return false;
    }


    /**
     * Returns false only when the package lookup fails or one of the five required fields is
     * empty; because local_app_id is read back from h, it must already be in the header before
     * this runs. JSON and resource errors in the other steps are swallowed, and init still
     * succeeds.
     */
    public boolean fillHeaderInfo(JSONObject h, Context ctx) {

        final String[] requiredFields = new String[]{"package", "app_version", "os", "os_version", "local_app_id"};
        Map<String, String> fieldValues = new HashMap<>(requiredFields.length);

        if (readPackageInfo(h, ctx, fieldValues)) return false;

        try {
            for (int i = 0; i < requiredFields.length; i++) {
                String k = requiredFields[i];
                String v = fieldValues.get(k);
                if (StringUtils.isEmpty(v)) {
                    AntiAddiLog.e("LGAppLog", "init fail empty field: " + k);
                    return false;
                }
                h.put(k, v);
            }
            h.put("version_code", versionCode);

            h.put("os_api", Build.VERSION.SDK_INT);
            h.put("device_model", Build.MODEL);

        } catch (Exception ignored) {
        }

        try {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            String density;
            // Only these three densities get their own name; any other dpi, such as 480, is
            // reported as "mdpi", while density_dpi keeps the exact number.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_XHIGH:
                    density = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    density = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    density = "ldpi";
                    break;
                default:
                    density = "mdpi";
                    break;
            }
            h.put("display_density", density);
            h.put("density_dpi", dm.densityDpi);
            final int height = dm.heightPixels;
            // Height comes first: a 1080-wide, 1920-tall portrait screen gives "1920x1080".
            h.put("resolution", String.format(Locale.US,
                    "%sx%s", height, dm.widthPixels));
            h.put("device_brand", Build.BRAND.toLowerCase());
            h.put("build_serial", Build.SERIAL);

        } catch (Exception ignored) {
        }

        try {
            String language = ctx.getResources().getConfiguration().locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                h.put("language", language);
            }

            String mac = NetworkUtils.getMacAddress(ctx);
            if (!StringUtils.isEmpty(mac)) {
                h.put("mc", mac);
                macAddr = mac;
            }

            // Raw offset in whole hours, truncated toward zero and ignoring daylight saving: +5:30
            // gives 5, -3:30 gives -3. The clamp below turns +13 into 12.
            int timeZone = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);

            if (timeZone < -12) {
                timeZone = -12;
            }
            if (timeZone > 12) {
                timeZone = 12;
            }
            h.put("timezone", timeZone);
            String access = NetworkUtils.getAccessType(ctx);
            if (access != null) {
                h.put("access", access);
            }

        } catch (Exception ignored) {
        }


        return true;
    }

    /**
     * Returns true on failure, so the caller's if reads as "failed". It fills fieldValues for
     * fillHeaderInfo to check and writes version_code and display_name straight into h;
     * local_app_id becomes "" when absent from h, which fails that check.
     */
    public final boolean readPackageInfo(JSONObject h, Context ctx, Map<String, String> fieldValues) {
        try {
            String packageName = ctx.getPackageName();
            fieldValues.put("package", packageName);
            fieldValues.put("os", "Android");
            fieldValues.put("os_version", Build.VERSION.RELEASE);

            PackageManager pm = ctx.getPackageManager();

            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            String appVerName = pi.versionName;
            versionCode = pi.versionCode;

            String localAppId = h.optString("local_app_id");

            fieldValues.put("local_app_id", localAppId);
            fieldValues.put("app_version", appVerName);

            h.put("version_code", versionCode);

            if (pi.applicationInfo != null) {
                int labelRes = pi.applicationInfo.labelRes;
                if (labelRes > 0) {
                    h.put("display_name", ctx.getString(labelRes));
                }
            }
        } catch (Exception e) {
            AntiAddiLog.e("LGAppLog", "init exception: " + e);
            return true;
        }
        return false;
    }

    public final void restoreStoredState() {
        try {
            SharedPreferences sp = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            String oldMac = sp.getString("mac_addr", null);

            boolean update = false;
            // Nothing stored but a current MAC: store it. Stored but none current: reuse the
            // stored one in the header. Both present and different: store the current one. Equal:
            // no write.
            if (StringUtils.isEmpty(oldMac)) {
                if (!StringUtils.isEmpty(macAddr)) {
                    update = true;
                }
            } else {
                if (StringUtils.isEmpty(macAddr)) {
                    macAddr = oldMac;
                    header.put("mc", oldMac);
                } else if (!oldMac.equals(macAddr)) {
                    update = true;
                }
            }
            if (update) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("mac_addr", macAddr);
                edit.apply();
            }

            // Fills the static userAgent from preferences only when it is not yet set in this
            // process.
            String ua = sp.getString("user_agent", null);

            if (!StringUtils.isEmpty(ua) &&
                    userAgent == null) {
                userAgent = ua;
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Entries with an empty key or null value are not put into the header, and a JSON error is
     * logged. The map is also passed to the sender, since its header is a separate copy made in
     * setupLogReaper.
     */
    public void addHeaders (Map<String, Object> map) {
        try {

            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, Object> en : map.entrySet()) {
                    String k = en.getKey();
                    Object v = en.getValue();

                    if (!TextUtils.isEmpty(k) && v != null) {
                        header.put(k, v);
                    }
                }
            }
        } catch (Exception e) {
            AntiAddiLog.log("LGAppLog","addHeaderInfo()" + Log.getStackTraceString(e));
        }

        AntiAddiLog.log("LGAppLog","addHeaderInfo:" + logReaper);

        LogSenderThread logSender = this.logReaper;
        if (logSender != null) {
            logSender.addHeaderInfo(map);
        }
    }

    /**
     * Order: hand the id to the ad adapter, write both ids into the headers, then tell any
     * registered listener.
     */
    public final void updateIds(String did, String iid) {
        setTTGameDid(did);
        saveConfigUpdate(did, iid);
        notifyIdListener(did);
    }

    private void notifyIdListener(String did) {
        if (listener != null  && listener.get() != null) {
            listener.get().onDeviceId(did);
        }
    }

    public final void setTTGameDid(String did) {

        try {
            TTGameAdapter.setDid(this.did);
        } catch (Exception e) {
            e.printStackTrace();

            // If the direct call throws, the same method is invoked by name through ReflectUtils
            // with the did argument.
            ReflectUtils.forName("com.bytedance.sdk.openadsdk.TTGameAdapter").invoke(
                    "setDid",
                    new Object[]{did});
        }
    }

    /**
     * Updates both the local header and the sender's copy; exceptions are ignored, so a failed put
     * leaves the sender unchanged.
     */
    public final void saveConfigUpdate(String did, String iid) {
        try {
            header.put("install_id", iid);
            header.put("device_id", did);

            Log.e("LGAppLog","saveConfigUpdate: mHeader -" + header.hashCode());

            if (logReaper != null) {
                logReaper.updateDeviceIds(did, iid);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty or unchanged values are ignored; otherwise updates the static field and the
     * "user_agent" preference that restoreStoredState reads.
     */
    public final void saveUserAgent(String ua) {
        if (StringUtils.isEmpty(ua) || ua.equals(userAgent)) {
            return;
        }

        userAgent = ua;

        SharedPreferences sp = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("user_agent", ua);
        edit.apply();
    }

    @Override
    public void onIdLoaded(String deviceId, String iid, String ssid) {
        AntiAddiLog.log("LGAppLog", "onIdLoaded did:" + deviceId + " iid:" + iid + " ssid:" + ssid, null);
        // Both ids must be non-empty; otherwise the callback is only logged.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(iid)) {
            did = deviceId;
            updateIds(deviceId, iid);
        }
    }

    @Override
    public void onIdChanged(boolean hasChanged, String oldDid,
                            String newDid, String oldIid, String newIid,
                            String oldSsid, String newSsid) {

        AntiAddiLog.log("LGAppLog", "changed :" + hasChanged + " onIdChanged did:" + oldDid + " newDid:" + newDid
                        + " iid:" + oldIid + " newIid:" + newIid + " ssid:" + oldSsid + " newSsid:" + newSsid,
                null);

        // Unlike onIdLoaded, the new ids are applied even when empty or when hasChanged is false.
        did = newDid;
        updateIds(newDid, newIid);
    }

    @Override
    public void onRemoteConfigGet2(boolean hasUpdate, JSONObject config) {
        AntiAddiLog.log("LGAppLog", "onRemoteConfigGet()");
    }

    @Override
    public void onRemoteAbConfigGet2(boolean hasUpdate, JSONObject config) {
        AntiAddiLog.log("LGAppLog", "onRemoteAbConfigGet()");
    }


    /**
     * Message types with their numeric codes.
     */
    public enum EventType {
        EVENT(2),
        DEBUG_EVENT(3),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9);

        EventType(int type) {
        }
    }

    /**
     * Payload type follows type: EventRecord for EVENT, EventBatch for DEBUG_EVENT, String for
     * UA_UPDATE; handleQueued ignores any other pairing.
     */
    public static class EventMessage {
        public final EventType type;
        public Object payload;

        public EventMessage(EventType type) {
            this.type = type;
        }
    }

    @SuppressWarnings("BusyWait")
    public class ActionReaper extends Thread {

        public volatile boolean stopped = false;

        public ActionReaper() {
            super("ActionReaper");
        }

        public boolean prepare() {
            return setupLogReaper();
        }

        public void stopReaper() {
            // Flag set before interrupting so run sees it when take throws and then returns.
            stopped = true;
            interrupt();
        }

        @Override
        public void run() {
            if (!prepare()) {
                return;
            }
            while (true) {
                try {
                    EventMessage message = eventQueue.take();
                    handleQueued(message);
                } catch (InterruptedException e) {
                    if (stopped) {
                        return;
                    }
                }
            }
        }

    }

    /**
     * Drops the message when setup has not succeeded or logging is disabled; types without a case
     * here, such as SAVE_ANR_TAG, fall to default and are discarded.
     */
    public final void handleQueued(EventMessage m) {
        {
            if (!initOk) {
                return;
            }

            if (disabled) {
                return;
            }

            switch (m.type) {
                case EVENT:
                    if (m.payload instanceof EventRecord) {
                        EventRecord event = (EventRecord) m.payload;
                        handleEvent(event);
                    }
                    break;

                case DEBUG_EVENT:
                    if (m.payload instanceof EventBatch) {
                        EventBatch batch = (EventBatch) m.payload;
                        enqueueBatch(batch);
                    }
                    break;

                case UA_UPDATE:
                    if (m.payload instanceof String) {
                        String ua = (String) m.payload;
                        saveUserAgent(ua);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Deferred events are not stored; they only trigger a flush when a network is available. Other
     * events are inserted into the store first and then flushed according to reportMode: 2 always,
     * 0 only on Wi-Fi, and any other value, such as 1, never triggers a flush here, so the row
     * waits for a later flush.
     */
    public final void handleEvent(EventRecord event) {
        boolean report = false;

        if (event.deferred) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            report = true;
        } else {
            LogStore db = createStore(context);
            // A non-positive row id means the insert failed, so the event is dropped.
            long rowId = db.insert(event);
            Log.e("LGAppLog", "handleEvent: 插入事件 =="+event.label);
            if (rowId > 0) {
                event.id = rowId;
            } else {
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }

            if (reportMode == 2 ||
                    (reportMode == 0 && NetworkUtils.isWifi(context))) {
                report = true;
            }
        }

        if(report){
            enqueueAction(new FlushMessage());
        }
    }

    /**
     * Without a network the batch is dropped, not stored.
     */
    public final void enqueueBatch(EventBatch batch) {
        if(!NetworkUtils.isNetworkAvailable(context)){
            return;
        }
        // Fully qualified to build the package-level EventMessage for actionQueue, not the nested
        // EventMessage of this class.
        app.log2.EventMessage message = new app.log2.EventMessage();
        message.batch = batch;
        enqueueAction(message);
    }

    public final void enqueueAction(LogMessage msg) {
        if (msg == null) {
            return;
        }
        try {
            actionQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the record on the caller's thread, with the time taken at the call, then posts it
     * through the dispatcher so events reach eventQueue in posting order.
     */
    public void onEvent(String category, String tag, String label,
                        long value, long extValue, boolean deferred,
                        JSONObject extraFields) {
        if (!initOk) {
            return;
        }

        EventRecord event = new EventRecord();
        event.category = category;
        event.tag = tag;
        event.label = label;
        event.value = value;
        event.extValue = extValue;

        attachNetworkType(extraFields, event);

        event.time = System.currentTimeMillis();
        event.deferred = deferred;

        EventMessage message = new EventMessage(EventType.EVENT);
        message.payload = event;
        enqueueMessage(message);

        if (AntiAddiLog.isDebug()) {
            Log.d("LGAppLog", Thread.currentThread().getName() + "event in queue tag =" + event.tag + " category =" + category);
        }
    }

    /**
     * Has no initOk check; a batch posted before setup reaches handleQueued, which drops it.
     */
    public void onDebugEvent(JSONArray events) {
        EventBatch batch = new EventBatch();
        batch.events = events;
        EventMessage msg = new EventMessage(EventType.DEBUG_EVENT);
        msg.payload = batch;
        enqueueMessage(msg);

        if (AntiAddiLog.isDebug()) {
            Log.d("LGAppLog", Thread.currentThread().getName() + "debug event in queue json =" + batch.events);
        }
    }

    /**
     * Refreshes the cached netInfo through NetworkUtils, then adds its type as "nt", creating ext
     * when null; event.extra stays unset only when ext is null and no network info was obtained.
     */
    public final void attachNetworkType(JSONObject ext, EventRecord event) {

        long time = System.currentTimeMillis();
        if (netInfo == null ||
                (time - -1) > 3000L) {
            netInfo = NetworkUtils.getNetInfo(context);
        }

        if (netInfo != null) {
            if (ext == null) {
                ext = new JSONObject();
            }
            try {
                ext.put("nt", netInfo.getType());
            } catch (Exception ignored) {
            }
        }
        if (ext != null) {
            event.extra = ext.toString();
        }
    }


    public void enqueueMessage(EventMessage message){
        if(message == null){
            return;
        }

        // Code 1 tells handleMessage to move the message into eventQueue on the dispatcher thread.
        handler.sendMessage(handler.obtainMessage(1,message));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 1){
            try {
                EventMessage eventMessage = (EventMessage) msg.obj;
                eventQueue.put(eventMessage);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else if (msg.what == 2) {
            LifecycleRegistry.addCallback(new LifecycleCallback() {
                @Override
                public void onResult(Result ret) {
                    iid = ret.id;
                    if(logReaper != null){
                        logReaper.updateOaid(iid);
                    }
                    handler.removeMessages(2);

                }
            });

            // With retryCount at 3 there are at most four registrations: the constructor's message
            // plus three retries 500 ms apart; each run registers another callback.
            if (TextUtils.isEmpty(iid) && retryCount > 0) {
                retryCount--;
                handler.sendEmptyMessageDelayed(2, 500);
            }else{
                handler.removeMessages(2);
            }

        }

        return true;
    }

    /**
     * handleEvent calls this for each non-deferred event to get the store it inserts into.
     */
    public LogStore createStore(Context context) {
        return null;
    }

    /**
     * Uses the shared DATE_FORMAT pattern in the default time zone.
     */
    public static String formatTime(long date) {
        return DATE_FORMAT.format(new Date(date));
    }

    /**
     * A null argument leaves any earlier listener in place; otherwise it replaces it.
     */
    public static void setListener(IdListener idListener){
        if(idListener ==null)return;
        listener = new WeakReference<>(idListener);
    }

}

/*
 * Runs a single worker thread that drains a shared blocking queue of log messages and uploads them
 * as gzipped JSON over HTTP. run takes each message and hands it to dispatch, which either uploads
 * a batch read from the stored event database (for a flush) or posts an event batch directly. Both
 * upload paths wrap the shared header object and the events into one JSON body. They serialize it
 * while holding the instance lock that addHeaderInfo, updateDeviceIds and updateOaid also hold
 * when they edit the header. stopLogging must set the stop flag before interrupting, because run
 * treats an interrupt without that flag as spurious and keeps waiting.
 */
package app.log2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.login.api.ApiUrls;
import app.sdk.lg.LgSdkInstance;
import app.account.util.AntiAddiLog;
import app.account.util.NetworkUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker thread that takes queued log messages and uploads them.
 */
public class LogSenderThread extends Thread {

    private static final String TAG = "LGAppLog";
    /**
     * Read once at construction, so enabling logging later does not turn on this thread's debug
     * output.
     */
    public final boolean DEBUG;
    public volatile boolean mStopped = false;
    /**
     * Shared with producers; this thread is the only consumer here, blocking in take until a
     * message arrives.
     */
    public final BlockingQueue<LogMessage> mQueue;
    /**
     * Put by reference into every upload body, so edits made by the header setters show up in the
     * next serialization.
     */
    public final JSONObject mHeader;
    public final Context mContext;

    public LogSenderThread(Context context, JSONObject header,BlockingQueue<LogMessage> queue) {
        super("LogReaper");
        this.mContext = context;
        this.mHeader = header;
        this.mQueue = queue;
        DEBUG = AntiAddiLog.isEnabled();
    }

    public void stopLogging() {
        mStopped = true;
        interrupt();
    }

    @Override
    public void run() {
        // Loops until stopped; an interrupt that arrives while mStopped is still false is
        // swallowed and the thread goes back to waiting on the queue.
        while (true) {
            try {
                dispatch(mQueue.take());
            } catch (InterruptedException e) {
                if (mStopped) {
                    return;
                }
            }
        }
    }

    /**
     * Routes by runtime type: a flush with immediate set to true causes no upload here, and a
     * message of any other LogMessage subclass is ignored.
     */
    public final void dispatch(LogMessage msg) {
        if (msg == null) {
            return;
        }
        if (msg instanceof FlushMessage) {
            if (!((FlushMessage) msg).immediate) {
                sendAppLog();
            }
        } else if (msg instanceof EventMessage) {
            sendEvent(((EventMessage) msg).batch);
        }
    }

    /**
     * Copies each entry with a non-empty key and non-null value into the header, replacing any
     * existing value under the same key; skipped entries leave the header unchanged.
     */
    public synchronized void addHeaderInfo(Map<String, Object> params) {
        try {
            if (params != null && !params.isEmpty()) {
                Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        mHeader.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            AntiAddiLog.info(TAG, "addHeaderInfo()" + Log.getStackTraceString(e));
        }
    }

    /**
     * Posts the batch straight to the debug path without using the store, so a batch whose upload
     * fails is not retained for a later flush. Nothing is sent when the batch is null or no
     * network is reported.
     */
    public final void sendEvent(EventBatch batch) {
        if (batch == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("header", mHeader);
            JSONArray events = batch.events;
            object.put("event", events);
            // Serialized under the lock that the header's writers hold.
            String log;
            synchronized (this) {
                log = object.toString();
            }
            // Worked case: an IOException on attempt one makes retry 1, a second IOException makes
            // it 2 and the loop ends after two posts; a false reply or any other throwable stops
            // after one.
            int retry = 0;
            // only an IOException leads to another attempt
            while (retry < 2) {
                boolean ret;
                try {
                    ret = postEvents(ApiUrls.debugLogPath, log);
                    if (ret) {
                        break;
                    }
                } catch (IOException e) {
                    ret = true;
                } catch (Throwable e) {
                    ret = false;
                    Log.e(TAG, "send event exception: " + e);
                }
                if (!ret) {
                    break;
                }
                retry++;
            }
        } catch (Exception e) {
            AntiAddiLog.error(TAG,"send event exception: " + e);
        }
    }

    /**
     * Uploads a batch of stored events in one request, tagged with the same magic_tag that
     * postEvents expects in the reply. Offline, or with no stored events, no request is made.
     */
    public final void sendAppLog() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return;
        }
        try {
            // The store comes from LgSdkInstance, which this code uses as a LogStore.
            LogStore localLogStore = getEventDatabase(mContext);
            JSONObject log = new JSONObject();
            log.put("magic_tag", "ss_app_log");
            log.put("header", mHeader);
            JSONArray events = localLogStore.getEvents();
            if (events.length() <= 0) {
                return;
            }
            log.put("event", events);
            String logStr;
            synchronized (this) {
                logStr = log.toString();
            }
            if (DEBUG) {
                Log.e(TAG,"sendEvent: log ---" + logStr);
            }
            int retry = 0;
            // only an IOException leads to another attempt
            while (retry < 2) {
                boolean ret;
                try {
                    ret = postEvents(getEndpoint(), logStr);
                    if (DEBUG) {
                        Log.e(TAG,"sendEvent:  the result of event for send is " + ret);
                    }
                    if (ret) {
                        // Only an accepted upload leaves the store; any other outcome keeps the events for the next flush.
                        localLogStore.removeEvents(events);
                        break;
                    }
                } catch (IOException e) {
                    // A reply that is not valid JSON throws a JSONException rather than an
                    // IOException, so it falls to the Throwable branch and ends the loop without
                    // retrying.
                    ret = true;
                } catch (Throwable t) {
                    ret = false;
                    Log.e(TAG,"send event exception: " + t);
                }
                if (!ret) {
                    break;
                } else {
                    retry++;
                }
            }
        } catch (Exception e) {
            AntiAddiLog.error(TAG,"send event exception: " + e);
        }
    }

    public final LogStore getEventDatabase(Context context) {
        return LgSdkInstance.getInstance(context);
    }


    public final String getEndpoint() {
        return ApiUrls.logPath;
    }


    /**
     * Returns true only when the reply is non-empty JSON whose magic_tag is ss_app_log and whose
     * message is success; a null or empty reply gives false, and a reply that is not JSON throws
     * to the caller.
     */
    public final boolean postEvents(String url, String data) throws Throwable {
        String resp = NetworkUtils.post(url, data.getBytes("UTF-8"), NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
        if (resp != null && resp.length() != 0) {
            boolean success = false;
            if (DEBUG) {
                AntiAddiLog.debug(TAG, "app_log response: " + resp);
            }
            JSONObject respObject = new JSONObject(resp);
            if ("ss_app_log".equals(respObject.optString("magic_tag"))) {
                if ("success".equals(respObject.optString("message"))) {
                    success = true;
                }
            }
            if (success) {
                try {
                    long serverTime = respObject.optLong("server_time");
                    if (serverTime > 0L) {
                        JSONObject timeObj = new JSONObject();
                        timeObj.put("server_time", serverTime);
                        timeObj.put("local_time", System.currentTimeMillis() / 1000L);
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
            return success;
        }

        return false;
    }

    /**
     * A null argument makes org.json remove that key from the header rather than store null.
     */
    public synchronized void updateDeviceIds(String deviceId, String installId) {
        try {
            mHeader.put("device_id", deviceId);
            mHeader.put("install_id", installId);
        } catch (Exception e) {
            if (DEBUG) {
                AntiAddiLog.error(TAG,"updateDeviceIDAndInstallID exception: " + e);
            }
        }
    }

    public synchronized void updateOaid(String oaid) {
        try {
            mHeader.put("oaid", oaid);
        } catch (Exception e) {
            AntiAddiLog.error(TAG, "updateOaid exception: " + e);
        }
    }

}

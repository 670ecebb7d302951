/*
 * Calls run onCreate, onStartCommand, setMediaProjection, then finish. onCreate registers the
 * service with MvEditor, and onStartCommand goes foreground and hands the granted projection to
 * MvEditor. Recording starts when setMediaProjection receives it. Every end, success or failure,
 * goes through finish, which frees the recorder, display and projection and stops the service.
 */
package app.effect.loader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.account.util.AntiAddiHandler;

import com.prilarel.minigame.R;

import java.io.File;

/**
 * @描述:录屏
 * Records the screen from the MediaProjection it is handed (MvEditor.setMediaProjection) into
 * record/lg_screen_record_<time>.mp4 under the app's files, as the foreground service Android runs a screen capture
 * in. ScreenCaptureFragment starts it with the user's grant. A MSG_STOP to getHandler(), or the system ending the
 * projection, stops it; resultCode then holds the ScreenRecordErrorMessages code and outputPath the file.
 */
public class ProjectionHolder extends Service implements AntiAddiHandler.Callback {
    public static final int MSG_STOP = 1;
    public static final String FILE_PREFIX = "lg_screen_record_";

    public AntiAddiHandler handler;
    public MediaProjection projection;
    public MediaRecorder recorder;
    public VirtualDisplay display;
    public String outputPath;
    public int resultCode;

    public static void start(Context context, int resultCode, Intent data) {
        // ContextCompat uses startForegroundService on Android 8 and later, which obliges
        // onStartCommand to call startForeground promptly.
        ContextCompat.startForegroundService(context, new Intent(context, ProjectionHolder.class)
                .putExtra("result_code", resultCode).putExtra("data", data));
    }

    /**
     * True for a file this recorder wrote.
     */
    public static boolean matchesSource(String path) {
        // Checks the file name only, so .../record/lg_screen_record_17000.mp4 matches wherever it
        // lives; null gives false.
        return path != null && new File(path).getName().startsWith(FILE_PREFIX);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new AntiAddiHandler(this);
        // Registered on creation, so MvEditor holds this instance before recording starts.
        MvEditor.getInstance().projectionHolder = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String channel = "screen_capture";
        Notification.Builder builder;
        // Notification channels exist from API 26 on, and there a foreground notification needs
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channel,
                    getString(R.string.screen_capture_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, channel);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(getString(R.string.screen_capture_running)).build();
        // From API 29, projection capture requires the media-projection foreground service type.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
        // startForeground comes first because newer Android versions allow a projection only while
        // such a service is in the foreground.
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A failing getMediaProjection, or a missing intent, lands in the catch and ends the
            // service with -2007.
            MvEditor.getInstance().setMediaProjection(manager.getMediaProjection(
                    intent.getIntExtra("result_code", 0), (Intent) intent.getParcelableExtra("data")));
        } catch (Exception e) {
            finish(-2007);
        }
        // Not sticky, so the system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    public AntiAddiHandler getHandler() {
        return handler;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        projection = mediaProjection;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Clearing the low bit makes each size even, so 1081 becomes 1080, which suits the H.264
        // encoder.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        File dir = new File(getFilesDir(), "record");
        dir.mkdirs();
        outputPath = new File(dir, FILE_PREFIX + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // The bit rate scales with area; for example, 1080 × 2400 × 4 gives 10,368,000 bits
            // per second.
            recorder.setVideoEncodingBitRate(width * height * 4);
            recorder.setOutputFile(outputPath);
            // The setters must run in this order before prepare, and the surface read below exists
            // only after prepare.
            recorder.prepare();
            // The callback runs on the handler's thread and only queues MSG_STOP, so a stop from
            // the system takes the same path as a requested one.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    handler.sendEmptyMessage(MSG_STOP);
                }
            }, handler);
            display = projection.createVirtualDisplay("screen_capture", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            finish(-2007);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignored once finish has cleared recorder, so a second stop does nothing.
        if (msg.what == MSG_STOP && recorder != null) {
            int code = 0;
            try {
                // A throw here gives -2008, and finish then deletes the unusable file.
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing was recorded yet.
                code = -2008;
            }
            finish(code);
        }
    }

    public final void finish(int code) {
        // resultCode stays on the instance after the service stops; 0 means the recording is kept.
        resultCode = code;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            // The field is cleared before stop() because stopping fires onStop, which queues
            // MSG_STOP; with recorder already null, that message is ignored.
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
        // Any nonzero code deletes the partial file, while outputPath itself stays set.
        if (code != 0 && outputPath != null) {
            new File(outputPath).delete();
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Runs an MV effect preview, exports it as video and shares the result, all from one process-wide
 * instance. init creates the player over a SurfaceView with a cache directory. loadEffects loads
 * local effects, prepareEffects installs a player event listener, and startRenderThread sets up
 * the player on a worker thread, which posts message 629 to the main-looper handler so
 * prepareAndPlay runs there. exportVideo writes an MP4 into the same cache directory and reports
 * progress and result through an ExportListener. Sharing goes to a DouyinShareManager that is
 * created lazily and discarded by releaseShare.
 */
package app.effect.loader;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import app.sdk.lg.AnalyticsLogger;
import app.log.LightGameLog;
import app.share.callback.ShareResultListener;
import app.share.model.ShareRequest;
import app.account.util.AntiAddiHandler;

import b.j.a.g.r;

import com.ss.android.ttve.model.MVInfoBean;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VEVideoEncodeSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @描述:Mv工具
 **/
public class MvEditor implements AntiAddiHandler.Callback {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile MvEditor instance;
    public static final String TAG = "H";

    public static MvEditor getInstance() {
        if (instance == null) {
            synchronized (MvEditor.class) {
                if (instance == null) {
                    instance = new MvEditor();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so handleMessage and prepareAndPlay run on the main thread
     * even when the export thread sends the message.
     */
    public AntiAddiHandler handler = new AntiAddiHandler(Looper.getMainLooper(), this);
    /**
     * Created by init and set to null by release; pause, resume, isPlayerReady, getCurrentPosition
     * and getDuration need init to have run.
     */
    public b.j.a.g.f_2 player;
    /**
     * Replaced by each exportVideo call, so getOutputPath returns the most recent export's path.
     */
    public String outputPath;
    /**
     * 是否在导出中
     */
    public boolean exporting;
    public String[] resPaths;
    public String[] resTypes;
    public ErrorListener errorListener;
    /**
     * The app-specific external files directory, set by init; the player cache and export files
     * live under it.
     */
    public String outputDir;

    /**
     * Returns null when no ProjectionHolder has been set.
     */
    public AntiAddiHandler getRecordHandler() {
        ProjectionHolder projectionHolder = this.projectionHolder;
        if (projectionHolder != null) {
            return projectionHolder.getHandler();
        }
        return null;
    }

    /**
     * Requires projectionHolder to be non-null.
     */
    public void setMediaProjection(MediaProjection projection) {
        projectionHolder.setMediaProjection(projection);
    }

    /**
     * True only in the PREPARED or STARTED state.
     */
    public boolean isPlayerReady() {
        b.j.a.g.f_2.l state = player.f();
        return state == b.j.a.g.f_2.l.PREPARED || state == b.j.a.g.f_2.l.STARTED;
    }

    /**
     * 暂停
     */
    public void pause() {
        b.j.a.g.f_2.l state = player.f();
        // player.l() is called only from PREPARED, STARTED or SEEKING; any other state is left
        // unchanged.
        if (state == b.j.a.g.f_2.l.PREPARED || state == b.j.a.g.f_2.l.STARTED || state == b.j.a.g.f_2.l.SEEKING) {
            player.l();
        }
    }

    /**
     * 重新播放
     */
    public void resume() {
        b.j.a.g.f_2.l state = player.f();
        // Only the PAUSED or COMPLETED state leads to player.m().
        if (state == b.j.a.g.f_2.l.PAUSED || state == b.j.a.g.f_2.l.COMPLETED) {
            player.m();
        }
    }

    public interface ErrorListener {
        void onError(int code, String msg);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void init(Activity activity, SurfaceView mSurfaceView) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        outputDir = activity.getExternalFilesDir(null).getAbsolutePath();
        r.a(activity, outputDir);
        // The player gets outputDir/effect_cache, the same directory that exportVideo writes into.
        File dir = new File(outputDir, "effect_cache");
        dir.mkdirs();
        player = new b.j.a.g.f_2(dir.getAbsolutePath(), mSurfaceView);
    }

    /**
     * 加载本地 mv特效
     */
    public void loadEffects(Activity activity, String[] resPaths, String[] resTypes) {
        // A null activity is only logged and recorded as a failure event; errorListener is not
        // called.
        if (activity != null) {
            // Kept in fields because startRenderThread hands them to the player on its worker
            // thread.
            this.resPaths = resPaths;
            this.resTypes = resTypes;
            EffectLoader effectLoader = EffectLoader.create(activity);
            effectLoader.loadLocalPreview(new EffectLoader.EffectListener() {
                @Override
                public void onEffectsLoaded(List<Effect> effects, boolean success) {
                    // The success flag is ignored; prepareEffects handles a null list.
                    prepareEffects(effects);
                }

                @Override
                public void onError(int errCode, String errorMsg) {
                    LightGameLog.logInfo(TAG, "预览 MV 时模板下载失败");
                    // Every load error is mapped to -4004, whatever errCode was.
                    if (errorListener != null) {
                        errorListener.onError(-4004, "没有MV资源包");
                    }
                }
            });
        } else {
            LightGameLog.logError(TAG, "Context is null!");
            AnalyticsLogger.logEvent("Light_GAME",
                    "mv_editing_reslut",
                    "mv_editing_reslut_status",
                    "fail");
        }
    }

    public final void prepareEffects(List<Effect> effects) {
        // Reports -202 when there are no effects or init has not created the player.
        if (effects == null || player == null) {
            if (errorListener != null) {
                errorListener.onError(-202, "系统错误，请稍后再试");
            }
            return;
        }
        // Registered before startRenderThread, so the listener is in place before the worker
        // thread calls the player.
        player.a(new b.j.a.g.d_2() {
            @Override
            public void a(int type, int ext, float value, String msg) {
                LightGameLog.logInfo(TAG, "i=" + type + ",i1=" + ext + ",v=" + value + ",s=" + msg);
                // Only two event types are forwarded: 0x1002 to playListener.onComplete and 0x1014
                // to veListener.a(); all others are only logged.
                switch (type) {
                    case 0x1002:
                        if (playListener != null) {
                            playListener.onComplete();
                        }
                        break;
                    case 0x1014:
                        if (veListener != null) {
                            veListener.a();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        //开始渲染
        startRenderThread(effects);
    }

    /**
     * @描述:渲染
     **/
    public final void startRenderThread(List<Effect> effects) {
        // Only the first effect is used, so the list must not be empty.
        new Thread() {
            @Override
            public void run() {
                super.run();
                int returnValue = player.a((effects.get(0)).e(), resPaths, resTypes);
                // A non-zero result is reported from this worker thread, so errorListener can run
                // off the main thread. Zero posts 629, so playback starts on the main thread.
                if (returnValue != 0) {
                    reportError(returnValue);
                } else {
                    handler.sendEmptyMessage(629);
                }
            }
        }.start();
    }

    public final void reportError(int returnValue) {
        if (errorListener != null) {
            errorListener.onError(returnValue, "MV 预览失败,错误码:" + returnValue);
        }
    }

    public PlayListener playListener;
    public VEListener.g_2 veListener;
    /**
     * Created lazily by share under this instance's lock and dropped by releaseShare.
     */
    public DouyinShareManager shareManager;
    public ProjectionHolder projectionHolder;

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    public void setVeListener(VEListener.g_2 veListener) {
        this.veListener = veListener;
    }

    public interface PlayListener {
        void onComplete();
    }

    /**
     * Does nothing before init. Encoding uses the width and height the player reports for the
     * current MV.
     */
    public void exportVideo(ExportListener listener) {
        if (player == null) {
            return;
        }
        //暂停播放
        player.l();
        MVInfoBean info = player.e();
        LightGameLog.logInfo(TAG,
                " width:" + info.width + "  height:" + info.height
                        + " fps:" + info.fps);
        VEVideoEncodeSettings.c_2 builder = new VEVideoEncodeSettings.c_2(2);
        builder.a(true);
        builder.a(info.width, info.height);
        VEVideoEncodeSettings settings = builder.a();
        outputPath = null;
        // Example: with outputDir /x and a clock of 1,234,567 ms, the path is
        // /x/effect_cache/game_mv_1234.mp4. Two exports in the same second get the same name.
        outputPath = outputDir + "/effect_cache"
                + "/game_mv_"
                + System.currentTimeMillis() / 1000L
                + ".mp4";
        // exporting is set when the export starts; both the success and the failure callback call
        // player.b() and clear it.
        VEListener.b_2 exportListener = new VEListener.b_2() {

            @Override
            public void a() {
                //编码结束
                listener.onSuccess(getOutputPath());
                AnalyticsLogger.logEvent("Light_GAME",
                        "mv_editing_reslut",
                        "mv_editing_reslut_status",
                        "success");
                player.b();
                exporting = false;
            }

            @Override
            public void a(int code, int ext, float value, String msg) {
                listener.onError(msg);
                AnalyticsLogger.logEvent("Light_GAME",
                        "mv_editing_reslut",
                        "mv_editing_reslut_status",
                        "fail");
                player.b();
                exporting = false;
            }

            /**
             * 编码进度
             */
            @Override
            public void a(float progress) {
                listener.onProgress(progress);
            }
        };
        // start export
        exporting = true;
        player.a(outputPath, null, settings, exportListener);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            // 由 startRenderThread 在初始化成功后发送
            case 629:
                prepareAndPlay();
                break;
        }
    }

    /**
     * 准备并播放，报告播放器相关错误
     */
    public final void prepareAndPlay() {
        // player.n() must return 0 before player.m() is called; the first non-zero code goes to
        // reportError.
        if (player == null) {
            return;
        }
        int result = player.n();
        if (result != 0) {
            reportError(result);
            return;
        }
        result = player.m();
        if (result != 0) {
            reportError(result);
        }
    }

    /**
     * 播放进度
     */
    public int getCurrentPosition() {
        // Requires init to have created the player.
        return player.c();
    }

    public ShareResultListener getShareCallback() {
        // Null when no share manager exists, before the first share or after releaseShare.
        return shareManager == null ? null : shareManager.getShareCallback();
    }

    public ShareRequest getShareRequest() {
        return shareManager == null ? null : shareManager.getShareRequest();
    }

    public void share(ShareResultListener callback, ShareRequest request) {
        // Synchronized so concurrent calls create only one manager. An existing manager keeps the
        // context from the first request's activity.
        synchronized (this) {
            if (shareManager == null) {
                shareManager = new DouyinShareManager(request.activity);
            }
            shareManager.share(callback, request);
        }
    }

    /**
     * 释放分享资源
     */
    public void releaseShare() {
        // Also reached from the manager's own onShareComplete, which is why the field is cleared
        // here.
        if (shareManager != null) {
            shareManager.release();
            shareManager = null;
        }
    }

    /**
     * mv时长 信息
     */
    public int getDuration() {
        return player.d();
    }

    /**
     * 释放
     */
    public void release() {
        // Calls player.p() then player.b() and drops the player; init must run again before the
        // player can be used.
        if (player == null) {
            return;
        }
        player.p();
        player.b();
        player = null;
    }

    /**
     * @描述:视频编译 回调
     **/

    public interface ExportListener {
        void onProgress(float progress);

        void onSuccess(String outputPath);

        void onError(String message);
    }

    /**
     * @描述:outputPath
     **/
    public String getOutputPath() {
        return outputPath;
    }
}

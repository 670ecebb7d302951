/*
 * Shares videos or images to Douyin through the open SDK and reports the outcome to a
 * ShareResultListener and to analytics. share stores the callback and request, then checkShareable
 * checks app support, the path list, storage permission and file validity, and may move recorded
 * files through prepareVideoFiles. Only if every check passes does shareToDouyin build and send
 * the SDK request. Completion arrives as a broadcast, registered by the constructor, which runs
 * onShareComplete; that asks MvEditor to release its manager. The receiver and lifecycle callbacks
 * stay registered until release runs or the current request's activity is destroyed.
 */
package app.effect.loader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.sdk.lg.AnalyticsLogger;
import app.fragmentresult.LoginConfig;
import app.log.LightGameLog;
import app.share.album.AlbumUtils;
import app.share.callback.ShareResultListener;
import app.share.error.DouyinErrorMessages;
import app.share.model.ShareRequest;
import app.account.util.ActivityUtil;
import app.util.FileUtils;
import app.account.util.RomUtils;
import app.account.util.ToastHelper;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @描述:抖音
 **/
public class DouyinShareManager {

    /**
     * Used to register the receiver and to reach the Application for lifecycle callbacks; MvEditor
     * passes the first request's activity here.
     */
    public Context context;
    /**
     * Set by share and read later by the completion broadcast, the lifecycle callback and
     * shareToDouyin; cleared by release.
     */
    public ShareRequest shareRequest;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Set by share and cleared by release; success, error and completion are all reported through
     * it.
     */
    public ShareResultListener shareCallback;

    /**
     * Registers the receiver and lifecycle callbacks at once, so they are live before any share is
     * sent.
     */
    public DouyinShareManager(Context context) {
        this.context = context;
        initLifecycle();
    }


    /**
     * Any broadcast matching the filter in registerShareReceiver counts as a finished share; the
     * intent's contents are not read.
     */
    public BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onShareComplete();
        }
    };

    public final void registerShareReceiver() {
        // Registration failures are only logged, so sharing still goes ahead, but no completion
        // broadcast will reach onShareComplete.
        try {
            // Sent by the Douyin app, so from Android 13 on it must be registered as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(shareReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(shareReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"));
            }
        } catch (Exception e) {
            LightGameLog.logInfo("LightGameLog", "fun_dy_share 抖音分享", "registerShareSucReceiver() Exception" + Log.getStackTraceString(e));
        }
    }

    public final void unregisterShareReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered; catching
        // it lets both release and the activity-destroyed callback call this.
        try {
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            LightGameLog.logInfo("LightGameLog", "fun_dy_share 抖音分享", "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }

    }

    /**
     * The callback and request are stored before validation, so the error reports made by
     * checkShareable can use them.
     */
    public void share(ShareResultListener callback, ShareRequest request) {
        LightGameLog.logInfo("LightGameLog", "fun_dy_share 抖音分享", "douYinShare()");
        AnalyticsLogger.reportEvent("share", "call_share", null);
        this.shareCallback = callback;
        this.shareRequest = request;
        TiktokOpenApi api = TikTokOpenApiFactory.create(request.activity, 1);
        // checkShareable returns true once it has already reported an error, so nothing is sent in
        // that case.
        if (checkShareable(request, api)) return;

        shareToDouyin(request, api);
    }

    /**
     * A VIDEO media type wraps the paths in a video object; any other type wraps them in an image
     * object.
     */
    public final void shareToDouyin(ShareRequest request, TiktokOpenApi api) {
        Share.Request douyinRequest = new Share.Request();
        TikTokMediaContent content = new TikTokMediaContent();
        if (request.mediaType == ShareRequest.MediaType.VIDEO) {
            TikTokVideoObject tikTokVideoObject = new TikTokVideoObject();
            tikTokVideoObject.mVideoPaths = request.mediaPaths;
            content.mMediaObject = tikTokVideoObject;
        } else {
            TikTokImageObject tikTokImageObject = new TikTokImageObject();
            tikTokImageObject.mImagePaths = request.mediaPaths;
            content.mMediaObject = tikTokImageObject;
        }
        // The hashtag comes from the global login config, so every share carries the same one.
        douyinRequest.mHashTag  = LoginConfig.getInstance().getShareConfig().hashTag;
        douyinRequest.mMediaContent = content;
        // mState carries the media type's numeric value.
        douyinRequest.mState = request.mediaType.getValue();
        // Names TikTokShareEntryActivity as the caller's local entry for the SDK response.
        douyinRequest.callerLocalEntry = TikTokShareEntryActivity.class.getName();
        // Reads appInfo from the stored shareRequest rather than the argument; share passes the
        // same object, so the two match on that path.
        TikTokMicroAppInfo appInfo = this.shareRequest.appInfo;
        if (appInfo != null) {
            douyinRequest.mMicroAppInfo = appInfo;
        }
        api.share(douyinRequest);
        // Logged right after api.share returns, tagged video or image by media type; the outcome
        // comes later through the broadcast.
        AnalyticsLogger.logEvent("Light_GAME",
                "share_douyin",
                request.mediaType == ShareRequest.MediaType.VIDEO
                        ? "douyin_share_type_video"
                        : "douyin_share_type_image");
    }

    /**
     * @param request 对视频 录制后的path 进视频转换
     */
    public final ArrayList<String> prepareVideoFiles(ShareRequest request) {
        // A non-video request returns its own list instance unchanged.
        if (request.mediaType != ShareRequest.MediaType.VIDEO) {
            return request.mediaPaths;
        }
        boolean saveAlbum = false;
        ArrayList<String> videos = new ArrayList<>();
        // Example: for paths [a, b] where only a matches ProjectionHolder.matchesSource, a is
        // renamed to a new album path p, giving [p, b] with saveAlbum true. If the rename fails, a
        // is kept as is and saveAlbum is still true.
        for (String path : request.mediaPaths) {
            boolean sourceVideo = ProjectionHolder.matchesSource(path);
            if (sourceVideo) {
                String newVideoPath = AlbumUtils.getAlbumVideoPath();
                if (new File(path).renameTo(new File(newVideoPath))) {
                    videos.add(newVideoPath);
                } else {
                    videos.add(path);
                }
                saveAlbum = true;
            } else {
                videos.add(path);
            }
            LightGameLog.logInfo("LightGameLog",
                    "fun_dy_share 抖音分享",
                    "recordVideoCheck() path:" + path + ",isRecordFilePath:" + sourceVideo + ",saveAlbum:" + saveAlbum);
        }
        // When any recorded file was seen, the callback gets the resulting list through onSuccess
        // before the share request is sent.
        if (saveAlbum && shareCallback != null) {
            shareCallback.onSuccess(videos);
        }
        return videos;
    }

    /**
     * Reports through onCancel with code 0, then records share_result status 1; both are skipped
     * when no callback is stored.
     */
    public final void onShareComplete() {
        if (shareCallback != null) {
            DouyinErrorMessages errorMessages = new DouyinErrorMessages();
            errorMessages.setCode(0);
            shareCallback.onCancel(errorMessages);
            reportResult(1);
        }
        // A null shareRequest makes isImage false, so the video success event is logged.
        boolean isImage = shareRequest != null && shareRequest.mediaType != ShareRequest.MediaType.VIDEO;
        AnalyticsLogger.logEvent("Light_GAME",
                "share_douyin",
                isImage
                        ? "douyin_share_type_image_success"
                        : "douyin_share_type_video_success");
        // releaseShare releases and drops the manager MvEditor holds, which is this one when
        // MvEditor.share created it; its receiver and callbacks are then removed.
        MvEditor.getInstance().releaseShare();
    }

    /**
     * Only onActivityDestroyed acts. Before any share, shareRequest is null, so destroying an
     * activity removes nothing.
     */
    @TargetApi(14)
    public final void initLifecycle() {
        registerShareReceiver();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compares by identity with the current request's activity; destroying any other
                // activity leaves the receiver registered.
                if (shareRequest != null && shareRequest.activity == activity) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    unregisterShareReceiver();
                }
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Checks run in order and stop at the first failure. A failure is reported through
     * reportShareError and returns true; false means the request is ready to send.
     */
    public final boolean checkShareable(ShareRequest request, TiktokOpenApi api) {
        DouyinErrorMessages error = new DouyinErrorMessages();
        if (!api.isAppSupportShare()) {
            // When the SDK reports no share support, the package check picks the code: -1001 if
            // the package is not installed, -1002 if it is.
            if (!RomUtils.isAppInstalled(context, "com.ss.android.ugc.aweme")) {
                error.setCode(-1001);
                reportShareError(request.activity, error, "douyin_app_un_installed");
            } else {
                error.setCode(-1002);
                reportShareError(request.activity, error, "douyin_app_un_sup");
            }
            return true;
        }

        if (request.mediaPaths.isEmpty()) {
            error.setCode(-1003);
            reportShareError(request.activity, error, "douyin_error_other");
            return true;
        }
        // Storage permission is required only when some path matches a recorded source; then the
        // list is replaced by the output of prepareVideoFiles before validity is checked.
        if (hasRecordFile(request.mediaPaths)) {
            if (!hasStoragePermission(request)) {
                error.setCode(-1005);
                reportShareError(request.activity, error, "douyin_error_other");
                return true;
            }
            request.mediaPaths = prepareVideoFiles(request);
        }
        // hasValidPath is true when at least one path passes FileUtils.isValidFile, so -1004 is
        // raised only when none does.
        if (!hasValidPath(request)) {
            error.setCode(-1004);
            reportShareError(request.activity, error, "douyin_error_other");
            return true;
        }
        return false;
    }

    /**
     * Removes the lifecycle callbacks and receiver, then clears the callback and request. A later
     * share on this instance would run with no receiver registered.
     */
    public void release() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unregisterShareReceiver();
        shareCallback =null;
        shareRequest = null;
    }

   @TargetApi(16)
    public final boolean hasStoragePermission(ShareRequest request) {
        // Both read and write external storage permissions must be granted.
        return  ActivityUtil.hasPermission(request.activity, "android.permission.READ_EXTERNAL_STORAGE")
                && ActivityUtil.hasPermission(request.activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public ShareRequest getShareRequest() {
        return shareRequest;
    }

    /**
     * Returns false for a null or empty list; otherwise returns true at the first path matching
     * ProjectionHolder.matchesSource.
     */
    public final boolean hasRecordFile(ArrayList<String> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (String path : list) {
            if (ProjectionHolder.matchesSource(path)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasValidPath(ShareRequest request) {
        for (String path : request.mediaPaths) {
            if (FileUtils.isValidFile(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the error's message as a toast, logs the status tag with the code, calls onError on
     * the stored callback and records share_result status 0.
     */
    public final void reportShareError(Activity activity, DouyinErrorMessages error, String status) {
        ToastHelper.show(activity, error.getMessage());
        AnalyticsLogger.logEvent("Light_GAME",
                "share_douyin_error_code",
                status,
                error.getCode());
        shareCallback.onError(error);
        reportResult(0);
    }

    /**
     * @param status 0 失败 1成功
     */
    public final void reportResult(int status) {
        // Capacity 1 because only the status key is stored.
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("status", status);
        AnalyticsLogger.reportEvent("share", "share_result", params);
    }

    public ShareResultListener getShareCallback() {
        return shareCallback;
    }
}

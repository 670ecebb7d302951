/*
 * Contract for a full-screen video ad. Attach a FullScreenVideoListener, then show the ad from an
 * activity on the main thread. The listener receives show, completion, skip, close and video-bar
 * click events.
 */
package app.ad.api;

import android.app.Activity;

import androidx.annotation.MainThread;

public interface FullScreenVideoAd {

    @MainThread
    void showFullScreenVideoAd(Activity activity);

    void setAdListener(FullScreenVideoListener listener);

    interface FullScreenVideoListener {

        void onAdShow();

        /**
         * 视频播放完毕
         */
        void onVideoComplete();

        /**
         * 视频播放被跳过
         */
        void onSkippedVideo();


        /**
         * 广告关闭
         */
        void onAdClose();

        /**
         * 广告视频条被点击
         */
        void onAdVideoBarClick();
    }
}

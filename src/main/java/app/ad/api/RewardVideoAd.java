/*
 * Contract for a rewarded video ad, shown from an activity on the main thread. Its listener
 * receives the same show, completion, skip, close and bar-click events as full-screen video. It
 * adds a playback-error callback and a reward check that reports whether the reward was verified,
 * plus its amount and name.
 */
package app.ad.api;

import android.app.Activity;

import androidx.annotation.MainThread;

public interface RewardVideoAd {
    interface RewardVideoListener {
        /**
         * 广告展示
         */
        void onAdShow();

        /**
         * 奖励校验回调
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        /**
         * 视频广告播放完成
         */
        void onVideoComplete();

        /**
         * 视频广告播放失败
         */
        void onVideoError();

        /**
         * 视频广告播放被跳过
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

    @MainThread
    void showRewardVideoAd(Activity activity);

    void setAdListener(RewardVideoListener listener);
}

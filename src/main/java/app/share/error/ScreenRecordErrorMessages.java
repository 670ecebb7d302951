/*
 * Maps screen-recording result codes to user-facing texts in the inherited messages map, separate
 * from the share tables. 0 means recording finished, and -2001 to -2010 cover unsupported systems,
 * permissions, time and storage limits, short clips and interruptions.
 */
package app.share.error;

import app.net.result.ApiResult;

public class ScreenRecordErrorMessages extends ApiResult {
    public ScreenRecordErrorMessages() {
        messages.put(0, "您好，屏幕录制已完成");
        // -1004 means a cancelled recording here but a content error in the share table, so the
        // table must match the feature that produced the code.
        messages.put(-1004, "您好，您已取消屏幕录制");
        messages.put(-2001, "您好，您的系统暂不支持录屏服务");
        messages.put(-2002, "您好，您的系统暂不支持录屏服务");
        messages.put(-2003, "您好，录屏服务需要访问外部存储权限，请授权后重试");
        messages.put(-2005, "您好，您已超过最大屏幕录制时长，已为您自动结束屏幕录制");
        messages.put(-2006, "您好，本地存储空间不足，无法继续录制，请清理空间后再继续录屏");
        messages.put(-2007, "系统错误，请稍后再试");
        messages.put(-2008, "您好，由于录制的视频过短，无法分享");
        messages.put(-2009, "中间离开过游戏，录制视频失败");
        messages.put(-2010, "您好，您已拒绝授权录制屏幕");
    }

}

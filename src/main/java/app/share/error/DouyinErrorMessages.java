/*
 * Fills the inherited messages map with user-facing texts for share result codes. -202 and -1001
 * to -1005 cover missing or outdated clients, bad content and storage permission, while 0 through
 * -5 cover publish outcomes.
 */
package app.share.error;

import app.net.result.ApiResult;

public class DouyinErrorMessages extends ApiResult {
    public DouyinErrorMessages() {
        messages.put(-202, "视频被UFO抓走了(>\ufe4f<)");
        messages.put(-1001, "您还没有抖音哦，请下载最新版本后进行分享");
        messages.put(-1002, "您的抖音版本或系统版本过低，请升级后再进行尝试");
        messages.put(-1003, "您好，您发布的内容有误，请稍后重试");
        messages.put(-1004, "您好，您发布的内容有误，请稍后重试");
        messages.put(-1005, "您好，分享功能需要访问外部存储权限，请授权后重试");

        // 0 is the only success code in this table; -2 is the cancelled-share text.
        messages.put(0, "内容发布成功");
        messages.put(-1, "内容发布失败");
        messages.put(-2, "您已取消分享");
        messages.put(-3, "内容发布失败");

        messages.put(-4, "没有分享权限");
        messages.put(-5, "内容不符合发布要求");
    }

}

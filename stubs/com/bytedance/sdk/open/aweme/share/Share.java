/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme.share;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;

public class Share {

    /** What to publish, under which hashtag, and the caller's entry activity that gets the answer. */
    public static class Request {
        public String mHashTag;
        public TikTokMediaContent mMediaContent;
        public String mState;
        public String callerLocalEntry;
        public TikTokMicroAppInfo mMicroAppInfo;
    }

    /** The answer handed to the caller's entry activity: 0 published, -2 cancelled, other codes failed. */
    public static class Response {
        public int errorCode;
        public String errorMsg;
        public String state;

        public Intent toIntent(Intent intent) {
            return intent.putExtra("douyin.share.error_code", errorCode).putExtra("douyin.share.error_msg", errorMsg)
                    .putExtra("douyin.share.state", state);
        }

        public static Response fromIntent(Intent intent) {
            Response response = new Response();
            response.errorCode = intent.getIntExtra("douyin.share.error_code", -1);
            response.errorMsg = intent.getStringExtra("douyin.share.error_msg");
            response.state = intent.getStringExtra("douyin.share.state");
            return response;
        }
    }
}

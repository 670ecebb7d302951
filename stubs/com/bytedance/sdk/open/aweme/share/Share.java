/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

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

    /** Douyin's answer in the entry activity's extras: 0 published, -2 cancelled, other codes failed. */
    public static class Response {
        public int errorCode;
        public String errorMsg;
        public String state;

        public Response() {
        }

        public Response(Bundle extras) {
            if (extras != null) {
                errorCode = extras.getInt("share_error_code", -1);
                errorMsg = extras.getString("share_error_msg");
                state = extras.getString("share_state");
            }
        }

        public Bundle toBundle() {
            Bundle extras = new Bundle();
            extras.putInt("share_error_code", errorCode);
            extras.putString("share_error_msg", errorMsg);
            extras.putString("share_state", state);
            return extras;
        }
    }
}

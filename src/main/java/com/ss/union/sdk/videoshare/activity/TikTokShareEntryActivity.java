/*
 * Decodes the Douyin share response from the launching intent and routes it to MvEditor's share
 * manager or share callback. It then releases the pending share and closes, whatever the outcome.
 */
package com.ss.union.sdk.videoshare.activity;

import android.app.Activity;
import android.os.Bundle;

import app.effect.loader.MvEditor;
import app.share.callback.ShareResultListener;
import app.share.error.DouyinErrorMessages;

import com.bytedance.sdk.open.aweme.share.Share;

/**
 * Where Douyin returns after a share (the request's callerLocalEntry). Its answer goes to the pending share's
 * callback: 0 as a finished share (DouyinShareManager.onShareComplete), -2 to onCancel, other codes to onError; then
 * the share is released.
 */
public class TikTokShareEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Share.Response response = Share.Response.fromIntent(getIntent());
        MvEditor editor = MvEditor.getInstance();
        ShareResultListener callback = editor.getShareCallback();
        // Success goes to the share manager only when one is set; with none, a 0 code falls
        // through to the callback and reaches onError.
        if (response.errorCode == 0 && editor.shareManager != null) {
            editor.shareManager.onShareComplete();
        } else if (callback != null) {
            // The callback gets only the numeric code; no message is set here.
            DouyinErrorMessages error = new DouyinErrorMessages();
            error.setCode(response.errorCode);
            if (response.errorCode == -2) {
                callback.onCancel(error);
            } else {
                callback.onError(error);
            }
        }
        editor.releaseShare();
        finish();
    }
}

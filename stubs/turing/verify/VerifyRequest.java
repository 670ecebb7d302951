/* Stand-in for the slider captcha SDK (a verification service that can't be had here): the members the app calls. */
package turing.verify;

import android.content.Context;
import android.os.Bundle;

/**
 * What the captcha service is started with: the app's context, app id, channel and language, and the dialog's
 * look (may be null).
 */
public class VerifyRequest {
    private final Context context;
    private final String appId;
    private final String channel;
    private final String language;
    private final Bundle dialogParams;

    public VerifyRequest(Context context, String appId, String channel, String language, Bundle dialogParams) {
        this.context = context;
        this.appId = appId;
        this.channel = channel;
        this.language = language;
        this.dialogParams = dialogParams;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getLanguage() {
        return language;
    }

    public Bundle getDialogParams() {
        return dialogParams;
    }
}

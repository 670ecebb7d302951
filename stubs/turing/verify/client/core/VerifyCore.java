/* Stand-in for the slider captcha SDK (a verification service that can't be had here): the members the app calls. */
package turing.verify.client.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import turing.verify.VerifyRequest;

/**
 * Names the captcha page a dialog shows: one page per request code (scene), for the app, channel and language the
 * service was started with.
 */
public class VerifyCore {
    private final VerifyRequest request;
    private String packageName;

    public VerifyCore(VerifyRequest request) {
        this.request = request;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
    }

    public String buildUrl(Activity activity, int requestCode) {
        return new Uri.Builder().scheme("turing").authority("slide").appendQueryParameter("aid", request.getAppId())
                .appendQueryParameter("channel", request.getChannel()).appendQueryParameter("lang", request.getLanguage())
                .appendQueryParameter("package", packageName).appendQueryParameter("scene", String.valueOf(requestCode))
                .build().toString();
    }

    public void release() {
        packageName = null;
    }
}

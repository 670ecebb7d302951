/* Stand-in for the Douyin open SDK (a sign-in and share service no registry serves): the members the app calls. */
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The Douyin app as the game sees it (package DOUYIN_PACKAGE, installed or not). Its signed-in account is made once per
 * install and kept in its preferences. authorize answers at once, through the caller's entry activity, with that
 * account's auth code and the scopes asked for (it grants them all), or with an error when the SDK was started without
 * a client key; a share is published when every file it names can be read, and its answer goes at once to the
 * caller's entry activity.
 */
public class TiktokOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private final Context context;
    private final String clientKey;

    public TiktokOpenApi(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    public boolean isAppSupportShare() {
        try {
            return context.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when Douyin can't take the request; otherwise its answer: 0 published, -5 when a file can't be read.
     */
    public boolean share(Share.Request request) {
        // The real SDK hands the media to Douyin's publish screen; this stub publishes nothing and
        // only checks that every file can be read before it answers the caller itself.
        if (!isAppSupportShare() || request.callerLocalEntry == null || request.mMediaContent == null) {
            return false;
        }
        Object media = request.mMediaContent.mMediaObject;
        ArrayList<String> paths = media instanceof TikTokVideoObject ? ((TikTokVideoObject) media).mVideoPaths
                : media instanceof TikTokImageObject ? ((TikTokImageObject) media).mImagePaths : null;
        Share.Response response = new Share.Response();
        response.state = request.mState;
        response.errorCode = paths == null || paths.isEmpty() ? -5 : 0;
        for (int i = 0; paths != null && i < paths.size(); i++) {
            if (!new File(paths.get(i)).canRead()) {
                response.errorCode = -5;
            }
        }
        Intent answer = response.toIntent(new Intent().setClassName(context, request.callerLocalEntry));
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }

    /**
     * The real SDK opens Douyin so the user can approve the sign-in; this stub opens no Douyin
     * screen, asks nothing and builds the code from a random id kept per install.
     */
    public boolean authorize(Authorization.Request request) {
        Authorization.Response response = new Authorization.Response();
        response.state = request.state;
        if (clientKey == null || clientKey.isEmpty()) {
            response.errorCode = -3;
            response.errorMsg = "client key is not set";
        } else {
            SharedPreferences prefs = context.getSharedPreferences("douyin_open_account", Context.MODE_PRIVATE);
            if (!prefs.contains("account")) {
                prefs.edit().putString("account", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            response.authCode = "dy" + prefs.getString("account", "");
            response.grantedPermissions = request.scope;
        }
        Intent answer = response.toIntent(new Intent().setClassName(context, request.callerLocalEntry));
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
        return true;
    }
}

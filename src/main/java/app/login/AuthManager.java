/*
 * Starts OAuth logins through two SDK clients and keeps each login's callback in a singleton, so
 * the result can be delivered later through getDyCallback or getTtCallback. Each login method
 * stores its callback first, then builds an authorization request with fixed scope, state and
 * local entry activity, and sends it. reset drops both callbacks.
 */
package app.login;

import android.content.Context;

import app.sdk.lg.AnalyticsLogger;
import app.fragmentresult.LoginManager;
import app.log.LightGameLog;
import app.account.util.NetworkUtils;

import b.c.g.a.a.a.c_2;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

/**
 * @描述:授权
 **/
public class AuthManager {
    public static AuthManager instance;

    public static AuthManager getInstance() {
        if (instance == null)
            synchronized (AuthManager.class) {
                if (instance == null)
                    instance = new AuthManager();
            }
        return instance;
    }

    /**
     * Kept until reset, or replaced by the next call to the matching login method.
     */
    public AuthCallback dyCallback;
    public AuthCallback ttCallback;

    /**
     * 抖音登录
     */
    public void dyOauthLogin(Context context, AuthCallback callback) {
        this.dyCallback = callback;
        // Without a network the callback fails at once with -1 and no request is sent; the
        // callback stays stored.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onFail(-1, "无网络链接");
            return;
        }
        Authorization.Request request = new Authorization.Request();
        // Scope and state are fixed literals, the same for every login.
        request.scope = "user_info,video.create,video.data";
        request.state = "ww";
        // Names TikTokLoginEntryActivity as the caller's local entry for the authorization
        // response.
        request.callerLocalEntry = TikTokLoginEntryActivity.class.getName();
        TiktokOpenApi openApi = TikTokOpenApiFactory.create(context, 1);
        openApi.authorize(request);
        LightGameLog.logInfo("LightGameLog", "dyOauthLogin() ");
    }

    /**
     * 头条登录
     */
    public void ttOauthLogin(Context context, AuthCallback callback) {
        this.ttCallback = callback;
        String clientKey = LoginManager.getInstance().getClientKey();
        // Runs with the client key from LoginManager before the request is built or sent.
        b.c.g.a.b.a.a.a_2.a(new c_2(clientKey));
        // The init event is reported only when LoginManager.shouldReportInit returns true.
        if (LoginManager.getInstance().shouldReportInit()) {
            AnalyticsLogger.reportEvent("init", "toutiao_sdk", null);
        }
        a.a.b.a.e.c.c_2 request = new a.a.b.a.e.c.c_2();
        request.g = "user_info";
        request.d = "ww";
        request.c = TTLoginEntryActivity.class.getName();
        b.c.g.a.b.a.a.a_2.a(context).a(request);
        LightGameLog.logInfo("LightGameLog", "ttOauthLogin() clientKey:" + clientKey);
    }

    /**
     * 重置
     */
    public void reset() {
        dyCallback = null;
        ttCallback = null;
    }

    public interface AuthCallback {
        void onSuccess(String authCode);

        void onFail(int code, String msg);
    }

    public AuthCallback getDyCallback() {
        return dyCallback;
    }

    public AuthCallback getTtCallback() {
        return ttCallback;
    }
}

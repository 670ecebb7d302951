/*
 * Boots the H5 container, opens a game URL in it and reports a timed loading progress until the
 * page is ready. init installs multidex and initialises the framework, and registerJSBridge adds
 * the JS bridge plugin once framework setup finishes. startUrl installs the user-agent and view
 * providers, starts the progress timer and asks H5Service for a page asynchronously. The static
 * progress counter is shared by the timer chain and the page-ready callback. That callback swaps
 * in CacheWebViewClient, which answers CDN URLs from bundled assets, and then pushes progress past
 * the end to stop the timer.
 */
package game.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.quinoxless.IInitCallback;
import com.alipay.mobile.framework.quinoxless.QuinoxlessFramework;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.api.H5Param;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5UrlHelper;
import com.alipay.mobile.nebula.view.H5NavMenuItem;
import com.alipay.mobile.nebula.view.H5NavMenuView;
import com.alipay.mobile.nebula.view.H5PullHeaderView;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5WebContentView;
import com.alipay.mobile.nebula.view.IH5TinyPopMenu;
import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.web.H5WebView;
import com.alipay.mobile.nebulacore.web.H5WebViewClient;
import com.prilarel.minigame.AlipayJSBridge;
import com.mpaas.nebula.adapter.api.MPNebula;

import app.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewHelper {

    // 进度相关
    public static int intervalMs = 100; // 进度更新间隔
    /**
     * Static tick counter read and written by both updateProgress and the page-ready callback in
     * startUrl; one counter serves every call of startUrl.
     */
    public static int progress = 0;

    /**
     * onProgress receives the fraction of the timed load elapsed, from 0.0 upward. onContentReady
     * receives the page view once the container has built it.
     */
    public interface ProgressListener {
        void onProgress(double progress);

        void onContentReady(View contentView);
    }

    public static int getProgress() {
        return progress;
    }

    public static int setProgress(int value) {
        progress = value;
        return value;
    }

    public static void registerJSBridge(Application application) {
        Logger.d("[UCWebView] registerJSBridge...");

        // Registration waits for onPostInit so the plugin is added only after framework setup has
        // finished. The bridge class is registered by name, for the page scope, with the API list
        // it exposes.
        QuinoxlessFramework.setup(application, new IInitCallback() {
            @Override
            public void onPostInit() {
                String jsBridgeClassName = AlipayJSBridge.class.getName();
                Logger.d("[UCWebView] registerH5Plugin... %s", jsBridgeClassName);
                MPNebula.registerH5Plugin(jsBridgeClassName, "", "page", AlipayJSBridge.APIs);
            }
        });
    }

    public static void init(Application application) {
        Logger.d("[UCWebView] init...");
        // MultiDex.install has to run before classes from secondary dex files are loaded, so it
        // precedes the framework init.
        MultiDex.install(application);
        QuinoxlessFramework.init();
    }

    // 开始加载url
    public static void startUrl(Activity activity, String url, int totalTimeSec, ProgressListener listener) {
        Logger.d("[UCWebView] startUrl... %s", url);

        // 设置自定义的 userAgent provider
        UserAgentProvider provider = new UserAgentProvider();
        provider.setContext(activity.getApplicationContext()); // 获得上下文第一件事情就是更新context
        // Setting the provider before createPageAsync lets getUa add the package, game and device
        // tags to this page's user agent.
        MPNebula.setUa(provider);

        // 自定义一个view provider, 这样可以隐藏掉顶部的title
        MPNebula.setCustomViewProvider(new CustomViewProvider());

        progress = 0; // 初始化进度
        // The first tick runs synchronously and reports 0.0; later ticks are posted through a
        // Handler.
        updateProgress(activity, totalTimeSec, listener);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        // If the lookup yields no H5Service, no page is created and the timer runs its full length
        // without onContentReady being called.
        H5Service h5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());

        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        if (null != h5Service) {
            Logger.d("[UCWebView] createPageAsync %d", progress);
            h5Service.createPageAsync(activity, h5Bundle, new H5PageReadyListener() {
                @Override
                public void getH5Page(H5Page page) {
                    Logger.d("[UCWebView] getH5Page %d", getProgress());
                    setupWebViewClient(page, activity);

                    //  the result of requesting H5Page will be returned async.
                    View contentView = page.getContentView();

                    // The next scheduled tick increments this, reports a fraction far above 1.0
                    // and then meets the stop check, ending the Handler chain.
                    setProgress(99999999); // 设置大一点，以便可以把进度充满

                    listener.onContentReady(contentView); // 通知进度已经充满了
                }
            });
        }
    }

    // setup webviewClient， 用于处理http请求，拦截请求，返回本地cache的文件
    public static void setupWebViewClient(H5Page page, Activity activity) {
        // Called from the page-ready callback; the reflective swap happens in setWebViewClient.
        setWebViewClient(page, activity);
    }

    // 更新进度
    public static void updateProgress(Activity activity, int totalTimeSec, ProgressListener listener) {
        // Each call is one tick, and the fraction uses the counter as it was before the increment.
        // For 3 seconds at 100 ms, totalSteps is 30: the first call reports 0/30 = 0.0, and the
        // call that raises progress to 31 reports 30/30 = 1.0 and stops, for 31 reports. A
        // totalTimeSec of 0 gives totalSteps 0, so one NaN is reported and the loop stops.
        int totalSteps = (totalTimeSec * 1000) / intervalMs;
        Logger.d("[UCWebView] updateProgress %d %d", progress, totalSteps);

        double p = (++progress - 1.0) / totalSteps;
        listener.onProgress(p); // 回调进度信息

        if (progress - 1 >= totalSteps) return; // 到头了

        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() { // 继续
            @Override
            public void run() {
                startProgress(activity, totalTimeSec, listener);
            }
        }, intervalMs);
    }

    // 开始进度
    public static void startProgress(Activity activity, int totalTimeSec, ProgressListener listener) {
        // Each delayed tick re-enters here and forwards to updateProgress.
        updateProgress(activity, totalTimeSec, listener);
    }

    public static void setWebViewClient(H5Page h5Page, Activity activity) {
        try {
            // Reads the page's declared fields a and k by reflection. The new client is stored
            // into k, and the value in a is cast to H5WebView and given the same client. If either
            // field is absent, the error is logged and the page keeps its existing client.
            Field webViewField = h5Page.getClass().getDeclaredField("a");
            webViewField.setAccessible(true);
            Field clientField = h5Page.getClass().getDeclaredField("k");
            clientField.setAccessible(true);
            CacheWebViewClient webViewClient = new CacheWebViewClient((H5PageImpl) h5Page, activity);
            Logger.d("[UCWebView] setWebViewClient: " + webViewClient.toString());
            clientField.set(h5Page, webViewClient);
            ((H5WebView) webViewField.get(h5Page)).setWebViewClient(webViewClient);
            Logger.d("[UCWebView] setWebViewClient success");
        } catch (NoSuchFieldException |
                IllegalAccessException e) {
            Logger.e(e, "[UCWebView] setWebViewClient error!");
        }
    }

    // 缓存的webviewclient，用于拦截静态资源请求
    public static class CacheWebViewClient extends H5WebViewClient {
        /**
         * Used in interceptRequest to reach the APK assets.
         */
        public Activity activity;

        public CacheWebViewClient(H5PageImpl h5Page, Activity activity) {
            super(h5Page);
            this.activity = activity;
        }


        /**
         * Maps a CDN URL onto the bundled cache/web folder and streams the file. For example, the
         * web prefix plus /img/a.png?v=3 becomes cache/web/img/a.png and is served as image/png. A
         * null result means the request is not handled, and both overrides below then defer to the
         * superclass.
         */
        public final WebResourceResponse interceptRequest(APWebView webView, Uri uri, String method) {
            String url = uri.toString();
            Logger.d("console shouldInterceptRequest: %s", url);

            if (url.startsWith("https://cdn.studio.example/rich2/web")) {
                String assetPath = url.replace("https://cdn.studio.example/rich2/web", "cache/web");
                // Only the part before the first question mark is kept, so a query string does not
                // change which asset is opened.
                assetPath = assetPath.split("\\?")[0];

                Logger.d("console yes shouldInterceptRequest: %s -> %s", url, assetPath);

                try {
                    AssetManager assetManager = activity.getResources().getAssets();
                    InputStream inputStream = assetManager.open(assetPath);
                    String mimeType = "application/json";

                    // Extensions are checked in order: .atlas and .json are served as JSON, and
                    // anything unlisted as application/octet-stream.
                    if (assetPath.endsWith(".png")) {
                        mimeType = "image/png";
                    } else if (assetPath.endsWith(".atlas") || assetPath.endsWith(".json")) {
                        mimeType = "application/json";
                    } else if (assetPath.endsWith(".jpg")) {
                        mimeType = "image/jpg";
                    } else if (assetPath.endsWith(".webp")) {
                        mimeType = "image/webp";
                    } else if (assetPath.endsWith(".js")) {
                        mimeType = "text/javascript";
                    } else if (assetPath.endsWith(".css")) {
                        mimeType = "text/css";
                    } else if (assetPath.endsWith(".html")) {
                        mimeType = "text/html";
                    } else {
                        mimeType = "application/octet-stream";
                    }

                    WebResourceResponse response = new WebResourceResponse(mimeType,
                            "UTF-8", inputStream);

                    Map<String, String> headers = new HashMap<String, String>();
                    // The wildcard CORS header lets page scripts fetch these local responses
                    // cross-origin, and Content-Type repeats the chosen MIME type.
                    headers.put("Access-Control-Allow-Origin", "*");
                    headers.put("Content-Type", mimeType);

                    response.setResponseHeaders(headers);

                    Logger.i("load %s from native apk", url);
                    return response;
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached for URLs outside the prefix and for assets that could not be opened. A
            // missing file is skipped silently, while other read errors are printed.
            Logger.d("console no shouldInterceptRequest: %s", url);
            return null;
        }

        /**
         * The request's own URL and method go to interceptRequest, and the superclass handles
         * anything it declines.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView webView, APWebResourceRequest request) {
            WebResourceResponse result = interceptRequest(webView, request.getUrl(), request.getMethod());
            return null == result ? super.shouldInterceptRequest(webView, request) : result;
        }

        /**
         * The string form is parsed with H5UrlHelper and treated as a GET, with the same fallback
         * to the superclass.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView webView, String url) {
            WebResourceResponse result = interceptRequest(webView, H5UrlHelper.parseUrl(url), "GET");
            return null == result ? super.shouldInterceptRequest(webView, url) : result;
        }
    }

    // 自定义nav menu view
    public static class EmptyNavMenuView implements H5NavMenuView {
        /**
         * Reports zero items and no item views and ignores the list it is given, so the navigation
         * menu has nothing to show.
         */
        @Override
        public View getItemView(int i, ViewGroup viewGroup) {
            return null;
        }

        @Override
        public int getListCount() {
            return 0;
        }

        @Override
        public void setList(List<H5NavMenuItem> list) {

        }
    }

    // 重写这个class来禁用头部导航栏
    public static class CustomViewProvider implements H5ViewProvider {

        /**
         * Supplies no-op menu, pull header and title views so no title bar is drawn;
         * createWebContentView returns null, so no custom content view is provided.
         */
        @Override
        public H5NavMenuView createNavMenu() {
            return new EmptyNavMenuView();
        }

        @Override
        public H5PullHeaderView createPullHeaderView(Context context, ViewGroup viewGroup) {
            return new EmptyPullHeaderView();
        }

        @Override
        public H5TitleView createTitleView(Context context) {
            return new EmptyTitleView();
        }

        @Override
        public H5WebContentView createWebContentView(Context context) {
            return null; // 现在没有
        }
    }

    // 自定义pull header
    public static class EmptyPullHeaderView implements H5PullHeaderView {

        /**
         * Every method is a no-op and getContentView returns null, so pull-to-refresh shows no
         * header.
         */
        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public void onProgressUpdate(int i) {

        }

        @Override
        public void onRefreshFinish() {

        }

        @Override
        public void setLastRefresh() {

        }

        @Override
        public void showFinish() {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void showOpen(int i) {

        }

        @Override
        public void showOver() {

        }
    }

    // 自定义title view
    public static class EmptyTitleView implements H5TitleView {

        /**
         * Every setter ignores its input and every getter returns null or 0, so the container's
         * title-bar calls have no effect.
         */
        @Override
        public void enableBackButtonBackground(boolean b) {

        }

        @Override
        public void enableTitleSegControl(boolean b) {

        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public ColorDrawable getContentBgView() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public View getDivider() {
            return null;
        }

        @Override
        public IH5TinyPopMenu getH5TinyPopMenu() {
            return null;
        }

        @Override
        public View getHdividerInTitle() {
            return null;
        }

        @Override
        public TextView getMainTitleView() {
            return null;
        }

        @Override
        public View getOptionMenuContainer() {
            return null;
        }

        @Override
        public View getOptionMenuContainer(int i) {
            return null;
        }

        @Override
        public View getPopAnchor() {
            return null;
        }

        @Override
        public TextView getSubTitleView() {
            return null;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void initTitleSegControl(JSONObject jsonObject) {

        }

        @Override
        public void openTranslucentStatusBarSupport(int i) {

        }

        @Override
        public void releaseViewList() {

        }

        @Override
        public void resetTitleColor(int i) {

        }

        @Override
        public void setBackCloseBtnImage(String s) {

        }

        @Override
        public void setBackgroundAlphaValue(int i) {

        }

        @Override
        public void setBackgroundColor(int i) {

        }

        @Override
        public void setBtIcon(Bitmap bitmap, int i) {

        }

        @Override
        public void setH5Page(H5Page h5Page) {

        }

        @Override
        public void setIH5TinyPopMenu(IH5TinyPopMenu ih5TinyPopMenu) {

        }

        @Override
        public void setIconBlueTheme() {

        }

        @Override
        public void setIconWhiteTheme() {

        }

        @Override
        public void setImgTitle(Bitmap bitmap) {

        }

        @Override
        public void setImgTitle(Bitmap bitmap, String s) {

        }

        @Override
        public void setOptionMenu(JSONObject jsonObject) {

        }

        @Override
        public void setOptionMenu(String s, JSONObject jsonObject) {

        }

        @Override
        public void setOptionType(H5Param.OptionType optionType) {

        }

        @Override
        public void setOptionType(H5Param.OptionType optionType, int i, boolean b) {

        }

        @Override
        public void setSubTitle(String s) {

        }

        @Override
        public void setTitle(String s) {

        }

        @Override
        public View setTitleBarSearch(Bundle bundle) {
            return null;
        }

        @Override
        public void setTitleColorBlueTheme() {

        }

        @Override
        public void setTitleColorWhiteTheme() {

        }

        @Override
        public void setTitleTxtColor(int i) {

        }

        @Override
        public void setTitleView(View view) {

        }

        @Override
        public void showBackButton(boolean b) {

        }

        @Override
        public void showBackHome(boolean b) {

        }

        @Override
        public void showCloseButton(boolean b) {

        }

        @Override
        public void showOptionMenu(boolean b) {

        }

        @Override
        public void showTitleDisclaimer(boolean b) {

        }

        @Override
        public void showTitleLoading(boolean b) {

        }

        @Override
        public void switchToBlueTheme() {

        }

        @Override
        public void switchToTitleBar() {

        }

        @Override
        public void switchToWhiteTheme() {

        }
    }

    // 设置userAgent Provider
    public static class UserAgentProvider implements H5UaProvider {
        /**
         * Must be set before getUa runs; startUrl passes the application context rather than the
         * activity.
         */
        public Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        // 设置ua
        @Override
        public String getUa(String defaultUarStr) {
            // Appends package, channel, game, device and version tags to the default user agent.
            // If the package lookup fails, packageId stays "unknown" and the version stays 0. The
            // version code fills both the studiomini and version tags, and the device tag comes
            // from DeviceInfo.getUniqueId.
            PackageInfo packageInfo = null;
            int gameVersionCode = 0;
            String gameId = "rich2";
            String packageId = "unknown";

            try {
                PackageManager manager = this.context.getPackageManager();
                packageInfo = manager.getPackageInfo(
                        this.context.getPackageName(), 0);
                gameVersionCode = packageInfo.versionCode;
                packageId = packageInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String channel = "";
            String deviceId = DeviceInfo.getUniqueId(context);
            String newUa = String.format(
                    "%s android package/%s channel/%s game/%s device/%s conchWebview publisher studiomini/%s version/%s",
                    defaultUarStr,
                    packageId,
                    channel,
                    gameId,
                    deviceId,
                    gameVersionCode,
                    gameVersionCode
            );

            Logger.d("[UCWebView] defaultUaStr=%s ua=%s",defaultUarStr,newUa);
            return newUa;
        }
    }
}

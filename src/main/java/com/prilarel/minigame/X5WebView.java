/*
 * A WebView that serves requests under one fixed CDN prefix from files bundled in the APK assets,
 * and passes every other request to the default network handling. It reports HTTP errors only when
 * the failing URL is the one most recently passed to loadUrl. The constructor builds and installs
 * the client first, then calls initSettings. initSettings enables scripting and storage and builds
 * a user agent from the package name, device id and version code. The overridden loadUrl records
 * lastLoadedUrl, which onReceivedHttpError compares by exact string equality.
 */
package com.prilarel.minigame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import game.webview.DeviceInfo;

import app.log.Logger;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView {
    /**
     * Set only after super.loadUrl returns. Errors from subresources or from URLs that differ even
     * in their query string fall through to default handling.
     */
    public String lastLoadedUrl;
    /**
     * The same instance is installed as this view's client in the constructor.
     */
    public WebViewClient webViewClient;

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webViewClient = new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Logger.debug("console shouldInterceptRequest: %s", request.getUrl().toString());
                if (url.startsWith("https://cdn.example/rich2/web")) {
                    String assetFile = url.replace("https://cdn.example/rich2/web", "cache/web").split("\\?")[0];

                    Logger.debug("console yes shouldInterceptRequest: %s -> %s", request.getUrl().toString(), assetFile);

                    InputStream is = null;
                    // Opening the asset throws FileNotFoundException when the file is not bundled.
                    // That case is ignored silently, so the request falls back to the network.
                    try {
                        is = getResources().getAssets().open(assetFile);

                        // The MIME type comes from the suffix of the asset path, which no longer
                        // has a query string. Suffixes not listed keep "application/octet-stream".
                        String mimeType = "application/octet-stream";
                        if (assetFile.endsWith(".png"))
                            mimeType = "image/png";
                        else if (assetFile.endsWith(".atlas") || assetFile.endsWith(".json"))
                            mimeType = "application/json";
                        else if (assetFile.endsWith(".jpg"))
                            mimeType = "image/jpg";
                        else if (assetFile.endsWith(".webp"))
                            mimeType = "image/webp";
                        else if (assetFile.endsWith(".js"))
                            mimeType = "text/javascript";
                        else if (assetFile.endsWith(".css"))
                            mimeType = "text/css";
                        else if (assetFile.endsWith(".html"))
                            mimeType = "text/html";

                        // The open asset stream is handed to the response for the engine to read,
                        // so it is not closed here.
                        WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", is);
                        Map<String, String> headers = new HashMap<>();
                        // The wildcard CORS header lets page scripts read these local responses as
                        // if they came from any origin.
                        headers.put("Access-Control-Allow-Origin", "*");
                        headers.put("Content-Type", mimeType);
                        response.setResponseHeaders(headers);

                        Logger.info("load %s from native apk", request.getUrl().toString());
                        return response;
                    } catch (FileNotFoundException ignored) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Reached for URLs outside the prefix, for missing assets, and after an
                // IOException.
                Logger.debug("console no shouldInterceptRequest: %s", request.getUrl().toString());

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                // A null URL or any URL other than lastLoadedUrl goes to the default handler.
                if (request.getUrl() != null && request.getUrl().toString().equals(lastLoadedUrl)) {
                    Logger.debug("onReceivedHttpError CODE: %s", error.getStatusCode());
                    // The message is the localized restart text followed by the status. For a 404
                    // it ends with "(RECEIVED_HTTP_ERROR: 404)".
                    MainActivity.instance.handleHttpError(getResources().getString(R.string.network_restart_app) + String.format("(%s: %s)", "RECEIVED_HTTP_ERROR", error.getStatusCode()));
                } else {
                    super.onReceivedHttpError(view, request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.debug("console override url loading: %s", url);
                // Every navigation is reloaded into the given view. When that view is this
                // X5WebView, the overriding loadUrl also updates lastLoadedUrl. Returning true
                // tells the engine the navigation was handled here.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                Logger.debug("console onPageFinished: %s", url);
                super.onPageFinished(webView, url);
                // Sent after the default handling, once per finished page load, including loads of
                // subsequent navigations.
                DeviceInfo.sendAccEvent(getContext(), "finishLoadIndex");
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                Logger.debug("console onPageStarted: %s", url);
                super.onPageStarted(webView, url, favicon);
                DeviceInfo.sendAccEvent(getContext(), "startLoadIndex");
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                Logger.debug("onLoadResource %s", url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                Logger.debug("doUpdateVisitedHistory %s %b", url, isReload);
            }
        };

        // The client must be installed before any load, so requests made during or after
        // initSettings are intercepted.
        this.setWebViewClient(webViewClient);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initSettings() {
        // These defaults remain in the user agent if the package lookup fails.
        int versionCode = 0;
        String pkgName = "unknown";

        try {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionCode = pi.versionCode;
            pkgName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WebSettings webSettings = getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(true);

        // 页面适配
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 是否可以缩放
        webSettings.setSupportZoom(false);

        // 是否显示缩放按钮
        webSettings.setBuiltInZoomControls(false);

        // setUseWideViewport
        webSettings.setUseWideViewPort(false);

        // 是否支持多窗口
        webSettings.setSupportMultipleWindows(false);

        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);

        // 启用DOM存储API
        webSettings.setDomStorageEnabled(true);

        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The suffix is appended here, and then this extended string becomes the first field of
        // the format below. The final agent therefore carries "conchWebview fvmini/<versionCode>"
        // twice.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " conchWebview fvmini/" + versionCode);
        // The channel field is always empty. For version code 12 the tail reads "package/<pkg>
        // channel/ game/rich2 device/<id> conchWebview ohayoo fvmini/12 version/12".
        String user_agent_str = String.format("%s package/%s channel/%s game/%s device/%s conchWebview ohayoo fvmini/%s version/%s"
                , webSettings.getUserAgentString()
                , pkgName
                , ""
                , "rich2"
                , DeviceInfo.getUniqueId(getContext())
                , versionCode
                , versionCode
        );

        Logger.debug("useragent: %s", user_agent_str);
        webSettings.setUserAgentString(user_agent_str);
        // Lets game audio and video start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // 设置滚动条
        setHorizontalScrollBarEnabled(false);//水平不显示
        setVerticalScrollBarEnabled(false); //垂直不显示

        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Recorded after the load starts, so errors are matched against the exact string the
        // caller passed.
        lastLoadedUrl = url;
    }
}

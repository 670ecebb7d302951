/*
 * with ignores its context and returns a new builder each time.
 */
package app.ads.base.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up a web view of the SDK's H5 pages (made with the page's context): DOM storage and wide view port always,
 * JavaScript when enabled.
 */
public class WebViewInitializer {
    /**
     * False unless setEnabled(true) runs first, so JavaScript stays off by default.
     */
    private boolean enabled;

    public static WebViewInitializer with(Context context) {
        return new WebViewInitializer();
    }

    public WebViewInitializer setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(enabled);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Together with wide view port, overview mode zooms out until the page's width fits the
        // screen.
        settings.setLoadWithOverviewMode(true);
    }
}

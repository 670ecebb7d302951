/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebulacore.web;

import android.webkit.WebResourceResponse;

import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

/** The page's client: null from shouldInterceptRequest lets the web view load the request itself. */
public class H5WebViewClient {
    protected final H5PageImpl page;

    public H5WebViewClient(H5PageImpl page) {
        this.page = page;
    }

    public WebResourceResponse shouldInterceptRequest(APWebView view, APWebResourceRequest request) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(APWebView view, String url) {
        return null;
    }
}

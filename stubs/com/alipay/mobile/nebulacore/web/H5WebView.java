/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebulacore.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;

/** A real android.webkit.WebView whose requests go through the installed H5WebViewClient. */
public class H5WebView extends WebView implements APWebView {
    private H5WebViewClient client;

    public H5WebView(Context context) {
        super(context);
    }

    public H5WebViewClient getH5WebViewClient() {
        return client;
    }

    public void setWebViewClient(final H5WebViewClient h5Client) {
        client = h5Client;
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                return client.shouldInterceptRequest(H5WebView.this, new APWebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }

                    @Override
                    public String getMethod() {
                        return request.getMethod();
                    }
                });
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return client.shouldInterceptRequest(H5WebView.this, url);
            }
        });
    }
}

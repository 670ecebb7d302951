/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebulacore.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.nebulacore.web.H5WebView;
import com.alipay.mobile.nebulacore.web.H5WebViewClient;
import com.mpaas.nebula.adapter.api.MPNebula;

/**
 * One page: its web view in field a and its client in field k (names the host app reflects on). The page is handed to
 * the listener on the main thread, then the bundle's "url" is loaded, so a client swapped in by the listener serves it.
 */
public class H5PageImpl implements H5Page {
    private H5WebView a;
    private H5WebViewClient k;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private H5PageImpl(Activity activity) {
        a = new H5WebView(activity);
        k = new H5WebViewClient(this);
        a.setWebViewClient(k);
        a.getSettings().setJavaScriptEnabled(true);
        a.getSettings().setDomStorageEnabled(true);
        if (MPNebula.getUaProvider() != null) {
            a.getSettings().setUserAgentString(MPNebula.getUaProvider().getUa(a.getSettings().getUserAgentString()));
        }
        for (String className : MPNebula.getPluginClassNames()) {
            try {
                Class<?> plugin = Class.forName(className);
                a.addJavascriptInterface(plugin.getDeclaredConstructor().newInstance(), plugin.getSimpleName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("H5 plugin " + className + " can't be created", e);
            }
        }
    }

    public static void create(final Activity activity, H5Bundle bundle, final H5PageReadyListener listener) {
        final String url = bundle.getParams().getString("url");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                H5PageImpl page = new H5PageImpl(activity);
                listener.getH5Page(page);
                page.a.loadUrl(url);
            }
        });
    }

    @Override
    public View getContentView() {
        return a;
    }
}

/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;

import java.util.ArrayList;
import java.util.List;

/** Keeps what the app registers; each new page applies the UA provider and exposes the plugins to the page. */
public class MPNebula {
    private static final List<String> plugins = new ArrayList<>();
    private static H5UaProvider uaProvider;
    private static H5ViewProvider viewProvider;

    /**
     * Bundle, scope and events are ignored here; mPaaS registers the plugin for those events in
     * that scope.
     */
    public static synchronized void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        if (!plugins.contains(className)) {
            plugins.add(className);
        }
    }

    public static synchronized List<String> getPluginClassNames() {
        return new ArrayList<>(plugins);
    }

    public static void setUa(H5UaProvider provider) {
        uaProvider = provider;
    }

    public static H5UaProvider getUaProvider() {
        return uaProvider;
    }

    public static void setCustomViewProvider(H5ViewProvider provider) {
        viewProvider = provider;
    }
}

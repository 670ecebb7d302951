/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebula.util;

import android.net.Uri;

public class H5UrlHelper {
    public static Uri parseUrl(String url) {
        return url == null ? null : Uri.parse(url);
    }
}

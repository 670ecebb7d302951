/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebula.webview;

import android.net.Uri;

public interface APWebResourceRequest {
    Uri getUrl();

    String getMethod();
}

/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.h5container.api;

import android.view.View;

public interface H5Page {
    View getContentView();
}

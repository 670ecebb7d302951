/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.framework.quinoxless;

public interface IInitCallback {
    void onPostInit();
}

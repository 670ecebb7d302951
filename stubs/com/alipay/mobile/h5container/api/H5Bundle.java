/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

public class H5Bundle {
    private Bundle params = new Bundle();

    public void setParams(Bundle params) {
        this.params = params;
    }

    public Bundle getParams() {
        return params;
    }
}

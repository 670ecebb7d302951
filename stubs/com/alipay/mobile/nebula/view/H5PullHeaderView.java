/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebula.view;

import android.view.View;

public interface H5PullHeaderView {
    View getContentView();

    void onProgressUpdate(int progress);

    void onRefreshFinish();

    void setLastRefresh();

    void showFinish();

    void showLoading();

    void showOpen(int distance);

    void showOver();
}

/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebula.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface H5NavMenuView {
    View getItemView(int position, ViewGroup parent);

    int getListCount();

    void setList(List<H5NavMenuItem> list);
}

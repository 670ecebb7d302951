/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.nebula.view;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Param;

public interface H5TitleView {
    void enableBackButtonBackground(boolean b);
    void enableTitleSegControl(boolean b);
    int getBackgroundColor();
    ColorDrawable getContentBgView();
    View getContentView();
    View getDivider();
    IH5TinyPopMenu getH5TinyPopMenu();
    View getHdividerInTitle();
    TextView getMainTitleView();
    View getOptionMenuContainer();
    View getOptionMenuContainer(int i);
    View getPopAnchor();
    TextView getSubTitleView();
    String getTitle();
    void initTitleSegControl(JSONObject jsonObject);
    void openTranslucentStatusBarSupport(int i);
    void releaseViewList();
    void resetTitleColor(int i);
    void setBackCloseBtnImage(String s);
    void setBackgroundAlphaValue(int i);
    void setBackgroundColor(int i);
    void setBtIcon(Bitmap bitmap, int i);
    void setH5Page(H5Page h5Page);
    void setIH5TinyPopMenu(IH5TinyPopMenu ih5TinyPopMenu);
    void setIconBlueTheme();
    void setIconWhiteTheme();
    void setImgTitle(Bitmap bitmap);
    void setImgTitle(Bitmap bitmap, String s);
    void setOptionMenu(JSONObject jsonObject);
    void setOptionMenu(String s, JSONObject jsonObject);
    void setOptionType(H5Param.OptionType optionType);
    void setOptionType(H5Param.OptionType optionType, int i, boolean b);
    void setSubTitle(String s);
    void setTitle(String s);
    View setTitleBarSearch(Bundle bundle);
    void setTitleColorBlueTheme();
    void setTitleColorWhiteTheme();
    void setTitleTxtColor(int i);
    void setTitleView(View view);
    void showBackButton(boolean b);
    void showBackHome(boolean b);
    void showCloseButton(boolean b);
    void showOptionMenu(boolean b);
    void showTitleDisclaimer(boolean b);
    void showTitleLoading(boolean b);
    void switchToBlueTheme();
    void switchToTitleBar();
    void switchToWhiteTheme();
}

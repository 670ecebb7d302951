/*
 * Subclasses name a layout resource. findViewById works inside initView because the layout is
 * already set, and the default initView is empty.
 */
package com.ss.union.sdk.article.base.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * An SDK activity: onCreate shows the subclass's layout, then lets it set up its views.
 */
public abstract class BaseActivity extends FragmentActivity {

    public abstract int getLayoutId();

    public void initView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }
}

/*
 * Runs the inherited switch-account view setup first and then overwrites the title text. The user
 * is read from AdsSdkManager when the view is made, not kept.
 */
package app.core.sdk.login.ui.select;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.ads.base.AdsSdkManager;

import com.ss.union.login.sdk.model.User;

/**
 * Switch account (flow 11) while signed in: the same choices, with the account signed in now named in the title
 * (its masked phone, else its user id).
 */
public class SwitchAccountLoggedInFragment extends SwitchAccountFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = AdsSdkManager.getInstance().getCurrentUser();
        // titleView is inherited and may be null; with no current user, the parent's title stays.
        if (titleView != null && user != null) {
            titleView.setText("当前账号：" + (TextUtils.isEmpty(user.phone) ? user.userId : user.phone));
        }
    }
}

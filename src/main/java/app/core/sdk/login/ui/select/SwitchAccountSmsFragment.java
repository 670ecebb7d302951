/*
 * Reuses the whole SmsLoginFragment flow, overriding only the fallback action type and the page
 * index handed to the code page.
 */
package app.core.sdk.login.ui.select;

import com.ss.union.login.sdk.activity.MobileActivity;

/**
 * The phone page of switch account: its code signs in the account switched to.
 */
public class SwitchAccountSmsFragment extends SmsLoginFragment {

    @Override
    public String defaultActionType() {
        return MobileActivity.FRAGMENT_ACTION_TYPE_SWITCH;
    }

    @Override
    public int pageIndex() {
        return MobileActivity.SWITCH_ACCOUNT_SMS_SWITCH_FRAGMENT_INDEX;
    }
}

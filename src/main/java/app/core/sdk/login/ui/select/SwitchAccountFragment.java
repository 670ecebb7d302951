package app.core.sdk.login.ui.select;

import app.login.select.LoginSelectFragment;

/**
 * Switch account (flow 11) when no one is signed in: the login choices, under the switch action type that
 * MobileActivity gives it, so the account signed in comes back as switch_account.
 */
public class SwitchAccountFragment extends LoginSelectFragment {
}

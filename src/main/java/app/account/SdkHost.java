package app.account;

import android.content.Context;

import app.account.net.RequestParam;

import java.util.List;

/**
 * Gives the SDK its context and identifiers, and receives user list updates along with a success
 * flag.
 */
public interface SdkHost {

    Context getContext();

    String getVersion();

    int getPlatformType();

    String getChannel();

    String getAppId();

    void onUserListUpdated(List<RequestParam> users, boolean success);
}

package app.account;

import android.content.Context;

import app.account.net.RequestParam;

import java.util.List;

/**
 * Gives the SDK its context and identifiers, and adds its common parameters to each request's
 * parameters.
 */
public interface SdkHost {

    Context getContext();

    String getVersion();

    int getPlatformType();

    String getChannel();

    String getAppId();

    void addCommonParams(List<RequestParam> params, boolean onInit);
}

/*
 * Builds the SDK's configuration from string resources with login mode 1 and copies the login ids
 * onto LoginManager before starting. start is the entry point: it sets up LoginManager, builds the
 * SDK, then runs init and initSdks in that order and ends with the device real-name check.
 */
package app.ads.base;

import android.content.Context;

import com.prilarel.minigame.R;

import app.account.AccountConfig;
import app.account.antiaddiction.RealNameManager;
import app.fragmentresult.LoginManager;

/**
 * The SDK as this app starts it: the app id, name and channel come from the app's resources, the other ids from the
 * app id's local JSON.
 */
public class AdsSdk extends AdsSdkBase {

    public AdsSdk(Context context, AccountConfig config) {
        super(context, config);
    }

    @Override
    public AdsSdkManager createSdkManager(int loginMode) {
        return new AdsSdkManager(loginMode);
    }

    @Override
    public int getSdkVersion() {
        return 160;
    }

    /**
     * Starts the SDK, then the SDKs it carries (Douyin, the app log, the ad SDK, the network layer).
     */
    public static void start(Context context) {
        // LoginManager becomes the instance before the SDK is built, since the local JSON lookup
        // reads assets through LoginManager.getInstance().
        LoginManager manager = new LoginManager(context);
        LoginManager.setInstance(manager);
        AccountConfig config = new AccountConfig.Builder()
                .setAppId(context.getString(R.string.sdk_app_id))
                .setAppName(context.getString(R.string.app_name))
                .setChannel(context.getString(R.string.sdk_channel))
                .setLoginMode(1)
                .build();
        AdsSdk sdk = new AdsSdk(context, config);
        // The ids are copied onto the manager before init and initSdks, so they are in place when
        // the SDK starts.
        manager.appId = sdk.getLocalAppId();
        manager.clientKey = sdk.getTtAppId();
        manager.douyinClientKey = sdk.getClientKey();
        sdk.init(context);
        sdk.initSdks(config);
        // The device path of the play-time limits: the device's real-name check, then its timers.
        RealNameManager.getInstance().handleDeviceRealNameCheck();
    }
}

package base.engine.support;

import android.app.Activity;
import android.app.Application;

import app.ads.base.AdsSdk;
import game.webview.WebViewHelper;

/**
 * Prepares what the game page needs before the bridges are made: the web container, with the page's JS plugin
 * registered, and the game SDK.
 */
public class EnvironmentInit {
    public EnvironmentInit(Activity activity) {
        Application application = activity.getApplication();
        WebViewHelper.registerJSBridge(application);
        WebViewHelper.init(application);
        AdsSdk.start(application);
    }
}

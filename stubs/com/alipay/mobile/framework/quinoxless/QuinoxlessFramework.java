/* Stand-in for Alipay mPaaS Nebula (H5 container), which no registry serves: only the members WebViewHelper uses. */
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

/** setup() keeps the callback; init() starts the H5 service and then runs the callback. */
public class QuinoxlessFramework {
    private static Application application;
    private static IInitCallback callback;

    public static void setup(Application app, IInitCallback initCallback) {
        application = app;
        callback = initCallback;
    }

    public static void init() {
        if (application == null) {
            throw new IllegalStateException("setup() must run before init()");
        }
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(H5Service.class.getName(), (H5Service) H5PageImpl::create);
        if (callback != null) {
            callback.onPostInit();
        }
    }
}

/* Stand-in for Alipay's payment SDK (a billing service no registry serves): the members the app calls. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

/**
 * Takes over the Alipay cashier pages (https pages of alipay.com and its subdomains, and alipays: links) that a web
 * page opens. Nothing is paid here: every payment it takes over ends unpaid ("6001"). The answer reaches the callback
 * on a worker thread.
 */
public class PayTask {
    private static final String UNPAID = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    private static boolean isCashierUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost();
        return "alipays".equals(uri.getScheme())
                || "https".equals(uri.getScheme()) && (host.equals("alipay.com") || host.endsWith(".alipay.com"));
    }

    /**
     * True when the url is a cashier page that this task took over; the callback then hears how the payment ended.
     */
    public boolean payInterceptorWithUrl(final String url, boolean showLoading, final H5PayCallback callback) {
        if (url == null || activity == null || !isCashierUrl(url)) {
            return false;
        }
        // The real PayTask goes on to run the payment; this stub opens no payment screen and only
        // sends its fixed result from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(new b.a.a.k.a_2(UNPAID));
            }
        }, "alipay-h5pay").start();
        return true;
    }
}

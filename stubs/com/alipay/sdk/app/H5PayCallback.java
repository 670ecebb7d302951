/* Stand-in for Alipay's payment SDK (a billing service no registry serves): the members the app calls. */
package com.alipay.sdk.app;

/**
 * Hears how a payment that PayTask took over ended.
 */
public interface H5PayCallback {
    void onPayResult(b.a.a.k.a_2 result);
}

/*
 * Every argument is ignored and -1 is the only result, so callers never get a page id from it.
 */
package app.ads.base.link;

import android.content.Context;

import java.util.List;

import app.account.net.RequestParam;

/**
 * Opens a link inside the SDK, giving the id of the page it opened. The SDK has no page of its own for plain links,
 * so it answers -1 and the caller opens the link in the system browser.
 */
public class ShareRouter {

    public static long open(String url, String title, boolean fullScreen, Context context, String callback,
                            List<RequestParam> args, boolean followAppJump) {
        return -1;
    }
}

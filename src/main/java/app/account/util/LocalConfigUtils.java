/*
 * Reads the asset through LoginManager's context, so LoginManager must be set first; the whole
 * file is copied in 1 KB chunks and decoded as UTF-8.
 */
package app.account.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.fragmentresult.LoginManager;

/**
 * The ids that go with an app id (appID, ad_appID, ap_appID, tt_appID, dy_appID), shipped as the JSON asset
 * app_id/&lt;app id&gt;.json; null when there is none.
 */
public class LocalConfigUtils {

    public static String getAppIdJson(String appId) {
        try (InputStream in = LoginManager.getInstance().getContext().getAssets().open("app_id/" + appId + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return null;
        }
    }
}

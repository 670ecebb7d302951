/*
 * Starts one StandInServer, with all SdkEndpoints routes, the first time the class loads, and use
 * writes its URL into the settings preference that the SDK takes its host from.
 */
package com.prilarel.minigame;

import android.content.Context;

import standin.SdkEndpoints;
import standin.StandInServer;

/**
 * The SDK server stand-in of a test run. There is one per test sandbox, because the SDK builds its URLs once
 * (ApiUrls) from the "sdk_host" setting.
 */
final class SdkServer {
    /**
     * Class initialisation runs start once. An IOException from opening the server becomes an
     * IllegalStateException, which then surfaces as an ExceptionInInitializerError.
     */
    static final StandInServer SERVER = start();

    private static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            SdkEndpoints.register(server);
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the app's "sdk_host" setting at the stand-in. */
    static StandInServer use(Context context) {
        // commit writes synchronously, so the setting is stored before the caller goes on to build
        // SDK objects.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("sdk_host", SERVER.url()).commit();
        return SERVER;
    }
}

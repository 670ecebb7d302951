/*
 * Keeps the provider from init in a static field; each later init call replaces the one before.
 */
package app.net.core;

import app.net.NetworkProvider;

/**
 * The ad network layer: it sends through the provider the SDK gave it at init.
 */
public class NetworkManager {

    private static NetworkProvider provider;

    public static void init(NetworkProvider networkProvider) {
        provider = networkProvider;
    }
}

/*
 * Builds one default OkHttpClient when the class loads and gives that same instance to every
 * caller, so all requests share its connection pool.
 */
package game.net.http.client;

import okhttp3.OkHttpClient;

/**
 * Holds the one HTTP client of the shell.
 */
public class HttpClientManager {
    private static final HttpClientManager INSTANCE = new HttpClientManager();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}

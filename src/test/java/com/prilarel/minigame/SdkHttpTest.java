package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.fragmentresult.LoginManager;
import app.http.HttpApiClient;
import app.login.api.ApiUrls;
import app.realname.response.LoginResponse;

/**
 * The SDK's requests (HttpApiClient's task, as the anti-addiction requests use it) reach the SDK server stand-in
 * and come back to the handler: what 10 with the parsed answer, or what 11 with the error.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {

    static class RemainingTime extends HttpApiClient.SignedApiTask<LoginResponse> {
        final Map<String, String> params = new HashMap<>();

        RemainingTime(Application app, AntiAddiHandler handler, String url) {
            super(app, handler, url, new LoginResponse());
        }

        @Override
        public Map<String, String> buildParams(LoginResponse result) {
            return params;
        }

        @Override
        public void parseData(JSONObject data, LoginResponse result) {
            result.remainingTime = data.optInt("remaining_game_time", -1);
        }
    }

    Application app;
    Message answer;
    final AntiAddiHandler.Callback callback = msg -> answer = Message.obtain(msg);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkServer.use(app);
        LoginManager.setInstance(new LoginManager(app));
        LoginManager.getInstance().appId = "10001";
        ResourceHelper.init(app);
    }

    LoginResponse send(String url, String... params) throws InterruptedException {
        RemainingTime task = new RemainingTime(app, new AntiAddiHandler(callback), url);
        for (int i = 0; i < params.length; i += 2) {
            task.params.put(params[i], params[i + 1]);
        }
        task.enqueue();
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the handler got an answer", answer);
        return (LoginResponse) answer.obj;
    }

    @Test
    public void aDeviceGetsItsRemainingPlayTime() throws Exception {
        LoginResponse result = send(ApiUrls.antiAddictionInfoPath, "app_id", "10001", "type", "DEVICE");

        assertEquals(10, answer.what);
        assertEquals(60, result.remainingTime);
    }

    @Test
    public void anUnknownSessionComesBackAsExpired() throws Exception {
        LoginResponse result = send(ApiUrls.antiAddictionInfoPath, "app_id", "10001", "type", "ACCOUNT",
                "user_id", "1", "token", "not-a-token");

        assertEquals(11, answer.what);
        assertEquals(-24, result.code);
    }

    @Test
    public void aServerThatIsDownComesBackAsAnError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LoginResponse result = send("http://127.0.0.1:" + port + "/game_sdk/light_game/anti_addiction_info",
                "type", "DEVICE");

        assertEquals(11, answer.what);
        assertEquals(-18, result.code);
    }
}

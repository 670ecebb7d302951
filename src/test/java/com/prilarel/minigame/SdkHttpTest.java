/*
 * Drives AntiAddiDialog.requestRemainingTime against the shared StandInServer and checks what
 * reaches the AntiAddiHandler callback: a message with what 11 whose obj is a LoginResponse
 * carrying the failure code. setUp points the settings at the server and initialises LoginManager
 * and ResourceHelper before any request is built. send then polls until the callback has fired.
 * The second test swaps the anti-addiction route for a failing one and re-registers every route
 * afterwards, because the server is shared by all tests in the sandbox.
 */
package com.prilarel.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.antiaddiction.AntiAddiDialog;
import app.account.util.AntiAddiHandler;
import app.account.util.ResourceHelper;
import app.fragmentresult.LoginManager;
import app.realname.response.LoginResponse;
import standin.SdkEndpoints;
import standin.StandInServer;

/**
 * The SDK's requests (the anti-addiction remaining-time request, as BaseAntiAddiction sends it) reach the SDK server
 * stand-in and an error comes back to the handler as what 11 with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHttpTest {

    Application app;
    Message answer;
    /**
     * Message.obtain copies the message because the looper recycles the original after dispatch,
     * which would clear its what and obj.
     */
    final AntiAddiHandler.Callback callback = msg -> answer = Message.obtain(msg);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkServer.use(app);
        LoginManager.setInstance(new LoginManager(app));
        LoginManager.getInstance().appId = "10001";
        ResourceHelper.init(app);
    }

    /**
     * Polls up to 500 times in 10 ms steps, about 5 s in all. The sleep lets the request travel to
     * the server on another thread, and idling the paused main looper delivers the handler's
     * message. answer is never reset, so each test may send only once.
     */
    LoginResponse send(LoginResponse response) throws InterruptedException {
        new AntiAddiDialog(app).requestRemainingTime(new AntiAddiHandler(callback), response);
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the handler got an answer", answer);
        return (LoginResponse) answer.obj;
    }

    @Test
    public void anUnknownSessionComesBackAsExpired() throws Exception {
        // An account login with a token the server does not know; with no session to match, the
        // code comes back as -24.
        LoginResponse response = new LoginResponse();
        response.authType = LoginResponse.AuthType.ACCOUNT;
        response.userId = "1";
        response.token = "not-a-token";
        LoginResponse result = send(response);

        assertEquals(11, answer.what);
        assertEquals(-24, result.code);
    }

    @Test
    public void aServerThatIsDownComesBackAsAnError() throws Exception {
        StandInServer server = SdkServer.SERVER;
        // Every later request to this path gets a 503. The finally block re-registers all
        // SdkEndpoints routes, so later tests get normal answers again.
        server.route("/game_sdk/light_game/anti_addiction_info", r -> new StandInServer.Response(503, "text/plain", "down"));
        try {
            LoginResponse response = new LoginResponse();
            // Only authType is set, so the outcome rests on the server's failing answer, which
            // maps to -18.
            response.authType = LoginResponse.AuthType.DEVICE;
            LoginResponse result = send(response);

            assertEquals(11, answer.what);
            assertEquals(-18, result.code);
        } finally {
            SdkEndpoints.register(server);
        }
    }
}

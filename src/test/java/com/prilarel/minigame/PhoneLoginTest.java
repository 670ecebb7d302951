/*
 * Tests the SDK phone login pages against SdkEndpoints. The phone page, SmsLoginFragment, checks
 * the number and asks for a code. The code page, SmsCodeFragment, shows the number grouped, counts
 * down before a resend is allowed, and signs in once the right code is typed. throughRealName then
 * finishes the flow and returns the result intent. The phone page is reached from quick login,
 * from switch account and from visitor bind. One test shortens SdkEndpoints.smsRetrySeconds, and
 * tearDown puts it back to 60 so the other tests keep the longer window.
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.SdkPages.page;
import static com.prilarel.minigame.SdkPages.throughRealName;
import static com.prilarel.minigame.SdkPages.type;
import static com.prilarel.minigame.SdkPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.ads.base.AdsSdkManager;
import app.core.sdk.login.ui.select.SmsLoginFragment;
import app.login.select.SmsCodeFragment;
import standin.SdkEndpoints;
import turing.verify.VerifyDialog;

/**
 * Phone login (flow 14), and the phone in switch account (flow 11) and visitor bind (flow 12): the phone page sends
 * the code, the code page counts down, sends again, and signs in with the code, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    FragmentActivity game;

    @Before
    public void setUp() {
        game = SdkPages.start();
    }

    @After
    public void tearDown() {
        // Restores the resend window, since the value is static and would otherwise carry into
        // later tests.
        SdkEndpoints.smsRetrySeconds = 60;
    }

    /** Types the phone, asks for the code and waits for the code page. */
    static void sendCode(MobileActivity page, String phone) throws InterruptedException {
        page(page);
        type(page, R.id.lg_login_phone, phone);
        page.findViewById(R.id.lg_send_code_btn).performClick();
        waitFor(() -> page(page) instanceof SmsCodeFragment);
        assertTrue(page(page) instanceof SmsCodeFragment);
    }

    @Test
    public void aPhoneSignsInWithTheCodeSentToIt() throws Exception {
        // A two-second window lets the resend button enable within the test's waits.
        SdkEndpoints.smsRetrySeconds = 2;
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_QUICK_LOGIN_CODE);
        sendCode(page, "13812340001");
        // The number is shown grouped 3-4-4: 13812340001 becomes 138 1234 0001.
        assertEquals("138 1234 0001", ((TextView) page.findViewById(R.id.lg_send_code_phone)).getText().toString());

        TextView resend = page.findViewById(R.id.lg_sms_code_resend_btn);
        // With a two-second window, the countdown label starts with a single digit.
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("\\d秒后重新发送"));
        assertFalse(resend.isEnabled());
        waitFor(resend::isEnabled);
        assertEquals("重新发送", resend.getText().toString());
        // Keeps the first code. After the resend, the test waits until SdkEndpoints holds a new
        // code for the number and the button is disabled again.
        String first = SdkEndpoints.smsCodes.get("13812340001");
        resend.performClick();
        waitFor(() -> !first.equals(SdkEndpoints.smsCodes.get("13812340001")) && !resend.isEnabled());
        assertFalse("counting down again", resend.isEnabled());

        TextView error = page.findViewById(R.id.sms_code_error_tv);
        // Typing the old code is refused with the server's message and the page stays open, while
        // typing the current code signs in with no button press.
        type(page, R.id.sms_code_et, first);
        waitFor(() -> error.length() > 0);
        assertEquals("the old code is refused", "sms code is wrong", error.getText().toString());
        assertFalse(page.isFinishing());

        type(page, R.id.sms_code_et, SdkEndpoints.smsCodes.get("13812340001"));
        Intent data = throughRealName(page);
        assertEquals("login", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        User user = data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER);
        // The login result masks the middle four digits, has login type APP_CLOUD_MOBILE and is
        // verified.
        assertEquals("138****0001", user.phone);
        assertEquals("APP_CLOUD_MOBILE", user.loginType);
        assertTrue(user.verified);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theCodePageRisesByTheKeyboardsHeight() throws Exception {
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_QUICK_LOGIN_CODE);
        sendCode(page, "13812340007");
        SmsCodeFragment code = (SmsCodeFragment) page(page);
        code.updateBottomMargin(300, code.getBottomContainer());
        assertEquals("pixels, not dp", 300, ((ViewGroup.MarginLayoutParams) code.getBottomContainer().getLayoutParams()).bottomMargin);
    }

    @Test
    public void anEmptyOrShortPhoneIsRefusedByThePage() {
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_QUICK_LOGIN_CODE);
        // An empty number and a seven-digit one both get the same error and leave the phone page
        // in place.
        for (String phone : new String[] {"", "1381234"}) {
            type(page, R.id.lg_login_phone, phone);
            page.findViewById(R.id.lg_send_code_btn).performClick();
            assertEquals("请输入正确的手机号", ((TextView) page.findViewById(R.id.lg_login_error_tv)).getText().toString());
            assertTrue(page(page) instanceof SmsLoginFragment);
        }
        // Only the short number can be looked up as a key, and it never reached the sender.
        assertFalse("nothing was sent", SdkEndpoints.smsSentAt.containsKey("1381234"));
    }

    /**
     * Depth-first search that returns the first SeekBar under view, or null when there is none.
     */
    static SeekBar slider(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        // Checking instanceof in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = slider(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCodeAskedForAgainTooSoonNeedsTheSlider() throws Exception {
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_QUICK_LOGIN_CODE);
        sendCode(page, "13812340002");
        String first = SdkEndpoints.smsCodes.get("13812340002");
        // Going back and sending again for the same number inside the resend window makes the
        // server ask for the slider check before it sends.
        page.findViewById(R.id.lg_rl_back).performClick();
        assertTrue(page(page) instanceof SmsLoginFragment);

        page.findViewById(R.id.lg_send_code_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerifyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the server asked for the slider", dialog instanceof VerifyDialog);
        SeekBar bar = slider(dialog.getWindow().getDecorView());
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // finish the slide.
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        waitFor(() -> page(page) instanceof SmsCodeFragment);
        assertTrue(page(page) instanceof SmsCodeFragment);
        assertNotEquals("a new code was sent", first, SdkEndpoints.smsCodes.get("13812340002"));
    }

    @Test
    public void aSignedInPlayerSwitchesToAPhone() throws Exception {
        User guest = User.fromJson(SdkEndpoints.user("guest:switching", "GUEST"));
        AdsSdkManager.getInstance().saveUser(guest, true);
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_LOGIN_SWITCH_ACCOUNT);
        // The switch-account title shows the signed-in guest's user id.
        assertEquals("当前账号：" + guest.userId, ((TextView) page.findViewById(R.id.title)).getText().toString());

        page.findViewById(R.id.sms_login_btn).performClick();
        sendCode(page, "13812340003");
        type(page, R.id.sms_code_et, SdkEndpoints.smsCodes.get("13812340003"));

        Intent data = throughRealName(page);
        assertEquals("switch_account", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        User user = data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER);
        // Switching to a phone signs in as a different user, and that user's number is masked.
        assertNotEquals(guest.userId, user.userId);
        assertEquals("138****0003", user.phone);
    }

    @Test
    public void aGuestBindsAPhone() throws Exception {
        User guest = User.fromJson(SdkEndpoints.user("guest:binding-phone", "GUEST"));
        AdsSdkManager.getInstance().saveUser(guest, true);
        MobileActivity page = SdkPages.open(game, MobileActivity.FLOW_VISITOR_BIND_ACCOUNT);
        page.findViewById(R.id.sms_bind_btn).performClick();
        sendCode(page, "13812340004");
        type(page, R.id.sms_code_et, SdkEndpoints.smsCodes.get("13812340004"));

        Intent data = throughRealName(page);
        assertEquals("visitor_bind", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        assertEquals(0, data.getIntExtra(MobileActivity.ACTIVITY_RESULT_ERROR_CODE, -1));
        User user = data.getParcelableExtra(MobileActivity.FRAGMENT_KEY_USER);
        // Binding keeps the guest's user id, and here the phone comes back unmasked, unlike the
        // login results.
        assertEquals("the guest's account", guest.userId, user.userId);
        assertEquals("13812340004", user.phone);
    }
}

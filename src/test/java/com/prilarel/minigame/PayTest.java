/*
 * Opens the SDK pay page the way the game does, through MobileActivity.startPay, and drives its
 * WebView client. setUp signs in a guest user and builds the cashier URL base from SdkServer.
 * open() takes the intent that startPay started for a result on the game activity, builds
 * MobileActivity from it and checks that PayFragment is shown. Each test follows one link or
 * presses back, waits for the page to finish, and checks the result intent through closedWith().
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.SdkPages.page;
import static com.prilarel.minigame.SdkPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.ads.base.AdsSdkManager;
import app.login.select.PayFragment;
import standin.SdkEndpoints;

/**
 * The pay page as the game opens it (MobileActivity.startPay, flow 19): the cashier page, Alipay's SDK (the stand-in
 * answers unpaid), WeChat with the order status asked of the SDK server stand-in on return, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    FragmentActivity game;
    String cashier;

    @Before
    public void setUp() throws Exception {
        game = SdkPages.start();
        User player = User.fromJson(SdkEndpoints.user("guest:paying", "GUEST"));
        AdsSdkManager.getInstance().saveUser(player, true);
        cashier = SdkServer.SERVER.url() + "/cashier?order_no=";
    }

    /**
     * Robolectric only records started activities, so the recorded for-result intent is built into
     * a real MobileActivity here.
     */
    ActivityController<MobileActivity> open(String order) {
        MobileActivity.startPay(game, cashier + order, order, "example.com");
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        assertTrue(page(controller.get()) instanceof PayFragment);
        return controller;
    }

    /** The cashier page goes to url, as a link in it would. */
    static boolean follow(MobileActivity page, String url) {
        WebView web = page.findViewById(R.id.ss_webview);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * Every pay result, whether paid or cancelled, carries the action code result_pay.
     */
    static Intent closedWith(MobileActivity page, int resultCode) {
        assertTrue("the page closed", page.isFinishing());
        assertEquals(resultCode, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("result_pay", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ACTION_CODE));
        return data;
    }

    @Test
    public void anAlipayPaymentComesBackUnpaid() throws Exception {
        MobileActivity page = open("order-alipay").get();
        assertEquals(cashier + "order-alipay", shadowOf((WebView) page.findViewById(R.id.ss_webview)).getLastLoadedUrl());
        assertEquals("no http content on the payment page", WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) page.findViewById(R.id.ss_webview)).getSettings().getMixedContentMode());
        assertEquals("收银台", ((TextView) page.findViewById(R.id.title)).getText().toString());

        assertTrue("Alipay's SDK takes it", follow(page, "https://mclient.alipay.com/cashier/mobilepay.htm?order=1"));
        // The page closes some time after the link is followed, so the test waits on isFinishing
        // before reading the result.
        waitFor(page::isFinishing);
        Intent data = closedWith(page, Activity.RESULT_CANCELED);
        // This path ends with error code 104, a 6001 message and pay_way 1, while the WeChat path
        // reports pay_way 2.
        assertEquals(104, data.getIntExtra(MobileActivity.ACTIVITY_RESULT_ERROR_CODE, 0));
        assertEquals("6001:用户中途取消", data.getStringExtra(MobileActivity.ACTIVITY_RESULT_ERROR_MSG));
        assertEquals(1, data.getIntExtra("pay_way", 0));
    }

    @Test
    public void aWeChatPaymentIsAskedForOnReturnAndComesBackPaid() throws Exception {
        // Installs a package named com.tencent.mm before opening the page. The Alipay test does
        // not.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
        ActivityController<MobileActivity> controller = open("order-wechat");
        MobileActivity page = controller.get();

        assertTrue(follow(page, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin", shadowOf(page).getNextStartedActivity().getData().getScheme());
        // The order is marked PAID for the signed-in user only after the weixin intent has gone
        // out. pause().resume() then plays the return to the page, which asks for the status and
        // closes with RESULT_OK.
        SdkEndpoints.orders.put("order-wechat", SdkEndpoints.json("user_id", AdsSdkManager.getInstance().getUserId(),
                "trade_status", "PAID"));
        controller.pause().resume();
        waitFor(page::isFinishing);
        Intent data = closedWith(page, Activity.RESULT_OK);
        assertEquals(0, data.getIntExtra(MobileActivity.ACTIVITY_RESULT_ERROR_CODE, -1));
        assertEquals(2, data.getIntExtra("pay_way", 0));
    }

    @Test
    public void backCancelsThePayment() {
        MobileActivity page = open("order-back").get();
        // Back closes the page as cancelled with the same error code 104 as the unpaid Alipay
        // path.
        page.onBackPressed();
        Intent data = closedWith(page, Activity.RESULT_CANCELED);
        assertEquals(104, data.getIntExtra(MobileActivity.ACTIVITY_RESULT_ERROR_CODE, 0));
    }
}

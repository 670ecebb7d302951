/*
 * Starts the app in Robolectric as a user would and prints each step: splash progress, the user
 * granting permissions, the loaded page and PNG screenshots written under target/screens/. With
 * -Dapi and -Dargs it then calls AlipayJSBridge.call on the page and prints every answer the page
 * gets over six seconds of looper time. With -Dscreen it opens one SDK screen through the game's
 * own starter and captures that too. A local StandInServer serves the app's host, and its URL is
 * written to settings before the activity starts.
 */
package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.AccEventEndpoints;
import standin.StandInServer;

/**
 * The start command (README): starts the app in Robolectric as a user would, prints what the user sees as it changes
 * and writes a PNG of the screen to target/screens/. With -Dapi=NAME -Dargs=JSON_ARRAY the page then makes that bridge call
 * (AlipayJSBridge.call) and the answers the page gets are printed. With -Dscreen=NAME the game then opens that SDK
 * screen by its starter (login, agreement, privacy, announce) and a PNG of it is written too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPageWebView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        AccEventEndpoints.register(server);
        // commit() writes synchronously, so the host is in settings before MainActivity is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("mgs_host", server.url()).commit();
        SdkServer.use(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printSplash();
        System.out.println("screen: " + screenshot(MainActivity.mSplashDialog.getWindow().getDecorView(), "splash"));
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        System.out.println("user grants " + String.join(", ", permissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Request code 1 with both results 0 acts as the user granting both; the shadow grant
        // above makes later permission checks agree.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, 0});
        printSplash();
        // Waits up to 10 × 100 ms = 1 s of looper time for the splash to close, printing its
        // progress each step.
        for (int i = 0; i < 10 && MainActivity.mSplashDialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printSplash();
        }
        ViewGroup root = activity.findViewById(R.id.root);
        WebView page = null;
        // Scans the root's children; if more than one is a WebView, the last one becomes the page
        // used below.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                page = (WebView) root.getChildAt(i);
                System.out.println("page: " + shadowOf(page).getLastLoadedUrl());
            }
        }
        System.out.println("screen: " + screenshot(activity.getWindow().getDecorView(), "main"));
        String api = System.getProperty("api");
        if (page != null && api != null) {
            String args = System.getProperty("args", "[]");
            ShadowPageWebView.answers(page);
            // The bridge is the object the page registered under the name AlipayJSBridge; its call
            // result is printed straight away.
            AlipayJSBridge plugin = (AlipayJSBridge) shadowOf(page).getJavascriptInterface("AlipayJSBridge");
            System.out.println("page calls AlipayJSBridge.call('" + api + "', '" + args + "'): " + plugin.call(api, args));
            // 60 steps of 100 ms give 6 s of looper time, printing whatever answers
            // ShadowPageWebView returns for the page after each step.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (String answer : ShadowPageWebView.answers(page)) {
                    System.out.println("page gets " + answer);
                }
            }
        }
        String screen = System.getProperty("screen");
        if (screen != null) {
            MobileActivity sdkPage = openScreen(activity, screen);
            System.out.println("screen: " + screenshot(sdkPage.getWindow().getDecorView(), screen));
        }
        server.stop();
    }

    /** Opens an SDK screen by its starter from the game's activity, as the game does. */
    static MobileActivity openScreen(Activity game, String screen) {
        // Only these four names are accepted; agreement and privacy start from the login page, any
        // other name throws.
        if ("announce".equals(screen)) {
            MobileActivity.startAnnounce(game, 1, new ArrayList<>(Arrays.asList(
                    new AnnounceInfo("停服维护", "今晚 2 点维护一小时"), new AnnounceInfo("新活动", "周末双倍金币"))));
        } else if (Arrays.asList("login", "agreement", "privacy").contains(screen)) {
            MobileActivity.startLoginSelect(game, 1);
        } else {
            throw new IllegalArgumentException("screens: login, agreement, privacy, announce");
        }
        // The starter's intent is taken from the game's shadow instead of being launched, then
        // used to build the page.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        MobileActivity page = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        if (!"login".equals(screen) && !"announce".equals(screen)) {
            // agreement clicks btn_user_agreement and privacy clicks btn_user_service; 500 ms of
            // looper time lets the web page open before its URL is printed.
            page.findViewById("agreement".equals(screen) ? R.id.btn_user_agreement : R.id.btn_user_service).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("page: " + shadowOf((WebView) page.findViewById(R.id.ss_webview)).getLastLoadedUrl());
        }
        return page;
    }

    static void printSplash() {
        // Progress is a fraction, so 0.42 prints as " 42%"; a closed splash prints "splash
        // closed".
        System.out.println(MainActivity.mSplashDialog.isShowing()
                ? String.format("splash: %s %3.0f%%", MainActivity.mSplashDialog.getMessage(), 100 * MainActivity.mSplashDialog.getProgress())
                : "splash closed");
    }

    static File screenshot(View view, String name) throws Exception {
        // A view that was never laid out has size 0, so 1080 × 1920 is used; measuring and laying
        // out at that exact size gives draw a real area.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens/ if missing; the absolute path is returned so the printed
        // location can be opened as is.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}

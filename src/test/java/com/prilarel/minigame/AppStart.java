package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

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

import standin.AccEventEndpoints;
import standin.StandInServer;

/**
 * The start command (README): starts the app in Robolectric as a user would, prints what the user sees as it changes
 * and writes a PNG of the screen to target/screens/. With -Dapi=NAME -Dargs=JSON_ARRAY the page then makes that bridge call
 * (AlipayJSBridge.call) and the answers the page gets are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPageWebView.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        AccEventEndpoints.register(server);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("mgs_host", server.url()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printSplash();
        System.out.println("screen: " + screenshot(MainActivity.mSplashDialog.getWindow().getDecorView(), "splash"));
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        System.out.println("user grants " + String.join(", ", permissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, 0});
        printSplash();
        for (int i = 0; i < 10 && MainActivity.mSplashDialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            printSplash();
        }
        ViewGroup root = activity.findViewById(R.id.root);
        WebView page = null;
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
            AlipayJSBridge plugin = (AlipayJSBridge) shadowOf(page).getJavascriptInterface("AlipayJSBridge");
            System.out.println("page calls AlipayJSBridge.call('" + api + "', '" + args + "'): " + plugin.call(api, args));
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (String answer : ShadowPageWebView.answers(page)) {
                    System.out.println("page gets " + answer);
                }
            }
        }
        server.stop();
    }

    static void printSplash() {
        System.out.println(MainActivity.mSplashDialog.isShowing()
                ? String.format("splash: %s %3.0f%%", MainActivity.mSplashDialog.getMessage(), 100 * MainActivity.mSplashDialog.getProgress())
                : "splash closed");
    }

    static File screenshot(View view, String name) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}

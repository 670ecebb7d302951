/*
 * Hosts a web game in a fullscreen activity. onCreate shows a splash dialog and asks for
 * phone-state and storage permissions. Once they are granted, it reports the network state and
 * starts loading the root URL through WebViewHelper. When the content is ready, init registers the
 * JS bridge, loads the page and schedules a 30-second check that the page's wkbridge reports
 * itself inited. Calls from native code to the page go through invokeCallback or
 * invokeJsWithParam, which build scripts against window.wkbridge and also forward to alipayBridge.
 * The static instance, m_Handler and splash dialog are what the callbacks and dialogs reach the
 * activity through.
 */
package com.prilarel.minigame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.ads.api.Callback;
import base.engine.support.EnvironmentInit;
import base.engine.support.JSBridge;
import base.engine.support.PermissionHelper;
import base.engine.support.SplashDialog;
import game.webview.WebViewHelper;
import game.webview.DeviceInfo;
import base.engine.support.NetworkUtil;
import base.engine.support.WindowHelper;
import app.ads.bridge.AdBridge;

import com.tencent.smtt.sdk.ValueCallback;

import app.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
  implements ActivityCompat.OnRequestPermissionsResultCallback, Callback
{
  /**
   * Set in onCreate and cleared in onDestroy, so callbacks that read it can see null after the
   * activity is destroyed.
   */
  public static MainActivity instance;
  /**
   * Bound to the main looper in the static block, so invokeCallback can post scripts from any
   * thread and have them run on the UI thread.
   */
  public static Handler m_Handler;
  public static SplashDialog mSplashDialog;
  public AdBridge adBridge;
  public X5WebView webView;
  public JSBridge jsBridge;
  public AlipayJSBridge alipayBridge;
  public Bundle savedBundle;
  public PermissionHelper permissionHelper;
  /**
   * Counts back presses inside a 3-second window; onBackPressed exits on the second press and a
   * delayed task resets it to 0.
   */
  public int backPressCount = 0;


  // not yet detected
  public int networkType = -999;
  /**
   * Epoch seconds of the last pause, starting at object creation; pauseWebView updates it and
   * resumeWebView measures the time away from it.
   */
  public long pausedAtSeconds = System.currentTimeMillis() / 1000L;
  public Handler handler;
  /**
   * Posted by loadWebView with a 30-second delay; checkJSInit cancels it through
   * removeCallbacksAndMessages once the page reports true.
   */
  public Runnable checkJsInitRunnable;
  // Tells the page of a network change; registered in onCreate, unregistered in onDestroy.
  public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      onNetworkStatusChanged();
    }
  };

  static {
    m_Handler = new Handler(Looper.getMainLooper());
  }

  @Override
  @SuppressLint("InvalidWakeLockTag")
  public void onCreate(Bundle savedInstanceState)
  {
    AdBridge.logConversionEvent(5, "MainActivity.onCreate");

    // A window feature must be requested before any content is set, so this has to stay ahead of
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // On API 28+ this keeps the layout out of the display cutout area instead of drawing under
      // it.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

      getWindow().setAttributes(lp);
    }

    AdBridge.logConversionEvent(6, "MainActivity.onCreate");

    super.onCreate(savedInstanceState);
    savedBundle = savedInstanceState;

    Logger.log("onCreate....");

    instance = this;

    AdBridge.logConversionEvent(7, "MainActivity.onCreate");

    setContentView(R.layout.activity_main);

    // Seeds the field so onNetworkStatusChanged only notifies the page on a real change, and so
    // init can see that no network is available.
    networkType = NetworkUtil.getNetworkType(MainActivity.this);
    registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    new EnvironmentInit(this);

    this.adBridge = new AdBridge(this.getApplicationContext(), this);

    this.jsBridge = new JSBridge(this, adBridge);
    this.alipayBridge = new AlipayJSBridge();

    AdBridge.logConversionEvent(8, "MainActivity.onCreate");

    // Kept static so the permission and WebView callbacks can update the same dialog's messages
    // and progress.
    MainActivity.mSplashDialog = new SplashDialog(this);
    MainActivity.mSplashDialog.show();
    MainActivity.mSplashDialog.setMessages(new String[]{
      getResources().getString(R.string.init_permissions) + ".  ",
      getResources().getString(R.string.init_permissions) + ".. ",
      getResources().getString(R.string.init_permissions) + "..."
    });
    MainActivity.mSplashDialog.setProgress(0);
    MainActivity.mSplashDialog.setCancelable(true);

    AdBridge.logConversionEvent(9, "MainActivity.onCreate");

    AdBridge.logConversionEvent(10, "MainActivity.onCreate");

    AdBridge.logConversionEvent(11, "MainActivity.onCreate");

    // The helper drives the next stage: onPermissionsGranted fills the progress bar, reports the
    // network state and calls initWebEnvironment.
    this.permissionHelper = new PermissionHelper(
      this,
      new int[]{PermissionHelper.PHONE_STATE, PermissionHelper.STORAGE},
      new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsGranted()
        {
          MainActivity.mSplashDialog.setProgress(1.0);

          MainActivity.this.reportNetworkStatus();

          AdBridge.logConversionEvent(12, "MainActivity.PermissionCallback");

          MainActivity.this.initWebEnvironment();
        }

        @Override
        public boolean onPermissionDenied(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
        {
          // Picks the toast text by whether requestCode equals PermissionHelper.REQUEST_CODE and
          // returns that same test to the helper.
          boolean isNecessary = requestCode == PermissionHelper.REQUEST_CODE;

          if (isNecessary)
            Toast.makeText(instance, R.string.optional_permission_fail, Toast.LENGTH_LONG).show();
          else
            Toast.makeText(instance, R.string.mandatory_permission_fail, Toast.LENGTH_LONG).show();

          return isNecessary;
        }
      });

    permissionHelper.start();
    // Set after start() returns, so the bar shows 0.1 while the permission requests are pending.
    MainActivity.mSplashDialog.setProgress (0.1);
  }

  public final void initWebEnvironment()
  {
    Logger.log("MainActivity.initUCEnvironment...");

    mSplashDialog.setMessages(new String[]{
      getResources().getString(R.string.init_webview) + ".  ",
      getResources().getString(R.string.init_webview) + ".. ",
      getResources().getString(R.string.init_webview) + "..."
    });
    mSplashDialog.setProgress(0);

    WebViewHelper.startUrl(this, DeviceInfo.getRootUrl(this), 10, new WebViewHelper.ProgressListener() {
      @Override
      public void onProgress(double progress)
      {
        // Maps load progress p to sqrt(0.64·p) = 0.8·sqrt(p); for example, p = 0.25 gives 0.4 and
        // p = 1.0 gives 0.8, so the bar only reaches 1 in onContentReady.
        mSplashDialog.setProgress(Math.pow(progress*0.64, 0.5));
      }

      @Override
      public void onContentReady(View view)
      {
        mSplashDialog.setMessages(new String[]{
          getResources().getString(R.string.init_game) + "...",
        });
        mSplashDialog.setProgress(1);
        // init creates the handler that loadWebView posts to, so it has to run before anything
        // posts on that handler.
        init();

        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,0);
        rootLayout.addView(view, params);
      }
    });
  }

  public final void loadWebView()
  {
    AdBridge.logConversionEvent(16, "MainActivity.webViewLoad");
    if (webView != null)
      webView.loadUrl(DeviceInfo.getRootUrl(this));
    // Goes through the static instance so the check does nothing once onDestroy has cleared it.
    checkJsInitRunnable = new Runnable() {
        @Override
        public void run() {
          if (MainActivity.instance != null)
            MainActivity.instance.checkJSInit();
        }
    };
    // 3000 × 10 ms is a 30-second grace period for the page to set up its bridge.
    handler.postDelayed(checkJsInitRunnable, 3000 * 10L);
    AdBridge.logConversionEvent(17, "MainActivity.webViewLoad");
  }

  public void init()
  {
    Logger.log("MainActivity.init....");

    AdBridge.logConversionEvent(13, "MainActivity.init");
    // Created here on the calling thread's looper; loadWebView, checkJSInit and restartApp all use
    // it, so none of them should run before init.
    handler = new Handler();

    // With no network, shows a dialog the user can't dismiss except through its restart button,
    // and returns before loading the page or the ad SDK.
    if (networkType == NetworkUtil.NETWORK_NONE) {
      final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setCancelable(false);
      alertDialog.setMessage(getResources().getString(R.string.network_restart_app));
      alertDialog.setNegativeButton(getResources().getString(R.string.restart_app), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Logger.log("alertDialog onClick");
          instance.restartApp();
        }
      });
      alertDialog.show();
      return;
    } else {
      AdBridge.logConversionEvent(14, "MainActivity.init");

      if (savedBundle != null) {
        Logger.log("onCreate try restore....");
      }

      if (savedBundle != null && !savedBundle.isEmpty() && webView != null) {
        Logger.log("onCreate restore....");
      }

      AdBridge.logConversionEvent(15, "MainActivity.init");
      Logger.log("onCreate loading entry page.........");

      if (webView != null) {
          // The page reaches jsBridge under the global name JsBridge.
          webView.addJavascriptInterface(jsBridge, "JsBridge");
      }

      loadWebView();

      AdBridge.logConversionEvent(18, "MainActivity.init");

      adBridge.init("YOUR_APP_ID", getString(R.string.app_name));

    }

    // Reached only on the networked path, because the no-network branch returns early.
    AdBridge.logConversionEvent(19, "MainActivity.init");
  }

  public void restart()
  {
    Logger.log("restart...");
    // Refreshes networkType first so init's no-network test sees the current state, not the one
    // from onCreate.
    networkType = NetworkUtil.getNetworkType(MainActivity.instance);
    init();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    Logger.log("onDestroy.....");
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(networkReceiver);

    if (webView != null) {
      webView.destroy();
    }

    instance = null;
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();

    Logger.log("onStop.....");
  }

  @Override
  public void onRestart()
  {
    super.onRestart();

    Logger.log("onRestart.....");
  }

  @Override
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    Logger.log("MainActivity.onNewIntent");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.log("onActivityResult: %d, %d", requestCode, resultCode);
  }

  public void exitApp()
  {
    Logger.log("exitApp");
    finishAndRemoveTask();
    // After the task is removed, the process is killed at once, so no further lifecycle code runs.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  public final void reportNetworkStatus()
  {
    // This local shadows the field: reporting the state here does not update networkType.
    final int networkType = NetworkUtil.getNetworkType(this);
    JSONObject obj = new JSONObject();
    try {
      obj.put("network_type", networkType);
    } catch (JSONException e) {
      Logger.log("[ohayoo] gt_network_status error " + e.toString());
    }
    AdBridge.logNativeEvent("gt_network_status", obj);
    if (NetworkUtil.NETWORK_NONE == networkType) {
      Toast.makeText(MainActivity.this, R.string.network_not_available, Toast.LENGTH_LONG).show();
    }

  }

  public void onNetworkStatusChanged()
  {
    int nt = NetworkUtil.getNetworkType(this);
    // Notifies the page only when the type differs from the last stored value, then stores the new
    // value.
    if (nt != networkType) {
      networkType = nt;
      Logger.log("invoke js onNetworkEvent " + nt);
      invokeJsWithParam("onNetworkEvent", "" + NetworkUtil.getNetworkType(this));
    }
  }

  public final void resumeWebView()
  {
    long checkpoint = System.currentTimeMillis() / 1000L;
    Logger.log("MainActivity.onActivityResume: on resume, now: %d", checkpoint);

    if (this.webView != null) {
      this.webView.onResume();

      Logger.log("on resume, now: %d, pausedAt: %d", checkpoint, this.pausedAtSeconds);
      // 2 × 60 × 60 = 7200 seconds, so a pause of two hours or more is only logged here.
      if ((checkpoint - this.pausedAtSeconds) >= 2 * 60 * 60) {
        Logger.log("paused too long, reload");
      }
    }

    // jsBridge is created in onCreate, which always precedes onResume, so it is non-null here.
    this.jsBridge.onShowCallback();

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public final void pauseWebView()
  {
    long checkpoint = System.currentTimeMillis() / 1000L;

    // The assignment inside the log call is what records the pause time for resumeWebView.
    Logger.log("MainActivity.onActivityPause: on pause, pausedAt: %d", pausedAtSeconds = checkpoint);

    if (this.webView != null) {
      this.webView.onPause();
    }

    this.jsBridge.onHideCallback();

    // Lets the screen sleep while the game is in the background; resumeWebView sets the flag
    // again.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);


    Logger.log("on save instance state, now: %d", System.currentTimeMillis() / 1000L);
    if (this.webView != null) {
      // Stores the WebView state in outState; it comes back as savedBundle in the next onCreate.
      this.webView.saveState(outState);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      WindowHelper.onWindowFocused(this);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // On API 23+ the framework implementation is called as well; the result always goes to the
    // helper.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    permissionHelper.handleResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onPause()
  {
    super.onPause();

    pauseWebView();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    resumeWebView();
  }

  @Override
  public void onBackPressed()
  {
    Logger.log("onBackPressed..... %d", backPressCount);
    // Example: the first press sets the count to 1 and shows a toast; a second press within 3 s
    // makes it 2 and exits; otherwise the delayed task sets it back to 0.
    if (++backPressCount >= 2) {
      exitApp();
    } else {
      Toast.makeText(this, R.string.press_back_again_to_quit, Toast.LENGTH_SHORT).show();
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run()
          {
            MainActivity.this.backPressCount = 0;
          }
      }, 3000);
    }
  }

  public void handleHttpError(String msg)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setMessage(msg);
    builder.setNegativeButton(getResources().getString(R.string.restart_app), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        Logger.log("alertDialog onClick");
        instance.restartApp();
      }
    });
    builder.show();
  }

  public void share(String content, String title, String url) {
    Logger.log("=======share native");

    // Without write permission, the page is told the share failed with reason.permission_denied,
    // and nothing is sent.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
          instance.jsBridge.shareEndCallback(false, "reason.permission_denied");
          return;
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/png");
    // 设置权限
    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    // 设置分享图片地址
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
    File f = new File(getExternalCacheDir() + "/" + "share" + ".png");
    try {
      FileOutputStream out = new FileOutputStream(f);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    String imagePath = f.getPath();
    Uri imageUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      imageUri = FileProvider.getUriForFile(getApplicationContext(), "com.prilarel.rich2.fileprovider", f);
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      imageUri = Uri.parse("file://" + imagePath);
    }

    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

    startActivity(Intent.createChooser(shareIntent, "分享"));

    // Success is reported as soon as the chooser opens, not when the user finishes sharing.
    instance.jsBridge.shareEndCallback(true, "success");
  }

  public void checkJSInit() {
    if (webView != null)
    {
        // The script evaluates to true only if window.wkbridge is an object with an inited
        // function that returns true; evaluateJavascript delivers that result as the JSON text
        // "true".
        String js = String.format("typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s()", "inited", "inited");
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.log("checkJSInit %s result: %s", "inited", value);
                if ("true".equals(value)) {
                  // Clears every pending callback and message on handler, not just the scheduled
                  // check.
                  handler.removeCallbacksAndMessages(null);
                } else {
                    // Any other result, including null or false, shows a dialog whose only way out
                    // is a restart.
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setCancelable(false);
                    builder.setMessage(MainActivity.this.getResources().getString(R.string.network_restart_app));
                    builder.setNegativeButton(MainActivity.this.getResources().getString(R.string.restart_app),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Logger.log("alertDialog onClick");
                                        instance.restartApp();
                                    }
                                });
                    builder.show();
                }
            }
        });
    }
  }

  @Override
  public void adStatsCallback(String event) {
    // Sends the page {"event": event} through the adStats callback key.
    JSONObject obj = new JSONObject();
    try {
      obj.put("event", event);
      invokeCallback("adStats", obj.toString());
    } catch (JSONException e) {
        e.printStackTrace();
    }
  }

  /**
   * The operate name doubles as the callback key; the payload is {"success": true|false}.
   */
  public void operateEndCallback(String operate, boolean success) {
    JSONObject obj = new JSONObject();
    try {
      obj.put("success", success);
      invokeCallback(operate, obj.toString());
    } catch (JSONException e) {
        e.printStackTrace();
    }
  }

  @Override
  public void invokeCallback(final String func, final String json)
  {
    Logger.log("MainActivity.invokeCallback func=%s", func);
    if (this.webView != null) {
      // Posts to the main thread; the script calls responseCallbacks[func] only if that entry
      // exists, passing json escaped as a single-quoted literal.
      m_Handler.post(new Runnable() {
        public void run()
        {
          String script = String.format(
            "typeof window.wkbridge === 'object' && window.wkbridge.responseCallbacks['%s']  && window.wkbridge.responseCallbacks['%s']('%s')",
            new Object[] { func, func, escapeJsString(json) });

          MainActivity.this.webView.evaluateJavascript(script, new ValueCallback<String>()
          {
            public void onReceiveValue(String s)
            {
              Logger.log("invoke3 js callback %s result: %s", func, s);
            }
          });
        }
      });
    }
    // alipayBridge gets the same func and the unescaped json, even when webView is null.
    if (this.alipayBridge != null)
      this.alipayBridge.invokeCallback(func, json);
  }

  public void invokeJsWithParam(final String func, final String param)
  {
    if (this.webView != null) {
      // Unlike invokeCallback, this evaluates on the caller's thread; the network receiver calls
      // it from the main thread.
      String script = String.format("typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s('%s')", new Object[] { func, func, escapeJsString(param) });
      this.webView.evaluateJavascript(script, new ValueCallback<String>()
      {
        public void onReceiveValue(String s)
        {
          Logger.log("invoke2 js %s result: %s", func, s);
        }
      });
    }
    if (this.alipayBridge != null)
      this.alipayBridge.invokeCallback(func, param);
  }

  // escapes a value for use inside a single-quoted JavaScript string literal
  private static String escapeJsString(String value)
  {
    // Null passes through, and String.format then prints it as the text null inside the quotes.
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first so the backslashes added by the later replacements are not
    // doubled again; for example, it's becomes it\'s.
    return value.replace("\\", "\\\\")
      .replace("'", "\\'")
      .replace("\n", "\\n")
      .replace("\r", "\\r");
  }

  public void restartApp()
  {
    Logger.log("restartApp");
    Toast.makeText(instance, R.string.restarting_app, Toast.LENGTH_LONG).show();

    Context context = getApplicationContext();

    Intent intent = new Intent(context, MainActivity.class);
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code; Android 12+ needs
    // FLAG_IMMUTABLE (or MUTABLE) on every pending intent.
    PendingIntent restartIntent = PendingIntent.getActivity(context,
    19842002, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    // An RTC alarm 100 ms from now fires the PendingIntent that launches MainActivity again.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);

    finishAndRemoveTask();

    final int pid = android.os.Process.myPid();
    // Kills this process 1000 ms after finishing, using handler, which exists only once init has
    // run.
    handler.postDelayed(new Runnable(){
      public void run() {
          android.os.Process.killProcess(pid);
          }
    }, 1000);
  }
}

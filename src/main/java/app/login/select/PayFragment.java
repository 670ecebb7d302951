package app.login.select;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.util.AntiAddiLog;
import app.account.util.ResourceHelper;
import app.account.util.ToastHelper;
import app.account.util.WindowHelper;
import app.account.util.AntiAddiHandler;
import app.account.net.ApiClient;
import app.account.net.RequestParam;
import app.ads.base.AdsSdkManager;
import app.ads.base.AppUtil;
import app.ads.base.web.WebViewInitializer;
import app.fragmentresult.LoginManager;
import app.login.api.ApiUrls;
import app.sdk.lg.AnalyticsLogger;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5支付页面
 */
public class PayFragment extends BaseLoginFragment implements AntiAddiHandler.Callback  {

    /**
     * Host activity cached in onActivityCreated. The back handlers call setResult and finish on
     * it, so it must be set before they run.
     */
    public Activity mActivity;
    public WebView  webView;
    public TextView titleView;
    public LinearLayout failView;
    public Button reloadButton;
    public ProgressBar progressBar;
    /**
     * Set when the reload button is tapped, so onPageStarted leaves the failure view showing while
     * the reload begins. showLoadFailure clears it.
     */
    public boolean reloading = false;
    /**
     * Set by showLoadFailure and cleared on reload. While it is true, onPageFinished will not
     * reveal the WebView.
     */
    public boolean loadFailed = false;
    public int  payWay = -1;
    public String orderNo;
    public String referer;

    /**
     * Payload of message 2. code and message are only filled when success is false.
     */
    public static class PayResult{
        public boolean success;
        public int code;
        public String message;
    }

    /**
     * Queries the order status for orderNo with the app id, user id and token, then posts the
     * outcome to handler as message 2. It blocks on the network, which is why onResume runs it on
     * its own thread.
     */
    public Runnable orderQueryTask = new Runnable() {
        @Override
        public void run() {
            List<RequestParam> params = new ArrayList<>();
            params.add(new RequestParam("type", "CLIENT"));
            params.add(new RequestParam("app_id", LoginManager.getInstance().getAppId()));
            params.add(new RequestParam("user_id", AdsSdkManager.getInstance().getUserId()));
            params.add(new RequestParam("token", AdsSdkManager.getInstance().getToken()));
            params.add(new RequestParam("order_no", orderNo));
            try {
                String response = ApiClient.getInstance().request(ApiUrls.orderStatusPath,params);
                // An empty response posts nothing, so the page stays open with no result set.
                if (TextUtils.isEmpty(response)){
                    Log.e("LGPayFragment", "run: response is null " );
                    return;
                }

                int code = 0;
                String message;
                JSONObject resultData = null;
                JSONObject result = new JSONObject(response);
                message = result.optString("message");
                resultData = result.optJSONObject("data");
                // Any top-level message other than "success" is a failure. The error code and text
                // come from the data object, or fall back to 102 with a fixed text when data is
                // missing.
                if (!"success".equals(message)){
                    if (resultData != null){
                        message = resultData.optString("error_msg");
                        code = resultData.optInt("error_code");
                    }else {
                        code = 102;
                        message = "创建订单接口请求失败,未获取到失败信息!";
                    }
                    handlerQueryFailure(code, message);
                    return;
                }

                // Only a trade_status of "PAID" counts as success. Any other status becomes code
                // 104 with the raw status as the message, which handleMessage reports as a cancel
                // rather than a failure.
                String status = resultData.optString("trade_status");
                    if ("PAID".equals(status)){
                        //success
                        handlerQueryResult();
                    }else {
                        handlerQueryFailure(104, status);
                    }

            } catch (JSONException je){
                je.printStackTrace();
                // A response that is not valid JSON becomes code 102, the same code used for a
                // failed request below.
                handlerQueryFailure(102, "订单查询结果解析出错:"+je.getMessage());
            } catch (Exception e) {
               handlerQueryFailure(102, "订单查询接口请求出错:"+e.getMessage());
            }
        }

        // Builds a what=2 message carrying a failed PayResult. Nothing is sent if the base handler
        // is null.
        public final void handlerQueryFailure(int code, String msg){
            if (handler != null) {
                Message message = new Message();
                message.what = 2;
                PayResult payResult = new PayResult();
                payResult.success = false;
                payResult.code = code;
                payResult.message = msg;
                message.obj = payResult;
                handler.sendMessage(message);
            }
        }

        // Success carries no code or message; handleMessage only reads the flag.
        public final void handlerQueryResult(){
            if (handler != null) {
                Message message = new Message();
                message.what = 2;
                PayResult payResult = new PayResult();
                payResult.success = true;
                message.obj = payResult;
                handler.sendMessage(message);
            }
        }
    };

    // 微信支付页面仅重定向一次
    public boolean needsHtmlRedirect = true;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();//获得activity实例
        if (null == mActivity){
            return;
        }
        // The argument keys are the ones newInstance writes. A value left out there reads back as
        // null here.
        Bundle bundle = getArguments();
        String url = bundle.getString("extra_url");
        orderNo = bundle.getString("extra_order");
        referer = bundle.getString("extra_refer");
        String title = bundle.getString("extra_title");
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        // backView comes from the base class. Its cancel result uses the same extras as
        // onBackPressed.
        if (null != backView){
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsLogger.log("Light_GAME", "click_button", "click_cancel_pay");
                    Intent intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    intent.putExtra("error_code", 104);
                    intent.putExtra("error_msg", "用户点击返回按钮取消支付");
                    getHostActivity(PayFragment.this).setResult(Activity.RESULT_CANCELED, intent);
                    getHostActivity(PayFragment.this).finish();
                }
            });
        }

        // The clients must be installed before loadUrl, so the first navigation already passes
        // through PayWebViewClient.
        setUpWebView();
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Applies a window setting with -1 for the checkout; onDestroy calls
            // WindowHelper.restore. Failures are only printed, so the page still opens.
            WindowHelper.apply(getActivity(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsLogger.log("Light_GAME", "window_show", "cashier_desk_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int id = ResourceHelper.getInstance().getId("layout", "lg_tt_ss_browser_fragment_layout");
        View  root = inflater.inflate(id,container,false);
        webView = root.findViewById(ResourceHelper.getInstance().getId("id", "ss_webview"));
        titleView = root.findViewById(ResourceHelper.getInstance().getId("id", "title"));
        failView = root.findViewById(ResourceHelper.getInstance().getId("id", "ll_loading_fail"));
        reloadButton = root.findViewById(ResourceHelper.getInstance().getId("id", "btn_reload"));
        progressBar = root.findViewById(ResourceHelper.getInstance().getId("id", "progress_bar"));
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reloading is set before reload so onPageStarted keeps the failure view up.
                // Clearing loadFailed lets onPageFinished swap the WebView back in.
                reloading = true;
                loadFailed = false;
                getWebView(PayFragment.this).reload();
                showWebView(PayFragment.this);
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy. Any throwable from destroy is swallowed, and the
        // field is nulled afterwards.
        if(webView!=null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex){

            }
            webView = null;
        }
        try {
            // Undoes the window change made in onCreate.
            WindowHelper.restore(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LGPayFragment", "onPause: " );
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LGPayFragment", "onResume: the pay way --- " + payWay );
        if (payWay == 2){
            new Thread(orderQueryTask).start();
        }

    }

    @Override
    public void handleMessage(Message message) {
        // Results that arrive after the host has gone or is finishing are dropped, so setResult
        // and finish are never called on a dead activity.
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()){
            return;
        }
        switch (message.what){
            case 1:
                //普通支付结果页面回调
                b.a.a.k.a_2 result = (b.a.a.k.a_2)message.obj;
                if (null != result) {
                    // The status string is matched exactly: "6001" gives RESULT_CANCELED with code
                    // 104, "9000" gives RESULT_OK with code 0, and anything else gives
                    // RESULT_CANCELED with code 102 and the raw status as error_msg. All three set
                    // pay_way to 1.
                    String resultStatus = result.a();
                    if ("6001".equals(resultStatus)){
                        //用户取消支付
                        AnalyticsLogger.log("Light_GAME", "click_button", "click_cancel_pay", 6001);
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 104);
                        intent.putExtra("error_msg", "6001:用户中途取消");
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        activity.finish();
                    } else if("9000".equals(resultStatus)){
                        //pay success
                        AnalyticsLogger.log("Light_GAME", "pay_result", "client_pay_result", "success", 9000);
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 0);
                        intent.putExtra("error_msg", "9000:支付成功");
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }else {
                        //pay failure
                        try {
                            // The status is parsed only for the analytics code. For example,
                            // "4000" logs 4000, while a non-numeric status throws, skips the log
                            // and still finishes with code 102.
                            int code = Integer.parseInt(resultStatus);
                            AnalyticsLogger.log("Light_GAME", "pay_result", "client_pay_result", "fail", code);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 102);
                        intent.putExtra("error_msg", resultStatus);
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        activity.finish();
                    }
                }
                break;
            case 2:
                //微信支付回调
                PayResult payResult = (PayResult) message.obj;
                if (payResult.success){
                    AnalyticsLogger.log("Light_GAME", "pay_result", "client_pay_result", "success", 0);
                    Intent intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    intent.putExtra("error_code", 0);
                    intent.putExtra("error_msg", "PAID:支付成功");
                    intent.putExtra("pay_way", 2);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }else{
                     Intent intent = new Intent();
                     // error_msg is "code:message". For example, a trade_status of "X" arrives as
                     // code 104 and yields "104:X", logged as a cancel; any other code is logged
                     // as a failure and reported as 102.
                     String error = payResult.code+":"+payResult.message;
                     intent.putExtra("result_code", "result_pay");
                     if (payResult.code == 104){
                         AnalyticsLogger.log("Light_GAME", "click_button", "click_cancel_pay", payResult.message);
                         intent.putExtra("error_code", 104);
                     }else {
                         AnalyticsLogger.log("Light_GAME", "pay_result", "client_pay_result", "fail", payResult.code);
                         intent.putExtra("error_code", 102);
                     }
                    intent.putExtra("error_msg", error);
                    intent.putExtra("pay_way", 2);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                }
                break;
        }
    }

    /**
     * h5支付的配置
     */
    public final void setUpWebView() {
        // Shared WebView setup from WebViewInitializer is applied first. Mixed HTTP content on
        // HTTPS pages is then blocked on API 21 and above, where that setting exists.
        WebViewInitializer h5Helper = WebViewInitializer.with(getActivity());
        h5Helper.setEnabled(true);
        h5Helper.apply(webView);
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Both clients are inner classes, so they read and change this fragment's payWay, referer
        // and view state directly.
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayWebChromeClient());
    }

    /**
     * Static accessors let listeners and inner classes reach the fragment's fields and methods.
     */
    public static WebView getWebView(PayFragment fragment){
        return fragment.webView;
    }

    public static void showWebView(PayFragment fragment){
        fragment.showWebView();
    }

    public static void notifyLoadFailure(PayFragment fragment){
        fragment.showLoadFailure();
    }

    public class PayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("LGPayFragment", "shouldOverrideUrlLoading: url --"+url );
            if (url.startsWith("weixin://")){
                // payWay becomes 2 before the install check, so the next onResume starts an order
                // query whether or not the launch succeeded.
                payWay = 2;
                boolean wechatInstalled = AppUtil.isWeixinInstalled(getActivity());
                if (wechatInstalled){
                    try {
                        Intent weixinPayIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(weixinPayIntent);
                    }catch (ActivityNotFoundException e){
                        //没有找到支持Intent
                        ToastHelper.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                    }catch (Exception e){

                    }
                }else {
                    ToastHelper.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                }
                //截获微信支付协议，判断客户端存在发起支付请求；
                //当不存在时，提示用户应该先安装微信客户端
                return true;
            }

            // A new PayTask checks every url that reaches this point. Its callback result is
            // handed to handler as message 1, so handleMessage sees it like any other message.
            PayTask payTask = new PayTask(getActivity());
            boolean isIntercepted = payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final b.a.a.k.a_2 result) {
                            // 支付结果返回
                            if (handler != null) {
                                Message.obtain(handler, 1 ,result).sendToTarget();
                            }

                        }
                    });
            if (isIntercepted){
                // payWay is only raised to 1, never reset, so once a url has been intercepted,
                // later navigations keep it.
                payWay = 1;
            }

            if (url.startsWith("http") || url.startsWith("https")) {//以http或者https开头的，我们才处理
                if (url.contains("wx.tenpay.com")) {// 微信的
                    // On Android releases 4.4.3 and 4.4.4, the first wx.tenpay.com link is
                    // replaced by a script page loaded with the referer as its base url. Either
                    // way this returns false, so the WebView also goes on to load the url itself.
                    if ("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE)) {
                        //仅适配部分版本
                        if (needsHtmlRedirect) {
                            // JSONObject.quote turns the url into a quoted, escaped JavaScript
                            // string, so quotes or backslashes in it cannot break the script.
                            view.loadDataWithBaseURL(referer, "<script>" + "window.location.href=" + JSONObject.quote(url) + ";</script>", "text/html", "utf-8", null);
                            needsHtmlRedirect = false;
                        }
                        return false;
                    } else {
                        // On other releases, the url is reloaded with an explicit Referer header
                        // built from the argument value.
                        HashMap<String, String> extraHeaders = new HashMap<>(1);
                        extraHeaders.put("Referer", referer);//传入的referer
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                } else {
                    // A url the interceptor has already claimed is not loaded again here.
                    if (!isIntercepted) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            } else {
                return true;
            }
        }

        @Override
        @TargetApi(23)
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // This overload is only called on API 23 and above. Only main-frame failures show the
            // failure view; failed subresources are ignored.
            if (webResourceRequest.isForMainFrame()) {
                showLoadFailure();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String url) {
            AntiAddiLog.error("LGPayFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + url);
            // On API 23 and above the overload above handles errors, so this one only logs, which
            // avoids a second showLoadFailure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showLoadFailure();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // Any certificate error cancels the request instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            AntiAddiLog.verbose("LGPayFragment", "onLoadResource " + url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            AntiAddiLog.debug("LGPayFragment", "onPageFinished:" + url);
            super.onPageFinished(webView, url);
            // After a failure, the finished error page must not replace the failure view, so the
            // WebView is only shown when no failure is recorded.
            if (!PayFragment.this.loadFailed) {
                PayFragment.this.getFailView(PayFragment.this).setVisibility(View.GONE);
                getWebView(PayFragment.this).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            AntiAddiLog.debug("LGPayFragment", "onPageStarted " + url);
            PayFragment.this.getProgressBar(PayFragment.this).setVisibility(View.VISIBLE);
            // A fresh navigation hides a stale failure view, except during a reload the user asked
            // for.
            if (PayFragment.this.getFailView(PayFragment.this).getVisibility() == View.VISIBLE &&
                    !PayFragment.this.reloading) {
                PayFragment.this.getFailView(PayFragment.this).setVisibility(View.GONE);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            if (AntiAddiLog.isEnabled()) {
                AntiAddiLog.debug("LGPayFragment", "doUpdateVisitedHistory " + webView.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(webView, url, isReload);
        }
    }

    public final void showWebView() {
        this.webView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public static Activity getHostActivity(PayFragment fragment){
        return fragment.mActivity;
    }

    public final void showLoadFailure(){
        webView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }

    public static LinearLayout getFailView(PayFragment fragment){
        return fragment.failView;
    }
    public class PayWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int newProgress){
            super.onProgressChanged(webView, newProgress);
            AntiAddiLog.verbose("LGPayFragment", "onProgressChanged:" + newProgress);
            // Forwards loading progress to setProgress, which hides the bar once progress reaches
            // 100.
            PayFragment.this.setProgress(newProgress);
        }
    }

    public static ProgressBar getProgressBar(PayFragment fragment){
        return fragment.progressBar;
    }

    public final void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        // Any value of 100 or more counts as done. The bar reappears on the next onPageStarted.
        if (progress >= 100) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public static void applyProgress(PayFragment fragment, int progress){
        fragment.setProgress(progress);
    }

    public static PayFragment newInstance(String url, String order, String referer, String title){
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(url)){
            bundle.putString("extra_url", url);
        }
        if (!TextUtils.isEmpty(referer)){
            bundle.putString("extra_refer", "http://www."+ referer);
        }

        if (!TextUtils.isEmpty(order)){
            bundle.putString("extra_order", order);
        }

        if (!TextUtils.isEmpty(title)){
            bundle.putString("extra_title", title);
        }
        PayFragment payFragment = new PayFragment();
        payFragment.setArguments(bundle);
        return payFragment;
    }

    @Override
    public boolean onBackPressed(){
        // Consumes the back press and finishes the host with the same cancel extras as backView:
        // code 104 and no pay_way. mActivity is only set after onActivityCreated.
        AnalyticsLogger.log("Light_GAME", "click_button", "click_cancel_pay");
        Intent intent = new Intent();
        intent.putExtra("result_code", "result_pay");
        intent.putExtra("error_code", 104);
        intent.putExtra("error_msg", "用户点击返回按钮取消支付");
        mActivity.setResult(Activity.RESULT_CANCELED, intent);
        mActivity.finish();
        return true;
    }
}

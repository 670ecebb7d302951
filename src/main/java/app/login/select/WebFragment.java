/*
 * Shows a web page inside the login flow, with a progress bar, a failure panel and a reload
 * button. onCreateView wires the views and web clients; onViewCreated reads the arguments and
 * starts the load. loadFailed ties the clients together: an error on the main frame sets it, and
 * it stops the page-finished callback from showing the web view again.
 */
package app.login.select;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.account.util.ResourceHelper;

/**
 * The SDK's web page (the user agreement, the privacy policy): loads extra_url under the title extra_title; back
 * returns to the page of the index argument.
 */
public class WebFragment extends BaseLoginFragment {

    public WebView webView;
    public View failView;
    public ProgressBar progressBar;
    /**
     * Needed because onPageFinished still runs after a failed load.
     */
    public boolean loadFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View root = inflater.inflate(res.getId("layout", "lg_tt_ss_browser_fragment_layout"), container, false);
        webView = root.findViewById(res.getId("id", "ss_webview"));
        failView = root.findViewById(res.getId("id", "ll_loading_fail"));
        progressBar = root.findViewById(res.getId("id", "progress_bar"));
        root.findViewById(res.getId("id", "btn_reload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before reloading, so a successful retry can show the web view again.
                loadFailed = false;
                webView.reload();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself shows the failure panel; a failed image or
                // script inside the page does not hide it.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    webView.setVisibility(View.GONE);
                    failView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a failure the panel stays up until a reload succeeds.
                if (!loadFailed) {
                    failView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar hides only at 100, so at a progress of 60 it is still shown and updated.
                progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws when the fragment has no arguments; Router.build always attaches a Bundle, even
        // an empty one.
        Bundle args = requireArguments();
        if (!TextUtils.isEmpty(args.getString("extra_title"))) {
            // titleView comes from BaseLoginFragment, so super.onViewCreated has to run first.
            titleView.setText(args.getString("extra_title"));
        }
        String url = args.getString("extra_url");
        // A missing or empty URL loads nothing, and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}

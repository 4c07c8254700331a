// Stand-in for WebViewSuite (com.asksira.android:webviewsuite, not served by the registry): a
// FrameLayout wrapping a real WebView, with JavaScript on (the payment and booking pages it shows
// need it). startLoading loads a URL; the page events of the WebView go to the callback given
// to customizeClient (the latest one); interfereWebViewSetup lets the caller change the WebView's
// settings; goBackIfPossible steps back through the page history; getWebView gives the WebView.
package com.asksira.webviewsuite;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewSuite extends FrameLayout {

    public interface WebViewSuiteCallback {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface WebViewSetupInterference {
        void interfereWebViewSetup(WebView webView);
    }

    private final WebView webView;
    private WebViewSuiteCallback callback;

    public WebViewSuite(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (callback != null) {
                    callback.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.onPageFinished(view, url);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback != null && callback.shouldOverrideUrlLoading(view, url);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startLoading(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void customizeClient(WebViewSuiteCallback callback) {
        this.callback = callback;
    }

    public void interfereWebViewSetup(WebViewSetupInterference interference) {
        interference.interfereWebViewSetup(webView);
    }

    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}

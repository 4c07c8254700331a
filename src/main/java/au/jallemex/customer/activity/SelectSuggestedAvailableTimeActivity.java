/*
 * Shows a booking's suggested-time selection page in a WebViewSuite and ends with a result once
 * the page reports an outcome. onCreate reads the stored access code and customer id and the
 * booking_id extra, builds the page URL from them and loads it. The client callback watches each
 * page start for an outcome marker, and back presses move through web history before closing the
 * screen.
 */
package au.jallemex.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;

import com.asksira.webviewsuite.WebViewSuite;

/**
 * Shows the booking's suggested-time selection as a web page and closes with a result once the
 * page navigates to a URL marking completion or failure.
 */
public class SelectSuggestedAvailableTimeActivity extends CustomerBaseActivity {
    private String TAG = CustomerBaseActivity.class.getSimpleName();

    String accessToken;
    int customer_id;
    String url;
    WebViewSuite wvSignUp;

    ViewGroup ll_progress;
    int booking_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_suggested_available_time);

        wvSignUp = findViewById(R.id.webViewSuite);
        ll_progress = findViewById(R.id.ll_progress);

        // get access token
        SharedPreferences preferences = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        // Missing preferences fall back to an empty token and customer id 0, which are still
        // placed in the URL.
        accessToken = preferences.getString("access_code", "");
        customer_id = preferences.getInt("customer_id", 0);

        Bundle bundle = getIntent().getExtras();
        // Without extras booking_id keeps its default of 0.
        if (bundle != null) {
            booking_id = bundle.getInt("booking_id");
        }

        // For booking 12 and customer 5 this gives FILE_PATH followed by
        // "selectAvailableTime?booking_id=12&customer_id=5&access_token=…&user_role=customer"; the
        // values are appended as-is.
        url = RequestWrapper.FILE_PATH + "selectAvailableTime?booking_id=" + booking_id + "&customer_id=" + customer_id + "&access_token=" + accessToken + "&user_role=customer";

        loadWebViewWithCustomLink(url);

    }

    public void loadWebViewWithCustomLink(String url) {


        wvSignUp.startLoading(url);

        wvSignUp.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is checked when a page starts loading, so the activity returns as soon as
                // such a URL is requested, before it renders. Either substring anywhere in the URL
                // matches; "success" returns RESULT_OK, otherwise "failed" is returned as cancelled.
                if (url.contains("success") || url.contains("failed")) {
                    boolean succeeded = url.contains("success");
                    Intent intent = new Intent();
                    intent.putExtra("transaction_response", succeeded ? "success" : "failed");
                    setResult(succeeded ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                    finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself, so each navigation
                // passes through onPageStarted and its outcome check.
                return false;
            }
        });

        wvSignUp.interfereWebViewSetup(new WebViewSuite.WebViewSetupInterference() {
            @Override
            public void interfereWebViewSetup(WebView webView) {
                WebSettings s = webView.getSettings();
                // Compatibility mode lets an HTTPS page load some HTTP sub-resources instead of
                // blocking them all.
                s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                s.setAllowContentAccess(true);
            }
        });
    }


    /**
     * Posts to the UI thread so the progress overlay can be toggled from any thread.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_progress.setVisibility(View.VISIBLE);

            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_progress.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; finishing here sets no result, so the caller
        // receives RESULT_CANCELED without the transaction_response extra.
        if (!wvSignUp.goBackIfPossible()) {
            finish();
        }
    }
}

/*
 * Opens a PayPal payment page for one booking in a WebViewSuite. When the page starts loading any
 * URL that contains "invoice", the screen fetches the booking again and returns it to the caller
 * as the activity result. The booking id comes from the launching intent and the access token from
 * CUSTOMER_SETTING, and both go into the page URL. onSuccess does the fetch on a background thread
 * and shows the ll_progress overlay, which it hides again on failure. On success it stores the
 * booking in CustomerUtils.booking, returns it under the extra "booking" with RESULT_OK and
 * finishes.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.asksira.webviewsuite.WebViewSuite;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CustomerPayInvoicePayPalActivity extends CustomerBaseActivity {

    Toolbar myToolbar;
    ViewGroup ll_progress;
    ImageView iv_close;
    TextView txtTitle;
    WebViewSuite wvSignUp;

    /**
     * Stays 0 when the intent has no extras or no booking_id entry, and 0 is then used in both the
     * page URL and the fetch.
     */
    int booking_id;
    String accessToken;
    /**
     * The app's package name, sent with the booking fetch as brand_app.
     */
    String brand_app;
    String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_add_payment_paypal);

        wvSignUp = findViewById(R.id.webViewSuite);
        myToolbar = findViewById(R.id.my_toolbar);
        ll_progress = findViewById(R.id.ll_progress);
        iv_close = findViewById(R.id.iv_close);
        txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText(getResources().getString(R.string.pay_now));
        SharedPreferences customer_setting = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        accessToken = customer_setting.getString("access_code", "");

        brand_app = getPackageName();

        try {
            setSupportActionBar(myToolbar);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                booking_id = bundle.getInt("booking_id");
            }

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // For booking 42 this gives FULL_PATH_PAYMENT_PAYPALADD, then
        // 42?access_token=<token>&user_role=customer, so the token travels in the query string.
        url = RequestWrapper.FULL_PATH_PAYMENT_PAYPALADD + booking_id + "?access_token=" + accessToken + "&user_role=customer";
        wvSignUp.startLoading(url);

        wvSignUp.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Checked as each page starts, so a redirect to an invoice URL triggers the fetch
                // before that page is shown; each such start launches its own fetch thread.
                if (url.contains("invoice")) {
                    onSuccess();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow every link itself.
                return false;
            }
        });

        wvSignUp.interfereWebViewSetup(new WebViewSuite.WebViewSetupInterference() {
            @Override
            public void interfereWebViewSetup(WebView webView) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webSettings.setAllowContentAccess(true);
            }
        });

    }

    /**
     * Called from the WebView callback, with the network work moved to a new thread. Without a
     * connection only the no-internet message appears and the page stays open.
     */
    private void onSuccess() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgress();

                    SharedPreferences customer_setting = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                    int customer_id = customer_setting.getInt("customer_id", 0);

                    CustomerGetBookingDetailsResponse customerGetBookingDetailsResponse = RequestWrapper.getCustomerBookingDetails(booking_id + "", accessToken, customer_id + "", brand_app);
                    // A null at any level or an empty list counts as a failed fetch and is shown
                    // as the no-internet message, whatever the cause; the page stays open.
                    if (customerGetBookingDetailsResponse == null || customerGetBookingDetailsResponse.getResult() == null || customerGetBookingDetailsResponse.getResult().getResult() == null || customerGetBookingDetailsResponse.getResult().getResult().size() <= 0) {
                        dismissProgress();
                        MsgWrapper.MsgNoInternetConnection();
                        return;
                    }

                    // The first item must be both a Booking and a Parcelable or these casts throw.
                    // It is kept in the shared CustomerUtils.booking and also returned to the
                    // caller.
                    CustomerUtils.booking = (Booking) customerGetBookingDetailsResponse.getResult().getResult().get(0);

                    Intent intent = new Intent();
                    intent.putExtra("booking", (Parcelable) customerGetBookingDetailsResponse.getResult().getResult().get(0));
                    setResult(Activity.RESULT_OK, intent);
                    // The overlay is left showing because the screen closes. setResult comes
                    // before finish so the caller receives RESULT_OK with the booking.
                    finish();

                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();

        }

    }

    private void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                ll_progress.setVisibility(ViewGroup.VISIBLE);
            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                ll_progress.setVisibility(ViewGroup.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Goes back through the page history first and closes the screen only when
        // goBackIfPossible reports there is nowhere to go back.
        if (!wvSignUp.goBackIfPossible()) {
            finish();
        }
    }
}

package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.customer.activity.CustomerBaseActivity;

import com.asksira.webviewsuite.WebViewSuite;

/**
 * The payment gateway's own page: the "secureUrl" a confirmed booking got, or the card page of
 * the booking "booking_id". The page ends at an address with "success" (RESULT_OK) or "failed"
 * (RESULT_CANCELED). A PayPal company's invoice is paid on the PayPal page
 * (CustomerPayInvoicePayPalActivity, which answers the caller in this screen's place).
 */
public class CustomerPayInvoiceWebViewActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_suggested_available_time);
        WebViewSuite webViewSuite = findViewById(R.id.webViewSuite);
        String url = getIntent().getStringExtra("secureUrl");
        if ((url == null || url.isEmpty()) && getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE).getInt("gateway_payment_id", 0) == Constants.GATEWAY_PAYPAL) {
            startActivity(new Intent(this, CustomerPayInvoicePayPalActivity.class).putExtra("booking_id", getIntent().getIntExtra("booking_id", 0))
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finish();
            return;
        }
        if (url == null || url.isEmpty()) {
            String access_token = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE).getString("access_code", "");
            url = RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD + getIntent().getIntExtra("booking_id", 0) + "?access_token=" + access_token + "&user_role=customer";
        }
        webViewSuite.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains("success")) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (url.contains("failed")) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webViewSuite.startLoading(url);
    }
}

/*
 * Shows the payment server's save-card page in an embedded web view and reports back once the card
 * is stored. The page address is built from the gateway id, access code and customer id saved
 * under CUSTOMER_SETTING. The TAP gateway uses the tapPay path and every other id uses the card
 * path. Navigations are watched while the page runs: a page start whose URL contains "success"
 * closes the screen with result code 44. A link containing "open_scan_card" opens the card
 * scanner, and its result is posted back to the same save_card address as form fields.
 */
package au.jallemex.customer.activity.paymentgatewaysmethods;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.CustomerBaseActivity;

import cards.pay.paycardsrecognizer.sdk.Card;
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.asksira.webviewsuite.WebViewSuite;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;

public class AddPaymentMethodWebViewActivity extends CustomerBaseActivity {
    WebViewSuite wvSignUp;
    /**
     * The access code, customer id and gateway id are read once in onCreate and reused in
     * onActivityResult, so the posted card goes to the same address the page was opened with.
     */
    String accessToken = "";
    Toolbar myToolbar;
    TextView txtTitle;
    int customer_id = 0;
    int gateway_payment_id = 0;
    String url = "";
    ViewGroup ll_progress;
    ImageView iv_close;
    private String TAG = "TakePaymentEWayActivity";
    String contact_type = "", business_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add_payment_method_web_view_activity);

        wvSignUp = findViewById(R.id.webViewSuite);
        myToolbar = findViewById(R.id.my_toolbar);
        ll_progress = findViewById(R.id.ll_progress);
        iv_close = findViewById(R.id.iv_close);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.add_payment_method));
        SharedPreferences sharedPreferences = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        accessToken = sharedPreferences.getString("access_code", "");
        customer_id = sharedPreferences.getInt("customer_id", 0);
        gateway_payment_id = sharedPreferences.getInt("gateway_payment_id", 0);
        // The toolbar, extras and close button are set up inside one try. A failure here is sent
        // to Crashlytics and the page below still loads, but any later steps in the block, such as
        // the close listener, are left undone.
        try {
            setSupportActionBar(myToolbar);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                contact_type = extras.getString("contact_type");
                business_name = extras.getString("business_name");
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
        // Only the path differs between gateways. For example, with customer_id 12 and a non-TAP
        // gateway the address ends in
        // "card?access_token=…&customer_id=12&user_role=customer&process=save_card".
        if (gateway_payment_id == Constants.GATEWAY_TAP) {
            url = RequestWrapper.FULL_PATH_PAYMENT + "tapPay?access_token=" + accessToken + "&customer_id=" + customer_id + "&user_role=customer&process=save_card";

        } else {
            url = RequestWrapper.FULL_PATH_PAYMENT + "card?access_token=" + accessToken + "&customer_id=" + customer_id + "&user_role=customer&process=save_card";

        }
        loadWebViewWithCustomLink(url);
    }

    public void loadWebViewWithCustomLink(String url) {
        wvSignUp.startLoading(url);
        wvSignUp.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("ssssss", "onPageStarted");
                // This is a plain substring match over the whole address, query included, so any
                // started page whose URL contains "success" runs onSuccess.
                if (url.contains("success")) {
                    onSuccess();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ssssss", "shouldOverrideUrlLoading");

                // Returning true keeps the web view from loading the scanner link; every other
                // link returns false and loads as usual.
                if (url.contains("open_scan_card")) {
                    Intent scanCardIntent = new ScanCardIntent.Builder(AddPaymentMethodWebViewActivity.this).build();
                    // Request code 555 is the one onActivityResult checks to pick up the scanned
                    // card.
                    startActivityForResult(scanCardIntent, 555);
                    return true;
                }
                return false;
            }


        });


        wvSignUp.interfereWebViewSetup(new WebViewSuite.WebViewSetupInterference() {
            @Override
            public void interfereWebViewSetup(WebView webView) {
                // JavaScript is turned on for the page's scripts. Compatibility mixed content mode
                // lets the web view load some plain http resources inside a secure page, as
                // WebView defines that mode.
                WebSettings webSettings = webView.getSettings();
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                webSettings.setAllowContentAccess(true);
                webSettings.setJavaScriptEnabled(true);
            }
        });
    }

    /**
     * Acts only while MainApplication.isConnected is true. It then shows the progress view through
     * runOnUiThread and closes with result code 44 and an empty Intent. Without a connection a
     * message is shown and the page stays open.
     */
    private void onSuccess() {
        if (MainApplication.isConnected) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    showProgress();
                    Intent data = new Intent();
                    setResult(44, data);
                    finish();
                }
            };
            t.start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK scan with a null Intent posts nothing, and cancelled or failed scans are
        // only logged, so the page stays as it was.
        if (requestCode == 555) {
            String cardNumber="";
            String cardHolderName="";

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Card scanResult = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    // If no card is in the result, the page is still posted to with empty
                    // card_number and card_name values. A missing holder name becomes an empty
                    // string, so the text "null" is never sent.
                    if (scanResult != null) {
                        cardNumber = scanResult.getCardNumber();
                        if (scanResult.getCardHolderName() != null) {
                            cardHolderName = scanResult.getCardHolderName();
                        }
                    }
                    // Uri.encode percent-encodes the values, so a holder name "AB CD" is sent as
                    // "AB%20CD" and "A&B" is sent as "A%26B".
                    cardNumber = Uri.encode(cardNumber);
                    cardHolderName = Uri.encode(cardHolderName);
                    String cardUrl;
                    if (gateway_payment_id == Constants.GATEWAY_TAP) {
                        cardUrl = RequestWrapper.FULL_PATH_PAYMENT + "tapPay?access_token=" + accessToken + "&customer_id=" + customer_id + "&user_role=customer&process=save_card";

                    } else {
                        cardUrl = RequestWrapper.FULL_PATH_PAYMENT + "card?access_token=" + accessToken + "&customer_id=" + customer_id + "&user_role=customer&process=save_card";

                    }
                    // Number and name go URL encoded in the body of a POST, so spaces or '&' in the holder
                    // name stay within their parameter and the card stays out of the URL and the page history.
                    wvSignUp.getWebView().postUrl(cardUrl, ("card_number=" + cardNumber + "&card_name=" + cardHolderName).getBytes(StandardCharsets.UTF_8));

                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // goBackIfPossible returns false when there is no earlier page, and only then does the
        // screen close.
        if (!wvSignUp.goBackIfPossible()) {
            finish();
        }
    }
}

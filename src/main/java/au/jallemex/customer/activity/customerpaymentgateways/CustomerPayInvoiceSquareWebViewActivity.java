/*
 * Shows a card payment page for one booking in a WebViewSuite, with an optional step that scans a
 * card and posts its number and holder name back to the same page. The page asks for a scan by
 * navigating to a URL containing "open_scan_card". That starts the scanner with request code 555,
 * and onActivityResult takes the card and posts the fields to the stored url. When a started
 * page's URL contains "success", onSuccess fetches the booking again on a background thread. It
 * stores the booking in CustomerUtils.booking and returns it to the caller with RESULT_OK. URLs
 * are passed through withoutQuery before they are logged.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import cards.pay.paycardsrecognizer.sdk.Card;
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.asksira.webviewsuite.WebViewSuite;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;

public class CustomerPayInvoiceSquareWebViewActivity extends CustomerBaseActivity {

    Toolbar myToolbar;
    ViewGroup ll_progress;
    ImageView iv_close;
    TextView txtTitle;
    WebViewSuite wvSignUp;

    /**
     * Stays 0 when the intent has no extras or no booking_id entry.
     */
    int booking_id;
    String accessToken;
    String brand_app;
    /**
     * Kept in a field because onActivityResult posts the scanned card to this same address.
     */
    String url;


    /**
     * Log tag for every message on this screen.
     */
    private String TAG="CustomerPayInvoiceSquareWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_add_payment_square_web_view);

        wvSignUp = findViewById(R.id.webViewSuite);
        myToolbar = findViewById(R.id.my_toolbar);
        ll_progress = findViewById(R.id.ll_progress);
        iv_close = findViewById(R.id.iv_close);
        txtTitle = findViewById(R.id.txtTitle);

        txtTitle.setText(getResources().getString(R.string.pay_now));
        SharedPreferences customer_setting = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        accessToken = customer_setting.getString("access_code", "");

        brand_app = getPackageName();

        try{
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

        // For booking 7 this gives FULL_PATH_PAYMENT_CREDITCARD, then
        // 7?access_token=<token>&user_role=customer.
        url = RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD + booking_id + "?access_token=" + accessToken + "&user_role=customer";
        // This load has no card fields; after a scan, the page is posted to again with card_number
        // and card_name in the body.
        loadWebViewWithCustomLink(url);


    }

    // Drops the query so the access token stays out of the log
    private static String withoutQuery(String link) {
        // A null link returns null.
        if (link == null) {
            return null;
        }
        // The cut is at the first '?', so pay/7?access_token=abc becomes pay/7, and a link with no
        // '?' comes back unchanged.
        int index = link.indexOf('?');
        return index < 0 ? link : link.substring(0, index);
    }

    /**
     * Each call replaces the client and setup callbacks, so the latest ones handle later page
     * events.
     */
    private void loadWebViewWithCustomLink(String url) {
        wvSignUp.startLoading(url);
        Log.i(TAG,"loadWebViewWithCustomLink: "+ withoutQuery(url));

        wvSignUp.customizeClient(new WebViewSuite.WebViewSuiteCallback() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG,"onPageStarted: "+ withoutQuery(url));
                // Matched anywhere in the URL, so every started page whose address contains
                // success triggers a fetch, each on its own thread.
                if (url.contains("success")) {
                    onSuccess();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading this URL, so the page stays as it
                // is while the scanner runs.
                if (url.contains("open_scan_card")){
                    Intent intent = new ScanCardIntent.Builder(CustomerPayInvoiceSquareWebViewActivity.this).build();
                    // 555 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 555);
                    return true;
                }
                // Every other link loads in the WebView as usual.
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
     * Same flow as after a payment: the booking is fetched on a new thread, or only the
     * no-internet message appears when offline.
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
                    // as the no-internet message; the page stays open.
                    if (customerGetBookingDetailsResponse == null || customerGetBookingDetailsResponse.getResult() == null || customerGetBookingDetailsResponse.getResult().getResult() == null || customerGetBookingDetailsResponse.getResult().getResult().size() <= 0) {
                        dismissProgress();
                        MsgWrapper.MsgNoInternetConnection();
                        return;
                    }

                    // The first item must be both a Booking and a Parcelable or these casts throw.
                    // It is kept in CustomerUtils.booking and also returned in the intent.
                    CustomerUtils.booking = (Booking) customerGetBookingDetailsResponse.getResult().getResult().get(0);

                    Intent intent = new Intent();
                    intent.putExtra("booking", (Parcelable) customerGetBookingDetailsResponse.getResult().getResult().get(0));
                    setResult(Activity.RESULT_OK, intent);
                    // setResult comes before finish so the caller receives RESULT_OK with the
                    // booking; the overlay is left showing as the screen closes.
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
        // Goes back through the page history first and closes the screen only when there is
        // nowhere to go back.
        if (!wvSignUp.goBackIfPossible()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's result is handled here; other request codes reach only the parent.
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // When the extra is missing, both fields stay empty strings and are still
                    // posted.
                    Card card = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String cardName="";
                    String cardNumber="";
                    if (card != null) {
                        cardNumber=card.getCardNumber();
                        // A missing holder name becomes an empty string; the number is used as the
                        // scanner returns it.
                        cardName=card.getCardHolderName()!=null?card.getCardHolderName():"";
                    }

                    // The scanned values go URL encoded in the body of a POST, so a space or '&' in the name stays
                    // within its parameter and the card stays out of the URL, its logs and the page history.
                    String card_fields = "card_number="+Uri.encode(cardNumber)+"&card_name="+Uri.encode(cardName);
                    // A holder name of A & B is encoded as A%20%26%20B, so the body reads
                    // card_number=...&card_name=A%20%26%20B and the name stays one parameter.
                    // Posting to the stored url sends the payment page the form body.
                    wvSignUp.getWebView().postUrl(url, card_fields.getBytes(StandardCharsets.UTF_8));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled or failed scan leaves the page as it was, with only a log line.
                Log.i(TAG,"Scan canceled");
            } else {
                Log.i(TAG,"Scan failed");
            }
        }
    }
}

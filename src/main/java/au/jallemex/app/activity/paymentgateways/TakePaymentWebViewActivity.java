package au.jallemex.app.activity.paymentgateways;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

/**
 * Takes a card payment for a booking (extra bookingID) on the company gateway's web page. When the
 * page moves on to the invoice, the payment is done: the booking is synced and the screen returns
 * RESULT_OK with the "amount" paid and the "paymentType".
 */
public class TakePaymentWebViewActivity extends BaseActivity {
    private int bookingID;
    private double paidBefore;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment_web);
        bookingID = getIntent().getIntExtra("bookingID", 0);
        Booking booking = Booking.getByID(bookingID);
        if (booking == null || MainApplication.getLoginUser() == null) {
            finish();
            return;
        }
        paidBefore = booking.getPaid_amount();
        WebView wv_payment = findViewById(R.id.wv_payment);
        wv_payment.getSettings().setJavaScriptEnabled(true);
        wv_payment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains("invoice") && !done) {
                    done = true;
                    onPaid();
                }
            }
        });
        wv_payment.loadUrl(paymentUrl(bookingID, MainApplication.getLoginUser().getAccess_token()));
    }

    /** The gateway page of this screen. */
    protected String paymentUrl(int bookingID, String accessToken) {
        return RequestWrapper.FULL_PATH_PAYMENT_CREDITCARD + bookingID + "?access_token=" + accessToken + "&user_role=contractor";
    }

    /** The name of the payment method reported back. */
    protected String paymentType() {
        return getString(R.string.card_processing);
    }

    private void onPaid() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.getSyncData();
                Booking booking = Booking.getByID(bookingID);
                double paid = booking != null ? booking.getPaid_amount() - paidBefore : 0;
                final Intent data = new Intent();
                data.putExtra("amount", "" + paid);
                data.putExtra("paymentType", paymentType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        }).start();
    }
}

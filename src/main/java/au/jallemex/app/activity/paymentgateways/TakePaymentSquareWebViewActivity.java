package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.R;

/**
 * Takes a card payment for a booking on the company's Square checkout page.
 */
public class TakePaymentSquareWebViewActivity extends TakePaymentWebViewActivity {

    @Override
    protected String paymentType() {
        return getString(R.string.payment_method_square);
    }
}

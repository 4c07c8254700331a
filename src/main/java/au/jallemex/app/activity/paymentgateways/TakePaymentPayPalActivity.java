package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.api.RequestWrapper;

/**
 * Takes a payment for a booking on the PayPal page of the company's gateway.
 */
public class TakePaymentPayPalActivity extends TakePaymentWebViewActivity {

    @Override
    protected String paymentUrl(int bookingID, String accessToken) {
        return RequestWrapper.FULL_PATH_PAYMENT_PAYPALADD + bookingID + "?access_token=" + accessToken + "&user_role=contractor";
    }

    @Override
    protected String paymentType() {
        return "PayPal";
    }
}

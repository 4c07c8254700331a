package au.jallemex.app.activity.paymentgateways;

import au.jallemex.app.activity.AddPaymentActivity;

/**
 * Square point of sale for a booking (extra bookingID): the amount, up to the balance due, that
 * Square's card reader charged is recorded on the booking through the backend as the other gateway
 * screens do, and the screen returns RESULT_OK with the "amount" and the "paymentType". The card
 * reader itself is a device outside the app.
 */
public class TakePaymentSquareActivity extends AddPaymentActivity {

    @Override
    protected boolean byCardReader() {
        return true;
    }
}

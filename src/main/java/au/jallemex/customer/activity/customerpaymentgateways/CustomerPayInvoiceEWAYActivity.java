package au.jallemex.customer.activity.customerpaymentgateways;

import android.os.Bundle;

import au.jallemex.app.db.table.Booking;

/**
 * Pays the balance of the invoice of the "booking" extra on the company's eWAY card page (the
 * gateway's page for the booking, as CustomerPayInvoiceWebViewActivity shows it).
 */
public class CustomerPayInvoiceEWAYActivity extends CustomerPayInvoiceWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Booking booking = getIntent().getParcelableExtra("booking");
        if (booking != null) {
            getIntent().putExtra("booking_id", booking.getId());
        }
        super.onCreate(savedInstanceState);
    }
}

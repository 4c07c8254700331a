/*
 * Builds one row for each stored booking of the customer that has an invoice, showing the invoice
 * number and the booking number. A tap opens InvoicesDetailesActivity with that invoice's id.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Invoice;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored invoices of one customer (invoiceType "byCustomerId", extras customer_id and
 * customer_name); a tap opens the invoice's details.
 */
public class InvoicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("customer_name"));
        final ArrayList<Invoice> invoices = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        // A missing customer_id extra queries customer 0; a null result is treated like no
        // bookings.
        List<Booking> bookings = Booking.getBookingsByCustomerId(getIntent().getIntExtra("customer_id", 0));
        if (bookings != null) {
            for (Booking booking : bookings) {
                // Bookings without an invoice are skipped. invoices and rows are filled in the
                // same step, so a row's position is also its invoice's index, which the click
                // handler relies on.
                if (booking.getInvoices() != null) {
                    invoices.add(booking.getInvoices());
                    rows.add(booking.getInvoices().getInvoice_number() + " - " + booking.getBooking_num());
                }
            }
        }
        // The empty label shows when no booking of the customer has an invoice.
        findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ListView lv_items = findViewById(R.id.lv_items);
        lv_items.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InvoicesActivity.this, InvoicesDetailesActivity.class);
                intent.putExtra("invoiceID", invoices.get(position).getId());
                startActivity(intent);
            }
        });
    }
}

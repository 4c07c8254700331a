/*
 * Lists the bookings of a booking-number log-in under the customer's name and opens the one
 * tapped. The JSON extra is parsed with the app's shared Gson into a local booking list, and one
 * text row is built per booking in that same order. A tap's position indexes the booking list
 * directly, so the rows and the bookings must stay parallel. Help starts the help screen with the
 * customer's id.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Home of a customer who logged in with a booking number: the bookings of that log-in (extra
 * "bookingString", the customer-login answer) under the customer's name (extra "customer"). A
 * booking opens its details; Help opens the FAQ and support screen.
 */
public class MenuItemsAsBookingActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_menu_items_as_booking);
        TextView tvBack = findViewById(R.id.tv_back);
        TextView tv_customer_name = findViewById(R.id.tv_customer_name);
        TextView tv_help = findViewById(R.id.tv_help);
        ListView lv_bookings = findViewById(R.id.lv_bookings);
        // Search does not apply to this list, so its control is removed from the layout.
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        tvBack.setText(getString(R.string.my_bookings));
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The customer extra may be absent; the name then shows as empty text, and Help sends 0 as
        // the id.
        final Customer customer = (Customer) getIntent().getSerializableExtra("customer");
        tv_customer_name.setText(customer != null && customer.getName() != null ? customer.getName() : "");

        // This list is final so the click listener can index it later. It stays empty when parsing
        // throws or the answer has no booking list, and the screen then shows no rows.
        final ArrayList<Booking> bookings = new ArrayList<>();
        try {
            GetAllBookingResponse response = MainApplication.gson.fromJson(getIntent().getStringExtra("bookingString"), GetAllBookingResponse.class);
            if (response != null && response.getResultAllBookingObject() != null && response.getResultAllBookingObject().getBookings() != null) {
                bookings.addAll(response.getResultAllBookingObject().getBookings());
            }
        } catch (Exception e) {
            // A bad or missing extra is reported to Crashlytics and does not end the screen.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        ArrayList<String> rows = new ArrayList<>();
        for (Booking booking : bookings) {
            // Each row has the number and status on the first line and the address on the second:
            // number 17, status "Open" reads "17 - Open". A null field is written as the text
            // "null".
            rows.add(booking.getBooking_num() + " - " + booking.getStatus() + "\n" + booking.getBooking_address());
        }
        lv_bookings.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
        lv_bookings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MenuItemsAsBookingActivity.this, NotTodayBookingDetailsActivity.class);
                // The rows were built in list order, so the position picks the booking that was
                // tapped.
                intent.putExtra("booking_id", bookings.get(position).getId());
                intent.putExtra("booking_num", bookings.get(position).getBooking_num());
                intent.putExtra("booking_status", bookings.get(position).getStatus());
                startActivity(intent);
            }
        });

        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuItemsAsBookingActivity.this, CustomerHelpActivity.class);
                // Falls back to 0 when no customer was passed.
                intent.putExtra("customer_id", customer != null ? customer.getId() : 0);
                startActivity(intent);
            }
        });
    }
}

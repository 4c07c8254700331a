package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored repeated bookings of the booking given by the "parent_id" extra, by number, status
 * and start; tapping one opens its details.
 */
public class JobRequestRepeatedBookingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.repeated_bookings);
        ListView lvItems = findViewById(R.id.lv_items);
        TextView tvNoData = findViewById(R.id.tv_empty);
        final List<Booking> bookings = new ArrayList<>();
        List<Booking> repeated = Booking.getRepeatedBookings(getIntent().getIntExtra("parent_id", 0));
        if (repeated != null)
            bookings.addAll(repeated);
        List<String> rows = new ArrayList<>();
        for (Booking booking : bookings)
            rows.add(booking.getBooking_num() + "  " + booking.getStatus()
                    + (booking.getBooking_start() != null ? "\n" + Utils.getDateTimeFormat().format(booking.getBooking_start()) : ""));
        lvItems.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
        tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JobRequestRepeatedBookingsActivity.this, BookingDetailesActivityNew.class);
                intent.putExtra("bookingID", bookings.get(position).getId());
                startActivity(intent);
            }
        });
    }
}

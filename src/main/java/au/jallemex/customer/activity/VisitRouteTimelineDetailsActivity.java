package au.jallemex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.octopuspro.app.R;

/**
 * Following the field worker on a visit (extras "booking_num", "booking_address"...): the booking
 * the visit belongs to and its address.
 */
public class VisitRouteTimelineDetailsActivity extends CustomerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_visit_route_timeline);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.bookings_track);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_booking_num)).setText(getIntent().getStringExtra("booking_num"));
        ((TextView) findViewById(R.id.tv_booking_address)).setText(getIntent().getStringExtra("booking_address"));
    }
}

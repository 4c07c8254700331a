/*
 * Looks up the estimate in local storage by id and fills the title and subtitle of the shared
 * simple-list layout.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Estimate;

/**
 * The details of the estimate given by the "estimateID" extra: its number, type and booking.
 */
public class EstimatesDetailesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDetails = findViewById(R.id.tv_subtitle);
        tvDetails.setVisibility(View.VISIBLE);
        // A missing extra looks up id 0. When nothing is found, the title reads booking_deleted
        // and the subtitle stays empty.
        Estimate estimate = Estimate.getEstimateByID(getIntent().getIntExtra("estimateID", 0));
        if (estimate == null) {
            tvTitle.setText(R.string.booking_deleted);
            return;
        }
        tvTitle.setText(estimate.getEstimate_number());
        // A null type adds nothing, and the booking number goes on a second line only when a
        // booking is attached.
        tvDetails.setText((estimate.getEstimate_type() != null ? estimate.getEstimate_type() : "")
                + (estimate.getBooking() != null ? "\n" + estimate.getBooking().getBooking_num() : ""));
    }
}

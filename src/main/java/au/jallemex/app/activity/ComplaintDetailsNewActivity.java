package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Complaint;

/**
 * The details of the complaint given by the "complaintID" extra: its number, status, booking and
 * text.
 */
public class ComplaintDetailsNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDetails = findViewById(R.id.tv_subtitle);
        tvDetails.setVisibility(View.VISIBLE);
        Complaint complaint = Complaint.getComplaintByID(getIntent().getIntExtra("complaintID", 0));
        if (complaint == null) {
            tvTitle.setText(R.string.complaint_deleted);
            return;
        }
        tvTitle.setText(complaint.getComplaint_num());
        tvDetails.setText(complaint.getNew_complaint_status()
                + (complaint.getBooking() != null ? "\n" + complaint.getBooking().getBooking_num() : "")
                + "\n\n" + Utils.decodeRequestObjects(complaint.getComment()));
    }
}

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
import au.jallemex.app.db.table.Complaint;

import java.util.ArrayList;
import java.util.List;

/**
 * The complaints of the booking given by the "bookingID" extra, each with its number, status and
 * text; tapping one opens its discussion.
 */
public class ComplaintsActivity extends BaseActivity {

    private final List<Complaint> complaints = new ArrayList<>();
    private ListView lvItems;
    private TextView tvNoData;
    private int bookingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.complaints);
        lvItems = findViewById(R.id.lv_items);
        tvNoData = findViewById(R.id.tv_empty);
        bookingId = getIntent().getIntExtra("bookingID", 0);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ComplaintsActivity.this, ComplaintMessagesActivity.class);
                intent.putExtra("complaintID", complaints.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        complaints.clear();
        Booking booking = Booking.getByID(bookingId);
        if (booking != null && booking.getComplaints() != null)
            complaints.addAll(booking.getComplaints());
        List<String> rows = new ArrayList<>();
        for (Complaint complaint : complaints)
            rows.add(complaint.getComplaint_num() + "  " + complaint.getNew_complaint_status() + "\n" + complaint.getComment());
        lvItems.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
        tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

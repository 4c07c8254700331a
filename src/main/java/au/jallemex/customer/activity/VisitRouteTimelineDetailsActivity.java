/*
 * Shows the booking number and address from the extras, then runs two requests one after the other
 * on one worker thread and lists both results in a single ListView. Each request gets its own
 * form, built the same way from the intent extras and the saved access code and customer id. For
 * each visit in the process result, the rows are its expected arrivals, then its check-ins and
 * check-outs, then a job status line; the route points come after all visits. A request that
 * returns null simply adds no rows.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.bookingDetails.TodayProcessTimelineResponse;
import au.jallemex.app.api.respone.bookingDetails.VisitRouteTimeLineResponse;
import au.jallemex.app.app.MainApplication;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Following the field worker on a visit (extras "booking_id", "booking_num", "booking_address",
 * "contractor_id", "visit_id"...): the booking and its address, the visit's timeline
 * (get-today-process: the job status and its time, the expected arrival, the check-ins and
 * check-outs) and the route the field worker has taken (get-booking-visit-timeline).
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
        // Loaded once per creation of the screen; there is no refresh.
        getTimeline();
    }

    private FormBody.Builder form() {
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // the visit id comes as a number, or as the text "0" for the base visit
        Object visit = getIntent().getExtras() != null ? getIntent().getExtras().get("visit_id") : null;
        // A missing booking_id or contractor_id extra is sent as 0, and a missing customer id as
        // 0.
        return new FormBody.Builder()
                .add("access_token", prefs.getString("access_code", ""))
                .add("customer_id", prefs.getInt("customer_id", 0) + "")
                .add("user_role", "customer")
                .add("booking_id", getIntent().getIntExtra("booking_id", 0) + "")
                .add("visit_id", String.valueOf(visit == null ? 0 : visit))
                .add("contractor_id", getIntent().getIntExtra("contractor_id", 0) + "");
    }

    private void getTimeline() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Each request gets its own builder, so the two requests share no builder.
        final FormBody.Builder processForm = form();
        final FormBody.Builder routeForm = form();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The requests run in order: the route request starts only after the process
                // request returns.
                final TodayProcessTimelineResponse process = RequestWrapper.getTodayProcessTimeLine(processForm);
                final VisitRouteTimeLineResponse route = RequestWrapper.getBookingVisitRouteTimeLineForCustomer(routeForm);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // show runs on the UI thread even when both responses are null, which
                        // gives an empty list.
                        show(process, route);
                    }
                });
            }
        }).start();
    }

    private void show(TodayProcessTimelineResponse process, VisitRouteTimeLineResponse route) {
        ArrayList<String> timeline = new ArrayList<>();
        if (process != null && process.getResult() != null) {
            String[] statuses = getResources().getStringArray(R.array.visit_job_statuses);
            for (TodayProcessTimelineResponse.Process visit : process.getResult()) {
                // A visit with null messages adds no arrival rows.
                for (TodayProcessTimelineResponse.Message message : visit.getMessages() != null ? visit.getMessages() : new ArrayList<TodayProcessTimelineResponse.Message>()) {
                    timeline.add(getString(R.string.timeline_arrival, message.getEstimated_time_arrival()));
                }
                for (TodayProcessTimelineResponse.Attendance attendance : visit.getAttendances() != null ? visit.getAttendances() : new ArrayList<TodayProcessTimelineResponse.Attendance>()) {
                    // Only times that are present are listed, so an attendance can add zero, one
                    // or two rows.
                    if (attendance.getCheck_in_time() != null) {
                        timeline.add(getString(R.string.timeline_check_in, attendance.getCheck_in_time()));
                    }
                    if (attendance.getCheck_out_time() != null) {
                        timeline.add(getString(R.string.timeline_check_out, attendance.getCheck_out_time()));
                    }
                }
                // The status is clamped into the array: with five labels, status 9 uses index 4,
                // and a negative status uses index 0.
                int status = Math.min(visit.getScheduled_visit_job_status(), statuses.length - 1);
                // The status time is added after two spaces when present.
                timeline.add(statuses[Math.max(status, 0)] + (visit.getJob_status_time() != null ? "  " + visit.getJob_status_time() : ""));
            }
        }
        if (route != null && route.getRoute() != null) {
            for (VisitRouteTimeLineResponse.RoutePoint point : route.getRoute()) {
                // Each route point adds one row made from its created time, display name, latitude
                // and longitude, laid out by the string resource.
                timeline.add(getString(R.string.timeline_route_point, point.getCreated(), point.getDisplay_name(), point.getLat(), point.getLon()));
            }
        }
        ((ListView) findViewById(R.id.lv_timeline)).setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, timeline));
    }
}

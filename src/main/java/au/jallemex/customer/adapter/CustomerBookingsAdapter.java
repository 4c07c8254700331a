/*
 * Lists bookings for CustomerBookingsActivity and sends a tap to the right details activity
 * through detailsIntent. detailsIntent is public and static and needs only a context and a
 * booking. It picks a visit from the booking's multi-day entries, decides whether that visit falls
 * on the current calendar day, and puts the booking id, visit id, number and status into the
 * intent as extras. Binding builds one multi-line text per row in the platform's simple list item.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.customer.activity.CustomerBookingsActivity;
import au.jallemex.customer.activity.NotTodayBookingDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * The bookings of CustomerBookingsActivity (to schedule, or the repeats of a recurring booking):
 * number, status, start and address; a tap opens the booking's details.
 */
public class CustomerBookingsAdapter extends RecyclerView.Adapter<CustomerBookingsAdapter.ViewHolder> {
    private final ArrayList<Booking> bookings;
    private final CustomerBookingsActivity activity;

    public CustomerBookingsAdapter(ArrayList<Booking> bookings, CustomerBookingsActivity activity) {
        this.bookings = bookings;
        this.activity = activity;
    }

    /**
     * The details screen of a booking: the today screen when its visit is on today, else the other
     * one, opened on the booking's next visit (its first when all have begun).
     */
    public static Intent detailsIntent(Context context, Booking booking) {
        // The first entry is taken outright. A later entry replaces the pick only if it starts in
        // the future and the current pick has already begun or starts later. For example, with
        // starts of yesterday, next week and tomorrow, the pick moves from yesterday to next week
        // (it replaced a begun visit) and then to tomorrow (an earlier future visit). If no entry
        // is in the future, the first entry stays.
        BookingMultipleDays visit = null;
        if (booking.getBookingMultipleDays() != null) {
            for (BookingMultipleDays day : booking.getBookingMultipleDays()) {
                if (visit == null || (day.getDateStart().after(new Date()) && (visit.getDateStart().before(new Date()) || day.getDateStart().before(visit.getDateStart())))) {
                    visit = day;
                }
            }
        }
        // With no multi-day entries, or an empty list, the booking's own start is used and the
        // visit id sent is 0.
        Date start = visit != null ? visit.getDateStart() : booking.getBooking_start();
        // as the booking overview tells a booking on today: both days written alike
        boolean today = start != null && CustomerUtils.sdfDateToSend.format(start).equals(CustomerUtils.sdfDateToSend.format(new Date()));
        // A null start counts as not today, so such a booking opens
        // NotTodayBookingDetailsActivity.
        Intent intent = new Intent(context, today ? TodayBookingDetailsActivity.class : NotTodayBookingDetailsActivity.class);
        intent.putExtra("booking_id", booking.getId());
        intent.putExtra("visit_id", visit != null ? visit.getId() : 0);
        intent.putExtra("booking_num", booking.getBooking_num());
        intent.putExtra("booking_status", booking.getStatus());
        return intent;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.simple_selectable_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Booking booking = bookings.get(position);
        // The first line is the number and the status with each word capitalized. The date and
        // time line is added only when the start is set, and the address line is always added
        // last.
        StringBuilder text = new StringBuilder(booking.getBooking_num() + " - " + CustomerUtils.capitalizeEachWord(booking.getStatus()));
        if (booking.getBooking_start() != null) {
            text.append("\n").append(CustomerUtils.sdfDateView.format(booking.getBooking_start()))
                    .append(" ").append(CustomerUtils.sdfTime12Hours.format(booking.getBooking_start()));
        }
        text.append("\n").append(booking.getBooking_address());
        holder.tv_booking.setText(text);
        // The listener captures this bind's booking, so a recycled row opens whichever booking it
        // currently shows.
        holder.tv_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(detailsIntent(activity, booking));
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_booking;

        ViewHolder(View view) {
            super(view);
            tv_booking = view.findViewById(android.R.id.text1);
        }
    }
}

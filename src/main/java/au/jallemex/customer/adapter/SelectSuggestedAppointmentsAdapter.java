/*
 * Binds suggested appointment slots, each showing a date, a start and an end time, and for each of
 * those times the time thirty minutes later. For the first three rows, the bind overwrites the day
 * of month, hour and minute of the item's own from and to Date objects with fixed values. It also
 * sets which sections are visible and the start-time label, then formats the dates. Ticking a
 * row's checkbox opens SelectBookingStartDialog. Both inflation and the dialog's fragment manager
 * go through MainApplication.sLastActivity, so that field must refer to a live activity whenever
 * rows are created or a box is ticked.
 */
package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingTimeSuggestions;
import au.jallemex.customer.dialog.SelectBookingStartDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectSuggestedAppointmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<BookingTimeSuggestions> suggestedList;

    /**
     * Keeps the caller's list itself. The Date objects changed during binding are the ones in this
     * list, so the caller sees those changes too.
     */
    public SelectSuggestedAppointmentsAdapter(ArrayList<BookingTimeSuggestions> suggestedList) {
        this.suggestedList = suggestedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.sLastActivity);
        View view = layoutInflater.inflate(R.layout.item_selected_suggested_appointments, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The item is looked up by getAbsoluteAdapterPosition, while the branches below choose on
        // p, the position passed to this bind.
        int position = viewHolder.getAbsoluteAdapterPosition();
        BookingTimeSuggestions suggestions = suggestedList.get(position);


        // Each branch calls the Date setters on the stored objects, which keep the month, year and
        // seconds, so the same values are written again on every rebind. Rows from index 3 on
        // match no branch and keep whatever visibility and label the layout or a recycled view
        // last had.
        if (p==0) {
            suggestions.getFrom().setDate(10);
            suggestions.getFrom().setHours(5);
            suggestions.getFrom().setMinutes(0);

            suggestions.getTo().setDate(10);
            suggestions.getTo().setHours(10);
            suggestions.getTo().setMinutes(0);

            viewHolder.ll_fieldworker.setVisibility(View.VISIBLE);
            viewHolder.ll_fieldworker1.setVisibility(View.VISIBLE);
            viewHolder.ll_fieldworker2.setVisibility(View.VISIBLE);
            viewHolder.rl_load.setVisibility(View.VISIBLE);
            viewHolder.ll_Latest.setVisibility(View.VISIBLE);
            viewHolder.tv_earliest_start_time.setText("Earliest start time");
        } else if (p==1) {
            suggestions.getFrom().setDate(20);
            suggestions.getFrom().setHours(13);
            suggestions.getFrom().setMinutes(0);

            suggestions.getTo().setDate(10);
            suggestions.getTo().setHours(17);
            suggestions.getTo().setMinutes(0);
            viewHolder.ll_fieldworker.setVisibility(View.VISIBLE);
            viewHolder.ll_fieldworker1.setVisibility(View.VISIBLE);
            viewHolder.ll_fieldworker2.setVisibility(View.GONE);
            viewHolder.rl_load.setVisibility(View.GONE);
            viewHolder.ll_Latest.setVisibility(View.GONE);
            viewHolder.tv_earliest_start_time.setText("Start time");
        } else if (p==2) {
            suggestions.getFrom().setDate(22);
            suggestions.getFrom().setHours(8);
            suggestions.getFrom().setMinutes(15);

            suggestions.getTo().setDate(10);
            suggestions.getTo().setHours(10);
            suggestions.getTo().setMinutes(15);
            viewHolder.ll_fieldworker.setVisibility(View.GONE);
            viewHolder.ll_fieldworker1.setVisibility(View.GONE);
            viewHolder.ll_fieldworker2.setVisibility(View.VISIBLE);
            viewHolder.rl_load.setVisibility(View.GONE);
            viewHolder.ll_Latest.setVisibility(View.VISIBLE);
            viewHolder.tv_earliest_start_time.setText("Earliest start time");
        }

        // The listener is set on every bind, replacing the one from the row this view held before.
        // Only a change to checked opens the dialog; unchecking does nothing.
        viewHolder.cb_date.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Any exception from creating or showing the dialog is printed and dropped, so
                    // the box stays ticked with no dialog shown.
                    try {
                        DialogFragment dialogFragment = SelectBookingStartDialog.newInstance();
                        dialogFragment.show(MainApplication.sLastActivity.getSupportFragmentManager(), "SelectBookingStartDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        viewHolder.tv_schedule_date.setText(Utils.getDateFormat(false).format(suggestions.getFrom()));

        // Seconds and milliseconds are zeroed before 30 minutes are added, so the second time
        // falls on a whole minute: row 2's start of 8:15 gives 8:45.
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(suggestions.getFrom());
        calFrom.set(Calendar.SECOND, 0);
        calFrom.set(Calendar.MILLISECOND, 0);
        calFrom.add(Calendar.MINUTE, 30);

        viewHolder.tv_from.setText(Utils.getTimeFormat().format(suggestions.getFrom()));
        viewHolder.tv_from_end_booking.setText(Utils.getTimeFormat().format(calFrom.getTime()));

        // The end time goes through the same step: row 1's end of 17:00 gives 17:30.
        Calendar calTo = Calendar.getInstance();
        calTo.setTime(suggestions.getTo());
        calTo.set(Calendar.SECOND, 0);
        calTo.set(Calendar.MILLISECOND, 0);
        calTo.add(Calendar.MINUTE, 30);

        viewHolder.tv_to.setText(Utils.getTimeFormat().format(suggestions.getTo()));
        viewHolder.tv_to_end_booking.setText(Utils.getTimeFormat().format(calTo.getTime()));

    }

    @Override
    public int getItemCount() {
        return suggestedList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_schedule_date;
        TextView tv_from;
        TextView tv_from_end_booking;
        TextView tv_to;
        TextView tv_to_end_booking;
        TextView tv_fieldworker_name;
        ViewGroup ll_fieldworker;
        ViewGroup ll_fieldworker1;
        ViewGroup ll_fieldworker2;
        ViewGroup rl_load;
        CheckBox cb_date;
        ViewGroup ll_Latest;
        TextView tv_earliest_start_time;

        ViewHolder(View view) {
            super(view);

            tv_schedule_date = view.findViewById(R.id.tv_schedule_date);
            tv_from = view.findViewById(R.id.tv_from);
            tv_from_end_booking = view.findViewById(R.id.tv_from_end_booking);
            tv_to = view.findViewById(R.id.tv_to);
            tv_to_end_booking = view.findViewById(R.id.tv_to_end_booking);
            tv_fieldworker_name = view.findViewById(R.id.tv_fieldworker_name);
            ll_fieldworker = view.findViewById(R.id.ll_fieldworker);
            ll_fieldworker1 = view.findViewById(R.id.ll_fieldworker1);
            ll_fieldworker2 = view.findViewById(R.id.ll_fieldworker2);
            rl_load = view.findViewById(R.id.rl_load);
            cb_date = view.findViewById(R.id.cb_date);
            ll_Latest = view.findViewById(R.id.ll_Latest);
            tv_earliest_start_time = view.findViewById(R.id.tv_earliest_start_time);

        }
    }
}

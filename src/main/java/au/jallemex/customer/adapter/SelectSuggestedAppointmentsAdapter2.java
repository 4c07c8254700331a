/*
 * Lists suggested appointments by row, showing only a field worker name whose text is picked from
 * the row's index, not from the list item. The list's size sets how many rows there are, and each
 * row's view is inflated through MainApplication.sLastActivity.
 */
package au.jallemex.customer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingTimeSuggestions;

import java.util.ArrayList;

public class SelectSuggestedAppointmentsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<BookingTimeSuggestions> suggestedList;

    /**
     * The list is held as given, so after changing it the caller must notify the adapter for the
     * row count to follow.
     */
    public SelectSuggestedAppointmentsAdapter2(ArrayList<BookingTimeSuggestions> suggestedList) {
        this.suggestedList = suggestedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the shared last activity rather than the parent's context, so that field must refer
        // to a live activity when rows are created.
        LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.sLastActivity);
        View view = layoutInflater.inflate(R.layout.item_selected_suggested_appointments2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        ViewHolder viewHolder = (ViewHolder) holder;
        int position = viewHolder.getAbsoluteAdapterPosition();
        BookingTimeSuggestions suggestions = suggestedList.get(position);


        // Rows from index 3 on get an empty label, so a recycled view keeps no previous name.
        if (p == 0) {
            viewHolder.tv_fieldworker_name.setText("Worker A");
        } else if (p == 1) {
            viewHolder.tv_fieldworker_name.setText("Worker B");
        } else if (p == 2) {
            viewHolder.tv_fieldworker_name.setText("Worker C");
        } else {
            viewHolder.tv_fieldworker_name.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return suggestedList.size();
    }

    /**
     * Holds only the name label, so the row layout must contain tv_fieldworker_name or the setText
     * calls in the bind fail.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_fieldworker_name;

        ViewHolder(View view) {
            super(view);
            tv_fieldworker_name = view.findViewById(R.id.tv_fieldworker_name);
        }
    }
}

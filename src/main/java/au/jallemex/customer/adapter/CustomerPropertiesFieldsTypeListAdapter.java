/*
 * A single-choice list. The adapter keeps the chosen position itself, starting with none. On each
 * tap it asks every row to redraw so that only that position shows as checked, then passes the
 * chosen option object to the ListSelected callback. The rows use CheckBoxes but behave like radio
 * buttons, because each bind sets the checked state from the stored position.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsOptions;

import java.util.ArrayList;

/**
 * The options of a property's list field, one row each; tapping one makes it the only one chosen
 * and reports it.
 */
public class CustomerPropertiesFieldsTypeListAdapter extends RecyclerView.Adapter<CustomerPropertiesFieldsTypeListAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<CustomerPropertiesFieldsOptions> options;
    private final CustomerPropertiesFieldsAdapter.ListSelected listSelected;
    /**
     * -1 means nothing is chosen yet, so no row starts checked.
     */
    private int chosen = -1;

    public CustomerPropertiesFieldsTypeListAdapter(Activity activity, ArrayList<CustomerPropertiesFieldsOptions> options,
                                                   CustomerPropertiesFieldsAdapter.ListSelected listSelected) {
        this.activity = activity;
        this.options = options;
        this.listSelected = listSelected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.properties_fields_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.cb_option.setText(options.get(position).getValue());
        // Every bind recomputes the tick from chosen, which also undoes a box's own toggle from a
        // tap once the refresh below runs.
        holder.cb_option.setChecked(position == chosen);
        // A click listener rather than a checked-change listener, so setChecked in the bind never
        // counts as a choice. Tapping the row already chosen reports it again.
        holder.cb_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time. The refresh is requested before the callback
                // runs.
                chosen = holder.getAbsoluteAdapterPosition();
                notifyDataSetChanged();
                listSelected.isSelected(options.get(chosen));
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_option;

        ViewHolder(View itemView) {
            super(itemView);
            cb_option = itemView.findViewById(R.id.cb_option);
        }
    }
}

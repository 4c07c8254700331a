/*
 * Keeps the tick state of every option in a SparseBooleanArray keyed by position. It passes the
 * whole array to the CheckBoxSelected callback on every change, so the receiver gets the full
 * state rather than a single change. Binding restores each box from that array, which is what lets
 * recycled rows show the right state.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsOptions;

import java.util.ArrayList;

/**
 * The options of a property's check box field, one check box each; every tick reports the state
 * of all options by their position.
 */
public class CustomerPropertiesFieldsTypeCheckBox extends RecyclerView.Adapter<CustomerPropertiesFieldsTypeCheckBox.ViewHolder> {
    private final Activity activity;
    private final ArrayList<CustomerPropertiesFieldsOptions> options;
    private final CustomerPropertiesFieldsAdapter.CheckBoxSelected checkBoxSelected;
    /**
     * Owned by this adapter and passed by reference to the callback, so a receiver that keeps it
     * will see later ticks in the same object.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();

    public CustomerPropertiesFieldsTypeCheckBox(Activity activity, ArrayList<CustomerPropertiesFieldsOptions> options,
                                                CustomerPropertiesFieldsAdapter.CheckBoxSelected checkBoxSelected) {
        this.activity = activity;
        this.options = options;
        this.checkBoxSelected = checkBoxSelected;
        // Pre-filled so that every position has an entry from the start; for example, three
        // options give {0:false, 1:false, 2:false}.
        for (int i = 0; i < options.size(); i++) {
            checked.put(i, false);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.properties_fields_option_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The listener is cleared before setChecked, so restoring a recycled row's tick neither
        // records a change nor calls back.
        holder.cb_option.setOnCheckedChangeListener(null);
        holder.cb_option.setText(options.get(position).getValue());
        holder.cb_option.setChecked(checked.get(position));
        holder.cb_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read at click time, not captured at bind, so it stays right
                // after the holder has been rebound.
                checked.put(holder.getAbsoluteAdapterPosition(), isChecked);
                checkBoxSelected.isSelected(checked);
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

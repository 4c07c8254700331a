/*
 * Binds one edit row per ContractorAttribute and writes each change straight into that attribute:
 * single values go into its default value, and list choices go into its selected-list collection.
 * All editors live in one inflated layout. Each bind hides every editor, clears listeners and the
 * dynamic check boxes, then shows only the editor the attribute's type needs, so recycled rows
 * carry no state over. The attribute list is kept by reference, so edits land in the objects the
 * caller passed in.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.ContractorAttributeListValue;

import java.util.ArrayList;

/**
 * The company's custom fields on the customer's personal profile, each edited in its own way: a
 * text box for text, date and time fields (the value), a check box for a yes/no field ("1" or
 * "0"), a drop-down for a one-choice list and check boxes for a many-choice list (the chosen
 * values). A read-only field shows its value.
 */
public class CustomerCustomFieldAdapter extends RecyclerView.Adapter<CustomerCustomFieldAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<ContractorAttribute> attributes;

    public CustomerCustomFieldAdapter(Activity activity, ArrayList<ContractorAttribute> attributes) {
        this.activity = activity;
        this.attributes = attributes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.customer_item_custom_field_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // tv_name is set here and, for a read-only field, appended to below. Setting it first
        // stops a recycled row from stacking up an old value.
        final ContractorAttribute attribute = attributes.get(position);
        holder.tv_name.setText(attribute.getContractor_attribute_name());
        // Detached before anything else, so setText on a recycled box cannot write into the
        // attribute this row showed before.
        holder.ed_value.removeTextChangedListener(holder.watcher);
        holder.ed_value.setVisibility(View.GONE);
        holder.cb_value.setVisibility(View.GONE);
        holder.spr_values.setVisibility(View.GONE);
        holder.ll_values.setVisibility(View.GONE);
        holder.ll_values.removeAllViews();
        // A copy of the attribute's list values, or an empty list when it has none. The spinner
        // and check box listeners index into this copy, so its order must match the names added
        // below.
        final ArrayList<ContractorAttributeListValue> values = attribute.getContractorAttributeListValue() != null
                ? new ArrayList<>(attribute.getContractorAttributeListValue()) : new ArrayList<ContractorAttributeListValue>();
        // Every type not named in a case falls to the text box in default.
        switch (attribute.getContractor_attribute_type()) {
            case textView:
                if (attribute.getContractor_attribute_default_value() != null) {
                    holder.tv_name.append(": " + attribute.getContractor_attribute_default_value());
                }
                break;
            case checkbox:
                holder.cb_value.setVisibility(View.VISIBLE);
                // Cleared before setChecked, so restoring a recycled box does not fire the
                // previous attribute's listener.
                holder.cb_value.setOnCheckedChangeListener(null);
                // Only the exact string "1" shows as checked; null, "0" or any other value shows
                // unchecked.
                holder.cb_value.setChecked("1".equals(attribute.getContractor_attribute_default_value()));
                holder.cb_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        attribute.setContractor_attribute_default_value(isChecked ? "1" : "0");
                    }
                });
                break;
            case Enum:
            case dropdown:
                holder.spr_values.setVisibility(View.VISIBLE);
                ArrayList<String> names = new ArrayList<>();
                // The leading empty name stands for "nothing chosen", so spinner index i maps to
                // values.get(i - 1).
                names.add("");
                int chosen = 0;
                for (ContractorAttributeListValue value : values) {
                    names.add(value.getAttribute_value());
                    // If several values are in the selected collection, the last one in list order
                    // wins. With none, the index stays 0, the blank entry. The contains check
                    // relies on ContractorAttributeListValue's equals.
                    if (attribute.getContractorAttributeSelectedListValue().contains(value)) {
                        chosen = names.size() - 1;
                    }
                }
                // Detached while the adapter and the selection are replaced, so the previous
                // attribute's listener is not invoked by this setup. The new listener is attached
                // after setSelection.
                holder.spr_values.setOnItemSelectedListener(null);
                holder.spr_values.setAdapter(new ArrayAdapter<>(activity, R.layout.spr_item, R.id.tv_item, names));
                holder.spr_values.setSelection(chosen);
                holder.spr_values.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                        // The collection is emptied first, so it holds at most the picked value.
                        // Picking the blank entry (index 0) leaves it empty; for example, index 2
                        // stores values.get(1).
                        attribute.getContractorAttributeSelectedListValue().clear();
                        if (index > 0) {
                            attribute.getContractorAttributeSelectedListValue().add(values.get(index - 1));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;
            case multiselect:
            case set:
                holder.ll_values.setVisibility(View.VISIBLE);
                // Each bind creates one new CheckBox per value; the removeAllViews call above
                // dropped the boxes from the previous bind.
                for (final ContractorAttributeListValue value : values) {
                    CheckBox box = new CheckBox(activity);
                    box.setText(value.getAttribute_value());
                    // The checked state is set before the listener, so the initial state is not
                    // written back.
                    box.setChecked(attribute.getContractorAttributeSelectedListValue().contains(value));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Removing first and then re-adding only when checked means ticking a
                            // value already in the collection does not add a second copy.
                            attribute.getContractorAttributeSelectedListValue().remove(value);
                            if (isChecked) {
                                attribute.getContractorAttributeSelectedListValue().add(value);
                            }
                        }
                    });
                    holder.ll_values.addView(box);
                }
                break;
            default:
                // The text box shows the stored value. The watcher is attached after setText, so
                // loading the value does not count as an edit.
                holder.ed_value.setVisibility(View.VISIBLE);
                holder.ed_value.setText(attribute.getContractor_attribute_default_value());
                holder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every change, including clearing the box, overwrites the default value
                        // with the current text.
                        attribute.setContractor_attribute_default_value(s.toString());
                    }
                };
                holder.ed_value.addTextChangedListener(holder.watcher);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        EditText ed_value;
        CheckBox cb_value;
        Spinner spr_values;
        LinearLayout ll_values;
        /**
         * Holds the last watcher attached, so the next bind can remove it. It stays set on rows
         * later bound to non-text types, where removing it again does no harm.
         */
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            ed_value = itemView.findViewById(R.id.ed_value);
            cb_value = itemView.findViewById(R.id.cb_value);
            spr_values = itemView.findViewById(R.id.spr_values);
            ll_values = itemView.findViewById(R.id.ll_values);
        }
    }
}

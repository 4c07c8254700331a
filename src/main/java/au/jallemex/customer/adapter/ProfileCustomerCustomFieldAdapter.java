/*
 * Lists a customer's custom fields, one row per field, showing the attribute name above its
 * non-blank values joined by newlines. Checkbox fields display "1" as "Yes" and any other value as
 * "No"; every other view type shows the raw value. A field with nothing to display is hidden by
 * setting both TextViews to GONE rather than being removed. getItemCount therefore still counts
 * every field.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.CustomerCustomFieldValues;

import java.util.ArrayList;

public class ProfileCustomerCustomFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CustomerCustomField> customFields;
    Activity activity;
    /** Whether a field with no value still shows its name (the field worker's own profile lists every field). */
    private boolean showEmptyFields;

    public ProfileCustomerCustomFieldAdapter(ArrayList<CustomerCustomField> customFields, Activity activity) {
        this.customFields = customFields;
        this.activity = activity;
    }

    public ProfileCustomerCustomFieldAdapter(ArrayList<CustomerCustomField> customFields, Activity activity, boolean showEmptyFields) {
        this(customFields, activity);
        this.showEmptyFields = showEmptyFields;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.customer_profile_custom_field, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {

        final int pos = (int) holder.getAdapterPosition();
        final ItemViewHolder mHolder = (ItemViewHolder) holder;
        CustomerCustomField customerCustomField = customFields.get(pos);

        StringBuilder customField_Values = new StringBuilder();
        if (customerCustomField.getCustomerCustomFieldValues() != null) {
            // Copies whatever collection the getter returns into an ArrayList so the values can be
            // read by index.
            ArrayList<CustomerCustomFieldValues> customFieldValuesArrayList = new ArrayList<CustomerCustomFieldValues>(customerCustomField.getCustomerCustomFieldValues());
            if (!customFieldValuesArrayList.isEmpty()) {


                for (int j = 0; j < customFieldValuesArrayList.size(); j++) {

                    CustomerCustomFieldValues customerCustomFieldValues = customFieldValuesArrayList.get(j);

                    // Null and blank values are skipped entirely, adding neither text nor a
                    // separator.
                    if (customerCustomFieldValues.getValue() != null && !customerCustomFieldValues.getValue().trim().equalsIgnoreCase("")) {
                        String customValue_Get = "";
                        switch (customerCustomField.getViewTypeContractor()) {


                            // For example, a value of "1" shows "Yes", while "0" or "true" shows
                            // "No", because only "1" (ignoring case) counts as checked.
                            case checkbox:
                                if (customerCustomFieldValues.getValue().equalsIgnoreCase("1")) {
                                    customValue_Get = "Yes";
                                } else {
                                    customValue_Get = "No";
                                }
                                break;

                            default:
                                customValue_Get = customerCustomFieldValues.getValue();
                                break;
                        }
                        // The separator goes before each shown value after the first. Values
                        // "a", "b", " " therefore build "a\nb".
                        if (customField_Values.length() > 0) {
                            customField_Values.append("\n");
                        }
                        customField_Values.append(customValue_Get);
                    }
                }
            }
        }

        // Trimming makes whitespace-only text count as empty. Both visibility branches set both
        // views, because recycled holders keep whatever state the previous binding left.
        if (!customField_Values.toString().trim().equalsIgnoreCase("")) {
            mHolder.tv_name.setVisibility(View.VISIBLE);
            mHolder.tv_value.setVisibility(View.VISIBLE);
            mHolder.tv_name.setText(customerCustomField.getAttribute_name());
            mHolder.tv_value.setText(customField_Values.toString());

        } else if (showEmptyFields) {
            mHolder.tv_name.setVisibility(View.VISIBLE);
            mHolder.tv_name.setText(customerCustomField.getAttribute_name());
            mHolder.tv_value.setVisibility(View.GONE);
        } else {
            mHolder.tv_name.setVisibility(View.GONE);
            mHolder.tv_value.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return customFields.size();
    }

    /**
     * Item ids are simply the positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Field initializers run after super(itemView) has set itemView, so these lookups see the
     * inflated row.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        TextView tv_value = (TextView) itemView.findViewById(R.id.tv_value);

        private ItemViewHolder(View itemView) {
            super(itemView);
        }
    }


}

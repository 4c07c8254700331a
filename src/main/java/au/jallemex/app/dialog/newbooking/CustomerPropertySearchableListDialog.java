/*
 * Lists the option values in a single-choice ListView filtered by the search box. One filter
 * Runnable rebuilds both the adapter's strings and a parallel shown list of option objects, so a
 * clicked position maps back to its option. It runs once at creation and again after every text
 * change. After each rebuild, the option whose property_field_value_id equals the selected one is
 * checked. Tapping a row closes the dialog and hands that option to OnSelectValue.
 */
package au.jallemex.app.dialog.newbooking;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsOptions;

import java.util.ArrayList;

/**
 * Picks one option of a property's list field: the options whose text holds what is typed in the
 * search box, the current one checked.
 */
public class CustomerPropertySearchableListDialog extends DialogFragment {

    public interface OnSelectValue {
        void onSelectValue(CustomerPropertiesFieldsOptions current_option);
    }

    private ArrayList<CustomerPropertiesFieldsOptions> options = new ArrayList<>();
    private String title;
    private CustomerPropertiesFieldsOptions selected;
    private OnSelectValue onSelectValue;

    public static CustomerPropertySearchableListDialog newInstance(ArrayList<CustomerPropertiesFieldsOptions> options, String title,
                                                                   CustomerPropertiesFieldsOptions selected, OnSelectValue onSelectValue) {
        CustomerPropertySearchableListDialog dialog = new CustomerPropertySearchableListDialog();
        // A null list is replaced by the empty default, so the filter loop never iterates over
        // null.
        if (options != null) {
            dialog.options = options;
        }
        dialog.title = title;
        dialog.selected = selected;
        dialog.onSelectValue = onSelectValue;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_searchable_list, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        final ListView lv_options = view.findViewById(R.id.lv_options);
        // Mirrors the adapter row for row; both are filled in the same loop so that a row position
        // picks the right option.
        final ArrayList<CustomerPropertiesFieldsOptions> shown = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_list_item_single_choice, R.id.text1, new ArrayList<String>());
        lv_options.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_options.setAdapter(adapter);
        final Runnable filter = new Runnable() {
            @Override
            public void run() {
                // Matching is a case-insensitive substring test on the trimmed query. An empty
                // query keeps every option that has a value, and options with a null value are
                // never shown. For example, "north" keeps "North Wing" and "Northern Block".
                String query = ((EditText) view.findViewById(R.id.ed_search)).getText().toString().trim().toLowerCase();
                shown.clear();
                adapter.clear();
                for (CustomerPropertiesFieldsOptions option : options) {
                    if (option.getValue() != null && option.getValue().toLowerCase().contains(query)) {
                        shown.add(option);
                        adapter.add(option.getValue());
                    }
                }
                // Choices are cleared because positions shift after filtering. The check is then
                // set on whatever position the selected option now has, or on none if it was
                // filtered out.
                lv_options.clearChoices();
                for (int i = 0; i < shown.size(); i++) {
                    if (selected != null && shown.get(i).getProperty_field_value_id() == selected.getProperty_field_value_id()) {
                        lv_options.setItemChecked(i, true);
                    }
                }
            }
        };
        filter.run();
        ((EditText) view.findViewById(R.id.ed_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });
        lv_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // shown.get(position) reads the list as last filtered, which matches the row that
                // was clicked.
                dismissAllowingStateLoss();
                if (onSelectValue != null) {
                    onSelectValue.onSelectValue(shown.get(position));
                }
            }
        });
        return view;
    }
}

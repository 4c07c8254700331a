/*
 * Renders a customer property form as a RecyclerView with one row per field, choosing a row layout
 * from the field's type (text, number, date, option list, checkboxes, address, email, phone or
 * image) and wiring inputs that write the user's answer back to the host activity. On each bind a
 * value object describing the field is built, and the row's listeners fill in its value and pass
 * it to updateFieldsValue, which stores it in the activity's value map, rebuilds the activity's
 * value list and re-runs the required check. The value map, the mandatory id list and the
 * validation-error list are taken by reference from an add or edit properties activity in the
 * constructor, so edits made here are visible to that activity. getItemViewType and
 * onBindViewHolder must classify types identically, because binding casts the holder to the class
 * created for that view type.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.ExifTransformation;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.dialog.newbooking.CustomerPropertySearchableListDialog;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.activity.CustomerAddPropertiesActivity;
import au.jallemex.customer.activity.CustomerEditPropertiesActivity;
import au.jallemex.customer.dialog.CustomerMissingAddressForNewBookingDialog;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFields;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsOptions;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsValue;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a list of property field definitions, with one row per definition. Rows do not own
 * their answers: every answer lives in valueHashMap, keyed by property field id, so a recycled row
 * can be rebound from the map at any time.
 */
public class CustomerPropertiesFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host screen. It is used for inflating and resources, and it is checked with instanceof to
     * reach the add or edit activity's shared collections.
     */
    Activity activity;
    private ArrayList<CustomerPropertiesFields> fields;
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder. LIST selects
     * the searchable spinner layout, not the nested-list holder.
     */
    private int TEXT = 1, NUMBER = 2, DATE = 3, LIST = 4, CHECKBOX = 5, ADDRESS = 6, EMAIL = 7, PHONE = 8, IMAGE = 9;
    /**
     * One pool shared by the nested RecyclerViews inside checkbox and list rows, so their option
     * rows can be reused across parent rows.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Answers keyed by property field id. This is the same map object as the host activity's, so
     * reads here reflect what updateFieldsValue stored earlier.
     */
    private HashMap<Integer, CustomerPropertiesFieldsValue> valueHashMap;
    /**
     * Ids of required fields currently lacking a value. addMandatory adds ids to it and removes
     * them, and checkMandatory also removes an id once a stored value satisfies it.
     */
    public ArrayList<Integer> mandatory;
    /**
     * Ids the host activity has marked as invalid. validationError turns them into an email or
     * phone error message on the row.
     */
    public ArrayList<Integer> validation_error;
    /**
     * Formatter built from the stored customer date-format pattern. It is used both to parse
     * stored date values and to format picked ones, so values round-trip in a single pattern.
     */
    private SimpleDateFormat sdfDateFormat;

    /**
     * Copies references to the host's shared collections. If the activity is neither the add nor
     * the edit properties screen, the map and both lists stay null, and the null checks in the
     * bind helpers then treat every field as empty.
     */
    public CustomerPropertiesFieldsAdapter(ArrayList<CustomerPropertiesFields> fields, Activity activity) {
        this.fields = fields;
        this.activity = activity;
        viewPool = new RecyclerView.RecycledViewPool();
        if (activity instanceof CustomerAddPropertiesActivity) {
            valueHashMap = ((CustomerAddPropertiesActivity) activity).valueHashMap;
            mandatory = ((CustomerAddPropertiesActivity) activity).mandatory;
            validation_error = ((CustomerAddPropertiesActivity) activity).validation_error;
        } else if (activity instanceof CustomerEditPropertiesActivity) {
            valueHashMap = ((CustomerEditPropertiesActivity) activity).valueHashMap;
            mandatory = ((CustomerEditPropertiesActivity) activity).mandatory;
            validation_error = ((CustomerEditPropertiesActivity) activity).validation_error;
        }
        // Reads the date pattern from private preferences under the key date_format, which decides
        // how dates are shown in rows and how they are stored in values.
        SharedPreferences customerSetting = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        String dateFormat = customerSetting.getString("date_format", "");
        // Locale.ENGLISH keeps month and day names fixed regardless of device language, so a value
        // formatted on one device parses the same way elsewhere.
        sdfDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
    }


    /**
     * Inflates the layout that matches the view type, attaching to the parent only for layout
     * params (attachToRoot false), because RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each branch pairs a layout with its holder class. The pairing must match the cast in
        // onBindViewHolder or binding fails with a ClassCastException.
        if (viewType == TEXT) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_text, parent, false);
            holder = new TextViewHolder(view);
        } else if (viewType == NUMBER) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_number, parent, false);
            holder = new NumberViewHolder(view);
        } else if (viewType == DATE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_date, parent, false);
            holder = new DateViewHolder(view);
        } else if (viewType == LIST) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_list_spinner, parent, false);
            holder = new ListSpinnerViewHolder(view);
        } else if (viewType == CHECKBOX) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_checkbox, parent, false);
            holder = new CheckboxViewHolder(view);
        } else if (viewType == ADDRESS) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_address, parent, false);
            holder = new AddressViewHolder(view);
        } else if (viewType == EMAIL) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_email, parent, false);
            holder = new EmailViewHolder(view);
        } else if (viewType == PHONE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_phone, parent, false);
            holder = new PhoneViewHolder(view);
        } else if (viewType == IMAGE) {
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_image, parent, false);
            holder = new ImageViewHolder(view);
        } else {
            // Any unrecognised view type gets the plain text row, which matches the TEXT fallback
            // in both getItemViewType and onBindViewHolder.
            View view = LayoutInflater.from(activity).inflate(R.layout.properties_fields_type_text, parent, false);
            holder = new TextViewHolder(view);
        }
        return holder;
    }

    /**
     * Dispatches on the field's type to the matching prepare method. The holder cast is valid only
     * because getItemViewType chose the holder class from the same type test.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CustomerPropertiesFields fields1 = fields.get(position);
        // The type is compared by identity, which is sufficient for enum constants. A null type
        // skips every branch and falls through to the text row.
        if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.text) {
            prepareText(fields1, (TextViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.number) {
            prepareNumber(fields1, (NumberViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.date) {
            prepareDate(fields1, (DateViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.list) {
            prepareListSpinner(fields1, (ListSpinnerViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.checkbox) {
            prepareCheckbox(fields1, (CheckboxViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.address) {
            prepareAddress(fields1, (AddressViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.email) {
            prepareEmail(fields1, (EmailViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.phone) {
            preparePhone(fields1, (PhoneViewHolder) holder);
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.image) {
            prepareImage(fields1, (ImageViewHolder) holder);
        } else {
            // Null or unknown types render as free text, mirroring the TEXT fallback in
            // getItemViewType.
            prepareText(fields1, (TextViewHolder) holder);
        }
    }

    /**
     * Binds a multi-select field. A nested adapter shows the options, and on every selection
     * change the checked options' ids are serialised into a JSON array string and stored as the
     * field's value.
     */
    private void prepareCheckbox(final CustomerPropertiesFields fields, final CheckboxViewHolder holder) {
        // A fresh value object is built on each bind. It carries the field's metadata and gains a
        // value only when the nested adapter reports a selection.
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(1);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        // A positive existing value id means the customer already has a saved answer for this
        // field, so the value is flagged as an update rather than a new entry.
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        CustomerPropertiesFieldsTypeCheckBox adapter = new CustomerPropertiesFieldsTypeCheckBox(activity,
                new ArrayList<>(fields.getOptions()),
                new CheckBoxSelected() {
                    @Override
                    public void isSelected(SparseBooleanArray sparseBooleanArray) {
                        JSONArray jsonArray = new JSONArray();
                        // Walks the selection array by position and maps each checked position to
                        // that option's id. For example, with option ids 5, 7 and 9 and positions
                        // 0 and 2 checked, the stored value becomes "[5,9]".
                        for (int i = 0; i < sparseBooleanArray.size(); i++) {
                            if (sparseBooleanArray.get(i) == true) {
                                int id = new ArrayList<>(fields.getOptions()).get(i).getProperty_field_value_id();
                                jsonArray.put(id);
                            }
                        }
                        // Concatenating with the empty string stores the array's JSON text. With
                        // nothing checked the text is "[]", which both checkMandatory and
                        // addMandatory treat as empty.
                        fieldsValue.setField_value("" + jsonArray);
                        // Stores the answer in the shared map and re-evaluates the required flag
                        // against the new JSON text.
                        updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                    }
                });
        // The nested list uses its own linear layout manager while drawing its rows from the
        // shared pool set up in CheckboxViewHolder.
        holder.rv_checkbox.setLayoutManager(new LinearLayoutManager(activity));
        holder.rv_checkbox.setAdapter(adapter);
        // Shows or clears the required-field message from whatever is already stored for this
        // field.
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
    }

    /**
     * Binds an option list rendered as a nested RecyclerView of choices. A tap stores the chosen
     * option's numeric id as the value string.
     */
    private void prepareList(final CustomerPropertiesFields fields, final ListViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(1);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // The options are copied into a new list before being handed to the nested adapter, so
        // that adapter works on its own list instance.
        CustomerPropertiesFieldsTypeListAdapter adapter = new CustomerPropertiesFieldsTypeListAdapter(activity,
                new ArrayList<>(fields.getOptions()),
                new ListSelected() {
                    @Override
                    public void isSelected(CustomerPropertiesFieldsOptions fieldsOptions) {
                        // A single choice is stored as the option id in decimal text, the same
                        // form prepareListSpinner writes and later matches against.
                        fieldsValue.setField_value(String.valueOf(fieldsOptions.getProperty_field_value_id()));
                        updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                    }
                });
        holder.rv_list.setLayoutManager(new LinearLayoutManager(activity));
        holder.rv_list.setAdapter(adapter);
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
    }

    /**
     * Binds a single-choice field as a row that opens a searchable dialog. The stored option id is
     * used to find and display the current option's label.
     */
    private void prepareListSpinner(final CustomerPropertiesFields fields, final ListSpinnerViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(1);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // Starts as an empty option, which is what the dialog receives as the current choice when
        // no stored value matches.
        CustomerPropertiesFieldsOptions current_option = new CustomerPropertiesFieldsOptions();
        // Finds the option whose id, as text, equals the stored value case-insensitively. For
        // example, a stored "12" selects the option with id 12, and its label is shown in the
        // hint.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            for (int i = 0; i < fields.getOptions().size(); i++) {
                // When no value is stored for this field, the comparison is made against the text
                // "null", so no option is selected and the hint is left unchanged.
                if (String.valueOf(fields.getOptions().get(i).getProperty_field_value_id())
                        .equalsIgnoreCase(String.valueOf(value != null ? value.getField_value() : null))) {
                    current_option = fields.getOptions().get(i);
                    holder.tv_hint.setText(current_option.getValue());
                    break;
                }
            }
        }
        // A final copy is needed because the click listener captures it. It reflects the selection
        // as of this bind, not later taps.
        final CustomerPropertiesFieldsOptions selected_option = current_option;
        // Opens the searchable list dialog through the most recently tracked activity's fragment
        // manager, passing every option, the field name and the current choice.
        holder.ll_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerPropertySearchableListDialog.newInstance(fields.getOptions(), fields.getProperty_field_name(),
                        selected_option, new CustomerPropertySearchableListDialog.OnSelectValue() {
                            @Override
                            public void onSelectValue(CustomerPropertiesFieldsOptions current_option) {
                                holder.tv_hint.setText(current_option.getValue());
                                fieldsValue.setField_value(String.valueOf(current_option.getProperty_field_value_id()));
                                updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                                // Rebinding every row also re-runs checkMandatory and redraws
                                // every row from the shared map.
                                notifyDataSetChanged();
                            }
                        }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "CustomerPropertySearchableListDialog");
            }
        });
        // Sets the required-field message for this row from the stored value.
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
    }

    /**
     * Binds a date field. The stored value is parsed and reformatted with the configured pattern
     * for display, and picking a date in the platform dialog stores it in that same pattern.
     */
    private void prepareDate(final CustomerPropertiesFields fields, final DateViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // The field's description fills the label under the title.
        holder.tv_label.setText(fields.getDescription());

        // A stored value is shown only if the map has an entry whose field id matches this field.
        // Otherwise the date text is cleared so a recycled row does not keep another row's date.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            // When there is no entry, 0 is compared instead. A field whose id is itself 0 would
            // therefore take this branch with a null value and show an empty date.
            if (fields.getProperty_field_id() == (value != null ? value.getField_id() : 0)) {
                String date = "";
                if (value != null && value.getField_value() != null) {
                    try {
                        // Parse-then-format normalises the stored text to the current pattern. If
                        // parsing fails, the text stays empty and the exception is only printed.
                        Date dates = sdfDateFormat.parse(value.getField_value());
                        date = sdfDateFormat.format(dates);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                holder.tv_time.setText(date);
            } else {
                holder.tv_time.setText("");
            }
        } else {
            holder.tv_time.setText("");
        }
        // The required check runs before the click listener is attached and uses only the stored
        // value.
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
        holder.ll_date_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults the picker to today. It is replaced by the displayed date when the row
                // already shows one.
                Date selectedDate = new Date();
                try {
                    // Hides the keyboard first so it does not stay over the picker dialog.
                    CustomerUtils.hideMyKeyboard(v);
                    // Only non-blank text is parsed. An empty row keeps today as the initial date.
                    if (!holder.tv_time.getText().toString().trim().equalsIgnoreCase("")) {
                        selectedDate = sdfDateFormat.parse(holder.tv_time.getText().toString());
                    }
                    // With the deprecated Date API, getYear returns the year minus 1900, so 70 is
                    // the epoch year. A parse that lands there is replaced by today.
                    if (selectedDate.getYear() == 70) {
                        selectedDate = new Date();
                    }
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // The dialog is attached to the most recently tracked activity. Its initial year,
                // month and day come from the Date accessors, with getYear shifted back by 1900.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainApplication.sLastActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        try {
                            // Converts the picker's values back into the deprecated constructor's
                            // form. A picker year Y becomes Y - 1900, and month stays zero-based
                            // as in both APIs.
                            Date selectedDate = new Date(year - 1900, month, day);
                            // The formatted text is both shown and stored, so the stored value
                            // uses the same pattern that the next bind will parse.
                            String formattedDate = sdfDateFormat.format(selectedDate);
                            holder.tv_time.setText(formattedDate);
                            fieldsValue.setField_value(formattedDate);
                            updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }, selectedDate.getYear() + 1900, selectedDate.getMonth(), selectedDate.getDate());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Binds a numeric text field. The stored text is shown, and what the user typed is stored when
     * the input loses focus.
     */
    private void prepareNumber(final CustomerPropertiesFields fields, final NumberViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // Shows the stored value only when the map's entry belongs to this field. Otherwise the
        // input is cleared so a recycled row does not carry another field's number.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            if (fields.getProperty_field_id() == (value != null ? value.getField_id() : 0)) {
                holder.et_number.setText(value != null ? value.getField_value() : null);
            } else {
                holder.et_number.setText("");
            }
        } else {
            holder.et_number.setText("");
        }
        // Sets the required message from the stored value before any editing.
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
        // The value is written only when focus leaves the input. Typing alone changes nothing in
        // the map until focus moves or the keyboard hides.
        holder.et_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        fieldsValue.setField_value(holder.et_number.getText().toString());
                        updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });
        /*
         * When the keyboard is hidden, focus moves to the title so the input field
         * loses focus and its value is stored by the focus listener above.
         */
        if (holder.keyboard != null) holder.keyboard.unregister();
        holder.keyboard = KeyboardVisibilityEvent.registerEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen == false) {
                    holder.tv_title.setFocusableInTouchMode(true);
                    holder.tv_title.setFocusable(true);
                    holder.tv_title.requestFocus();
                }
            }
        });
    }

    /**
     * Binds a free-text field, and also serves as the fallback for unknown types. It follows the
     * same show, edit and store-on-blur flow as prepareNumber.
     */
    private void prepareText(final CustomerPropertiesFields fields, final TextViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // Entry lookup by field id. Text is restored only when the entry's own id matches, and
        // cleared otherwise so recycled rows start blank.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            if (fields.getProperty_field_id() == (value != null ? value.getField_id() : 0)) {
                holder.et_text.setText(value != null ? value.getField_value() : null);
            } else {
                holder.et_text.setText("");
            }
        } else {
            holder.et_text.setText("");
        }
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
        // Stores the trimmed-free text exactly as typed when focus leaves, then re-checks the
        // required state. Any exception is reported to Crashlytics rather than thrown.
        holder.et_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        fieldsValue.setField_value(holder.et_text.getText().toString());
                        updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });
        /*
         * When the keyboard is hidden, focus moves to the title so the input field
         * loses focus and its value is stored by the focus listener above.
         */
        if (holder.keyboard != null) holder.keyboard.unregister();
        holder.keyboard = KeyboardVisibilityEvent.registerEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen == false) {
                    holder.tv_title.setFocusableInTouchMode(true);
                    holder.tv_title.setFocusable(true);
                    holder.tv_title.requestFocus();
                }
            }
        });
    }

    /**
     * Binds an address field. It shows the stored formatted address or a placeholder, and opens an
     * address dialog whose result is saved both as a display string and as JSON details.
     */
    private void prepareAddress(final CustomerPropertiesFields fields, final AddressViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(1);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        // Seeds the value's extra details from the field definition so they remain set even if the
        // user does not pick a new address.
        fieldsValue.setValue_extra_details(fields.getValue_extra_details());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // A stored address is shown in dark text, while the placeholder prompt is shown in light
        // gray. This colour difference tells the user whether a value exists.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            if (fields.getProperty_field_id() == (value != null ? value.getField_id() : 0)) {
                // The displayed text is the stored formatted string, not a reconstruction from the
                // JSON details.
                holder.tv_address.setText(value != null ? value.getField_value() : null);
                holder.tv_address.setTextColor(MainApplication.sLastActivity.getResources().getColor(R.color.color_gray_333));
            } else {
                // No matching entry means no address yet, so the prompt text and gray colour are
                // restored for recycled rows.
                holder.tv_address.setText(MainApplication.sLastActivity.getString(R.string.enter_place));
                holder.tv_address.setTextColor(MainApplication.sLastActivity.getResources().getColor(R.color.color_gray_ccc));
            }
        } else {
            holder.tv_address.setText(MainApplication.sLastActivity.getString(R.string.enter_place));
            holder.tv_address.setTextColor(MainApplication.sLastActivity.getResources().getColor(R.color.color_gray_ccc));
        }
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
        holder.rl_property_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates default to 0 when the field has no extra details or when they fail
                // to parse, and the dialog is opened from those values.
                double lat = 0, lng = 0;
                try {
                    // Reads the starting position from the field definition's extra details,
                    // parsed with the shared Gson instance into a BookingAddress.
                    if (fields.getValue_extra_details() != null
                            && !fields.getValue_extra_details().trim().equalsIgnoreCase("")) {
                        BookingAddress bookingAddress = MainApplication.gson.fromJson(fields.getValue_extra_details(), BookingAddress.class);
                        lat = bookingAddress.getLat();
                        lng = bookingAddress.getLon();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Builds the address dialog with the starting coordinates and a callback. The
                // remaining arguments are passed as given, with the tag address_property.
                DialogFragment dialog = CustomerMissingAddressForNewBookingDialog.getInstance(null, lat, lng, new OnSaveMissingAddress() {
                    @Override
                    public void onSave(String title, String formatAddress, final BookingAddress bookingAddress) {
                        // A null address from the dialog leaves the row and the stored value
                        // unchanged.
                        if (bookingAddress != null) {
                            // Serialises the picked address into a JSON object holding unit,
                            // street number, street, suburb, postcode, state, country code and
                            // coordinates, which becomes the value's extra details.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("unit_lot_number", bookingAddress.getUnit_lot_number());
                                jsonObject.put("street_number", bookingAddress.getStreet_number());
                                jsonObject.put("street_address", bookingAddress.getStreet_address());
                                jsonObject.put("suburb", bookingAddress.getSuburb());
                                jsonObject.put("postcode", bookingAddress.getPostcode());
                                jsonObject.put("state", bookingAddress.getState());
                                jsonObject.put("country_code", bookingAddress.getCountry_code());
                                jsonObject.put("lat", bookingAddress.getLat());
                                jsonObject.put("lon", bookingAddress.getLon());
                                // The display title joins unit or lot number, street number,
                                // street address, suburb and postcode with single spaces. It
                                // replaces the title the dialog passed in and becomes the stored
                                // value.
                                title = bookingAddress.getUnit_lot_number() + " " + bookingAddress.getStreet_number() + " "
                                        + bookingAddress.getStreet_address() + " " + bookingAddress.getSuburb() + " "
                                        + bookingAddress.getPostcode();
                                holder.tv_address.setText(title);
                                holder.tv_address.setTextColor(MainApplication.sLastActivity.getResources().getColor(R.color.color_gray_333));
                                fieldsValue.setField_value(title);
                                // Extra details are stored as the JSON text, so a later bind or
                                // save carries the structured address alongside the display
                                // string.
                                fieldsValue.setValue_extra_details(jsonObject + "");
                                updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Deleting from the dialog has no effect on this row.
                    @Override
                    public void onDelete() {

                    }
                }, 0, null,
                        0, 0, 0, "address_property");
                // The dialog is shown only while the tracked activity exists and is not finishing,
                // because committing a fragment to a finishing activity is not possible.
                if (MainApplication.sLastActivity != null && !MainApplication.sLastActivity.isFinishing()) {
                    FragmentManager fm = MainApplication.sLastActivity.getSupportFragmentManager();
                    // Pending transactions are flushed first, so a dialog added but not yet
                    // committed shows up in the tag lookup.
                    fm.executePendingTransactions();
                    // A dialog already added under this tag blocks a second one, so repeated taps
                    // open at most one address dialog.
                    Fragment frg = fm.findFragmentByTag("CustomerMissingAddressForNewBookingDialog");
                    if (frg != null && frg.isAdded()) {
                        return;
                    } else {
                        // Shows the dialog only when no fragment with the tag exists and this new
                        // instance has not been added, flushing pending transactions again just
                        // before showing.
                        if (frg == null && !dialog.isAdded() && !dialog.isVisible()) {
                            fm.executePendingTransactions();
                            dialog.show(fm, "CustomerMissingAddressForNewBookingDialog");
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds an email field. On blur, a non-empty entry is checked with Utils.isValidEmail and the
     * text is stored whether it is valid or not.
     */
    private void prepareEmail(final CustomerPropertiesFields fields, final EmailViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // Restores the stored email only for a matching entry, and clears the input otherwise.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            if (fields.getProperty_field_id() == (value != null ? value.getField_id() : 0)) {
                holder.et_text.setText(value != null ? value.getField_value() : null);
            } else {
                holder.et_text.setText("");
            }
        } else {
            holder.et_text.setText("");
        }
        // The required check runs first and validationError second, so a host-reported invalid
        // email replaces the required message on this row.
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
        validationError(holder.tv_error, fieldsValue);
        // On blur, the format message is set first and updateFieldsValue runs after it. For a
        // required empty field, the required message therefore takes the error text.
        holder.et_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        // Empty input skips the format check entirely, leaving any previous error
                        // text to the mandatory logic.
                        if (holder.et_text.getText() != null
                                && !holder.et_text.getText().toString().equalsIgnoreCase("")) {
                            boolean ret = Utils.isValidEmail(holder.et_text.getText().toString());
                            if (!ret) {
                                holder.tv_error.setText(MainApplication.sLastActivity.getString(R.string.invalid_email_address));
                                holder.tv_error.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_material_red_600));
                            } else {
                                holder.tv_error.setText("");
                            }
                        }
                        // The value is stored even when the format check fails, so the host
                        // receives the text as typed.
                        fieldsValue.setField_value(holder.et_text.getText().toString());
                        updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });
        /*
         * When the keyboard is hidden, focus moves to the title so the input field
         * loses focus and its value is stored by the focus listener above.
         */
        if (holder.keyboard != null) holder.keyboard.unregister();
        holder.keyboard = KeyboardVisibilityEvent.registerEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Moving focus to the title makes the input lose focus, which triggers the blur
                // handler that stores the email. Failures are only printed here.
                if (isOpen == false) {
                    try {
                        holder.tv_title.setFocusableInTouchMode(true);
                        holder.tv_title.setFocusable(true);
                        holder.tv_title.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Binds a phone field with an optional country-code picker. On blur, the number is combined
     * with the code, stored, and verified on a background thread that reports problems on the
     * input layout.
     */
    private void preparePhone(final CustomerPropertiesFields fields, final PhoneViewHolder holder) {
        final CustomerPropertiesFieldsValue fieldsValue = new CustomerPropertiesFieldsValue();
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // Resets the number, hides the picker and restores the add label before reading the stored
        // value, so a recycled row does not show another field's phone.
        holder.tie_mobile.setText("");
        holder.rl_primary_mobile_ccp.setVisibility(View.GONE);
        holder.tv_add_country_code.setText(MainApplication.sLastActivity.getText(R.string.add_country_code));
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            CustomerPropertiesFieldsValue value = valueHashMap.get(fields.getProperty_field_id());
            if (fields.getProperty_field_id() == (value != null ? value.getField_id() : 0)) {
                if (value != null && value.getField_value() != null
                        && !value.getField_value().trim().equalsIgnoreCase("")) {
                    try {
                        // Splits the stored number for display. With two or more parts, the first
                        // is treated as the country code and the second as the local number, and
                        // the picker is shown.
                        String[] mobile_numbers = Utils.fixViewMobilePhoneNumber(value.getField_value());
                        if (mobile_numbers.length > 1) {
                            holder.tie_mobile.setText(mobile_numbers[1].trim());
                            // The plus sign is removed from the code before it is given to the
                            // picker, which takes the digits alone.
                            holder.ccp_mobile.setCountryForPhoneCode(Utils.trimPlus(mobile_numbers[0].trim()));
                            holder.rl_primary_mobile_ccp.setVisibility(View.VISIBLE);
                            holder.tv_add_country_code.setText(MainApplication.sLastActivity.getText(R.string.hide_country_code));
                        } else {
                            // A single part means there is no separate code, so the whole value
                            // goes into the input and the picker stays hidden.
                            holder.tie_mobile.setText(mobile_numbers[0].trim());
                            holder.rl_primary_mobile_ccp.setVisibility(View.GONE);
                            holder.tv_add_country_code.setText(MainApplication.sLastActivity.getText(R.string.add_country_code));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.tie_mobile.setText("");
            }
        } else {
            holder.tie_mobile.setText("");
        }
        checkMandatory(fields.getProperty_field_id(), holder.tv_error);
        // On blur, the country code is used only while the picker row is visible. A hidden picker
        // stores the number without the picker's code.
        holder.tie_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        Editable text = holder.tie_mobile.getText();
                        String phoneNumber = "";
                        // A null Editable skips combining and verifying, and an empty string is
                        // stored as the value.
                        if (text != null) {
                            String countryCode = "";
                            if (holder.rl_primary_mobile_ccp.getVisibility() == View.VISIBLE) {
                                // The picker's code is appended to an empty string, giving its
                                // digits as text.
                                countryCode = countryCode + holder.ccp_mobile.getSelectedCountryCodeAsInt();
                            }
                            // Utils.saveMobileNumber combines the code text and the typed number
                            // into the form that is stored and sent for verification.
                            countryCode = Utils.saveMobileNumber(countryCode, holder.tie_mobile.getText().toString());
                            phoneNumber = countryCode;
                            final JSONArray phone_numbers = new JSONArray();
                            phone_numbers.put(countryCode);

                            // Verification is a network call, so it runs on a new thread instead
                            // of the UI thread. A null response leaves the current error state as
                            // it is.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The single combined number is sent inside a JSON array, the
                                    // form that RequestWrapper.verifyNumbers takes.
                                    final MsgResponse msgResponse = RequestWrapper.verifyNumbers(phone_numbers);
                                    if (msgResponse != null) {
                                        if (MainApplication.sLastActivity != null) {
                                            // Layout updates must happen on the UI thread, so the
                                            // result is posted to the most recently tracked
                                            // activity, and only if one exists.
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // A valid result clears the layout error. An invalid
                                                        // one shows the first server message, or a generic
                                                        // invalid-number text when there is none.
                                                        if (msgResponse.isIs_valid()) {
                                                            holder.til_mobile.setErrorEnabled(false);
                                                        } else {
                                                            if (msgResponse.getMessages() != null && !msgResponse.getMessages().isEmpty()) {
                                                                holder.til_mobile.setError(msgResponse.getMessages().get(0));
                                                            } else {
                                                                holder.til_mobile.setError(MainApplication.sLastActivity.getString(R.string.invalid_number));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        }
                        // The number is stored right away, without waiting for verification, so an
                        // invalid number still reaches the shared map.
                        fieldsValue.setField_value(phoneNumber);
                        updateFieldsValue(fields.getProperty_field_id(), fields.isIs_required(), fieldsValue, holder.tv_error);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });
        /*
         * When the keyboard is hidden, focus moves to the title so the input field
         * loses focus and its value is stored by the focus listener above.
         */
        if (holder.keyboard != null) holder.keyboard.unregister();
        holder.keyboard = KeyboardVisibilityEvent.registerEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen == false) {
                    holder.tv_title.setFocusableInTouchMode(true);
                    holder.tv_title.setFocusable(true);
                    holder.tv_title.requestFocus();
                }
            }
        });
        // Toggles the country-code picker row. The current label text decides the direction: the
        // hide label hides the row and shows the add label, and the add label does the reverse.
        holder.tv_add_country_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The comparison is against the localised hide string, so the label must be
                    // set only from these two string resources for the toggle to work.
                    if (holder.tv_add_country_code.getText().toString().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.hide_country_code))) {
                        holder.rl_primary_mobile_ccp.setVisibility(View.GONE);
                        holder.tv_add_country_code.setText(MainApplication.sLastActivity.getText(R.string.add_country_code));
                    } else {
                        holder.rl_primary_mobile_ccp.setVisibility(View.VISIBLE);
                        holder.tv_add_country_code.setText(MainApplication.sLastActivity.getText(R.string.hide_country_code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds an image field. A locally captured photo takes priority over the uploaded image URL,
     * and tapping add launches the in-app camera after permission checks.
     */
    private void prepareImage(final CustomerPropertiesFields fields, final ImageViewHolder holder) {
        CustomerPropertiesFieldsValue fieldsValue;
        // Unlike the other types, the existing map entry is reused when its id matches. This keeps
        // the captured photo's temporary path across rebinds, and a fresh object is used
        // otherwise.
        if (valueHashMap != null && !valueHashMap.isEmpty()) {
            fieldsValue = valueHashMap.get(fields.getProperty_field_id());
            if (fields.getProperty_field_id() != (fieldsValue != null ? fieldsValue.getField_id() : 0)) {
                fieldsValue = new CustomerPropertiesFieldsValue();
            }
        } else {
            fieldsValue = new CustomerPropertiesFieldsValue();
        }
        // The field's metadata is set on the reused or fresh object alike. For a reused entry, the
        // value and temporary path it already holds are kept.
        fieldsValue.setField_id(fields.getProperty_field_id());
        fieldsValue.setIs_checkbox(0);
        fieldsValue.setIs_option(0);
        fieldsValue.setIs_address(0);
        fieldsValue.setIs_image(1);
        fieldsValue.setCustomer_property_field_value_id(fields.getCustomer_property_field_value_id());
        fieldsValue.setOrder(fields.getOrder());
        fieldsValue.setTypeText(fields.getTypeText());
        if (fields.getCustomer_property_field_value_id() > 0) {
            fieldsValue.setIs_new(0);
        } else {
            fieldsValue.setIs_new(1);
        }
        holder.tv_title.setText(fields.getProperty_field_name());
        // A non-empty temporary value means a photo taken on this screen. It is preferred over the
        // stored remote value.
        if (fieldsValue.getTemp_field_value() != null && !fieldsValue.getTemp_field_value().equalsIgnoreCase("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri imageUri = Uri.parse(fieldsValue.getTemp_field_value());
                Picasso.get()
                        .load(fieldsValue.getTemp_field_value())
                        .transform(new ExifTransformation(activity, imageUri))
                        .into(holder.iv_image_uploaded);
            } else {
                Picasso.get()
                        .load("file://" + fieldsValue.getTemp_field_value())
                        .into(holder.iv_image_uploaded);
            }
        } else if (fieldsValue.getField_value() != null && !fieldsValue.getField_value().equalsIgnoreCase("")) {
            // With no local photo, the stored field value is loaded directly by Picasso as a
            // remote image.
            Picasso.get().load(fieldsValue.getField_value()).into(holder.iv_image_uploaded);
        } else {
            // With no image at all, any pending load into this view is cancelled and the drawable
            // cleared, so a recycled row does not show another field's picture.
            Picasso.get().cancelRequest(holder.iv_image_uploaded);
            holder.iv_image_uploaded.setImageDrawable(null);
        }
        // A final reference is needed for the click listener. This is the same object the camera
        // receives and may fill.
        final CustomerPropertiesFieldsValue finalFieldsValue = fieldsValue;
        holder.tv_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices with no camera get a not-supported message instead of the camera.
                if (MainApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    if (MainApplication.sLastActivity != null) {
                        // Runtime permissions exist from Android M on. If the camera or storage
                        // permission is missing, the tap only requests it, and the user taps again
                        // after granting it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] PERMISSIONS = CheckAndRequestPermission.getCameraAndStoragePermissions();
                            if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity,
                                    PERMISSIONS)) {
                                CheckAndRequestPermission.requestCameraAndStoragePermission(MainApplication.sLastActivity);
                            } else {
                                // The current adapter position is passed along with the value
                                // object so that the camera result can be matched back to this
                                // row.
                                openCam(finalFieldsValue, holder.getAbsoluteAdapterPosition());
                            }
                        } else openCam(finalFieldsValue, holder.getAbsoluteAdapterPosition());
                    }
                } else {
                    MsgWrapper.MsgDeviceNotSupportCamera();
                }
            }
        });
    }

    /**
     * Configures and launches the camera for a single photo for one field. The field id, its row
     * position and its value object are attached so that the result can be routed back.
     */
    private void openCam(CustomerPropertiesFieldsValue fieldsValue, int clicked_position) {
        // Sets a global photo limit of one before launching, which affects whatever reads this
        // shared constant afterwards.
        Constants.PHOTO_LIMIT = 1;
        // The builder's numeric request, media-action and result-behaviour arguments are passed
        // exactly as given.
        AnncaConfiguration.Builder camera = new AnncaConfiguration.Builder(activity, 368);
        camera.setMediaAction(101);
        camera.setMediaResultBehaviour(1);
        camera.setQuestionsId(fieldsValue.getField_id());
        camera.setQuestionsPosition(clicked_position);
        camera.setCustomerPropertiesFieldsValue(fieldsValue);
        // Launching is done through a new Annca instance built from the configuration, with both
        // flags false.
        new Annca(camera.build(), false,false).launchCamera();
    }

    /**
     * Central write path for every row. It stores the value under its field id in the host's map
     * and rebuilds the host's value list from that map, then updates the required state and the
     * message.
     */
    private void updateFieldsValue(int field_id, boolean is_required,
                                   CustomerPropertiesFieldsValue fieldsValue, TextView tv_error) {
        // put replaces any earlier value for the same field, and the list is rebuilt from the map,
        // so the list holds one entry per edited field.
        if (activity instanceof CustomerAddPropertiesActivity) {
            ((CustomerAddPropertiesActivity) activity).valueHashMap.put(field_id, fieldsValue);
            ((CustomerAddPropertiesActivity) activity).fieldsValueList.clear();
            ((CustomerAddPropertiesActivity) activity).fieldsValueList.addAll(
                    ((CustomerAddPropertiesActivity) activity).valueHashMap.values());
        } else if (activity instanceof CustomerEditPropertiesActivity) {
            ((CustomerEditPropertiesActivity) activity).valueHashMap.put(field_id, fieldsValue);
            ((CustomerEditPropertiesActivity) activity).fieldsValueList.clear();
            ((CustomerEditPropertiesActivity) activity).fieldsValueList.addAll(
                    ((CustomerEditPropertiesActivity) activity).valueHashMap.values());
        }
        // The required check uses the value just stored. It runs even when the host is neither
        // activity type, in which case nothing is stored.
        addMandatory(field_id, is_required, fieldsValue.getField_value(), tv_error);
    }

    /**
     * Shows a host-reported invalid-value message for email or phone fields. For other types it
     * only turns the error text red, leaving its content unchanged.
     */
    private void validationError(TextView tv_error, CustomerPropertiesFieldsValue fieldsValue) {
        // Does nothing when there are no host-reported errors, leaving whatever message
        // checkMandatory set.
        if (validation_error != null && !validation_error.isEmpty()) {
            if (validation_error.contains(fieldsValue.getField_id())) {
                // The message depends on the value's type. Any other type reaches only the colour
                // change on the next line.
                if (fieldsValue.getTypeText() == CustomerPropertiesFields.TypeText.email) {
                    tv_error.setText(MainApplication.sLastActivity.getString(R.string.invalid_email_address));
                } else if (fieldsValue.getTypeText() == CustomerPropertiesFields.TypeText.phone) {
                    tv_error.setText(MainApplication.sLastActivity.getString(R.string.invalid_number));
                }
                tv_error.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_material_red_600));
            } else if (mandatory == null || !mandatory.contains(fieldsValue.getField_id())) {
                tv_error.setText("");
            }
        }
    }

    /**
     * Bind-time required check. A field in the mandatory list that now has a real value (not empty
     * and not "[]") is removed from the list and its message cleared, while one without shows the
     * required message in red.
     */
    private void checkMandatory(int field_id, TextView tv_error) {
        try {
            // When the mandatory list is empty or missing, every row's error text is cleared,
            // which also wipes messages left on recycled rows.
            if (mandatory != null && !mandatory.isEmpty()) {
                if (mandatory.contains(field_id)) {
                    if (valueHashMap != null) {
                        CustomerPropertiesFieldsValue value = valueHashMap.get(field_id);
                        // Treats "[]" as empty so that a checkbox field with no options ticked
                        // still counts as missing.
                        if (value != null && value.getField_value() != null && (!value.getField_value().equalsIgnoreCase("") &&
                                !value.getField_value().equalsIgnoreCase("[]"))) {
                            int index = mandatory.indexOf(field_id);
                            tv_error.setText("");
                            // Removing by index (not by Integer value) avoids the remove(int)
                            // overload reading the field id as a position.
                            mandatory.remove(index);
                        } else {
                            tv_error.setTextColor(ContextCompat.getColor(activity, R.color.color_material_red_600));
                            tv_error.setText(MainApplication.sLastActivity.getString(R.string.field_is_required));
                        }
                    }
                } else {
                    tv_error.setText("");
                }
            } else {
                tv_error.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Updates the required state after an edit. A required field whose trimmed value is empty or
     * "[]" is added once to the mandatory list with a red message, and otherwise it is removed
     * from the list and its message cleared.
     */
    private void addMandatory(int field_id, boolean is_required, String field_value, TextView tv_error) {
        try {
            // The first clause's two tests are equivalent, so the condition reduces to: required
            // and (trimmed value empty or equal to "[]"). For example, a required checkbox with
            // nothing ticked stores "[]" and is flagged.
            if ((is_required && field_value.trim().equalsIgnoreCase("") && field_value.trim().isEmpty())
                    || (is_required && field_value.trim().equalsIgnoreCase("[]"))) {
                // A null list is replaced by a new one held only by this adapter. The host
                // activity keeps its own null reference.
                if (mandatory != null) {
                    if (!mandatory.contains(field_id)) {
                        mandatory.add(field_id);
                    }
                } else {
                    mandatory = new ArrayList<>();
                    mandatory.add(field_id);
                }
                tv_error.setTextColor(ContextCompat.getColor(activity, R.color.color_material_red_600));
                tv_error.setText(MainApplication.sLastActivity.getString(R.string.field_is_required));
            } else {
                // Only fields already in the list are removed and cleared, so an optional field
                // keeps any message that validation left on the row.
                if (mandatory.contains(field_id)) {
                    int index = mandatory.indexOf(field_id);
                    tv_error.setText("");
                    mandatory.remove(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * One row per field definition, with no header or footer rows.
     */
    @Override
    public int getItemCount() {
        return fields.size();
    }

    /**
     * Maps a field's type to a view-type id. This must stay in step with onBindViewHolder, which
     * casts the holder based on the same type tests.
     */
    @Override
    public int getItemViewType(int position) {
        CustomerPropertiesFields fields1 = fields.get(position);
        if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.text) {
            return TEXT;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.number) {
            return NUMBER;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.date) {
            return DATE;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.list) {
            return LIST;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.checkbox) {
            return CHECKBOX;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.address) {
            return ADDRESS;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.email) {
            return EMAIL;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.phone) {
            return PHONE;
        } else if (fields1.getTypeText() != null && fields1.getTypeText() == CustomerPropertiesFields.TypeText.image) {
            return IMAGE;
        } else {
            return TEXT;
        }
    }

    /**
     * Row for free text and for unknown types. The keyboard field holds the current
     * keyboard-visibility registration so the next bind can remove it.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_error;
        EditText et_text;
        /**
         * Handle for the keyboard listener registered in prepareText. It is null until the first
         * bind.
         */
        Unregistrar keyboard;

        private TextInputLayout til_text;

        private TextViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            et_text = itemView.findViewById(R.id.et_text);
            til_text = itemView.findViewById(R.id.til_text);
            tv_error = itemView.findViewById(R.id.tv_error);
        }
    }

    /**
     * Row for numeric input, with the same keyboard-registration handle as the text row.
     */
    private class NumberViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_error;
        EditText et_number;
        Unregistrar keyboard;
        TextInputLayout til_number;

        private NumberViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            et_number = itemView.findViewById(R.id.et_number);
            til_number = itemView.findViewById(R.id.til_number);
            tv_error = itemView.findViewById(R.id.tv_error);
        }
    }

    /**
     * Row for a date field. The whole picker container is clickable, and the formatted date is
     * shown in tv_time.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_label, tv_time, tv_error;
        ViewGroup ll_date_picker;

        private DateViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_error = itemView.findViewById(R.id.tv_error);
            ll_date_picker = itemView.findViewById(R.id.ll_date_picker);
            tv_label = itemView.findViewById(R.id.tv_label);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Row for a single-choice field. The clickable container opens the search dialog, and the
     * chosen label is shown in tv_hint.
     */
    private class ListSpinnerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        LinearLayout ll_spinner;
        TextView tv_hint;
        TextView tv_error;
        private Spinner spinner;

        private ListSpinnerViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_spinner = itemView.findViewById(R.id.ll_spinner);
            tv_hint = itemView.findViewById(R.id.tv_hint);
            tv_error = itemView.findViewById(R.id.tv_error);
        }
    }

    /**
     * Row holding a nested list of options for a single-choice field.
     */
    private class ListViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_error;
        RecyclerView rv_list;

        private ListViewHolder(@NonNull View itemView) {
            super(itemView);
            rv_list = itemView.findViewById(R.id.rv_list);
            tv_error = itemView.findViewById(R.id.tv_error);
            tv_title = itemView.findViewById(R.id.tv_title);
            // The nested list's size does not depend on its content, and it draws option rows from
            // the adapter-wide shared pool.
            rv_list.setHasFixedSize(true);
            rv_list.setRecycledViewPool(viewPool);
        }
    }

    /**
     * Row holding a nested list of checkable options that shares the adapter-wide pool.
     */
    private class CheckboxViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_checkbox;
        TextView tv_error, tv_title;

        private CheckboxViewHolder(@NonNull View itemView) {
            super(itemView);
            rv_checkbox = itemView.findViewById(R.id.rv_checkbox);
            tv_error = itemView.findViewById(R.id.tv_error);
            tv_title = itemView.findViewById(R.id.tv_title);
            rv_checkbox.setHasFixedSize(true);
            rv_checkbox.setRecycledViewPool(viewPool);
        }
    }

    /**
     * Row for an address field. The whole layout opens the address dialog, and tv_address shows
     * the formatted address or the placeholder.
     */
    private class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_address, tv_error;
        RelativeLayout rl_property_address;

        private AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_error = itemView.findViewById(R.id.tv_error);
            rl_property_address = itemView.findViewById(R.id.rl_property_address);
            tv_address = itemView.findViewById(R.id.tv_address);
        }
    }

    /**
     * Row for email input with its own keyboard-registration handle.
     */
    private class EmailViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_error;
        private AppCompatEditText et_text;
        Unregistrar keyboard;
        private TextInputLayout til_text;

        private EmailViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            et_text = itemView.findViewById(R.id.et_text);
            til_text = itemView.findViewById(R.id.til_text);
            tv_error = itemView.findViewById(R.id.tv_error);
        }
    }

    /**
     * Row for a phone field: number input, a country-code picker inside a row that can be hidden,
     * the label that toggles that row, and the input layout that shows verification errors.
     */
    private class PhoneViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_error, tv_add_country_code;
        CountryCodePicker ccp_mobile;
        Unregistrar keyboard;
        private TextInputLayout til_mobile;
        private TextInputEditText tie_mobile;
        private ViewGroup rl_primary_mobile_ccp;

        private PhoneViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            ccp_mobile = itemView.findViewById(R.id.ccp_mobile);
            til_mobile = itemView.findViewById(R.id.til_mobile);
            tie_mobile = itemView.findViewById(R.id.tie_mobile);
            tv_error = itemView.findViewById(R.id.tv_error);
            rl_primary_mobile_ccp = itemView.findViewById(R.id.rl_primary_mobile_ccp);
            tv_add_country_code = itemView.findViewById(R.id.tv_add_country_code);
        }
    }

    /**
     * Row for an image field, with the add trigger and the image view that Picasso loads into.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_add_image;
        ImageView iv_image_uploaded;
        TextView tv_error;

        private ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_add_image = itemView.findViewById(R.id.tv_add_image);
            iv_image_uploaded = itemView.findViewById(R.id.iv_image_uploaded);
            tv_error = itemView.findViewById(R.id.tv_error);
        }
    }

    /**
     * Callback from the checkbox adapter carrying the checked state by option position.
     * prepareCheckbox turns it into a JSON array of option ids.
     */
    interface CheckBoxSelected {
        void isSelected(SparseBooleanArray sparseBooleanArray);
    }

    /**
     * Callback from the option-list adapter carrying the single tapped option.
     */
    interface ListSelected {
        void isSelected(CustomerPropertiesFieldsOptions fieldsOptions);
    }
}

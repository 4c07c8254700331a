/*
 * Loads the fields of one customer property from the server, shows them in a list for editing, and
 * lets the user save the edited values or delete the property. onCreate reads the access token and
 * customer id from preferences and the property ids from the launching intent. getData then
 * fetches the fields on a worker thread and fills valueHashMap, fieldsValueList and mandatory
 * before the adapter is attached. Saving runs validation first, then saveData, which sends
 * fieldsValueList as JSON. A picked file reaches onActivityResult, which uploads it and stores the
 * returned URI as that field's value. Save and delete both report their outcome to the caller
 * through setResult and then finish.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.OnUploadCallBack;
import au.jallemex.customer.adapter.CustomerPropertiesFieldsAdapter;
import au.jallemex.customer.response.customerproperties.CustomerProperties;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFields;
import au.jallemex.customer.response.customerproperties.CustomerPropertiesFieldsValue;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerEditPropertiesActivity extends CustomerBaseActivity {

    /**
     * Request code for starting this screen for a result; the two result codes below tell the
     * caller which action finished.
     */
    public static final int REQUEST_CUSTOMER_EDIT_PROPERTIES_ACTIVITY = 2001;
    /**
     * Result code set after a successful delete; the result intent then holds customer_property_id
     * and msg.
     */
    public static final int RESULT_CODE_DELETE_PROPERTIES = 11;
    /**
     * Result code set after a successful save; the result intent carries customer_property_id,
     * customer_property_value, properties_id and msg.
     */
    public static final int RESULT_CODE_EDIT_PROPERTIES = 22;
    Toolbar myToolbar;
    IconTextView tv_back;
    TextView tv_toolbar_title;
    ViewGroup rl_progress_bar;
    RecyclerView rv_properties_fields;
    TextView tv_delete, tv_save;
    ProgressBar pb_delete, pb_save;
    ViewGroup ll_delete, ll_save, ll_progress;
    /**
     * Read once in onCreate from the CUSTOMER_SETTING preferences; an absent token becomes an
     * empty string and an absent id becomes -1, and both are passed unchanged to every request.
     */
    String accessToken;
    int customer_id;
    /**
     * Both ids come from the launching intent and stay at -1 when the extra is missing;
     * customer_property_id identifies the property being edited or deleted.
     */
    int customer_property_id;
    int properties_id;
    String customer_property_value;
    CustomerProperties customerProperties;
    CustomerPropertiesFieldsAdapter propertiesFieldsAdapter;
    /**
     * Holds one entry per field id, so a later put for the same id replaces the earlier entry; it
     * is the source from which fieldsValueList is rebuilt.
     */
    public HashMap<Integer, CustomerPropertiesFieldsValue> valueHashMap = new HashMap<>();
    /**
     * Rebuilt in full from valueHashMap after every change, so its order follows the map's
     * iteration order rather than the field order from the server; validation checks this list and
     * save sends it.
     */
    public List<CustomerPropertiesFieldsValue> fieldsValueList = new ArrayList<>();
    /**
     * Ids of fields marked required, filled by getData; the save click only goes on to validation
     * while this list is empty. It is public, so code outside this class can change it.
     */
    public ArrayList<Integer> mandatory = new ArrayList<>();
    /**
     * Ids of fields that failed the email or phone check in the last validation run; one id can
     * appear more than once.
     */
    public ArrayList<Integer> validation_error = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add_properties);

        CustomerUtils.setHardwareAcceleratedON(getWindow());

        myToolbar = findViewById(R.id.my_toolbar);
        tv_back = findViewById(R.id.tv_back);
        tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        rl_progress_bar = findViewById(R.id.rl_progress_bar);
        rv_properties_fields = findViewById(R.id.rv_properties_fields);
        ll_delete = findViewById(R.id.ll_delete);
        tv_delete = findViewById(R.id.tv_delete);
        pb_delete = findViewById(R.id.pb_delete);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        ll_save = findViewById(R.id.ll_save);
        ll_progress = findViewById(R.id.ll_progress);

        setSupportActionBar(myToolbar);

        SharedPreferences pref = this.getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);

        accessToken = pref.getString("access_code", "");
        customer_id = pref.getInt("customer_id", -1);
        // Extras missing from the intent leave the ids at -1 and the property value null.
        if (getIntent() != null) {
            properties_id = getIntent().getIntExtra("properties_id", -1);
            customer_property_id = getIntent().getIntExtra("customer_property_id", -1);
            customer_property_value = getIntent().getStringExtra("customer_property_value");
        }
        // The title is only changed when a property value was passed in.
        if (customer_property_value != null) {
            tv_toolbar_title.setText(getString(R.string.edit_invoice) + " " + customer_property_value);
        }

        // The list gets its vertical layout before getData runs, because the adapter is attached
        // later from that worker thread's result.
        rv_properties_fields.setNestedScrollingEnabled(false);
        rv_properties_fields.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getData();

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and moves focus onto the save button, away from any input in
                // the list, before the checks below read the collected values.
                CustomerUtils.hideMyKeyboard(v);
                tv_save.setFocusableInTouchMode(true);
                tv_save.setFocusable(true);
                tv_save.requestFocus();
                // Any id left in mandatory blocks saving: the list is redrawn and a
                // required-fields snackbar is shown, and no request is sent.
                if (mandatory.isEmpty()) {
                    // The callback is invoked on validation's worker thread, not the UI thread.
                    // saveData therefore starts from there, and the invalid branch posts the
                    // redraw to the UI thread through MainApplication.sLastActivity; the returned
                    // boolean is not read.
                    validation(new onCheckValidation() {
                        @Override
                        public boolean isValid(boolean isValid) {
                            if (isValid) {
                                saveData();
                            } else {
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                propertiesFieldsAdapter.notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                            return true;
                        }
                    });
                } else {
                    try {
                        propertiesFieldsAdapter.notifyDataSetChanged();
                        MsgWrapper.showSnackBar(v, getResources().getString(R.string.required_fields));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Delete needs no validation and goes straight to the server request.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerUtils.hideMyKeyboard(v);
                deleteProperties();
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Fetches the field definitions and current values for this property and turns them into edit
     * entries. Nothing happens when MainApplication.isConnected is false. Otherwise the work runs
     * on a new thread, with the spinner shown first and hidden at the end whether or not any
     * fields came back.
     */
    private void getData() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    customerProperties = RequestWrapper.getCustomerPropertyFields("customer", accessToken, customer_id, customer_property_id, properties_id);
                    // mandatory is rebuilt from scratch on each call.
                    mandatory.clear();
                    if (customerProperties != null && customerProperties.getFields() != null && !customerProperties.getFields().isEmpty()) {
                        for (int i = 0; i < customerProperties.getFields().size(); i++) {
                            CustomerPropertiesFields customerPropertiesFields = customerProperties.getFields().get(i);

                            // A field's stored value wins when it is non-blank; otherwise its
                            // default value is used, and a field with both blank gets no entry.
                            // For example, fields 5 (value "x"), 7 (value " ", default "y") and 9
                            // (both blank) give entries {5: "x", 7: "y"} and nothing for 9.
                            if (customerPropertiesFields != null && customerPropertiesFields.getValue() != null && !customerPropertiesFields.getValue().trim().isEmpty()) {

                                CustomerPropertiesFieldsValue customerPropertiesFieldsValue = new CustomerPropertiesFieldsValue();
                                customerPropertiesFieldsValue.setField_value(customerPropertiesFields.getValue());
                                customerPropertiesFieldsValue.setCustomer_property_field_value_id(customerPropertiesFields.getCustomer_property_field_value_id());
                                customerPropertiesFieldsValue.setField_id(customerPropertiesFields.getProperty_field_id());
                                customerPropertiesFieldsValue.setOrder(customerPropertiesFields.getOrder());
                                customerPropertiesFieldsValue.setTypeText(customerPropertiesFields.getTypeText());
                                // Entries made here always carry is_new 0, and image-type fields
                                // also get is_image 1; both flags go into the JSON built by
                                // getAllPropertiesFiledData.
                                customerPropertiesFieldsValue.setIs_new(0);
                                customerPropertiesFieldsValue.setValue_extra_details(customerPropertiesFields.getValue_extra_details());
                                if (customerPropertiesFields.getTypeText() == CustomerPropertiesFields.TypeText.image) {
                                    customerPropertiesFieldsValue.setIs_image(1);
                                }
                                // Keyed by property field id, with the list rebuilt right after so
                                // it keeps matching the map.
                                valueHashMap.put(customerPropertiesFields.getProperty_field_id(), customerPropertiesFieldsValue);
                                fieldsValueList.clear();
                                fieldsValueList.addAll(valueHashMap.values());
                            } else if (customerPropertiesFields != null && customerPropertiesFields.getDefault_value() != null && !customerPropertiesFields.getDefault_value().trim().isEmpty()) {

                                // Same entry as the branch above, built from the default value
                                // instead of the stored one.
                                CustomerPropertiesFieldsValue customerPropertiesFieldsValue = new CustomerPropertiesFieldsValue();
                                customerPropertiesFieldsValue.setField_value(customerPropertiesFields.getDefault_value());
                                customerPropertiesFieldsValue.setCustomer_property_field_value_id(customerPropertiesFields.getCustomer_property_field_value_id());
                                customerPropertiesFieldsValue.setField_id(customerPropertiesFields.getProperty_field_id());
                                customerPropertiesFieldsValue.setOrder(customerPropertiesFields.getOrder());
                                customerPropertiesFieldsValue.setTypeText(customerPropertiesFields.getTypeText());
                                customerPropertiesFieldsValue.setIs_new(0);
                                customerPropertiesFieldsValue.setValue_extra_details(customerPropertiesFields.getValue_extra_details());
                                if (customerPropertiesFields.getTypeText() == CustomerPropertiesFields.TypeText.image) {
                                    customerPropertiesFieldsValue.setIs_image(1);
                                }
                                valueHashMap.put(customerPropertiesFields.getProperty_field_id(), customerPropertiesFieldsValue);
                                fieldsValueList.clear();
                                fieldsValueList.addAll(valueHashMap.values());
                            }

                            // Required ids are collected whether or not the field already has a
                            // value, so a required field 5 with value "x" lands in mandatory just
                            // like a blank required field 9.
                            if (customerPropertiesFields != null && customerPropertiesFields.isIs_required()) {
                                mandatory.add(customerPropertiesFields.getProperty_field_id());
                            }
                        }
                        // The adapter is attached only when the field list is non-empty;
                        // setAdapter posts its work to the UI thread itself.
                        setAdapter();
                    }
                    hideProgress();
                }
            }).start();
        }
    }

    /**
     * Sends every entry in fieldsValueList to the server as a JSON array string and, on success,
     * returns the new primary value to the caller. Without a connection only the no-internet
     * message is shown. The request runs on its own thread, with the save spinner shown and both
     * buttons disabled while it runs.
     */
    private void saveData() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MsgWrapper.showRingProgress(pb_save, tv_save);
                    changeSubmitButtonState(false, tv_save, tv_delete);
                    JSONArray jsonArray = getAllPropertiesFiledData();
                    try {
                        // The fifth argument is passed as 0; the ids come from preferences and the
                        // launching intent.
                        MsgTypeResponse msgTypeResponse = RequestWrapper.savePropertyFieldsEdit("customer", accessToken, customer_id, 0, properties_id, customer_property_id, jsonArray.toString());
                        if (msgTypeResponse != null) {
                            // Only success and error are handled here; any other type, like an
                            // exception, falls through to the reset after the try.
                            switch (msgTypeResponse.getType()) {
                                case success:
                                    // The caller gets customer_property_value from the server
                                    // response rather than the value it passed in.
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("customer_property_id", customer_property_id);
                                    returnIntent.putExtra("customer_property_value", msgTypeResponse.getCustomer_primary_field_vlaue());
                                    returnIntent.putExtra("properties_id", properties_id);
                                    returnIntent.putExtra("msg", msgTypeResponse.getMsg());
                                    setResult(RESULT_CODE_EDIT_PROPERTIES, returnIntent);
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(myToolbar, msgTypeResponse.getMsg());
                                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                                    changeSubmitButtonState(true, tv_save, tv_delete);
                                    break;
                            }
                        } else {
                            // A null response counts as a server failure.
                            MsgWrapper.MsgWrongFromServer();
                            MsgWrapper.dismissRingProgress(pb_save, tv_save);
                            changeSubmitButtonState(true, tv_save, tv_delete);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on every path, including after success and after an exception, so the
                    // spinner is dismissed and both buttons are enabled again even when the error
                    // branch already did so.
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    changeSubmitButtonState(true, tv_save, tv_delete);
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Deletes this customer property on the server, following the same pattern as saveData: a
     * no-internet message when offline, otherwise a worker thread with the delete spinner shown
     * and both buttons disabled. Success sets RESULT_CODE_DELETE_PROPERTIES with the property id
     * and message and finishes. An error shows the server message, and a null response shows the
     * generic server message.
     */
    private void deleteProperties() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MsgWrapper.showRingProgress(pb_delete, tv_delete);
                    changeSubmitButtonState(false, tv_delete, tv_save);
                    try {
                        MsgTypeResponse msgTypeResponse = RequestWrapper.deleteCustomerProperty(accessToken, customer_id, customer_property_id);
                        if (msgTypeResponse != null) {
                            switch (msgTypeResponse.getType()) {
                                case success:
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("customer_property_id", customer_property_id);
                                    returnIntent.putExtra("msg", msgTypeResponse.getMsg());
                                    setResult(RESULT_CODE_DELETE_PROPERTIES, returnIntent);
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(myToolbar, msgTypeResponse.getMsg());
                                    MsgWrapper.dismissRingProgress(pb_delete, tv_delete);
                                    changeSubmitButtonState(true, tv_delete, tv_save);
                                    break;
                            }
                        } else {
                            MsgWrapper.MsgWrongFromServer();
                            MsgWrapper.dismissRingProgress(pb_delete, tv_delete);
                            changeSubmitButtonState(true, tv_delete, tv_save);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in saveData, the spinner and buttons are reset on every path.
                    MsgWrapper.dismissRingProgress(pb_delete, tv_delete);
                    changeSubmitButtonState(true, tv_delete, tv_save);
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Builds one JSON object per entry in fieldsValueList, in list order, with ten keys taken from
     * the entry's getters; an empty list gives an empty array. An entry whose put throws
     * JSONException is left out, and the remaining entries are still added.
     */
    private JSONArray getAllPropertiesFiledData() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < fieldsValueList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_new", fieldsValueList.get(i).getIs_new());
                jsonObject.put("customer_property_field_value_id", fieldsValueList.get(i).getCustomer_property_field_value_id());
                jsonObject.put("field_id", fieldsValueList.get(i).getField_id());
                jsonObject.put("field_value", fieldsValueList.get(i).getField_value());
                jsonObject.put("is_checkbox", fieldsValueList.get(i).getIs_checkbox());
                jsonObject.put("is_option", fieldsValueList.get(i).getIs_option());
                jsonObject.put("is_address", fieldsValueList.get(i).getIs_address());
                jsonObject.put("is_image", fieldsValueList.get(i).getIs_image());
                jsonObject.put("order", fieldsValueList.get(i).getOrder());
                jsonObject.put("value_extra_details", fieldsValueList.get(i).getValue_extra_details());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Checks the email and phone entries of fieldsValueList on a new thread and reports the
     * outcome through the listener from that thread. Each failing field id is added to
     * validation_error. The listener gets false when that list ends non-empty and true otherwise,
     * and other field types are not checked. If anything throws, the listener still gets true, so
     * a failure inside the checks lets the save go on.
     */
    private void validation(onCheckValidation listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.showRingProgress(pb_save, tv_save);
                    validation_error.clear();

                    for (int i = 0; i < fieldsValueList.size(); i++) {
                        if (fieldsValueList.get(i).getTypeText() == CustomerPropertiesFields.TypeText.email) {
                            // Null or empty email values pass; only non-empty ones go through
                            // Utils.isValidEmail.
                            if (fieldsValueList.get(i).getField_value() != null
                                    && !fieldsValueList.get(i).getField_value().equalsIgnoreCase("")) {

                                if (!Utils.isValidEmail(fieldsValueList.get(i).getField_value())) {
                                    validation_error.add(fieldsValueList.get(i).getField_id());
                                }
                            }
                        } else if (fieldsValueList.get(i).getTypeText() == CustomerPropertiesFields.TypeText.phone) {
                            // Every phone entry is checked, even one with a null or empty value,
                            // and each check is a separate blocking server call on this thread.
                            String phone_number = fieldsValueList.get(i).getField_value();
                            JSONArray phones = new JSONArray();
                            phones.put(phone_number);

                            // Any non-empty message returned for the number marks it as invalid
                            ArrayList<String> validate_number = checkPhoneByTwilio(phones);

                            if (!validate_number.isEmpty()) {
                                // Each non-blank message adds the field id again, so two messages
                                // for one number add it twice; the outcome only depends on
                                // validation_error being non-empty.
                                for (int j = 0; j < validate_number.size(); j++) {
                                    if (validate_number.get(j) != null && !validate_number.get(j).trim().equalsIgnoreCase("")) {
                                        validation_error.add(fieldsValueList.get(i).getField_id());
                                    }
                                }
                            }
                        }
                    }

                    if (!validation_error.isEmpty()) {
                        if (listener != null) {
                            listener.isValid(false);
                        }
                    } else {
                        if (listener != null) {
                            listener.isValid(true);
                        }
                    }
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.isValid(true);
                    }
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                }
            }
        }).start();
    }

    /**
     * Sends the given JSON array of numbers to RequestWrapper.verifyNumbers and returns the
     * response's message list. A null response or a null message list gives an empty list, so the
     * caller never gets null.
     */
    private ArrayList<String> checkPhoneByTwilio(JSONArray phone_number) {
        ArrayList<String> msgResponse = new ArrayList<>();
        MsgResponse msg = RequestWrapper.verifyNumbers(phone_number);
        if (msg != null) {
            if (msg.getMessages() != null) {
                msgResponse = msg.getMessages();
            }
        }
        return msgResponse;
    }

    /**
     * Attaches a new adapter built from the fetched fields. This runs on the UI thread because
     * getData calls it from a worker thread. The save click and the image upload later refresh
     * this same adapter.
     */
    private void setAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customerProperties != null && customerProperties.getFields() != null && !customerProperties.getFields().isEmpty()) {
                    propertiesFieldsAdapter = new CustomerPropertiesFieldsAdapter(customerProperties.getFields(), CustomerEditPropertiesActivity.this);
                    rv_properties_fields.setAdapter(propertiesFieldsAdapter);
                }
            }
        });
    }

    /**
     * Handles the result for request code 368: it takes the edited field entry and a file path
     * from the returned intent and uploads that file. On success it stores the upload URI as the
     * field's value and redraws that row. Every result, whatever its code, also resets
     * Constants.PHOTO_LIMIT to 15.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Constants.PHOTO_LIMIT = 15;
        if (requestCode == 368) {
            if (intent != null) {
                final int QUESTIONS_POSITION = intent.getIntExtra("QuestionsPosition", -1);
                final CustomerPropertiesFieldsValue customerPropertiesFieldsValue = intent.getExtras().getParcelable("CustomerPropertiesFieldsValue");
                String file_path = intent.getStringExtra("file_path_arg");
                ArrayList<String> imagesList = intent.getStringArrayListExtra("images");

                // When an images list is returned, its first path replaces file_path_arg.
                if (imagesList != null) {
                    file_path = imagesList.get(0);
                }
                // Without a field entry in the extras nothing is uploaded.
                if (customerPropertiesFieldsValue != null) {
                    ll_progress.setVisibility(View.VISIBLE);
                    // The local path is kept as a temporary value; field_value keeps its previous
                    // content until the upload succeeds.
                    customerPropertiesFieldsValue.setTemp_field_value(file_path);
                    // For field id 12 the upload name prefix is property_12_img_.
                    String image_name = "property_" + customerPropertiesFieldsValue.getField_id() + "_img_";
                    ArrayList<String> img_path = new ArrayList<>();
                    img_path.add(file_path);
                    RequestWrapper.uploadInputStream(MainApplication.getContext(), img_path, image_name, "jpg", Constants.CUSTOMER_PROPERTY_ATTACHMENT, false, new OnUploadCallBack() {

                        @Override
                        public void onSuccess(ArrayList<String> uri_arr) {
                            try {
                                // The first returned URI becomes the value. The entry is put back
                                // in valueHashMap under the same field id, replacing any earlier
                                // entry, and fieldsValueList is rebuilt from the map.
                                customerPropertiesFieldsValue.setField_value(uri_arr.get(0));
                                valueHashMap.put(customerPropertiesFieldsValue.getField_id(), customerPropertiesFieldsValue);
                                fieldsValueList.clear();
                                fieldsValueList.addAll(valueHashMap.values());
                                // The row redraw and the hiding of ll_progress are posted through
                                // MainApplication.sLastActivity and only happen when it is set.
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            propertiesFieldsAdapter.notifyItemChanged(QUESTIONS_POSITION);
                                            ll_progress.setVisibility(View.GONE);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // On upload failure ll_progress is hidden, a message is shown and the
                        // field keeps its old value.
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {
                            // Posted with runOnUiThread, which runs the task at once on the UI
                            // thread or queues it there from any other thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ll_progress.setVisibility(View.GONE);
                                }
                            });
                            MsgWrapper.MsgWrongFromServer();
                        }

                    });

                }
            }

        }

    }

    /**
     * Shows the spinner in place of the list; posted to the UI thread so getData can call it from
     * its worker thread.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_progress_bar.setVisibility(View.VISIBLE);
                rv_properties_fields.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reverses showProgress, making the list visible again.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_progress_bar.setVisibility(View.GONE);
                rv_properties_fields.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Sets both buttons to the same enabled state, so neither action can be started while a save
     * or delete is running; the argument order only marks which button was clicked. The work is
     * posted to the UI thread, and an exception while posting is sent to Crashlytics and printed.
     */
    private void changeSubmitButtonState(final boolean isEnable, final TextView view_clicked, final TextView view_other) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_clicked.setEnabled(isEnable);
                    view_other.setEnabled(isEnable);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * For request code 8, when any permission was denied and the user chose not to be asked again,
     * calls CheckAndRequestPermission.requestPermissionWithSettingsActionDialog with the camera
     * and storage message. Other codes and full grants do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 8) {
            if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                if (CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
                }
            }
        }
    }


    /**
     * Callback for validation's result, invoked on a worker thread; validation ignores the
     * returned boolean.
     */
    public interface onCheckValidation {
        boolean isValid(boolean isValid);
    }
}

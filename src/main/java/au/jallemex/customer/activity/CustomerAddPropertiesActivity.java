/*
 * Collects values for one customer property's fields and submits them to the server. On creation
 * it reads the token and customer id from shared preferences and the property id from the intent.
 * A background thread then fetches the customer's properties, keeps the one with a matching id,
 * seeds default values and records required field ids, and finally binds the field list on the UI
 * thread. Values are kept in valueHashMap keyed by field id, and fieldsValueList is rebuilt from
 * its values after each change. Tapping save checks required fields, validates email and phone
 * values off the UI thread, posts every value as JSON and hands the server's ids back to the
 * caller; picked images arrive through onActivityResult and are uploaded before being stored as a
 * field value.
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
import au.jallemex.customer.response.customerproperties.CompanyCustomerPropertiesResponse;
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

public class CustomerAddPropertiesActivity extends CustomerBaseActivity {

    /**
     * Request code for starting this screen; callers compare against it when the result comes
     * back.
     */
    public static final int REQUEST_CUSTOMER_ADD_PROPERTIES_ACTIVITY = 2000;
    /**
     * Result code set only after a successful save, together with the extras written in saveData.
     */
    public static final int RESULT_CODE_ADD_PROPERTIES = 33;
    Toolbar myToolbar;
    IconTextView tv_back;
    TextView tv_toolbar_title;
    ViewGroup rl_progress_bar;
    RecyclerView rv_properties_fields;
    String accessToken;
    int customer_id;
    int properties_id;
    String property_name;
    /**
     * Single store of field values, one per property field id, so a later value for the same field
     * replaces the earlier one.
     */
    public HashMap<Integer, CustomerPropertiesFieldsValue> valueHashMap = new HashMap<>();
    /**
     * Flat copy of valueHashMap.values(), cleared and refilled after every put. Its order follows
     * the map's iteration, not the field order, which is why each entry carries its own order
     * value.
     */
    public List<CustomerPropertiesFieldsValue> fieldsValueList = new ArrayList<>();
    CustomerProperties customerProperties;
    CustomerPropertiesFieldsAdapter propertiesFieldsAdapter;

    ViewGroup ll_delete;
    TextView tv_delete;
    ProgressBar pb_delete;

    TextView tv_save;
    ProgressBar pb_save;
    ViewGroup ll_save;

    /**
     * Ids of required fields, filled in getData. Save goes ahead only while this list is empty; it
     * is public, so code outside this class can also change it.
     */
    public ArrayList<Integer> mandatory = new ArrayList<>();
    /**
     * Ids of fields that failed the last validation run. One id can appear more than once when a
     * phone check returns several non-blank messages.
     */
    public ArrayList<Integer> validation_error = new ArrayList<>();

    ViewGroup ll_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add_properties);
        CustomerUtils.setHardwareAcceleratedON(getWindow());

        // Init view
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
        ll_delete.setVisibility(View.GONE);

        setSupportActionBar(myToolbar);

        // A missing token becomes an empty string and a missing customer id becomes -1; both are
        // passed to the API as they are.
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        accessToken = prefs.getString("access_code", "");
        customer_id = prefs.getInt("customer_id", -1);

        /*Get properties_id from previous screen*/
        if (getIntent() != null) {
            // With no extra this stays -1, which matches no property unless the server returns
            // that id. In that case no adapter is ever set.
            properties_id = getIntent().getIntExtra("properties_id", -1);
            property_name = getIntent().getStringExtra("property_name");
        }
        if (property_name != null)
            tv_toolbar_title.setText(getString(R.string.add) + " " + property_name);

        // Nested scrolling is turned off so the list scrolls with its parent layout instead of on
        // its own.
        rv_properties_fields.setNestedScrollingEnabled(false);
        rv_properties_fields.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        getData();

        /*Click on save button and validate
         * i.e all mandatory detail*/
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard and moving focus to the save button first takes focus away
                // from any field being edited, so its content is handled before validation reads
                // fieldsValueList.
                CustomerUtils.hideMyKeyboard(view);
                tv_save.setFocusableInTouchMode(true);
                tv_save.setFocusable(true);
                tv_save.requestFocus();

                if (mandatory.isEmpty()) {
                    validation(new onCheckValidation() {
                        @Override
                        public boolean isValid(boolean condition) {
                            // Runs on the validation thread. On failure only the list refresh is
                            // posted to the UI thread, so the adapter can show the fields listed
                            // in validation_error. The boolean returned here is never read.
                            if (condition)
                                saveData();
                            else if (MainApplication.sLastActivity != null)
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
                            return true;
                        }
                    });
                } else {
                    // The catch also covers taps made before an adapter exists, for example when
                    // no property matched.
                    try {
                        propertiesFieldsAdapter.notifyDataSetChanged();
                        MsgWrapper.showSnackBar(view, CustomerAddPropertiesActivity.this.getResources().getString(R.string.required_fields));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*Call API and get data*/
    private void getData() {
        if (MainApplication.isConnected)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                    // Blocking network call, which is why it runs on this worker thread. A null
                    // response, or one with no properties, leaves customerProperties null.
                    CompanyCustomerPropertiesResponse companyCustomerPropertiesResponse = RequestWrapper.getCompanyCustomerProperties(accessToken, customer_id, "customer");
                    if (companyCustomerPropertiesResponse != null)
                        if (companyCustomerPropertiesResponse.getProperties() != null && !companyCustomerPropertiesResponse.getProperties().isEmpty())
                            for (int i = 0; i < companyCustomerPropertiesResponse.getProperties().size(); i++)
                                if (companyCustomerPropertiesResponse.getProperties().get(i).getProperty_id() == properties_id) {
                                    customerProperties = companyCustomerPropertiesResponse.getProperties().get(i);
                                    break;
                                }

                    // Required field here
                    mandatory.clear();
                    if (customerProperties != null && customerProperties.getFields() != null && !customerProperties.getFields().isEmpty()) {
                        for (int j = 0; j < customerProperties.getFields().size(); j++) {
                            CustomerPropertiesFields customerPropertiesFields = customerProperties.getFields().get(j);

                            // Only defaults that are non-blank after trimming are stored. For
                            // example, a field with id 7 and default "abc" becomes valueHashMap
                            // {7: value} marked is_new = 1, while a default of "  " is skipped.
                            if (customerPropertiesFields != null && customerPropertiesFields.getDefault_value() != null && !customerPropertiesFields.getDefault_value().trim().isEmpty()) {
                                CustomerPropertiesFieldsValue valueObj = new CustomerPropertiesFieldsValue();
                                valueObj.setField_value(customerPropertiesFields.getDefault_value());
                                valueObj.setCustomer_property_field_value_id(customerPropertiesFields.getCustomer_property_field_value_id());
                                valueObj.setField_id(customerPropertiesFields.getProperty_field_id());
                                valueObj.setOrder(customerPropertiesFields.getOrder());
                                valueObj.setTypeText(customerPropertiesFields.getTypeText());
                                valueObj.setIs_new(1);
                                valueObj.setValue_extra_details(customerPropertiesFields.getValue_extra_details());
                                valueHashMap.put(customerPropertiesFields.getProperty_field_id(), valueObj);
                                // The list is rebuilt inside the loop after every put, so it
                                // always matches the map.
                                fieldsValueList.clear();
                                fieldsValueList.addAll(valueHashMap.values());
                            }
                            if (customerPropertiesFields != null && customerPropertiesFields.isIs_required()) {
                                mandatory.add(customerPropertiesFields.getProperty_field_id());
                            }
                        }
                    }

                    hideProgress();
                    // setAdapter posts to the UI thread itself, so calling it from this worker
                    // thread is fine.
                    setAdapter();
                }
            }).start();
        else MsgWrapper.MsgNoInternetConnection();
    }

    private void setAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (customerProperties != null && customerProperties.getFields() != null && !customerProperties.getFields().isEmpty()) {
                    // The adapter receives this activity, which gives it access to the public
                    // value, mandatory and validation lists.
                    propertiesFieldsAdapter = new CustomerPropertiesFieldsAdapter(customerProperties.getFields(), CustomerAddPropertiesActivity.this);
                    rv_properties_fields.setAdapter(propertiesFieldsAdapter);
                }
            }
        });
    }

    /*Call API and save data*/
    private void saveData() {
        if (MainApplication.isConnected)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The spinner is shown and the button disabled before the request, so a
                        // second tap cannot start a second save while this one is running.
                        MsgWrapper.showRingProgress(pb_save, tv_save);
                        changeSubmitButtonState(false, tv_save);
                        JSONArray jsonArray = getAllPropertiesFiledData();
                        // Sends the serialized field values. If the list is empty, the body is the
                        // string "[]".
                        MsgTypeResponse savePropertiesDetailResponse = RequestWrapper.savePropertyFields(accessToken, "customer", customer_id, 1, properties_id, jsonArray.toString());
                        if (savePropertiesDetailResponse != null)
                            switch (savePropertiesDetailResponse.getType()) {
                                // The returned ids and primary value are passed back to the caller
                                // through the result intent before finish().
                                case success: /*Get data set it to prev activity*/
                                    Intent intent = new Intent();
                                    intent.putExtra("properties_id", properties_id);
                                    intent.putExtra("customer_property_id", savePropertiesDetailResponse.getCustomer_property_id());
                                    intent.putExtra("customer_property_value", savePropertiesDetailResponse.getCustomer_primary_field_vlaue());
                                    intent.putExtra("msg", savePropertiesDetailResponse.getMsg());
                                    setResult(RESULT_CODE_ADD_PROPERTIES, intent);
                                    finish();
                                    break;

                                case error:
                                    MsgWrapper.showSnackBar(myToolbar, savePropertiesDetailResponse.getMsg());
                                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                                    changeSubmitButtonState(true, tv_save);
                                    break;
                            }
                        else
                            MsgWrapper.MsgWrongFromServer();

                        // These lines run after the switch in every outcome, including after
                        // success and error, which set the same state themselves.
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        changeSubmitButtonState(true, tv_save);
                    } catch (Exception e) {
                        // Any exception, such as one from the request or JSON building, puts the
                        // button back to enabled so the user can try again.
                        changeSubmitButtonState(true, tv_save);
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        e.printStackTrace();
                    }
                }
            }).start();
        else
            MsgWrapper.MsgNoInternetConnection();
    }


    private JSONArray getAllPropertiesFiledData() {
        JSONArray jsonArray = new JSONArray();
        // Builds one object per value. A JSONException drops only that entry, and a null value
        // passed to put removes that key instead of sending null.
        for (int i = 0; i < fieldsValueList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_new", fieldsValueList.get(i).getIs_new());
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
     * Runs on its own thread because phone checks make network calls. The callback is invoked from
     * that thread, not the UI thread.
     */
    private void validation(onCheckValidation onCheckValidation) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.showRingProgress(pb_save, tv_save);
                    validation_error.clear();
                    for (int i = 0; i < fieldsValueList.size(); i++) {
                        // Email values are checked only when non-empty, so a blank email passes.
                        // For example, "abc" fails isValidEmail and its field id goes into
                        // validation_error.
                        if (fieldsValueList.get(i).getTypeText() == CustomerPropertiesFields.TypeText.email) {
                            if (fieldsValueList.get(i).getField_value() != null && !fieldsValueList.get(i).getField_value().equalsIgnoreCase("") &&
                                    !Utils.isValidEmail(fieldsValueList.get(i).getField_value())) {
                                validation_error.add(fieldsValueList.get(i).getField_id());
                            }
                        } else if (fieldsValueList.get(i).getTypeText() == CustomerPropertiesFields.TypeText.phone) {
                            // Each phone value is sent on its own in a one-element array, so a
                            // form with three phone fields makes three requests.
                            String field_value = fieldsValueList.get(i).getField_value();
                            JSONArray phoneJsonArray = new JSONArray();
                            phoneJsonArray.put(field_value);
                            ArrayList<String> response = checkPhoneByTwilio(phoneJsonArray);
                            // Every non-blank message marks the field as invalid. An empty list,
                            // which is also what a null response gives, counts as valid.
                            if (!response.isEmpty()) {
                                for (int j = 0; j < response.size(); j++) {
                                    if (response.get(j) != null && !response.get(j).trim().equalsIgnoreCase("")) {
                                        validation_error.add(fieldsValueList.get(i).getField_id());
                                    }
                                }
                            }
                        }
                    }
                    // Exactly one callback result is given per run: false if any id was collected,
                    // true otherwise.
                    if (!validation_error.isEmpty()) {
                        if (onCheckValidation != null)
                            onCheckValidation.isValid(false);
                    } else if (onCheckValidation != null)
                        onCheckValidation.isValid(true);

                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If validation itself throws, the callback still gets true, so the save
                    // continues.
                    if (onCheckValidation != null)
                        onCheckValidation.isValid(true);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                }
            }
        }).start();
    }

    /**
     * Wraps RequestWrapper.verifyNumbers. A null response or null message list gives an empty
     * list, never null.
     */
    private ArrayList<String> checkPhoneByTwilio(JSONArray jsonArray) {
        ArrayList<String> response = new ArrayList<>();
        MsgResponse msgResponse = RequestWrapper.verifyNumbers(jsonArray);
        if (msgResponse != null && msgResponse.getMessages() != null)
            response = msgResponse.getMessages();
        return response;
    }

    /**
     * Callback through which validation reports its result. Its return value is not used by this
     * class.
     */
    public interface onCheckValidation {
        boolean isValid(boolean condition);
    }


    /*What to do when Camera or gallery Activity to finish
     * then get path of images and name it*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set on every result, before the request code is checked, so it applies even to results
        // this method otherwise ignores.
        Constants.PHOTO_LIMIT = 15;
        // Only results for request code 368 that carry data are handled; all others are left to
        // the superclass.
        if (requestCode == 368 && data != null) {
            int questionsPosition = data.getIntExtra("QuestionsPosition", -1);
            final CustomerPropertiesFieldsValue fieldsValue = data.getExtras().getParcelable("CustomerPropertiesFieldsValue");
            String photoPath = data.getStringExtra("file_path_arg");

            // When an "images" list is present, its first entry replaces the single path from
            // "file_path_arg".
            ArrayList<String> mediaAL = data.getStringArrayListExtra("images");
            if (mediaAL != null)
                photoPath = mediaAL.get(0);

            if (fieldsValue != null) {
                ll_progress.setVisibility(View.VISIBLE);

                // Upload name prefix built from the field id; for field id 12 it is
                // "property_12_img_".
                final String file_name = "property_" + fieldsValue.getField_id() + "_img_";
                // The local path is kept as a temporary value, while field_value is set only after
                // the upload returns a remote path.
                fieldsValue.setTemp_field_value(photoPath);

                ArrayList<String> convertImages = new ArrayList<>();
                convertImages.add(photoPath);
                RequestWrapper.uploadInputStream(MainApplication.getContext(), convertImages, file_name, "jpg", Constants.CUSTOMER_PROPERTY_ATTACHMENT, false, new OnUploadCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(ArrayList<String> uploadMediaPaths) {
                        try {
                            // The first uploaded path becomes the value that will be sent, and the
                            // map entry for this field id is replaced.
                            fieldsValue.setField_value(uploadMediaPaths.get(0));
                            valueHashMap.put(fieldsValue.getField_id(), fieldsValue);
                            fieldsValueList.clear();
                            fieldsValueList.addAll(valueHashMap.values());

                            if (MainApplication.sLastActivity != null)
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // questionsPosition defaults to -1 when missing. In that
                                        // case the row refresh is not targeted at any valid row.
                                        // The progress overlay is hidden here on success and in
                                        // onFailed on failure.
                                        propertiesFieldsAdapter.notifyItemChanged(questionsPosition);
                                        ll_progress.setVisibility(View.GONE);
                                    }
                                });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Hides the overlay that was shown before the upload, so the screen does
                        // not stay blocked after a failure.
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

    /**
     * Shows the loader and hides the list; hideProgress does the reverse. Both post to the UI
     * thread so they can be called from worker threads.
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

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_progress_bar.setVisibility(View.GONE);
                rv_properties_fields.setVisibility(View.VISIBLE);
            }
        });
    }

    /*Just change button state
     *  e.g enable and disable*/
    private void changeSubmitButtonState(final boolean isEnable, final TextView view_clicked) {
        // Only enabling is changed here; the spinner is handled separately through MsgWrapper.
        // Errors from posting are sent to Crashlytics.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_clicked.setEnabled(isEnable);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 8 is handled. If a permission was denied and "never ask again" was
        // chosen, the helper is called with the camera-and-storage message, using the last
        // activity rather than this one.
        if (requestCode == 8) {
            if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults) && CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {
                CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
            }
        }
    }
}

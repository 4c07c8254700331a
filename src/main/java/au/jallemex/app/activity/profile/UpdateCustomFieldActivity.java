/*
 * Loading and saving are two background requests, each with a callback on the UI thread. onCreate
 * fetches the field definitions through RequestWrapper.getCompanyFieldworkerCustomField and fills
 * fields. showFields then inflates one EditText per definition into entries, so fields and entries
 * share indices. save turns each pair into a JSON object and posts the array. On success it parses
 * that same JSON back into CustomerCustomField objects for the held profile.
 */
package au.jallemex.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CustomerCustomAttributesResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.CustomerCustomFieldValues;
import au.jallemex.app.singleton.ProfileSignelton;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The field worker's custom fields: the company's fields for field workers come from the server,
 * each with the worker's value from the held profile. On save the values are sent, the held profile
 * takes the fields and values, and the screen closes with result 1 and the server's message under
 * "msg".
 */
public class UpdateCustomFieldActivity extends BaseActivity {
    /**
     * Parallel lists: entries.get(i) edits fields.get(i). fields is filled in the load callback
     * and entries in showFields, in the same order.
     */
    private final ArrayList<ContractorAttribute> fields = new ArrayList<>();
    private final ArrayList<EditText> entries = new ArrayList<>();
    private TextView tv_save;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_custom_field);
        setTitle(R.string.profile_custom_fields);
        tv_save = findViewById(R.id.tv_save);
        pb_loading = findViewById(R.id.pb_loading);
        // The listener is set before the connectivity check, so it exists even when loading is
        // skipped.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // When offline, nothing is fetched and showFields is never called, so fields stays empty.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerCustomAttributesResponse response = RequestWrapper.getCompanyFieldworkerCustomField();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                        // A null response or result leaves fields empty; showFields still runs and
                        // shows the none message instead of the save button.
                        if (response != null && response.getResult() != null) {
                            fields.addAll(response.getResult());
                        }
                        showFields();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one entry per definition under ll_fields, with the definition's name as its hint.
     */
    private void showFields() {
        // Shows the none message and hides the save button exactly when there are no fields.
        findViewById(R.id.tv_none).setVisibility(fields.isEmpty() ? View.VISIBLE : View.GONE);
        tv_save.setVisibility(fields.isEmpty() ? View.GONE : View.VISIBLE);
        LinearLayout ll_fields = findViewById(R.id.ll_fields);
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        for (ContractorAttribute field : fields) {
            EditText entry = (EditText) getLayoutInflater().inflate(R.layout.item_custom_field_entry, ll_fields, false);
            entry.setHint(field.getContractor_attribute_name());
            // The text comes from the held custom field with the same attribute_id. When that
            // field has several values, each is set in turn, so the last one is what shows.
            if (profileResponse != null && profileResponse.getCustom_fields() != null) {
                for (CustomerCustomField given : profileResponse.getCustom_fields()) {
                    if (given.getAttribute_id() == field.getAttribute_id() && given.getCustomerCustomFieldValues() != null) {
                        for (CustomerCustomFieldValues value : given.getCustomerCustomFieldValues()) {
                            entry.setText(value.getValue());
                        }
                    }
                }
            }
            // Added in the same order as fields, which save relies on to pair names with typed
            // values.
            entries.add(entry);
            ll_fields.addView(entry);
        }
    }

    /**
     * Works only with the fields loaded in onCreate; each one is sent, including entries left
     * empty.
     */
    private void save() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // For a field with id 7, name "Licence", type "text" and entry " A12 ", the element is
        // {"attribute_id":7,"attribute_name":"Licence","attribute_type":"text","values":[{"attribute_value_id":"","value":"A12"}]}.
        final JSONArray values = new JSONArray();
        try {
            for (int i = 0; i < fields.size(); i++) {
                values.put(new JSONObject()
                        .put("attribute_id", fields.get(i).getAttribute_id())
                        .put("attribute_name", fields.get(i).getContractor_attribute_name())
                        .put("attribute_type", fields.get(i).getContractor_attribute_type())
                        .put("values", new JSONArray().put(new JSONObject().put("attribute_value_id", "")
                                .put("value", entries.get(i).getText().toString().trim()))));
            }
        } catch (JSONException e) {
            // A JSON error ends the save before the progress ring is shown, with nothing shown to
            // the user.
            e.printStackTrace();
            return;
        }
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The form carries the login user's access token and the whole JSON array as one
                // string under custom_fields.
                final MsgTypeResponse response = RequestWrapper.getCompanyFieldworkerCustomFields(new FormBody.Builder()
                        .add("access_token", MainApplication.getLoginUser().getAccess_token())
                        .add("custom_fields", values.toString()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the null check, so the button comes back on every path.
                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                        if (response == null) {
                            return;
                        }
                        if (response.getType() == Utils.MessageType.success) {
                            ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                            if (profileResponse != null) {
                                // The JSON that was sent is parsed with the app's Gson into
                                // CustomerCustomField objects, so the held profile matches what
                                // was posted without another request.
                                ArrayList<CustomerCustomField> saved = MainApplication.gson.fromJson(values.toString(),
                                        new TypeToken<ArrayList<CustomerCustomField>>() {
                                        }.getType());
                                profileResponse.setCustom_fields(saved);
                                // A new list with the same elements: adding or removing items in
                                // one list leaves the other alone, but the field objects
                                // themselves are shared.
                                profileResponse.setCompany_custom_fields(new ArrayList<>(saved));
                            }
                            // ProfileActivity forwards this result to its fragment.
                            setResult(1, new Intent().putExtra("msg", response.getMsg()));
                            finish();
                        } else {
                            MsgWrapper.showSnackBar(tv_save, response.getMsg());
                        }
                    }
                });
            }
        }).start();
    }
}

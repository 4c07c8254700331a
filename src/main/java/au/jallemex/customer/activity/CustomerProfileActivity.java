/*
 * Builds the profile page from three independent loads: business profiles, properties, and, on
 * demand, the company's property types. Each load reads the access token and customer id from the
 * CUSTOMER_SETTING preferences, runs on a background thread and posts its result to the UI thread.
 * Every load quietly does nothing when offline. Child screens are started for a result, and
 * onActivityResult picks which list to reload or forwards a saved personal profile. The avatar
 * dialog reports back through the OnRefreshCustomerProfileListener methods.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CustomerProperities;
import au.jallemex.app.api.respone.GetCustomerProperties;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.adapter.ProfilesAdapter;
import au.jallemex.customer.dialog.UpdateCustomerAvatarDialog;
import au.jallemex.customer.interfaces.OnRefreshCustomerProfileListener;
import au.jallemex.customer.response.CustomerSelectProfileResponse;
import au.jallemex.customer.response.customerproperties.CompanyCustomerPropertiesResponse;
import au.jallemex.customer.response.customerproperties.CustomerProperties;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The customer's profile: the avatar (changed or removed in UpdateCustomerAvatarDialog), the
 * personal profile, the business profiles (one row each, and adding one), the properties (one row
 * each, opening it to edit, and adding one of the company's property types) and the saved
 * addresses. A saved personal profile goes back to the caller (result 44, "personalProfile").
 */
public class CustomerProfileActivity extends CustomerBaseActivity implements OnRefreshCustomerProfileListener {
    /**
     * onActivityResult tells results apart by these codes, so both must stay distinct from the
     * adapter's and the property screens' request codes.
     */
    private static final int REQUEST_PERSONAL_PROFILE = 10;
    private static final int REQUEST_ADD_BUSINESS_PROFILE = 11;
    /**
     * Holds only business profiles; personal ones are filtered out in getBusinessProfiles.
     */
    private RecyclerView rv_profiles;
    private ImageView iv_avatar;
    private LinearLayout ll_properties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_profile);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.my_profile_title);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rv_profiles = findViewById(R.id.rv_profiles);
        rv_profiles.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.tv_personal_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CustomerProfileActivity.this, CustomerPersonalBusinessProfileActivity.class), REQUEST_PERSONAL_PROFILE);
            }
        });
        findViewById(R.id.tv_add_business_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerProfileActivity.this, CustomerPersonalBusinessProfileActivity.class);
                intent.putExtra("isAddBusinessProfile", true);
                startActivityForResult(intent, REQUEST_ADD_BUSINESS_PROFILE);
            }
        });
        findViewById(R.id.tv_saved_addresses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomerProfileActivity.this, SavedAddressesActivity.class));
            }
        });
        iv_avatar = findViewById(R.id.iv_avatar);
        // The avatar shown first is the key stored in the preferences, with no network call to the
        // profile.
        showAvatar(getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("customer_avatar", ""));
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read at tap time rather than cached, with 0 when no customer is
                // stored.
                int customer_id = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getInt("customer_id", 0);
                UpdateCustomerAvatarDialog.newInstance(customer_id).show(getSupportFragmentManager(), "UpdateCustomerAvatarDialog");
            }
        });
        ll_properties = findViewById(R.id.ll_properties);
        findViewById(R.id.tv_add_property).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProperty();
            }
        });
        // Both loads start together and finish in either order, since each fills its own view.
        getBusinessProfiles();
        getProperties();
    }

    /** The avatar that the server keeps (its key), or the placeholder. */
    private void showAvatar(String avatar) {
        // The stored key is joined to the server's base address; a null link means there is
        // nothing to load.
        String link = Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE, avatar);
        if (link != null) {
            // The default avatar is shown while loading and stays if the download fails.
            Picasso.get().load(link).placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).into(iv_avatar);
        } else {
            iv_avatar.setImageResource(R.drawable.ic_user_avatar);
        }
    }

    /** The new picture, shown at once from the device; the upload stores the server's key. */
    @Override
    public void onRefreshAvatarProfile(String avatar) {
        // The argument is a device URI string, not a server key, so it is parsed rather than
        // passed to getLink.
        Picasso.get().load(Uri.parse(avatar)).placeholder(R.drawable.ic_user_avatar).into(iv_avatar);
    }

    @Override
    public void onDeleteAvatar() {
        // Routes removal through showAvatar with an empty key instead of the stored one.
        showAvatar("");
    }

    /** The customer's properties, one row each ("Home: 3 bedrooms"); a row opens it to edit. */
    private void getProperties() {
        // Offline, the existing rows are left as they are.
        if (!MainApplication.isConnected) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs for the "customer" side with the stored token and id.
                final GetCustomerProperties response = RequestWrapper.getCustomerProperties("customer", access_token, customer_id, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The rows are cleared before the reply is checked, so a reload never
                        // duplicates them and a failed reload leaves the section empty.
                        ll_properties.removeAllViews();
                        if (response == null || response.getCustomerProperities() == null) {
                            return;
                        }
                        for (CustomerProperities property : response.getCustomerProperities()) {
                            // One row per value; for example "Home" with the values "3 bedrooms"
                            // and "Pool" gives the rows "Home: 3 bedrooms" and "Home: Pool". A
                            // null value list gives no row.
                            for (final CustomerProperities.PropertyValue value : property.getValues() != null ? property.getValues() : new ArrayList<CustomerProperities.PropertyValue>()) {
                                TextView row = (TextView) getLayoutInflater().inflate(R.layout.customer_item_property, ll_properties, false);
                                row.setText(property.getProperty_name() + ": " + value.getCustomer_property_name());
                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CustomerProfileActivity.this, CustomerEditPropertiesActivity.class);
                                        // The edit screen gets the value's ids and its current
                                        // text, so it opens already filled; its return reloads
                                        // this list.
                                        intent.putExtra("properties_id", value.getProperty_id());
                                        intent.putExtra("customer_property_id", value.getCustomer_property_id());
                                        intent.putExtra("customer_property_value", value.getCustomer_property_name());
                                        startActivityForResult(intent, CustomerEditPropertiesActivity.REQUEST_CUSTOMER_EDIT_PROPERTIES_ACTIVITY);
                                    }
                                });
                                ll_properties.addView(row);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /** Asks which of the company's property types to add, then opens its form. */
    private void chooseProperty() {
        // Offline, a tap on "add property" does nothing and shows no message.
        if (!MainApplication.isConnected) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CompanyCustomerPropertiesResponse response = RequestWrapper.getCompanyCustomerProperties(access_token, customer_id, "customer");
                // A missing reply ends the thread with no dialog and no message.
                if (response == null || response.getProperties() == null) {
                    return;
                }
                final ArrayList<CustomerProperties> types = response.getProperties();
                // The names array is parallel to types, so the dialog's index picks the same type
                // from both.
                final String[] names = new String[types.size()];
                for (int i = 0; i < types.size(); i++) {
                    names[i] = types.get(i).getProperty_name();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(CustomerProfileActivity.this)
                                .setTitle(R.string.add_property_label)
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(CustomerProfileActivity.this, CustomerAddPropertiesActivity.class);
                                        // The property type id and its display name go to the add
                                        // screen; its return reloads the properties.
                                        intent.putExtra("properties_id", types.get(which).getProperty_id());
                                        intent.putExtra("property_name", names[which]);
                                        startActivityForResult(intent, CustomerAddPropertiesActivity.REQUEST_CUSTOMER_ADD_PROPERTIES_ACTIVITY);
                                    }
                                })
                                .show();
                    }
                });
            }
        }).start();
    }

    /** The ids of the customer's business profiles. */
    private void getBusinessProfiles() {
        // Offline, the current profile rows stay.
        if (!MainApplication.isConnected) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String access_token = prefs.getString("access_code", "");
        final int customer_id = prefs.getInt("customer_id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every profile is requested, and personal ones are dropped below by their type,
                // ignoring case.
                CustomerSelectProfileResponse response = RequestWrapper.getCustomerSelectProfile(access_token, customer_id, "all");
                final ArrayList<Integer> ids = new ArrayList<>();
                if (response != null && response.getProfiles() != null) {
                    for (CustomerSelectProfileResponse.SelectProfileObject profile : response.getProfiles()) {
                        // Only the ids are kept; ProfilesAdapter works from the ids alone.
                        if (!"personal".equalsIgnoreCase(profile.getProfileType())) {
                            ids.add(profile.getProfileId());
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is replaced even when the list is empty, so a failed reload
                        // clears the old rows.
                        rv_profiles.setAdapter(new ProfilesAdapter(ids, CustomerProfileActivity.this));
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first matching branch runs. A personal-profile result needs code 77 and data,
        // and a property screen that returned 55 or 66 reloads the business profiles, not the
        // properties.
        if (requestCode == REQUEST_PERSONAL_PROFILE && resultCode == 77 && data != null) {
            // The saved profile is set as this screen's result; it reaches the caller only when
            // this screen later finishes.
            setResult(44, data);
        } else if (resultCode == 55 || resultCode == 66 || requestCode == ProfilesAdapter.REQUEST_EDIT_BUSINESS_PROFILE) {
            // Runs for result 55 or 66 from any screen, and for any return from editing a business
            // profile, including a cancel.
            getBusinessProfiles();
        } else if (requestCode == CustomerAddPropertiesActivity.REQUEST_CUSTOMER_ADD_PROPERTIES_ACTIVITY
                || requestCode == CustomerEditPropertiesActivity.REQUEST_CUSTOMER_EDIT_PROPERTIES_ACTIVITY) {
            // Any return from the add or edit property screens reloads the list, whatever the
            // result code.
            getProperties();
        }
    }
}

/*
 * Edits a customer's personal profile, or adds or edits one business profile, depending on intent
 * extras. Its address form can be filled from a place suggestion, a map pick or typed coordinates,
 * each reverse-geocoded through setAddress. onCreate binds views, reads the customer id, token and
 * gateway id from the CUSTOMER_SETTING preferences, and starts one of three background loads whose
 * results reach the form through setProfile or a payment-only path. Network work runs on plain
 * threads that post view changes with runOnUiThread, sharing lat, lon, mState, country_name,
 * contacts, customerPaymentMethods and personalProfile. Saving validates, posts the form, then
 * finishes with a result code.
 */
package au.jallemex.customer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CustomerCustomAttributesResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerAddBillingInfoDataResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorAttribute;
import au.jallemex.app.db.table.ContractorAttributeListValue;
import au.jallemex.app.db.table.CustomerCustomField;
import au.jallemex.app.db.table.CustomerCustomFieldValues;
import au.jallemex.app.db.table.ServiceAttribute;
import au.jallemex.app.db.table.ServiceAttributeValue;
import au.jallemex.app.fragment.WorkAroundMapView;
import au.jallemex.app.interfaces.OnResultsList;
import au.jallemex.customer.activity.paymentgatewaysmethods.AddPaymentMethodAuthorizeNetActivity;
import au.jallemex.customer.activity.paymentgatewaysmethods.AddPaymentMethodEWayActivity;
import au.jallemex.customer.activity.paymentgatewaysmethods.AddPaymentMethodStripeActivity;
import au.jallemex.customer.activity.paymentgatewaysmethods.AddPaymentMethodWePayActivity;
import au.jallemex.customer.activity.paymentgatewaysmethods.AddPaymentMethodWebViewActivity;
import au.jallemex.customer.adapter.CustomerAddProfileContactsAdapter;
import au.jallemex.customer.adapter.CustomerCustomFieldAdapter;
import au.jallemex.customer.adapter.DefaultPaymentAdapter;
import au.jallemex.customer.adapter.GooglePlaceAutoCompleteAdapter;
import au.jallemex.customer.db.ContactDetail;
import au.jallemex.customer.db.PlaceAutocomplete;
import au.jallemex.customer.dialog.CustomerAddProfileContactsDialog;
import au.jallemex.customer.interfaces.IAutoCompletePlaceClickedListener;
import au.jallemex.customer.interfaces.OnAddContact;
import au.jallemex.customer.interfaces.SetDefaultPayment;
import au.jallemex.customer.response.CustomerPersonalBusinessProfileResponse;
import au.jallemex.customer.response.CustomerStatesResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the callback target for its helpers: the payment adapter reports a new
 * default through onSetDefaultPayment, the autocomplete list through onItemClick and onPlaceClick,
 * the map through onMapReady, and the add-contact dialog through onAddContact. One instance serves
 * all three modes, and the mode flags read in onCreate decide which load, validation and save path
 * each action takes.
 */
public class CustomerPersonalBusinessProfileActivity extends CustomerBaseActivity implements SetDefaultPayment, AdapterView.OnItemClickListener, IAutoCompletePlaceClickedListener, OnMapReadyCallback, OnAddContact {
    ViewGroup ll_personal, ll_email_receipts;
    private AutoCompleteTextView autoCompView;
    Button btn_commercial, btn_try_again, btn_residential;
    CustomerCustomFieldAdapter customerCustomFieldAdapter;
    SharedPreferences preferences;
    /**
     * mState and country_name hold the state and country last taken from a loaded profile, a
     * geocoded address or the states spinner. Both go into every save request, and country_name
     * stays empty until one of those sources supplies it.
     */
    String mState, country_name = "", access_token;
    /**
     * True while a save or delete request is in flight, so onBackPressed shows a wait message
     * instead of finishing and the request's result handling is not cut off. Each request path
     * sets it back to false when it ends, whether by success, error or exception.
     */
    boolean isAddEditDelete = false;
    EditText ed_email, ed_post_code, ed_suburb, ed_unit_no, ed_company_name, ed_first_name, ed_last_name, ed_street_name, ed_street_number, ed_lat, ed_lon;
    Toolbar myToolbar;
    RelativeLayout rl_add_payments, rl_company_name, rl_progress_bar;
    RecyclerView rv_payments_method, lv_basic__customer_contacts, rv_custom_field;
    /**
     * Payment methods shown in the list, holding only entries the server did not flag as deleted.
     * It is shared with each DefaultPaymentAdapter built here, so appending to it and calling
     * notifyDataSetChanged updates the visible list; getPaymentMethodForAddBusiness instead swaps
     * in a new list instance with a new adapter.
     */
    ArrayList<CustomerPaymentMethod> customerPaymentMethods = new ArrayList<>();
    DefaultPaymentAdapter defaultPaymentAdapter;
    /**
     * Payment gateway id from preferences, 0 when none is stored. It picks which add-payment
     * screen opens, hides the default-payment section for ids 7 and 10, and must equal a method's
     * payment type before mDefaultPaymentActive reports that method as the default.
     */
    int gateway_payment_id;
    /**
     * Request codes for the two screens started for a result; onActivityResult tells their replies
     * apart by these values, and each reply then carries its own result code.
     */
    public int REQUEST_ADD_PAYMENT_METHOD = 444, REQUEST_PICK_ADDRESS_BY_MAP = 555;
    TextView tv_save, tvBack, ta_back, tv_industry_error, tv_delete_profile, tv_lat_lon_error, tv_state_error;
    IconTextView ta_search;
    /**
     * Together with isEditBusinessProfile this picks the mode: add business, edit business, or
     * personal when both are false. changeToPersonal clears this flag, so later checks then treat
     * the screen as not adding a business.
     */
    boolean isAddBusinessProfile = false;
    boolean isEditBusinessProfile = false;
    /**
     * Business profile to load, edit or delete; it stays -1 unless the intent supplies one, and
     * getPaymentMethodForAddBusiness passes -1 to its adapter because no business profile exists
     * yet.
     */
    int business_profile_id = -1;
    PlacesClient placesClient;
    /**
     * One autocomplete session token is shared by the suggestion adapter and by the place fetch in
     * onPlaceClick, so both requests belong to the same Places session.
     */
    AutocompleteSessionToken token;
    /**
     * Latest suggestions delivered by the autocomplete adapter's callback; onItemClick indexes it
     * by the clicked row position, so it must stay in the same order as the drop-down.
     */
    public ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
    int customer_id;
    /**
     * Country code used to load the states list; it starts at the app's default code and falls
     * back to it whenever a profile or geocoded address has none.
     */
    String mCountry_code = Constants.COUNTRY_NAME_CODE;
    ViewGroup rl_state;
    Spinner sprStates;
    ScrollView sv_customer_edit_pp_profile;
    TextInputLayout tin_email, tin_postcode, tin_street_number, tin_street_name, tin_address, til_first_name, til_last_name, til_company_name;
    ProgressBar pb_save, pb_delete, pb_loading_payment;
    /**
     * The coordinates every save sends and the map marker shows; they change through setLatLon or
     * a map pick, and setLatLon also writes them into ed_lat and ed_lon. Both start at 0, which
     * the validators reject.
     */
    private double lat, lon;
    private GoogleMap mGoogleMap;
    WorkAroundMapView mMapView;
    /**
     * Markers placed so far, keyed by position; addMarker removes every marker in it before adding
     * the new one, so the map shows a single location.
     */
    private Map<LatLng, Marker> map = new HashMap<>();
    TextView tv_pick_by_map;
    /**
     * Contact rows for the personal profile, kept grouped as all mobiles, then all phones, then
     * all emails: setProfile builds it in that order and onAddContact inserts at positions that
     * keep it. Saving maps the rows into numbered form slots by type, at most three of each.
     */
    List<ContactDetail> contacts = new ArrayList<>();
    TextView tvErrorNumber;
    private CustomerAddProfileContactsAdapter contactsAdapter;
    ViewGroup ll_add_contacts;
    ViewGroup ll_error;
    TextView tv_error_msg;
    ImageView img_error_icon;
    TextView tv_error_description;
    /**
     * Profile returned by the last load; setPaymentMethod, onSetDefaultPayment,
     * mDefaultPaymentActive and setDataToObject read or change it, and a successful personal save
     * returns it to the caller. It also holds a loaded business profile, and in add-business mode
     * the personal one.
     */
    CustomerPersonalBusinessProfileResponse.PersonalProfile personalProfile;
    /**
     * allAttributesTemp keeps the custom attribute definitions as the server sent them, while
     * allAttributes holds the list the custom-field adapter shows and getSelectedAttribute sends.
     * setCustomFieldValues rebuilds allAttributes from the kept copy merged with the customer's
     * saved answers.
     */
    ArrayList<ContractorAttribute> allAttributes = new ArrayList<>();
    ArrayList<ContractorAttribute> allAttributesTemp = new ArrayList<>();
    ViewGroup ll_default_payment;

    /**
     * Binds every view first, because the listeners and load paths below read them, then reads
     * preferences and extras, since the mode flags decide which setup and which load run. Map and
     * Places setup come before the address listeners so that suggestions, place fetches and
     * markers have their clients ready when the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_personal_profile);
        CustomerUtils.setHardwareAcceleratedON(getWindow());
        myToolbar = findViewById(R.id.my_toolbar);
        tvBack = findViewById(R.id.tv_back);
        ta_back = findViewById(R.id.ta_back);
        ta_search = findViewById(R.id.ta_search);
        tv_save = findViewById(R.id.tv_save);
        rl_progress_bar = findViewById(R.id.rl_progress_bar);
        ed_email = findViewById(R.id.ed_email);
        ed_post_code = findViewById(R.id.ed_post_code);
        ed_suburb = findViewById(R.id.ed_suburb);
        ed_street_name = findViewById(R.id.ed_street_name);
        ed_street_number = findViewById(R.id.ed_street_number);
        ed_unit_no = findViewById(R.id.ed_unit_no);
        ed_company_name = findViewById(R.id.ed_company_name);
        rv_payments_method = findViewById(R.id.rv_payments_method);
        rl_add_payments = findViewById(R.id.rl_add_payments);
        tin_email = findViewById(R.id.tin_email);
        tin_postcode = findViewById(R.id.tin_postcode);
        tin_address = findViewById(R.id.tin_address);
        tin_street_name = findViewById(R.id.tin_street_name);
        tin_street_number = findViewById(R.id.tin_street_number);
        til_company_name = findViewById(R.id.til_company_name);
        btn_commercial = findViewById(R.id.btn_commercial);
        btn_residential = findViewById(R.id.btn_residential);
        rl_company_name = findViewById(R.id.rl_company_name);
        tv_industry_error = findViewById(R.id.tv_industry_error);
        ta_search.setVisibility(View.GONE);
        tv_delete_profile = findViewById(R.id.tv_delete_profile);
        sv_customer_edit_pp_profile = findViewById(R.id.sv_customer_edit_pp_profile);
        ll_default_payment = findViewById(R.id.ll_default_payment);
        ll_error = findViewById(R.id.ll_error);
        tv_error_msg = findViewById(R.id.tv_error_msg);
        img_error_icon = findViewById(R.id.img_error_icon);
        tv_error_description = findViewById(R.id.tv_error_description);
        btn_try_again = findViewById(R.id.btn_try_again);
        pb_save = findViewById(R.id.pb_save);
        pb_delete = findViewById(R.id.pb_delete);
        pb_loading_payment = findViewById(R.id.pb_loading_payment);
        sprStates = findViewById(R.id.spr_states);
        rl_state = findViewById(R.id.rl_state);
        tv_state_error = findViewById(R.id.tv_state_error);
        tv_lat_lon_error = findViewById(R.id.tv_lat_lon_error);
        mMapView = findViewById(R.id.mapView);
        tv_pick_by_map = findViewById(R.id.tv_pick_by_map);
        ed_lat = findViewById(R.id.ed_lat);
        ed_lon = findViewById(R.id.ed_lon);
        ed_first_name = findViewById(R.id.ed_first_name);
        ed_last_name = findViewById(R.id.ed_last_name);
        til_first_name = findViewById(R.id.til_first_name);
        til_last_name = findViewById(R.id.til_last_name);
        tvErrorNumber = findViewById(R.id.tv_error_number);
        lv_basic__customer_contacts = findViewById(R.id.lv_basic__customer_contacts);
        ll_add_contacts = findViewById(R.id.ll_add_contacts);
        rv_custom_field = findViewById(R.id.rv_custom_field);
        ll_personal = findViewById(R.id.ll_personal);
        ll_email_receipts = findViewById(R.id.ll_email_receipts);
        setSupportActionBar(myToolbar);
        // Preference values are read with fallbacks, customer_id -1, gateway 0 and an empty token
        // when absent, and those fallbacks are then sent as they are in every request.
        preferences = this.getSharedPreferences("CUSTOMER_SETTING", 0);
        customer_id = preferences.getInt("customer_id", -1);
        gateway_payment_id = preferences.getInt("gateway_payment_id", 0);
        access_token = preferences.getString("access_code", "");
        // Missing extras leave both mode flags false and the id at -1, which runs the
        // personal-profile path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isAddBusinessProfile = bundle.getBoolean("isAddBusinessProfile");
            isEditBusinessProfile = bundle.getBoolean("isEditBusinessProfile");
            business_profile_id = bundle.getInt("business_profile_id");
        }
        if (gateway_payment_id == 7 || gateway_payment_id == 10) {
            ll_default_payment.setVisibility(View.GONE);
        } else {
            ll_default_payment.setVisibility(View.VISIBLE);
        }
        // A map setup failure is only logged, so the rest of the form still works without the map.
        try {
            setMapView();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Places must be initialized before a client is created; the check skips repeat setup when
        // the process has already done it.
        if (!Places.isInitialized())
            Places.initialize(getApplicationContext(), MainApplication.getGoogleMapsAPIKey());

        placesClient = Places.createClient(this);
        token = AutocompleteSessionToken.newInstance();
        autoCompView = findViewById(R.id.autoCompleteTextView);
        // The adapter fetches suggestions limited to the app's default country code and hands each
        // new list to this callback, which refills resultList in place so onItemClick can look up
        // the clicked item by position.
        autoCompView.setAdapter(new GooglePlaceAutoCompleteAdapter(this, R.id.item_autocomplete_text, R.layout.item_auto_complete, placesClient, token, null, Constants.COUNTRY_NAME_CODE, new OnResultsList() {
            @Override
            public void onAddList(ArrayList<PlaceAutocomplete> resultList) {
                CustomerPersonalBusinessProfileActivity.this.resultList.clear();
                CustomerPersonalBusinessProfileActivity.this.resultList.addAll(resultList);
            }
        }));
        autoCompView.setOnItemClickListener(this);
        rv_payments_method.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_payments_method.setNestedScrollingEnabled(false);
        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow is disabled before acting to absorb double taps and then passed
                // to CustomerUtils.enableClick; onBackPressed still refuses to leave while a
                // request runs.
                ta_back.setEnabled(false);
                CustomerUtils.enableClick(ta_back);
                onBackPressed();
            }
        });
        // Add mode shows the business layout and loads only the personal payment methods, since no
        // business profile exists yet; edit mode loads the business profile; personal mode also
        // sets up the contacts and custom-field lists and loads the personal profile.
        if (isAddBusinessProfile) {
            tvBack.setText(getResources().getString(R.string.business_profile));
            // The residential toggle is disabled in both business modes, so the screen cannot
            // switch to personal there.
            btn_residential.setEnabled(false);
            changeToBusiness();
            getPaymentMethodForAddBusiness();
        } else if (isEditBusinessProfile) {
            btn_residential.setEnabled(false);
            tvBack.setText(getResources().getString(R.string.business_profile));
            changeToBusiness();
            getBusinessProfile();
        } else {
            tvBack.setText(getResources().getString(R.string.personal_profile));
            ll_personal.setVisibility(View.VISIBLE);
            ll_email_receipts.setVisibility(View.GONE);
            // Nested scrolling is turned off on both lists because they sit inside the form's
            // ScrollView, which scrolls them along with the page.
            lv_basic__customer_contacts.setNestedScrollingEnabled(false);
            lv_basic__customer_contacts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            rv_custom_field.setNestedScrollingEnabled(false);
            rv_custom_field.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            ll_add_contacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add-contact row is disabled while the dialog is shown, then passed to
                    // enableClick; the dialog reports the new contact back through onAddContact.
                    ll_add_contacts.setEnabled(false);
                    try {
                        new CustomerAddProfileContactsDialog().show(getSupportFragmentManager(), "CustomerAddProfileContactsDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    CustomerUtils.enableClick(ll_add_contacts);

                }
            });
            getPersonalProfile();
        }
        ed_lat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reverse geocoding runs only when focus leaves the field and both coordinate
                // fields hold at least three characters, so a partial entry such as "-3" is not
                // looked up, while "-33" with "151" is, parsed through CustomerUtils.ParseDouble.
                if (!hasFocus) {
                    if (ed_lat.getText().toString() != null && ed_lat.getText().toString().length() >= 3
                            && ed_lon.getText().toString() != null && ed_lon.getText().toString().length() >= 3) {
                        setAddress(CustomerUtils.ParseDouble(ed_lat.getText().toString()), CustomerUtils.ParseDouble(ed_lon.getText().toString()));
                    }
                }
            }
        });
        ed_lon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ed_lat.getText().toString() != null && ed_lat.getText().toString().length() >= 3 && ed_lon.getText().toString() != null && ed_lon.getText().toString().length() >= 3) {
                        setAddress(CustomerUtils.ParseDouble(ed_lat.getText().toString()), CustomerUtils.ParseDouble(ed_lon.getText().toString()));
                    }
                }
            }
        });
        // When the keyboard closes while a coordinate field has focus, focus moves to the
        // street-number field; losing focus then fires the listeners above, so hiding the keyboard
        // also starts the geocode lookup.
        KeyboardVisibilityEvent.setEventListener(CustomerPersonalBusinessProfileActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    if (ed_lat.isFocused()) {
                        ed_street_number.requestFocus();
                    } else if (ed_lon.hasFocus()) {
                        ed_street_number.requestFocus();
                    }
                }
            }
        });
        tv_pick_by_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map picker opens at the current coordinates and replies with result code 55
                // and new coordinates, handled in onActivityResult.
                Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, SearchAddressOnMapActivity.class);
                intent.putExtra("latitude", lat);
                intent.putExtra("longitude", lon);
                intent.putExtra("isFromSearch", true);
                intent.putExtra("place_type", "profile");
                startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);
            }
        });
        rl_add_payments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // contact_type and business_name tell the add-payment screen whose card it is;
                    // business_name stays empty for personal profiles and takes the typed company
                    // name in business modes.
                    String contact_type, business_name = "";
                    if (!isAddBusinessProfile && !isEditBusinessProfile) {
                        contact_type = getString(R.string.personal_);
                    } else {
                        contact_type = getString(R.string.business_);
                        business_name = ed_company_name.getText().toString();
                    }
                    if (MainApplication.isConnected) {
                        // Gateway 0 means no gateway was stored, so an error dialog is shown
                        // instead of opening a screen. Ids 3, 5, 6 and 8 each open their own
                        // add-payment activity, and any other id falls through to the web-view
                        // one, all started with REQUEST_ADD_PAYMENT_METHOD.
                        if (gateway_payment_id == 0) {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.company_did_not_have_eway_account));
                        } else if (gateway_payment_id == 3) {
                            Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, AddPaymentMethodEWayActivity.class);
                            intent.putExtra("contact_type", contact_type);
                            intent.putExtra("business_name", business_name);
                            startActivityForResult(intent, REQUEST_ADD_PAYMENT_METHOD);
                        } else if (gateway_payment_id == 5) {
                            Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, AddPaymentMethodStripeActivity.class);
                            intent.putExtra("contact_type", contact_type);
                            intent.putExtra("business_name", business_name);
                            startActivityForResult(intent, REQUEST_ADD_PAYMENT_METHOD);
                        } else if (gateway_payment_id == 6) {
                            Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, AddPaymentMethodWePayActivity.class);
                            intent.putExtra("contact_type", contact_type);
                            intent.putExtra("business_name", business_name);
                            startActivityForResult(intent, REQUEST_ADD_PAYMENT_METHOD);
                        } else if (gateway_payment_id == 8) {
                            Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, AddPaymentMethodAuthorizeNetActivity.class);
                            intent.putExtra("contact_type", contact_type);
                            intent.putExtra("business_name", business_name);
                            startActivityForResult(intent, REQUEST_ADD_PAYMENT_METHOD);
                        } else {
                            Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, AddPaymentMethodWebViewActivity.class);
                            intent.putExtra("contact_type", contact_type);
                            intent.putExtra("business_name", business_name);
                            startActivityForResult(intent, REQUEST_ADD_PAYMENT_METHOD);
                        }
                    } else MsgWrapper.MsgNoInternetConnection();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (MainApplication.isConnected) {
                        // The commercial toggle's selected state, set by changeToBusiness, chooses
                        // business validation; add and edit are then told apart by the flags, so
                        // with the toggle selected but neither flag set nothing is saved.
                        // Unselected, personal validation runs and the personal form is posted.
                        if (btn_commercial.isSelected()) {
                            if (checkBusinessValidation()) {
                                if (isAddBusinessProfile) {
                                    saveAddBusinessData();
                                } else if (isEditBusinessProfile) {
                                    saveEditBusinessData();
                                }
                            }
                        } else {
                            if (checkValidation()) {
                                savePersonalProfileData();
                            }
                        }
                    } else MsgWrapper.MsgNoInternetConnection();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
        // The commercial toggle is inert, disabled with an empty listener; business mode is
        // entered only from onCreate through changeToBusiness.
        btn_commercial.setEnabled(false);
        btn_commercial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btn_residential.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToPersonal();
            }
        });
        // Delete asks for confirmation first; the dialog's positive button is what calls
        // deleteBusinessProfile.
        tv_delete_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteBusinessProfileDialog();
            }
        });
    }

    /**
     * Drives the map view's lifecycle by hand with onCreate and onResume, then requests the map;
     * onMapReady receives it later and stores it in mGoogleMap. Until then mGoogleMap is null, and
     * addMarker calls fail inside its own catch.
     */
    private void setMapView() {
        try {
            mMapView.onCreate(null);
            if (mMapView != null) {
                mMapView.onResume();
            }
            MapsInitializer.initialize(MainApplication.sLastActivity.getApplicationContext());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        if (mMapView != null)
            mMapView.getMapAsync(this);
    }

    /**
     * Handles replies from the add-payment screen and the map picker. Code 33 turns the returned
     * billing data into a CustomerPaymentMethod appended to the shared list, which needs
     * defaultPaymentAdapter to exist already; code 44 reloads all methods from the server instead;
     * code 55 from the map picker stores the new point and geocodes it. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_PAYMENT_METHOD) {
            if (resultCode == 33) {
                CustomerAddBillingInfoDataResponse paymentMethod = (CustomerAddBillingInfoDataResponse) data.getSerializableExtra("payment_method");
                CustomerPaymentMethod paymentMethod1 = new CustomerPaymentMethod();
                paymentMethod1.setCard_holder(paymentMethod.getCardHolder());
                paymentMethod1.setCard_title(paymentMethod.getCardTitle());
                paymentMethod1.setCard_type(paymentMethod.getCardType());
                paymentMethod1.setExpiry_month(paymentMethod.getExpiryMonth());
                paymentMethod1.setExpiry_year(paymentMethod.getExpiryYear());
                paymentMethod1.setId(paymentMethod.getId());
                paymentMethod1.setMasked_card(paymentMethod.getMaskedCard());
                paymentMethod1.setPayment_type_id(paymentMethod.getPayment_type_id());
                customerPaymentMethods.add(paymentMethod1);
                defaultPaymentAdapter.notifyDataSetChanged();
            } else if (resultCode == 44) {
                setPaymentMethod();
            }
        } else if (requestCode == REQUEST_PICK_ADDRESS_BY_MAP) {
            if (resultCode == 55) {
                if (data != null) {
                    lat = data.getDoubleExtra("latitude", 0.0);
                    lon = data.getDoubleExtra("longitude", 0.0);
                    setAddress(lat, lon);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The geocoder call in Utils.getAddress blocks, so it runs on a plain thread. The fields
     * and the map are then filled on the UI thread.
     */
    private void setAddress(double lat, double lon) {
        // The reverse-geocode lookup runs on a new thread; the lat and lon used below are this
        // method's parameters, which shadow the fields until setLatLon stores them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = Utils.getAddress(CustomerPersonalBusinessProfileActivity.this, lat, lon);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (address != null) {
                            // address2 builds the search-box text from number, street and
                            // postcode, separated by spaces; for example number "12", street "Main
                            // Road" and postcode "4000" give "12 Main Road 4000". Suburb and state
                            // are kept in their own fields only.
                            StringBuilder address2 = new StringBuilder();
                            if (address.getSubThoroughfare() != null) {
                                ed_street_number.setText(CustomerUtils.decodeRequestObjects(address.getSubThoroughfare()));
                                address2.append(address.getSubThoroughfare());
                            } else
                                ed_street_number.setText("");
                            if (address.getThoroughfare() != null) {
                                ed_street_name.setText(CustomerUtils.decodeRequestObjects(address.getThoroughfare()));
                                address2.append(" ");
                                address2.append(address.getThoroughfare());
                            } else
                                ed_street_name.setText("");
                            if (address.getLocality() != null) {
                                ed_suburb.setText(CustomerUtils.decodeRequestObjects(address.getLocality()));
                            } else
                                ed_suburb.setText("");
                            // State and country name are overwritten only when the geocoder
                            // returns them, so earlier values survive an address without them; the
                            // country code instead falls back to the default.
                            if (address.getAdminArea() != null) {
                                mState = address.getAdminArea();
                            }
                            if (address.getPostalCode() != null) {
                                ed_post_code.setText(CustomerUtils.decodeRequestObjects(address.getPostalCode()));
                                address2.append(" ");
                                address2.append(address.getPostalCode());
                            } else
                                ed_post_code.setText("");
                            if (address.getCountryName() != null) {
                                country_name = address.getCountryName();
                            }
                            if (address.getCountryCode() != null) {
                                mCountry_code = address.getCountryCode();
                            } else
                                mCountry_code = Constants.COUNTRY_NAME_CODE;

                            autoCompView.setText(CustomerUtils.decodeRequestObjects(address2.toString()));
                            autoCompView.dismissDropDown();
                            // The states spinner is reloaded for the new country so the geocoded
                            // state can be selected in it.
                            setStates(mState, mCountry_code);
                        } else {
                            setStates(mState, mCountry_code);
                            ed_street_number.setText("");
                            ed_street_name.setText("");
                            ed_suburb.setText("");
                            ed_post_code.setText("");
                            autoCompView.setText("");
                            mState = "";
                        }
                        // In both cases the point itself is stored and marked on the map, so the
                        // saved location is the one picked even when geocoding found nothing.
                        setLatLon(lat, lon);
                        addMarker(mGoogleMap, lat, lon);
                    }
                });
            }
        }).start();
    }

    /**
     * Reloads the personal profile to refresh the payment methods after an add-payment screen
     * replies with code 44. It writes the server's full list into personalProfile, keeps only
     * undeleted methods in customerPaymentMethods, and replaces the adapter using the server's
     * default id. A null response or missing basic profile leaves everything as it was.
     */
    private void setPaymentMethod() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerPersonalBusinessProfileResponse response = RequestWrapper.getCustomerPersonalProfile(customer_id, access_token, "personal");
                if (response != null && response.getBasicProfile() != null) {
                    customerPaymentMethods.clear();
                    if (response.getBasicProfile().getCustomerPaymentMethods() != null) {
                        personalProfile.setCustomerPaymentMethods(response.getBasicProfile().getCustomerPaymentMethods());
                        for (int i = 0; i < response.getBasicProfile().getCustomerPaymentMethods().size(); i++) {
                            if (!response.getBasicProfile().getCustomerPaymentMethods().get(i).getIsDeleted())
                                customerPaymentMethods.add(response.getBasicProfile().getCustomerPaymentMethods().get(i));
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            defaultPaymentAdapter = new DefaultPaymentAdapter(CustomerPersonalBusinessProfileActivity.this, customerPaymentMethods, response.getBasicProfile().getDefault_payment_method_id(), customer_id, isEditBusinessProfile, isAddBusinessProfile, business_profile_id);
                            rv_payments_method.setAdapter(defaultPaymentAdapter);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the personal profile on a background thread and passes it to setProfile, with the
     * full-screen progress covering the form meanwhile. A missing profile or an exception shows
     * the server-error view, and no connection shows the offline view, each after wiring the
     * try-again button to call this method again once connectivity returns.
     */
    private void getPersonalProfile() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        CustomerPersonalBusinessProfileResponse Presponse = RequestWrapper.getCustomerPersonalProfile(customer_id, access_token, "personal");
                        // A non-null response must also be authorized; an unauthorized reply takes
                        // the same server-error path as a failed one.
                        if (Presponse != null && Presponse.getAuthrezed()) {
                            personalProfile = Presponse.getBasicProfile();
                            if (personalProfile != null) {
                                // Progress is hidden before setProfile posts its work, so the form
                                // is visible when the fields are filled.
                                dismissProgress();
                                setProfile(personalProfile);
                            } else {
                                btn_try_again.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (MainApplication.isConnected)
                                            getPersonalProfile();
                                    }
                                });
                                showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                            }
                        } else {
                            btn_try_again.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainApplication.isConnected)
                                        getPersonalProfile();
                                }
                            });
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        btn_try_again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainApplication.isConnected)
                                    getPersonalProfile();
                            }
                        });
                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            btn_try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainApplication.isConnected)
                        getPersonalProfile();
                }
            });
            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.No_Connection), MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));
        }
    }

    /**
     * Same loading flow as getPersonalProfile, but for the business profile named by
     * business_profile_id, and its try-again button calls this method instead.
     */
    private void getBusinessProfile() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        CustomerPersonalBusinessProfileResponse Bresponse = RequestWrapper.getCustomerBusinessProfile(access_token, customer_id, "business", business_profile_id);
                        if (Bresponse != null && Bresponse.getAuthrezed()) {
                            personalProfile = Bresponse.getBasicProfile();
                            if (personalProfile != null) {
                                dismissProgress();
                                setProfile(personalProfile);
                            }
                        } else {
                            dismissProgress();
                            btn_try_again.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainApplication.isConnected)
                                        getBusinessProfile();
                                }
                            });
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        }
                    } catch (Exception e) {
                        dismissProgress();
                        btn_try_again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainApplication.isConnected)
                                    getBusinessProfile();
                            }
                        });
                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            btn_try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainApplication.isConnected)
                        getBusinessProfile();
                }
            });
            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.No_Connection), MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));
        }
    }

    /**
     * Fills the form from a loaded profile on the UI thread. Personal mode first builds the
     * contact rows and starts the custom-field load; all modes then fill the address fields,
     * company name when its row is shown, payment methods, coordinates, country and state, and
     * finally place the marker. An exception is logged and leaves the form partly filled.
     */
    private void setProfile(CustomerPersonalBusinessProfileResponse.PersonalProfile personalProfile) {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAddBusinessProfile && !isEditBusinessProfile) {
                        ed_first_name.setText(personalProfile.getFirst_name());
                        ed_last_name.setText(personalProfile.getLast_name());
                        if (personalProfile.getMobile1() != null && !personalProfile.getMobile1().trim().equalsIgnoreCase("")) {
                          // CustomerUtils.fixViewMobilePhoneNumber splits the stored number: with
                          // two or more parts, part 1 becomes the row value and part 0 the sixth
                          // constructor argument, otherwise part 0 is the value and that argument
                          // is empty. Mobiles are added before phones and phones before emails,
                          // which onAddContact's insert positions rely on.
                          String[] mobile = CustomerUtils.fixViewMobilePhoneNumber(personalProfile.getMobile1());
                            if(mobile.length>1)
                            contacts.add(new ContactDetail(ContactDetail.Type.MOBILE, 10, true, mobile[1],0,mobile[0],false));
                            else
                                contacts.add(new ContactDetail(ContactDetail.Type.MOBILE, 10, true, mobile[0],0,"",false));
                        }
                        if (personalProfile.getMobile2() != null && !personalProfile.getMobile2().trim().equalsIgnoreCase("")) {
                            String[] mobile = CustomerUtils.fixViewMobilePhoneNumber(personalProfile.getMobile2());
                            if(mobile.length>1)
                                contacts.add(new ContactDetail(ContactDetail.Type.MOBILE,  10, true, mobile[1],0,mobile[0],false));
                            else
                                contacts.add(new ContactDetail(ContactDetail.Type.MOBILE,  10, true, mobile[0],0,"",false));
                        }
                        if (personalProfile.getMobile3() != null && !personalProfile.getMobile3().trim().equalsIgnoreCase("")) {
                            String[] mobile = CustomerUtils.fixViewMobilePhoneNumber(personalProfile.getMobile3());
                            if(mobile.length>1)
                                contacts.add(new ContactDetail(ContactDetail.Type.MOBILE, 10, true, mobile[1],0,mobile[0],false));
                            else
                                contacts.add(new ContactDetail(ContactDetail.Type.MOBILE, 10, true, mobile[0],0,"",false));
                        }
                        if (personalProfile.getPhone1() != null && !personalProfile.getPhone1().trim().equalsIgnoreCase("")) {
                            String[] phone = CustomerUtils.fixViewMobilePhoneNumber(personalProfile.getPhone1());
                            if(phone.length>1)
                                contacts.add(new ContactDetail(ContactDetail.Type.PHONE,  10, true, phone[1],0,phone[0],false));
                            else
                                contacts.add(new ContactDetail(ContactDetail.Type.PHONE,  10, true, phone[0],0,"",false));
                        }
                        if (personalProfile.getPhone2() != null && !personalProfile.getPhone2().trim().equalsIgnoreCase("")) {
                            String[] phone = CustomerUtils.fixViewMobilePhoneNumber(personalProfile.getPhone2());
                            if(phone.length>1)
                                contacts.add(new ContactDetail(ContactDetail.Type.PHONE,  10, true, phone[1],0,phone[0],false));
                            else
                                contacts.add(new ContactDetail(ContactDetail.Type.PHONE,  10, true, phone[0],0,"",false));
                        }
                        if (personalProfile.getPhone3() != null && !personalProfile.getPhone3().trim().equalsIgnoreCase("")) {
                            String[] phone = CustomerUtils.fixViewMobilePhoneNumber(personalProfile.getPhone3());
                            if(phone.length>1)
                                contacts.add(new ContactDetail(ContactDetail.Type.PHONE,  10, true, phone[1],0,phone[0],false));
                            else
                                contacts.add(new ContactDetail(ContactDetail.Type.PHONE,  10, true, phone[0],0,"",false));
                        }
                        if (personalProfile.getEmail1() != null && !personalProfile.getEmail1().trim().equalsIgnoreCase("")) {
                            contacts.add(new ContactDetail(ContactDetail.Type.EMAIL,  10, true, personalProfile.getEmail1(),0,"",false));
                        }
                        // The first email is also handed to the contacts adapter on its own, as an
                        // empty string when the profile has none.
                        String primaryEmail = personalProfile.getEmail1() != null ? personalProfile.getEmail1() : "";
                        if (personalProfile.getEmail2() != null && !personalProfile.getEmail2().trim().equalsIgnoreCase("")) {
                            contacts.add(new ContactDetail(ContactDetail.Type.EMAIL,  10, true,  personalProfile.getEmail2(),0,"",false));
                        }
                        if (personalProfile.getEmail3() != null && !personalProfile.getEmail3().trim().equalsIgnoreCase("")) {
                            contacts.add(new ContactDetail(ContactDetail.Type.EMAIL,  10, true, personalProfile.getEmail3(),0,"",false));
                        }
                        contactsAdapter = new CustomerAddProfileContactsAdapter(CustomerPersonalBusinessProfileActivity.this, contacts, primaryEmail);
                        lv_basic__customer_contacts.setAdapter(contactsAdapter);
                        getCustomFieldData(personalProfile.getCustomFields());
                    }
                    ed_email.setText(CustomerUtils.decodeRequestObjects(personalProfile.getEmail1()));
                    ed_unit_no.setText(CustomerUtils.decodeRequestObjects(personalProfile.getUnit_lot_number()));
                    ed_street_number.setText(CustomerUtils.decodeRequestObjects(personalProfile.getStreet_number()));
                    ed_street_name.setText(CustomerUtils.decodeRequestObjects(personalProfile.getStreet_address()));
                    // The search box shows "unit/number street" when a unit is set, so unit "3",
                    // number "12" and street "Main Road" give "3/12 Main Road"; without a unit it
                    // is just "12 Main Road".
                    if (personalProfile.getUnit_lot_number() != null && personalProfile.getUnit_lot_number().trim().length() > 0) {
                        String address = CustomerUtils.decodeRequestObjects(personalProfile.getUnit_lot_number()) + "/" + CustomerUtils.decodeRequestObjects(personalProfile.getStreet_number()+ " " +personalProfile.getStreet_address());
                        autoCompView.setText(address);
                    } else {
                        autoCompView.setText(CustomerUtils.decodeRequestObjects(personalProfile.getStreet_number()+ " " +personalProfile.getStreet_address()));
                    }
                    autoCompView.dismissDropDown();
                    ed_suburb.setText(CustomerUtils.decodeRequestObjects(personalProfile.getSuburb()));
                    ed_post_code.setText(CustomerUtils.decodeRequestObjects(personalProfile.getPostcode()));
                    if (ed_company_name.getVisibility() == View.VISIBLE) {
                        ed_company_name.setText(CustomerUtils.decodeRequestObjects(personalProfile.getBusiness_name()));
                    }
                    // The shared list is cleared and refilled rather than replaced, so adapters
                    // already holding it see the same data.
                    customerPaymentMethods.clear();
                    // A profile with no payment-method list shows no methods, and the rest of the
                    // form is still filled.
                    if (personalProfile.getCustomerPaymentMethods() != null) {
                        for (int i = 0; i < personalProfile.getCustomerPaymentMethods().size(); i++) {
                            if (!personalProfile.getCustomerPaymentMethods().get(i).getIsDeleted())
                                customerPaymentMethods.add(personalProfile.getCustomerPaymentMethods().get(i));
                        }
                    }
                    defaultPaymentAdapter = new DefaultPaymentAdapter(CustomerPersonalBusinessProfileActivity.this, customerPaymentMethods, personalProfile.getDefault_payment_method_id(), customer_id, isEditBusinessProfile, isAddBusinessProfile, business_profile_id);
                    rv_payments_method.setAdapter(defaultPaymentAdapter);

                    // setLatLon stores the coordinates in the fields that addMarker reads at the
                    // end, so the marker lands on the loaded point; if the map is not ready yet,
                    // onMapReady places it later from the same fields.
                    setLatLon(personalProfile.getLat(), personalProfile.getLon());
                    if (personalProfile.getCountry_name() != null && !personalProfile.getCountry_name().trim().equalsIgnoreCase("")) {
                        country_name = personalProfile.getCountry_name();
                    }
                    if (personalProfile.getCountry_code() != null && !personalProfile.getCountry_code().trim().equalsIgnoreCase("")) {
                        mCountry_code = personalProfile.getCountry_code();
                    } else
                        mCountry_code = Constants.COUNTRY_NAME_CODE;
                    // An empty profile state leaves mState as it was; setStates then loads that
                    // country's states and selects mState.
                    if (personalProfile.getState() != null && !personalProfile.getState().trim().equalsIgnoreCase("")) {
                        mState = personalProfile.getState();
                    }
                    setStates(mState, mCountry_code);
                    addMarker(mGoogleMap, lat, lon);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * For a new business profile, loads the personal profile only to show the customer's existing
     * payment methods, with a small progress over the payment list instead of the full-screen one.
     * It sets personalProfile from that response, so mDefaultPaymentActive and onSetDefaultPayment
     * work from the personal default. Failures show the error view with a retry that calls this
     * method.
     */
    private void getPaymentMethodForAddBusiness() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPaymentProgress();
                        CustomerPersonalBusinessProfileResponse Presponse = RequestWrapper.getCustomerPersonalProfile(customer_id, access_token, "personal");
                        if (Presponse != null && Presponse.getAuthrezed()) {
                            personalProfile = Presponse.getBasicProfile();
                            if (personalProfile != null) {
                                dismissPaymentProgress();
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A fresh list replaces the field and goes to the new
                                        // adapter; -1 is passed as the business id because the
                                        // profile is not created yet.
                                        customerPaymentMethods = new ArrayList<>();
                                        if (personalProfile.getCustomerPaymentMethods() != null) {
                                            for (int i = 0; i < personalProfile.getCustomerPaymentMethods().size(); i++) {
                                                if (!personalProfile.getCustomerPaymentMethods().get(i).getIsDeleted())
                                                    customerPaymentMethods.add(personalProfile.getCustomerPaymentMethods().get(i));
                                            }
                                        }
                                        defaultPaymentAdapter = new DefaultPaymentAdapter(CustomerPersonalBusinessProfileActivity.this, customerPaymentMethods, personalProfile.getDefault_payment_method_id(), customer_id, isEditBusinessProfile, isAddBusinessProfile, -1);
                                        rv_payments_method.setAdapter(defaultPaymentAdapter);
                                    }
                                });
                            }
                        } else {
                            btn_try_again.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (MainApplication.isConnected)
                                        getPaymentMethodForAddBusiness();
                                }
                            });
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        }
                        dismissPaymentProgress();
                    } catch (Exception e) {
                        btn_try_again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainApplication.isConnected)
                                    getPaymentMethodForAddBusiness();
                            }
                        });
                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        dismissPaymentProgress();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            btn_try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainApplication.isConnected)
                        getPaymentMethodForAddBusiness();
                }
            });
            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.No_Connection), MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));
        }
    }

    /**
     * Deletes the current business profile after the confirm dialog. Progress and isAddEditDelete
     * are set before the thread starts, so back presses are blocked from the outset. Success
     * finishes with result code 66 carrying the id and the server message; an error response shows
     * its message in a snackbar. Buttons are re-enabled and progress hidden after any outcome.
     */
    private void deleteBusinessProfile() {
        if (MainApplication.isConnected) {
            MsgWrapper.showRingProgress(pb_delete, tv_delete_profile);
            isAddEditDelete = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        changeSubmitButtonState(false);
                        MsgTypeResponse response = RequestWrapper.deleteBusinessCustomerProfile(access_token, customer_id, business_profile_id);
                        if (response != null) {
                            MsgWrapper.dismissRingProgress(pb_delete, tv_delete_profile);
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only success and error types are handled; any other type
                                    // leaves the screen open and falls through to re-enabling the
                                    // buttons.
                                    switch (response.getType()) {
                                        case success:
                                            Intent i = new Intent();
                                            i.putExtra("business_profile_id", business_profile_id);
                                            i.putExtra("msg", response.getMsg());
                                            setResult(66, i);
                                            finish();
                                            break;
                                        case error:
                                            MsgWrapper.showSnackBar(tvBack, response.getMsg());
                                            break;
                                    }
                                }
                            });
                        } else
                            MsgWrapper.MsgServerErrors();
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_delete, tv_delete_profile);
                        isAddEditDelete = false;
                    } catch (Exception e) {
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_delete, tv_delete_profile);
                        isAddEditDelete = false;
                        MsgWrapper.MsgServerErrors();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Offline, nothing was disabled yet; the buttons are re-enabled anyway and a
            // no-connection message is shown.
            changeSubmitButtonState(true);
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Posts the personal profile as form fields from a background thread, reading the current
     * field values, coordinates, state, country, contacts and custom attributes. On success the
     * local profile object is updated to match and returned with result code 77; an error response
     * shows its message, and a null response a server error.
     */
    private void savePersonalProfileData() {
        if (MainApplication.isConnected) {
            MsgWrapper.showRingProgress(pb_save, tv_save);
            isAddEditDelete = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        changeSubmitButtonState(false);
                        int i;
                        String unit_number = ed_unit_no.getText().toString();
                        String street_number = ed_street_number.getText().toString();
                        String street_name = ed_street_name.getText().toString();
                        String sub_urb = ed_suburb.getText().toString();
                        String post_code = ed_post_code.getText().toString();
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        formBuilder.add("access_token", access_token);
                        formBuilder.add("customer_id", customer_id + "");
                        // Title, the second and third name sets, fax and PO box are always sent
                        // fixed or blank; only the first name pair comes from the form.
                        formBuilder.add("title", "mr");
                        formBuilder.add("first_name", ed_first_name.getText().toString() + "");
                        formBuilder.add("last_name", ed_last_name.getText().toString() + "");
                        formBuilder.add("title2", "");
                        formBuilder.add("first_name2", "");
                        formBuilder.add("last_name2", "");
                        formBuilder.add("title3", "");
                        formBuilder.add("first_name3", "");
                        formBuilder.add("last_name3", "");
                        formBuilder.add("fax", "");
                        formBuilder.add("unit_lot_number", unit_number + "");
                        formBuilder.add("street_number", street_number + "");
                        formBuilder.add("street_address", street_name + "");
                        formBuilder.add("suburb", sub_urb + "");
                        formBuilder.add("postcode", post_code + "");
                        formBuilder.add("po_box", "");
                        // country_name stays empty when no profile or address gave one. mState is
                        // set here, since validation requires a state.
                        formBuilder.add("country", country_name);
                        formBuilder.add("state", mState);
                        formBuilder.add("lat", "" + lat);
                        formBuilder.add("lon", "" + lon);
                        // Contacts go into numbered slots by type in list order, three at most per
                        // type: rows [mobile A, mobile B, phone C, email D] give mobile1=A,
                        // mobile2=B, phone1=C and email1=D, and the unused slots are not sent at
                        // all. A fourth row of one type is skipped by the continue without
                        // advancing its counter.
                        int mobile_index = 0;
                        int phone_index = 0;
                        int email_index = 0;
                        for (i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).getType() == ContactDetail.Type.MOBILE) {
                                if (mobile_index == 0) {
                                    formBuilder.add("mobile1", CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                                } else if (mobile_index == 1) {
                                    formBuilder.add("mobile2", CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                                } else if (mobile_index == 2) {
                                    formBuilder.add("mobile3", CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                                } else {
                                    continue;
                                }
                                mobile_index++;
                            } else if (contacts.get(i).getType() == ContactDetail.Type.PHONE) {
                                if (phone_index == 0) {
                                    formBuilder.add("phone1", CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                                } else if (phone_index == 1) {
                                    formBuilder.add("phone2", CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                                } else if (phone_index == 2) {
                                    formBuilder.add("phone3", CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                                } else {
                                    continue;
                                }
                                phone_index++;
                            } else if (contacts.get(i).getType() == ContactDetail.Type.EMAIL) {
                                if (email_index == 0) {
                                    formBuilder.add("email1", contacts.get(i).getValue());
                                } else if (email_index == 1) {
                                    formBuilder.add("email2", contacts.get(i).getValue());
                                } else if (email_index == 2) {
                                    formBuilder.add("email3", contacts.get(i).getValue());
                                } else {
                                    continue;
                                }
                                email_index++;
                            }
                        }
                        // Custom field answers are sent as one JSON array string built by
                        // getSelectedAttribute.
                        formBuilder.add("attributes", getSelectedAttribute().toString());

                        MsgTypeResponse response = RequestWrapper.editPersonalCustomerProfile(formBuilder);
                        if (response != null) {
                            switch (response.getType()) {
                                case success:
                                    // The local profile is updated before it goes into the result
                                    // intent, so the caller receives what was just saved together
                                    // with the custom fields the server returned.
                                    setDataToObject(response.getCustomFields());
                                    Intent intent = new Intent();
                                    intent.putExtra("personalProfile", personalProfile);
                                    intent.putExtra("msg", response.getMsg());
                                    setResult(77, intent);
                                    finish();
                                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(tvBack, response.getMsg());
                                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                                    break;
                            }
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        isAddEditDelete = false;
                    } catch (Exception e) {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        MsgWrapper.MsgServerErrors();
                        isAddEditDelete = false;
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Mirrors a successful personal save into personalProfile. All nine contact slots are blanked
     * first so removed contacts do not linger, then refilled by the same slot rules the request
     * used, so the object matches what was posted. Address, state, country and coordinates are
     * copied from the form and fields; an exception is logged and stops the copy where it
     * occurred.
     */
    private void setDataToObject(ArrayList<CustomerCustomField> data) {
        try {
            personalProfile.setFirst_name(ed_first_name.getText().toString());
            personalProfile.setLast_name(ed_last_name.getText().toString());
            personalProfile.setMobile1("");
            personalProfile.setMobile2("");
            personalProfile.setMobile3("");
            personalProfile.setPhone1("");
            personalProfile.setPhone2("");
            personalProfile.setPhone3("");
            personalProfile.setEmail1("");
            personalProfile.setEmail2("");
            personalProfile.setEmail3("");
            int mobile_index = 0;
            int phone_index = 0;
            int email_index = 0;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getType() == ContactDetail.Type.MOBILE) {
                    if (mobile_index == 0) {
                        personalProfile.setMobile1(CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                    } else if (mobile_index == 1) {
                        personalProfile.setMobile2(CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                    } else if (mobile_index == 2) {
                        personalProfile.setMobile3(CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                    } else {
                        continue;
                    }
                    mobile_index++;
                } else if (contacts.get(i).getType() == ContactDetail.Type.PHONE) {
                    if (phone_index == 0) {
                        personalProfile.setPhone1(CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                    } else if (phone_index == 1) {
                        personalProfile.setPhone2(CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                    } else if (phone_index == 2) {
                        personalProfile.setPhone3(CustomerUtils.saveMobileNumber(contacts.get(i).getCountry_code(), contacts.get(i).getValue()));
                    } else {
                        continue;
                    }
                    phone_index++;
                } else if (contacts.get(i).getType() == ContactDetail.Type.EMAIL) {
                    if (email_index == 0) {
                        personalProfile.setEmail1(contacts.get(i).getValue());
                    } else if (email_index == 1) {
                        personalProfile.setEmail2(contacts.get(i).getValue());
                    } else if (email_index == 2) {
                        personalProfile.setEmail3(contacts.get(i).getValue());
                    } else {
                        continue;
                    }
                    email_index++;
                }
            }
            // The server's custom field list is copied into a new list before being stored in the
            // profile.
            personalProfile.setCustomFields(new ArrayList<>(data));
            personalProfile.setUnit_lot_number(ed_unit_no.getText().toString());
            personalProfile.setStreet_address(ed_street_name.getText().toString());
            personalProfile.setStreet_number(ed_street_number.getText().toString());
            personalProfile.setPostcode(ed_post_code.getText().toString());
            personalProfile.setSuburb(ed_suburb.getText().toString());
            personalProfile.setCountry_name(country_name);
            personalProfile.setState(mState);
            personalProfile.setLat(lat);
            personalProfile.setLon(lon);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates a business profile from the form on a background thread. The request takes -1 where
     * saveEditBusinessData passes the profile id, plus the default payment id from
     * mDefaultPaymentActive. On success the screen finishes with result code 55 carrying the new
     * profile id and message; an error response shows in a snackbar.
     */
    private void saveAddBusinessData() {
        if (MainApplication.isConnected) {
            MsgWrapper.showRingProgress(pb_save, tv_save);
            isAddEditDelete = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        changeSubmitButtonState(false);
                        String unit_number = ed_unit_no.getText().toString();
                        String street_number = ed_street_number.getText().toString();
                        String street_name = ed_street_name.getText().toString();
                        String sub_urb = ed_suburb.getText().toString();
                        String post_code = ed_post_code.getText().toString();
                        String business_name = ed_company_name.getText().toString();
                        String emailID = ed_email.getText().toString();
                        MsgTypeResponse response = RequestWrapper.addEditBusinessCustomerProfile(access_token, customer_id, unit_number, street_number, street_name, sub_urb, post_code, "", mState, country_name, lat, lon, -1, business_name, -1, emailID, mDefaultPaymentActive());
                        if (response != null) {
                            switch (response.getType()) {
                                case success:
                                    Intent intent = new Intent();
                                    intent.putExtra("business_profile_id", response.getBusiness_profile_id());
                                    intent.putExtra("msg", response.getMsg());
                                    setResult(55, intent);
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(tvBack, response.getMsg());
                                    break;
                            }
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        isAddEditDelete = false;
                    } catch (Exception e) {
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        MsgWrapper.MsgServerErrors();
                        changeSubmitButtonState(true);
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        isAddEditDelete = false;
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Saves changes to the business profile named by business_profile_id, with the same fields as
     * an add. Success finishes with no result set; errors and exceptions keep the screen open with
     * a message.
     */
    private void saveEditBusinessData() {
        if (MainApplication.isConnected) {
            MsgWrapper.showRingProgress(pb_save, tv_save);
            isAddEditDelete = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        changeSubmitButtonState(false);
                        String unit_number = ed_unit_no.getText().toString();
                        String street_number = ed_street_number.getText().toString();
                        String street_name = ed_street_name.getText().toString();
                        String sub_urb = ed_suburb.getText().toString();
                        String post_code = ed_post_code.getText().toString();
                        String company_name = ed_company_name.getText().toString();
                        String email = ed_email.getText().toString();
                        MsgTypeResponse response = RequestWrapper.addEditBusinessCustomerProfile(access_token, customer_id, unit_number, street_number, street_name, sub_urb, post_code, "", mState, country_name, lat, lon, -1, company_name, business_profile_id, email, mDefaultPaymentActive());
                        if (response != null) {
                            switch (response.getType()) {
                                case success:
                                    finish();
                                    break;
                                case error:
                                    MsgWrapper.showSnackBar(tvBack, response.getMsg());
                                    break;
                            }
                        } else {
                            MsgWrapper.MsgServerErrors();
                        }
                        changeSubmitButtonState(true);
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        isAddEditDelete = false;
                    } catch (Exception e) {
                        MsgWrapper.MsgServerErrors();
                        MsgWrapper.dismissRingProgress(pb_save, tv_save);
                        isAddEditDelete = false;
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Styles the toggles for business mode, shows the company name row and sets the business
     * title. The delete action appears only when editing an existing business profile.
     */
    private void changeToBusiness() {
        try {
            btn_residential.setSelected(false);
            btn_commercial.setSelected(true);
            rl_company_name.setVisibility(View.VISIBLE);
            btn_residential.setBackground(ContextCompat.getDrawable(this, R.drawable.new_gray_rounded_corner_border));
            btn_residential.setTextColor(ContextCompat.getColor(this, R.color.color_gray_666));
            btn_commercial.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_rectangle_with_rounded_corners));
            btn_commercial.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvBack.setText(getString(R.string.business_profile));
            if(isEditBusinessProfile)
            tv_delete_profile.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The reverse of changeToBusiness: hides the company row and styles the residential toggle as
     * selected. It also clears isAddBusinessProfile, so add-business checks stop applying.
     */
    private void changeToPersonal() {
        try {
            btn_residential.setSelected(true);
            btn_commercial.setSelected(false);
            rl_company_name.setVisibility(View.GONE);
            btn_residential.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_rectangle_with_rounded_corners));
            btn_residential.setTextColor(ContextCompat.getColor(this, R.color.white));
            btn_commercial.setBackground(ContextCompat.getDrawable(this, R.drawable.new_gray_rounded_corner_border));
            btn_commercial.setTextColor(ContextCompat.getColor(this, R.color.color_gray_666));
            tvBack.setText(getString(R.string.personal_profile));
            isAddBusinessProfile = false;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The four progress helpers below are called from background threads, so each posts its view
     * changes with runOnUiThread. showProgress hides the whole form behind the full-screen
     * spinner, and dismissProgress reverses it.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    sv_customer_edit_pp_profile.setVisibility(View.GONE);
                    rl_progress_bar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Swaps only the payment list for its own spinner, leaving the rest of the form usable while
     * methods load.
     */
    private void showPaymentProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    rv_payments_method.setVisibility(View.GONE);
                    pb_loading_payment.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void dismissPaymentProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    rv_payments_method.setVisibility(View.VISIBLE);
                    pb_loading_payment.setVisibility(View.GONE);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    rl_progress_bar.setVisibility(View.GONE);
                    sv_customer_edit_pp_profile.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Validates the business form; every check runs even after one fails, so all errors show
     * together. The company name is required, email may be empty but must be valid when given, a
     * state must be chosen, with the states list reloaded when missing, and coordinates must be
     * nonzero with non-empty text. Lat -33.9 with lon 0.0 fails because lon is 0, though its text
     * "0.0" passes the text checks.
     */
    public boolean checkBusinessValidation() {
        boolean valid = true;
        if (ed_company_name.getText().length() > 0) {
            til_company_name.setErrorEnabled(false);
        } else {
            valid = false;
            til_company_name.setError(getString(R.string.required));
        }
        if (ed_email.getText().length() == 0 || CustomerUtils.isValidEmail(ed_email.getText().toString())) {
            tin_email.setErrorEnabled(false);
        } else {
            valid = false;
            tin_email.setError(getString(R.string.customerContactFragment_email_valid_error));
        }
        if (mState != null && !mState.trim().equalsIgnoreCase("")) {
            tv_state_error.setVisibility(View.GONE);
            tv_state_error.setText("");
        } else {
            valid = false;
            tv_state_error.setVisibility(View.VISIBLE);
            tv_state_error.setText(getString(R.string.required));
            setStates(mState, mCountry_code);
        }
        if (lat != 0 && lon != 0 && !ed_lat.getText().toString().equalsIgnoreCase("") && !ed_lon.getText().toString().equalsIgnoreCase("") && !ed_lat.getText().toString().equalsIgnoreCase("0") && !ed_lon.getText().toString().equalsIgnoreCase("0")) {
            tv_lat_lon_error.setVisibility(View.GONE);
            tv_lat_lon_error.setText("");
        } else {
            valid = false;
            tv_lat_lon_error.setVisibility(View.VISIBLE);
            tv_lat_lon_error.setText(getString(R.string.required));
        }
        return valid;
    }

    /**
     * Validates the personal form, or only a required and valid email when a business flag is set.
     * In personal mode first and last names are required, mobiles and emails must be non-empty,
     * emails must be valid, and phones always pass. State and coordinates follow the same rules as
     * checkBusinessValidation, and all checks run so every error shows at once.
     */
    public boolean checkValidation() {
        boolean valid = true;
        if (isAddBusinessProfile || isEditBusinessProfile) {
            if (ed_email.getText().length() > 0) {
                if (CustomerUtils.isValidEmail(ed_email.getText().toString())) {
                    tin_email.setErrorEnabled(false);
                } else {
                    valid = false;
                    tin_email.setError(getString(R.string.customerContactFragment_email_valid_error));
                }
            } else {
                valid = false;
                tin_email.setError(getString(R.string.required));
            }
        } else {
            if (ed_first_name.getText().length() > 0) {
                til_first_name.setErrorEnabled(false);
            } else {
                valid = false;
                til_first_name.setError(getString(R.string.required));
            }
            if (ed_last_name.getText().length() > 0) {
                til_last_name.setErrorEnabled(false);
            } else {
                valid = false;
                til_last_name.setError(getString(R.string.required));
            }
            // Check contact numbers and emails
            for (int i = 0; i < contacts.size(); i++) {
                // Contact i is matched to the i-th child view of the contacts list, so the check
                // assumes each contact row is laid out as a child in list order.
                int length=contacts.get(i).getValue().length();
                TextInputLayout contact = (TextInputLayout) lv_basic__customer_contacts.getChildAt(i).findViewById(R.id.til_customer_contact);
                TextView tv_error_number = lv_basic__customer_contacts.getChildAt(i).findViewById(R.id.tv_customer_contact_error);
                if(contacts.get(i).getType() == ContactDetail.Type.MOBILE){
                    if (length == 0) {
                        valid = false;
                        tv_error_number.setText(getString(R.string.required));
                        tv_error_number.setVisibility(View.VISIBLE);
                        contact.setError(" ");
                    } else {
                        contact.setErrorEnabled(false);
                        tv_error_number.setVisibility(View.INVISIBLE);
                    }
                }else if(contacts.get(i).getType() == ContactDetail.Type.PHONE){
                    contact.setErrorEnabled(false);
                    tv_error_number.setVisibility(View.INVISIBLE);
                }else if(contacts.get(i).getType() == ContactDetail.Type.EMAIL){
                    if (length == 0) {
                        valid = false;
                        contact.setError(" ");
                        tv_error_number.setText(getString(R.string.required));
                        tv_error_number.setVisibility(View.VISIBLE);
                    }else if (length > 0 && !CustomerUtils.isValidEmail(contacts.get(i).getValue())) {
                        valid = false;
                        contact.setError(" ");
                        tv_error_number.setText(getString(R.string.customerContactFragment_email_valid_error));
                        tv_error_number.setVisibility(View.VISIBLE);
                    } else {
                        contact.setErrorEnabled(false);
                        tv_error_number.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        if (mState != null && !mState.trim().equalsIgnoreCase("")) {
            tv_state_error.setVisibility(View.GONE);
            tv_state_error.setText("");
        } else {
            valid = false;
            tv_state_error.setVisibility(View.VISIBLE);
            tv_state_error.setText(getString(R.string.required));
            setStates(mState, mCountry_code);
        }

        if (lat != 0 && lon != 0 && !ed_lat.getText().toString().equalsIgnoreCase("") && !ed_lon.getText().toString().equalsIgnoreCase("") && !ed_lat.getText().toString().equalsIgnoreCase("0") && !ed_lon.getText().toString().equalsIgnoreCase("0")) {
            tv_lat_lon_error.setVisibility(View.GONE);
            tv_lat_lon_error.setText("");
        } else {
            valid = false;
            tv_lat_lon_error.setVisibility(View.VISIBLE);
            tv_lat_lon_error.setText(getString(R.string.required));
        }
        return valid;
    }

    /**
     * Called by the payment adapter when a method is made default: the new id is stored in
     * personalProfile and a new adapter is built so the list redraws with it.
     * mDefaultPaymentActive reads this id when a business save sends it.
     */
    @Override
    public void onSetDefaultPayment(int payment_method_id) {
        try {
            personalProfile.setDefault_payment_method_id(payment_method_id);
            defaultPaymentAdapter = new DefaultPaymentAdapter(this, customerPaymentMethods, personalProfile.getDefault_payment_method_id(), customer_id, isEditBusinessProfile, isAddBusinessProfile, business_profile_id);
            rv_payments_method.setAdapter(defaultPaymentAdapter);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears the address fields before the lookup so values from an earlier address do not mix
     * with the new one; the place's details then arrive through setAddress.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ed_suburb.setText("");
        ed_post_code.setText("");
        ed_street_name.setText("");
        ed_street_number.setText("");
        ed_unit_no.setText("");
        onPlaceClick(resultList, i);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches the location of the selected place suggestion and fills the address from it.
     */
    @Override
    public void onPlaceClick(final ArrayList<PlaceAutocomplete> mResultList, final int itemPosition) {
        // Fetches the place on a background thread because Tasks.await blocks until the Places
        // request finishes, and the shared session token ties it to the suggestions. A place with
        // no location sends 0,0 to setAddress, which the validators later reject. A null list does
        // nothing.
        if (mResultList != null) {
            try {
                if (MainApplication.isConnected) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FetchPlaceRequest placeRequest = FetchPlaceRequest.builder(String.valueOf(mResultList.get(itemPosition).placeId), Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)).setSessionToken(token).build();
                                LatLng latLon = Tasks.await(placesClient.fetchPlace(placeRequest)).getPlace().getLatLng();
                                double lat = 0.0, lon = 0.0;
                                if (latLon != null) {
                                    lat = latLon.latitude;
                                    lon = latLon.longitude;
                                }
                                setAddress(lat, lon);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else
                    MsgWrapper.MsgNoInternetConnection();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete Business Profile dialog:
     */
    private void showDeleteBusinessProfileDialog() {
        // The dialog is built on MainApplication.sLastActivity rather than on this activity; its
        // positive button starts deleteBusinessProfile and the negative button only closes it.
        try {
            String message = MainApplication.sLastActivity.getResources().getString(R.string.are_you_sure_you_want_to_delete_business_profile);
            final AlertDialog deleteBusinessProfileDialog = new AlertDialog.Builder(MainApplication.sLastActivity)
                    .setTitle(MainApplication.sLastActivity.getString(R.string.Confirm))
                    .setMessage(message)
                    .setPositiveButton(MainApplication.sLastActivity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            deleteBusinessProfile();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(MainApplication.sLastActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            // Button colours are set in the show listener because getButton returns the buttons
            // only once the dialog has been shown.
            deleteBusinessProfileDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    deleteBusinessProfileDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary));
                    deleteBusinessProfileDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.color_gray_333));
                }
            });
            deleteBusinessProfileDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Change Enable/Disable Save button state
     *
     * @param isEnable
     */
    private void changeSubmitButtonState(final boolean isEnable) {
        // Enables or disables save and, when it is shown, delete, posting to the UI thread so
        // background request code can call it. A hidden delete action keeps its enabled state.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_save.setEnabled(isEnable);
                    if (tv_delete_profile.getVisibility() == View.VISIBLE) {
                        tv_delete_profile.setEnabled(isEnable);
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the form with an error panel holding the given icon, title and description; the
     * try-again button that each caller wires belongs to that panel.
     */
    private void showErrorView(Drawable err_icon, String err_title, String err_description) {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ll_error.setVisibility(View.VISIBLE);
                    sv_customer_edit_pp_profile.setVisibility(View.GONE);
                    img_error_icon.setImageDrawable(err_icon);
                    tv_error_msg.setText(err_title);
                    tv_error_description.setText(err_description);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Leaving is blocked with a short wait message while a save or delete runs; otherwise the
     * screen finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (isAddEditDelete)
            Snackbar.make(tv_save, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        else
            finish();
    }

    /**
     * Get custom field from server.
     */
    private void getCustomFieldData(ArrayList<CustomerCustomField> customerCustomFieldArrayList) {
        // Both attribute lists are emptied before the fetch so a reload does not add duplicates;
        // when offline nothing is fetched and the lists stay empty.
        allAttributes.clear();
        allAttributesTemp.clear();
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the spinner is shown here; the form stays visible because the
                        // custom fields load after the rest of the profile.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_progress_bar.setVisibility(View.VISIBLE);
                            }
                        });
                        CustomerCustomAttributesResponse data = RequestWrapper.getCompanyCustomerCustomField(access_token);
                        if (data != null) {
                            if (data.getType() != null) {
                                switch (data.getType()) {
                                    case success:
                                        // An empty or missing result leaves no custom fields. The
                                        // progress is hidden either way, as it is for other types.
                                        if (data.getResult() != null && !data.getResult().isEmpty()) {
                                            allAttributes.addAll(data.getResult());
                                            allAttributesTemp.addAll(data.getResult());
                                            // setCustomerData runs on this background thread and
                                            // posts only the adapter creation back to the UI
                                            // thread.
                                            setCustomerData(customerCustomFieldArrayList);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rl_progress_bar.setVisibility(View.GONE);
                                            }
                                        });
                                        break;
                                    // Other response types go through dismissProgress, which also
                                    // makes the form visible, while the other branches only hide
                                    // the spinner.
                                    default:
                                        dismissProgress();
                                        break;
                                }
                            } else runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl_progress_bar.setVisibility(View.GONE);
                                }
                            });
                        } else runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rl_progress_bar.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Show Custom field
     *
     * @param customerCustomFieldArrayList fill values of diff fields.
     */
    private void setCustomerData(ArrayList<CustomerCustomField> customerCustomFieldArrayList) {
        // Saved answers are merged only when the customer has some; otherwise allAttributes keeps
        // the server list as fetched, unsorted. The adapter is created only when there is at least
        // one attribute to show.
        if (customerCustomFieldArrayList != null && !customerCustomFieldArrayList.isEmpty()) {
            setCustomFieldValues(customerCustomFieldArrayList);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (allAttributes != null && !allAttributes.isEmpty()) {
                    customerCustomFieldAdapter = new CustomerCustomFieldAdapter(CustomerPersonalBusinessProfileActivity.this, allAttributes);
                    rv_custom_field.setAdapter(customerCustomFieldAdapter);
                }
            }
        });
    }

    /**
     * Collects the selected attribute values as a JSONArray.
     *
     * @return data in JSONArray
     */
    private JSONArray getSelectedAttribute() {
        // Builds the custom field answers sent with a personal save: one JSON object per answered
        // attribute holding attribute_id and value_id. rand starts from the low 28 bits of the
        // clock and grows per attribute so each built value object gets a distinct id. Hidden
        // attributes are filled in but add nothing to the JSON array, and textView attributes send
        // nothing.
        int rand = (int) (System.currentTimeMillis() & 0xfffffff);
        ArrayList<ServiceAttribute> selectedAttributes = new ArrayList<>();
        JSONArray jsonArr = new JSONArray();
        try {
            if (allAttributes != null && allAttributes.size() > 0) {
                for (ContractorAttribute ca : allAttributes) {
                    JSONObject jsonObj_ = new JSONObject();
                    ServiceAttribute sa = new ServiceAttribute();
                    ServiceAttributeValue selectedValue = new ServiceAttributeValue();
                    selectedValue.setService_attribute(sa);
                    selectedValue.setId(Math.abs(rand++));
                    sa.setViewTypeContractor(ca.getContractor_attribute_type());
                    sa.setAttributeID(ca.getAttribute_id());
                    sa.setId("" + ca.getAttribute_id());
                    sa.setServiceAttrubuteName(ca.getContractor_attribute_name());
                    sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                    sa.setIs_hidden(ca.is_hidden());
                    if (ca.is_hidden()) {
                        ArrayList<ServiceAttributeValue> serviceAttributeValues = new ArrayList<>();
                        // List attributes keep all of their values
                        if (ca.getContractor_is_list() && ca.getContractorAttributeListValue() != null) {
                            for (ContractorAttributeListValue mCsv : ca.getContractorAttributeListValue()) {
                                ServiceAttributeValue okValue = new ServiceAttributeValue();
                                okValue.setValue(mCsv.getAttribute_value());
                                okValue.setService_attribute(sa);
                                okValue.setId(mCsv.getAttribute_id());
                                serviceAttributeValues.add(okValue);
                            }
                        } else {
                            selectedValue.setValue(ca.getContractor_attribute_default_value());
                            serviceAttributeValues.add(selectedValue);
                        }
                        sa.setServiceAttributeValues(serviceAttributeValues);
                        selectedAttributes.add(sa);
                    } else {
                        // For visible attributes the type decides the JSON value: dropdown and
                        // Enum send the selected list value id, multiselect and set send an array
                        // of selected ids only when at least one is chosen, and every other type
                        // sends the current default value. A multiselect with attribute id 7 and
                        // chosen ids 4 and 9 gives {"attribute_id":7,"value_id":[4,9]}.
                        switch (ca.getContractor_attribute_type()) {
                            case textView:
                                break;
                            case Enum:
                            case dropdown:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                // With no dropdown selection nothing is added to the JSON and the
                                // value id is set empty.
                                if (ca.getContractorAttributeSelectedListValue() != null && !ca.getContractorAttributeSelectedListValue().isEmpty()) {
                                    for (ContractorAttributeListValue cattrlist : ca.getContractorAttributeSelectedListValue()) {
                                        selectedValue.setValue(cattrlist.getAttribute_value());
                                        selectedValue.setAttributeValueID("" + cattrlist.getAttribute_value_id());
                                        jsonObj_.put("attribute_id", sa.getAttributeID());
                                        jsonObj_.put("value_id", cattrlist.getAttribute_value_id());
                                        jsonArr.put(jsonObj_);
                                    }
                                } else
                                    selectedValue.setAttributeValueID("");
                                break;
                            case multiselect:
                            case set:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                Collection<ContractorAttributeListValue> selectedLists = ca.getContractorAttributeSelectedListValue();
                                JSONArray jsonArr1 = new JSONArray();
                                if (selectedLists != null) {
                                    for (ContractorAttributeListValue model : selectedLists) {
                                        try {
                                            jsonArr1.put(model.getAttribute_value_id());
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (jsonArr1.length() > 0) {
                                    selectedValue.setValue(jsonArr1.toString());
                                    jsonObj_.put("attribute_id", sa.getAttributeID());
                                    jsonObj_.put("value_id", jsonArr1);
                                    jsonArr.put(jsonObj_);
                                    Log.i("CreateCustomerActivity", "jsonArr" + jsonArr1.toString());
                                }
                                break;
                            case text_input:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                selectedValue.setValue(ca.getContractor_attribute_default_value());
                                jsonObj_.put("attribute_id", sa.getAttributeID());
                                jsonObj_.put("value_id", ca.getContractor_attribute_default_value());
                                jsonArr.put(jsonObj_);
                                break;
                            case long_text:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                selectedValue.setValue(ca.getContractor_attribute_default_value());
                                jsonObj_.put("attribute_id", sa.getAttributeID());
                                jsonObj_.put("value_id", ca.getContractor_attribute_default_value());
                                jsonArr.put(jsonObj_);
                                break;
                            case date:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                selectedValue.setValue(ca.getContractor_attribute_default_value());
                                jsonObj_.put("attribute_id", sa.getAttributeID());
                                jsonObj_.put("value_id", ca.getContractor_attribute_default_value());
                                jsonArr.put(jsonObj_);
                                break;
                            case time:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                selectedValue.setValue(ca.getContractor_attribute_default_value());
                                jsonObj_.put("attribute_id", sa.getAttributeID());
                                jsonObj_.put("value_id", ca.getContractor_attribute_default_value());
                                jsonArr.put(jsonObj_);
                                break;
                            case checkbox:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                selectedValue.setValue(ca.getContractor_attribute_default_value());
                                jsonObj_.put("attribute_id", sa.getAttributeID());
                                jsonObj_.put("value_id", ca.getContractor_attribute_default_value());
                                jsonArr.put(jsonObj_);
                                break;
                            default:
                                sa.setServiceAttributeVariableName(ca.getContractor_attribute_variable_name());
                                selectedValue.setValue(ca.getContractor_attribute_default_value());
                                jsonObj_.put("attribute_id", sa.getAttributeID());
                                jsonObj_.put("value_id", ca.getContractor_attribute_default_value());
                                jsonArr.put(jsonObj_);
                                break;
                        }
                        ArrayList<ServiceAttributeValue> serviceAttributeValues = new ArrayList<>();
                        serviceAttributeValues.add(selectedValue);
                        sa.setServiceAttributeValues(serviceAttributeValues);
                        selectedAttributes.add(sa);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArr;
    }


    /**
     * Set all field response in existing model.
     *
     * @param customerCustomFieldArrayList -> all field response values in model.
     */
    private void setCustomFieldValues(Collection<CustomerCustomField> customerCustomFieldArrayList) {
        // Rebuilds allAttributes from a sorted copy of allAttributesTemp merged with the
        // customer's saved answers. Each kept attribute's options drop deleted entries unless they
        // are among the saved selections, matching answers are copied in, and the loaded values
        // are recorded in the Original fields. Nothing is added when the answers are null or the
        // kept copy is empty.
        allAttributes.clear();
        if (customerCustomFieldArrayList != null && allAttributesTemp != null && !allAttributesTemp.isEmpty()) {
            ArrayList<ContractorAttribute> sortedList = ContractorAttribute.sortedAttributes(new ArrayList<>(allAttributesTemp));
            for (ContractorAttribute attribute : sortedList) {
                CustomerCustomField customerCustomField = null;
                // Find selected Attribute
                for (CustomerCustomField selected : customerCustomFieldArrayList) {
                    // Saved answers are matched to attributes by attribute id, and the first match
                    // wins.
                    if (selected.getAttribute_id() == attribute.getAttribute_id()) {
                        customerCustomField = selected;
                        break;
                    }
                }
                // Deleted attributes without a saved value are skipped
                if (attribute.is_deleted()) {
                    if (customerCustomField != null) {
                        if (attribute.getContractorAttributeListValue() != null && !attribute.getContractorAttributeListValue().isEmpty()) {
                            // Keep active values and deleted values that are still selected
                            ArrayList<ContractorAttributeListValue> list = new ArrayList<>();
                            for (ContractorAttributeListValue listValue : attribute.getContractorAttributeListValue()) {
                                if (!listValue.is_deleted()) {
                                    list.add(listValue);
                                } else if (customerCustomField.getCustomerCustomFieldValues() != null && !customerCustomField.getCustomerCustomFieldValues().isEmpty()) {
                                    for (CustomerCustomFieldValues value : customerCustomField.getCustomerCustomFieldValues()) {
                                        // Set deleted value which is selected
                                        if (Utils.ParseInteger(value.getAttributeValueID()) == (listValue.getAttribute_value_id())) {
                                            list.add(listValue);
                                            break;
                                        }
                                    }
                                }
                            }
                            attribute.setContractorAttributeListValue(list);
                        }
                    } else {
                        // A deleted attribute without a saved answer is skipped, so it is neither
                        // shown nor sent.
                        continue;
                    }
                } else {
                    if (attribute.getContractorAttributeListValue() != null && !attribute.getContractorAttributeListValue().isEmpty()) {
                        // Keep active values and deleted values that are still selected
                        ArrayList<ContractorAttributeListValue> list = new ArrayList<>();
                        for (ContractorAttributeListValue listValue : attribute.getContractorAttributeListValue()) {
                            if (!listValue.is_deleted()) {
                                list.add(listValue);
                            } else if (customerCustomField != null && customerCustomField.getCustomerCustomFieldValues() != null && !customerCustomField.getCustomerCustomFieldValues().isEmpty()) {
                                for (CustomerCustomFieldValues value : customerCustomField.getCustomerCustomFieldValues()) {
                                    try {
                                        // Set deleted value which is selected
                                        if (Utils.ParseInteger(value.getAttributeValueID()) == (listValue.getAttribute_value_id())) {
                                            list.add(listValue);
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        attribute.setContractorAttributeListValue(list);
                    }
                }
                if (customerCustomField != null) {
                    // Copy all selected values to ContractorAttributeSelectedListValue
                    copyEditedValuesToContractorAttribute(attribute, customerCustomField);
                }
                // The loaded default value and selections are also stored in the Original fields,
                // so the values as loaded are kept next to the editable ones.
                attribute.setContractor_attribute_default_value_Original(attribute.getContractor_attribute_default_value());
                attribute.getContractorAttributeSelectedListValueOriginal().clear();
                attribute.getContractorAttributeSelectedListValueOriginal().addAll(attribute.getContractorAttributeSelectedListValue());
                allAttributes.add(attribute);
            }
        }
    }

    /**
     * Copies the saved values of a CustomerCustomField into the ContractorAttribute
     *
     * @param attribute    -> fill selected values
     * @param customFields -> data which is selected
     */
    private void copyEditedValuesToContractorAttribute(ContractorAttribute attribute, CustomerCustomField customFields) {
        // Copies a saved answer into an attribute by type. Dropdown and Enum add every option
        // whose id matches any saved value id; multiselect and set add an option when a saved
        // entry with a non-empty value has the same id as text, checking each option once. Text,
        // long text, checkbox and unknown types take the value, the last one winning. Date and
        // time use today, formatted with Utils.sdfDayDate, when the saved value is blank or the
        // placeholder word.
        switch (attribute.getContractor_attribute_type()) {
            case textView:
                break;
            case Enum:
            case dropdown:
                if (attribute.getContractorAttributeListValue() != null && !attribute.getContractorAttributeListValue().isEmpty()) {
                    for (ContractorAttributeListValue contractorAttributeListValue : attribute.getContractorAttributeListValue()) {
                        if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                            for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                                try {
                                    if (contractorAttributeListValue.getAttribute_value_id() == Utils.ParseInteger(customerCustomFieldValues.getAttributeValueID()))
                                        attribute.getContractorAttributeSelectedListValue().add(contractorAttributeListValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case multiselect:
            case set:
                try {
                    if (attribute.getContractorAttributeListValue() != null && !attribute.getContractorAttributeListValue().isEmpty()) {
                        for (ContractorAttributeListValue contractorAttributeListValue : attribute.getContractorAttributeListValue()) {
                            if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                                for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                                    if (customerCustomFieldValues.getValue() != null && !customerCustomFieldValues.getValue().isEmpty()) {
                                        if (customerCustomFieldValues.getAttributeValueID().equalsIgnoreCase(String.valueOf(contractorAttributeListValue.getAttribute_value_id()))) {
                                            attribute.getContractorAttributeSelectedListValue().add(contractorAttributeListValue);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                break;
            case text_input:
                if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                    for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                        attribute.setContractor_attribute_default_value(customerCustomFieldValues.getValue());
                    }
                }
                break;
            case time:
                if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                    for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                        String dateTime = customerCustomFieldValues.getValue() + "";
                        if (dateTime.trim().equalsIgnoreCase("") || dateTime.trim().equalsIgnoreCase("time")) {
                            dateTime = Utils.sdfDayDate.format(new Date());
                        }
                        attribute.setContractor_attribute_default_value(dateTime);
                    }
                }
                break;
            case date:
                if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                    for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                        String dateTime = customerCustomFieldValues.getValue() + "";
                        if (dateTime.trim().equalsIgnoreCase("") || dateTime.trim().equalsIgnoreCase("date")) {
                            dateTime = Utils.sdfDayDate.format(new Date());
                        }
                        attribute.setContractor_attribute_default_value(dateTime);
                    }
                }
                break;
            case long_text:
                if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                    for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                        attribute.setContractor_attribute_default_value(customerCustomFieldValues.getValue());
                    }
                }
                break;
            case checkbox:
                if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                    for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                        attribute.setContractor_attribute_default_value(customerCustomFieldValues.getValue());
                    }
                }
                break;
            default:
                if (customFields.getCustomerCustomFieldValues() != null && !customFields.getCustomerCustomFieldValues().isEmpty()) {
                    for (CustomerCustomFieldValues customerCustomFieldValues : customFields.getCustomerCustomFieldValues()) {
                        attribute.setContractor_attribute_default_value(customerCustomFieldValues.getValue());
                    }
                }
                break;
        }
    }

    /**
     * Returns the default payment id to send with a business save, or 0. It is returned only when
     * a listed method has that id and its payment type equals the stored gateway id: with default
     * 12, listed method 12 of type 5 and gateway 5 the result is 12, while gateway 3 gives 0, as
     * do an empty list and a missing profile.
     */
    private int mDefaultPaymentActive() {
        if (customerPaymentMethods != null && customerPaymentMethods.size() > 0) {
            for (CustomerPaymentMethod pm : customerPaymentMethods) {
                if (personalProfile != null && pm.getId() == personalProfile.getDefault_payment_method_id() && pm.getPayment_type_id() == gateway_payment_id)
                    return personalProfile.getDefault_payment_method_id();
            }
        }
        return 0;
    }


    /**
     * Loads the states of the given country into the states spinner.
     *
     * @param state state to select
     */
    public void setStates(final String state, final String country_code) {
        // Loads the country's states from the server on a background thread and installs a spinner
        // adapter on the UI thread; a null response changes nothing, and failures are only logged.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CustomerStatesResponse business_id_response = RequestWrapper.getCountryStates(country_code, "");
                        if (business_id_response != null) {
                            List<String> stateList = business_id_response.getStates();
                            // The array has one slot more than the states, left null; getCount
                            // below reports one less, so the spinner lists only the real states.
                            final String[] STATES = new String[stateList.size() + 1];
                            for (int tmpIndex = 0; tmpIndex < stateList.size(); tmpIndex++) {
                                STATES[tmpIndex] = stateList.get(tmpIndex);
                            }
                            ArrayAdapter<String> spr_states_adapter = new ArrayAdapter<String>(CustomerPersonalBusinessProfileActivity.this,
                                    R.layout.spr_item, R.id.tv_item, STATES) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    // While rows are drawn, the row whose text equals the given
                                    // state, compared case-sensitively, is selected in the
                                    // spinner.
                                    if (position == getCount()) {
                                        ((TextView) v.findViewById(R.id.tv_item)).setText("");
                                        ((TextView) v.findViewById(R.id.tv_item)).setHint(getItem(getCount()));
                                    } else if (STATES[position].equals(state)) {
                                        sprStates.setSelection(position);
                                    }
                                    return v;
                                }

                                @Override
                                public int getCount() {
                                    return super.getCount() - 1;
                                }
                            };
                            // The adapter is installed only when MainApplication.sLastActivity is
                            // set, and the work is posted through that activity's UI thread.
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sprStates.setAdapter(spr_states_adapter);
                                            // getIndex compares without case and gives 0 when
                                            // nothing matches, so an unknown or null state selects
                                            // the first entry; choosing a row then writes its text
                                            // into mState through the listener.
                                            sprStates.setSelection(getIndex(sprStates, state));
                                            sprStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    mState = parent.getItemAtPosition(position).toString();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Linear search over the spinner's items for a case-insensitive match, returning the first hit
     * or 0; for items "North" and "South", the string "south" gives 1.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Keeps the map as a static preview: scrolling and zooming are off, and a tap opens the map
     * picker at the current coordinates, with the reply arriving in onActivityResult as for the
     * pick-by-map link. The ready map is stored in mGoogleMap for later markers, and a marker is
     * drawn at the current coordinates, which are 0,0 if no profile has loaded yet.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            googleMap.clear();
            mGoogleMap = googleMap;
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Intent intent = new Intent(CustomerPersonalBusinessProfileActivity.this, SearchAddressOnMapActivity.class);
                    intent.putExtra("latitude", lat);
                    intent.putExtra("longitude", lon);
                    intent.putExtra("isFromSearch", true);
                    intent.putExtra("place_type", "profile");
                    startActivityForResult(intent, REQUEST_PICK_ADDRESS_BY_MAP);
                }
            });
            addMarker(googleMap, lat, lon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the camera on the point, animates the zoom to level 15 and draws one
     * primary-coloured marker there. All markers recorded in map are removed first, so repeated
     * address changes never leave older pins. A null map, before onMapReady, throws inside the
     * outer try and is only logged.
     */
    private void addMarker(GoogleMap googleMap, double lat, double lon) {
        try {
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

            googleMap.moveCamera(center);
            googleMap.animateCamera(zoom);

            LatLng latLng_category = new LatLng(lat, lon);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title("");
            markerOptions.position(latLng_category);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Utils.getMarkerBitmapFromView(ContextCompat.getColor(MainApplication.sLastActivity, R.color.colorPrimary))));
            Marker locationMarker;
            try {
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<LatLng, Marker> entry : map.entrySet()) {
                        Marker value = map.get(entry.getKey());
                        if (value != null) {
                            value.remove();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationMarker = googleMap.addMarker(markerOptions);
            map.put(latLng_category, locationMarker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the coordinates used for saving and the map, and mirrors them into the text fields as
     * plain double text, so 151.2 shows as "151.2" and zero as "0.0". Setting the text does not by
     * itself start a geocode, which runs on focus loss.
     */
    private void setLatLon(double latitude, double longitude) {
        lat = latitude;
        lon = longitude;
        ed_lat.setText("" + lat);
        ed_lon.setText("" + lon);
    }

    /**
     * Receives a contact from the add-contact dialog and inserts it where its type group ends,
     * keeping mobiles, phones and emails grouped. With 2 mobiles, 1 phone and 1 email, a new
     * mobile goes to index 2 and a new phone to index 3, while emails go last. Each type is
     * limited to three, counted by the adapter; over the limit an error dialog shows and nothing
     * is added.
     */
    @Override
    public void onAddContact(ContactDetail model) {
        try {
            ContactDetail.Type cat = model.getType();
            switch (cat) {
                case MOBILE:
                    if (contactsAdapter.getMobileCount() < 3) {
                        contacts.add(contactsAdapter.getMobileCount(), model);
                        contactsAdapter.notifyDataSetChanged();
                    } else {
                        MsgWrapper.MsgshowErrorDialog(getResources()
                                        .getString(R.string.customerContactFragment_reach_limit_title),
                                getString(R.string.customerContactFragment_reach_mobile_limit));
                    }
                    break;
                case PHONE:
                    if (contactsAdapter.getPhoneCount() < 3) {
                        contacts.add(contactsAdapter.getMobileCount() + contactsAdapter.getPhoneCount(), model);
                        contactsAdapter.notifyDataSetChanged();
                    } else {
                        MsgWrapper.MsgshowErrorDialog(getResources()
                                        .getString(R.string.customerContactFragment_reach_limit_title),
                                getString(R.string.customerContactFragment_reach_phone_limit));
                    }
                    break;
                case EMAIL:
                    if (contactsAdapter.getEmailCount() < 3) {
                        contacts.add(contacts.size(), model);
                        contactsAdapter.notifyDataSetChanged();
                    } else {
                        MsgWrapper.MsgshowErrorDialog(getResources()
                                        .getString(R.string.customerContactFragment_reach_limit_title),
                                getString(R.string.customerContactFragment_reach_email_limit));
                    }
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

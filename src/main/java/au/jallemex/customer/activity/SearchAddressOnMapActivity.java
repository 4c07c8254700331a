/*
 * Lets the user pick a point by panning a map beneath a fixed center pin, shows the
 * reverse-geocoded address of that point, and returns the choice to the calling screen through
 * setResult with result code 55. onCreate reads a stored token and customer id plus the intent
 * extras, then asks for the map asynchronously; onMapReady applies gesture and location settings.
 * Moving the camera hides the pin and shows a dot. When the camera stops, the pin pops back and
 * its bottom-center pixel is projected to a LatLng and geocoded on a worker thread. The confirm
 * button is then enabled or disabled by country, and confirming dispatches on the place_type
 * extra.
 */
package au.jallemex.customer.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.dialog.newbooking.MissingAddressForNewBookingDialog;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.app.service.GPSTracker;
import au.jallemex.customer.db.CustomerPlaceHistory;
import au.jallemex.customer.dialog.CustomerMissingAddressForNewBookingDialog;
import au.jallemex.customer.interfaces.OnChangeAddress;
import au.jallemex.customer.response.CustomerCityResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

public class SearchAddressOnMapActivity extends CustomerBaseActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener {
    private static final String TAG = SearchAddressOnMapActivity.class.getName();
    /**
     * Request code passed to requestPermissions in getLocationPermission and matched in
     * onRequestPermissionsResult; any other code leaves locationPermissionGranted false there.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Gates updateLocationUI and getDeviceLocation. It is set true by a granted permission and
     * also, without any permission check, when the position comes from a search (isFromSearch), so
     * that updateLocationUI centers on the searched point.
     */
    private boolean locationPermissionGranted;
    private MapView mapView;
    /**
     * The pin drawn over the map's center. createSelectPoint replaces it, and getSelectedPoint
     * projects the pixel at its bottom-center to map coordinates, so its layout position decides
     * which location gets confirmed.
     */
    ImageView dropPinView;
    /**
     * dotPin is shown while the camera moves and hidden when it goes idle; iv_search is looked up
     * but not wired to any listener in this class.
     */
    ImageView dotPin, iv_search;
    ProgressBar pb_confirm_address;
    TextView tv_confirm_address, tv_main_location, tv_active_gps;
    /**
     * Last point set from a device or searched location or a map tap. getSelectedPoint returns it
     * only when the map or its projection is unavailable, and drawMarker uses it as the circle
     * center.
     */
    private LatLng selectedLocation;
    ViewGroup rl_confirm_address, rlroot;
    CardView cv_my_location, cv_check_gps, cv_address_title_box;
    /**
     * Zoom that cameraUpdate animates to after centering.
     */
    private int zoomLevel = 18;
    /**
     * True between ACTION_DOWN and ACTION_UP as seen by dispatchTouchEvent.
     */
    boolean mMapIsTouched;
    public static final int REQUEST_CODE_MAP_ACTIVITY = 1000;
    /**
     * Every setResult in this class uses this code, so callers check for 55 rather than RESULT_OK.
     */
    public static final int RESULT_CODE_MAP_ACTIVITY = 55;
    /**
     * Read from the CUSTOMER_SETTING preferences in onCreate and sent with saveCustomerAddress
     * when a home, work or new saved address is confirmed.
     */
    private String access_token;
    private int customer_id;
    ToolTipsManager mToolTipsManager;
    ToolTip.Builder builder;
    /**
     * Country code the geocoded address must match (ignoring case) before confirm stays enabled;
     * it comes from the logged-in user, else a constant.
     */
    String mCountry_code;
    /**
     * Decides in onMapReady whether zoom, scroll and tilt gestures are allowed; with it false the
     * user cannot pan the map at all.
     */
    boolean isGpsEnable = false;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Seed position: from the intent or a search result when isFromSearch, otherwise from the
     * fused provider or GPSTracker. updateLocationUI places the pin here when it is non-null.
     */
    private Location mLastKnownLocation;
    private GoogleMap googleMap;
    /**
     * Keeps showNotOperateView from stacking tooltips; it is reset to false whenever the tooltip
     * is dismissed, so the tip can appear again after the next camera stop.
     */
    boolean isShowNotOperateTip = false;
    /**
     * Chooses which branch confirmSelectedAddress takes and is forwarded to the search screen and
     * the missing-address dialogs.
     */
    String place_type;
    /**
     * When true, the start position comes from coordinates passed in rather than from the device,
     * and onMapReady skips getDeviceLocation.
     */
    boolean isFromSearch = false;
    /**
     * Passed through unchanged to CustomerMissingAddressForNewBookingDialog.getInstance.
     */
    private int isAddEdit;
    /**
     * Value 666; onActivityResult compares against the literal 666, so both must change together.
     */
    public final int REQUEST_SEARCH_ADDRESS = 666;
    /**
     * State name returned by the search screen. It is used only as the last fallback for the state
     * in the default branch of confirmSelectedAddress.
     */
    String mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every view id looked up below; a missing id yields null and
        // fails inside the try block further down.
        setContentView(R.layout.customer_activity_search_on_map);
        // Hardware acceleration is switched on for the window before the map view is created.
        Utils.setHardwareAcceleratedON(this.getWindow());
        statusBarColor();
        mapView = findViewById(R.id.mv_search_address);
        tv_main_location = findViewById(R.id.tv_main_location);
        iv_search = findViewById(R.id.iv_search);
        pb_confirm_address = findViewById(R.id.pb_confirm_address);
        tv_confirm_address = findViewById(R.id.tv_confirm_address);
        rl_confirm_address = findViewById(R.id.rl_confirm_address);
        cv_my_location = findViewById(R.id.cv_my_location);
        cv_address_title_box = findViewById(R.id.cv_address_title_box);
        cv_check_gps = findViewById(R.id.cv_check_gps);
        tv_active_gps = findViewById(R.id.tv_active_gps);
        rlroot = findViewById(R.id.rlroot);

        try {
            // Missing keys fall back to an empty token and customer id -1, which are then sent as
            // they are if an address is saved.
            SharedPreferences pref = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
            access_token = pref.getString("access_code", "");
            customer_id = pref.getInt("customer_id", -1);
            // Jumps the camera to GPSTracker's reading and refreshes the address text. Before
            // onMapReady has stored googleMap, cameraUpdate fails inside its own catch and only
            // the address text changes.
            cv_my_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GPSTracker tracker = new GPSTracker(SearchAddressOnMapActivity.this);
                    cameraUpdate(new LatLng(tracker.getLatitude(), tracker.getLongitude()));
                    setAddressFromLatLng(tracker.getLatitude(), tracker.getLongitude());
                }
            });
            // Placeholder pin that is not added to any layout, so popup and getSelectedPoint have
            // a non-null view before createSelectPoint swaps in the one attached to the map.
            dropPinView = new ImageView(this);
            dropPinView.setImageResource(R.drawable.ic_location_point);

            // A null user, a null code and an empty code all fall back to
            // Constants.COUNTRY_NAME_CODE.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getCountry_code() != null && !MainApplication.getLoginUser().getCountry_code().equalsIgnoreCase("")) {
                mCountry_code = MainApplication.getLoginUser().getCountry_code();
            } else {
                mCountry_code = Constants.COUNTRY_NAME_CODE;
            }
            // Must run before the map callback so isGpsEnable is already set when onMapReady
            // decides whether gestures are allowed.
            checkGPS();
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            // No saved state is handed to the MapView, so the camera is not restored after
            // recreation; the lifecycle methods below forward the remaining callbacks.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            if (getIntent() != null) {
                // Missing extras default to 0 and feed the zero check below.
                double latitude = getIntent().getDoubleExtra("latitude", 0);
                double longitude = getIntent().getDoubleExtra("longitude", 0);
                isFromSearch = getIntent().getBooleanExtra("isFromSearch", false);
                isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
                place_type = getIntent().getStringExtra("place_type");
                // Builds a provider-less Location from the passed coordinates and marks permission
                // as granted, so updateLocationUI shows this point instead of querying the device.
                if (isFromSearch) {
                    mLastKnownLocation = new Location("");
                    mLastKnownLocation.setLatitude(latitude);
                    mLastKnownLocation.setLongitude(longitude);
                    locationPermissionGranted = true;
                }
                // Either coordinate being exactly 0 counts as no location. For example, latitude 0
                // with longitude 151 still triggers it, and after 1400 ms the my-location button
                // is clicked programmatically.
                if (latitude == 0 || longitude == 0) {
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cv_my_location.performClick();
                            }
                        }, 1400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // when confirm address
            rl_confirm_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelectedAddress();

                }
            });

            // Opens the text search screen; its answer comes back to onActivityResult under
            // request code 666.
            cv_address_title_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchAddressOnMapActivity.this, SearchAddressActivity.class);
                    intent.putExtra("place_type", place_type);
                    startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
                }
            });

            // when active gps
            tv_active_gps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GPSTracker tracker = new GPSTracker(SearchAddressOnMapActivity.this);
                    if (!tracker.canGetLocation()) {
                        isGpsEnable = false;
                        tracker.enablingGPS();
                    } else {
                        cv_check_gps.setVisibility(View.GONE);
                        rl_confirm_address.setVisibility(View.VISIBLE);
                        cv_my_location.setVisibility(View.VISIBLE);
                        isGpsEnable = true;
                        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(SearchAddressOnMapActivity.this);
                        mapView.getMapAsync(SearchAddressOnMapActivity.this);
                    }
                    getLocationPermission();
                }
            });

        } catch (Exception e) {

            // Any failure during setup is reported to Crashlytics, and the activity remains with
            // whatever listeners were attached before the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the enable-GPS card and hides confirm and my-location when GPSTracker cannot get a
     * location, and does the reverse otherwise, keeping isGpsEnable in step with what is shown.
     */
    private void checkGPS() {
        GPSTracker tracker = new GPSTracker(this);
        // if gps is disabled
        if (!tracker.canGetLocation()) {
            cv_check_gps.setVisibility(View.VISIBLE);
            rl_confirm_address.setVisibility(View.GONE);
            cv_my_location.setVisibility(View.GONE);
            isGpsEnable = false;
        } else {
            cv_check_gps.setVisibility(View.GONE);
            rl_confirm_address.setVisibility(View.VISIBLE);
            cv_my_location.setVisibility(View.VISIBLE);
            isGpsEnable = true;
        }
    }


    /**
     * The translucent flag is cleared and system-bar background drawing turned on because
     * setStatusBarColor has no effect otherwise.
     */
    private void statusBarColor() {
        try {
            Window window = this.getWindow();
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_gray_333_transparent_30));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // when  confirm address
    private void confirmSelectedAddress() {
        // Reads the point under the pin, which also starts a new geocode of the address text. It
        // is null only when neither a projection nor selectedLocation exists, in which case the
        // tap is ignored.
        LatLng latLng = getSelectedPoint();
        if (latLng == null) {
            return;
        }
            // These place types want only coordinates: the caller receives latitude and longitude
            // with no geocoding or dialog. A null place_type fails every test and reaches the
            // final else branch.
            if (
                    place_type != null && (place_type.equalsIgnoreCase("profile")
                            || place_type.equalsIgnoreCase("fieldworker_create_customer")
                            || place_type.equalsIgnoreCase("fieldworker_update_profile")
                    ) ||
                            (place_type != null && place_type.equalsIgnoreCase("add_edit_address_booking_details"))
                            || (place_type != null && place_type.equalsIgnoreCase("address_property"))
                            || (place_type != null && place_type.equalsIgnoreCase("fieldworker_select_customer"))
            ) {
                Intent intent = new Intent();
                intent.putExtra("latitude", latLng.latitude);
                intent.putExtra("longitude", latLng.longitude);
                setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                finish();
            } else if (place_type != null && (
                    place_type.equalsIgnoreCase("make_booking_location_page_second_address")
                            || place_type.equalsIgnoreCase("make_booking_location_page_third_address")
                            || place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_second_address")
                            || place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_third_address")
                            || place_type.equalsIgnoreCase("home")
                            || place_type.equalsIgnoreCase("work")
                            || place_type.equalsIgnoreCase("add_saved_addresses")
                            || place_type.equalsIgnoreCase("edit_saved_addresses")
            )) {
                // These types need a BookingAddress with a state, which getStateAuto builds on a
                // worker thread before finishing.
                getStateAuto(place_type, latLng);
            } else if (place_type != null && place_type.equalsIgnoreCase("make_booking_location_page_first_address")) {
                // Geocodes synchronously on the thread that handled the click. The fields stay
                // empty only when no address is found; a found address may still return null for
                // any of them.
                Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                String street_number = "", street_address = "", suburb = "", post_code = "", countName = "", countCode = "";
                if (address != null) {
                    street_number = address.getSubThoroughfare();
                    street_address = address.getThoroughfare();
                    suburb = address.getLocality();
                    post_code = address.getPostalCode();
                    countName = address.getCountryName();
                    countCode = address.getCountryCode();
                }
                // The state is taken from the booking already in progress rather than from the
                // geocoder, and the address line becomes empty when geocoding returns nothing.
                CustomerUtils.setNewBookingAddress(address != null ? address.getAddressLine(0) : "", "", CustomerUtils.newBooking.getBookingState(), post_code, street_address, street_number, suburb, countName, countCode
                        , latLng.latitude, latLng.longitude);
                CustomerUtils.newBooking.setAddressSelected(true);
                Intent intent = new Intent();
                intent.putExtra("latitude", latLng.latitude);
                intent.putExtra("longitude", latLng.longitude);
                setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                finish();
            } else if (place_type != null && place_type.equalsIgnoreCase("fieldworker_make_booking_location_page_first_address")) {
                Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                String street_number = "", street_address = "", suburb = "", post_code = "";
                if (address != null) {
                    street_number = address.getSubThoroughfare();
                    street_address = address.getThoroughfare();
                    suburb = address.getLocality();
                    post_code = address.getPostalCode();
                }

                // The fieldworker booking lives in Utils.newBooking, but the unit number is copied
                // over from the customer booking in CustomerUtils.
                Utils.newBooking.setBookingUnitNumber(CustomerUtils.newBooking.getBookingUnitNumber());
                Utils.newBooking.setBookingStreet(address != null ? address.getAddressLine(0) : "");
                Utils.newBooking.setBookingStreetNumber(street_number);
                Utils.newBooking.setBookingStreetName(street_address);
                Utils.newBooking.setBookingSubUrb(suburb);
                Utils.newBooking.setBookingPostCode(post_code);
                Utils.newBooking.setBookingLatitude(latLng.latitude);
                Utils.newBooking.setBookingLongitude(latLng.longitude);

                Utils.newBooking.setBookingState(Utils.newBooking.getBookingState());
                Utils.newBooking.setAddressSelected(true);
                Intent intent = new Intent();
                intent.putExtra("latitude", latLng.latitude);
                intent.putExtra("longitude", latLng.longitude);
                setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                finish();
            } else {

                // Covers "current", any other type and a null place_type. The work runs on a new
                // thread because it makes a network request and a geocoder call, and it is skipped
                // with a message when offline.
                if (MainApplication.isConnected) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showProgress();
                                // The server lookup provides the state and the geocoder provides
                                // the street parts. The state is taken from the server first, then
                                // from the geocoder's admin area, then from mState.
                                CustomerCityResponse res = RequestWrapper.getAddressFromCoordinate(latLng);
                                Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                                if (res != null) {

                                    String state = "";
                                    if (res.getCities() != null) {
                                        state = res.getCities().getState();
                                    }

                                    String street_number = "", street_address = "", suburb = "", post_code = "", countCode = "", countName = "";
                                    if (address != null) {
                                        street_number = address.getSubThoroughfare();
                                        street_address = address.getThoroughfare();
                                        suburb = address.getLocality();
                                        post_code = address.getPostalCode();
                                        if (state == null || state.isEmpty()) {
                                            state = address.getAdminArea();
                                        }
                                        countName = address.getCountryName();
                                        countCode = address.getCountryCode();
                                    }
                                    // For example, if the server returns no city and the geocoder
                                    // has no admin area, the state from the last search result is
                                    // used; if no search happened, mState is null and the dialog
                                    // below opens.
                                    if (state == null || state.equalsIgnoreCase("")) {
                                        state = mState;
                                    }
                                    CustomerUtils.setNewBookingAddress(address != null ? address.getAddressLine(0) : "", "", state, post_code, street_address, street_number, suburb, countName, countCode
                                            , latLng.latitude, latLng.longitude);
                                    CustomerUtils.newBooking.setAddressSelected(true);
                                    // Without a state the address cannot be completed, so a dialog
                                    // collects it. It is shown on MainApplication.sLastActivity's
                                    // UI thread, because this code runs on a worker thread.
                                    if (state == null || state.trim().isEmpty()) {
                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        DialogFragment dlg = CustomerMissingAddressForNewBookingDialog.getInstance(null, latLng.latitude, latLng.longitude, new OnSaveMissingAddress() {
                                                            @Override
                                                            public void onSave(String streetState, String stateCode, BookingAddress mBookingAddress) {
                                                                try {
                                                                    Intent intent = new Intent();
                                                                    // The dialog's values are not put into the result;
                                                                    // the caller receives an empty intent with code 55.
                                                                    setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                                                                    finish();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            @Override
                                                            public void onDelete() {

                                                            }
                                                        }, isAddEdit,null,0,0,0,place_type);
                                                        // Reusing a fixed tag ensures at most one dialog of
                                                        // this kind: if one is already attached, this
                                                        // request is dropped. Pending transactions are
                                                        // flushed before show.
                                                        if (MainApplication.sLastActivity != null && !MainApplication.sLastActivity.isFinishing()) {
                                                            final String TAG_DIALOG = "CustomerMissingAddressForNewBookingDialog";
                                                            FragmentManager fm = MainApplication.sLastActivity.getSupportFragmentManager();
                                                            Fragment alertDialog = fm.findFragmentByTag(TAG_DIALOG);
                                                            if (alertDialog != null) {
                                                                if (alertDialog.isAdded()) {
                                                                    return;
                                                                }
                                                            }
                                                            if (alertDialog == null) {
                                                                if (!dlg.isAdded() && !dlg.isVisible()) {
                                                                    fm.executePendingTransactions();
                                                                    dlg.show(fm, TAG_DIALOG);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                    } else {
                                        // Only a resolved state reaches history; "current" is also
                                        // written to shared preferences as the current address,
                                        // and the caller gets an empty intent.
                                        CustomerPlaceHistory.saveAddressToHistory(latLng.latitude, latLng.longitude, state, post_code, street_number, street_address, countCode, countName, suburb, address != null ? address.getAddressLine(0) : "", "");
                                        if (place_type != null && (place_type.equalsIgnoreCase("current"))) {
                                            CustomerSharedPreferenceConstant.setSharedPreferenceCurrentAddress(MainApplication.getContext(), address != null ? address.getAddressLine(0) : "", post_code, state, street_address, street_number, suburb, countName, countCode, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                                        }

                                        Intent intent = new Intent();
                                        setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                                        finish();
                                    }

                                } else {
                                    // A null server response opens the same missing-address dialog
                                    // straight away, even when the geocoder did find an address.
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    DialogFragment dlg = CustomerMissingAddressForNewBookingDialog.getInstance(null, latLng.latitude, latLng.longitude, new OnSaveMissingAddress() {
                                                        @Override
                                                        public void onSave(String streetState, String stateCode, BookingAddress mBookingAddress) {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onDelete() {

                                                        }
                                                    },isAddEdit,null,0,0,0,place_type);
                                                    if (MainApplication.sLastActivity != null && !MainApplication.sLastActivity.isFinishing()) {
                                                        final String TAG_DIALOG = "CustomerMissingAddressForNewBookingDialog";
                                                        FragmentManager fm = MainApplication.sLastActivity.getSupportFragmentManager();
                                                        Fragment alertDialog = fm.findFragmentByTag(TAG_DIALOG);
                                                        if (alertDialog != null) {
                                                            if (alertDialog.isAdded()) {
                                                                return;
                                                            }
                                                        }
                                                        if (alertDialog == null) {
                                                            if (!dlg.isAdded() && !dlg.isVisible()) {
                                                                fm.executePendingTransactions();
                                                                dlg.show(fm, TAG_DIALOG);
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                // Runs after finish() or after scheduling a dialog. The catch
                                // block also restores the button so the spinner cannot stay
                                // visible after a failure.
                                dismissProgress();
                            } catch (Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
    }

    /**
     * Builds a BookingAddress for the second or third booking stop or a saved address on a worker
     * thread. It returns the address to the caller through the result extras, or opens the
     * missing-address dialog when no state can be found.
     */
    private void getStateAuto(String mPlace_type, LatLng latLng) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainApplication.isConnected) {
                        showProgress();
                        CustomerCityResponse res = RequestWrapper.getAddressFromCoordinate(latLng);
                        Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latLng.latitude, latLng.longitude);
                        BookingAddress addr = new BookingAddress();
                        // The second stop gets id 2 and the third gets id 3; home, work and
                        // saved-address types keep the id BookingAddress was constructed with.
                        if (mPlace_type.equalsIgnoreCase("make_booking_location_page_second_address")
                                || mPlace_type.equalsIgnoreCase("fieldworker_make_booking_location_page_second_address")) {
                            addr.setId(2);
                        } else if (place_type.equalsIgnoreCase("make_booking_location_page_third_address")
                                || mPlace_type.equalsIgnoreCase("fieldworker_make_booking_location_page_third_address")) {
                            addr.setId(3);
                        }

                        // The state comes from the server first and falls back to the geocoder's
                        // admin area; unlike the default branch of confirmSelectedAddress, mState
                        // is not consulted here.
                        String state = "";
                        if (res != null && res.getCities() != null) {
                            state = res.getCities().getState();
                        }


                        String street_number = "", street_address = "", suburb = "", post_code = "", countCode = "", countName = "";
                        // Null geocoder fields are turned into empty strings here, so the
                        // BookingAddress never carries null street parts, although the state may
                        // still be null.
                        if (address != null) {
                            street_number = address.getSubThoroughfare() != null ? address.getSubThoroughfare() : "";
                            street_address = address.getThoroughfare() != null ? address.getThoroughfare() : "";
                            suburb = address.getLocality() != null ? address.getLocality() : "";
                            post_code = address.getPostalCode() != null ? address.getPostalCode() : "";
                            if (state == null || state.isEmpty()) {
                                state = address.getAdminArea();
                            }
                            countName = address.getCountryName() != null ? address.getCountryName() : "";
                            countCode = address.getCountryCode() != null ? address.getCountryCode() : "";
                        }

                        addr.setUnit_lot_number("");
                        addr.setStreet_number(street_number);
                        addr.setStreet_address(street_address);
                        addr.setSuburb(suburb);
                        addr.setPostcode(post_code);
                        addr.setState(state);
                        addr.setCountry_code(countCode);
                        addr.setLat(latLng.latitude);
                        addr.setLon(latLng.longitude);
                        if (place_type != null && (place_type.equalsIgnoreCase("home")
                                || place_type.equalsIgnoreCase("work")
                                || place_type.equalsIgnoreCase("add_saved_addresses"))) {
                            addr.setMarker_label(place_type);
                        }

                        // A blank or null state sends the address to openMissingAddressDialog. For
                        // the second or third stop that method's fallback branch returns the
                        // address at once, still without a state.
                        if (state == null || state.trim().isEmpty()) {
                            openMissingAddressDialog(mPlace_type, latLng.latitude, latLng.longitude, addr);
                        } else {
                            // Saved-address types also become the current booking address and are
                            // sent to the server with address id 0. On a success response, the
                            // returned customer_address_id is copied into the BookingAddress
                            // before it goes back to the caller.
                            if (place_type != null && (place_type.equalsIgnoreCase("home")
                                    || place_type.equalsIgnoreCase("work")
                                    || place_type.equalsIgnoreCase("add_saved_addresses")
                            )) {

                                CustomerUtils.setNewBookingAddress(address != null ? address.getAddressLine(0) : "", "", state, post_code, street_address, street_number, suburb, countName, countCode
                                        , latLng.latitude, latLng.longitude);
                                CustomerUtils.newBooking.setAddressSelected(true);

                                // Connectivity is checked again just before the save; if it has
                                // dropped, the address is returned without an id.
                                if (MainApplication.isConnected) {
                                    MsgTypeResponse res1 = RequestWrapper.saveCustomerAddress(access_token, customer_id, 0, place_type, address != null ? address.getAddressLine(0) : "", "", post_code, state, street_address, street_number, suburb, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                                    if (res1 != null && res1.getType() == Utils.MessageType.success) {
                                        addr.setCustomer_address_id(res1.getCustomer_address_id());
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            intent.putExtra("latitude", latLng.latitude);
                            intent.putExtra("longitude", latLng.longitude);
                            intent.putExtra("place_type", place_type);
                            // BookingAddress is put in the intent as an extra, so the caller reads
                            // it back under the key bookingAddress.
                            intent.putExtra("bookingAddress", addr);
                            setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                            finish();
                        }
                        // This is reached even after finish(). On an exception the catch block
                        // dismisses the progress.
                        dismissProgress();
                    } else {
                        // No spinner was shown in this branch, so there is nothing to dismiss.
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } catch (Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Decides on the UI thread how to finish an address that has no state: one of two dialogs, or
     * a direct return. The result always carries the coordinates.
     */
    private void openMissingAddressDialog(String mPlace_type, double latitude, double longitude, BookingAddress bookingAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fieldworker first stop: the simpler dialog is used, and the result carries
                    // the BookingAddress that dialog produces instead of the one passed in.
                    if (mPlace_type.equalsIgnoreCase("fieldworker_make_booking_location_page_first_address")) {
                        try {
                            MissingAddressForNewBookingDialog.getInstance(latitude, longitude, new OnSaveMissingAddress() {
                                @Override
                                public void onSave(String streetState, String stateCode, BookingAddress mBookingAddress) {
                                    Intent intent = new Intent();
                                    intent.putExtra("latitude", latitude);
                                    intent.putExtra("longitude", longitude);
                                    intent.putExtra("bookingAddress", mBookingAddress);
                                    setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                                    finish();
                                }

                                @Override
                                public void onDelete() {

                                }
                            }, place_type).show(getSupportFragmentManager(), "MissingAddressForNewBookingDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((mPlace_type.equalsIgnoreCase("make_booking_location_page_first_address") || mPlace_type.equalsIgnoreCase("home")
                            || mPlace_type.equalsIgnoreCase("work")
                            || mPlace_type.equalsIgnoreCase("add_saved_addresses"))) {
                        CustomerMissingAddressForNewBookingDialog.getInstance(bookingAddress, latitude, longitude, new OnSaveMissingAddress() {
                            @Override
                            public void onSave(String streetState, String stateCode, BookingAddress mBookingAddress) {
                                Intent intent = new Intent();
                                intent.putExtra("latitude", latitude);
                                intent.putExtra("longitude", longitude);
                                intent.putExtra("place_type", mPlace_type);
                                intent.putExtra("bookingAddress", mBookingAddress);
                                setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                                finish();
                            }

                            @Override
                            public void onDelete() {

                            }
                        }, isAddEdit, null, 0, 0, 0, place_type).show(getSupportFragmentManager(), "CustomerMissingAddressForNewBookingDialog");
                    } else {
                        // Every other type finishes immediately with the address as built, even
                        // though its state is empty.
                        Intent intent = new Intent();
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("place_type", mPlace_type);
                        intent.putExtra("bookingAddress", bookingAddress);
                        setResult(RESULT_CODE_MAP_ACTIVITY, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Swaps the confirm label for a spinner and blocks further taps. Both this method and
     * dismissProgress post to the UI thread, so the worker threads above may call them.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_confirm_address.setVisibility(View.VISIBLE);
                tv_confirm_address.setVisibility(View.GONE);
                rl_confirm_address.setEnabled(false);
            }
        });
    }

    /**
     * Restores the label and enables confirm, regardless of whether the country check had disabled
     * it.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_confirm_address.setVisibility(View.VISIBLE);
                pb_confirm_address.setVisibility(View.GONE);
                rl_confirm_address.setEnabled(true);
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Clears overlays in case this callback runs again, which happens when GPS is turned on
        // later and getMapAsync is called a second time.
        googleMap.clear();
        this.googleMap = googleMap;
        googleMap.getUiSettings().setCompassEnabled(true);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // With GPS off the map is frozen: the pin cannot be moved, and the confirm button is
        // hidden by checkGPS.
        if (isGpsEnable) {
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setTiltGesturesEnabled(true);
        } else {
            googleMap.getUiSettings().setZoomGesturesEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
        }

        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);

        // The my-location layer is enabled only when both fine and coarse permissions are held;
        // otherwise only fine location is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
            googleMap.setMyLocationEnabled(true);
            updateLocationUI();
            // Skipped after a search because updateLocationUI has already placed the pin on the
            // searched point, and the device fix would overwrite it.
            if (!isFromSearch)
                getDeviceLocation();
        } else {
            getLocationPermission();
        }

        // The tapped point is stored, but getSelectedPoint returns the projected pin position
        // whenever a projection exists, so a tap mainly triggers a fresh geocode of the address
        // under the pin.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Log.i(TAG, "onMapClick: ");
                selectedLocation = latLng;
                getSelectedPoint();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * The MapView lifecycle methods are forwarded so the map can start and release its resources;
     * pause and destroy are forwarded before calling super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (mapView != null) {
            mapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Checks fine location only. If granted, the flag is set here; otherwise the answer comes back
     * through onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The flag is cleared first, so it ends true only for this request code with a granted
        // first result.
        locationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                } else {
                    // When the user chose never ask again, only a dialog pointing to the app
                    // settings can restore access.
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_location_access_click_on_setting));
                    }
                }
            }
        }
        // Always runs, so a denial hides confirm and shows the GPS card, while a grant places the
        // pin or fetches the device location.
        updateLocationUI();
    }

    /**
     * Rebuilds the center pin and dot on the UI thread, each time removing the previous views
     * first so only one of each is attached to the MapView.
     */
    private void createSelectPoint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mapView.removeView(dropPinView);
                    dropPinView = new ImageView(SearchAddressOnMapActivity.this);
                    dropPinView.setImageResource(R.drawable.ic_location_point);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // With center gravity the bottom margin raises the pin above the dot by 12 dp
                    // converted to pixels; for example, at density 2.625 that is 31.5, cast to 31
                    // px.
                    float mDip = 12f;
                    float mPixels = mDip * getResources().getDisplayMetrics().density;
                    params.bottomMargin = (int) mPixels;
                    dropPinView.setLayoutParams(params);
                    mapView.addView(dropPinView);

                    mapView.removeView(dotPin);
                    dotPin = new ImageView(SearchAddressOnMapActivity.this);
                    dotPin.setImageResource(R.drawable.ic_brightness_1_black_24dp);
                    FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    dotPin.setLayoutParams(params1);
                    mapView.addView(dotPin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        if (googleMap == null) {
            return;
        }
        try {
            // With permission and a known location, the pin, circle, camera and address text are
            // all set from it. With permission but no location, the device is queried instead.
            if (locationPermissionGranted) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                if (mLastKnownLocation != null) {
                    Log.i(TAG, "updateLocationUI: " + mLastKnownLocation.getLatitude() + "     " + mLastKnownLocation.getLongitude());
                    selectedLocation = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                    createSelectPoint();
                    drawMarker(selectedLocation);
                    setAddressFromLatLng(selectedLocation.latitude, selectedLocation.longitude);
                } else {
                    getDeviceLocation();
                }
            } else {
                // Losing permission also forgets the last location and shows the enable-GPS card
                // in place of the confirm and my-location buttons.
                googleMap.setMyLocationEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                cv_check_gps.setVisibility(View.VISIBLE);
                rl_confirm_address.setVisibility(View.GONE);
                cv_my_location.setVisibility(View.GONE);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation() {
        try {
            if (locationPermissionGranted) {
                // Task callbacks are bound to this activity, so they are dropped once it stops.
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(final Task<Location> task) {
                        if (task.isSuccessful()) {
                            try {
                                new Thread() {
                                    public void run() {
                                        try {
                                            // Runs on a new thread that waits 1500 ms before
                                            // reading the result. If the fused provider had no
                                            // last location, it falls back to GPSTracker.
                                            sleep(1500);
                                            // Set the map's camera position to the current location of the device.
                                            mLastKnownLocation = task.getResult();
                                            if (mLastKnownLocation == null) {
                                                final GPSTracker tracker = new GPSTracker(SearchAddressOnMapActivity.this);
                                                if (tracker.getLocation() != null) {
                                                    mLastKnownLocation = new Location(tracker.getLocation());
                                                }
                                            }

                                            // Views and the map may only be touched on the UI
                                            // thread, so the pin and circle are placed there.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mLastKnownLocation != null) {
                                                        selectedLocation = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                                                        createSelectPoint();
                                                        drawMarker(selectedLocation);
                                                    }
                                                    // Runs even when no location was found, so the
                                                    // address text still reflects whatever is under the
                                                    // pin.
                                                    getSelectedPoint();
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A failed location task only hides the built-in my-location button;
                            // the pin stays where it was.
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every overlay, then moves the camera and draws a small circle around
     * selectedLocation; the circle uses that field rather than the latLng argument.
     */
    private void drawMarker(final LatLng latLng) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (googleMap != null) {
                        googleMap.clear();
                        final CircleOptions circleOptions = new CircleOptions();
                        circleOptions.center(selectedLocation);
                        circleOptions.strokeColor(Color.CYAN);
                        circleOptions.fillColor(0x300000ff);
                        // CircleOptions radius is in meters.
                        circleOptions.radius(5);
                        circleOptions.strokeWidth(4);
                        cameraUpdate(latLng);
                        googleMap.addCircle(circleOptions);
                        Log.i(TAG, "drawMarker: " + latLng.latitude + "*****" + latLng.longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The move is deferred to the map-loaded callback, and setting that callback again replaces
     * the previous one, so only the most recent target is applied. If googleMap is still null, the
     * call fails inside the catch.
     */
    private void cameraUpdate(final LatLng latLng) {
        try {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try {
                        if (latLng != null) {
                            Log.i(TAG, "cameraUpdate " + latLng.latitude + "    " + latLng.longitude);
                            CameraUpdate center =
                                    CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude, latLng.longitude));
                            CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomLevel);
                            // The camera is centered instantly first, and only the zoom to
                            // zoomLevel is animated.
                            googleMap.moveCamera(center);
                            googleMap.animateCamera(zoom);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the map coordinate under the pin's tip and starts a geocode for it. It falls back to
     * selectedLocation when the map or its projection is missing.
     */
    private LatLng getSelectedPoint() {
        LatLng latLng = selectedLocation;
        if (googleMap != null && googleMap.getProjection() != null) {
            // The pin is a child of the MapView, so its coordinates are already relative to the
            // map. For example, left 500, width 80 and bottom 900 give the point (540, 900).
            latLng = googleMap.getProjection().fromScreenLocation(new Point(dropPinView.getLeft() + (dropPinView.getWidth() / 2), dropPinView.getBottom()));
            Log.i(TAG, "getSelectedPoint: " + latLng.latitude + "*****" + latLng.longitude);
            setAddressFromLatLng(latLng.latitude, latLng.longitude);
        }
        return latLng;
    }

    /**
     * Grows the given view from invisible to full size with an overshoot and then calls the
     * listener. The center pin is made visible first, whichever view is passed.
     */
    public ObjectAnimator popup(final View view, long duration, final AnimatorListenerAdapter listener) {
        dropPinView.setVisibility(View.VISIBLE);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.setInterpolator(new OvershootInterpolator());
        return animator;
    }

    /**
     * The reverse of popup: it shrinks the view away and marks it INVISIBLE once the animation
     * ends, so it takes no touches afterward.
     */
    public ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter listener) {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhAlpha, pvhScaleX, pvhScaleY);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        return animator;
    }

    /**
     * Shows one tooltip anchored to the pin saying the service does not operate in this area;
     * isShowNotOperateTip blocks repeats until a camera move or a matching country resets it.
     */
    private void showNotOperateView() {
        try {
            if (!isShowNotOperateTip) {
                mToolTipsManager = new ToolTipsManager();
                builder = new ToolTip.Builder(this, dropPinView, rlroot, getString(R.string.app_name) + " " + getString(R.string.does_not_operate_in_this_area), 0);
                builder.setAlign(0);
                builder.setBackgroundColor(getResources().getColor(R.color.white));
                builder.setGravity(0);
                builder.setTextAppearance(R.style.TooltipTextAppearance);
                mToolTipsManager.show(builder.build());
                isShowNotOperateTip = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Geocodes off the UI thread, then updates the address text and the confirm button on it. Each
     * call uses its own thread, so when calls overlap, whichever finishes last sets the text.
     */
    private void setAddressFromLatLng(final double latitude, final double longitude) {
        getAddress(latitude, longitude, new OnChangeAddress() {
            @Override
            public void onChangeAddress(final Address address) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a country that differs disables confirm and shows the tooltip;
                            // a missing address or a missing country code leaves it enabled. For
                            // example, AU against au matches, because case is ignored.
                            if (address != null) {
                                String line = address.getAddressLine(0);
                                tv_main_location.setText(line);
                                String countCode = address.getCountryCode();
                                if (countCode == null) {
                                    isShowNotOperateTip = false;
                                    if (mToolTipsManager != null) {
                                        mToolTipsManager.findAndDismiss(dropPinView);
                                    }
                                    rl_confirm_address.setEnabled(true);
                                } else if (!countCode.equalsIgnoreCase(mCountry_code)) {
                                    rl_confirm_address.setEnabled(false);
                                    showNotOperateView();
                                } else {
                                    isShowNotOperateTip = false;
                                    if (mToolTipsManager != null) {
                                        mToolTipsManager.findAndDismiss(dropPinView);
                                    }
                                    rl_confirm_address.setEnabled(true);
                                }
                            } else {
                                isShowNotOperateTip = false;
                                if (mToolTipsManager != null) {
                                    mToolTipsManager.findAndDismiss(dropPinView);
                                }
                                rl_confirm_address.setEnabled(true);
                                // No address found: the placeholder prompt replaces the text, and
                                // confirm remains enabled.
                                tv_main_location.setText(getString(R.string.enter_your_pickup_location));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Starts a new thread per call and invokes the callback on that worker thread. If
     * Utils.getAddress throws, the exception is printed and the callback is never called.
     */
    private void getAddress(final double latitude, final double longitude, final OnChangeAddress onChangeAddress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "run: " + "getAddress" + latitude + "    " + longitude);
                    Address address = Utils.getAddress(SearchAddressOnMapActivity.this, latitude, longitude);
                    if (onChangeAddress != null) {
                        onChangeAddress.onChangeAddress(address);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * When the camera settles, the dot hides and the pin pops back over 800 ms. Only after the
     * animation ends is the point read and geocoded, so the address text lags the stop by the
     * animation time.
     */
    @Override
    public void onCameraIdle() {
        if (dotPin != null) {
            dotPin.setVisibility(View.INVISIBLE);
        }
        Log.i(TAG, "onCameraIdle: ");
        if (dropPinView != null) {
            ObjectAnimator popupAnimator = popup(dropPinView, 800, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    Log.i(TAG, "onCameraIdle: onAnimationEnd");
                    getSelectedPoint();
                }
            });
            popupAnimator.start();
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Other actions, such as move or cancel, leave the flag unchanged, and every event is
        // still passed on to super so the map keeps receiving touches.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * While the camera moves, the dot marks the center and the pin is hidden. Any out-of-area
     * tooltip is dismissed and its flag reset so it can reappear when the camera stops.
     */
    @Override
    public void onCameraMove() {
        Log.i(TAG, "onCameraMove: ");
        if (dotPin != null) {
            dotPin.setVisibility(View.VISIBLE);
        }
        if (dropPinView != null) {
            dropPinView.setVisibility(View.INVISIBLE);
        }
        if (mToolTipsManager != null) {
            isShowNotOperateTip = false;
            if (dropPinView != null) {
                mToolTipsManager.findAndDismiss(dropPinView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 666 is REQUEST_SEARCH_ADDRESS. Result 66 carries the searched coordinates and state; a
        // missing isFromSearch extra counts as true.
        if (requestCode == 666) {
            if (resultCode == 66) {
                if (data!=null){
                    double latitude = data.getDoubleExtra("latitude",0.0);
                    double longitude = data.getDoubleExtra("longitude",0.0);
                    isFromSearch = data.getBooleanExtra("isFromSearch", true);
                    mState = data.getStringExtra("state");
                    if (isFromSearch) {
                        mLastKnownLocation = new Location("");
                        mLastKnownLocation.setLatitude(latitude);
                        mLastKnownLocation.setLongitude(longitude);
                        locationPermissionGranted = true;

                        // Only the camera and the address text are moved here; the pin stays
                        // centered, so the next camera stop reads the searched point.
                        cameraUpdate(new LatLng(latitude, longitude));
                        setAddressFromLatLng(latitude, longitude);
                    }
                }
            } else if (resultCode == 0) {
                if (data == null) {
                    finish();
                }
            }
        }
        // Result of the request to turn on location. Accepting repeats the same steps as the
        // active-GPS link, while cancelling only clears isGpsEnable.
        if (requestCode == 199) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    cv_check_gps.setVisibility(View.GONE);
                    rl_confirm_address.setVisibility(View.VISIBLE);
                    cv_my_location.setVisibility(View.VISIBLE);
                    isGpsEnable = true;
                    mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(SearchAddressOnMapActivity.this);
                    mapView.getMapAsync(SearchAddressOnMapActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                isGpsEnable = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

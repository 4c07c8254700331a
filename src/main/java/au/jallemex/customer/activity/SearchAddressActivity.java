/*
 * Lets the customer pick an address either from recent place history or from Google Places
 * autocomplete suggestions, and hands the chosen coordinates back to the calling screen. onCreate
 * reads isAddEdit and place_type from the launching intent, builds one PlacesClient and session
 * token, and shares them with the autocomplete adapter and with onPlaceClick. The text watcher
 * switches between the recent-history card and the search card and pushes typed text into the
 * adapter's filter. When the adapter reports a tapped suggestion, onPlaceClick fetches its
 * coordinates on a background thread, sets result code 66 with the coordinates and the
 * passed-through extras, and finishes.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.adapter.NewServiceAddressAdapter;
import au.jallemex.customer.adapter.PlaceAutocompleteAdapter;
import au.jallemex.customer.db.CustomerPlaceHistory;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives suggestion taps from PlaceAutocompleteAdapter through onPlaceClick, so the adapter must
 * be built with this activity as its callback.
 */
public class SearchAddressActivity extends CustomerBaseActivity implements PlaceAutocompleteAdapter.PlaceAutoCompleteInterface {

    private RecyclerView list_search;
    private PlaceAutocompleteAdapter mAdapter;
    private FrameLayout fl_back;
    private EditText ed_Search;
    private FrameLayout fl_clear;
    private CardView cv_recent,cr_search;
    /**
     * Stays 0 when the extra is absent and is returned unchanged in the result intent, so the
     * caller can tell which flow launched the search.
     */
    private int isAddEdit;
    String place_type;
    PlacesClient placesClient;
    AutocompleteSessionToken token;
    /**
     * Holds the history rows followed by the trailing label string; the mixed element types are
     * why the list is typed as Serializable.
     */
    private List<Serializable> mDataset = new ArrayList<>();


    /**
     * Only ever holds the single "more" label appended after the history rows.
     */
    private List<String> more = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_new_service_address);
        Utils.setHardwareAcceleratedON(getWindow());
        // All setup runs inside one try, so an exception part-way is only logged and recorded,
        // leaving whatever views were already wired.
        try {
            // set a solid status bar colour
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_grey_36));

            RecyclerView recyclerView = findViewById(R.id.rv_new_service_address);

            list_search = findViewById(R.id.list_search);
            fl_back = findViewById(R.id.fl_back);
            ed_Search = findViewById(R.id.ed_Search);
            fl_clear = findViewById(R.id.fl_clear);
            cv_recent = findViewById(R.id.cv_recent);
            cr_search = findViewById(R.id.cr_search);


            if (getIntent() != null) {
                isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
                place_type = getIntent().getStringExtra("place_type");
            }
            list_search.setHasFixedSize(true);
            // use a linear layout manager
            LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(this);
            list_search.setLayoutManager(mLayoutManager3);


            // Initialize the places client.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), MainApplication.getGoogleMapsAPIKey());
            }

            placesClient = Places.createClient(this);
            // The same token is given to the adapter for its autocomplete queries and reused in
            // fetchPlace, so the lookups and the final fetch share one session.
            token = AutocompleteSessionToken.newInstance();
            mAdapter = new PlaceAutocompleteAdapter(this, R.layout.item_auto_complete_place, placesClient, token, null);
            list_search.setAdapter(mAdapter);

            // use a linear layout manager
            LinearLayoutManager llmLasted = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llmLasted);


            // A null or empty result hides the recent card here and in both places that later
            // restore it.
            List<CustomerPlaceHistory> placeHistoryList = CustomerPlaceHistory.getCustomerPlaceHistoryByLimit();

            if (placeHistoryList != null && !placeHistoryList.isEmpty()) {
                cv_recent.setVisibility(View.VISIBLE);
                // Order matters: history first, then the label, so the label is the last row; with
                // 3 history entries the list has 4 items and the label sits at index 3.
                mDataset.addAll(placeHistoryList);
                more.add(getString(R.string.newerviceAddressActivity_more));
                mDataset.addAll(more);
                // isAddEdit and place_type are forwarded so rows picked from history can carry the
                // same values as a search result.
                NewServiceAddressAdapter newServiceAddressAdapter = new NewServiceAddressAdapter(mDataset, null, this, isAddEdit,place_type,null);
                recyclerView.setAdapter(newServiceAddressAdapter);
            } else {
                cv_recent.setVisibility(View.GONE);
            }

            fl_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            fl_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Setting empty text also fires afterTextChanged, which repeats the
                        // empty-branch visibility changes below.
                        ed_Search.setText("");
                        fl_clear.setVisibility(View.GONE);
                        cr_search.setVisibility(View.GONE);
                        if (placeHistoryList != null && !placeHistoryList.isEmpty()) {
                            cv_recent.setVisibility(View.VISIBLE);
                        } else {
                            cv_recent.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
            ed_Search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    try {
                        // Blank-after-trim text such as "   " is treated as empty here, so the
                        // recent card returns and the search card hides.
                        if (!s.toString().trim().equalsIgnoreCase("")) {
                            fl_back.setVisibility(View.VISIBLE);
                            cv_recent.setVisibility(View.GONE);
                            cr_search.setVisibility(View.VISIBLE);
                            fl_clear.setVisibility(View.VISIBLE);
                            if (mAdapter != null) {
                                // Reattaches the autocomplete adapter on every non-blank change.
                                list_search.setAdapter(mAdapter);
                            }

                        } else {
                            fl_clear.setVisibility(View.GONE);
                            cr_search.setVisibility(View.GONE);
                            if (placeHistoryList != null && !placeHistoryList.isEmpty()) {
                                cv_recent.setVisibility(View.VISIBLE);
                            } else {
                                cv_recent.setVisibility(View.GONE);
                            }
                        }

                        // This check does not trim, so "   " still reaches the filter even though
                        // the search card was hidden above.
                        if (!s.toString().equals("")) {
                            mAdapter.getFilter().filter(s.toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaceClick(final PlaceAutocompleteAdapter.PlaceAutocomplete item, ProgressBar mProgress) {
        try {
            if (item != null) {
                if (MainApplication.isConnected) {
                    // Tasks.await blocks and throws if called on the main thread, so the fetch has
                    // to run on a separate thread.
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                // Requests only the ID, name, coordinates and address fields; only
                                // the coordinates are used below.
                                FetchPlaceRequest fetchPlaceRequest = FetchPlaceRequest.builder(String.valueOf(item.placeId), Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)).setSessionToken(token).build();
                                Place place = Tasks.await(placesClient.fetchPlace(fetchPlaceRequest)).getPlace();
                                LatLng latlng = place.getLatLng();
                                // A place without coordinates leaves the activity open with no
                                // result set.
                                if (latlng != null) {
                                    Log.i("addresssss", "onPlaceClick: " + latlng.latitude + "***" + latlng.longitude);
                                    Intent intent = new Intent();
                                    intent.putExtra("isAddEdit", isAddEdit);
                                    intent.putExtra("latitude", latlng.latitude);
                                    intent.putExtra("longitude", latlng.longitude);
                                    intent.putExtra("isFromSearch", true);
                                    intent.putExtra("place_type", place_type);
                                    // Callers must check for result code 66 rather than RESULT_OK
                                    // to pick up the latitude, longitude and isFromSearch extras.
                                    setResult(66, intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

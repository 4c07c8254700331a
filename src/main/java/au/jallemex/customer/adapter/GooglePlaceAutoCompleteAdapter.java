/*
 * Turns typed text into address suggestions for a drop-down. Android's Filter runs
 * performFiltering on a worker thread, which calls getAutocomplete and blocks on the Places
 * request. publishResults then runs on the UI thread: it replaces the adapter's strings with each
 * suggestion's full address and passes the same list to the OnResultsList, so row i of the
 * drop-down is item i of that list. Every request uses the session token, location bias and
 * country fixed at construction.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import au.jallemex.app.interfaces.OnResultsList;
import au.jallemex.customer.db.PlaceAutocomplete;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The drop-down of an address field: Places' address suggestions for the text typed, limited to
 * the given country. Each new list of suggestions is handed to the OnResultsList, whose owner
 * finds the picked row in it by position.
 */
public class GooglePlaceAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private final PlacesClient placesClient;
    private final AutocompleteSessionToken token;
    private final RectangularBounds bounds;
    private final String countryCode;
    private final OnResultsList onResultsList;

    /**
     * resource is the row layout and textViewResourceId the TextView inside it that shows each
     * string; this constructor takes them in the opposite order to ArrayAdapter's.
     */
    public GooglePlaceAutoCompleteAdapter(Activity activity, int textViewResourceId, int resource, PlacesClient placesClient,
                                          AutocompleteSessionToken token, RectangularBounds bounds, String countryCode, OnResultsList onResultsList) {
        // The backing list starts empty and is a mutable ArrayList, which lets clear() and add()
        // in publishResults replace the rows.
        super(activity, resource, textViewResourceId, new ArrayList<String>());
        this.placesClient = placesClient;
        this.token = token;
        this.bounds = bounds;
        this.countryCode = countryCode;
        this.onResultsList = onResultsList;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; it keeps no state of its own and works on the enclosing
        // adapter's fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves results.values null, so publishResults returns early
                // and the rows already shown stay.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> places = getAutocomplete(constraint);
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Returning here keeps the previous suggestions rather than clearing them.
                if (results == null || results.values == null) {
                    return;
                }
                ArrayList<PlaceAutocomplete> places = (ArrayList<PlaceAutocomplete>) results.values;
                clear();
                for (PlaceAutocomplete place : places) {
                    // getFullText(null) in getAutocomplete gives the text with no style applied to
                    // the matched part, so each row is plain text.
                    add(String.valueOf(place.full_address));
                }
                if (onResultsList != null) {
                    // The callback receives the same list, in the same order, that the rows were
                    // just built from, so a picked position indexes it directly.
                    onResultsList.onAddList(places);
                }
                notifyDataSetChanged();
            }
        };
    }

    /** Asks Places and waits for the suggestions; none when the request fails. */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> places = new ArrayList<>();
        try {
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(bounds)
                    .setCountry(countryCode)
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .setSessionToken(token)
                    .setQuery(constraint.toString())
                    .build();
            Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
            // Tasks.await blocks the calling thread for up to 60 seconds, so this must run off the
            // main thread, as performFiltering does. A timeout throws and is handled by the catch
            // below.
            FindAutocompletePredictionsResponse response = Tasks.await(task, 60, TimeUnit.SECONDS);
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                places.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null),
                        prediction.getPrimaryText(null), prediction.getSecondaryText(null)));
            }
        } catch (Exception e) {
            // Timeouts, request failures and interruptions are recorded to Crashlytics. The method
            // then returns the list as built so far, which is empty when the await failed, so the
            // drop-down is cleared.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return places;
    }
}

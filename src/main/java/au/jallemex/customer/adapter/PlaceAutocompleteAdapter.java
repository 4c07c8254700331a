/*
 * Shows Google Places address predictions in a RecyclerView as the user types, and hands the
 * tapped prediction to the host activity. The Filter from getFilter runs getAutocomplete on the
 * Filter's worker thread, which waits for the Places task; publishResults then stores the converted
 * predictions in mResultList on the UI thread. That list is shared with getItemCount, getItem and
 * onBindViewHolder on the UI thread, and publishResults refreshes the view once a result list
 * exists. The Context given to the constructor must implement PlaceAutoCompleteInterface. Queries
 * use the logged-in user's country code, or Constants.COUNTRY_NAME_CODE when there is none.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder>
        implements Filterable {

    private final String TAG = "PlaceAutocompleteAdapter";

    /**
     * The constructor's Context is cast to this type, so a context that does not implement the
     * interface throws ClassCastException when the adapter is built.
     */
    private final PlaceAutoCompleteInterface mListener;
    private final int layout;
    private final PlacesClient placesClient;
    /**
     * Resolved once in the constructor and sent with every request, so a later change to the
     * logged-in user does not reach this adapter instance.
     */
    String mCountry_code;
    private final RectangularBounds bounds;
    /**
     * The same session token is attached to every query this adapter sends.
     */
    private final AutocompleteSessionToken token;

    /**
     * Null until the first filter run, and replaced as a whole by each run. Readers such as
     * getItemCount treat null as an empty list.
     */
    private ArrayList<PlaceAutocomplete> mResultList;

    public PlaceAutocompleteAdapter(Context context, int resource, PlacesClient placesClient,
                                    AutocompleteSessionToken token, RectangularBounds bounds) {
        layout = resource;
        this.placesClient = placesClient;
        this.token = token;
        this.bounds = bounds;
        mListener = (PlaceAutoCompleteInterface) context;


        // Each null or empty link in the chain falls through to the default. For example, no
        // logged-in user, or a user whose code is "", both query with Constants.COUNTRY_NAME_CODE.
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getCountry_code() != null && !MainApplication.getLoginUser().getCountry_code().equalsIgnoreCase("")) {
            mCountry_code = MainApplication.getLoginUser().getCountry_code();
        } else {
            mCountry_code = Constants.COUNTRY_NAME_CODE;
        }

    }


    /**
     * Empties the list in place but does not notify the adapter, so the caller must trigger a
     * refresh for the rows to disappear.
     */
    public void clearList() {
        if (mResultList != null && mResultList.size() > 0) {
            mResultList.clear();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                try {

                    // A fresh FilterResults has no values. A null constraint, or a null list
                    // from getAutocomplete, therefore leaves values null, and publishResults does
                    // not refresh.
                    FilterResults results = new FilterResults();
                    // Skip the autocomplete query if no constraints are given.
                    if (constraint != null) {
                        // Query the autocomplete API for the (constraint) search string.
                        ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                        // getAutocomplete returns null only when it caught an exception itself.
                        // mResultList is only replaced later, in publishResults on the UI thread.
                        if (resultList != null) {
                            // The API successfully returned results.
                            results.values = resultList;
                            results.count = resultList.size();
                        }
                    }
                    return results;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    // publishResults checks for a null result, so this return is handled there.
                    return null;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // The refresh runs whenever a result list came back, even an empty one. A
                    // null result or null list leaves the displayed rows untouched.
                    if (results != null && results.values != null) {
                        // The API returned a result list, update the data.
                        mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a request from the query text and sends it, then waits for the task and converts each
     * prediction into a PlaceAutocomplete. The request biases results toward bounds, limits them
     * to mCountry_code, allows addresses only, and carries the shared session token. It returns an
     * empty list when the task fails or does not finish, and null only when something else throws.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        try {

            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(bounds)
                    .setCountry(mCountry_code)
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .setSessionToken(token)
                    .setQuery(constraint.toString())
                    .build();

            Task<FindAutocompletePredictionsResponse> autocompletePredictions =
                    placesClient.findAutocompletePredictions(request);


            // Block the filter's worker thread until the task completes or 60 seconds expire.
            try {
                // Exceptions from the wait are printed and swallowed. The isSuccessful check below
                // decides the outcome, and a timed-out or failed task yields an empty list.
                Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
            }

            if (autocompletePredictions.isSuccessful()) {
                FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = autocompletePredictions.getResult();
                if (findAutocompletePredictionsResponse != null) {
                    // Passing null as the style to the text getters gives the plain text with no
                    // character styling applied.
                    for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                        Log.i(TAG, prediction.getPlaceId());
                        Log.i(TAG, prediction.getPrimaryText(null).toString());

                        resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                                prediction.getFullText(null),
                                prediction.getPrimaryText(null),
                                prediction.getSecondaryText(null)
                        ));
                    }
                }
                return resultList;
            }
            return resultList;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with MainApplication.sLastActivity rather than the parent's context, so that
        // static must be set whenever rows are created.
        final View view = MainApplication.sLastActivity.getLayoutInflater().inflate(layout, parent, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder mPredictionHolder, int i) {
        try {

            // The position is captured once at bind time and reused by the click listener below.
            // An index beyond the current list throws IndexOutOfBoundsException, which is caught
            // and recorded.
            final int pos = (int) mPredictionHolder.getAbsoluteAdapterPosition();

            mPredictionHolder.primary_address.setText(getItem(pos).primary_address.toString());
            mPredictionHolder.secondary_address.setText(getItem(pos).secondary_address.toString());

            mPredictionHolder.mParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The row's own ProgressBar is handed to the host together with the chosen
                        // prediction. Exceptions here are only printed, not recorded.
                        mListener.onPlaceClick(getItem(pos), mPredictionHolder.pb_auto_complete_place);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, meaning no filter has run yet, reports zero rows.
        if (mResultList != null)
            return mResultList.size();
        else
            return 0;
    }

    /**
     * No guard is applied, so a null list or an out-of-range position throws.
     */
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    public interface PlaceAutoCompleteInterface {
        void onPlaceClick(PlaceAutocomplete mResultList, ProgressBar pb_auto_complete_place_temp);
    }

    /**
     * Inner, non-static class, so every instance keeps a reference to its enclosing adapter. The
     * full address is stored but is not shown in rows.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        CharSequence full_address;
        public CharSequence primary_address;
        public CharSequence secondary_address;

        PlaceAutocomplete(CharSequence placeId, CharSequence full_address, CharSequence primary_address, CharSequence secondary_address) {
            this.placeId = placeId;
            this.full_address = full_address;
            this.primary_address = primary_address;
            this.secondary_address = secondary_address;
        }
    }

    /**
     * The layout given to the constructor must contain these four ids. A missing id leaves the
     * field null, and binding then throws inside the caught block.
     */
    class PlaceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mParentLayout;
        TextView primary_address;
        TextView secondary_address;
        ProgressBar pb_auto_complete_place ;

        PlaceViewHolder(View itemView) {
            super(itemView);
            mParentLayout = itemView.findViewById(R.id.predictedRow);
            primary_address = itemView.findViewById(R.id.primary_address);
            secondary_address = itemView.findViewById(R.id.secondary_address);
            pb_auto_complete_place = itemView.findViewById(R.id.pb_auto_complete_place);


        }


    }
}

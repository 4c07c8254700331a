package au.jallemex.customer.interfaces;

import au.jallemex.customer.db.PlaceAutocomplete;

import java.util.ArrayList;

/** A place suggestion was picked from an autocomplete list. */
public interface IAutoCompletePlaceClickedListener {
    void onPlaceClick(ArrayList<PlaceAutocomplete> mResultList, int itemPosition);
}

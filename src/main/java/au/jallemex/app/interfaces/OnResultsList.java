package au.jallemex.app.interfaces;

import au.jallemex.customer.db.PlaceAutocomplete;

import java.util.ArrayList;

/** The place suggestions an autocomplete adapter found for the text typed. */
public interface OnResultsList {
    void onAddList(ArrayList<PlaceAutocomplete> resultList);
}

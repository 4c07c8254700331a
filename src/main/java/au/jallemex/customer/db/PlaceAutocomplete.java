/*
 * One Places autocomplete suggestion for the business address field of the customer's profile:
 * the place id, used to fetch the place, and its address texts. Built in memory; not stored.
 */
package au.jallemex.customer.db;

public class PlaceAutocomplete {

    public CharSequence placeId;
    public CharSequence full_address;
    public CharSequence primary_address;
    public CharSequence secondary_address;

    public PlaceAutocomplete(CharSequence placeId, CharSequence full_address, CharSequence primary_address, CharSequence secondary_address) {
        this.placeId = placeId;
        this.full_address = full_address;
        this.primary_address = primary_address;
        this.secondary_address = secondary_address;
    }
}

/*
 * getInstance fills the inherited fields for the coordinates, the save callback and the place
 * type; useForBooking is the parent's hook for applying a saved address. Here each part of the
 * address, latitude and longitude included, is copied onto the shared Utils.newBooking, which is
 * then marked as having an address.
 */
package au.jallemex.app.dialog.newbooking;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.interfaces.OnSaveMissingAddress;
import au.jallemex.customer.dialog.CustomerMissingAddressForNewBookingDialog;

/**
 * The field worker's form of the missing-address dialog: the completed address becomes the
 * address of the booking the field worker makes (Utils.newBooking).
 */
public class MissingAddressForNewBookingDialog extends CustomerMissingAddressForNewBookingDialog {

    public static MissingAddressForNewBookingDialog getInstance(double lat, double lng, OnSaveMissingAddress onSaveMissingAddress, String place_type) {
        MissingAddressForNewBookingDialog dialog = new MissingAddressForNewBookingDialog();
        dialog.lat = lat;
        dialog.lng = lng;
        dialog.onSaveMissingAddress = onSaveMissingAddress;
        dialog.place_type = place_type;
        return dialog;
    }

    @Override
    protected void useForBooking(BookingAddress address) {
        // The full address line goes to setBookingStreet, while the street number and street name
        // are stored separately; the unit, suburb, postcode and state map one to one.
        Utils.newBooking.setBookingUnitNumber(address.getUnit_lot_number());
        Utils.newBooking.setBookingStreet(address.getBooking_address());
        Utils.newBooking.setBookingStreetNumber(address.getStreet_number());
        Utils.newBooking.setBookingStreetName(address.getStreet_address());
        Utils.newBooking.setBookingSubUrb(address.getSuburb());
        Utils.newBooking.setBookingPostCode(address.getPostcode());
        Utils.newBooking.setBookingState(address.getState());
        Utils.newBooking.setBookingLatitude(address.getLat());
        Utils.newBooking.setBookingLongitude(address.getLon());
        Utils.newBooking.setAddressSelected(true);
    }
}

package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.BookingAddress;

/**
 * The missing-address dialog saved an address (two texts of the dialog's own, such as the state
 * and its code, and the completed address) or deleted it.
 */
public interface OnSaveMissingAddress {
    void onSave(String title, String text, BookingAddress bookingAddress);

    void onDelete();
}

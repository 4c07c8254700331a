package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Booking;

/**
 * Holds the listener of booking address edits: the screen on show registers itself, and the editor
 * reports the saved booking through it.
 */
public class EditBookingCallBack {
    private static final EditBookingCallBack instance = new EditBookingCallBack();
    private EditAddressCallBack editAddressCallBack;

    public interface EditAddressCallBack {
        void onSuccessEditAddress(Booking booking);
    }

    public static EditBookingCallBack getInstance() {
        return instance;
    }

    public void setEditBookingListener(EditAddressCallBack editAddressCallBack) {
        this.editAddressCallBack = editAddressCallBack;
    }

    /** Tells the registered screen, if any, that the booking's address was saved. */
    public void onSuccessEditAddress(Booking booking) {
        if (editAddressCallBack != null) {
            editAddressCallBack.onSuccessEditAddress(booking);
        }
    }
}

/*
 * A booking status of the company ("get-booking-status"), kept in the "booking_status" table in
 * the server's order. can_have_invoice says whether an invoiced booking may take it; the status
 * pickers list these by their name (toString).
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "booking_status")
public class BookingStatus {

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_STATUS = "booking_status";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("booking_status")
    @DatabaseField(columnName = KEY_BOOKING_STATUS)
    private String bookingStatus;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("can_have_invoice")
    @DatabaseField(columnName = "can_have_invoice")
    private boolean can_have_invoice;

    /**
     * Position in the server's list, so the pickers keep its order.
     */
    @DatabaseField(columnName = "position")
    private int position;

    public BookingStatus() {
    }

    public int getBookingStatusId() {
        return id == null ? 0 : id;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public boolean isCan_have_invoice() {
        return can_have_invoice;
    }

    @Override
    public String toString() {
        return bookingStatus;
    }

    /**
     * Replaces the stored statuses with the given list, keeping its order.
     */
    public static void saveBookingStatus(ArrayList<BookingStatus> items) {
        try {
            MainApplication.bookingStatusDao.deleteBuilder().delete();
            for (int i = 0; i < items.size(); i++) {
                BookingStatus item = items.get(i);
                if (item != null) {
                    item.position = i;
                    MainApplication.bookingStatusDao.createOrUpdate(item);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The statuses a booking of this kind can be given: for an invoice only those that can have
     * one, otherwise all; the booking's current status is always kept so the picker can show it.
     * The list does not depend on the booking id. Empty on a database error.
     */
    public static List<BookingStatus> getBookingStatusByName(Booking.ConvertStatus convertStatus, String currentStatus, int bookingId) {
        List<BookingStatus> result = new ArrayList<>();
        try {
            List<BookingStatus> all = MainApplication.bookingStatusDao.queryBuilder().orderBy("position", true).query();
            for (BookingStatus status : all) {
                boolean isCurrent = status.getBookingStatus() != null && status.getBookingStatus().equalsIgnoreCase(currentStatus);
                if (isCurrent || convertStatus != Booking.ConvertStatus.invoice || status.isCan_have_invoice())
                    result.add(status);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The status with this name, ignoring case, or null.
     */
    public static BookingStatus getBookingStatusByName(String name) {
        try {
            for (BookingStatus status : MainApplication.bookingStatusDao.queryForAll()) {
                if (status.getBookingStatus() != null && status.getBookingStatus().equalsIgnoreCase(name))
                    return status;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id of the status with this name, ignoring case, as text; "" when there is none.
     */
    public static String getStatusID(String name) {
        BookingStatus status = getBookingStatusByName(name);
        return status == null ? "" : String.valueOf(status.getBookingStatusId());
    }
}

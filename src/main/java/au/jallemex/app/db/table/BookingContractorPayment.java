/*
 * A payment to the field worker for a booking (the "contractor_payments" of the contractor-share
 * answer), kept in the "booking_contractor_payment" table by booking id so the invoice screen can
 * sum them offline.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * Rows get a generated _id, and booking_id is not unique, so one booking can hold several
 * payments.
 */
@DatabaseTable(tableName = "booking_contractor_payment")
public class BookingContractorPayment {

    /**
     * Shared by the column mapping and by the query and delete filters below, so a rename reaches
     * all of them.
     */
    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * A payment whose _id matches no row is inserted by save(); one whose _id already exists
     * overwrites that row.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Indexed because every read and delete in this class filters on it.
     */
    @DatabaseField(columnName = KEY_BOOKING_ID, index = true)
    private int booking_id;

    @SerializedName("amount_paid")
    @DatabaseField(columnName = "amount_paid")
    private float amount_paid;

    @SerializedName("contractor_invoice_status")
    @DatabaseField(columnName = "contractor_invoice_status")
    private String contractor_invoice_status;

    /**
     * ORMLite and Gson build instances through this no-argument constructor.
     */
    public BookingContractorPayment() {
    }

    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }

    public float getAmount_paid() {
        return amount_paid;
    }

    public String getContractor_invoice_status() {
        return contractor_invoice_status;
    }

    /**
     * Any failure is sent to Crashlytics and swallowed, so the caller cannot tell whether the row
     * was written.
     */
    public static void save(BookingContractorPayment payment) {
        try {
            MainApplication.bookingContractorPaymentDao.createOrUpdate(payment);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The stored payments of the booking; null on a database error.
     */
    public static List<BookingContractorPayment> getBookingContractorPayment(int bookingId) {
        try {
            // A booking with no stored payments gives an empty list, not null; only an error
            // reaches the null below.
            return MainApplication.bookingContractorPaymentDao.queryBuilder().where()
                    .eq(KEY_BOOKING_ID, bookingId).query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every stored payment of the booking.
     */
    public static void delete(int bookingId) {
        try {
            // Removes all rows with this booking_id in one statement; no matching row is not an
            // error.
            DeleteBuilder<BookingContractorPayment, Integer> deleteBuilder = MainApplication.bookingContractorPaymentDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

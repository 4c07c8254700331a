/*
 * A refund made against an invoice: amount, refunded tip and whether it is approved. Arrives in
 * the invoice JSON ("refunds") and is stored in "refunds" pointing at its invoice; it is
 * serialized with the invoice when a Booking is parcelled.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "refunds")
public class Refunds implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_INVOICE_ID = "invoice_id";
    private static final String KEY_IS_APPROVED = "is_approved";
    private static final String KEY_IS_DELETED = "is_deleted";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("amount")
    @DatabaseField(columnName = "amount")
    private double amount;

    @SerializedName("refund_tip")
    @DatabaseField(columnName = "refund_tip")
    private double refund_tip;

    @SerializedName("description")
    @DatabaseField(columnName = "description")
    private String description;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_approved")
    @DatabaseField(columnName = KEY_IS_APPROVED)
    private boolean is_approved;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_deleted")
    @DatabaseField(columnName = KEY_IS_DELETED)
    private boolean is_deleted;

    @DatabaseField(foreign = true, columnName = KEY_INVOICE_ID)
    private Invoice invoice;

    public Refunds() {
    }

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public double getRefund_tip() {
        return refund_tip;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIs_approved() {
        return is_approved;
    }

    public boolean getIs_deleted() {
        return is_deleted;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * The booking's refunds that are neither approved nor deleted; null on a SQL error.
     */
    public static List<Refunds> getUnapprovedRefundsByBookingID(int bookingId) {
        try {
            return MainApplication.refundsDao.queryBuilder().where()
                    .in(KEY_INVOICE_ID, Payments.invoicesOfBooking(bookingId))
                    .and().eq(KEY_IS_APPROVED, false)
                    .and().eq(KEY_IS_DELETED, false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the refunds of the booking's invoices; runs before the invoices are deleted.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<Refunds, Integer> deleteBuilder = MainApplication.refundsDao.deleteBuilder();
            deleteBuilder.where().in(KEY_INVOICE_ID, Payments.invoicesOfBooking(bookingId));
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

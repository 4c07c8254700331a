/*
 * A payment taken against an invoice: amount, tip, surcharge, type and whether the office has
 * approved it. Arrives in the invoice JSON ("payments") and is stored in "payments" pointing at
 * its invoice; it is serialized with the invoice when a Booking is parcelled.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "payments")
public class Payments implements Serializable {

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

    @SerializedName("tip_amount")
    @DatabaseField(columnName = "tip_amount")
    private double tip_amount;

    @SerializedName("surcharge_amount")
    @DatabaseField(columnName = "surcharge_amount")
    private double surcharge_amount;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_approved")
    @DatabaseField(columnName = KEY_IS_APPROVED)
    private boolean is_approved;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_deleted")
    @DatabaseField(columnName = KEY_IS_DELETED)
    private boolean is_deleted;

    @SerializedName("payment_type")
    @DatabaseField(columnName = "payment_type")
    private String payment_type;

    @SerializedName("payment_type_id")
    @DatabaseField(columnName = "payment_type_id")
    private int payment_type_id;

    /**
     * When the payment was taken; shown on the customer's receipt.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("created")
    @DatabaseField(columnName = "created", persisterClass = DateStringSQLiteType.class)
    private Date created;

    @DatabaseField(foreign = true, columnName = KEY_INVOICE_ID)
    private Invoice invoice;

    public Payments() {
    }

    public int getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public double getTip_amount() {
        return tip_amount;
    }

    public double getSurcharge_amount() {
        return surcharge_amount;
    }

    public boolean getIs_approved() {
        return is_approved;
    }

    public boolean getIs_deleted() {
        return is_deleted;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public Date getCreated() {
        return created;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * Ids of the stored invoices of a booking, as a sub-query.
     */
    static QueryBuilder<Invoice, Integer> invoicesOfBooking(int bookingId) throws SQLException {
        QueryBuilder<Invoice, Integer> invoices = MainApplication.invoiceDao.queryBuilder();
        invoices.selectColumns(Invoice.KEY_ID).where().eq(Invoice.KEY_BOOKING_ID, bookingId);
        return invoices;
    }

    /**
     * The booking's payments that are neither approved nor deleted; null on a SQL error.
     */
    public static List<Payments> getUnapprovedPaymentsByBookingID(int bookingId) {
        try {
            return MainApplication.paymentsDao.queryBuilder().where()
                    .in(KEY_INVOICE_ID, invoicesOfBooking(bookingId))
                    .and().eq(KEY_IS_APPROVED, false)
                    .and().eq(KEY_IS_DELETED, false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the payments of the booking's invoices; runs before the invoices are deleted.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<Payments, Integer> deleteBuilder = MainApplication.paymentsDao.deleteBuilder();
            deleteBuilder.where().in(KEY_INVOICE_ID, invoicesOfBooking(bookingId));
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

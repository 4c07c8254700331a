/*
 * The invoice of a booking: number, state, dates, payment methods, and its payments and refunds
 * as child rows. Arrives inside the booking JSON ("invoice") and is stored in "invoice" (Booking
 * reads _id, invoice_number, invoice_type and booking_id with raw SQL). It is parcelled inside a
 * Booking through Java serialization, so its collections load eagerly and the back-reference to
 * the booking is transient.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "invoice")
public class Invoice implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_ID = "booking_id";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("invoice_number")
    @DatabaseField(columnName = "invoice_number")
    private String invoice_number;

    @SerializedName("invoice_type")
    @DatabaseField(columnName = "invoice_type", dataType = DataType.ENUM_STRING)
    private InvoiceType invoice_type;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("created")
    @DatabaseField(columnName = "created", persisterClass = DateStringSQLiteType.class)
    private Date created;

    /**
     * Days from the creation date until payment is due.
     */
    @SerializedName("due_date")
    @DatabaseField(columnName = "due_date")
    private int due_date;

    /**
     * Non-zero when this invoice was merged into another one, whose id and number these are.
     */
    @SerializedName("merged_invoice_id")
    @DatabaseField(columnName = "merged_invoice_id")
    private int merged_invoice_id;

    @SerializedName("merged_invoice_num")
    @DatabaseField(columnName = "merged_invoice_num")
    private String merged_invoice_num;

    /**
     * Names of the payment methods the customer may use for this invoice.
     */
    @SerializedName("payment_method")
    @DatabaseField(columnName = "payment_method", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> payment_method;

    @SerializedName("payments")
    @ForeignCollectionField(eager = true)
    private Collection<Payments> payments;

    @SerializedName("refunds")
    @ForeignCollectionField(eager = true)
    private Collection<Refunds> refunds;

    @SerializedName("booking_id")
    private int bookingID;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private transient Booking booking;

    public Invoice() {
    }

    public int getId() {
        return id == null ? 0 : id;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public InvoiceType getInvoice_type() {
        return invoice_type;
    }

    public Date getCreated() {
        return created;
    }

    public int getDue_date() {
        return due_date;
    }

    public int getMerged_invoice_id() {
        return merged_invoice_id;
    }

    public String getMerged_invoice_num() {
        return merged_invoice_num;
    }

    public ArrayList<String> getPaymentMethod() {
        return payment_method;
    }

    public Collection<Payments> getPayments() {
        return payments;
    }

    public Collection<Refunds> getRefunds() {
        return refunds;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public void setBookingID(int bookingID) {
        this.bookingID = bookingID;
    }

    /**
     * The stored invoice with this id, with its booking, payments and refunds, or null.
     */
    public static Invoice getInvoiceByID(int invoiceId) {
        try {
            return MainApplication.invoiceDao.queryForId(invoiceId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored invoice of this booking, or null.
     */
    public static Invoice getInvoiceByBookingID(int bookingId) {
        try {
            return MainApplication.invoiceDao.queryBuilder().where().eq(KEY_BOOKING_ID, bookingId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the invoices of the booking; their payments and refunds have their own deletes.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<Invoice, Integer> deleteBuilder = MainApplication.invoiceDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Invoice states as the server names them ("void" is a Java keyword, hence _void).
     */
    public enum InvoiceType implements Serializable {
        open, closed, overdue, draft,
        @SerializedName("void")
        _void
    }
}

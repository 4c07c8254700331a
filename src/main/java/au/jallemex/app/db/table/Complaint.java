/*
 * A customer complaint about a booking, with its number, text and status. Arrives inside the
 * booking JSON ("complaints"), is stored in the "complaint" table with a back-reference to its
 * booking, and travels inside a parcelled Booking (the back-reference is not parcelled).
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Complaints are stored through ORMLite, keyed by the server id, and parcelled with the booking
 * link left out.
 */
@DatabaseTable(tableName = "complaint")
public class Complaint implements Parcelable {

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * The server id is the primary key. Saving a complaint with the same id again replaces the
     * stored row instead of adding one.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("complaint_num")
    @DatabaseField(columnName = "complaint_num")
    private String complaint_num;

    @SerializedName("comment")
    @DatabaseField(columnName = "comment")
    private String comment;

    @SerializedName("new_complaint_status")
    @DatabaseField(columnName = "new_complaint_status")
    private String new_complaint_status;

    /**
     * The booking id as the server sends it; save() in Booking also sets it from the owner.
     */
    @SerializedName("booking_id")
    private int bookingID;

    /**
     * Only the booking's id is stored in booking_id; bookingID has no column. foreignAutoRefresh
     * loads the whole Booking on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    public Complaint() {
    }

    /**
     * id can be null after unparcelling, because it is read back with readValue. It is then
     * reported as 0.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    public String getComplaint_num() {
        return complaint_num;
    }

    public String getComment() {
        return comment;
    }

    public String getNew_complaint_status() {
        return new_complaint_status;
    }

    public void setNew_complaint_status(String new_complaint_status) {
        this.new_complaint_status = new_complaint_status;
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
     * Inserts or replaces by id. An SQLException is sent to Crashlytics and not passed on to the
     * caller.
     */
    public void createOrupdate() {
        try {
            MainApplication.complaintDao.createOrUpdate(this);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The stored complaint with this id, its booking loaded, or null.
     */
    public static Complaint getComplaintByID(int complaintId) {
        try {
            // The result is null when no row has this id. On an SQLException, the method also
            // falls through to return null.
            return MainApplication.complaintDao.queryForId(complaintId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every complaint of the booking.
     */
    public static void delete(int bookingId) {
        try {
            DeleteBuilder<Complaint, Integer> deleteBuilder = MainApplication.complaintDao.deleteBuilder();
            // Matches only the booking_id column, so complaints saved without setBooking are not
            // removed.
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeValue is used so a null id survives the round trip. The booking link is not
        // written; only bookingID is.
        parcel.writeValue(id);
        parcel.writeString(complaint_num);
        parcel.writeString(comment);
        parcel.writeString(new_complaint_status);
        parcel.writeInt(bookingID);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; booking stays null afterwards.
     */
    protected Complaint(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        complaint_num = in.readString();
        comment = in.readString();
        new_complaint_status = in.readString();
        bookingID = in.readInt();
    }

    /**
     * Android uses this creator to rebuild complaints, including those inside a parcelled Booking.
     */
    public static final Parcelable.Creator<Complaint> CREATOR = new Parcelable.Creator<Complaint>() {
        @Override
        public Complaint createFromParcel(Parcel in) {
            return new Complaint(in);
        }

        @Override
        public Complaint[] newArray(int size) {
            return new Complaint[size];
        }
    };
}

/*
 * A field worker's check-in or check-out at a booking or visit, kept in the local
 * "booking_attendancee" table. Rows made offline stay with is_synced 0 until they are sent to
 * "check-in-out"; booking_attendance_id is the id the server gives once it has the record.
 */
package au.jallemex.app.db.table;

import android.location.Location;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A record is filled through the setters and written with save; the local _id is separate from
 * booking_attendance_id, which stays 0 until setBooking_attendance_id is called.
 */
@DatabaseTable(tableName = "booking_attendancee")
public class BookingAttendancee {

    /**
     * Value of checkCase for a check-out; it is also the "case" the server is sent.
     */
    public static final String CHECK_OUT = "check_out";

    /**
     * Generated locally and starting at 0, so the first save inserts the row and writes the new id
     * back into this object, after which later saves update that same row.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = "booking_attendance_id")
    private int booking_attendance_id;

    /**
     * The booking is kept as a plain id, not a foreign object, so reading a record loads no
     * booking; user_id works the same way.
     */
    @DatabaseField(columnName = "booking_id")
    private int booking;

    @DatabaseField(columnName = "user_id")
    private int user;

    @DatabaseField(columnName = "visit_id")
    private int visit_id;

    @DatabaseField(columnName = "is_base")
    private boolean is_base;

    /**
     * There is no getter, so other classes set it through setCheckCase but cannot read it from
     * this object; CHECK_OUT is the one value this class names.
     */
    @DatabaseField(columnName = "check_case")
    private String checkCase;

    /**
     * The check-in position and distance have getters but no setters here, so they stay 0.0 unless
     * the object was read from a stored row.
     */
    @DatabaseField(columnName = "check_in_lat")
    private double check_in_lat;

    @DatabaseField(columnName = "check_in_lon")
    private double check_in_lon;

    @DatabaseField(columnName = "check_in_distance")
    private double check_in_distance;

    @DatabaseField(columnName = "check_out_time", persisterClass = DateStringSQLiteType.class)
    private Date check_out_time;

    @DatabaseField(columnName = "check_out_lat")
    private double check_out_lat;

    @DatabaseField(columnName = "check_out_lon")
    private double check_out_lon;

    @DatabaseField(columnName = "check_out_distance")
    private double check_out_distance;

    /**
     * Starts as an empty string, so a new record returns that from getNotes rather than null;
     * there is no setter.
     */
    @DatabaseField(columnName = "notes")
    private String notes = "";

    @DatabaseField(columnName = "is_auto_checkin_checkout")
    private int is_auto_checkin_checkout;

    @DatabaseField(columnName = "is_auto_checkin_without_confirmation")
    private int is_auto_checkin_without_confirmation;

    /**
     * Only a setter exists, and nothing in this class reads the flag.
     */
    @DatabaseField(columnName = "is_synced")
    private int is_synced;

    public BookingAttendancee() {
    }

    /**
     * Straight-line distance in metres between two points; a missing second point gives 0.
     */
    public static double getDistance(double lat1, double lon1, Double lat2, Double lon2) {
        // A null for either coordinate of the second point returns 0 before any unboxing, so an
        // unknown location counts as no distance; the first point is primitive and always present.
        if (lat2 == null || lon2 == null)
            return 0;
        // A one-element array asks distanceBetween for the distance alone, while a longer array
        // would also receive bearings. For example, points 0.001 degrees of latitude apart on the
        // same meridian come out near 111 metres.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * Writes the record, or its changes when it is already stored.
     */
    public void save() {
        try {
            // createOrUpdate inserts when _id is 0 or not yet stored and updates otherwise;
            // failures go to Crashlytics and are swallowed, so a caller cannot tell the row was
            // not written.
            MainApplication.bookingAttendanceeDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public int getBooking_attendance_id() {
        return booking_attendance_id;
    }

    public void setBooking_attendance_id(int booking_attendance_id) {
        this.booking_attendance_id = booking_attendance_id;
    }

    public int getBooking() {
        return booking;
    }

    public void setBooking(int booking) {
        this.booking = booking;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(int visit_id) {
        this.visit_id = visit_id;
    }

    public boolean isIs_base() {
        return is_base;
    }

    public void setIs_base(boolean is_base) {
        this.is_base = is_base;
    }

    public void setCheckCase(String checkCase) {
        this.checkCase = checkCase;
    }

    public double getCheck_in_lat() {
        return check_in_lat;
    }

    public double getCheck_in_lon() {
        return check_in_lon;
    }

    public double getCheck_in_distance() {
        return check_in_distance;
    }

    public Date getCheck_out_time() {
        return check_out_time;
    }

    public void setCheck_out_time(Date check_out_time) {
        this.check_out_time = check_out_time;
    }

    public double getCheck_out_lat() {
        return check_out_lat;
    }

    public void setCheck_out_lat(double check_out_lat) {
        this.check_out_lat = check_out_lat;
    }

    public double getCheck_out_lon() {
        return check_out_lon;
    }

    public void setCheck_out_lon(double check_out_lon) {
        this.check_out_lon = check_out_lon;
    }

    public double getCheck_out_distance() {
        return check_out_distance;
    }

    public void setCheck_out_distance(double check_out_distance) {
        this.check_out_distance = check_out_distance;
    }

    public String getNotes() {
        return notes;
    }

    public int getIs_auto_checkin_checkout() {
        return is_auto_checkin_checkout;
    }

    public void setIs_auto_checkin_checkout(int is_auto_checkin_checkout) {
        this.is_auto_checkin_checkout = is_auto_checkin_checkout;
    }

    public int getIs_auto_checkin_without_confirmation() {
        return is_auto_checkin_without_confirmation;
    }

    /**
     * Changes only this object; save must be called afterwards for the new flag to reach the
     * table.
     */
    public void setIs_synced(int is_synced) {
        this.is_synced = is_synced;
    }
}

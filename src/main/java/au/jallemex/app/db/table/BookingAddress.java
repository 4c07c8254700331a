/*
 * One address of a booking ("booking_address_array"), stored in the "booking_address" table with
 * a back-reference to its booking. The customer screens use the same class for saved, current and
 * picked addresses (marker_label home/work), which they pass around as a Serializable extra.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Gson fills the fields by their SerializedName keys and ORMLite reads them by column name; every
 * row carries its booking's id in booking_id, which is how delete(bookingId) finds all addresses
 * of one booking.
 */
@DatabaseTable(tableName = "booking_address")
public class BookingAddress implements Serializable {

    /**
     * A fixed version id keeps serialized copies readable between builds as long as the fields
     * stay compatible; changing it makes copies written earlier fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shared by the foreign-key column and the delete query so both use the same name.
     */
    public static final String KEY_BOOKING_ID = "booking_id";

    /**
     * The server id when there is one, otherwise a local id given on insert.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;

    /**
     * transient keeps the owning booking out of a serialized copy; ORMLite still maps it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private transient Booking booking;

    @SerializedName("customer_address_id")
    @DatabaseField(columnName = "customer_address_id")
    private int customer_address_id;

    /**
     * Nothing here keeps this text in step with the separate unit, street, suburb, state and
     * postcode fields; each setter changes only its own field.
     */
    @SerializedName("booking_address")
    @DatabaseField(columnName = "booking_address")
    private String booking_address;

    @SerializedName("address_details")
    @DatabaseField(columnName = "address_details")
    private String address_details;

    @SerializedName("marker_label")
    @DatabaseField(columnName = "marker_label")
    private String marker_label;

    @SerializedName("unit_lot_number")
    @DatabaseField(columnName = "unit_lot_number")
    private String unit_lot_number;

    @SerializedName("street_number")
    @DatabaseField(columnName = "street_number")
    private String street_number;

    @SerializedName("street_address")
    @DatabaseField(columnName = "street_address")
    private String street_address;

    @SerializedName("suburb")
    @DatabaseField(columnName = "suburb")
    private String suburb;

    @SerializedName("state")
    @DatabaseField(columnName = "state")
    private String state;

    @SerializedName("postcode")
    @DatabaseField(columnName = "postcode")
    private String postcode;

    /**
     * Has no setter, like property_type_id, so only Gson parsing or a database read fills it.
     */
    @SerializedName("po_box")
    @DatabaseField(columnName = "po_box")
    private String po_box;

    @SerializedName("country_code")
    @DatabaseField(columnName = "country_code")
    private String country_code;

    @SerializedName("property_type_id")
    @DatabaseField(columnName = "property_type_id")
    private int property_type_id;

    /**
     * lat and lon are primitives, so a value missing from the JSON or the row reads as 0.0.
     */
    @SerializedName("lat")
    @DatabaseField(columnName = "lat")
    private double lat;

    @SerializedName("lon")
    @DatabaseField(columnName = "lon")
    private double lon;

    /**
     * The no-argument constructor is what ORMLite and Gson use to make an instance before filling
     * its fields.
     */
    public BookingAddress() {
    }

    public int getId() {
        return id;
    }

    /**
     * A nonzero id set before the row is created is inserted as given, which
     * allowGeneratedIdInsert permits; leaving it 0 lets SQLite assign one.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setBooking(Booking booking) {
        // Only the booking's id is written to booking_id; because of foreignAutoRefresh, reading
        // an address back also loads the whole booking.
        this.booking = booking;
    }

    public int getCustomer_address_id() {
        return customer_address_id;
    }

    public void setCustomer_address_id(int customer_address_id) {
        this.customer_address_id = customer_address_id;
    }

    public String getBooking_address() {
        return booking_address;
    }

    public void setBooking_address(String booking_address) {
        this.booking_address = booking_address;
    }

    public String getAddress_details() {
        return address_details;
    }

    public void setAddress_details(String address_details) {
        this.address_details = address_details;
    }

    public String getMarker_label() {
        return marker_label;
    }

    public void setMarker_label(String marker_label) {
        this.marker_label = marker_label;
    }

    public String getUnit_lot_number() {
        return unit_lot_number;
    }

    public void setUnit_lot_number(String unit_lot_number) {
        this.unit_lot_number = unit_lot_number;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public String getStreet_address() {
        return street_address;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPo_box() {
        return po_box;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public int getProperty_type_id() {
        return property_type_id;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Setting lat and lon changes only the coordinates; booking_address and the other text fields
     * are not updated from them.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Deletes every address of the booking.
     */
    public static void delete(int bookingId) {
        try {
            // Builds a delete restricted to rows whose booking_id equals the given id; a booking
            // with no addresses deletes nothing.
            DeleteBuilder<BookingAddress, Integer> deleteBuilder = MainApplication.bookingAddressDao.deleteBuilder();
            deleteBuilder.where().eq(KEY_BOOKING_ID, bookingId);
            deleteBuilder.delete();
        } catch (Exception e) {
            // Errors are sent to Crashlytics and not rethrown, so the caller cannot tell whether
            // any row was removed.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

/*
 * A service booked on a booking ("services"): what is charged (quantity, unit price, total, tax)
 * with its attributes, products and technicians. Stored in the "booking_service" table with a
 * back-reference to its booking, and travels inside a parcelled Booking without its child lists
 * or back-reference. The customer screens also build bare ones (service id and name) to offer as
 * photo targets.
 */
package au.jallemex.app.db.table;

import android.os.Parcel;
import android.os.Parcelable;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * The primary key is the id sent by the server rather than one the database generates, so save()
 * replaces whatever row already has that id.
 */
@DatabaseTable(tableName = "booking_service")
public class BookingService implements Parcelable {

    public static final String KEY_ID = "_id";
    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_SERVICE_ID = "service_id";
    public static final String KEY_CLONE = "clone";
    public static final String KEY_FLAG = "flag";

    /**
     * Starts at 0 but can become null when JSON sends null or a parcel carried null, which is why
     * getId() maps null to 0.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    /**
     * Each service read from the table also loads its whole Booking, and a parcelled copy comes
     * back with this null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = KEY_BOOKING_ID)
    private Booking booking;

    @SerializedName("service_id")
    @DatabaseField(columnName = KEY_SERVICE_ID)
    private int serviceID;

    /**
     * Tells apart several copies of the same service on one booking.
     */
    @SerializedName("clone")
    @DatabaseField(columnName = KEY_CLONE)
    private int clone;

    @SerializedName("service_name")
    @DatabaseField(columnName = "service_name")
    private String service_name;

    /**
     * The title of a custom service; Booking.save() copies it into service_name.
     */
    @SerializedName("item_title")
    @DatabaseField(columnName = "item_title")
    private String item_title;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_custom")
    @DatabaseField(columnName = "is_custom")
    private boolean is_custom;

    /**
     * Stored as the enum constant's name, and parcelled the same way, so renaming a ChargeBY
     * constant makes older rows and parcels unreadable.
     */
    @SerializedName("charge_by")
    @DatabaseField(columnName = "charge_by", dataType = DataType.ENUM_STRING)
    private ContractorServices.ChargeBY chargeBY;

    @SerializedName("consider_min_price")
    @DatabaseField(columnName = "consider_min_price")
    private int consider_min_price;

    @SerializedName("min_price")
    @DatabaseField(columnName = "min_price")
    private double min_price;

    @SerializedName("estimate_hours")
    @DatabaseField(columnName = "estimate_hours")
    private double estimate_hours;

    @SerializedName("service_time")
    @DatabaseField(columnName = "service_time")
    private double service_time;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_free")
    @DatabaseField(columnName = "is_free")
    private boolean is_free;

    /**
     * Kept as the formatted text it is edited and sent as.
     */
    @SerializedName("quantity")
    @DatabaseField(columnName = "quantity")
    private String quantity;

    @SerializedName("service_rate")
    @DatabaseField(columnName = "service_rate")
    private int serviceRateID;

    @SerializedName("unit_price")
    @DatabaseField(columnName = "unit_price")
    private double unit_price;

    @SerializedName("total")
    @DatabaseField(columnName = "total")
    private double total;

    @SerializedName("tax_rate_id")
    @DatabaseField(columnName = "tax_rate_id")
    private int tax_rate_id;

    @SerializedName("tax_value")
    @DatabaseField(columnName = "tax_value")
    private double tax_rate_value;

    /**
     * The service is charged by its products, which then carry their own tax.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("for_products")
    @DatabaseField(columnName = "for_products")
    private boolean for_products;

    /**
     * Set on a service added on the device that the server has not confirmed yet;
     * deleteServicesByFlagAndBookingID drops those.
     */
    @DatabaseField(columnName = KEY_FLAG)
    private boolean flag;

    /**
     * These lazy collections query the database when iterated on a stored row; a copy rebuilt from
     * a parcel has all three null, so callers must check.
     */
    @SerializedName("products")
    @ForeignCollectionField(eager = false)
    private Collection<BookingServiceProducts> bookingServiceProducts;

    @SerializedName("attributes")
    @ForeignCollectionField(eager = false)
    private Collection<ServiceAttribute> serviceAttributes;

    @SerializedName("technicians_arr")
    @ForeignCollectionField(eager = false)
    private Collection<ServiceTechnicians> technicians_arr;

    public BookingService() {
    }

    /**
     * Returns 0 when the id is null, as after JSON with a null id.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public int getClone() {
        return clone;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getItem_title() {
        return item_title;
    }

    public boolean isIs_custom() {
        return is_custom;
    }

    public ContractorServices.ChargeBY getChargeBY() {
        return chargeBY;
    }

    public int getConsider_min_price() {
        return consider_min_price;
    }

    public double getMin_price() {
        return min_price;
    }

    public double getEstimate_hours() {
        return estimate_hours;
    }

    public double getService_time() {
        return service_time;
    }

    public boolean getIs_free() {
        return is_free;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getServiceRateID() {
        return serviceRateID;
    }

    public double getUnit_price() {
        return unit_price;
    }

    public double getTotal() {
        return total;
    }

    public int getTax_rate_id() {
        return tax_rate_id;
    }

    public double getTax_rate_value() {
        return tax_rate_value;
    }

    public boolean isFor_products() {
        return for_products;
    }

    public Collection<BookingServiceProducts> getBookingServiceProducts() {
        return bookingServiceProducts;
    }

    public Collection<ServiceAttribute> getServiceAttributes() {
        return serviceAttributes;
    }

    public Collection<ServiceTechnicians> getTechnicians_arr() {
        return technicians_arr;
    }

    /**
     * Writes the changed fields of this stored service.
     */
    public void update() {
        // update only rewrites the row whose id matches, so on a service that was never stored it
        // changes nothing; errors are logged and swallowed.
        try {
            MainApplication.bookingServiceDao.update(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Inserts or replaces by the server id, with no effect on the child collections; an exception
     * is only logged.
     */
    public static void save(BookingService bookingService) {
        try {
            MainApplication.bookingServiceDao.createOrUpdate(bookingService);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The stored service with this id, or null.
     */
    public static BookingService getBookingServiceByID(int id) {
        // Returns null both when no row has this id and when the query fails, so callers cannot
        // tell the two apart.
        try {
            return MainApplication.bookingServiceDao.queryForId(id);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The booking's copy (clone) of a service, or null.
     */
    public static BookingService getServiceByServiceIDAndClone(int bookingId, int serviceId, int clone) {
        // All three columns must match, joined with and(); if several rows match, queryForFirst
        // returns only one of them.
        try {
            return MainApplication.bookingServiceDao.queryBuilder().where()
                    .eq(KEY_BOOKING_ID, bookingId).and()
                    .eq(KEY_SERVICE_ID, serviceId).and()
                    .eq(KEY_CLONE, clone).queryForFirst();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the service with its products.
     */
    public static void delete(BookingService bookingService) {
        // The products are removed first, matched by this service's id, and the service row after
        // that; the two deletes run separately, so an exception between them is just logged.
        try {
            DeleteBuilder<BookingServiceProducts, Integer> products = MainApplication.bookingServiceProductsDao.deleteBuilder();
            products.where().eq(BookingServiceProducts.KEY_BOOKING_SERVICE_ID, bookingService.getId());
            products.delete();
            MainApplication.bookingServiceDao.delete(bookingService);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Deletes every service of the booking with their products.
     */
    public static void deleteBookingServices(int bookingId) {
        deleteWhere(bookingId, false);
    }

    /**
     * Deletes the booking's services added on the device and not confirmed by the server, with
     * their products.
     */
    public static void deleteServicesByFlagAndBookingID(int bookingId) {
        deleteWhere(bookingId, true);
    }

    /**
     * A single body serves both public deletes: with flaggedOnly false every service of the
     * booking goes, and with true only rows whose flag is set.
     */
    private static void deleteWhere(int bookingId, boolean flaggedOnly) {
        try {
            // Selecting just the _id column lets this query act as the list for the products' IN
            // condition; it is run as part of that delete, not on its own.
            QueryBuilder<BookingService, Integer> services = MainApplication.bookingServiceDao.queryBuilder();
            Where<BookingService, Integer> servicesWhere = services.selectColumns(KEY_ID).where();
            servicesWhere.eq(KEY_BOOKING_ID, bookingId);
            // Chained with and() so that a flagged row of another booking never matches.
            if (flaggedOnly)
                servicesWhere.and().eq(KEY_FLAG, true);
            DeleteBuilder<BookingServiceProducts, Integer> products = MainApplication.bookingServiceProductsDao.deleteBuilder();
            // The products must go before the services, because the subquery finds service ids
            // only while those rows still exist; reversing the order would leave orphaned
            // products.
            products.where().in(BookingServiceProducts.KEY_BOOKING_SERVICE_ID, services);
            products.delete();

            // This repeats the conditions of the subquery, and the two sets must stay the same, or
            // products and services of different rows would be deleted.
            DeleteBuilder<BookingService, Integer> deleteBuilder = MainApplication.bookingServiceDao.deleteBuilder();
            Where<BookingService, Integer> where = deleteBuilder.where();
            where.eq(KEY_BOOKING_ID, bookingId);
            if (flaggedOnly)
                where.and().eq(KEY_FLAG, true);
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
        // writeValue can carry a null id, which readValue in the Parcel constructor returns as
        // null.
        parcel.writeValue(id);
        parcel.writeInt(serviceID);
        parcel.writeInt(clone);
        parcel.writeString(service_name);
        parcel.writeString(item_title);
        // Each boolean is sent as one byte, 1 or 0, and read back as true for any non-zero byte.
        parcel.writeByte((byte) (is_custom ? 1 : 0));
        // The enum goes as its name, or null, since Parcel has no direct enum writer.
        parcel.writeString(chargeBY == null ? null : chargeBY.name());
        parcel.writeInt(consider_min_price);
        parcel.writeDouble(min_price);
        parcel.writeDouble(estimate_hours);
        parcel.writeDouble(service_time);
        parcel.writeByte((byte) (is_free ? 1 : 0));
        parcel.writeString(quantity);
        parcel.writeInt(serviceRateID);
        parcel.writeDouble(unit_price);
        parcel.writeDouble(total);
        parcel.writeInt(tax_rate_id);
        parcel.writeDouble(tax_rate_value);
        // Booking and the three child collections are not written.
        parcel.writeByte((byte) (for_products ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel writes; booking and the collections stay null.
     */
    protected BookingService(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        serviceID = in.readInt();
        clone = in.readInt();
        service_name = in.readString();
        item_title = in.readString();
        is_custom = in.readByte() != 0;
        String charge = in.readString();
        // valueOf throws IllegalArgumentException if the name matches no ChargeBY constant, for
        // example one renamed since the parcel was written.
        chargeBY = charge == null ? null : ContractorServices.ChargeBY.valueOf(charge);
        consider_min_price = in.readInt();
        min_price = in.readDouble();
        estimate_hours = in.readDouble();
        service_time = in.readDouble();
        is_free = in.readByte() != 0;
        quantity = in.readString();
        serviceRateID = in.readInt();
        unit_price = in.readDouble();
        total = in.readDouble();
        tax_rate_id = in.readInt();
        tax_rate_value = in.readDouble();
        for_products = in.readByte() != 0;
    }

    /**
     * Android uses this CREATOR to rebuild services, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<BookingService> CREATOR = new Parcelable.Creator<BookingService>() {
        @Override
        public BookingService createFromParcel(Parcel in) {
            return new BookingService(in);
        }

        @Override
        public BookingService[] newArray(int size) {
            return new BookingService[size];
        }
    };
}

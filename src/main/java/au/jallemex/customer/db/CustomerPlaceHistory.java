/*
 * An address the customer picked on the map, kept in the local "customer_place_history" table so
 * that the address search can offer the latest ones again. Picking an address again moves it to
 * the top instead of adding a second row.
 */
package au.jallemex.customer.db;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * Rows are read and written only through MainApplication.customerPlaceHistoryDao; both static
 * methods catch SQLException, record it with Crashlytics and do not rethrow.
 */
@DatabaseTable(tableName = "customer_place_history")
public class CustomerPlaceHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ordering by this generated id stands in for recency: a re-picked address is deleted and
     * created again, so it gets a new row and a new id.
     */
    public static final String KEY_ID = "_id"; // primary key, local
    public static final String KEY_BOOKING_ADDRESS = "booking_address";
    /**
     * How many of the latest addresses the search screen shows.
     */
    private static final long HISTORY_LIMIT = 5;

    @DatabaseField(generatedId = true, columnName = KEY_ID)
    private int id;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lon;

    /**
     * The column the duplicate check matches on, as the exact address text.
     */
    @DatabaseField(columnName = KEY_BOOKING_ADDRESS)
    private String booking_address;

    @DatabaseField
    private String unit_lot_number;

    @DatabaseField
    private String street_number;

    @DatabaseField
    private String street_address;

    @DatabaseField
    private String suburb;

    @DatabaseField
    private String state;

    @DatabaseField
    private String postcode;

    @DatabaseField
    private String country_code;

    @DatabaseField
    private String country_name;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getBooking_address() {
        return booking_address;
    }

    public String getState() {
        return state;
    }

    /**
     * The latest addresses, newest first; null on a SQL error.
     */
    public static List<CustomerPlaceHistory> getCustomerPlaceHistoryByLimit() {
        try {
            // Sorting by _id descending with a limit of 5 returns the five highest ids: with rows
            // 1 to 8 the result is 8, 7, 6, 5, 4. This relies on later rows getting higher ids.
            return MainApplication.customerPlaceHistoryDao.queryBuilder()
                    .orderBy(KEY_ID, false).limit(HISTORY_LIMIT).query();
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static void saveAddressToHistory(double lat, double lon, String state, String postcode, String street_number,
                                            String street_address, String country_code, String country_name, String suburb,
                                            String booking_address, String unit_lot_number) {
        try {
            // With a null address text nothing is deleted, so each such pick adds another row.
            if (booking_address != null) {
                DeleteBuilder<CustomerPlaceHistory, Integer> deleteBuilder = MainApplication.customerPlaceHistoryDao.deleteBuilder();
                deleteBuilder.where().eq(KEY_BOOKING_ADDRESS, booking_address);
                // Removes every row whose text equals booking_address exactly; an address that
                // differs only in spacing or wording stays as a separate row.
                deleteBuilder.delete();
            }
            CustomerPlaceHistory history = new CustomerPlaceHistory();
            history.lat = lat;
            history.lon = lon;
            history.state = state;
            history.postcode = postcode;
            history.street_number = street_number;
            history.street_address = street_address;
            history.country_code = country_code;
            history.country_name = country_name;
            history.suburb = suburb;
            history.booking_address = booking_address;
            history.unit_lot_number = unit_lot_number;
            // Nothing trims the table: rows beyond the latest five stay, and only the query limits
            // what is shown. If create fails after the delete, the earlier row is gone and the
            // exception is only logged.
            MainApplication.customerPlaceHistoryDao.create(history);
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

/*
 * The server's count of bookings for one status or category ("get-counts"), kept in the
 * "booking_status_count" table; the dashboard tabs read them while online.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "booking_status_count")
public class BookingStatusCount {

    public static final String KEY_STATUS = "status";
    public static final String KEY_COUNT = "status_count";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @SerializedName("status")
    @DatabaseField(columnName = KEY_STATUS)
    private String status;

    @SerializedName("count")
    @DatabaseField(columnName = KEY_COUNT)
    private int count;

    public BookingStatusCount() {
    }

    /**
     * Stores each count, replacing the one stored earlier for the same status.
     */
    public static void saveBookingStatusCounts(ArrayList<BookingStatusCount> items) {
        try {
            for (BookingStatusCount item : items) {
                if (item == null || item.status == null)
                    continue;
                DeleteBuilder<BookingStatusCount, Integer> deleteBuilder = MainApplication.bookingStatusCountDao.deleteBuilder();
                deleteBuilder.where().eq(KEY_STATUS, item.status);
                deleteBuilder.delete();
                MainApplication.bookingStatusCountDao.create(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The stored count for the status, ignoring case, as text; "0" when there is none.
     */
    public static String getCountByStatus(String status) {
        try {
            List<String[]> rows = MainApplication.bookingStatusCountDao.queryRaw(
                    "select " + KEY_COUNT + " from booking_status_count where " + KEY_STATUS + " = ? COLLATE NOCASE",
                    status == null ? "" : status).getResults();
            if (!rows.isEmpty() && rows.get(0)[0] != null)
                return rows.get(0)[0];
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return "0";
    }
}

/*
 * A status of the company with its colour ("allowed-booking-status"), kept in the
 * "allowed_booking_status" table. type says what the status belongs to ("booking", "complaint");
 * screens colour their toolbars by it.
 */
package au.jallemex.app.db.table;

import android.graphics.Color;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "allowed_booking_status")
public class AllowedBookingStatus {

    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COLOR = "color";
    /**
     * Shown for a status that has no colour.
     */
    private static final String DEFAULT_COLOR = "#afafaf";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @SerializedName("name")
    @DatabaseField(columnName = KEY_NAME)
    private String name;

    @SerializedName("type")
    @DatabaseField(columnName = KEY_TYPE)
    private String type;

    @SerializedName("color")
    @DatabaseField(columnName = KEY_COLOR)
    private String color;

    public AllowedBookingStatus() {
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    /**
     * The stored statuses of one kind ("booking", "complaint"...), in the server's order.
     */
    public static List<AllowedBookingStatus> getByType(String type) {
        try {
            return MainApplication.allowedBookingStatusDao.queryBuilder().orderBy("_id", true).where().eq(KEY_TYPE, type).query();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the stored list with the given one.
     */
    public static void saveAllowBookingStatus(ArrayList<AllowedBookingStatus> items) {
        try {
            MainApplication.allowedBookingStatusDao.deleteBuilder().delete();
            for (AllowedBookingStatus item : items) {
                if (item != null)
                    MainApplication.allowedBookingStatusDao.create(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The colour of the booking status with this name (ignoring case) as a colour int; gray when
     * the status is unknown or its colour is empty or unreadable.
     */
    public static int getColorByStatus(String status) {
        try {
            List<String[]> rows = MainApplication.allowedBookingStatusDao.queryRaw(
                    "select " + KEY_COLOR + " from allowed_booking_status where " + KEY_NAME
                            + " = ? COLLATE NOCASE and " + KEY_TYPE + " = ?",
                    status == null ? "" : status, "booking").getResults();
            if (!rows.isEmpty() && rows.get(0)[0] != null && !rows.get(0)[0].isEmpty())
                return Color.parseColor(rows.get(0)[0]);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return Color.parseColor(DEFAULT_COLOR);
    }
}

/*
 * One notification of the logged-in user (the "ios-user-notification" list), kept in the
 * "all_notification" table. The item type and the title decide where a tap leads
 * (NotificationRecyclerViewAdapter); thumbnails are the photo URLs shown under the text.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.DateStringSQLiteType;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.api.adapters.StringToDateAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ORMLite maps the fields to all_notification columns and Gson fills the same fields from the
 * server JSON, so one object serves as both the response item and the row.
 */
@DatabaseTable(tableName = "all_notification")
public class AllNotification {

    /**
     * What the notification is about; Gson and the enum_string column both use the constant
     * names, and an unknown type reads as null.
     */
    public enum NotificationType {
        /**
         * The column stores the constant name, not its position, so reordering is harmless, but
         * renaming a constant leaves rows and server values with the old name unmatched.
         */
        booking, invoice, complaint, estimate, contractor, alarms
    }

    /**
     * The server id is also the primary key, so createOrUpdate replaces a notification already
     * stored under the same id instead of adding a second row.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;

    @SerializedName("notification_text")
    @DatabaseField(columnName = "notification_text")
    private String notification_text;

    @SerializedName("item_type")
    @DatabaseField(columnName = "item_type", dataType = DataType.ENUM_STRING)
    private NotificationType item_type;

    @SerializedName("item_id")
    @DatabaseField(columnName = "item_id")
    private int item_id;

    @SerializedName("booking_id")
    @DatabaseField(columnName = "booking_id")
    private int booking_id;

    /**
     * Dates pass through a custom adapter on each side: StringToDateAdapter for the JSON and
     * DateStringSQLiteType for the column.
     */
    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("booking_start")
    @DatabaseField(columnName = "booking_start", persisterClass = DateStringSQLiteType.class)
    private Date booking_start;

    @JsonAdapter(StringToDateAdapter.class)
    @SerializedName("send_date")
    @DatabaseField(columnName = "send_date", persisterClass = DateStringSQLiteType.class)
    private Date send_date;

    /**
     * The JSON value goes through NumberToBooleanAdapter before it reaches this boolean.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("read")
    @DatabaseField(columnName = "read")
    private boolean read;

    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_accepted")
    @DatabaseField(columnName = "is_accepted")
    private boolean is_accepted;

    /**
     * Photo URLs; the column holds the serialized list.
     */
    @SerializedName("thumbnails")
    @DatabaseField(columnName = "thumbnails", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> thumbnails;

    public AllNotification() {
    }

    public int getId() {
        // A null id, which the boxed Integer can hold, is returned as 0 instead of failing on
        // unboxing.
        return id == null ? 0 : id;
    }

    public String getTitle() {
        return title;
    }

    public String getNotification_text() {
        return notification_text;
    }

    public NotificationType getItem_type() {
        return item_type;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getBooking_id() {
        return booking_id;
    }

    public Date getBooking_start() {
        return booking_start;
    }

    public Date getSend_date() {
        return send_date;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object; the stored row keeps its old value until the notification is
     * written again, for example through saveAllNotification.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isIs_accepted() {
        return is_accepted;
    }

    public ArrayList<String> getThumbnails() {
        return thumbnails;
    }

    /**
     * The stored notifications, newest first.
     */
    public static List<AllNotification> getAllNotifications() {
        try {
            // Newest send_date first; the id, also descending, orders notifications that share a
            // send time.
            return MainApplication.allNotificationDao.queryBuilder().orderBy("send_date", false).orderBy("_id", false).query();
        } catch (Exception e) {
            // Any error is sent to Crashlytics and the method falls through to an empty list, so
            // callers get neither an exception nor null.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Stores each notification by its server id, replacing an earlier copy of the same one.
     */
    public static void saveAllNotification(ArrayList<AllNotification> items) {
        try {
            // A null list throws inside the try and is only logged, and null entries are skipped.
            // The first failing write ends the loop, so the items after it are not stored.
            for (AllNotification item : items) {
                if (item != null)
                    MainApplication.allNotificationDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

/*
 * Whether one of the company's services can currently be booked, fetched at start-up and kept
 * in "service_availability_item"; saveAllServices replaces the stored list.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "service_availability_item")
public class ServiceAvailabilityItem {

    /**
     * service_id is the primary key, so two items in one list with the same id leave one row, and
     * the later item's fields win through createOrUpdate.
     */
    @SerializedName("service_id")
    @DatabaseField(id = true, columnName = "service_id")
    private Integer service_id = 0;

    @SerializedName("service_name")
    @DatabaseField(columnName = "service_name")
    private String service_name;

    /**
     * is_available is converted from the JSON by NumberToBooleanAdapter rather than read as a
     * plain boolean.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    @SerializedName("is_available")
    @DatabaseField(columnName = "is_available")
    private boolean is_available;

    public ServiceAvailabilityItem() {
    }

    /**
     * Replaces the whole table: a null list leaves it empty, null items are skipped, and any
     * exception is logged and swallowed. The delete and inserts are separate statements, so an
     * error part-way keeps only the rows written before it.
     */
    public static void saveAllServices(ArrayList<ServiceAvailabilityItem> items) {
        try {
            // Clearing first drops services missing from the new list; createOrUpdate alone would
            // keep them.
            MainApplication.serviceAvailabilityItemDao.deleteBuilder().delete();
            if (items == null)
                return;
            for (ServiceAvailabilityItem item : items) {
                if (item != null)
                    MainApplication.serviceAvailabilityItemDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

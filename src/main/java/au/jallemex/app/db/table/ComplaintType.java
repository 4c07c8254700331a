/*
 * A complaint category of the company, fetched at start-up and kept in the "complaint_type"
 * table; saveComplaintType replaces the stored list.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * Types are kept by server id and replaced as a whole list by saveComplaintType.
 */
@DatabaseTable(tableName = "complaint_type")
public class ComplaintType {

    /**
     * The server id is the primary key, so each type appears once even if the list repeats it.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    public ComplaintType() {
    }

    /**
     * A null id, as after a Gson null, is reported as 0.
     */
    public int getId() {
        return id == null ? 0 : id;
    }

    public String getName() {
        return name;
    }

    /**
     * The table is cleared before anything is inserted. If an insert fails, the loop stops and
     * only the types already inserted remain.
     */
    public static void saveComplaintType(ArrayList<ComplaintType> items) {
        try {
            MainApplication.complaintTypeDao.deleteBuilder().delete();
            if (items == null)
                return;
            for (ComplaintType item : items) {
                // Null entries in the list are skipped rather than stored.
                if (item != null)
                    MainApplication.complaintTypeDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

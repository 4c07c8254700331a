/*
 * A property type of the company ("get-all-property-type"), kept in the "all_property_type"
 * table. Bookings hold the type by name; getPropertyTypeID turns the name back into the id that
 * the save-booking request sends.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "all_property_type")
public class AllPropertyType {

    public static final String KEY_NAME = "name";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("name")
    @DatabaseField(columnName = KEY_NAME)
    private String name;

    public AllPropertyType() {
    }

    /**
     * Replaces the stored list with the given one.
     */
    public static void saveAllPropertyType(ArrayList<AllPropertyType> items) {
        try {
            MainApplication.allPropertyTypeDao.deleteBuilder().delete();
            for (AllPropertyType item : items) {
                if (item != null)
                    MainApplication.allPropertyTypeDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The id of the type with this name, ignoring case, as text; "" when there is none.
     */
    public static String getPropertyTypeID(String name) {
        try {
            List<String[]> rows = MainApplication.allPropertyTypeDao.queryRaw(
                    "select _id from all_property_type where " + KEY_NAME + " = ? COLLATE NOCASE",
                    name == null ? "" : name).getResults();
            if (!rows.isEmpty())
                return rows.get(0)[0];
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return "";
    }
}

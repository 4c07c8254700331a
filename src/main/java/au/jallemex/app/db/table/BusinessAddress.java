/*
 * One of the company's business addresses (the places a customer may visit for fixed-location
 * services). Filled by Gson from the flags and login responses and kept in the
 * "business_address" table; saveBusinessAddress replaces the stored list.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "business_address")
public class BusinessAddress {

    public static final String KEY_ID = "_id";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("address")
    @DatabaseField(columnName = "address")
    private String address;

    public BusinessAddress() {
    }

    public String getAddress() {
        return address;
    }

    /**
     * Replaces every stored business address with the given list; a null list only clears them.
     */
    public static void saveBusinessAddress(ArrayList<BusinessAddress> items) {
        try {
            MainApplication.businessAddressDao.deleteBuilder().delete();
            if (items == null)
                return;
            for (BusinessAddress item : items) {
                if (item != null)
                    MainApplication.businessAddressDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

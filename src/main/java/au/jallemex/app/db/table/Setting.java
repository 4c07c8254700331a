/*
 * The company's product settings for field workers (whether products are shown on a booking and
 * whether one is required), kept as a single row in "setting" and rewritten whenever the flags or
 * the contractor services are fetched.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "setting")
public class Setting {

    /**
     * Always 1: there is one settings row, and save() replaces it.
     */
    @DatabaseField(id = true, columnName = "_id")
    private int id = 1;

    @DatabaseField(columnName = "product_required")
    private int productRequired;

    @DatabaseField(columnName = "product_visibility")
    private int productVisibility;

    public Setting() {
    }

    public void setProductRequired(int productRequired) {
        this.productRequired = productRequired;
    }

    public void setProductVisibility(int productVisibility) {
        this.productVisibility = productVisibility;
    }

    public void save() {
        try {
            MainApplication.settingDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public static void deleteAll() {
        try {
            MainApplication.settingDao.deleteBuilder().delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

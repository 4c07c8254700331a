/*
 * A category of the field worker's services, fetched with the first page of contractor services
 * and kept in "contractor_services_categories".
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * Rows are keyed by the server's category id. When the JSON leaves parent_id out, it keeps Java's
 * default of 0, because Gson does not touch fields that are absent.
 */
@DatabaseTable(tableName = "contractor_services_categories")
public class ContractorServicesCategories {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    @SerializedName("parent_id")
    @DatabaseField(columnName = "parent_id")
    private int parent_id;

    public ContractorServicesCategories() {
    }

    /**
     * Replaces the stored categories with the given list.
     */
    public static void saveContractorServicesCategories(ArrayList<ContractorServicesCategories> items) {
        try {
            // The delete has no where clause, so it empties the whole table before anything is
            // written. It also runs before the null check, so passing null clears every stored
            // category and writes nothing.
            MainApplication.contractorServicesCategoriesDao.deleteBuilder().delete();
            if (items == null)
                return;
            // Null entries are skipped. If a write throws, the catch below ends the loop, leaving
            // the table either empty or holding only the categories written before the failure.
            for (ContractorServicesCategories item : items) {
                if (item != null)
                    MainApplication.contractorServicesCategoriesDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

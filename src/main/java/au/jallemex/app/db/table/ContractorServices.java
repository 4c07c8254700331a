/*
 * A service the logged-in field worker offers (the catalogue used when services are added to a
 * booking), with how it is charged and its products. Fetched page by page at start-up and kept
 * in "contractor_services", each row tied to the user it was fetched for.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "contractor_services")
public class ContractorServices {

    public static final String KEY_ID = "_id";
    public static final String KEY_SERVICE_ID = "service_id";
    public static final String KEY_USER_ID = "user_id";

    @SerializedName("id")
    @DatabaseField(id = true, columnName = KEY_ID)
    private Integer id = 0;

    @SerializedName("service_id")
    @DatabaseField(columnName = KEY_SERVICE_ID, index = true)
    private int service_id;

    @SerializedName("service_name")
    @DatabaseField(columnName = "service_name")
    private String service_name;

    @SerializedName("category_id")
    @DatabaseField(columnName = "category_id")
    private int category_id;

    @SerializedName("charge_by")
    @DatabaseField(columnName = "charge_by", dataType = DataType.ENUM_STRING)
    private ChargeBY charge_by;

    @DatabaseField(foreign = true, columnName = KEY_USER_ID)
    private User user;

    @SerializedName("products")
    @ForeignCollectionField(eager = false)
    private Collection<ServicesProducts> products;

    public ContractorServices() {
    }

    /**
     * Stores one page of services for the logged-in user, each with its products; rows already
     * stored under the same id are replaced.
     */
    public static void saveContractorServices(ArrayList<ContractorServices> items) {
        if (items == null)
            return;
        try {
            for (ContractorServices item : items) {
                if (item == null)
                    continue;
                item.user = MainApplication.getLoginUser();
                MainApplication.contractorServicesDao.createOrUpdate(item);
                if (item.products != null) {
                    for (ServicesProducts product : new ArrayList<>(item.products)) {
                        product.setContractorServices(item);
                        product.setM_id(product.getCopy_id() + "-" + item.service_id);
                        product.setCopy_product_id(product.getCopy_id());
                        product.save();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The stored service row for this service id, or null.
     */
    public static ContractorServices getContractorServiceByServicesId(int serviceId) {
        try {
            return MainApplication.contractorServicesDao.queryBuilder().where()
                    .eq(KEY_SERVICE_ID, serviceId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * How many services are stored for this user; 0 without a user or on a SQL error.
     */
    public static long getContractorServicesCount(User user) {
        if (user == null)
            return 0;
        try {
            return MainApplication.contractorServicesDao.queryBuilder().where()
                    .eq(KEY_USER_ID, user).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * How a service is priced; services charged by time ask for the worked time on finishing a
     * visit.
     */
    public enum ChargeBY {
        time, fixed, quantity
    }
}

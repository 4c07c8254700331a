/*
 * A product that belongs to one of the field worker's services. Rows come with the contractor
 * services and from the save-booking answer; m_id ("<copy id>-<service id>") names a product
 * of a service, so saving the same product again replaces its row.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "services_products")
public class ServicesProducts {

    public static final String KEY_M_ID = "m_id";

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @DatabaseField(columnName = KEY_M_ID, unique = true)
    private String m_id;

    @SerializedName("copy_id")
    @DatabaseField(columnName = "copy_id")
    private int copy_id;

    @DatabaseField(columnName = "copy_product_id")
    private int copy_product_id;

    @SerializedName("product")
    @DatabaseField(columnName = "product")
    private String product;

    @SerializedName("price")
    @DatabaseField(columnName = "price")
    private double price;

    @DatabaseField(foreign = true, columnName = "contractor_services_id")
    private ContractorServices contractorServices;

    public ServicesProducts() {
    }

    public int getCopy_id() {
        return copy_id;
    }

    public void setCopy_product_id(int copy_product_id) {
        this.copy_product_id = copy_product_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public void setContractorServices(ContractorServices contractorServices) {
        this.contractorServices = contractorServices;
    }

    /**
     * Writes the row, replacing the one already stored under the same m_id.
     */
    public void save() {
        try {
            ServicesProducts stored = MainApplication.servicesProductsDao.queryBuilder().where()
                    .eq(KEY_M_ID, m_id).queryForFirst();
            if (stored != null)
                id = stored.id;
            MainApplication.servicesProductsDao.createOrUpdate(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

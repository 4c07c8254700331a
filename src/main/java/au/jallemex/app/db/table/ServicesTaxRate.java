/*
 * A tax rate the company applies to services, fetched with the contractor services and kept in
 * "services_tax_rate". The booking overview also builds unsaved ones to total the tax of each
 * rate (service_tax).
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "services_tax_rate")
public class ServicesTaxRate {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private int id;

    @SerializedName("name")
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * The rate in percent.
     */
    @SerializedName("tax_rate")
    @DatabaseField(columnName = "tax_rate")
    private double taxRateValue;

    /**
     * Tax amount at this rate.
     */
    @SerializedName("service_tax")
    @DatabaseField(columnName = "service_tax")
    private double service_tax;

    public ServicesTaxRate() {
    }

    public int getTaxRateId() {
        return id;
    }

    public double getTaxRateValue() {
        return taxRateValue;
    }

    public void setTaxRateValue(Double taxRateValue) {
        this.taxRateValue = taxRateValue == null ? 0 : taxRateValue;
    }

    public double getService_tax() {
        return service_tax;
    }

    public void setService_tax(double service_tax) {
        this.service_tax = service_tax;
    }

    /**
     * Replaces the stored tax rates with the given list.
     */
    public static void saveServicesTax(ArrayList<ServicesTaxRate> items) {
        try {
            MainApplication.servicesTaxRateDao.deleteBuilder().delete();
            if (items == null)
                return;
            for (ServicesTaxRate item : items) {
                if (item != null)
                    MainApplication.servicesTaxRateDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

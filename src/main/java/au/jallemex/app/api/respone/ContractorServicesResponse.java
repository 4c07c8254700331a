/*
 * Gson fills one page of services together with the lookups they refer to (categories and tax
 * rates) and two product settings; the flag is read through NumberToBooleanAdapter.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.ContractorServicesCategories;
import au.jallemex.app.db.table.ServicesTaxRate;

import java.util.ArrayList;

/**
 * Response of contractor-services: one page of the field worker's services, with the categories, the
 * tax rates and the product settings sent on every page.
 */
public class ContractorServicesResponse {

    /**
     * Boxed Boolean: null when the key is absent, so it must be checked before unboxing.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    /**
     * Both product settings are plain ints, so a missing or JSON null value leaves 0, the same as
     * a sent 0.
     */
    private int productRequired;
    private int productVisibility;
    /**
     * Each list is null, not empty, when its key is missing from the page.
     */
    private ArrayList<ServicesTaxRate> taxRates;
    private ArrayList<ContractorServicesCategories> categories;
    private ArrayList<ContractorServices> contractorServices;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public int getProductRequired() {
        return productRequired;
    }

    public int getProductVisibility() {
        return productVisibility;
    }

    public ArrayList<ServicesTaxRate> getTaxRates() {
        return taxRates;
    }

    public ArrayList<ContractorServicesCategories> getCategories() {
        return categories;
    }

    public ArrayList<ContractorServices> getContractorServices() {
        return contractorServices;
    }
}

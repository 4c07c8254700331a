package au.jallemex.app.api.respone;

import java.util.ArrayList;

/**
 * Response of customer/companies-list-by-parent: the companies (branches) under the parent company.
 */
public class CompaniesResponce {

    private ArrayList<CompaniesResult> companiesResult;

    public ArrayList<CompaniesResult> getCompaniesResult() {
        return companiesResult;
    }
}

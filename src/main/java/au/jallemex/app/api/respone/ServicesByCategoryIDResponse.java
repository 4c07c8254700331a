package au.jallemex.app.api.respone;

import java.util.ArrayList;

/**
 * Response of get-services-by-category-id: the services of one category.
 */
public class ServicesByCategoryIDResponse {

    private ArrayList<ServiceCategoryObject> services;

    public ArrayList<ServiceCategoryObject> getServices() {
        return services;
    }
}

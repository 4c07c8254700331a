package au.jallemex.app.api.respone;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A service of a category, as the customer picks it: name, description, images and lowest price.
 * Serializable, as the list hands it to ServiceDetailsActivity in an Intent.
 */
public class ServiceCategoryObject implements Serializable {

    private int service_id;
    private String contractor_service_name;
    private String description;
    private ArrayList<String> images;
    private double min_price;

    public int getService_id() {
        return service_id;
    }

    public String getContractor_service_name() {
        return contractor_service_name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public double getMin_price() {
        return min_price;
    }
}

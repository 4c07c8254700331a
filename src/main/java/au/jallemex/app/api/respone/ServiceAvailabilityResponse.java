package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.ServiceAvailabilityItem;

import java.util.ArrayList;

/**
 * Response of get-services: the services and the places the field worker offers them.
 */
public class ServiceAvailabilityResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ArrayList<ServiceAvailabilityItem> serviceAvailabilityItems;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<ServiceAvailabilityItem> getServiceAvailabilityItems() {
        return serviceAvailabilityItems;
    }
}

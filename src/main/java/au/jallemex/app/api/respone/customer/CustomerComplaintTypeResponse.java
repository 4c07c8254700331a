package au.jallemex.app.api.respone.customer;

import au.jallemex.app.db.table.ComplaintType;

import java.util.ArrayList;

/**
 * Response of get-complaint-types for a customer: the types a complaint can be filed under.
 */
public class CustomerComplaintTypeResponse {

    private ArrayList<ComplaintType> complaintTypes;

    public ArrayList<ComplaintType> getComplaintTypes() {
        return complaintTypes;
    }
}

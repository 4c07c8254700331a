package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.ContractorDiscussion;

import java.util.ArrayList;

/**
 * Response of contractor-discussion-for-mobile: the authorisation flag and one page of the field
 * worker's messages with the office, each with its replies.
 */
public class ContractorDiscussionResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ArrayList<ContractorDiscussion> result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<ContractorDiscussion> getResult() {
        return result;
    }
}

package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.db.table.ContractorDiscussion;

/**
 * Response of add-contractor-discussion: the authorisation flag and the message or reply as saved.
 */
public class AddContractorDiscussion {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ContractorDiscussion discussion;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ContractorDiscussion getDiscussion() {
        return discussion;
    }
}

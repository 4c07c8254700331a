package au.jallemex.app.api.respone.profile;

import java.io.Serializable;

/**
 * An owner of the field worker's business; Serializable, as the owner screen hands it back in its result.
 */
public class ContractorOwnerResponse implements Serializable {

    private int contractor_owner_id;
    private String name;

    public int getContractor_owner_id() {
        return contractor_owner_id;
    }

    public String getName() {
        return name;
    }
}

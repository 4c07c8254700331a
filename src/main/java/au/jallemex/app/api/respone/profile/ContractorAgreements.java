package au.jallemex.app.api.respone.profile;

import java.io.Serializable;

/**
 * An agreement row of the field worker's profile, listed among the account rows.
 */
public class ContractorAgreements implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}

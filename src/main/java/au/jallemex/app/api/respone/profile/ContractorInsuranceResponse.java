package au.jallemex.app.api.respone.profile;

import java.io.Serializable;

/**
 * An insurance of the field worker's profile; Serializable, as the insurance screen hands it back in its result.
 */
public class ContractorInsuranceResponse implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

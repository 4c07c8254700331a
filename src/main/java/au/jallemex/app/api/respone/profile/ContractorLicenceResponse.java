package au.jallemex.app.api.respone.profile;

import java.io.Serializable;

/**
 * A licence or registration of the field worker's profile; Serializable, as the licence screen hands it back in its result.
 */
public class ContractorLicenceResponse implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

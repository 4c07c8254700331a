package au.jallemex.app.api.respone.profile;

import java.io.Serializable;

/**
 * An employee (subworker) of the field worker's profile; Serializable, as the employee screen hands it back in its result.
 */
public class ContractorEmployeeResponse implements Serializable {

    private int employeeId;
    private String name;

    public int getEmployeeId() {
        return employeeId;
    }

    public String getName() {
        return name;
    }
}

package au.jallemex.customer.response;

import java.util.ArrayList;

/**
 * Response of the country states request: the state names of one country.
 */
public class CustomerStatesResponse {

    private ArrayList<String> states;

    public ArrayList<String> getStates() {
        return states;
    }
}

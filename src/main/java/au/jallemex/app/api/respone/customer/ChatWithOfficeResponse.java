package au.jallemex.app.api.respone.customer;

import java.util.ArrayList;

/**
 * Response of get-customer-discussion: the messages of the customer's chat with the office, newest
 * first.
 */
public class ChatWithOfficeResponse {
    private ArrayList<ChatWithOfficeResultObject> result;

    public ArrayList<ChatWithOfficeResultObject> getResult() {
        return result;
    }
}

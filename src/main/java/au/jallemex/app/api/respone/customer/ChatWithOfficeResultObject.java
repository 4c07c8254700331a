package au.jallemex.app.api.respone.customer;

/**
 * One message of the customer's chat with the office.
 */
public class ChatWithOfficeResultObject {

    private int discussion_id;
    private String user_message;

    public int getDiscussion_id() {
        return discussion_id;
    }

    public String getUser_message() {
        return user_message;
    }
}

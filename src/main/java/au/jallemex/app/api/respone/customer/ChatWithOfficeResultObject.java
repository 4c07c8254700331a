/*
 * Holds one chat message filled by Gson: its id, the sender's username and the message text.
 */
package au.jallemex.app.api.respone.customer;

/**
 * One message of the customer's chat with the office.
 */
public class ChatWithOfficeResultObject {
    private int discussion_id;
    private String username;
    private String user_message;

    public int getDiscussion_id() {
        return discussion_id;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_message() {
        return user_message;
    }

    /**
     * The only setter, so the message text is the one value a caller can replace after parsing.
     */
    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }
}

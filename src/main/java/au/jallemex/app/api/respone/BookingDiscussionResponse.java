package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import java.util.ArrayList;

/**
 * Response of get-all-discussion and get-all-image-discussion: one page of discussion entries, the
 * people taking part, and the name and business name the user posts under.
 */
public class BookingDiscussionResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private String username;
    private String business_name;
    private ArrayList<ConversationUser> conversation_users;
    private ArrayList<BookingDiscussionResultObject> result;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public String getUsername() {
        return username;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public ArrayList<ConversationUser> getConversation_users() {
        return conversation_users;
    }

    public ArrayList<BookingDiscussionResultObject> getResult() {
        return result;
    }

    /**
     * A participant of the discussion: name and avatar.
     */
    public static class ConversationUser {

        private String username;
        private String avatar;

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}

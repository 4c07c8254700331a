/*
 * Wraps the rows Gson reads from the resultObject key, each a booking paired with the latest
 * message of its discussion.
 */
package au.jallemex.app.api.respone.customer;

import au.jallemex.app.api.adapters.StringToDateAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Response of get-customer-bookings-with-last-conversation.
 */
public class CustomerBookingsWithLastConversationResponse {

    /**
     * Null rather than empty when the key is missing from the JSON.
     */
    private ArrayList<CustomerBookingsWithLastConversationResultObject> resultObject;

    public ArrayList<CustomerBookingsWithLastConversationResultObject> getResultObject() {
        return resultObject;
    }

    /**
     * A booking of the customer with the last message of its discussion, one row of the chats
     * list.
     */
    public static class CustomerBookingsWithLastConversationResultObject implements Serializable {

        /**
         * The row class implements Serializable, so every field here, the Date included, must stay
         * serializable.
         */
        private int booking_id;
        private String booking_num;
        private String booking_address;
        /**
         * Primitive int, so a row whose JSON lacks a last message id reads as 0.
         */
        private int last_msg_id;
        private String last_msg;
        private String last_msg_sender_name;
        /**
         * Gson converts the server's string to a Date through StringToDateAdapter; the accepted
         * format lives in that adapter.
         */
        @JsonAdapter(StringToDateAdapter.class)
        private Date last_msg_time;

        public int getBooking_id() {
            return booking_id;
        }

        public String getBooking_num() {
            return booking_num;
        }

        public String getBooking_address() {
            return booking_address;
        }

        public int getLast_msg_id() {
            return last_msg_id;
        }

        public String getLast_msg() {
            return last_msg;
        }

        public String getLast_msg_sender_name() {
            return last_msg_sender_name;
        }

        public Date getLast_msg_time() {
            return last_msg_time;
        }
    }
}

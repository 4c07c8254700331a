/*
 * Holds a server reply that Gson fills by field name: the authorisation flag, a message with its
 * type, and the ids, addresses, custom fields and bookings a saving request returns. Since the
 * class has only getters, its values come solely from deserialisation. A missing key leaves its
 * field at the Java default: 0 for the ids, and null for the lists, the text and the booking
 * wrapper.
 */
package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.db.table.CustomerCustomField;

import java.util.ArrayList;

/**
 * Generic response carrying a message and its type, plus what the saving requests send back: ids of
 * the saved profile, property or address, custom fields, addresses and updated bookings.
 */
public class MsgTypeResponse {

    /**
     * Read through NumberToBooleanAdapter rather than Gson's default boolean handling; being
     * primitive, it stays false when the key is absent.
     */
    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private String msg;
    private int business_profile_id;
    private int customer_property_id;
    private String customer_primary_field_vlaue;
    private int customer_address_id;
    private ArrayList<BookingAddress> addresses;
    private ArrayList<CustomerCustomField> customFields;
    /**
     * The bookings sit one level down under booking.result, so callers must null-check
     * getBooking() before calling getResult().
     */
    private BookingResult booking;

    public boolean isAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public int getBusiness_profile_id() {
        return business_profile_id;
    }

    public int getCustomer_property_id() {
        return customer_property_id;
    }

    public String getCustomer_primary_field_vlaue() {
        return customer_primary_field_vlaue;
    }

    public int getCustomer_address_id() {
        return customer_address_id;
    }

    public ArrayList<BookingAddress> getAddresses() {
        return addresses;
    }

    public ArrayList<CustomerCustomField> getCustomFields() {
        return customFields;
    }

    public BookingResult getBooking() {
        return booking;
    }

    /**
     * The updated bookings.
     */
    public static class BookingResult {

        private ArrayList<Booking> result;

        public ArrayList<Booking> getResult() {
            return result;
        }
    }
}

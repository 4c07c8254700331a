package au.jallemex.customer.response;

import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;

/**
 * Response of get-customer-profile with profile_type "all": the customer's personal and business
 * profiles to choose from for a booking.
 */
public class CustomerSelectProfileResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private ArrayList<SelectProfileObject> profiles;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public ArrayList<SelectProfileObject> getProfiles() {
        return profiles;
    }

    /**
     * One profile: its id, its type ("personal" or "business") and its email.
     */
    public static class SelectProfileObject {

        private int profileId;
        private String profileType;
        private String profileEmail;

        public int getProfileId() {
            return profileId;
        }

        public String getProfileType() {
            return profileType;
        }

        public String getProfileEmail() {
            return profileEmail;
        }
    }
}

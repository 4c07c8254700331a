package au.jallemex.app.api.respone.customer;

import au.jallemex.app.Utils.Utils;

/**
 * Response of the customer sign-up: a message and its type, the per-field errors of the contact
 * numbers, and a notice when a field worker already uses the email.
 */
public class CustomerSignUpResponse {

    private String msg;
    private Utils.MessageType type;
    private ContactNumbers contact_numbers;
    private boolean there_is_contractor_with_same_email;
    private String there_is_contractor_with_same_email_msg;
    private String workers_name_singular;

    public String getMsg() {
        return msg;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public ContactNumbers getContact_numbers() {
        return contact_numbers;
    }

    public boolean isThere_is_contractor_with_same_email() {
        return there_is_contractor_with_same_email;
    }

    public String getThere_is_contractor_with_same_email_msg() {
        return there_is_contractor_with_same_email_msg;
    }

    public String getWorkers_name_singular() {
        return workers_name_singular;
    }

    /**
     * The error message for each contact number the server refused.
     */
    public static class ContactNumbers {

        private String mobile1;

        public String getMobile1() {
            return mobile1;
        }
    }
}

/*
 * Gson fills each field by its exact name, and with only getters a package stays as the server
 * sent it.
 */
package au.jallemex.app.api.respone;

/**
 * A package of a service: a number of bookings at a frequency, sent with a new booking.
 */
public class ServicePackage {

    private int service_package_id;
    private String service_package_name;
    private int service_id;
    private int number;
    /**
     * Numeric fields default to 0 when absent, so a package without number or frequency reads as 0
     * rather than failing.
     */
    private int frequency;
    /**
     * Text fields such as frequency_duration, expiry and selected_days stay null when absent and
     * are kept as raw strings, unparsed here.
     */
    private String frequency_duration;
    private String expiry;
    private String selected_days;
    private String invoice_type;
    private int last_log_id;

    public int getService_package_id() {
        return service_package_id;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public int getService_id() {
        return service_id;
    }

    public int getNumber() {
        return number;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getFrequency_duration() {
        return frequency_duration;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getSelected_days() {
        return selected_days;
    }

    public String getInvoice_type() {
        return invoice_type;
    }

    public int getLast_log_id() {
        return last_log_id;
    }
}

package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.ServicesTaxRate;

/**
 * Response of service-rates: the rate of a service at the customer's address, with its unit
 * price, lowest price, estimated hours and tax rate.
 */
public class ServiceRatesResponse {

    private int rate_id;
    private double price;
    private double min_price;
    private double estimate_hours;
    private boolean is_free;
    private ServicesTaxRate tax_rate;

    public int getRate_id() {
        return rate_id;
    }

    public double getPrice() {
        return price;
    }

    public double getMin_price() {
        return min_price;
    }

    public double getEstimate_hours() {
        return estimate_hours;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public ServicesTaxRate getTax_rate() {
        return tax_rate;
    }
}

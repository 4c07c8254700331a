package au.jallemex.app.api.respone;

/**
 * The surcharge for a card name, or the surcharge worked out for a payment.
 */
public class SurchargeValues {

    private String card_name;
    private double surcharge_amount;
    private double surcharge_percentage;

    public String getCard_name() {
        return card_name;
    }

    public double getSurcharge_amount() {
        return surcharge_amount;
    }

    public void setSurcharge_amount(double surcharge_amount) {
        this.surcharge_amount = surcharge_amount;
    }

    public double getSurcharge_percentage() {
        return surcharge_percentage;
    }

    public void setSurcharge_percentage(double surcharge_percentage) {
        this.surcharge_percentage = surcharge_percentage;
    }
}

/*
 * Holds one stored card as Gson reads it, with setters for every field except is_default; because
 * the class implements Serializable, any field added must be serializable too.
 */
package au.jallemex.app.api.respone.customer;

import java.io.Serializable;

/**
 * A stored card of the customer. Serializable, as profiles holding it are handed between screens.
 */
public class CustomerPaymentMethod implements Serializable {

    /**
     * Stays 0 when the JSON carries no id.
     */
    private int id;
    private int payment_type_id;
    private String card_holder;
    private String card_title;
    private String card_type;
    /**
     * Expiry month and year are strings, so any zero padding from the server is kept and no range
     * check happens here.
     */
    private String expiry_month;
    private String expiry_year;
    private String masked_card;
    /**
     * Read-only after parsing, as it has no setter; CustomerPaymentMethodsResponse also names the
     * default card by id, and nothing here keeps the two in step.
     */
    private boolean is_default;
    /**
     * Its JSON key follows this camel-case name, unlike the snake-case fields above; false unless
     * the JSON or setIsDeleted sets it.
     */
    private boolean isDeleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public void setPayment_type_id(int payment_type_id) {
        this.payment_type_id = payment_type_id;
    }

    public String getCard_holder() {
        return card_holder;
    }

    public void setCard_holder(String card_holder) {
        this.card_holder = card_holder;
    }

    public String getCard_title() {
        return card_title;
    }

    public void setCard_title(String card_title) {
        this.card_title = card_title;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getExpiry_month() {
        return expiry_month;
    }

    public void setExpiry_month(String expiry_month) {
        this.expiry_month = expiry_month;
    }

    public String getExpiry_year() {
        return expiry_year;
    }

    public void setExpiry_year(String expiry_year) {
        this.expiry_year = expiry_year;
    }

    public String getMasked_card() {
        return masked_card;
    }

    public void setMasked_card(String masked_card) {
        this.masked_card = masked_card;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}

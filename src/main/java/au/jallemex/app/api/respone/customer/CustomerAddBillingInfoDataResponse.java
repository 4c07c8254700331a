package au.jallemex.app.api.respone.customer;

import java.io.Serializable;

/**
 * A card the customer has just saved, as the billing-info requests return it. Serializable, as it
 * travels back to the profile screen in an activity result.
 */
public class CustomerAddBillingInfoDataResponse implements Serializable {

    private int id;
    private int payment_type_id;
    private String cardHolder;
    private String cardTitle;
    private String cardType;
    private String expiryMonth;
    private String expiryYear;
    private String maskedCard;
    private boolean isDeleted;

    public int getId() {
        return id;
    }

    public int getPayment_type_id() {
        return payment_type_id;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardType() {
        return cardType;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }
}

package au.jallemex.customer.customerpaymentmethodAPI.customerwePayAPI;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorwePayAPI.ContractorWePay;

import com.wepay.android.models.Config;

/**
 * The customer's WePay client: the field worker's, made with the company's client id; it
 * tokenizes the card of an invoice payment or of a card to save.
 */
public class CustomerWePay extends ContractorWePay {

    public CustomerWePay(Config config) {
        super(config);
    }
}

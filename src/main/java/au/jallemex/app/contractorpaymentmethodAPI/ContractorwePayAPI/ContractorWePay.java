package au.jallemex.app.contractorpaymentmethodAPI.ContractorwePayAPI;

import com.wepay.android.WePay;
import com.wepay.android.models.Config;

/**
 * The field worker's WePay client: made with the company's client id and environment, it
 * tokenizes the card of a payment (tokenize, inherited) and reports the token or the error to
 * the payment screen.
 */
public class ContractorWePay extends WePay {

    public ContractorWePay(Config config) {
        super(config);
    }
}

package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorClientKeyBasedMerchantAuthentication;

/**
 * The merchant's credentials for a customer's card encryption: the company's API login id and
 * public client key (the field worker's merchant authentication).
 */
public class ClientKeyBasedMerchantAuthentication {

    final ContractorClientKeyBasedMerchantAuthentication merchant;

    private ClientKeyBasedMerchantAuthentication(ContractorClientKeyBasedMerchantAuthentication merchant) {
        this.merchant = merchant;
    }

    public static ClientKeyBasedMerchantAuthentication createMerchantAuthentication(String apiLoginId, String clientKey) {
        return new ClientKeyBasedMerchantAuthentication(ContractorClientKeyBasedMerchantAuthentication.createMerchantAuthentication(apiLoginId, clientKey));
    }
}

package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

/**
 * The merchant's credentials for card encryption: the API login id and the public client key of
 * the company's Authorize.Net account.
 */
public class ContractorClientKeyBasedMerchantAuthentication {

    final String apiLoginId;
    final String clientKey;

    private ContractorClientKeyBasedMerchantAuthentication(String apiLoginId, String clientKey) {
        this.apiLoginId = apiLoginId;
        this.clientKey = clientKey;
    }

    public static ContractorClientKeyBasedMerchantAuthentication createMerchantAuthentication(String apiLoginId, String clientKey) {
        return new ContractorClientKeyBasedMerchantAuthentication(apiLoginId, clientKey);
    }
}

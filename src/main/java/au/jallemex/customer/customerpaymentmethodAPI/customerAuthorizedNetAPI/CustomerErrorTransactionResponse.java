package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorErrorTransactionResponse;

/**
 * Why a customer's encryption request was refused: the gateway's error code and text.
 */
public class CustomerErrorTransactionResponse {

    private final ContractorErrorTransactionResponse error;

    CustomerErrorTransactionResponse(ContractorErrorTransactionResponse error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return error.toString();
    }
}

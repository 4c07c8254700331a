package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorEncryptTransactionObject;

/**
 * A customer's encryption request: the card and the merchant it is encrypted for. Built by
 * TransactionObject.
 */
public class EncryptTransactionObject {

    final ContractorEncryptTransactionObject request;

    EncryptTransactionObject(ContractorEncryptTransactionObject request) {
        this.request = request;
    }
}

/*
 * Gathers the transaction type, the card and the merchant credentials for an encryption request
 * and passes them to a new ContractorEncryptTransactionObject. The type is fixed at creation, the
 * two setters return the same object for chaining, and build hands over whatever they hold without
 * any checks.
 */
package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;

/**
 * Starts an encryption request: createTransactionObject(type).cardData(..)
 * .merchantAuthentication(..).build().
 */
public class ContractorTransactionObject {

    private final TransactionType type;
    /**
     * Null until cardData is called; build passes a null along unchanged.
     */
    private ContractorCardData cardData;
    private ContractorClientKeyBasedMerchantAuthentication merchantAuthentication;

    private ContractorTransactionObject(TransactionType type) {
        this.type = type;
    }

    public static ContractorTransactionObject createTransactionObject(TransactionType type) {
        return new ContractorTransactionObject(type);
    }

    public ContractorTransactionObject cardData(ContractorCardData cardData) {
        this.cardData = cardData;
        return this;
    }

    public ContractorTransactionObject merchantAuthentication(ContractorClientKeyBasedMerchantAuthentication merchantAuthentication) {
        this.merchantAuthentication = merchantAuthentication;
        return this;
    }

    public ContractorEncryptTransactionObject build() {
        return new ContractorEncryptTransactionObject(type, cardData, merchantAuthentication);
    }
}

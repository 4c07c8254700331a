package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;

/**
 * An encryption request: the card and the merchant it is encrypted for. Built by
 * ContractorTransactionObject.
 */
public class ContractorEncryptTransactionObject {

    final TransactionType type;
    final ContractorCardData cardData;
    final ContractorClientKeyBasedMerchantAuthentication merchantAuthentication;

    ContractorEncryptTransactionObject(TransactionType type, ContractorCardData cardData,
                                       ContractorClientKeyBasedMerchantAuthentication merchantAuthentication) {
        this.type = type;
        this.cardData = cardData;
        this.merchantAuthentication = merchantAuthentication;
    }
}

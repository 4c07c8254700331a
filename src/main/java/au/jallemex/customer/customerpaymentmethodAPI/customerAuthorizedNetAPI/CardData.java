/*
 * Wraps the field worker's card data so customer code never handles it directly: each Builder call
 * is passed on to a ContractorCardData.Builder, and build() wraps its result.
 */
package au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI;

import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorCardData;

/**
 * The card fields of a customer's encryption request (the field worker's card data).
 */
public class CardData {

    /**
     * Package-private so TransactionObject.cardData can hand the wrapped card on to the field
     * worker's request; set once, in the constructor.
     */
    final ContractorCardData card;

    private CardData(ContractorCardData card) {
        this.card = card;
    }

    public static class Builder {
        private final ContractorCardData.Builder builder;

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
            builder = new ContractorCardData.Builder(cardNumber, expirationMonth, expirationYear);
        }

        public Builder cvvCode(String cvvCode) {
            builder.cvvCode(cvvCode);
            return this;
        }

        public Builder cardHolderName(String cardHolderName) {
            builder.cardHolderName(cardHolderName);
            return this;
        }

        public CardData build() {
            return new CardData(builder.build());
        }
    }
}

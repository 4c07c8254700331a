/*
 * Holds the card fields of an encryption request in an object that can be made only through its
 * nested Builder. The builder's constructor takes the number and the expiry month and year, the
 * chained cvvCode and cardHolderName setters add the optional fields, and build copies all five
 * into final fields that classes in this package read directly.
 */
package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

/**
 * The card fields of an encryption request, as typed on the payment screen.
 */
public class ContractorCardData {

    final String cardNumber;
    final String expirationMonth;
    final String expirationYear;
    final String cvvCode;
    final String cardHolderName;

    private ContractorCardData(Builder builder) {
        cardNumber = builder.cardNumber;
        expirationMonth = builder.expirationMonth;
        expirationYear = builder.expirationYear;
        cvvCode = builder.cvvCode;
        cardHolderName = builder.cardHolderName;
    }

    public static class Builder {
        private final String cardNumber;
        private final String expirationMonth;
        private final String expirationYear;
        /**
         * Stays null unless its setter is called before build.
         */
        private String cvvCode;
        private String cardHolderName;

        public Builder(String cardNumber, String expirationMonth, String expirationYear) {
            this.cardNumber = cardNumber;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
        }

        public Builder cvvCode(String cvvCode) {
            this.cvvCode = cvvCode;
            return this;
        }

        public Builder cardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
            return this;
        }

        public ContractorCardData build() {
            return new ContractorCardData(this);
        }
    }
}

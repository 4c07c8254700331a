package au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI;

/**
 * Why an encryption request was refused: an error code and its text, e.g. "E_CARD_NUMBER" /
 * "The card number is invalid.".
 */
public class ContractorErrorTransactionResponse {

    private final String code;
    private final String text;

    ContractorErrorTransactionResponse(String code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public String toString() {
        return code + ": " + text;
    }
}

package au.jallemex.app.api.respone;

/**
 * Response of get-payment-terms: the terms, as text or as the link of a file, and which of the two.
 */
public class PaymentTerms {

    private String paymentTerms;
    private String paymentTermsType;

    public String getPaymentTerms() {
        return paymentTerms;
    }

    public String getPaymentTermsType() {
        return paymentTermsType;
    }
}

package au.jallemex.customer.response;

/**
 * Response of customer/get-flags, kept whole in the customer's shared preferences
 * ("CUSTOMER_SETTING"), where the screens read each setting under its JSON name: the company's
 * payment gateway and its keys, tips, card surcharges and promo codes (boxed, so that a setting
 * the reply leaves out is not written).
 */
public class FlagsResponse {
    private Integer gateway_payment_id;
    private String publicAPIKey;
    private String ApiLoginId;
    private Integer is_promo_code_enable;
    private Boolean allow_customers_tip;
    private String tip_message;
    private Boolean surcharge_enabled;
}

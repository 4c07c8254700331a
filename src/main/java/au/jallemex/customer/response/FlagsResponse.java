package au.jallemex.customer.response;

/**
 * Response of customer/get-flags, kept whole in the customer's shared preferences
 * ("CUSTOMER_SETTING"), where the screens read each setting under its JSON name: the company's
 * payment gateway and its keys, tips, card surcharges and promo codes, the booking's payment and
 * instruction photos, the date, time and money formats, and the company's name and number (boxed,
 * so that a setting the reply leaves out is not written).
 */
public class FlagsResponse {
    private Integer gateway_payment_id;
    private String publicAPIKey;
    private String ApiLoginId;
    private Integer is_promo_code_enable;
    private Boolean allow_customers_tip;
    private String tip_message;
    private Boolean surcharge_enabled;
    private Boolean upload_image_forms;
    private String date_format;
    private String time_format;
    private String currency_symbol;
    private Boolean show_free_parking;
    private Boolean include_tax;
    private String mobile1updated;
    private String company_name;
    private String workers_name_singular;
    private Boolean show_contractor_name;
    private Boolean use_twilio_account;
    private Boolean view_payment_form;
    private String payment_type_name;
    private Double payment_amount;
    private Integer is_first_time_offer_enable;
    private String payment_type;
}

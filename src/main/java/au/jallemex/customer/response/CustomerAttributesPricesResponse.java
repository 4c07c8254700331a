package au.jallemex.customer.response;

/**
 * Response of count-service-and-attributes-prices; no caller reads any of its values.
 */
public class CustomerAttributesPricesResponse {
}

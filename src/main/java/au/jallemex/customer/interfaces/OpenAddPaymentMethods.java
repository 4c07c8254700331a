package au.jallemex.customer.interfaces;

/** Opens the add-payment-method screens, with the method checked in the list. */
public interface OpenAddPaymentMethods {
    void openPaymentMethods(int checkeditem);
}

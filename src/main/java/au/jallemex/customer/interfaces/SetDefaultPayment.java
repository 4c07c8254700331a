package au.jallemex.customer.interfaces;

/** A saved payment method was made the default one. */
public interface SetDefaultPayment {
    void onSetDefaultPayment(int payment_method_id);
}

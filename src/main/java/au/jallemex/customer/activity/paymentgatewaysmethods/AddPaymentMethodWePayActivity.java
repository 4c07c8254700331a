package au.jallemex.customer.activity.paymentgatewaysmethods;

import au.jallemex.customer.fragment.AddCardFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodWePayFragment;

/**
 * Adds a card to the customer's profile with the company's WePay account.
 */
public class AddPaymentMethodWePayActivity extends AddPaymentMethodEWayActivity {

    @Override
    protected AddCardFragment addCardFragment() {
        return new AddPaymentMethodWePayFragment();
    }
}

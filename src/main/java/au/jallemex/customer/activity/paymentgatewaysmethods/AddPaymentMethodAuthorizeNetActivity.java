package au.jallemex.customer.activity.paymentgatewaysmethods;

import au.jallemex.customer.fragment.AddCardFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodAuthorizeNetFragment;

/**
 * Adds a card to the customer's profile with the company's Authorize.Net account.
 */
public class AddPaymentMethodAuthorizeNetActivity extends AddPaymentMethodEWayActivity {

    @Override
    protected AddCardFragment addCardFragment() {
        return new AddPaymentMethodAuthorizeNetFragment();
    }
}

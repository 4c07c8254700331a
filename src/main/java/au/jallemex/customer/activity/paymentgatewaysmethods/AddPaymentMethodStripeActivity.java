package au.jallemex.customer.activity.paymentgatewaysmethods;

import au.jallemex.customer.fragment.AddCardFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodStripeFragment;

/**
 * Adds a card to the customer's profile with the company's Stripe account.
 */
public class AddPaymentMethodStripeActivity extends AddPaymentMethodEWayActivity {

    @Override
    protected AddCardFragment addCardFragment() {
        return new AddPaymentMethodStripeFragment();
    }
}

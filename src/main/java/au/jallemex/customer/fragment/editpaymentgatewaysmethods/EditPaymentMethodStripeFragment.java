package au.jallemex.customer.fragment.editpaymentgatewaysmethods;

import au.jallemex.customer.fragment.EditCardFragment;

/**
 * A card saved with the company's Stripe account: its title and holder, default and delete, as
 * for any saved card (the gateway's token itself does not change).
 */
public class EditPaymentMethodStripeFragment extends EditCardFragment {
}

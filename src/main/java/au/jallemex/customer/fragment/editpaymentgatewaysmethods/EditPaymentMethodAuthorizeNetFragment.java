package au.jallemex.customer.fragment.editpaymentgatewaysmethods;

import au.jallemex.customer.fragment.EditCardFragment;

/**
 * A card saved with the company's Authorize.Net account: its title and holder, default and delete, as
 * for any saved card (the gateway's token itself does not change).
 */
public class EditPaymentMethodAuthorizeNetFragment extends EditCardFragment {
}

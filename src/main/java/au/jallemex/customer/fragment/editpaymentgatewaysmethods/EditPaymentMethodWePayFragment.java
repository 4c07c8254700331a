package au.jallemex.customer.fragment.editpaymentgatewaysmethods;

import au.jallemex.customer.fragment.EditCardFragment;

/**
 * A card saved with the company's WePay account: its title and holder, default and delete, as
 * for any saved card (the gateway's token itself does not change).
 */
public class EditPaymentMethodWePayFragment extends EditCardFragment {
}

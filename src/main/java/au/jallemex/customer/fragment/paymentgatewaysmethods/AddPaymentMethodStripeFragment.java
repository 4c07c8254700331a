/*
 * Fills AddCardFragment's tokenize step for Stripe by building CardParams from the form and asking
 * Stripe, keyed with publicAPIKey, for a card token.
 */
package au.jallemex.customer.fragment.paymentgatewaysmethods;

import au.jallemex.customer.fragment.AddCardFragment;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

/**
 * Saves a card for the customer with the company's Stripe account: Stripe makes a card token,
 * which the backend keeps.
 */
public class AddPaymentMethodStripeFragment extends AddCardFragment {

    @Override
    protected void tokenize() {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric expiry text, so
        // both fields must be valid before tokenize runs.
        CardParams card = new CardParams(cardNumber(), Integer.parseInt(edExpiryMonth.getText().toString()),
                Integer.parseInt(edExpiryYear.getText().toString()), edCvn.getText().toString(), edCardName.getText().toString());
        new Stripe(requireContext(), publicAPIKey).createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token token) {
                // Only the token id is sent; Stripe has no descriptor.
                sendToken(token.getId(), null);
            }

            @Override
            public void onError(Exception error) {
                onGatewayError(error.getMessage());
            }
        });
    }
}

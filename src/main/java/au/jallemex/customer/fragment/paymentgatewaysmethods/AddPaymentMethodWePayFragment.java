/*
 * Fills AddCardFragment's tokenize step for WePay. It builds a PaymentInfo from the form and the
 * inherited email, tokenizes it with a production Config keyed with publicAPIKey, and passes the
 * token id to sendToken or the error description to onGatewayError.
 */
package au.jallemex.customer.fragment.paymentgatewaysmethods;

import android.location.Address;

import au.jallemex.customer.customerpaymentmethodAPI.customerwePayAPI.CustomerWePay;
import au.jallemex.customer.fragment.AddCardFragment;

import com.wepay.android.TokenizationHandler;
import com.wepay.android.enums.PaymentMethod;
import com.wepay.android.models.Config;
import com.wepay.android.models.Error;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

import java.util.Locale;

/**
 * Saves a card for the customer with the company's WePay account: WePay tokenizes the card, and
 * the backend keeps the token.
 */
public class AddPaymentMethodWePayFragment extends AddCardFragment {

    @Override
    protected void tokenize() {
        // Splits the trimmed name on whitespace. For example, "Ann Lee Smith" gives first "Ann"
        // and last "Lee", and "Smith" is dropped. A single word gives an empty last name, and a
        // blank name gives [""], so names[0] still exists.
        String[] names = edCardName.getText().toString().trim().split("\\s+");
        // One empty Address for the default locale is used as both of the addresses PaymentInfo
        // takes.
        Address address = new Address(Locale.getDefault());
        PaymentInfo paymentInfo = new PaymentInfo(names[0], names.length > 1 ? names[1] : "", email, "", address, address,
                PaymentMethod.MANUAL, cardNumber(), edCvn.getText().toString(), edExpiryMonth.getText().toString(),
                edExpiryYear.getText().toString(), false);
        new CustomerWePay(new Config(requireContext(), publicAPIKey, "production")).tokenize(paymentInfo, new TokenizationHandler() {
            @Override
            public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
                sendToken(paymentToken.getTokenId(), null);
            }

            @Override
            public void onError(PaymentInfo paymentInfo, Error error) {
                onGatewayError(error.getErrorDescription());
            }
        });
    }
}

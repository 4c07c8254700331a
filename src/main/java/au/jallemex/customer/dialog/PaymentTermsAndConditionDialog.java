package au.jallemex.customer.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.dialog.PaymentTermsDialog;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerUtils;

/**
 * The company's terms and conditions (HTML from get-terms-and-conditions) that a customer agrees
 * to before paying; the field worker's payment terms dialog with the terms as formatted text.
 */
public class PaymentTermsAndConditionDialog extends PaymentTermsDialog {

    public static PaymentTermsAndConditionDialog getInstance(CustomerTermsAndConditionsResponse response) {
        PaymentTermsAndConditionDialog dialog = new PaymentTermsAndConditionDialog();
        Bundle bundle = new Bundle();
        bundle.putString("terms", response.getResult());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_payment_terms)).setText(CustomerUtils.fromHtml(requireArguments().getString("terms", "")));
        return view;
    }
}

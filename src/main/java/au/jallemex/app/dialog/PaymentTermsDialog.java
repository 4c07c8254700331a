/*
 * Copies the terms text out of the PaymentTerms object into the arguments in getInstance, so the
 * text survives re-creation, and reads it back into the view in onCreateView; Close dismisses.
 */
package au.jallemex.app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.PaymentTerms;

/**
 * Shows the company's payment terms when the server gives them as text.
 */
public class PaymentTermsDialog extends DialogFragment {

    public static PaymentTermsDialog getInstance(PaymentTerms paymentTerms) {
        PaymentTermsDialog dialog = new PaymentTermsDialog();
        Bundle bundle = new Bundle();
        // Only the text is kept, not the PaymentTerms object.
        bundle.putString("paymentTerms", paymentTerms.getPaymentTerms());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the window background leaves the layout's own shape as what shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_payment_terms, container, false);
        // A null or missing terms value shows as an empty string; without any arguments the
        // layout's own text stays.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tv_payment_terms)).setText(getArguments().getString("paymentTerms", ""));
        }
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}

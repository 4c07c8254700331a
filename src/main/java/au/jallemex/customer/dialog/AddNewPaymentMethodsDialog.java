/*
 * Shows a single-choice list of payment kinds with Next and Cancel buttons; pressing Next passes
 * the index of the chosen row to OpenAddPaymentMethods.openPaymentMethods. The listener comes from
 * newInstance, and the selection lives in checkedItem, which each tap updates.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.customer.interfaces.OpenAddPaymentMethods;

/**
 * Asks which kind of payment method to add (a credit card, saved through the company's gateway)
 * and hands the choice to the screen that opens the add-card form.
 */
public class AddNewPaymentMethodsDialog extends DialogFragment {

    private OpenAddPaymentMethods openAddPaymentMethods;
    /**
     * Row index of the choice: 0, the credit card and the only row, until a row is tapped.
     */
    private int checkedItem = 0;

    public static AddNewPaymentMethodsDialog newInstance(OpenAddPaymentMethods openAddPaymentMethods) {
        AddNewPaymentMethodsDialog dialog = new AddNewPaymentMethodsDialog();
        // Kept in a field, not in the fragment's arguments, so a dialog the system recreates has
        // no listener.
        dialog.openAddPaymentMethods = openAddPaymentMethods;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] methods = {getString(R.string.payment_method_credit_card)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.add_payment_method)
                .setSingleChoiceItems(methods, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedItem = which;
                    }
                })
                .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, Next only closes the dialog.
                        if (openAddPaymentMethods != null) {
                            openAddPaymentMethods.openPaymentMethods(checkedItem);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Context;

import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.customer.dialog.ConfirmPayNowDialog;

import java.util.ArrayList;

/**
 * The saved cards in the pay-now dialog: picking one makes it the customer's default on the server
 * and the card the dialog pays with.
 */
public class DefaultPaymentPayNowAdapter extends DefaultPaymentAdapter {

    private final ConfirmPayNowDialog dialog;

    public DefaultPaymentPayNowAdapter(Context context, ConfirmPayNowDialog dialog, ArrayList<CustomerPaymentMethod> methods,
                                       int selectedId, int customer_id, int business_profile_id) {
        super((Activity) context, methods, selectedId, customer_id, false, false, business_profile_id);
        this.dialog = dialog;
    }

    @Override
    protected void onDefaultSaved(CustomerPaymentMethod method) {
        dialog.onSetDefaultPayment(method);
    }
}

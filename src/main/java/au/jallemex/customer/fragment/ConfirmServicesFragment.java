/*
 * Wizard step that lists the services of the booking in progress, one text row each, showing the
 * service name and its subtotal prefixed by the currency symbol. The add label leaves the wizard
 * for the categories screen and finishes the wizard. Moving on from this step is always allowed,
 * and the next action is forwarded to the wizard activity.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.customer.activity.AllCategoriesActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.utils.CustomerUtils;

/**
 * Booking step with the booking's services and their prices. Another service is chosen from the
 * categories, which open the wizard again with it added (the quote then keeps all of them).
 */
public class ConfirmServicesFragment extends Fragment implements IOnNextClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_booking_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_title)).setText(R.string.services_title);
        TextView tv_step_add = view.findViewById(R.id.tv_step_add);
        tv_step_add.setText(R.string.billing_add_service);
        tv_step_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllCategoriesActivity.class);
                // Carries the wizard's static isAddEdit flag over to the categories screen.
                intent.putExtra("isAddEdit", MakeBookingActivity.isAddEdit);
                startActivity(intent);
                // The wizard finishes here, so it is not left underneath the categories screen.
                requireActivity().finish();
            }
        });
        // The stored currency symbol is HTML, so it is decoded to plain text first; a missing
        // symbol becomes an empty prefix.
        String currency = CustomerUtils.fromHtml(requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("currency_symbol", "")).toString();
        ViewGroup ll_items = view.findViewById(R.id.ll_items);
        for (NewBookingServices service : CustomerUtils.newBookingServicesList) {
            // The root of simple_list_item_1 is a TextView, which is why the cast holds. The row
            // is inflated unattached and then added explicitly.
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, ll_items, false);
            // Each row is the service name, two spaces, the currency symbol, then the subtotal
            // formatted by CustomerUtils.precision5.
            row.setText(service.getServiceName() + "  " + currency + CustomerUtils.precision5.format(service.getSubTotal()));
            ll_items.addView(row);
        }
        return view;
    }

    @Override
    public boolean onNextClick() {
        // This step has no condition to meet before moving on.
        return true;
    }

    /** The services are with the quote since the wizard opened. */
    @Override
    public void onNextClick(MakeBookingActivity parent) {
        // Passes true on to the wizard's own onNextClick.
        parent.onNextClick(true);
    }
}

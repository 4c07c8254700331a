/*
 * Lists the activity's payment methods as tappable rows. A tap stores the card's id in
 * newBooking's selected payment method and rebuilds the list. A row is highlighted when its id is
 * the selected one, or, while the selection is 0, when it is a default card. Next is refused with
 * a snackbar when there are no methods, and otherwise sends the selected id, falling back to a
 * default card.
 */
package au.jallemex.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import okhttp3.FormBody;

/**
 * Booking step with the customer's cards (MakeBookingActivity.newBookingPaymentMethods): the one
 * tapped pays for the booking, else the default card. Next keeps it with the quote.
 */
public class CustomerPaymentMethodsFragment extends Fragment implements IOnNextClickListener {
    private ViewGroup ll_items;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_booking_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_title)).setText(R.string.select_payment_method);
        ll_items = view.findViewById(R.id.ll_items);
        // This step has no add action.
        view.findViewById(R.id.tv_step_add).setVisibility(View.GONE);
        return view;
    }

    /** The cards load while the wizard opens, so they are listed each time the step shows. */
    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private void show() {
        ll_items.removeAllViews();
        // The list holds plain Objects; each is cast to CustomerPaymentMethod, and any other type
        // throws.
        for (Object method : ((MakeBookingActivity) requireActivity()).newBookingPaymentMethods) {
            final CustomerPaymentMethod card = (CustomerPaymentMethod) method;
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, ll_items, false);
            String masked = card.getMasked_card() == null ? "" : card.getMasked_card();
            // Keeps the last four characters, or the whole string when shorter, and treats null as
            // empty. For example, "************1234" gives the title plus " ***1234", and "12"
            // gives " ***12".
            row.setText(card.getCard_title() + " ***" + masked.substring(Math.max(0, masked.length() - 4)));
            int selected = CustomerUtils.newBooking.getSelected_payment_method_id();
            // 0 means nothing chosen yet; then every row marked default is highlighted.
            row.setBackgroundResource(selected == card.getId() || (selected == 0 && card.isIs_default()) ? R.drawable.btn_bule_selected : R.drawable.btn_gray_border);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerUtils.newBooking.setSelected_payment_method_id(card.getId());
                    // Rebuilds all rows so the old highlight moves to the tapped card.
                    show();
                }
            });
            ll_items.addView(row);
        }
    }

    /** With no card to pay with, the step goes no further. */
    @Override
    public boolean onNextClick() {
        // Only an empty list is refused; a card does not have to be tapped first.
        if (!((MakeBookingActivity) requireActivity()).newBookingPaymentMethods.isEmpty())
            return true;
        MsgWrapper.showSnackBar(ll_items, getString(R.string.select_your_default_payment_method_first));
        return false;
    }

    @Override
    public void onNextClick(MakeBookingActivity parent) {
        int selected = CustomerUtils.newBooking.getSelected_payment_method_id();
        // Once the first default card sets selected, later ones no longer match. With nothing
        // chosen and no default, 0 is sent.
        for (Object method : parent.newBookingPaymentMethods)
            if (selected == 0 && ((CustomerPaymentMethod) method).isIs_default())
                selected = ((CustomerPaymentMethod) method).getId();
        parent.saveQuote("1", new FormBody.Builder()
                .add("customer_card_token_id", "" + selected), true);
    }
}

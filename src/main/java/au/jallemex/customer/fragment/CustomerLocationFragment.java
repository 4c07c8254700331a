/*
 * Shows the first booking address of the shared NewBooking as one address line, and sends it with
 * suburb, state, postcode and coordinates through parent.saveQuote on Next. Before each display,
 * unless isAddEdit is 2, the activity's setBookingAddress() runs first. Both success callbacks of
 * the change dialog and onResume call show(). Next needs no check.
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
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.dialog.ChangeAddressOptionsDialog;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import okhttp3.FormBody;

/**
 * Booking step with the address where the work is done. ChangeAddressOptionsDialog changes it (the
 * current location, a saved address or one searched on the map); Next keeps it with the quote.
 */
public class CustomerLocationFragment extends Fragment implements IOnNextClickListener {
    private TextView tv_step_value;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_booking_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_title)).setText(R.string.where_title);
        tv_step_value = view.findViewById(R.id.tv_step_value);
        TextView tv_step_add = view.findViewById(R.id.tv_step_add);
        tv_step_add.setText(R.string.change_address);
        tv_step_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAddEdit is passed on to the dialog; either success form redraws the address,
                // and failure leaves it as it was.
                ChangeAddressOptionsDialog.newInstance(getActivity(), MakeBookingActivity.isAddEdit, new GeneralCallback() {
                    @Override
                    public void onSuccess() {
                        show();
                    }

                    @Override
                    public void onSuccess(int value) {
                        show();
                    }

                    @Override
                    public void onFailed() {
                    }
                }).show(getParentFragmentManager(), "ChangeAddressOptionsDialog");
            }
        });
        return view;
    }

    /** The address may come back from the map search, so it is shown again each time the step shows. */
    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    private void show() {
        // When isAddEdit is 2, the address already in newBooking is shown as it is, without
        // setBookingAddress().
        if (MakeBookingActivity.isAddEdit != 2) {
            ((MakeBookingActivity) requireActivity()).setBookingAddress();
        }
        // Needs at least one booking address; an empty list throws here and in onNextClick.
        tv_step_value.setText(CustomerUtils.getAddressBar(CustomerUtils.newBooking.getBookingAddresses().get(0)));
    }

    @Override
    public boolean onNextClick() {
        // The step has no condition, so Next is always allowed.
        return true;
    }

    @Override
    public void onNextClick(MakeBookingActivity parent) {
        NewBooking newBooking = CustomerUtils.newBooking;
        // Only the first address is sent. The "" + prefix turns numbers into decimal text and a
        // null into the text "null"; for example, latitude -33.86 becomes "-33.86".
        parent.saveQuote("1", new FormBody.Builder()
                .add("booking_address", CustomerUtils.getAddressBar(newBooking.getBookingAddresses().get(0)))
                .add("suburb", "" + newBooking.getBookingSubUrb())
                .add("state", "" + newBooking.getBookingState())
                .add("postcode", "" + newBooking.getBookingPostCode())
                .add("lat", "" + newBooking.getBookingLatitude())
                .add("lon", "" + newBooking.getBookingLongitude()), true);
    }
}

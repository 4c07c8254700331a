/*
 * Shows the booking's start time in the shared step layout and opens one of two dialogs to choose
 * it. The text shown is read back from the hosting MakeBookingActivity through bookingStart() each
 * time the step resumes, so a time picked in either dialog appears once the step is visible again.
 * Next has no check and passes straight on to the wizard without sending anything from this step.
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
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.dialog.SelectBookingStartDialog;
import au.jallemex.customer.dialog.SelectSuggestedAppointmentsDialog;
import au.jallemex.customer.interfaces.IOnNextClickListener;

/**
 * Booking step with the booking's time: picked in SelectBookingStartDialog, or from the suggested
 * times (SelectSuggestedAppointmentsDialog). The wizard keeps a picked time with the quote.
 */
public class CustomerAvailabilityFragment extends Fragment implements IOnNextClickListener {
    /**
     * Set in onCreateView; show() needs the view created first or this is still null.
     */
    private TextView tv_step_value;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_booking_step, container, false);
        ((TextView) view.findViewById(R.id.tv_step_title)).setText(R.string.when_title);
        tv_step_value = view.findViewById(R.id.tv_step_value);
        TextView tv_step_add = view.findViewById(R.id.tv_step_add);
        tv_step_add.setText(R.string.choose_time);
        tv_step_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown on the activity's fragment manager, and no result comes back to this
                // fragment, which is why onResume redraws the value.
                SelectBookingStartDialog.newInstance().show(requireActivity().getSupportFragmentManager(), "SelectBookingStartDialog");
            }
        });
        TextView tv_step_other = view.findViewById(R.id.tv_step_other);
        tv_step_other.setVisibility(View.VISIBLE);
        tv_step_other.setText(R.string.suggested_times_title);
        tv_step_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the choose-time action: the dialog reports nothing here
                // directly, and the chosen time is read back in show().
                SelectSuggestedAppointmentsDialog.getInstance().show(requireActivity().getSupportFragmentManager(), "SelectSuggestedAppointmentsDialog");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the time each time the step becomes visible, including after a dialog closes
        // over it.
        show();
    }

    public void show() {
        // The host must be a MakeBookingActivity, else the cast throws.
        tv_step_value.setText(((MakeBookingActivity) requireActivity()).bookingStart());
    }

    @Override
    public boolean onNextClick() {
        // The step has no condition to meet, so Next is always allowed.
        return true;
    }

    @Override
    public void onNextClick(MakeBookingActivity parent) {
        // Moves the wizard on with true without saving a quote here.
        parent.onNextClick(true);
    }
}

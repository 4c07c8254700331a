/*
 * Builds an AlertDialog whose switch decides whether one fee is charged, chosen from the status
 * passed to getInstance. A status matching the failed-status string, ignoring case, means the
 * logged-in user's call-out fee; any other status means the cancellation fee. The amount is shown
 * with the currency prefix, and Save reports it in the matching slot of OnSaveCallback.setFee.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;

/**
 * Asks, when a job ends failed or cancelled, whether the company's call-out fee (failed) or
 * cancellation fee (cancelled) is charged; Save hands both fees to the callback, 0 for the one not
 * charged.
 */
public class FailedJobBookingDetailsDialog extends DialogFragment {
    private String status;
    private OnSaveCallback onSaveCallback;

    public interface OnSaveCallback {
        /**
         * Receives the call-out fee first and the cancellation fee second; at least one of them is
         * always 0.
         */
        void setFee(double CallOutFee, double CancellationFee);
    }

    public static FailedJobBookingDetailsDialog getInstance(String status, OnSaveCallback onSaveCallback) {
        FailedJobBookingDetailsDialog dialog = new FailedJobBookingDetailsDialog();
        dialog.status = status;
        dialog.onSaveCallback = onSaveCallback;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_failed_job, null);
        final boolean failed = status != null && status.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_failed));
        User user = MainApplication.getLoginUser();
        // With no logged-in user the fee is 0, so Save reports 0 for both fees.
        final double fee = user == null ? 0 : failed ? user.getCallOutFee() : user.getCancellation_fee();
        final SwitchCompat swtChargeFee = view.findViewById(R.id.swt_charge_fee);
        swtChargeFee.setText(failed ? R.string.Call_Out_Fees : R.string.cancellation_fees);
        ((TextView) view.findViewById(R.id.tv_fee_amount)).setText(Utils.setCurrency() + Utils.precision.format(fee));
        view.findViewById(R.id.tv_fee_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch off nothing is charged. For a failed job with a call-out fee of
                // 80, switch on gives setFee(80, 0) and switch off gives setFee(0, 0).
                double charged = swtChargeFee.isChecked() ? fee : 0;
                dismissAllowingStateLoss();
                if (onSaveCallback != null) {
                    onSaveCallback.setFee(failed ? charged : 0, failed ? 0 : charged);
                }
            }
        });
        view.findViewById(R.id.tv_fee_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling the callback.
                dismissAllowingStateLoss();
            }
        });
        // The status text itself becomes the title.
        return new AlertDialog.Builder(requireActivity()).setTitle(status).setView(view).create();
    }
}

/*
 * Edits a booking's discount. getInstance copies the booking id, its current discount and the
 * allowed total into the arguments. Save parses the field and range-checks it. save then sends the
 * request on a background thread, stores the returned bookings and reads this booking back by id.
 * On the UI thread it either shows the server's message or hands the stored booking to the host
 * activity and closes.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Adds or changes a booking's discount: an amount from 0 up to the booking total it is opened with.
 * The server answers with the updated booking, which is saved and handed to the host screen
 * (a BookingDetailsAddEditActionsCallBack) to redraw.
 */
public class AddEditBookingDiscountDialog extends DialogFragment {
    private EditText et_discount;
    private TextView tv_error;
    private TextView tv_save;
    private ProgressBar pb_save;

    /**
     * The total is passed separately from the booking and sets the upper bound for the discount.
     */
    public static AddEditBookingDiscountDialog getInstance(Booking booking, double total) {
        AddEditBookingDiscountDialog dialog = new AddEditBookingDiscountDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("booking_id", booking.getId());
        bundle.putDouble("discount", booking.getTotal_discount());
        bundle.putDouble("total", total);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_add_edit_discount, container, false);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        et_discount = view.findViewById(R.id.et_discount);
        tv_error = view.findViewById(R.id.tv_error);
        tv_save = view.findViewById(R.id.tv_save);
        pb_save = view.findViewById(R.id.pb_save);
        // A zero discount leaves the field empty instead of showing 0.
        if (args.getDouble("discount") > 0) {
            et_discount.setText(Utils.precision.format(args.getDouble("discount")));
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double total = args.getDouble("total");
                // -1 marks an unreadable entry: empty or non-numeric text fails to parse and
                // leaves -1, which the range check below rejects.
                double discount = -1;
                try {
                    discount = Double.parseDouble(et_discount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Both bounds are inclusive. With a total of 40, "40" and "0" pass, while "40.5"
                // and "abc" (still -1) show the error.
                if (discount < 0 || discount > total) {
                    // The error text carries the currency symbol and the formatted total as the
                    // allowed maximum.
                    tv_error.setText(getString(R.string.discount_invalid, Utils.setCurrency() + Utils.precision.format(total)));
                    tv_error.setVisibility(View.VISIBLE);
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tv_error.setVisibility(View.GONE);
                    save(args.getInt("booking_id"), discount);
                }
            }
        });
        return view;
    }

    private void save(final int bookingId, final double discount) {
        MsgWrapper.showRingProgress(pb_save, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EditBookingResponse response = RequestWrapper.updateBookingDiscount(bookingId, discount);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    // If the response is null or the fragment has been detached, the method
                    // returns after clearing the progress and shows nothing.
                    if (response == null || getActivity() == null) {
                        return;
                    }
                    // booking stays null unless the reply is a success with at least one booking.
                    Booking booking = null;
                    if (response.getType() == Utils.MessageType.success && response.getResultAllBookingObject() != null
                            && response.getResultAllBookingObject().getBookings() != null
                            && !response.getResultAllBookingObject().getBookings().isEmpty()) {
                        // All returned bookings are stored, and this one is read back by id, so
                        // the host receives the stored copy.
                        Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                        booking = Booking.getByID(bookingId);
                    }
                    final Booking saved = booking;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null booking covers a non-success type, an empty result and a
                            // booking that was not found after saving; all of them show the
                            // server's message and keep the dialog open.
                            if (saved == null) {
                                tv_error.setText(response.getMsg());
                                tv_error.setVisibility(View.VISIBLE);
                                return;
                            }
                            // The activity is refreshed only if it implements the callback, but
                            // the dialog closes either way.
                            if (getActivity() instanceof BookingDetailsAddEditActionsCallBack) {
                                ((BookingDetailsAddEditActionsCallBack) getActivity()).refreshBooking(saved);
                            }
                            dismissAllowingStateLoss();
                        }
                    });
                } catch (Exception e) {
                    // An exception is recorded and the progress cleared, and the dialog stays
                    // open.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

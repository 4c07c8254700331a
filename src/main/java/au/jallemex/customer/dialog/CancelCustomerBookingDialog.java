/*
 * Collects a customer's reason for cancelling a booking and sends the cancellation to the server.
 * onCreate reads the booking and customer IDs. onCreateDialog builds the window and wires the
 * buttons. The submit button checks connectivity and a non-empty reason, then starts
 * cancelCustomerBooking, which posts a form on a background thread and returns to the UI thread
 * through the last activity to show the outcome. On success, a host activity that implements
 * CancelCallBack, captured in onAttach, is asked to refresh, and the dialog closes.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.ConfirmCustomerBookingResponse;
import au.jallemex.app.app.MainApplication;

import com.google.android.material.textfield.TextInputLayout;

import okhttp3.FormBody;

public class CancelCustomerBookingDialog extends DialogFragment {

    private ProgressBar pb_load;
    private TextView tvCancelThing, tvOkThing;
    private TextInputLayout tin_why;
    private String access_token;
    private CancelCallBack cancelCallBack;
    /**
     * Both IDs stay 0 when no arguments are given, and Bundle.getInt also yields 0 for a missing
     * key, so a zero ID is what gets posted in that case.
     */
    private int bookingID = 0;
    private int customerID = 0;
    private EditText etWhy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookingID = getArguments().getInt("booking_id");
            customerID = getArguments().getInt("customer_id");
            access_token = getArguments().getString("access_token");
        }

        // The stored customer access code always takes precedence over the argument
        access_token = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog().getWindow() != null) {
            // Keeps the soft keyboard closed when the dialog first appears, even though the reason
            // field could take focus.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // A transparent window background leaves the inflated layout as the only visible frame of
        // the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.customer_dialog_cancel_booking, null);
        etWhy = view.findViewById(R.id.et_why);
        tvCancelThing = view.findViewById(R.id.tv_cancel);
        tvOkThing = view.findViewById(R.id.tv_submit);
        pb_load = view.findViewById(R.id.pb_load);
        tin_why = (TextInputLayout) view.findViewById(R.id.tin_why);
        ScrollView scrollView = view.findViewById(R.id.scrollConfirm);

        // Touching the scroll area hides the keyboard on press and release. Returning false lets
        // the ScrollView still handle the touch, so scrolling keeps working.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    Utils.hideMyKeyboard(v);
                }
                return false;
            }
        });

        final Dialog dialog = new Dialog(getActivity());
        // Taps outside do not close the dialog, so it closes through the cancel button, the back
        // key or a successful submit.
        dialog.setCanceledOnTouchOutside(false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.ACTION_UP == event.getAction()) {
                    Utils.hideMyKeyboard(v);
                }
                return false;
            }
        });


        tvOkThing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainApplication.isConnected) {
                    // Only an exactly empty string is rejected here, so a reason of only spaces is
                    // accepted and sent.
                    if (etWhy.getText().toString().equalsIgnoreCase("")) {
                        tin_why.setError(MainApplication.sLastActivity.getString(R.string.please_enter_comment));
                    } else {
                        // The cancel button is disabled while the request runs so the dialog
                        // cannot be dismissed mid-request. It is re-enabled in both result
                        // branches and again after the request.
                        MsgWrapper.showRingProgress(pb_load, tvOkThing);//Show progress
                        tvCancelThing.setEnabled(false);
                        cancelCustomerBooking();
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        tvCancelThing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // requestFeature must come before setContentView below, because Android throws if a window
        // feature is requested after content is added.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(view);
        // The dialog fills the screen width and is only as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public void cancelCustomerBooking() {
        // The HTTP call runs on a new thread because Android does not allow network access on the
        // UI thread. Results are posted back with runOnUiThread.
        Thread sThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The reason text and the stored access token are sent with both IDs. The os and
                // s3 fields are fixed values.
                FormBody formBody = new FormBody.Builder()
                        .add("why", etWhy.getText().toString())
                        .add("booking_id", "" + bookingID)
                        .add("customer_id", "" + customerID)
                        .add("access_token", access_token)
                        .add("os", "android")
                        .add("s3", "1")
                        .build();

                final ConfirmCustomerBookingResponse cancleBookingByCustomer = RequestWrapper.getCancelBookingByCustomer(formBody);
                // A null response skips any message, so the user only sees the progress end and
                // the cancel button come back.
                if (cancleBookingByCustomer != null) {
                    if (MainApplication.sLastActivity != null)
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only the error and success types change the UI. Any other type
                                // leaves the dialog open with no message.
                                switch (cancleBookingByCustomer.getType()) {
                                    case error:
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getResources().getString(R.string.Error),
                                                cancleBookingByCustomer.getMsg());
                                        tvCancelThing.setEnabled(true);
                                        break;
                                    case success:
                                        tvCancelThing.setEnabled(true);
                                        MsgWrapper.MsgshowSuccessDialog(cancleBookingByCustomer.getMsg(), MainApplication.sLastActivity.getString(R.string.done_));
                                        if (cancelCallBack != null) {
                                            cancelCallBack.refreshCancel();
                                        }
                                        // dismissAllowingStateLoss is used because this runnable
                                        // may run after the host activity has saved its state,
                                        // where a plain dismiss would throw.
                                        CancelCustomerBookingDialog.this.dismissAllowingStateLoss();
                                        break;
                                }
                            }
                        });

                }
                // This runs whether or not a response arrived, so the progress ring always ends.
                MsgWrapper.dismissRingProgress(pb_load, tvOkThing);//Dismiss progress
                // Re-enabling the cancel button again covers the null-response path, where neither
                // switch branch ran.
                if (MainApplication.sLastActivity != null)
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvCancelThing.setEnabled(true);
                        }
                    });

            }
        });

        sThread.start();

    }

    /**
     * Implemented by the host activity to reload its data after a successful cancellation.
     */
    public interface CancelCallBack {
        void refreshCancel();
    }

    /**
     * The framework recreates fragments through this constructor, so the IDs must come from the
     * arguments bundle rather than from constructor parameters.
     */
    public CancelCustomerBookingDialog() {
        // Required empty public constructor
    }

    /**
     * Both onAttach overloads can run for the same host; each assigns the same activity, so either
     * one captures the callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CancelCallBack) {
            cancelCallBack = (CancelCallBack) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CancelCallBack) {
            cancelCallBack = (CancelCallBack) activity;
        }
    }

}

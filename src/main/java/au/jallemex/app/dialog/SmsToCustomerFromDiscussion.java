/*
 * Asks whether to send a discussion message's text to the customer's mobile, and sends it on
 * confirmation. newInstance puts the booking, customer, mobile and message into the arguments.
 * onCreateView reuses the general confirm layout as a yes/no prompt showing the mobile and the
 * text. Yes checks the connection and then send posts the SMS form on a background thread. Results
 * are reported through MainApplication's last activity and application context rather than through
 * this fragment.
 */
package au.jallemex.app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;

/**
 * Offered after a discussion message shared with the customer was posted: sends the same text to
 * the customer's mobile by SMS through the server, about the message's booking.
 */
public class SmsToCustomerFromDiscussion extends DialogFragment {

    private TextView tvSend;
    private ProgressBar pbSend;

    /**
     * The values go into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static SmsToCustomerFromDiscussion newInstance(int bookingId, int customerId, String mobile, String message) {
        SmsToCustomerFromDiscussion dialog = new SmsToCustomerFromDiscussion();
        Bundle args = new Bundle();
        args.putInt("booking_id", bookingId);
        args.putInt("customer_id", customerId);
        args.putString("mobile", mobile);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.general_confirm_dialog, container, false);
        // requireArguments throws if there are no arguments; newInstance always sets them.
        final Bundle args = requireArguments();
        TextView title = v.findViewById(R.id.Title);
        title.setText(R.string.send_via_SMS);
        title.setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.subTitle)).setText(getString(R.string.send_comment_by_sms_to, args.getString("mobile"), args.getString("message")));
        // The shared layout's Yes and No buttons serve as Send and Cancel.
        tvSend = v.findViewById(R.id.Yes);
        tvSend.setText(R.string.send);
        pbSend = v.findViewById(R.id.progressBar3);
        v.findViewById(R.id.No).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.isConnected)
                    send(args);
                else
                    MsgWrapper.MsgNoInternetConnection();
            }
        });
        return v;
    }

    private void send(final Bundle args) {
        MsgWrapper.showRingProgress(pbSend, tvSend);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request always concerns a booking: item_type is fixed to "booking" and
                    // item_id is the booking id. A missing mobile is sent as the text "null".
                    FormBody.Builder post = new FormBody.Builder()
                            .add("customer_id", "" + args.getInt("customer_id"))
                            .add("mobile", "" + args.getString("mobile"))
                            .add("message", Utils.fixRequestObjects(args.getString("message")))
                            .add("item_id", "" + args.getInt("booking_id"))
                            .add("item_type", "booking");
                    final MsgResponse response = RequestWrapper.sendSMSToCustomer(post);
                    // The progress is dismissed before the response is looked at, so every outcome
                    // clears it.
                    MsgWrapper.dismissRingProgress(pbSend, tvSend);
                    // On success the snackbar shows the local sms_sent text, not the server's
                    // message. It targets the last activity's content view, or null when no
                    // activity is recorded.
                    if (response != null && response.getType() == Utils.MessageType.success) {
                        MsgWrapper.showSnackBar(MainApplication.sLastActivity != null ? MainApplication.sLastActivity.findViewById(android.R.id.content) : null,
                                MainApplication.getContext().getString(R.string.sms_sent));
                        dismissAllowingStateLoss();
                    } else if (response != null && response.getType() == Utils.MessageType.error) {
                        MsgWrapper.MsgshowErrorDialog(MainApplication.getContext().getString(R.string.Error), response.getMsg());
                    }
                } catch (Exception e) {
                    // An exception is recorded and the progress cleared, but no message is shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pbSend, tvSend);
                }
            }
        }).start();
    }
}

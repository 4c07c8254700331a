/*
 * Reuses the general confirm layout to ask for edit access, picking the subtitle from is_refund.
 * On Yes it starts requestAccess when online, or closes with an offline message otherwise.
 * requestAccess swaps the Yes button for the progress ring and waits on the server call on a
 * worker thread. It then restores the button, shows an error or success dialog, and posts the
 * dismissal to the button's view so it runs on the main thread. tvYes and progressBar3 are kept in
 * fields so that thread can reach them.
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
import au.jallemex.app.api.respone.EditPaymentResponse;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Offers to ask the office for edit access to a locked booking (argument "booking_id"; "is_refund"
 * 1 when the edit is a refund). Yes sends the request; the server's answer is shown once it is back.
 */
public class DialogAccessRequestConfirm extends DialogFragment {
    private TextView tvYes;
    private ProgressBar progressBar3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.general_confirm_dialog, container, false);
        // An absent Bundle acts as empty, so booking_id then reads as 0 and is_refund as 0.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.Title);
        title.setText(R.string.access_request_title);
        title.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.subTitle)).setText(args.getInt("is_refund", 0) == 1
                ? R.string.access_request_refund_msg : R.string.access_request_msg);
        tvYes = view.findViewById(R.id.Yes);
        progressBar3 = view.findViewById(R.id.progressBar3);
        view.findViewById(R.id.No).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection flag is checked at click time. When offline, the dialog is closed
                // before the offline message is shown.
                if (MainApplication.isConnected) {
                    requestAccess(args.getInt("booking_id"));
                } else {
                    dismiss();
                    MsgWrapper.MsgInternetIsOfflineRequestAccess();
                }
            }
        });
        return view;
    }

    private void requestAccess(final int bookingId) {
        MsgWrapper.showRingProgress(progressBar3, tvYes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EditPaymentResponse response = RequestWrapper.RequestEditAccess(bookingId);
                    // The button is restored before the response is inspected, so it comes back
                    // whether or not a message follows.
                    MsgWrapper.dismissRingProgress(progressBar3, tvYes);
                    // A null response shows nothing but still reaches the dismissal below. On
                    // success the server's text is preferred, with the access_request_sent string
                    // as the fallback.
                    if (response != null) {
                        if (response.getType() == Utils.MessageType.error) {
                            MsgWrapper.MsgshowErrorDialog(MainApplication.getContext().getString(R.string.Error), response.getMsg());
                        } else {
                            MsgWrapper.MsgshowSuccessDialog(response.getMsg() != null ? response.getMsg()
                                    : MainApplication.getContext().getString(R.string.access_request_sent));
                        }
                    }
                    // Posting through the button's view moves the dismissal onto the main thread;
                    // the state-loss variant lets it run even after the host has saved its state.
                    tvYes.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                } catch (Exception e) {
                    // On any exception the error is recorded and the button is restored, but the
                    // dialog stays open so Yes can be tapped again.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(progressBar3, tvYes);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

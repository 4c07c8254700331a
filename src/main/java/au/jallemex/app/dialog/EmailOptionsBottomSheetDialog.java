/*
 * Turns the action, email_type and has_updated_answers arguments into which option rows show and
 * how the booking row is labelled. Each tap is then routed to one SendEmailCallback method. The
 * callback lives only in a field set by newInstance, so a re-created sheet keeps its rows but its
 * taps reach nothing; every handler checks for null. The invoice ring and the sheet itself are
 * passed to the callback, so the screen can drive the progress and close the sheet after an SMS.
 */
package au.jallemex.app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.interfaces.SendEmailCallback;

/**
 * The choices of what to send a booking's customer. action is "send_email" or "send_sms";
 * email_type is "booking" or "estimate" (a quoted booking, whose document is its estimate). SMS offers
 * the invoice and the booking; email also offers the booking's forms (when it has answers) and its
 * job photos. The screen that opened the sheet carries out the choice through the callback; the
 * invoice SMS keeps the sheet open, with its progress ring, until the screen closes it.
 */
public class EmailOptionsBottomSheetDialog extends BottomSheetDialogFragment {
    private SendEmailCallback callback;

    public static EmailOptionsBottomSheetDialog newInstance(String action, String email_type, boolean has_updated_answers, SendEmailCallback callback) {
        EmailOptionsBottomSheetDialog dialog = new EmailOptionsBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("email_type", email_type);
        bundle.putBoolean("has_updated_answers", has_updated_answers);
        dialog.setArguments(bundle);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_email_options, container, false);
        // A missing Bundle reads as empty: action and email_type are null, so the sheet behaves as
        // an SMS of booking type.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final boolean email = "send_email".equals(args.getString("action"));
        final boolean estimate = "estimate".equals(args.getString("email_type"));
        final ProgressBar pb_option_invoice = view.findViewById(R.id.pb_option_invoice);
        TextView tv_option_booking = view.findViewById(R.id.tv_option_booking);
        TextView tv_option_forms = view.findViewById(R.id.tv_option_forms);
        TextView tv_option_photos = view.findViewById(R.id.tv_option_photos);
        // Only an email about an estimate relabels the booking row; an SMS with email_type
        // estimate keeps the booking label.
        if (email && estimate) {
            tv_option_booking.setText(R.string.email_option_estimate);
        }
        // Forms and photos stay hidden for SMS, and forms also need has_updated_answers to be
        // true.
        if (email) {
            tv_option_photos.setVisibility(View.VISIBLE);
            if (args.getBoolean("has_updated_answers")) {
                tv_option_forms.setVisibility(View.VISIBLE);
            }
        }
        // true selects the invoice document, while the booking row passes false.
        view.findViewById(R.id.tv_option_invoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.sendInvoicePreviewBookingEmail(true, pb_option_invoice, EmailOptionsBottomSheetDialog.this);
                }
                // For email the sheet closes at once. For SMS it stays open, so the invoice ring
                // can spin until the screen dismisses the sheet it was handed.
                if (email) {
                    dismissAllowingStateLoss();
                }
            }
        });
        tv_option_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // An estimate email has its own call; every other case sends the booking
                    // document with the invoice flag false. This row closes the sheet whatever the
                    // callback did.
                    if (email && estimate) {
                        callback.sendEstimateEmail();
                    } else {
                        callback.sendInvoicePreviewBookingEmail(false, pb_option_invoice, EmailOptionsBottomSheetDialog.this);
                    }
                }
                dismissAllowingStateLoss();
            }
        });
        tv_option_forms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.sendEmailForms();
                }
                dismissAllowingStateLoss();
            }
        });
        tv_option_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.sendJobPhotos();
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}

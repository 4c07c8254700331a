/*
 * Lets the user pick one of the recipient's numbers, edit a message and send it as an SMS through
 * the server. onCreateView fills the views from the arguments and wires Cancel and Send. Send
 * checks for a number, a non-empty message and a connection, then hands off to send, which posts a
 * form on a background thread. The reply comes back on the UI thread, where it either shows the
 * server's error in tv_error or shows a snackbar and closes the dialog. The views live in fields
 * so that showError and send can reach them from the listeners.
 */
package au.jallemex.app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Sends an SMS to a booking's customer or one of its contacts through the server. The arguments
 * carry the recipient's numbers (phone1, mobile1..3), customer_id, customer_contact_id (-1 for the
 * customer), customer_Name, the item the message is about (item_id, item_type) and the message to
 * start from (msg).
 */
public class SMSToCustomerDialog extends DialogFragment {
    private Spinner sp_numbers;
    private EditText et_message;
    private TextView tv_error;
    private TextView tv_send;
    private ProgressBar pb_send;
    /**
     * Backs the spinner's adapter directly, so a spinner position is also an index into this list;
     * it is filled from the arguments when the view is created.
     */
    private final ArrayList<String> numbers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Clears the window's own background so only the inflated layout draws one.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_sms_to_customer, container, false);
        sp_numbers = view.findViewById(R.id.sp_numbers);
        et_message = view.findViewById(R.id.et_message);
        tv_error = view.findViewById(R.id.tv_error);
        tv_send = view.findViewById(R.id.tv_send);
        pb_send = view.findViewById(R.id.pb_send);
        // Without arguments an empty Bundle is used, so every lookup below falls back to its
        // default ("" for strings, 0 for ints) instead of failing.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.tv_customer_name)).setText(args.getString("customer_Name", ""));
        // The numbers are pulled from the same arguments by the helper that CallToCustomerDialog
        // uses.
        numbers.addAll(CallToCustomerDialog.numbers(args));
        sp_numbers.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.simple_selectable_list_item, numbers));
        et_message.setText(args.getString("msg", ""));
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a message of only spaces count as empty.
                String message = et_message.getText().toString().trim();
                // The empty-list check comes first, so the numbers.get call in the last branch
                // never runs on an empty list.
                if (numbers.isEmpty()) {
                    showError(getString(R.string.there_is_no_number_for_this_customer));
                } else if (message.isEmpty()) {
                    showError(getString(R.string.sms_message_required));
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tv_error.setVisibility(View.GONE);
                    // Any earlier error is hidden before sending; the selected spinner position
                    // picks the number from the same list the adapter shows.
                    send(args, numbers.get(sp_numbers.getSelectedItemPosition()), message);
                }
            }
        });
        return view;
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    private void send(final Bundle args, final String mobile, final String message) {
        // The ring progress stays up while the request runs; both the normal path and the catch
        // block dismiss it.
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing int arguments are sent as "0"; "" + null makes a missing item_type
                    // the text "null".
                    FormBody.Builder post = new FormBody.Builder()
                            .add("customer_id", "" + args.getInt("customer_id"))
                            .add("mobile", mobile)
                            .add("message", Utils.fixRequestObjects(message))
                            .add("item_id", "" + args.getInt("item_id"))
                            .add("item_type", "" + args.getString("item_type"));
                    // A contact id of -1 (also the default) means the message goes to the
                    // customer, so customer_contact_id is only sent for a contact.
                    if (args.getInt("customer_contact_id", -1) != -1) {
                        post.add("customer_contact_id", "" + args.getInt("customer_contact_id"));
                    }
                    final MsgResponse response = RequestWrapper.sendSMSToCustomer(post);
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    // If the fragment is no longer attached to an activity when the reply arrives,
                    // the reply is dropped. A null response likewise shows nothing.
                    if (response != null && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any type other than error or success leaves the dialog open with
                                // no message.
                                if (response.getType() == Utils.MessageType.error) {
                                    showError(response.getMsg());
                                } else if (response.getType() == Utils.MessageType.success) {
                                    MsgWrapper.showSnackBar(getActivity().findViewById(android.R.id.content),
                                            response.getMsg() != null ? response.getMsg() : getString(R.string.sms_sent));
                                    // Allowing state loss lets the dialog close even if the reply
                                    // lands after the activity saved its state.
                                    dismissAllowingStateLoss();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // On any exception the error is recorded and the progress cleared, and the
                    // dialog stays open so the user can try again.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

/*
 * Edits the saved card PaymentDetailsActivity was opened with; the fields start from the host's
 * maskedCard, cardTitle and cardHolder. All three buttons use listeners from action(), which
 * ignores taps while isEditDelete is set and checks the connection before calling send(). send()
 * builds the request from stored preferences and host.methodId, runs it on a new thread, then on
 * the UI thread clears the flag and either shows the server's error or calls the host's update
 * method for that action.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.response.CustomerDeleteCardResponse;

import okhttp3.FormBody;

/**
 * A saved card (the one PaymentDetailsActivity was opened with): its title and holder are saved
 * through add-customer-billing-info, it can be made the default card or deleted; the screen then
 * closes with what changed. isEditDelete holds the screen while a request runs. The gateways' edit
 * fragments extend it.
 */
public class EditCardFragment extends Fragment {

    /**
     * Action codes; send() treats any value other than SAVE and SET_DEFAULT as DELETE.
     */
    private static final int SAVE = 0, SET_DEFAULT = 1, DELETE = 2;

    /**
     * Set before the request thread starts and cleared on the UI thread when it ends; taps in
     * between are ignored.
     */
    public boolean isEditDelete = false;
    public TextView tvSave;
    private EditText edCardTitle, edCardName;
    private ProgressBar pb_save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_edit_card, container, false);
        // The host must be a PaymentDetailsActivity, else the cast throws.
        PaymentDetailsActivity host = (PaymentDetailsActivity) requireActivity();
        edCardTitle = view.findViewById(R.id.ed_card_title);
        edCardName = view.findViewById(R.id.ed_card_name);
        pb_save = view.findViewById(R.id.pb_save);
        tvSave = view.findViewById(R.id.tv_save);
        ((TextView) view.findViewById(R.id.tv_masked_card)).setText(host.maskedCard);
        edCardTitle.setText(host.cardTitle);
        edCardName.setText(host.cardHolder);
        tvSave.setOnClickListener(action(SAVE));
        view.findViewById(R.id.tv_set_default).setOnClickListener(action(SET_DEFAULT));
        view.findViewById(R.id.tv_delete).setOnClickListener(action(DELETE));
        return view;
    }

    private View.OnClickListener action(final int action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps while a request is still running, so no second request overlaps it.
                if (isEditDelete) {
                    return;
                }
                if (MainApplication.isConnected) {
                    send(action);
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        };
    }

    private void send(final int action) {
        final PaymentDetailsActivity host = (PaymentDetailsActivity) requireActivity();
        SharedPreferences preferences = host.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // With missing preferences, an empty token and customer id 0 are sent.
        final String access_token = preferences.getString("access_code", "");
        final int customer_id = preferences.getInt("customer_id", 0);
        // Built for every action, but set-default does not use it; that request takes the token,
        // customer id, methodId and -1 directly.
        final FormBody.Builder card = new FormBody.Builder()
                .add("access_token", access_token)
                .add("card_id", "" + host.methodId)
                .add("customer_id", "" + customer_id)
                .add("user_role", "customer")
                .add("os", "android")
                .add("s3", "1");
        if (action == SAVE) {
            // Title and holder are read at tap time and sent only when saving.
            card.add("card_title", edCardTitle.getText().toString()).add("card_name", edCardName.getText().toString());
        }
        // Set on the UI thread before the thread starts, so a second tap already sees it.
        isEditDelete = true;
        MsgWrapper.showRingProgress(pb_save, tvSave);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.MessageType type = null;
                String msg = null;
                AddCustomerBillingResponse edited = null;
                if (action == SAVE) {
                    edited = RequestWrapper.getEditCustomerBillingInfo(card);
                    // A null response leaves both type and message null.
                    type = edited != null ? edited.getType() : null;
                    msg = edited != null ? edited.getMsg() : null;
                } else if (action == SET_DEFAULT) {
                    MsgTypeResponse response = RequestWrapper.setDefaultPaymentMethod(access_token, customer_id, host.methodId, -1);
                    type = response != null ? response.getType() : null;
                    msg = response != null ? response.getMsg() : null;
                } else {
                    CustomerDeleteCardResponse response = RequestWrapper.deleteCustomerCard(card);
                    type = response != null ? response.getType() : null;
                    msg = response != null ? response.getMsg() : null;
                }
                // Copied into finals so the UI-thread runnable can capture them.
                final Utils.MessageType result = type;
                final String message = msg;
                final AddCustomerBillingResponse billing = edited;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isEditDelete = false;
                        MsgWrapper.dismissRingProgress(pb_save, tvSave);
                        // Anything but success is a failure; without a message, as with a null
                        // response, only the progress is hidden.
                        if (result != Utils.MessageType.success) {
                            if (message != null) {
                                MsgWrapper.MsgshowErrorDialog(host.getString(R.string.Error), message);
                            }
                        } else if (action == SAVE) {
                            host.updateEditedList(billing);
                        } else if (action == SET_DEFAULT) {
                            host.updateSelectedPaymentMethod();
                        } else {
                            // Delete passes the server's message on to the host with the card id.
                            host.updatedeletedList(host.methodId, message);
                        }
                    }
                });
            }
        }).start();
    }
}

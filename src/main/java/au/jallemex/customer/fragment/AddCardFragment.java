/*
 * Runs the card form: a save tap passes checkData, locks the form with setSaving(true), then calls
 * tokenize. The base tokenize posts the raw card fields on a thread and hands the response to
 * onSaved. Subclasses override tokenize and finish through either sendToken, which also ends in
 * onSaved, or onGatewayError. onSaved moves to the UI thread, unlocks the form and, on success,
 * sets the host's result and finishes it. The credentials are read from preferences in
 * onCreateView and shared with subclasses through protected fields.
 */
package au.jallemex.customer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;

import okhttp3.FormBody;

/**
 * Saves a card for the customer with the company's eWAY gateway: the card form and its checks,
 * then the card fields go to add-customer-billing-info. The other gateways' add fragments extend
 * it and tokenize the card first (tokenize, then sendToken). Shown in PaymentDetailsActivity
 * (result 1 with the "billing_response", for the pay-now dialog) or in an AddPaymentMethod
 * activity (result 33 with the "payment_method", for the profile). isSaving holds the screen while
 * the card is being saved.
 */
public class AddCardFragment extends Fragment {

    /**
     * Set only through setSaving. While true, further save taps are ignored.
     */
    public boolean isSaving = false;
    public TextView tvSave;
    protected EditText edCardTitle, edCardNumber, edCardName, edExpiryMonth, edExpiryYear, edCvn;
    private TextInputLayout til_card_number, til_card_name;
    private TextView tv_error_expDate_exMonth_cvn, tv_error_cvn;
    private ProgressBar pb_save;
    /**
     * Read once in onCreateView, so they hold values only after the view exists. They are
     * protected so subclass gateway calls can reach them.
     */
    protected String access_token, publicAPIKey, email;
    protected int customer_id;
    protected SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_add_card, container, false);
        edCardTitle = view.findViewById(R.id.ed_card_title);
        edCardNumber = view.findViewById(R.id.ed_card_number);
        edCardName = view.findViewById(R.id.ed_card_name);
        edExpiryMonth = view.findViewById(R.id.ed_expiry_month);
        edExpiryYear = view.findViewById(R.id.ed_expiry_year);
        edCvn = view.findViewById(R.id.ed_cvn);
        til_card_number = view.findViewById(R.id.til_card_number);
        til_card_name = view.findViewById(R.id.til_card_name);
        tv_error_expDate_exMonth_cvn = view.findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = view.findViewById(R.id.tv_error_cvn);
        pb_save = view.findViewById(R.id.pb_save);
        tvSave = view.findViewById(R.id.tv_save);

        // The same customer preference file as the other customer screens; missing values become
        // "" or 0.
        preferences = requireActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        access_token = preferences.getString("access_code", "");
        publicAPIKey = preferences.getString("publicAPIKey", "");
        email = preferences.getString("email", "");
        customer_id = preferences.getInt("customer_id", 0);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The || short-circuits, so while a save is running the form is not even
                // rechecked. A failed check leaves its messages on screen.
                if (isSaving || !checkData()) {
                    return;
                }
                if (MainApplication.isConnected) {
                    // Saving is set before tokenize, so the form stays locked through any
                    // asynchronous gateway work a subclass does.
                    setSaving(true);
                    tokenize();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        return view;
    }

    /** The same checks as the pay screens' card form; every message shows at once. */
    private boolean checkData() {
        // Card number and name only need to be non-empty, and the CVN needs at least three
        // characters. The card number gets no checksum check.
        boolean number = edCardNumber.getText().length() > 0, name = edCardName.getText().length() > 0, cvn = edCvn.getText().length() >= 3;
        String month = edExpiryMonth.getText().toString();
        // The month must be exactly two digits between 01 and 12, and the year exactly two digits.
        // The regex runs before parseInt, so parsing cannot throw. For example, "7" and "13" fail
        // while "07" passes.
        boolean expiry = month.matches("\\d{2}") && Integer.parseInt(month) >= 1 && Integer.parseInt(month) <= 12 && edExpiryYear.getText().toString().matches("\\d{2}");
        // Each check either sets or clears its own message, so errors from an earlier tap go away.
        // All four are worked out before the combined return.
        til_card_number.setError(number ? null : getString(R.string.please_fill_in_card_number));
        til_card_name.setError(name ? null : getString(R.string.please_enter_the_cardholder_name));
        tv_error_cvn.setText(cvn ? "" : getString(R.string.the_security_code_entered_is_invalid));
        tv_error_expDate_exMonth_cvn.setText(expiry ? "" : getString(R.string.month_and_year_should_be_written_with_2_digits));
        return number && name && cvn && expiry;
    }

    protected String cardNumber() {
        // Removes every whitespace character, so "4111 1111" becomes "41111111".
        return edCardNumber.getText().toString().replaceAll("\\s", "");
    }

    /** The card's title: as typed, else personal or business as the opening screen says. */
    protected String cardTitle() {
        String title = edCardTitle.getText().toString().trim();
        String contactType = requireActivity().getIntent().getStringExtra("contact_type");
        // The order is: the typed title first, then the contact_type extra of the host's intent,
        // then the personal string.
        return !title.isEmpty() ? title : contactType != null ? contactType : getString(R.string.personal);
    }

    private String businessName() {
        String businessName = requireActivity().getIntent().getStringExtra("business_name");
        return businessName != null ? businessName : "";
    }

    /** eWAY: the card fields go to the backend, which makes the gateway's customer token. */
    protected void tokenize() {
        final String number = cardNumber(), name = edCardName.getText().toString(), cvn = edCvn.getText().toString();
        // The expiry is sent exactly as typed, as MM/YY, for example 07/26. sendToken sends the
        // full year instead.
        final String expiry = edExpiryMonth.getText() + "/" + edExpiryYear.getText(), title = cardTitle(), businessName = businessName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The card type is worked out from the card number before sending.
                onSaved(RequestWrapper.getAddCustomerBillingInfo(customer_id, name, number, cvn, expiry, title, businessName,
                        access_token, "1", CustomerUtils.cardNumberValidation(number)));
            }
        }).start();
    }

    /** Saves the card that the gateway tokenized (add-customer-billing-info-gateway). */
    protected void sendToken(final String token, final String descriptor) {
        final FormBody.Builder builder = new FormBody.Builder()
                .add("company_name", Constants.COMPANY_NAME)
                .add("company_id", Constants.COMPANY_ID)
                .add("user_role", "customer")
                .add("card_type", CustomerUtils.cardNumberValidation(cardNumber()))
                .add("card_title", cardTitle())
                .add("token", token)
                .add("card_expiry_date", edExpiryMonth.getText() + "/" + CustomerUtils.getFullYear(edExpiryYear.getText().toString()))
                .add("card_holder", edCardName.getText().toString())
                .add("business_name", businessName())
                .add("customer_id", "" + customer_id)
                .add("is_logged_in", "1")
                .add("access_token", access_token);
        // The descriptor field is sent only when a subclass supplies one.
        if (descriptor != null) {
            builder.add("dataDescriptorAuthorize", descriptor);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                onSaved(RequestWrapper.postCustomerGateWayAddPayment(builder));
            }
        }).start();
    }

    /** The gateway refused the card: the form stays for another try. */
    protected void onGatewayError(final String message) {
        // This runs through MainApplication.sLastActivity rather than getActivity.
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The form is unlocked so the customer can correct the card and tap save again.
                setSaving(false);
                MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error), message);
            }
        });
    }

    private void onSaved(final AddCustomerBillingResponse response) {
        final Activity activity = getActivity();
        // When the fragment is no longer attached, the response is dropped without touching any
        // UI.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The form is unlocked before the outcome is checked, so every path leaves save
                // usable again. A null response only unlocks, with no message.
                setSaving(false);
                if (response == null) {
                    return;
                }
                if (response.getType() != Utils.MessageType.success) {
                    MsgWrapper.MsgshowErrorDialog(activity.getString(R.string.Error), response.getMsg());
                    return;
                }
                Intent data = new Intent();
                // Each host gets its own result code and extra: the pay screen receives the whole
                // response, and any other host receives only its result.
                if (activity instanceof PaymentDetailsActivity) {
                    activity.setResult(1, data.putExtra("billing_response", response));
                } else {
                    activity.setResult(33, data.putExtra("payment_method", response.getResult()));
                }
                // Finishing hands the result just set back to whichever screen opened the host.
                activity.finish();
            }
        });
    }

    private void setSaving(boolean saving) {
        isSaving = saving;
        if (saving) {
            MsgWrapper.showRingProgress(pb_save, tvSave);
        } else {
            MsgWrapper.dismissRingProgress(pb_save, tvSave);
        }
    }
}

/*
 * Builds an AlertDialog with one check box per customer property, all checked to start, in the
 * order of the properties list. Save collects the checked properties by position. For a new
 * booking they are stored in CustomerUtils.newBooking and onSuccess is called. From a booking's
 * details, saveToBooking gathers the ids of their values and sends them on a background thread,
 * then posts the result back through the Save view. The settings are passed in through getInstance
 * fields rather than the arguments bundle.
 */
package au.jallemex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CustomerProperities;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;
import au.jallemex.customer.utils.CustomerUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Asks which of the customer's properties a booking is for, one check box each ("name: values").
 * For a new booking, save keeps the checked ones in the booking being made and reports onSuccess;
 * from a booking's details, save sends the checked properties' values to the booking
 * (update-booking-customer-properties) and reports the booking as it comes back
 * (onSuccessFromBooking).
 */
public class SelectCustomerPropertiesDialog extends DialogFragment {
    /**
     * Box i on screen belongs to properties.get(i); save depends on both lists keeping the same
     * order.
     */
    private ArrayList<CustomerProperities> properties = new ArrayList<>();
    private OnSaveCustomerProperties onSaveCustomerProperties;
    private boolean fromBookingDetails;
    /**
     * bookingId is the booking that saveToBooking updates.
     */
    private int bookingId, customerId;

    /**
     * fromBookingDetails and bookingId tell a booking's own properties apart from a new booking's;
     * the customer's properties are offered for a new booking (false, 0).
     */
    public static SelectCustomerPropertiesDialog getInstance(boolean fromBookingDetails, int bookingId, int customerId,
                                                             ArrayList<CustomerProperities> properties, OnSaveCustomerProperties onSaveCustomerProperties) {
        SelectCustomerPropertiesDialog dialog = new SelectCustomerPropertiesDialog();
        dialog.fromBookingDetails = fromBookingDetails;
        dialog.bookingId = bookingId;
        dialog.customerId = customerId;
        dialog.properties = properties;
        dialog.onSaveCustomerProperties = onSaveCustomerProperties;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_select_customer_properties, null);
        LinearLayout ll_properties = view.findViewById(R.id.ll_properties);
        final ArrayList<CheckBox> boxes = new ArrayList<>();
        for (CustomerProperities property : properties) {
            // The label is the property name, then ": " and its value names joined by ", ". For
            // example, "Pool" with values "Heated" and "Indoor" gives "Pool: Heated, Indoor". A
            // property with null or no values shows only its name.
            StringBuilder text = new StringBuilder(property.getProperty_name());
            if (property.getValues() != null && !property.getValues().isEmpty()) {
                text.append(": ");
                for (int i = 0; i < property.getValues().size(); i++) {
                    // The first value gets no separator and each later one is preceded by ", ".
                    text.append(i == 0 ? "" : ", ").append(property.getValues().get(i).getCustomer_property_name());
                }
            }
            CheckBox box = new CheckBox(getActivity());
            box.setText(text.toString());
            // Every box starts checked, so saving without changes keeps all the properties.
            box.setChecked(true);
            ll_properties.addView(box);
            boxes.add(box);
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CustomerProperities> chosen = new ArrayList<>();
                // Walks the boxes by index and takes the property at the same position, which
                // keeps the list order.
                for (int i = 0; i < boxes.size(); i++) {
                    if (boxes.get(i).isChecked()) {
                        chosen.add(properties.get(i));
                    }
                }
                // The booking-details path returns here, so newBooking is never touched and the
                // dialog stays open until the server has answered.
                if (fromBookingDetails) {
                    saveToBooking(chosen, v);
                    return;
                }
                // For a new booking nothing is sent: the choice is stored on the booking being
                // made, and the dialog closes before the callback runs.
                CustomerUtils.newBooking.setCustomerProperities(chosen);
                dismissAllowingStateLoss();
                if (onSaveCustomerProperties != null) {
                    onSaveCustomerProperties.onSuccess();
                }
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    /** Sends the values of the chosen properties to the booking of customerId, then hands the booking back. */
    private void saveToBooking(ArrayList<CustomerProperities> chosen, final View save) {
        // Flattens the value ids of every chosen property into one array. Two chosen properties
        // with 2 and 1 values give three ids, and a property with null values adds none.
        final JSONArray ids = new JSONArray();
        for (CustomerProperities property : chosen) {
            for (CustomerProperities.PropertyValue value : property.getValues() != null ? property.getValues() : new ArrayList<CustomerProperities.PropertyValue>()) {
                ids.put(value.getCustomer_property_id());
            }
        }
        // The token is read from the CUSTOMER_SETTING preferences under access_code and is empty
        // when missing.
        final String accessToken = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        // Save stays disabled until the reply is posted back, which blocks repeat submits.
        save.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MsgTypeResponse response = RequestWrapper.updateBookingCustomerProperties(accessToken, "customer", bookingId, ids);
                // Posting through the Save view runs the result on the UI thread without needing
                // the activity.
                save.post(new Runnable() {
                    @Override
                    public void run() {
                        save.setEnabled(true);
                        // On a null response or a non-success type, Save is re-enabled and the
                        // dialog stays open. The server's message is shown, or
                        // please_try_again_later when there is no response.
                        if (response == null || response.getType() != Utils.MessageType.success) {
                            MsgWrapper.showSnackBar(save, response != null ? response.getMsg() : getString(R.string.please_try_again_later));
                            return;
                        }
                        dismissAllowingStateLoss();
                        // The callback runs only when the returned booking has at least one
                        // result; the first one is handed over.
                        if (onSaveCustomerProperties != null && response.getBooking() != null && response.getBooking().getResult() != null
                                && !response.getBooking().getResult().isEmpty()) {
                            onSaveCustomerProperties.onSuccessFromBooking(response.getBooking().getResult().get(0));
                        }
                    }
                });
            }
        }).start();
    }
}

package au.jallemex.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.CustomerProperities;
import au.jallemex.app.interfaces.OnSaveCustomerProperties;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * Asks which of the customer's properties a new booking is for, one check box each ("name:
 * values"). Save keeps the checked ones in the booking being made and reports onSuccess.
 */
public class SelectCustomerPropertiesDialog extends DialogFragment {
    private ArrayList<CustomerProperities> properties = new ArrayList<>();
    private OnSaveCustomerProperties onSaveCustomerProperties;

    /**
     * fromBookingDetails and bookingId tell a booking's own properties apart from a new booking's;
     * the customer's properties are offered for a new booking (false, 0).
     */
    public static SelectCustomerPropertiesDialog getInstance(boolean fromBookingDetails, int bookingId, int customerId,
                                                             ArrayList<CustomerProperities> properties, OnSaveCustomerProperties onSaveCustomerProperties) {
        SelectCustomerPropertiesDialog dialog = new SelectCustomerPropertiesDialog();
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
            StringBuilder text = new StringBuilder(property.getProperty_name());
            if (property.getValues() != null && !property.getValues().isEmpty()) {
                text.append(": ");
                for (int i = 0; i < property.getValues().size(); i++) {
                    text.append(i == 0 ? "" : ", ").append(property.getValues().get(i).getCustomer_property_name());
                }
            }
            CheckBox box = new CheckBox(getActivity());
            box.setText(text.toString());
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
                for (int i = 0; i < boxes.size(); i++) {
                    if (boxes.get(i).isChecked()) {
                        chosen.add(properties.get(i));
                    }
                }
                CustomerUtils.newBooking.setCustomerProperities(chosen);
                dismissAllowingStateLoss();
                if (onSaveCustomerProperties != null) {
                    onSaveCustomerProperties.onSuccess();
                }
            }
        });
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }
}

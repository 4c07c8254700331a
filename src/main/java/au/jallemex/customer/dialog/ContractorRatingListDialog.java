/*
 * Shows a centered dialog that lists a booking's technicians, one tappable row each, and opens the
 * rating screen for the technician the customer taps. newInstance stores the booking, the
 * technician list, the token and the service id, and reads two customer display preferences at the
 * same moment. onCreateDialog then builds the rows from those fields. Each row shows either the
 * technician's first name and a circular avatar loaded by Picasso or, when names are hidden, a
 * numbered generic label. Tapping a row starts ContractorRatingActivity from
 * MainApplication.sLastActivity for a result and closes the dialog.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ServiceTechnicians;
import au.jallemex.app.view.CircleTransform;
import au.jallemex.customer.activity.ContractorRatingActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContractorRatingListDialog extends DialogFragment {

    /**
     * Request code handed to startActivityForResult, so the launching activity's onActivityResult
     * sees 1212 when the rating screen returns.
     */
    public static int CONTRACTOR_RATING_ACTIVITY = 1212;

    ArrayList<ServiceTechnicians> serviceTechnicians;
    Booking booking;
    private String access_token;
    private int service_id;

    private boolean show_contractor_name;
    private String workers_name_singular;

    /**
     * The fields are set directly rather than stored as fragment arguments, so an instance created
     * any other way has a null technician list.
     */
    public static ContractorRatingListDialog newInstance(Booking booking, ArrayList<ServiceTechnicians> serviceTechnicians, String access_token, int service_id) {
        ContractorRatingListDialog contractorRatingListDialog = new ContractorRatingListDialog();
        contractorRatingListDialog.setData(access_token, booking, serviceTechnicians, service_id);
        return contractorRatingListDialog;
    }


    private void setData(String access_token, Booking booking, ArrayList<ServiceTechnicians> serviceTechnicians, int service_id) {
        this.access_token = access_token;
        this.booking = booking;
        this.service_id = service_id;
        this.serviceTechnicians = serviceTechnicians;

        // Preferences are read once here, so a change made while the dialog is open does not alter
        // its rows. With no stored values, names are hidden and the label word is Fieldworker.
        SharedPreferences sp = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        show_contractor_name = sp.getBoolean("show_contractor_name", false);
        workers_name_singular = sp.getString("workers_name_singular", "Fieldworker");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // A fully transparent window background lets the inflated layout's own background and
        // shape show through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a list, for example when the framework recreates the fragment without going
        // through newInstance, the fragment dismisses itself and returns an empty Dialog, because
        // this method must not return null.
        if (serviceTechnicians == null) {
            dismissAllowingStateLoss();
            return new Dialog(getActivity());
        }
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.customer_contractor_dialog, (ViewGroup) getActivity().findViewById(R.id.ll_contractor_dialog));
        LinearLayout rootLinear = contentView.findViewById(R.id.rootLinear);
        // Clears any children the layout declares, so only the generated rows appear.
        rootLinear.removeAllViews();
        int i = 0;
        for (final ServiceTechnicians technician : serviceTechnicians) {

            View popupContractorView = getActivity().getLayoutInflater().inflate(R.layout.customer_popup_contractor, (ViewGroup) getActivity().findViewById(R.id.ll_customer_popup_contractor));
            TextView textViewName = popupContractorView.findViewById(R.id.tvContractorName);
            ImageView imageViewAvatar = popupContractorView.findViewById(R.id.ivContractor);
            // The counter is incremented before it is used, so the labels start at 1.
            i++;
            if (show_contractor_name) {
                // A missing or empty first name leaves the label blank, but the avatar is still
                // requested.
                if (technician.getFirst_name() != null && !technician.getFirst_name().equalsIgnoreCase(""))
                    textViewName.setText(technician.getFirst_name());
                else
                    textViewName.setText("");
                // Picasso loads the avatar from the URL built on the protocol path and shows the
                // default avatar both while loading and on failure. It resizes the image to 60 by
                // 60 and crops it to a circle.
                Picasso.get().load(Utils.getLink(RequestWrapper.PROTOCOL_PATH, technician.getAvatar())).placeholder(
                        R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar).
                        resize(60, 60).transform(new CircleTransform()).into(imageViewAvatar);

            } else {
                // With names hidden and the preference at its default, the third row reads
                // "Fieldworker 3".
                textViewName.setText(workers_name_singular + " " + ((int) i));
                imageViewAvatar.setImageDrawable(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.ic_user_avatar));
            }
            popupContractorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The activity is started from the last tracked activity rather than from
                        // this fragment, so the result arrives in that activity's
                        // onActivityResult, not here.
                        Intent intent = new Intent(MainApplication.sLastActivity,
                                ContractorRatingActivity.class);
                        intent.putExtra("booking_id", booking.getId())
                                .putExtra("customer_id", booking.getCustomer().getId())
                                .putExtra("contractor_id", technician.getContractor_id())
                                .putExtra("access_token", access_token)
                                .putExtra("ContractorName", technician.getFirst_name())
                                .putExtra("ContractorAvatar", technician.getAvatar())
                                .putExtra("service_id", service_id)
                                .putExtra("status_id",
                                        booking.getStatus_id());
                        MainApplication.sLastActivity.startActivityForResult(intent,
                                CONTRACTOR_RATING_ACTIVITY);
                    } catch (Exception e) {
                        // Any failure while building or starting the intent, such as a null
                        // booking, is printed and reported to Crashlytics instead of crashing the
                        // app.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // The dialog closes after every tap, whether or not the activity could be
                    // started.
                    dismissAllowingStateLoss();
                }
            });

            rootLinear.addView(popupContractorView);
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // requestFeature has to run before setContentView below, because a window rejects
            // feature requests once its content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(contentView);
        // The window spans the full width, and its height fits the rows.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}

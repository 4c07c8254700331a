/*
 * Asks whether to resume a saved unfinished quote and loads or discards it in the shared booking
 * state of CustomerUtils. Cancel clears the saved quote, empties newBookingServicesList, resets
 * newBooking and reports 0 to the callback. Submit reads the saved Bundle and copies its
 * properties, services and address into newBooking and newBookingServicesList. It then flags the
 * booking as resumed, dismisses, and reports 1. The dialog window and the prefs calls use
 * MainApplication.sLastActivity, while the attached activity is kept only for finishActivity.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import java.util.ArrayList;

import static au.jallemex.customer.utils.CustomerUtils.newBooking;
import static au.jallemex.customer.utils.CustomerUtils.newBookingServicesList;
import static au.jallemex.customer.utils.CustomerUtils.resetBooking;
import static au.jallemex.customer.utils.CustomerUtils.setNewBookingAddress;
import static au.jallemex.customer.utils.CustomerUtils.setNewBookingAddressWithID;

public class UnfinishedQuoteDialog extends DialogFragment {
    /**
     * Assigned only in onAttach, so finishActivity works only after the fragment has been
     * attached.
     */
    AppCompatActivity context;
    /**
     * May be null; both buttons check it before calling.
     */
    GeneralCallback generalCallback;

    public static UnfinishedQuoteDialog newInstance(GeneralCallback generalCallback) {
        UnfinishedQuoteDialog dialog = new UnfinishedQuoteDialog();
        dialog.setData(generalCallback);
        return dialog;
    }

    public void setData(GeneralCallback generalCallback) {
        this.generalCallback = generalCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.customer_unfinished_quote_dialog, null);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        ProgressBar pb_load = view.findViewById(R.id.pb_load);



        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The saved quote is cleared through the last activity rather than this fragment's
                // context. The shared list and flag are cleared before resetBooking runs.
                CustomerSharedPreferenceConstant.clearTempUnFinishedQuote(MainApplication.sLastActivity);
                newBookingServicesList.clear();
                newBooking.setFrom_unfinished_quote(false);
                resetBooking();
                // 0 tells the caller the quote was discarded; the submit path reports 1.
                if (generalCallback != null)
                    generalCallback.onSuccess(0);
                dismissAllowingStateLoss();

            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null Bundle means nothing was saved. The booking state is then left unchanged,
                // and the dialog still dismisses and reports 1.
                Bundle tempUnFinishedQuote = CustomerSharedPreferenceConstant.getTempUnFinishedQuote(getContext());
                if (tempUnFinishedQuote != null) {
                    // These keys must match the ones the quote was saved under, or the getters
                    // return null and that part is skipped.
                    ArrayList<NewBookingServices> bookingService = tempUnFinishedQuote.getParcelableArrayList("bookingService");
                    // Cleared before restoring, so an empty saved service list leaves the shared
                    // list empty.
                    newBookingServicesList.clear();
                    BookingAddress bookingAddress = (BookingAddress) tempUnFinishedQuote.getSerializable("bookingAddress");
                    ArrayList customerProperties = tempUnFinishedQuote.getParcelableArrayList("customerProperty");
                    ArrayList bookingPropertyViews = tempUnFinishedQuote.getParcelableArrayList("customerPropertyView");

                    // Property views are restored only together with a non-empty property list;
                    // both raw lists are copied into new ArrayLists.
                    if (customerProperties != null && !customerProperties.isEmpty()) {
                        newBooking.setNewCustomerProperty(new ArrayList<>(customerProperties));
                        newBooking.setSave_customer_property_from_unfinished_quote(true);
                        if (bookingPropertyViews != null && !bookingPropertyViews.isEmpty())
                            newBooking.setCustomerProperities(new ArrayList<>(bookingPropertyViews));
                    }
                    // The address is restored only when at least one service was saved. For
                    // example, a saved address with no services leaves the address unselected.
                    if (bookingService != null && !bookingService.isEmpty()) {

                        for (int i = 0; i < bookingService.size(); i++) {
                            // contains() relies on NewBookingServices.equals, so repeats within
                            // the saved list are dropped: [A, B, A] becomes [A, B].
                            if (!newBookingServicesList.contains(bookingService.get(i))) {
                                newBookingServicesList.add(bookingService.get(i));

                            }
                        }

                        if (bookingAddress != null) {
                            newBooking.setAddressSelected(true);
                            // An id of 0 takes the branch that marks mobile-or-fixed selected and
                            // passes the unit/lot number. A non-zero id clears that flag and
                            // passes the id in its place. Both branches pass an empty string in
                            // the eighth position.
                            if (bookingAddress.getId() == 0) {
                                newBooking.setMobileOrFixedSelected(true);
                                setNewBookingAddress(bookingAddress.getBooking_address(), bookingAddress.getUnit_lot_number(), bookingAddress.getState(), bookingAddress.getPostcode(),
                                        bookingAddress.getStreet_address(), bookingAddress.getStreet_number(), bookingAddress.getSuburb(), "",
                                        bookingAddress.getCountry_code(), bookingAddress.getLat(), bookingAddress.getLon());

                            } else {

                                newBooking.setMobileOrFixedSelected(false);
                                setNewBookingAddressWithID(bookingAddress.getId(), bookingAddress.getBooking_address(), bookingAddress.getState(), bookingAddress.getPostcode(),
                                        bookingAddress.getStreet_address(), bookingAddress.getStreet_number(), bookingAddress.getSuburb(), "",
                                        bookingAddress.getCountry_code(), bookingAddress.getLat(), bookingAddress.getLon());
                            }
                        }

                    }


                    // Set whenever a saved Bundle existed, even if its lists were empty.
                    newBooking.setFrom_unfinished_quote(true);
                }
                // Here the dismissal comes before the callback, while cancel calls the callback
                // first.
                dismissAllowingStateLoss();
                if (generalCallback != null)
                    generalCallback.onSuccess(1);
            }
        });
        // Built on the last tracked activity rather than getActivity(), so it depends on that
        // activity still being alive.
        Dialog alertDialog = new Dialog(MainApplication.sLastActivity);
        alertDialog.setCanceledOnTouchOutside(false);

        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return alertDialog;
    }

    /**
     * Posts to the last activity's UI thread and does nothing when there is none. Exceptions from
     * the views are printed and not rethrown.
     */
    private void showProgress(final TextView action, final ProgressBar progressBar) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        action.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dismissProgress(final TextView action, final ProgressBar progressBar) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        action.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Both overloads store the host only when it is an AppCompatActivity; otherwise context keeps
     * its earlier value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            this.context = (AppCompatActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AppCompatActivity) {
            this.context = (AppCompatActivity) activity;
        }
    }

    /**
     * Sets RESULT_OK with an empty Intent and finishes the host. When the host is embedded in a
     * parent activity, the result goes on the parent instead.
     */
    public void finishActivity() {
        Intent intent = new Intent();
        if (context.getParent() == null) {
            context.setResult(Activity.RESULT_OK, intent);
        } else {
            context.getParent().setResult(Activity.RESULT_OK, intent);
        }
        context.finish();
    }

}

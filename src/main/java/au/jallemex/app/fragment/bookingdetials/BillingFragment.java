/*
 * Shows the billing side of one booking and lets the user act on it. It draws the customer name
 * and address, the service lines, the subtotal or minimum price, taxes, fees, discounts, tips,
 * surcharges, payments, refunds, the balance and the invoice number. Its actions are adding a
 * service, adding a discount, sending the invoice by email or SMS, taking a payment, adding a
 * refund and changing the invoice number. All drawing reads the shared booking field, which comes
 * from the host activity or the local database, and each refresh path replaces that field and then
 * redraws. Actions that need an invoice first go through checkCanCreateInvoice, which asks the
 * server, saves the returned booking and then continues to the requested action by case code.
 * Network work runs on plain threads that post UI work through MainApplication.sLastActivity, and
 * payments and refunds come back through onActivityResult as request codes 11 and 22.
 */
package au.jallemex.app.fragment.bookingdetials;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.AddPaymentActivity;
import au.jallemex.app.activity.AddRefundActivity;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.EditInvNumDialog;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.InvoicesDetailesActivity;
import au.jallemex.app.activity.SendEmailActivity;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.bookingDetails.ContactBookingDetailsActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentAuthorizeNetActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentEWayActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentPayPalActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentSquareActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentSquareWebViewActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentStripe;
import au.jallemex.app.activity.paymentgateways.TakePaymentWePayActivity;
import au.jallemex.app.activity.paymentgateways.TakePaymentWebViewActivity;
import au.jallemex.app.adapter.bookingdetails.BookingDetailsBillingServicesListBaseAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.dialog.SMSToCustomerDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddEditBookingDiscountDialog;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.UpdateAction;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * Build it with newInstance or call setData before onCreate runs, because onCreate and
 * onCreateView fall back to booking_id when the host activity has no booking. The booking field is
 * the single source for every redraw and every action handler, so each public refresh method
 * replaces it before drawing.
 */
public class BillingFragment extends Fragment {

    /**
     * Results with either of these codes make onActivityResult reload the booking from the
     * database and refresh the service list. Payment launches use the literal 11 and refund
     * launches use 22, so any new code must differ from those four values. No launch in this class
     * uses EDIT_SERVICE_REQUEST_CODE, but results that carry it are handled the same way as adds.
     */
    private final static int ADD_SERVICE_REQUEST_CODE = 1001, EDIT_SERVICE_REQUEST_CODE = 3001;
    /**
     * Row containers that setBookingBillingInfo shows or hides. Most depend on whether their
     * amount is strictly greater than zero. Paid, balance-due and tip rows are also hidden when
     * the invoice is merged.
     */
    private LinearLayout ll_balance_due, ll_cancellation_fee, ll_first_offer, ll_tax, ll_call_out_fee, ll_discount, ll_promo, ll_unApprove, ll_paid_amount, ll_refund, ll_unApprove_refund, ll_surcharge_amount;
    /**
     * Shown only when the minimum price replaces the subtotal and that minimum is positive; hidden
     * in every other case.
     */
    private ViewGroup ll_minPrice;
    /**
     * Invoice section. It becomes visible once the booking has an invoice object and its convert
     * status is invoice, either in setBookingBillingInfo or after a successful
     * checkCanCreateInvoice.
     */
    private RelativeLayout ll_invoice;

    private TextView add_service;
    private TextView tv_refund, tv_tip_Amount;
    private TextView tvBookingAddress;
    private TextView tvCustomerName;
    private TextView tv_take_payment;
    private TextView tv_sub_total;
    private TextView tv_MinPrice;
    private TextView tv_first_time_offer;
    private TextView tv_cancellation_fee;
    private TextView tv_surcharge_title;
    private TextView tv_surcharge_amount;
    private TextView tv_GST;
    private TextView tv_GST_name;
    private TextView tv_total;
    private TextView tv_paid_amount;
    private TextView tv_balance_due;
    private TextView tv_discount;
    private TextView tv_promo;
    private TextView tv_dd_refund;
    private TextView tv_unApprove, tv_unApprove_refund;
    private TextView tv_call_out_fee;
    /**
     * tv_invoice_num holds "number (type)" or the merged number. Tapping it opens invoice details
     * unless the invoice is merged. tv_change_invoice_num is hidden for merged invoices.
     */
    private TextView tv_email_invoice, tv_merged_inv_info, tv_change_invoice_num, tv_invoice_num;

    NestedScrollView ns_billing;
    ExpandableHeightListView rv_services;
    /**
     * Grand total (the booking quote, without tips or surcharges) from the most recent
     * setBookingBillingInfo. It is handed to the discount dialog and stays 0 if totals were never
     * drawn.
     */
    double tempTotal;
    /**
     * Backing list handed to the services adapter. Refresh paths clear and refill this same
     * instance, so an existing adapter sees the new rows after notifyDataSetChanged.
     */
    ArrayList<BookingService> bookingServiceList = new ArrayList<>();
    BookingDetailsBillingServicesListBaseAdapter bookingDetailsBillingServicesListAdapter;
    /**
     * Each spinner pairs with the button it overlays. MsgWrapper.showRingProgress and
     * dismissRingProgress take the pair, and every server path below dismisses the pair it showed.
     */
    ProgressBar pb_add_service, pb_take_payment, pb_add_refund, pb_email_invoice;
    /**
     * Set in onAttach only when the host implements the interface, otherwise null. updatedData and
     * the error branch of checkCanCreateInvoice skip the callback when it is null.
     */
    private BookingDetailsAddEditActionsCallBack bookingDetailsCallBack;
    BookingDetailesActivityNew bookingDetailesActivityNew;
    Booking booking;
    /**
     * Set through setData, not through fragment arguments. It is the fallback key for every
     * Booking.getByID reload in this class.
     */
    Integer booking_id;
    View rootView;
    /**
     * Status colour from AllowedBookingStatus. It stays 0 until a lookup succeeds and is read by
     * setBookingColor and setColorEnableDisable.
     */
    int color;
    SwipeRefreshLayout srl_billing_fragment;

    private RelativeLayout rl_customer_billing_info;
    private LinearLayout ll_tip_Amount;

    public BillingFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id directly in a field. onCreate reads it when the host has no booking, so it has
     * to be set before the fragment is added.
     */
    public void setData(Integer booking_id) {
        this.booking_id = booking_id;
    }

    /**
     * Creates the fragment and records the booking id through setData. This is the only factory
     * here.
     */
    public static BillingFragment newInstance(Integer id) {
        BillingFragment fragment = new BillingFragment();
        fragment.setData(id);
        return fragment;
    }

    /**
     * Keeps the host as the refresh callback only when it implements
     * BookingDetailsAddEditActionsCallBack. Any other host leaves bookingDetailsCallBack null, and
     * pull-to-refresh then only stops the spinner.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookingDetailsAddEditActionsCallBack) {
            bookingDetailsCallBack = (BookingDetailsAddEditActionsCallBack) context;
        }
    }

    /**
     * Resolves the booking before any view exists. The host's booking field is used first, and the
     * database lookup by booking_id is used when the host has none or the activity is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host to BookingDetailesActivityNew so its booking field can be shared. The
        // fragment then works on the same object the activity holds rather than on a fresh copy.
        bookingDetailesActivityNew = ((BookingDetailesActivityNew) getActivity());
        if (bookingDetailesActivityNew != null) {
            booking = bookingDetailesActivityNew.booking;
            if (booking == null) {
                booking = Booking.getByID(booking_id);
            }
        } else {
            booking = Booking.getByID(booking_id);
        }
    }

    /**
     * Binds every view and resolves the booking again if onCreate found none. It applies the
     * status colour, wires each button's rules and fills the service list and totals. The order
     * matters: color must be computed before setBookingColor, and the views must be bound before
     * setAddress and setBookingBillingInfo write to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_billing, container, false);

        tvCustomerName = rootView.findViewById(R.id.tv_customer_name);
        tvBookingAddress = rootView.findViewById(R.id.tv_booking_address);

        rv_services = rootView.findViewById(R.id.rv_services);

        ns_billing = rootView.findViewById(R.id.ns_billing);

        tv_MinPrice = rootView.findViewById(R.id.tv_MinPrice);
        ll_minPrice = rootView.findViewById(R.id.ll_minPrice);
        tv_sub_total = rootView.findViewById(R.id.tv_sub_total);
        tv_discount = rootView.findViewById(R.id.tv_discount);
        tv_GST = rootView.findViewById(R.id.tv_GST);
        tv_GST_name = rootView.findViewById(R.id.tv_GST_name);
        tv_total = rootView.findViewById(R.id.tv_total);
        tv_paid_amount = rootView.findViewById(R.id.tv_paid_amount);
        tv_balance_due = rootView.findViewById(R.id.tv_balance_due);
        add_service = rootView.findViewById(R.id.add_service);
        tv_email_invoice = rootView.findViewById(R.id.tv_email_invoice);
        tv_take_payment = rootView.findViewById(R.id.tv_take_payment);
        TextView tv_add_discount = rootView.findViewById(R.id.tv_add_discount);

        tv_dd_refund = rootView.findViewById(R.id.tv_dd_refund);

        ll_discount = rootView.findViewById(R.id.ll_discount);

        tv_change_invoice_num = rootView.findViewById(R.id.tv_change_invoice_num);
        tv_invoice_num = rootView.findViewById(R.id.tv_invoice_num);

        srl_billing_fragment = rootView.findViewById(R.id.srl_billing_fragment);
        tv_cancellation_fee = rootView.findViewById(R.id.tv_cancellation_fee);
        tv_call_out_fee = rootView.findViewById(R.id.tv_call_out_fee);
        tv_refund = rootView.findViewById(R.id.tv_refund);
        tv_unApprove = rootView.findViewById(R.id.tv_unApprove);
        ll_cancellation_fee = rootView.findViewById(R.id.ll_cancellation_fee);
        ll_call_out_fee = rootView.findViewById(R.id.ll_call_out_fee);
        ll_promo = rootView.findViewById(R.id.ll_promo);
        ll_first_offer = rootView.findViewById(R.id.ll_first_offer);
        ll_refund = rootView.findViewById(R.id.ll_refund);
        ll_unApprove = rootView.findViewById(R.id.ll_unApprove);
        ll_invoice = rootView.findViewById(R.id.ll_invoice);
        tv_merged_inv_info = rootView.findViewById(R.id.tv_merged_inv_info);

        tv_promo = rootView.findViewById(R.id.tv_promo);
        TextView tv_promo_label = rootView.findViewById(R.id.tv_promo_label);
        tv_first_time_offer = rootView.findViewById(R.id.tv_first_time_offer);
        TextView tv_first_time_offer_label = rootView.findViewById(R.id.tv_first_time_offer_label);

        tv_unApprove_refund = rootView.findViewById(R.id.tv_unApprove_refund);
        ll_unApprove_refund = rootView.findViewById(R.id.ll_unApprove_refund);

        pb_take_payment = rootView.findViewById(R.id.pb_take_payment);
        pb_email_invoice = rootView.findViewById(R.id.pb_email_invoice);
        pb_add_refund = rootView.findViewById(R.id.pb_add_refund);
        pb_add_service = rootView.findViewById(R.id.pb_add_service);

        ll_tax = rootView.findViewById(R.id.ll_tax);
        rl_customer_billing_info = rootView.findViewById(R.id.rl_customer_billing_info);
        ll_tip_Amount = rootView.findViewById(R.id.ll_tip_Amount);
        tv_tip_Amount = rootView.findViewById(R.id.tv_tip_Amount);
        ll_balance_due = rootView.findViewById(R.id.ll_balance_due);
        ll_paid_amount = rootView.findViewById(R.id.ll_paid_amount);

        ll_surcharge_amount = rootView.findViewById(R.id.ll_surcharge_amount);
        tv_surcharge_title = rootView.findViewById(R.id.tv_surcharge_title);
        tv_surcharge_amount = rootView.findViewById(R.id.tv_surcharge_amount);

        // Second chance to find the booking. Without a booking_id there is nothing to load, so the
        // dashboard is opened and the host finished, returning the bare view. If getActivity() is
        // null, control continues into the code below with a null booking.
        if (booking == null) {
            if (booking_id != null) {
                booking = Booking.getByID(booking_id);
            } else {
                startActivity(new Intent(getContext(), ContractorDashBoardNew.class));
                if (getActivity() != null) {
                    getActivity().finish();
                    return rootView;
                }
            }
        }
        // The status colour lookup sits in a try because booking can still be null here. A failure
        // is printed and recorded, and color keeps its previous value.
        try {
            if (this.booking == null) {
                this.booking = Booking.getByID(booking_id);
            }
            color = AllowedBookingStatus.getColorByStatus(this.booking.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Posted so the scroll runs after the first layout pass. Scrolling before layout has no
        // content height to work with, and the view would not start at the top.
        ns_billing.post(new Runnable() {
            @Override
            public void run() {
                ns_billing.smoothScrollTo(0, 0);
                ns_billing.requestFocus();
            }
        });

        setBookingColor();

        // Pull-to-refresh runs refresh, which syncs in the background. The spinner is stopped
        // later by onLoadComplete on the UI thread.
        srl_billing_fragment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: job requests are refused with a snackbar; then edit
                // rules; then, for bookings awaiting update, a visit with an action must fall on
                // today; then contractor services must exist locally or be downloaded first.
                // Without edit rights an access request dialog opens when online, and an offline
                // message shows otherwise.
                if (!booking.isJob_request()) {
                    if (Utils.editRulesNew(booking)) {
                        if (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                            // An empty list means no visit today allows the change. The
                            // update-required dialog then offers the status change dialog on the
                            // host activity instead of opening the add-service screen.
                            ArrayList<BookingMultipleDays> BookingMultipleDaysList = BookingMultipleDays.getTodayDatesWithAction(booking.getId());
                            if (BookingMultipleDaysList.isEmpty()) {
                                MsgWrapper.updateRequiredDialog(new UpdateAction() {
                                    @Override
                                    public void onUpdate(DialogInterface dialog) {
                                        dialog.dismiss();
                                        try {
                                            if (MainApplication.sLastActivity != null) {
                                                ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                                            }
                                        } catch (Exception e) {
                                            dialog.dismiss();
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    }
                                });
                            } else {
                                // A count of 0 means the service catalogue is not cached for the
                                // logged-in user. Offline that ends in a message, and online the
                                // catalogue is downloaded before the add screen opens.
                                long contractorServicesCount = ContractorServices.getContractorServicesCount(MainApplication.getLoginUser());
                                if (contractorServicesCount != 0) {
                                    try {
                                        Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                        intent.putExtra("bookingId", booking.getId());
                                        startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else if (MainApplication.isConnected) {
                                    MsgWrapper.showRingProgress(pb_add_service, add_service);
                                    // saveContractorServices runs synchronously on this worker
                                    // thread. The spinner is dismissed and the add screen is
                                    // launched afterwards, whether or not the download produced
                                    // any services.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HelloActivity.saveContractorServices();
                                            MsgWrapper.dismissRingProgress(pb_add_service, add_service);

                                            // Activity launches must run on the UI thread, so the
                                            // work is posted through sLastActivity. If that
                                            // reference is null, nothing opens after the download.
                                            if (MainApplication.sLastActivity != null) {
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                                            intent.putExtra("bookingId", booking.getId());
                                                            startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                } else {
                                    MsgWrapper.MsgInternetIsOfflineBookingService();
                                }
                            }
                        } else {
                            // Same catalogue check as the awaiting-update branch above. Bookings
                            // in any other status skip the today-visit requirement.
                            long contractorServicesCount = ContractorServices.getContractorServicesCount(MainApplication.getLoginUser());
                            if (contractorServicesCount != 0) {
                                try {
                                    Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                    intent.putExtra("bookingId", booking.getId());
                                    startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            } else if (MainApplication.isConnected) {
                                MsgWrapper.showRingProgress(pb_add_service, add_service);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HelloActivity.saveContractorServices();
                                        MsgWrapper.dismissRingProgress(pb_add_service, add_service);

                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                                        intent.putExtra("bookingId", booking.getId());
                                                        startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            } else {
                                MsgWrapper.MsgInternetIsOfflineBookingService();
                            }
                        }
                    } else {
                        if (MainApplication.isConnected) {
                            try {
                                // The dialog receives only the booking id. The refund path below
                                // also passes is_refund = 1 so the request can be told apart.
                                DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                Bundle bundle = new Bundle();
                                bundle.putInt("booking_id", booking.getId());
                                dialog.setArguments(bundle);
                                dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            MsgWrapper.MsgInternetIsOfflineRequestAccess();
                        }
                    }
                } else {
                    MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                }
            }
        });

        // Email invoice needs a connection. A converted invoice opens the channel and recipient
        // choosers directly, while a booking without one goes through checkCanCreateInvoice with
        // case 0, which opens the same chooser after the server creates the invoice.
        tv_email_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    // Sent on every online tap before any of the checks below, so it fires even
                    // when a later check refuses the action.
                    ContactBookingDetailsActivity.sendRestrictedNotification("send_email", booking_id);

                    if (booking != null) {
                        if (!booking.isJob_request()) {
                            // Refused while the booking's visits are not accepted. The snackbar
                            // explains the reason.
                            if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking_id)) {
                                // When communication is not allowed for this booking, the
                                // restriction popup replaces the chooser.
                                if (Utils.allowCommunication(booking)) {
                                    if (booking.getInvoices() != null) {
                                        // Both conditions are needed: an invoice object on the
                                        // booking and convert status invoice. Either one alone
                                        // goes through checkCanCreateInvoice.
                                        if (booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                                            showSelectSendInvoiceViaDialog(pb_email_invoice, tv_email_invoice);
                                        } else {
                                            checkCanCreateInvoice(0, pb_email_invoice, tv_email_invoice);
                                        }
                                    } else {
                                        checkCanCreateInvoice(0, pb_email_invoice, tv_email_invoice);
                                    }
                                } else {
                                    ContactBookingDetailsActivity.showRestrictFieldworkerCommunicationPopup(MainApplication.getContext(), booking_id);
                                }
                            } else {
                                try {
                                    // setDuration(4000) overrides LENGTH_LONG with a fixed 4000
                                    // ms. The text view is raised to three lines so the longer
                                    // message is not cut to the default.
                                    Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                    textView.setMaxLines(3);  // show multiple line
                                    snackbar.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        } else {
                            MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }

                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });


        // Take payment needs a connection and a booking outside job requests. An already-converted
        // invoice opens the payment form directly; otherwise case 1 creates the invoice first and
        // then calls openPayForm.
        tv_take_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    if (!booking.isJob_request()) {
                        if (booking.getInvoices() != null) {
                            if (booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                                openPayForm();
                            } else {
                                checkCanCreateInvoice(1, pb_take_payment, tv_take_payment);
                            }
                        } else {
                            checkCanCreateInvoice(1, pb_take_payment, tv_take_payment);
                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Refund checks run in this order: connection, not a job request, accepted visits,
        // converted invoice, a paid amount above zero, and edit rights. A booking that is not yet
        // invoiced goes through case 3, which repeats the same checks on the booking the server
        // returns.
        tv_dd_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    if (!booking.isJob_request()) {
                        if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {
                            if (booking.getInvoices() != null) {
                                if (booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                                    // With nothing paid there is nothing to refund, so an alert is
                                    // shown instead of the refund screen. The same test appears in
                                    // case 3 of checkCanCreateInvoice.
                                    if (booking.getPaid_amount() > 0) {
                                        //here if Edit Rules is allowed for bookings
                                        if (Utils.editRulesNew(booking)) {
                                            Intent intent = new Intent(MainApplication.sLastActivity, AddRefundActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            intent.putExtra("invoiceID", booking.getInvoices().getId());
                                            // Request code 22. onActivityResult shows the message
                                            // extra from the refund screen on RESULT_OK.
                                            startActivityForResult(intent, 22);
                                        } else {
                                            if (MainApplication.isConnected) {
                                                //here if Edit Rules is disallowed but online allow to request access to edit bookings
                                                try {
                                                    DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("booking_id", booking.getId());
                                                    bundle.putInt("is_refund", 1);
                                                    dialog.setArguments(bundle);
                                                    dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            } else {
                                                //but here if Edit Rules is disallowed and offline no access to edit bookings
                                                MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                            }
                                        }
                                    } else {
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Alert),
                                                MainApplication.sLastActivity.getString(R.string.invoice_have_no_payments));
                                    }
                                } else {
                                    // Not yet invoiced: case 3 asks the server to create the
                                    // invoice first, using pb_add_refund and tv_dd_refund as the
                                    // spinner pair.
                                    checkCanCreateInvoice(3, pb_add_refund, tv_dd_refund);
                                }
                            } else {
                                checkCanCreateInvoice(3, pb_add_refund, tv_dd_refund);
                            }
                        } else {
                            try {
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(3);  // show multiple line
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        // Passes the current invoice number to EditInvNumDialog as "inv_num". If the booking has
        // no invoice, the getter call throws inside the try and the exception is recorded, so no
        // dialog appears.
        tv_change_invoice_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    if (!booking.isJob_request()) {
                        try {
                            EditInvNumDialog dialog = new EditInvNumDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("inv_num", booking.getInvoices().getInvoice_number());
                            dialog.setArguments(bundle);
                            dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "dialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Tapping the number opens invoice details only for invoices that are not merged (merged
        // id 0). A merged invoice shows a snackbar instead. No connection check is made here.
        tv_invoice_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (booking.getInvoices().getMerged_invoice_id() == 0) {
                    Intent intent = new Intent(getContext(), InvoicesDetailesActivity.class);
                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                    MainApplication.sLastActivity.startActivity(intent);
                } else {
                    MsgWrapper.showSnackBar(v, MainApplication.sLastActivity.getString(R.string.part_of_merged_invoce));
                }

            }
        });

        // Add discount applies the same job-request, accepted-visit and edit-rights checks as
        // refunds, but needs no invoice. The outer try records anything thrown by the checks
        // themselves.
        tv_add_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!booking.isJob_request()) {
                        if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {
                            if (Utils.editRulesNew(booking)) {
                                if (MainApplication.isConnected) {
                                    try {
                                        // tempTotal is the quote as of the last totals draw, so
                                        // the dialog works from the grand total shown on screen.
                                        AddEditBookingDiscountDialog.getInstance(booking, tempTotal).show(MainApplication.sLastActivity.getSupportFragmentManager(), "discountDialog");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                            } else {
                                if (MainApplication.isConnected) {
                                    //here if Edit Rules is disallowed but online allow to request access to edit bookings
                                    try {
                                        DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("booking_id", booking.getId());
                                        dialog.setArguments(bundle);
                                        dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                }
                            }
                        } else {
                            try {
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(3);  // show multiple line
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    } else {
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // The address and name are drawn before the service list and totals. setAddress catches
        // its own exceptions, so a bad customer record does not stop the rest of the setup.
        setAddress(booking);

        // The adapter is created only when the booking has at least one service. Otherwise
        // rv_services keeps no adapter, and refreshBookingServices skips notifyDataSetChanged
        // until refreshBooking creates one.
        try {
            if (booking.getBookingService() != null) {
                if (booking.getBookingService().size() > 0) {
                    bookingServiceList.clear();
                    bookingServiceList.addAll(booking.getBookingService());
                    bookingDetailsBillingServicesListAdapter = new BookingDetailsBillingServicesListBaseAdapter(getActivity(), this, bookingServiceList, booking);
                    rv_services.setAdapter(bookingDetailsBillingServicesListAdapter);
                    rv_services.setExpanded(true);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Totals are drawn last because they read views bound above and also set tempTotal, which
        // the discount button needs.
        setBookingBillingInfo();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed add- or edit-service reloads the booking from the database, because the result holds
        // no data. A payment (11) shows the amount and redraws totals. A refund (22) shows the
        // server's message.
        if ((requestCode == ADD_SERVICE_REQUEST_CODE || requestCode == EDIT_SERVICE_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            // Reloaded by booking_id, not by booking.getId(), so this path depends on setData
            // having been called.
            booking = Booking.getByID(booking_id);
            refreshBookingServices(booking);
        } else if (resultCode == Activity.RESULT_OK) {
            // 11 is the request code for every payment launch in this class, whichever form or
            // gateway screen was used, so all of them share this handling.
            if (requestCode == 11) {
                String amount = data.getStringExtra("amount");
                String paymentType = data.getStringExtra("paymentType");
                String type = getString(R.string.was_added_successfully);
                // The amount extra is parsed as a float inside amountDialog. A missing or
                // non-numeric value throws there, is recorded, and no dialog is shown.
                amountDialog(amount, paymentType, type);
                booking = Booking.getByID(booking_id);
                // Only the totals are redrawn after a payment; the service list keeps its current
                // rows.
                setBookingBillingInfo();
            } else if (requestCode == 22) {
                String message = data.getStringExtra("message");
                String title = getString(R.string.Success);
                MsgWrapper.showAlertDialog(title, message, getActivity());
            }
        }
    }

    /**
     * Builds the address from the customer's non-blank fields and sets the customer name. Unit,
     * street number and street are used only when Utils.addressRules allows them; in that case the
     * full name is shown, otherwise only first name 1. Example with every field filled: unit U,
     * number N, street S, suburb B, postcode P and state T give "U, N S \nB P T " with a trailing
     * space.
     */
    private void setAddress(Booking booking) {
        try {
            StringBuilder address = new StringBuilder();
            String name = "";
            if (booking != null) {
                if (booking.getCustomer() != null) {
                    // When the rule fails, the street lines are left out and the name falls back
                    // to first name 1. Suburb, postcode and state are appended in both cases.
                    if (Utils.addressRules(booking)) {
                        if (booking.getCustomer().getUnit_lot_number() != null) {
                            if (!booking.getCustomer().getUnit_lot_number().trim().equalsIgnoreCase("")) {
                                address.append(booking.getCustomer().getUnit_lot_number());
                                address.append(", ");
                            }
                        }
                        if (booking.getCustomer().getStreet_number() != null) {
                            if (!booking.getCustomer().getStreet_number().trim().equalsIgnoreCase("")) {
                                address.append(booking.getCustomer().getStreet_number());
                                address.append(" ");
                            }
                        }
                        if (booking.getCustomer().getStreet_address() != null) {
                            if (!booking.getCustomer().getStreet_address().trim().equalsIgnoreCase("")) {
                                address.append(booking.getCustomer().getStreet_address());
                                address.append(" \n");
                            }
                        }
                        name = booking.getCustomer().getName();
                    } else {
                        name = booking.getCustomer().getFirst_name1();
                    }
                    if (booking.getCustomer().getSuburb() != null) {
                        if (!booking.getCustomer().getSuburb().trim().equalsIgnoreCase("")) {
                            address.append(booking.getCustomer().getSuburb());
                            address.append(" ");
                        }
                    }
                    if (booking.getCustomer().getPostcode() != null) {
                        if (!booking.getCustomer().getPostcode().trim().equalsIgnoreCase("")) {
                            address.append(booking.getCustomer().getPostcode());
                            address.append(" ");
                        }
                    }
                    if (booking.getCustomer().getState() != null) {
                        if (!booking.getCustomer().getState().trim().equalsIgnoreCase("")) {
                            address.append(booking.getCustomer().getState());
                            address.append(" ");
                        }
                    }

                    // The address view is written only when a customer exists. Without one it
                    // keeps its old text, and the name view below is set to an empty string.
                    tvBookingAddress.setText(address.toString());
                }
            }
            tvCustomerName.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws every amount row from the booking field and from unapproved payments and refunds
     * read from the database. It toggles the rows, the invoice section and the payment and refund
     * buttons. The whole body sits in one try, so an exception midway leaves the rows drawn so far
     * updated and the rest unchanged.
     */
    private void setBookingBillingInfo() {
        try {

            double discount = booking.getDiscount_included();
            double callOutFee = booking.getCall_out_fee();
            double cancellationFee = booking.getCancellation_fee();
            double totalTipAmount = booking.getTotal_tip_amount();

            double totalSurchargeAmount = booking.getTotal_surcharge_amount();

            // Unapproved payments count amount plus tip plus surcharge. Example: payments (100,
            // tip 5, surcharge 2) and (50, 0, 0) give 157, and the unapproved row is shown because
            // 157 > 0.
            List<Payments> unapprovedPayments = Payments.getUnapprovedPaymentsByBookingID(booking.getId());
            double unapprovedAmount = 0;
            if (unapprovedPayments != null && !unapprovedPayments.isEmpty()) {
                for (Payments payments : unapprovedPayments) {
                    unapprovedAmount = unapprovedAmount + (payments.getAmount() + payments.getTip_amount() + payments.getSurcharge_amount());
                }
            }

            // Unapproved refunds count amount plus refunded tip. An empty or null list leaves the
            // total at 0, which hides that row.
            List<Refunds> unapprovedRefunds = Refunds.getUnapprovedRefundsByBookingID(booking.getId());
            double unapprovedRefundsAmount = 0;
            if (unapprovedRefunds != null && !unapprovedRefunds.isEmpty()) {
                for (Refunds refunds : unapprovedRefunds) {
                    unapprovedRefundsAmount = unapprovedRefundsAmount + (refunds.getAmount() + refunds.getRefund_tip());
                }
            }

            String subTotalText;
            String paidAmountText;
            String discountText;
            String referralDiscountText;
            String totalText;
            String balanceDueText;
            double balanceDue;
            double grandTotal;
            String callOutFeeText;
            String cancellationFeeText;
            String refundText;
            String unapprovedText = "";
            String unapprovedRefundText = "";
            String tipText;
            String surchargeText;

            // A booking with a null status draws nothing past this point. The unapproved sums
            // above are still computed but never shown.
            if (booking.getStatus() != null) {
                if (booking.isSyncStatus()) {
                    double sub_total = booking.getSub_total();
                    // The grand total is the booking quote as stored, not a sum computed here.
                    // Replacing the subtotal with the minimum price below changes only the
                    // subtotal text, never grandTotal.
                    grandTotal = booking.getQoute();
                    // The minimum price replaces the subtotal when the subtotal does not exceed it
                    // and the booking opts in. Example: subtotal 40 and minimum 60 show 60 with
                    // the minimum row visible. Subtotal 0 and minimum 0 also take this branch, but
                    // the row stays hidden because the minimum is not positive.
                    if (booking.getSub_total() <= booking.getMinPrice() && booking.getConsiderMinPrice()) {
                        sub_total = booking.getMinPrice();

                        String minPrice = Utils.setCurrency() + Utils.precision.format(booking.getMinPrice());
                        tv_MinPrice.setText(minPrice);

                        if (booking.getMinPrice() > 0) {
                            ll_minPrice.setVisibility(View.VISIBLE);
                        } else {
                            ll_minPrice.setVisibility(View.GONE);
                        }
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }

                    subTotalText = Utils.setCurrency() + Utils.precision.format(sub_total);
                } else {
                    double sub_total = booking.getSub_total();
                    grandTotal = booking.getQoute();
                    if (booking.getSub_total() <= booking.getMinPrice() && booking.getConsiderMinPrice()) {
                        sub_total = booking.getMinPrice();

                        String minPrice = Utils.setCurrency() + Utils.precision.format(booking.getMinPrice());
                        tv_MinPrice.setText(minPrice);

                        if (booking.getMinPrice() > 0) {
                            ll_minPrice.setVisibility(View.VISIBLE);
                        } else {
                            ll_minPrice.setVisibility(View.GONE);
                        }
                    } else {
                        ll_minPrice.setVisibility(View.GONE);
                    }
                    subTotalText = Utils.setCurrency() + Utils.precision.format(sub_total);
                }

                // Saved for the discount dialog, which reads it when the discount button is
                // tapped.
                tempTotal = grandTotal;

                // One line per rate goes into each of the two text views, with a newline only
                // between entries. Two rates therefore give "label(r1%)\nlabel(r2%)" beside
                // "amount1\namount2", with no trailing blank line. A null or empty list hides the
                // tax row.
                if (booking.getDifferent_tax_rate() != null) {
                    ArrayList<BookingDifferentTaxRate> tempTaxList = new ArrayList<>(booking.getDifferent_tax_rate());
                    if (!tempTaxList.isEmpty()) {
                        ll_tax.setVisibility(View.VISIBLE);
                        StringBuilder TaxNames = new StringBuilder();
                        StringBuilder TaxValues = new StringBuilder();
                        String tax_with;
                        // The label depends on the logged-in user's include-tax flag. A missing
                        // user gets the total-with-tax label.
                        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isInclude_tax()) {
                            tax_with = getString(R.string.include_tax);
                        } else {
                            tax_with = getString(R.string.total_tax_with);
                        }
                        for (int x = 0; x < tempTaxList.size(); x++) {
                            TaxNames.append(tax_with);
                            TaxNames.append("(");
                            // The rate is read from getName and passed through the same precision
                            // format as the amounts, so the name field holds a number here.
                            TaxNames.append(Utils.precision.format(tempTaxList.get(x).getName()));
                            TaxNames.append("%)");
                            TaxValues.append(Utils.setCurrency());
                            TaxValues.append(Utils.precision.format(tempTaxList.get(x).getValue()));
                            if (x < tempTaxList.size() - 1) {
                                TaxNames.append("\n");
                                TaxValues.append("\n");
                            }
                        }
                        tv_GST_name.setText(TaxNames);
                        tv_GST.setText(TaxValues);
                    } else {
                        ll_tax.setVisibility(View.GONE);
                    }
                } else {
                    ll_tax.setVisibility(View.GONE);
                }
                // The balance comes from Booking.getBalanceDue and is not derived from the strings
                // built here.
                balanceDue = Booking.getBalanceDue(booking);
                // Tips and surcharges are added to both the paid and the total figures so the two
                // stay comparable. Example: paid 100, tip 5, surcharge 2 shows 107 paid, and a
                // quote of 120 shows a total of 127.
                paidAmountText = Utils.setCurrency() + Utils.precision.format(booking.getPaid_amount() + totalTipAmount + totalSurchargeAmount);
                discountText = Utils.setCurrency() + Utils.precision.format(discount);
                referralDiscountText = Utils.setCurrency() + Utils.precision.format(booking.getReferral_code_discount());
                totalText = Utils.setCurrency() + Utils.precision.format(grandTotal + totalTipAmount + totalSurchargeAmount);
                balanceDueText = Utils.setCurrency() + Utils.precision.format(balanceDue);
                callOutFeeText = Utils.setCurrency() + Utils.precision.format(callOutFee);
                cancellationFeeText = Utils.setCurrency() + Utils.precision.format(cancellationFee);
                // Refunds shown include refunded tips. The refund row is visible only when that
                // combined figure is above zero.
                refundText = Utils.setCurrency() + Utils.precision.format(booking.getRefund() + booking.getTotal_tip_refund());
                unapprovedText = Utils.setCurrency() + Utils.precision.format(unapprovedAmount);
                unapprovedRefundText = Utils.setCurrency() + Utils.precision.format(unapprovedRefundsAmount);
                tipText = Utils.setCurrency() + Utils.precision.format(totalTipAmount);
                surchargeText = Utils.setCurrency() + Utils.precision.format(totalSurchargeAmount);

                tv_call_out_fee.setText(callOutFeeText);
                tv_cancellation_fee.setText(cancellationFeeText);
                tv_sub_total.setText(subTotalText);
                tv_paid_amount.setText(paidAmountText);
                tv_discount.setText(discountText);
                tv_unApprove.setText(unapprovedText);
                tv_unApprove_refund.setText(unapprovedRefundText);
                tv_promo.setText(referralDiscountText);
                tv_total.setText(totalText);
                tv_balance_due.setText(balanceDueText);
                tv_refund.setText(refundText);

                // From here each optional row is shown only for a strictly positive amount. Zero
                // or negative values hide the row.
                if (discount > 0) {
                    ll_discount.setVisibility(View.VISIBLE);
                } else {
                    ll_discount.setVisibility(View.GONE);
                }

                if (callOutFee > 0) {
                    ll_call_out_fee.setVisibility(View.VISIBLE);
                } else {
                    ll_call_out_fee.setVisibility(View.GONE);
                }

                if (cancellationFee > 0) {
                    ll_cancellation_fee.setVisibility(View.VISIBLE);
                } else {
                    ll_cancellation_fee.setVisibility(View.GONE);
                }

                if (booking.getRefund() + booking.getTotal_tip_refund() > 0) {
                    ll_refund.setVisibility(View.VISIBLE);
                } else {
                    ll_refund.setVisibility(View.GONE);
                }

                if (unapprovedAmount > 0) {
                    ll_unApprove.setVisibility(View.VISIBLE);
                } else {
                    ll_unApprove.setVisibility(View.GONE);
                }

                if (unapprovedRefundsAmount > 0) {
                    ll_unApprove_refund.setVisibility(View.VISIBLE);
                } else {
                    ll_unApprove_refund.setVisibility(View.GONE);
                }

                if (booking.getReferral_code_discount() > 0) {
                    ll_promo.setVisibility(View.VISIBLE);
                } else {
                    ll_promo.setVisibility(View.GONE);
                }

                if (booking.getFirst_time_offer() > 0) {
                    ll_first_offer.setVisibility(View.VISIBLE);
                } else {
                    ll_first_offer.setVisibility(View.GONE);
                }

                // The tip text is set only when it will be shown. A hidden row keeps whatever text
                // it last had.
                if (totalTipAmount > 0) {
                    tv_tip_Amount.setText(tipText);
                    ll_tip_Amount.setVisibility(View.VISIBLE);
                } else {
                    ll_tip_Amount.setVisibility(View.GONE);
                }

                if (totalSurchargeAmount > 0) {
                    tv_surcharge_amount.setText(surchargeText);
                    ll_surcharge_amount.setVisibility(View.VISIBLE);

                    // The title is the capitalised surcharge label followed by the booking's
                    // surcharge percentage in parentheses, formatted with the same precision as
                    // the amounts.
                    String surchargeTitle = Utils.capitalizeEachWord(getString(R.string.payment_surcharge)) + " (" + Utils.precision.format(booking.getTotal_surcharge_percentage()) + "%)";
                    tv_surcharge_title.setText(surchargeTitle);
                } else {
                    ll_surcharge_amount.setVisibility(View.GONE);
                }

                // For a merged invoice the paid, balance and tip rows are hidden, because those
                // figures belong to the merged invoice. Nothing in this method makes them visible
                // again.
                if (booking.getInvoices() != null) {
                    if (booking.getInvoices().getMerged_invoice_id() != 0) {
                        ll_paid_amount.setVisibility(View.GONE);
                        ll_balance_due.setVisibility(View.GONE);
                        ll_tip_Amount.setVisibility(View.GONE);
                    }
                }

                if (booking.getConvert_status() != null) {
                    if (booking.getInvoices() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                        ll_invoice.setVisibility(View.VISIBLE);

                        // A merged id of 0 means a standalone invoice, which shows its own number
                        // and type and gets payment and refund buttons that depend on the amounts.
                        if (booking.getInvoices().getMerged_invoice_id() == 0) {
                            if (booking.getInvoices().getInvoice_type() != null) {
                                String num = booking.getInvoices().getInvoice_number() + " (" + booking.getInvoices().getInvoice_type().name() + ")";
                                tv_invoice_num.setText(num);
                            }
                            // Take payment is disabled once the paid amount, without tips or
                            // surcharges, reaches the quote after both pass through
                            // Utils.roundTwoDecimals. Example: paid 120 against a quote of 120
                            // disables and fades the button, while paid 119.50 keeps it enabled.
                            if (Utils.roundTwoDecimals(booking.getPaid_amount()) >= Utils.roundTwoDecimals(grandTotal)) {
                                tv_take_payment.setEnabled(false);
                                setColorEnableDisable(false);
                            } else {
                                tv_take_payment.setEnabled(true);
                                setColorEnableDisable(true);
                            }
                            // The refund button is enabled only when something has been paid. The
                            // refund click handler checks the same condition again.
                            if (booking.getPaid_amount() <= 0) {
                                tv_dd_refund.setEnabled(false);
                            } else {
                                tv_dd_refund.setEnabled(true);
                            }
                        } else {
                            // For a merged invoice, payment, refund and email are all disabled and
                            // the merged number is shown. The rename link is hidden because the
                            // number belongs to the merged invoice.
                            tv_take_payment.setEnabled(false);
                            setColorEnableDisable(false);
                            tv_dd_refund.setEnabled(false);
                            tv_email_invoice.setEnabled(false);
                            tv_merged_inv_info.setText(getString(R.string.part_of_merged_invoce));

                            String num = booking.getInvoices().getMerged_invoice_num() + " (" + getString(R.string.merged) + ")";
                            tv_invoice_num.setText(num);
                            tv_change_invoice_num.setVisibility(View.GONE);
                        }
                    } else {
                        ll_invoice.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the invoice email on a worker thread and opens SendEmailActivity with the recipient,
     * cc, subject, body and attachment. The form sends type "invoice", the invoice id and the
     * customer id, plus the contact id when one was picked. The spinner is dismissed on every
     * outcome, including exceptions.
     */
    public void getEmailContent(CustomerContact customerContact, ProgressBar pb_email_invoice, TextView tv_email_invoice) {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgWrapper.showRingProgress(pb_email_invoice, tv_email_invoice);
                        FormBody.Builder data = new FormBody.Builder();
                        data.add("type", "invoice");
                        data.add("id", "" + booking.getInvoices().getId());
                        data.add("customer_id", "" + booking.getCustomer().getId());
                        // Id -1 marks the placeholder built from the main customer record in
                        // showSelectSendInvoiceViaDialog. For it the contact id is left out so the
                        // server addresses the customer.
                        if (customerContact.getId() != -1) {
                            data.add("customer_contact_id", "" + customerContact.getId());
                        }

                        EmailResponse response = RequestWrapper.getEmailContent(data);
                        if (response != null) {
                            if (response.getAuthrezed()) {
                                // A message in an authorised response means the server refused,
                                // and it is shown as an error. If the response is not authorised
                                // or is null, a server error is shown.
                                if (response.getMsg() != null) {
                                    MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                    MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error),
                                            response.getMsg());
                                } else if (response.getResultObject() != null) {
                                    MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                    EmailResponse.ResultObject resultObject = response.getResultObject();
                                    String to = resultObject.getTo();
                                    String emailSubject = resultObject.getSubject();
                                    String emailBody = resultObject.getBody();
                                    String path = resultObject.getAttachment_full_path();
                                    String cleanPath = resultObject.getAttachment();
                                    String cc = resultObject.getCc();
                                    // "path" carries the attachment name and "fullPath" its full
                                    // location. The contact's first and last name, joined by a
                                    // space, become the display name.
                                    Intent intent = new Intent(MainApplication.sLastActivity, SendEmailActivity.class);
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    intent.putExtra("path", cleanPath);
                                    intent.putExtra("fullPath", path);
                                    intent.putExtra("to", to);
                                    intent.putExtra("cc", cc);
                                    intent.putExtra("body", emailBody);
                                    intent.putExtra("subject", emailSubject);
                                    intent.putExtra("toName", (customerContact.getFirst_name() + " " + customerContact.getLast_name()));
                                    intent.putExtra("type", "invoice");
                                    startActivity(intent);
                                }
                            } else {
                                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                MsgWrapper.MsgWrongFromServer();
                            }
                        } else {
                            MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                            MsgWrapper.MsgWrongFromServer();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                        MsgWrapper.MsgWrongFromServer();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }

    }

    /**
     * Fetches the SMS template for the invoice on a worker thread and opens SMSToCustomerDialog on
     * the UI thread. The dialog is filled with the contact's numbers, the customer details and the
     * template text, and the spinner is dismissed once it is shown.
     */
    private void getSmsInvoice(CustomerContact customerContact, ProgressBar pb_email_invoice, TextView tv_email_invoice) {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgWrapper.showRingProgress(pb_email_invoice, tv_email_invoice);
                        MsgResponse response = RequestWrapper.getSmsTemplate("invoice", booking.getInvoices().getId(), "send_invoice");
                        if (response != null && response.isSuccess()) {
                            // An empty template produces no dialog; the spinner is dismissed and
                            // a server error is shown on that path.
                            if (response.getMessage() != null && !response.getMessage().equalsIgnoreCase("")) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Bundle b = new Bundle();
                                            b.putString("phone1", customerContact.getPhone1());
                                            b.putString("mobile1", customerContact.getMobile1());
                                            b.putString("mobile2", customerContact.getMobile2());
                                            b.putString("mobile3", customerContact.getMobile3());
                                            // The customer id comes from the booking's customer,
                                            // while the contact id can be -1 for the main-customer
                                            // placeholder.
                                            b.putInt("customer_id", booking.getCustomer().getId());
                                            b.putInt("customer_contact_id", customerContact.getId());
                                            b.putString("customer_Name", (customerContact.getFirst_name() + " " + customerContact.getLast_name()));
                                            b.putString("customer_avatar", booking.getCustomer().getCustomer_avatar());
                                            // item_id carries the booking id, not the invoice id,
                                            // even though item_type is "invoice".
                                            b.putInt("item_id", booking.getId());
                                            b.putString("item_type", "invoice");
                                            b.putString("msg", response.getMessage());
                                            SMSToCustomerDialog dialog = new SMSToCustomerDialog();
                                            dialog.setArguments(b);
                                            dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "smsToCustomerDialog");
                                            MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                MsgWrapper.MsgWrongFromServer();
                            }
                        } else {
                            MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                            MsgWrapper.MsgWrongFromServer();
                        }
                    } catch (Exception e) {
                        MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                        MsgWrapper.MsgWrongFromServer();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Two-step chooser. The first list picks the channel, and its index is passed on as which (0
     * email, 1 SMS). The second list picks the recipient: the main customer first as placeholder
     * id -1, then each contact. The second list is skipped when the customer is the only choice.
     */
    private void showSelectSendInvoiceViaDialog(ProgressBar pb_email_invoice, TextView tv_email_invoice) {
        try {
            AlertDialog.Builder supportEmailActionsBuilder = new AlertDialog.Builder(MainApplication.sLastActivity);
            supportEmailActionsBuilder.setTitle(getString(R.string.send_invoice_via));
            ArrayList<String> emailActionString = new ArrayList<>();
            emailActionString.add(getString(R.string.send_via_email));
            emailActionString.add(getString(R.string.send_via_SMS));
            supportEmailActionsBuilder.setAdapter(new ArrayAdapter<String>(getContext(),
                            R.layout.simple_selectable_list_item, emailActionString), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            try {
                                ArrayList<String> options = new ArrayList<>();
                                ArrayList<CustomerContact> customerContactArrayList = null;
                                if (booking.getCustomer() != null) {
                                    if (booking.getCustomer().getCustomerContacts() != null) {
                                        // The contacts are copied into a new list so inserting the
                                        // placeholder at index 0 leaves the customer's own
                                        // collection unchanged.
                                        customerContactArrayList = new ArrayList<>(booking.getCustomer().getCustomerContacts());
                                        for (CustomerContact customerContact : customerContactArrayList) {
                                            options.add(customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                        }
                                    } else {
                                        customerContactArrayList = new ArrayList<>();
                                    }
                                    // The placeholder copies the customer's names, phones, mobiles
                                    // and emails. Id -1 is the value getEmailContent checks for.
                                    CustomerContact customerContact = new CustomerContact();
                                    customerContact.setFirst_name(booking.getCustomer().getFirst_name1());
                                    customerContact.setLast_name(booking.getCustomer().getLast_name1());
                                    customerContact.setPhone1(booking.getCustomer().getPhone1());
                                    customerContact.setPhone2(booking.getCustomer().getPhone2());
                                    customerContact.setPhone3(booking.getCustomer().getPhone3());
                                    customerContact.setMobile1(booking.getCustomer().getMobile1());
                                    customerContact.setMobile2(booking.getCustomer().getMobile2());
                                    customerContact.setMobile3(booking.getCustomer().getMobile3());
                                    customerContact.setEmail1(booking.getCustomer().getEmail1());
                                    customerContact.setEmail2(booking.getCustomer().getEmail2());
                                    customerContact.setEmail3(booking.getCustomer().getEmail3());
                                    customerContact.setId(-1);
                                    // Inserting at index 0 in both lists keeps each option's
                                    // position equal to its contact's index, which the recipient
                                    // dialog relies on.
                                    customerContactArrayList.add(0, customerContact);
                                    options.add(0, booking.getCustomer().getName());
                                }
                                // One option means the customer exists but has no contacts, so the
                                // send goes straight to the customer placeholder.
                                if (options.size() == 1) {
                                    if (customerContactArrayList != null) {
                                        if (customerContactArrayList.size() != 0) {
                                            sendInvoiceAction(which, customerContactArrayList.get(0), pb_email_invoice, tv_email_invoice);
                                        }
                                    }
                                } else {
                                    AlertDialog.Builder adb = new AlertDialog.Builder(MainApplication.sLastActivity);
                                    adb.setTitle(MainApplication.sLastActivity.getString(R.string.select_customer));
                                    // A final copy so the anonymous listener can capture it.
                                    // which, from the channel dialog, is captured the same way to
                                    // choose email or SMS.
                                    ArrayList<CustomerContact> finalCustomerContacts = customerContactArrayList;
                                    adb.setAdapter(new ArrayAdapter<>(MainApplication.sLastActivity, R.layout.simple_selectable_list_item, options), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int position) {
                                            if (finalCustomerContacts != null) {
                                                sendInvoiceAction(which, finalCustomerContacts.get(position), pb_email_invoice, tv_email_invoice);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    adb.show();
                                }

                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            supportEmailActionsBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the channel index from the chooser order: 0 email, 1 SMS. Any other value does nothing.
     */
    private void sendInvoiceAction(int which, CustomerContact customerContact, ProgressBar pb_email_invoice, TextView tv_email_invoice) {
        switch (which) {
            case 0:
                getEmailContent(customerContact, pb_email_invoice, tv_email_invoice);
                break;
            case 1:
                getSmsInvoice(customerContact, pb_email_invoice, tv_email_invoice);
                break;
        }
    }

    /**
     * Chooses the payment screen from the logged-in user's gateway id, which is 0 when no user is
     * loaded. Id 0 opens the manual AddPaymentActivity. Ids 3, 5, 6 and 8 with a non-empty public
     * key open their own screens, and 7 with a key opens a three-way chooser. Any other id, or one
     * of those without a key, falls to showSelectPayMethod. Every launch uses request code 11.
     */
    private void openPayForm() {
        int gateway_payment_id = 0;
        if (MainApplication.getLoginUser() != null) {
            gateway_payment_id = MainApplication.getLoginUser().getGateway_payment_id();
        }
        if (gateway_payment_id == 0) {
            Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
            intent.putExtra("bookingID", booking.getId());
            intent.putExtra("invoiceID", booking.getInvoices().getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 3
                && (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentEWayActivity.class);
            intent.putExtra("bookingID", booking.getId());
            intent.putExtra("invoiceID", booking.getInvoices().getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 5
                && (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            // This and the other gateway screens receive only the booking id. The manual form and
            // the screen for id 3 also get the invoice id.
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentStripe.class);
            intent.putExtra("bookingID", booking.getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 7
                && (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            showMethodWhenOpenSquareWebView();
        } else if (gateway_payment_id == 6
                && (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentWePayActivity.class);
            intent.putExtra("bookingID", booking.getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 8
                && (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentAuthorizeNetActivity.class);
            intent.putExtra("bookingID", booking.getId());
            startActivityForResult(intent, 11);
        } else {
            showSelectPayMethod(gateway_payment_id);
        }
    }


    /**
     * Offers card processing or other methods. Card processing opens the dedicated screen for
     * gateway id 10 and a web view screen for any other id; other methods opens the manual form.
     * Item positions follow the items array order, and Cancel only dismisses.
     */
    private void showSelectPayMethod(final int gateway_payment_id) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final CharSequence[] items = {getString(R.string.card_processing), getString(R.string.other_payment_methods)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setTitle(getString(R.string.select_payment_method));
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    try {
                                        Intent intent;
                                        if (gateway_payment_id == 10) {
                                            intent = new Intent(MainApplication.sLastActivity, TakePaymentPayPalActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);
                                        } else {
                                            intent = new Intent(MainApplication.sLastActivity, TakePaymentWebViewActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);
                                        }
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    try {
                                        Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                        intent.putExtra("bookingID", booking.getId());
                                        intent.putExtra("invoiceID", booking.getInvoices().getId());
                                        startActivityForResult(intent, 11);

                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    break;
                            }
                        }

                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            });
        }
    }

    /**
     * Chooser used for gateway id 7 with three options in array order: the web view screen, the
     * point-of-sale screen and the manual form. Every choice starts with request code 11 and
     * dismisses the dialog.
     */
    private void showMethodWhenOpenSquareWebView() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final CharSequence[] items = {
                                getString(R.string.payment_method_square),
                                getString(R.string.point_of_sale),
                                getString(R.string.other_payment_methods)
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder.setTitle(getString(R.string.select_payment_method));
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        try {
                                            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentSquareWebViewActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:
                                        try {
                                            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentSquareActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intent, 11);

                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                    case 2:
                                        try {
                                            Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                            intent.putExtra("bookingID", booking.getId());
                                            intent.putExtra("invoiceID", booking.getInvoices().getId());
                                            startActivityForResult(intent, 11);

                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                            }

                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replaces the booking and refills the service list in place. When offline it recomputes
     * grouped taxes locally, then notifies the adapter and redraws totals. A null booking is
     * ignored. A booking with no services still replaces the field but redraws nothing.
     */
    public void refreshBookingServices(Booking booking) {
        if (booking != null) {
            try {
                this.booking = booking;
                if (booking.getBookingService() != null) {
                    if (booking.getBookingService().size() > 0) {
                        bookingServiceList.clear();
                        bookingServiceList.addAll(booking.getBookingService());

                        // Runs only while offline, so the local booking carries updated tax groups
                        // before the totals are drawn.
                        if (!MainApplication.isConnected) {
                            EditServiceActivity.groupTax(booking, booking.getId());
                        }

                        if (bookingDetailsBillingServicesListAdapter != null) {
                            bookingDetailsBillingServicesListAdapter.notifyDataSetChanged();
                        }

                        // A null list view means onCreateView has not run. Totals are then left
                        // for onCreateView to draw from the stored booking.
                        if (rv_services != null) {
                            rv_services.setExpanded(true);
                            setBookingBillingInfo();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the given text as is, without the type suffix that setBookingBillingInfo adds. The
     * next totals redraw replaces it with the formatted label.
     */
    public void setInvoiceNum(String invoice_number) {
        tv_invoice_num.setText(invoice_number);
    }

    /**
     * Only swaps the field. Nothing is redrawn until another refresh path or onCreateView runs.
     */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    /**
     * Swaps the booking and redraws only the name and address. Totals and services keep their
     * current values.
     */
    public void refreshBookingAddress(Booking booking) {
        this.booking = booking;
        setAddress(booking);
    }

    /**
     * Applies the status colour to the refresh spinner, the add-service and rename links, and the
     * payment button background. The payment spinner gets the same background so it matches the
     * button it overlays.
     */
    private void setBookingColor() {
        try {
            srl_billing_fragment.setColorSchemeColors(color);
            add_service.setTextColor(color);
            tv_change_invoice_num.setTextColor(color);

            tv_take_payment.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
            tv_take_payment.setBackground(Utils.setBackgroundColor(color));

            pb_take_payment.setBackground(Utils.setBackgroundColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps white text and changes only the background: full colour when enabled, and alpha 50 out
     * of 255 (about 20 % opacity) when disabled.
     */
    private void setColorEnableDisable(boolean e) {
        try {
            tv_take_payment.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
            if (e) {
                tv_take_payment.setBackground(Utils.setBackgroundColor(color));
            } else {
                tv_take_payment.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    //  handle pull to refresh data.
    void refresh() {
        // Pull-to-refresh and checkCanCreateInvoice both reach the sync through this single entry.
        updatedData();
    }

    /**
     * Must run on the UI thread. updatedData calls it from its posted runnable.
     */
    void onLoadComplete() {
        srl_billing_fragment.setRefreshing(false);
    }

    /**
     * Runs the full sync on a worker thread. A sync failure is recorded and the flow continues, so
     * the screen still reloads local data. The booking is then reloaded from the database by its
     * id and passed to the host callback, and the spinner stops. If sLastActivity is null, nothing
     * is posted and the spinner keeps spinning.
     */
    public void updatedData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.getSyncData();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bookingDetailsCallBack != null) {
                                    // Reads booking.getId(), so a booking must be set by this
                                    // point. A failure here is caught, which also skips
                                    // onLoadComplete.
                                    bookingDetailsCallBack.refreshBooking(Booking.getByID(booking.getId()));
                                }
                                onLoadComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Public full refresh. It replaces the booking, recomputes the status colour and, once the
     * view exists, redraws the colours, address, service list and totals. Before onCreateView has
     * run, only the field and colour change.
     */
    public void refreshBooking(Booking booking) {
        this.booking = booking;
        try {
            try {
                color = AllowedBookingStatus.getColorByStatus(this.booking.getStatus());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // add_service serves as the check that views are bound. It is assigned in onCreateView
            // together with every other view used below.
            if (add_service != null) {
                setBookingColor();
                setAddress(booking);
                if (booking.getBookingService() != null) {
                    if (booking.getBookingService().size() > 0) {
                        bookingServiceList.clear();
                        bookingServiceList.addAll(booking.getBookingService());
                        // A new adapter is built here, while refreshBookingServices reuses the
                        // existing one. Either approach shows the refilled bookingServiceList.
                        bookingDetailsBillingServicesListAdapter = new BookingDetailsBillingServicesListBaseAdapter(getActivity(), this, bookingServiceList, booking);
                        rv_services.setAdapter(bookingDetailsBillingServicesListAdapter);
                        rv_services.setExpanded(true);
                    }
                }
                setBookingBillingInfo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a confirmation on the UI thread. The message is paymentType, the localised payment
     * text, the user's currency symbol, the amount formatted with the shared precision, two spaces
     * and type. Example: "Cash", amount "25" and the added-successfully text in that order. A
     * non-numeric amount or a detached fragment throws, the exception is recorded, and no dialog
     * appears.
     */
    public void amountDialog(String amount, String paymentType, String type) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new android.app.AlertDialog.Builder(getContext())
                                .setTitle(MainApplication.sLastActivity.getResources().getString(R.string.done_))
                                .setMessage(paymentType + MainApplication.sLastActivity.getString(R.string.payment_of_s) + MainApplication.getLoginUser().getCurrency_symbol() + Utils.precision.format(Float.parseFloat(amount)) + "  " + type)
                                .setCancelable(true)
                                // positive button
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    //  case 0: email invoice
    //  case 1: take payment
    //  case 2: add payment
    //  case 3: add refund
    public void checkCanCreateInvoice(int case_, ProgressBar pb, TextView tv) {
        // Bookings awaiting update cannot be invoiced. Instead of a server call, the
        // update-required dialog offers the host's status change dialog.
        if (!booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
            // The spinner is shown on the calling thread before the request starts, and each
            // branch below dismisses it.
            MsgWrapper.showRingProgress(pb, tv);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Asks the server whether an invoice can be created for this booking. The
                        // reply type chooses between the success and error handling.
                        MsgProfileResponse response = RequestWrapper.checkCanCreateInvoiceForContractor(booking.getId());
                        if (response != null && response.getType() != null) {
                            switch (response.getType()) {
                                case success:
                                    MsgWrapper.dismissRingProgress(pb, tv);
                                    if (response.getResultAllBookingObject().getBookings() != null) {
                                        if (!response.getResultAllBookingObject().getBookings().isEmpty()) {
                                            // The server's booking, now carrying the invoice,
                                            // replaces the field and is saved locally so later
                                            // database reloads see the invoice.
                                            booking = (Booking) response.getResultAllBookingObject().getBookings().get(0);
                                            booking.save();

                                            if (MainApplication.sLastActivity != null) {
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (booking.getInvoices() != null) {
                                                                if (booking.getInvoices().getMerged_invoice_id() == 0) {
                                                                    if (booking.getInvoices().getInvoice_type() != null) {
                                                                        // Label built here as number(type), without the
                                                                        // space that setBookingBillingInfo puts before the
                                                                        // parenthesis.
                                                                        StringBuilder num = new StringBuilder().append(booking.getInvoices().getInvoice_number()).append("(").append(booking.getInvoices().getInvoice_type().name()).append(")");
                                                                        tv_invoice_num.setText(num);
                                                                    }
                                                                    ll_invoice.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    tv_invoice_num.setText(booking.getInvoices().getMerged_invoice_num());
                                                                    tv_change_invoice_num.setVisibility(View.GONE);
                                                                }
                                                            }

                                                            // Starts a background sync before the requested
                                                            // action runs, so both proceed at the same time. The
                                                            // host callback later receives the reloaded booking.
                                                            refresh();
                                                            // Continues with the action that triggered the
                                                            // check, using the booking just returned by the
                                                            // server.
                                                            switch (case_) {
                                                                case 0:
                                                                    showSelectSendInvoiceViaDialog(pb, tv);
                                                                    break;
                                                                case 1:
                                                                    openPayForm();
                                                                    break;
                                                                case 2:
                                                                    if (booking.getInvoices() != null) {
                                                                        Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                                                                        intent.putExtra("bookingID", booking.getId());
                                                                        intent.putExtra("invoiceID", booking.getInvoices().getId());
                                                                        startActivityForResult(intent, 11);
                                                                    }
                                                                    break;
                                                                case 3:
                                                                    // Case 3 re-checks the paid amount, job-request
                                                                    // flag, accepted visits and edit rights against the
                                                                    // fresh booking, because the server's copy may
                                                                    // differ from the one the click handler checked.
                                                                    if (booking.getPaid_amount() > 0) {
                                                                        if (!booking.isJob_request()) {
                                                                            if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {
                                                                                if (Utils.editRulesNew(booking)) {
                                                                                    if (booking.getInvoices() != null) {
                                                                                        Intent intent = new Intent(MainApplication.sLastActivity, AddRefundActivity.class);
                                                                                        intent.putExtra("bookingID", booking.getId());
                                                                                        intent.putExtra("invoiceID", booking.getInvoices().getId());
                                                                                        startActivityForResult(intent, 22);
                                                                                    }
                                                                                } else {
                                                                                    if (MainApplication.isConnected) {
                                                                                        //here if Edit Rules is disallowed but online allow to request access to edit bookings
                                                                                        DialogAccessRequestConfirm dialog = new DialogAccessRequestConfirm();
                                                                                        Bundle bundle = new Bundle();
                                                                                        bundle.putInt("booking_id", booking.getId());
                                                                                        bundle.putInt("is_refund", 1);
                                                                                        dialog.setArguments(bundle);
                                                                                        dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "AccessRequestConfirm");
                                                                                    } else {
                                                                                        //but here if Edit Rules is disallowed and offline no access to edit bookings
                                                                                        MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                if (MainApplication.sLastActivity != null) {
                                                                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            try {
                                                                                                // There is no clicked view on this path, so the
                                                                                                // snackbar is anchored to the fragment's root view.
                                                                                                Snackbar snackbar = Snackbar.make(rootView,
                                                                                                        MainApplication.sLastActivity.getString(R.string.services_must_be_accepted),
                                                                                                        Snackbar.LENGTH_LONG).setDuration(4000);
                                                                                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                                                                                textView.setMaxLines(3);  // show multiple line
                                                                                                snackbar.show();
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                                FirebaseCrashlytics.getInstance().recordException(e);
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        } else {
                                                                            MsgWrapper.showSnackBar(rootView, getString(R.string.bookings_in_job_requests_can_not_be_edited));
                                                                        }
                                                                    } else {
                                                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Alert),
                                                                                MainApplication.sLastActivity.getString(R.string.invoice_have_no_payments));
                                                                    }

                                                                    break;
                                                            }
                                                        } catch (Exception e) {
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                            MsgWrapper.dismissRingProgress(pb, tv);
                                                            MsgWrapper.MsgWrongFromServer();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }

                                        }
                                    }
                                    break;
                                // A refusal shows the server message. When a booking comes back
                                // with it, that booking is saved and passed to the host callback
                                // so the screen matches the server's state.
                                case error:
                                    try {
                                        MsgWrapper.dismissRingProgress(pb, tv);
                                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error),
                                                response.getMsg());
                                        if (response.getResultAllBookingObject().getBookings() != null) {
                                            if (!response.getResultAllBookingObject().getBookings().isEmpty()) {
                                                booking = (Booking) response.getResultAllBookingObject().getBookings().get(0);
                                                booking.save();

                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (bookingDetailsCallBack != null) {
                                                            bookingDetailsCallBack.refreshBooking(booking);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } else {
                            // A null response or a response without a type is treated as a server
                            // failure.
                            MsgWrapper.dismissRingProgress(pb, tv);
                            MsgWrapper.MsgWrongFromServer();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        MsgWrapper.dismissRingProgress(pb, tv);
                        MsgWrapper.MsgWrongFromServer();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            MsgWrapper.updateRequiredDialog(new UpdateAction() {
                @Override
                public void onUpdate(DialogInterface dialog) {
                    dialog.dismiss();
                    try {
                        if (MainApplication.sLastActivity != null) {
                            ((BookingDetailesActivityNew) MainApplication.sLastActivity).openChangeStatusBookingDetailsDialog();
                        }
                    } catch (Exception e) {
                        dialog.dismiss();
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }

    }

    /**
     * Restores the booking if it was lost while the fragment was stopped, with the same dashboard
     * fallback as onCreateView when no id is known. It does not redraw the views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (booking == null) {
            if (booking_id != null) {
                booking = Booking.getByID(booking_id);
            } else {
                startActivity(new Intent(getContext(), ContractorDashBoardNew.class));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}

/*
 * Shows one invoice together with its booking's billing: the customer and address, the service
 * lines, a price breakdown, payments, refunds and the field worker's earnings, and it launches the
 * screens that edit or settle the invoice. onCreate loads the Invoice whose id is in the launching
 * intent, leaves for another screen if the invoice, its booking or the user's billing permission
 * is missing, then wires every button. onResume reloads both records and redraws prices and
 * earnings. Network work runs on plain threads and posts results back through runOnUiThread on
 * MainApplication.sLastActivity. All handlers share the invoice and booking fields, which are
 * replaced whenever data is reloaded.
 */
package au.jallemex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.AddServiceActivity;
import au.jallemex.app.activity.bookingDetails.AssignInvoiceActivity;
import au.jallemex.app.activity.bookingDetails.ContactBookingDetailsActivity;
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
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.bookingDetails.BookingContractorPaymentResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingContractorPayment;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.app.dialog.DialogAccessRequestConfirm;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.dialog.PaymentTermsDialog;
import au.jallemex.app.dialog.SMSToCustomerDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.Contactable;
import au.jallemex.app.interfaces.EditBookingCallBack;
import au.jallemex.customer.utils.CustomerUtils;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

/**
 * Implements three callbacks. EditInvNumDialogCallback receives the typed invoice number,
 * Contactable receives a picked customer contact, and BookingDetailsAddEditActionsCallBack lets
 * service and booking edits made elsewhere call refreshBooking on this screen.
 */
public class InvoicesDetailesActivity extends BaseActivity implements EditInvNumDialogCallback, Contactable, BookingDetailsAddEditActionsCallBack {
    Toolbar myToolbar;
    TextView tvInvoiceNumber;
    TextView tvInvoiceStatus;
    TextView tvBookingNum;
    ImageView tvBack;
    SwipeRefreshLayout mPullRefreshScrollView;
    TextView add_service;
    TextView tv_booking_address;
    TextView tv_change_invoice_num;
    TextView tv_cancellation_fee, tv_call_out_fee, tvAddDiscount;
    TextView tv_refund, tv_unApprove, tv_unApprove_refund, tv_add_refund;
    TextView tv_customer_name;
    TextView tv_sub_total, tv_total, tv_GST, tv_GST_name;
    TextView tv_take_payment, tv_paid_amount, tv_balance_due;
    TextView tv_email_invoice,
            tv_first_time_offer, tv_first_time_offer_label;
    ProgressBar pb_take_payment, pb_add_service, pb_email_invoice;
    NestedScrollView nestedScrollView;
    TextView tv_promo, tv_promo_label;
    TextView tv_MinPrice;
    TextView tv_tip_Amount;
    LinearLayout cvPayments;
    LinearLayout cvRefunds;
    BookingDetailsBillingServicesListBaseAdapter invoiceServicesListAdapter;
    ExpandableHeightListView rv_services;
    /**
     * Read from the "invoiceID" extra and stays 0 when the extra is absent. In that case
     * Invoice.getInvoiceByID receives 0, and a null result sends the user to the dashboard.
     * onResume, refreshBooking, the chat row, the payments card and sendInvoiceNum all reuse this
     * id.
     */
    int invoiceID;
    /**
     * The current invoice record. onResume and refreshBooking replace it on every call, so click
     * handlers read the latest stored copy rather than the one loaded in onCreate.
     */
    Invoice invoice;
    /**
     * Read from the "isClicked" extra in onCreate and reset to false each time onResume runs.
     */
    boolean isClicked = false;
    /**
     * While true, onBackPressed shows a please-wait snackbar instead of leaving the screen.
     */
    boolean isSaving = false;
    String customer_name;
    RelativeLayout invoiceActivityActionbar;
    TextView tv_discount;
    /**
     * Status colour chosen in onCreate from the invoice type. It tints the toolbar, action bar,
     * refresh spinner, add-service text and take-payment button, and setColorEnableDisable fades
     * it for the disabled take-payment state.
     */
    int color;
    ViewGroup ll_call_out_fee, ll_cancellation_fee, ll_refund, ll_unApprove, ll_unApprove_refund, ll_tax,
            ll_promo, ll_tip_Amount, ll_first_offer, ll_discount, ll_minPrice, ll_bok_num, ll_surcharge_amount, ll_chat;
    ViewGroup cv_my_earnings;
    /**
     * Holds the booking quote that servicesPrice ends with after the minimum-price step, i.e. the
     * same value the total label and take-payment check are based on.
     */
    double tempTotal;
    /**
     * The contractor share last fetched from the server or read from the booking. It is written on
     * the earnings worker thread and again in setContractorPayment on the UI thread, and read when
     * the breakdown screen is opened so that screen gets the value current at click time.
     */
    double share_amount;
    ProgressBar pb_payment_terms;
    TextView tv_share_status, tv_share_amount, tv_breakdown, tv_payment_terms;
    /**
     * onActivityResult matches these two request codes to reload the booking after a service is
     * added or edited. Payment screens use 11, the refund screen 22 and the resync trigger 127
     * instead, so new screens must not reuse these numbers.
     */
    private static final int ADD_SERVICE_REQUEST_CODE = 1001;
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    LayoutInflater inflater;
    TextView tv_assign_invoice;
    ViewGroup rl_customer_billing_info;
    /**
     * Booking of the current invoice. Every click handler dereferences it, so onCreate finishes
     * the activity before wiring anything when it cannot be loaded.
     */
    Booking booking;
    long date;
    /**
     * Backing list handed to the services adapter. setServices clears and refills it, so the
     * adapter and this list always refer to the same object.
     */
    ArrayList<BookingService> bookingServiceList = new ArrayList<>();
    /**
     * Only consulted in onActivityResult, where request code 368 is forwarded to it when it is a
     * ChangeStatusBookingDetailsDialog.
     */
    DialogFragment changeStatusDialogFragment;
    TextView tv_surcharge_title, tv_surcharge_amount;

    /**
     * All views are bound first, then the intent is read and the data validated, and only then is
     * the screen styled and wired. The three early returns come before any listener is set, so a
     * finished activity leaves no handler that could touch a null invoice or booking.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detailes);
        // Registers this activity as the one app-wide helpers post to. Many methods below run
        // their UI work on sLastActivity rather than on this, and several check that it is still
        // an InvoicesDetailesActivity before touching views.
        MainApplication.sLastActivity = this;
        mPullRefreshScrollView = findViewById(R.id.svRoot);
        myToolbar = findViewById(R.id.my_toolbar);
        tvBack = findViewById(R.id.tv_back);
        tvInvoiceNumber = findViewById(R.id.tvInvoiceNumber);
        tvInvoiceStatus = findViewById(R.id.tvInvoiceStatus);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_booking_address = findViewById(R.id.tv_booking_address);
        add_service = findViewById(R.id.add_service);
        pb_add_service = findViewById(R.id.pb_add_service);
        tv_change_invoice_num = findViewById(R.id.tv_change_invoice_num);

        tv_add_refund = findViewById(R.id.tv_dd_refund);
        tv_take_payment = findViewById(R.id.tv_take_payment);
        tv_email_invoice = findViewById(R.id.tv_email_invoice);

        tv_sub_total = findViewById(R.id.tv_sub_total);
        tv_discount = findViewById(R.id.tv_discount);

        tv_GST = findViewById(R.id.tv_GST);
        tv_GST_name = findViewById(R.id.tv_GST_name);
        tv_total = findViewById(R.id.tv_total);
        tv_cancellation_fee = findViewById(R.id.tv_cancellation_fee);
        tv_call_out_fee = findViewById(R.id.tv_call_out_fee);
        tv_refund = findViewById(R.id.tv_refund);
        tv_refund = findViewById(R.id.tv_refund);
        ll_call_out_fee = findViewById(R.id.ll_call_out_fee);
        ll_cancellation_fee = findViewById(R.id.ll_cancellation_fee);
        ll_refund = findViewById(R.id.ll_refund);
        ll_unApprove = findViewById(R.id.ll_unApprove);
        tv_unApprove = findViewById(R.id.tv_unApprove);
        tv_paid_amount = findViewById(R.id.tv_paid_amount);
        tv_balance_due = findViewById(R.id.tv_balance_due);
        ll_discount = findViewById(R.id.ll_discount);
        invoiceActivityActionbar = findViewById(R.id.invoiceActivityActionbar);
        tvBookingNum = findViewById(R.id.activity_invoice_details_tvBookingNum);
        rv_services = findViewById(R.id.rv_services);
        cvPayments = findViewById(R.id.activity_invoice_details_cvPayments);
        cvRefunds = findViewById(R.id.activity_invoice_details_cvRefunds);
        nestedScrollView = findViewById(R.id.activity_invoice_details_nestedScrollView);
        tv_promo = findViewById(R.id.tv_promo);
        tv_first_time_offer = findViewById(R.id.tv_first_time_offer);
        ll_promo = findViewById(R.id.ll_promo);
        tv_promo_label = findViewById(R.id.tv_promo_label);
        ll_first_offer = findViewById(R.id.ll_first_offer);
        tv_first_time_offer_label = findViewById(R.id.tv_first_time_offer_label);
        tv_MinPrice = findViewById(R.id.tv_MinPrice);
        ll_minPrice = findViewById(R.id.ll_minPrice);
        ll_bok_num = findViewById(R.id.ll_bok_num);
        ll_unApprove_refund = findViewById(R.id.ll_unApprove_refund);
        tv_unApprove_refund = findViewById(R.id.tv_unApprove_refund);
        pb_take_payment = findViewById(R.id.pb_take_payment);
        pb_email_invoice = findViewById(R.id.pb_email_invoice);
        cv_my_earnings = findViewById(R.id.cv_my_earnings);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_share_status = findViewById(R.id.tv_share_status);
        tv_share_amount = findViewById(R.id.tv_share_amount);
        tv_breakdown = findViewById(R.id.tv_breakdown);
        tv_payment_terms = findViewById(R.id.tv_payment_terms);
        ll_tax = findViewById(R.id.ll_tax);
        ll_chat = findViewById(R.id.ll_chat);
        // The assign-invoice button and the tip and surcharge rows are looked up through rootView.
        // servicesPrice and setContractorShareNew write to them later, so they must be bound
        // before those calls.
        tv_assign_invoice = rootView.findViewById(R.id.tv_assign_invoice);
        rl_customer_billing_info = rootView.findViewById(R.id.rl_customer_billing_info);
        ll_tip_Amount = rootView.findViewById(R.id.ll_tip_Amount);
        tv_tip_Amount = rootView.findViewById(R.id.tv_tip_Amount);
        ll_surcharge_amount = rootView.findViewById(R.id.ll_surcharge_amount);
        tv_surcharge_title = rootView.findViewById(R.id.tv_surcharge_title);
        tv_surcharge_amount = rootView.findViewById(R.id.tv_surcharge_amount);
        // Extras are read inside a try block, so a failure leaves invoiceID at 0 and isClicked
        // false. The null-invoice check below then handles that case by leaving the screen.
        if (getIntent() != null) {
            try {
                invoiceID = getIntent().getIntExtra("invoiceID", 0);
                isClicked = getIntent().getBooleanExtra("isClicked", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A missing invoice, for example for id 0, sends the user to the dashboard and finishes
        // before any listener is set, so the handlers below can assume invoice is non-null.
        invoice = Invoice.getInvoiceByID(invoiceID);
        if (invoice == null) {
            Intent intent = new Intent(this, ContractorDashBoardNew.class);
            startActivity(intent);
            this.finish();
            return;
        }
        if (invoice.getBooking() != null) {
            booking = invoice.getBooking();
        }
        // booking is still null at this point, so this check also catches an invoice whose
        // getBooking() returned null.
        if (booking == null) {
            Intent intent = new Intent(this, ContractorDashBoardNew.class);
            startActivity(intent);
            this.finish();
            return;
        }
        // Users whose account hides billing information from field workers are sent to the booking
        // details of the same booking instead. When no login user is available the screen is shown
        // as normal.
        if (MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
            Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
            intent.putExtra("bookingID", booking.getId());
            startActivity(intent);
            this.finish();
            return;
        }
        setSupportActionBar(myToolbar);
        Utils.setHardwareAcceleratedON(getWindow());
        // The default colour applies when the invoice type is null or not one of the five handled
        // cases. An exception while resolving a colour keeps whatever value was last assigned.
        color = ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimaryDark);
        try {
            if (invoice.getInvoice_type() != null) {
                switch (invoice.getInvoice_type()) {
                    case open:
                        color = ContextCompat.getColor(MainApplication.getContext(), R.color.invoice_open);
                        break;
                    case closed:
                        color = ContextCompat.getColor(MainApplication.getContext(), R.color.invoice_closed);
                        break;
                    case overdue:
                        color = ContextCompat.getColor(MainApplication.getContext(), R.color.invoice_overdue);
                        break;
                    case draft:
                        color = ContextCompat.getColor(MainApplication.getContext(), R.color.invoice_draft);
                        break;
                    case _void:
                        color = ContextCompat.getColor(MainApplication.getContext(), R.color.invoice_void_invoice);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value returned for the status colour is what the status bar is painted with.
        // Translucency is cleared and system-bar background drawing enabled first, because Android
        // applies setStatusBarColor only when both flags are in that state.
        int originalcolor = Utils.changeStatusBarColor(color);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(originalcolor);

        try {
            mPullRefreshScrollView.setColorSchemeColors(color);
            invoiceActivityActionbar.setBackgroundColor(color);
            myToolbar.setBackgroundColor(color);
            add_service.setTextColor(color);
            Utils.setBackgroundColor(tv_take_payment, color);
            Utils.setBackgroundColor(pb_take_payment, color);
            Utils.changeStatusBarColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Address edits made on another screen come back through this shared callback and redraw
        // only the customer name and address block, not prices or services.
        EditBookingCallBack.getInstance().setEditBookingListener(new EditBookingCallBack.EditAddressCallBack() {
            @Override
            public void onSuccessEditAddress(Booking booking) {
                refreshBookingAddress(booking);
            }
        });
        // The discussion screen is keyed by type "invoice" and this invoice's id, not by the
        // booking id.
        ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainApplication.isConnected) {
                    Intent intent = new Intent(MainApplication.sLastActivity, DiscussionBookingActivity.class);
                    intent.putExtra("type", "invoice");
                    intent.putExtra("type_id", invoiceID);
                    MainApplication.sLastActivity.startActivity(intent);
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        // Visibility of the payments card is decided once, here, from the invoice loaded at
        // creation. onResume and refreshBooking don't revisit it, so a first payment made from
        // this screen shows the card only after the activity is recreated.
        if (invoice.getPayments() != null && invoice.getPayments().size() > 0) {
            cvPayments.setVisibility(View.VISIBLE);
            cvPayments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InvoicesDetailesActivity.this, AllPaymentsActivity.class);
                    intent.putExtra("invoiceID", invoiceID);
                    startActivity(intent);
                }
            });
        } else {
            cvPayments.setVisibility(View.GONE);
        }
        // refundType 1 and the invoice id are passed to RefundActivity. As with payments, the
        // card's visibility is decided only here.
        if (invoice.getRefunds() != null && invoice.getRefunds().size() > 0) {
            cvRefunds.setVisibility(View.VISIBLE);
            cvRefunds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InvoicesDetailesActivity.this, RefundActivity.class);
                    intent.putExtra("refundType", 1);
                    intent.putExtra("invoiceId", invoice.getId());
                    startActivity(intent);
                }
            });
        } else {
            cvRefunds.setVisibility(View.GONE);
        }
        tvInvoiceNumber.setText(invoice.getInvoice_number());
        // The enum constant's name is shown with underscores removed before capitalization. For
        // example, _void is displayed from "void".
        if (invoice.getInvoice_type() != null) {
            tvInvoiceStatus.setText(Utils.capitalizeEachWord(invoice.getInvoice_type().name().replace("_", "")));
        }
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //Set Last Booking ID;
        SharedPreferenceConstant.clearSPLastBookingDetailsActivityNewBookingID(InvoicesDetailesActivity.this);
        SharedPreferenceConstant.setLastBookingDetailsActivityNewBookingID(InvoicesDetailesActivity.this, booking.getId());
        // Draws the customer name, address and booking number from the booking now held in the
        // field.
        setAddress(booking);
        // Tapping the booking number opens the booking details screen for the same booking without
        // finishing this one, so returning lands back here and onResume redraws.
        ll_bok_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainApplication.sLastActivity, BookingDetailesActivityNew.class);
                intent.putExtra("bookingID", booking.getId());
                startActivity(intent);
            }
        });
        // Decision order. Job requests can't be edited. If Utils.editRulesNew refuses, the user is
        // offered an access request instead. Otherwise AddServiceActivity opens, and when no
        // contractor services are cached locally they are first downloaded on a worker thread. The
        // result returns to onActivityResult under ADD_SERVICE_REQUEST_CODE.
        add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!booking.isJob_request()) {
                    if (Utils.editRulesNew(booking)) {
                        // A count of 0 means no contractor services are stored for the login user,
                        // so they are fetched before the add-service screen opens.
                        if (ContractorServices.getContractorServicesCount(MainApplication.getLoginUser()) != 0) {
                            try {
                                Intent intent = new Intent(add_service.getContext(), AddServiceActivity.class);
                                intent.putExtra("bookingId", booking.getId());
                                startActivityForResult(intent, ADD_SERVICE_REQUEST_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            if (MainApplication.isConnected) {
                                MsgWrapper.showRingProgress(pb_add_service, add_service);
                                // HelloActivity.saveContractorServices runs off the UI thread. The
                                // add-service screen is then launched on sLastActivity's UI thread
                                // without checking how many services were saved.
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
                        // Without edit rights, the access-request dialog gets the booking id. The
                        // refund button below passes an extra is_refund flag to the same dialog.
                        if (MainApplication.isConnected) {
                            try {
                                DialogAccessRequestConfirm accessRequestConfirm = new DialogAccessRequestConfirm();
                                Bundle bundle = new Bundle();
                                bundle.putInt("booking_id", booking.getId());
                                accessRequestConfirm.setArguments(bundle);
                                accessRequestConfirm.show(getSupportFragmentManager(), "AccessRequestConfirm");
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
        // The restricted notification "send_email" is sent before any check, so it is sent even
        // when a later check stops the action. Then job requests are refused, bookings that
        // BookingMultipleDays says can't be edited are refused, and Utils.allowCommunication
        // decides between the send-via chooser and the restricted-communication popup.
        tv_email_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    ContactBookingDetailsActivity.sendRestrictedNotification("send_email", booking.getId());
                    if (booking != null && !booking.isJob_request()) {
                        if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {
                            if (Utils.allowCommunication(booking)) {
                                showSelectSendInvoiceViaDialog(pb_email_invoice, tv_email_invoice);
                            } else {
                                ContactBookingDetailsActivity.showRestrictFieldworkerCommunicationPopup(MainApplication.getContext(), booking.getId());
                            }
                        } else {
                            try {
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.bookings_in_job_requests_can_not_be_edited), Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(3);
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

        // Only the connection is checked here. openPayForm picks the payment screen from the
        // user's gateway id, and servicesPrice disables this button once the rounded amount paid
        // reaches the rounded quote.
        tv_take_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    openPayForm();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });
        // A refund needs a connection, a non-job-request booking, visits that BookingMultipleDays
        // accepts and a positive paid amount. With edit rights AddRefundActivity opens under
        // request code 22, and onActivityResult shows its message. Without edit rights the
        // access-request dialog opens with is_refund set to 1.
        tv_add_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {

                    if (!booking.isJob_request()) {
                        if (BookingMultipleDays.canEditBookingIfVisitsIsAccepted(booking.getId())) {

                            // Matches servicesPrice, which disables this button when the paid
                            // amount is 0 or below. The dialog here covers a click that reaches
                            // the handler anyway.
                            if (booking.getPaid_amount() > 0) {
                                if (Utils.editRulesNew(booking)) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, AddRefundActivity.class);
                                    intent.putExtra("bookingID", booking.getId());
                                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                                    startActivityForResult(intent, 22);
                                } else {
                                    if (MainApplication.isConnected) {
                                        try {
                                            DialogAccessRequestConfirm accessRequestConfirm = new DialogAccessRequestConfirm();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("booking_id", booking.getId());
                                            bundle.putInt("is_refund", 1);
                                            accessRequestConfirm.setArguments(bundle);
                                            accessRequestConfirm.show(getSupportFragmentManager(), "AccessRequestConfirm");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                    } else {
                                        MsgWrapper.MsgInternetIsOfflineRequestAccess();
                                    }
                                }
                            } else {
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Alert), getResources().getString(R.string.invoice_have_no_payments));
                            }
                        } else {
                            try {
                                Snackbar snackbar = Snackbar.make(v, MainApplication.sLastActivity.getString(R.string.services_must_be_accepted), Snackbar.LENGTH_LONG).setDuration(4000);
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(3);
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
        // The dialog is seeded with the current invoice number. It reports the new value through
        // returnInvoiceNum, which sends it to the server with sendInvoiceNum.
        tv_change_invoice_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    if (!booking.isJob_request()) {

                        try {
                            EditInvNumDialog invNumDialog = new EditInvNumDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("inv_num", invoice.getInvoice_number());
                            invNumDialog.setArguments(bundle);
                            invNumDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "dialog");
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
        // Services and earnings are drawn here, but prices are left to onResume, which Android
        // runs right after onCreate and which also calls setContractorShareNew again.
        setServices();
        setContractorShareNew(booking);
        // Creation time in whole seconds since the epoch (milliseconds divided by 1000).
        date = (new Date().getTime()) / 1000;
        // Pull-to-refresh runs a full resync through updatedData, which stops the spinner when the
        // sync ends.
        mPullRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updatedData();
            }
        });
        // Posted to the view's message queue so the scroll runs after the pending layout, bringing
        // the page back to the top once the expanded services list has been measured.
        nestedScrollView.post(new Runnable() {
            public void run() {
                nestedScrollView.smoothScrollTo(0, 0);
                nestedScrollView.requestFocus();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invoice_details, menu);
        return true;
    }

    /**
     * The customer-billings item opens InvoicesActivity filtered by this booking's customer id,
     * with invoiceType "byCustomerId". When booking or customer is null nothing opens, but the
     * click is still reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_customer_billings:
                if (booking != null) {
                    if (booking.getCustomer() != null) {
                        Intent intent = new Intent(this, InvoicesActivity.class);
                        intent.putExtra("customer_id", booking.getCustomer().getId());
                        intent.putExtra("customer_name", customer_name);
                        intent.putExtra("invoiceType", "byCustomerId");
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Can be called from the earnings worker thread. The enabled state is computed and applied on
     * sLastActivity's UI thread, and when there is no last activity the button is left as it is.
     */
    private void assignInvoiceButtonState(ArrayList<BookingContractorPayment> bookingContractorPayments) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isEnable = checkAssignInvoiceButtonState(bookingContractorPayments);
                        if (tv_assign_invoice != null) {
                            tv_assign_invoice.setEnabled(isEnable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Assigning stays enabled unless some contractor payment has status "assigned" or "paid",
     * compared case-insensitively. For example, statuses pending and Paid give false, a single
     * pending gives true, and a null or empty list gives true.
     */
    private boolean checkAssignInvoiceButtonState(ArrayList<BookingContractorPayment> bookingContractorPayments) {
        if (bookingContractorPayments == null) {
            return true;
        }
        if (bookingContractorPayments.isEmpty()) {
            return true;
        } else {
            for (BookingContractorPayment bookingContractorPayment : bookingContractorPayments) {
                if (bookingContractorPayment.getContractor_invoice_status().equalsIgnoreCase("assigned")) {
                    return false;
                }
                if (bookingContractorPayment.getContractor_invoice_status().equalsIgnoreCase("paid")) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Fills the earnings card when the login user may see the field-worker share, and hides it
     * otherwise. Online, a worker thread fetches the share and the contractor payments, stores
     * both, and sums amount_paid. Offline, the sum comes from the payments already stored for the
     * booking. In both cases setContractorPayment shows the share and a paid status, and the
     * card's three buttons are wired. A null booking does nothing.
     */
    private void setContractorShareNew(Booking mBooking) {
        if (mBooking != null) {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isShow_fieldworker_share()) {
                if (MainApplication.isConnected) {
                    //Show assign invoice button based on allow_assign_invoice and booking
                    if (!booking.isJob_request() && (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().isAllow_assign_invoice()))
                        tv_assign_invoice.setVisibility(View.VISIBLE);
                    else
                        tv_assign_invoice.setVisibility(View.GONE);
                    // The card is shown before the request starts, so it shows the previous values
                    // until setContractorPayment posts the new ones.
                    cv_my_earnings.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Blocking network call, which is why this runs on its own thread. A
                            // null response or a non-success type leaves the card unchanged.
                            BookingContractorPaymentResponse bookingContractorPaymentResponse = RequestWrapper.getBookingContractorPayment(mBooking.getId());
                            if (bookingContractorPaymentResponse != null) {
                                if (bookingContractorPaymentResponse.getType() != null) {
                                    switch (bookingContractorPaymentResponse.getType()) {
                                        case success:
                                            try {
                                                if (bookingContractorPaymentResponse.getContractorShare() != null) {
                                                    // The share is written both to the stored Booking
                                                    // row and to the in-memory booking, because
                                                    // setContractorPayment reads it back from
                                                    // booking.getmContractor_share() instead of from the
                                                    // response.
                                                    Booking.updateBookingContractorShare(mBooking.getId(), bookingContractorPaymentResponse.getContractorShare().getContractor_share());
                                                    //Update booking contractor share
                                                    booking.setmContractor_share(bookingContractorPaymentResponse.getContractorShare().getContractor_share());
                                                    share_amount = bookingContractorPaymentResponse.getContractorShare().getContractor_share();
                                                    // Stored payments for this booking are deleted
                                                    // before the fresh ones are saved with its id, so
                                                    // repeated refreshes replace the rows rather than
                                                    // adding duplicates, and offline mode later sums the
                                                    // latest list.
                                                    BookingContractorPayment.delete(mBooking.getId());
                                                    assignInvoiceButtonState(bookingContractorPaymentResponse.getContractorShare().getContractor_payments() != null ? new ArrayList<BookingContractorPayment>(bookingContractorPaymentResponse.getContractorShare().getContractor_payments()) : null);
                                                    List<BookingContractorPayment> bookingContractorPaymentList = bookingContractorPaymentResponse.getContractorShare().getContractor_payments();
                                                    // Example: payments with amount_paid 30 and 20 give
                                                    // total_paid 50, which against a share of 100 shows
                                                    // a partial payment.
                                                    float total_paid = 0;
                                                    if (bookingContractorPaymentList != null) {
                                                        ArrayList<BookingContractorPayment> bookingContractorPayments = new ArrayList<>(bookingContractorPaymentResponse.getContractorShare().getContractor_payments());
                                                        if (!bookingContractorPayments.isEmpty()) {
                                                            for (BookingContractorPayment bookingContractorPayment : bookingContractorPayments) {
                                                                bookingContractorPayment.setBooking_id(mBooking.getId());
                                                                BookingContractorPayment.save(bookingContractorPayment);
                                                                total_paid += bookingContractorPayment.getAmount_paid();
                                                            }
                                                        }
                                                    }
                                                    setContractorPayment(total_paid);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }).start();
                } else {
                    // Offline path: sums amount_paid over the rows stored by the last online
                    // fetch. With no stored rows the total is 0, which shows not paid.
                    double total_paid = 0;
                    List<BookingContractorPayment> bookingContractorPayments = BookingContractorPayment.getBookingContractorPayment(mBooking.getId());
                    if (bookingContractorPayments != null && !bookingContractorPayments.isEmpty()) {
                        for (BookingContractorPayment bookingContractorPayment : bookingContractorPayments) {
                            total_paid += bookingContractorPayment.getAmount_paid();
                        }
                    } else {
                        // An empty list still goes to assignInvoiceButtonState, which enables the
                        // assign button for it.
                        bookingContractorPayments = new ArrayList<>();
                    }
                    assignInvoiceButtonState(new ArrayList<>(bookingContractorPayments));
                    setContractorPayment(total_paid);
                }
                // Listeners are set on every call, replacing the ones from the previous call, and
                // they read booking and share_amount when clicked rather than when set.
                try {
                    if (tv_breakdown != null) {
                        tv_breakdown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainApplication.sLastActivity, BreakDownPaymentsActivity.class);
                                intent.putExtra("booking_id", booking.getId());
                                intent.putExtra("share_amount", share_amount);
                                MainApplication.sLastActivity.startActivity(intent);
                            }
                        });
                    }
                    if (tv_payment_terms != null) {
                        tv_payment_terms.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPaymentTerms();
                            }
                        });
                    }
                    if (tv_assign_invoice != null) {
                        tv_assign_invoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MainApplication.isConnected) {
                                    Intent intent = new Intent(MainApplication.sLastActivity, AssignInvoiceActivity.class);
                                    intent.putExtra("booking_id", booking.getId());
                                    startActivity(intent);
                                } else {
                                    MsgWrapper.MsgNoInternetConnection();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hiddenBookingContractorShare();
            }
        }
    }

    /**
     * Runs only while this activity is still the last one, and on its UI thread. The share is
     * re-read from the booking. The status then follows a ladder: 0 gives not paid, between 0 and
     * the share gives partial, and at or above the share gives fully paid. With share 100, paid 0
     * is not paid, 40 is partial, and 100 or 120 is fully paid. A share of 0 with paid 0 shows not
     * paid because the first test wins. A negative total matches no branch and leaves the previous
     * text.
     */
    private void setContractorPayment(double total_paid) {
        if (MainApplication.sLastActivity != null) {
            if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (booking != null) {
                                share_amount = booking.getmContractor_share();
                                String share_amount_str = Utils.setCurrency() + Utils.precision.format(share_amount);
                                tv_share_amount.setText(share_amount_str);
                                if (total_paid == 0) {
                                    tv_share_status.setText(getString(R.string.not_paid));
                                } else if (total_paid > 0 && total_paid < share_amount) {
                                    tv_share_status.setText(getString(R.string.partial_payment));
                                } else if (total_paid >= share_amount) {
                                    tv_share_status.setText(getString(R.string.fully_paid));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the earnings card on the UI thread, and only while this activity is still
     * sLastActivity.
     */
    private void hiddenBookingContractorShare() {
        if (MainApplication.sLastActivity != null) {
            if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cv_my_earnings.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * When the booking has no services the list is emptied and any earlier adapter is refreshed.
     * Otherwise it copies the services into bookingServiceList, cleared first so repeated calls
     * don't duplicate rows, and attaches a new adapter. setExpanded(true) makes the list measure
     * all its rows so it scrolls with the page.
     */
    private void setServices() {
        bookingServiceList.clear();
        if (booking.getBookingService() != null) {
            if (booking.getBookingService().size() > 0) {
                bookingServiceList.addAll(booking.getBookingService());
                invoiceServicesListAdapter =
                        new BookingDetailsBillingServicesListBaseAdapter(InvoicesDetailesActivity.this, getSupportFragmentManager()
                                , bookingServiceList, booking);
                rv_services.setAdapter(invoiceServicesListAdapter);
                rv_services.setExpanded(true);
            }
        }
        if (bookingServiceList.isEmpty() && invoiceServicesListAdapter != null) {
            invoiceServicesListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the customer block from the booking's customer. Utils.addressRules decides how much
     * is shown: with it, the unit, street number, street, full name and locality; without it, only
     * the first name and the suburb, postcode and state. The name is also kept in the
     * customer_name field.
     */
    private void setAddress(Booking booking) {
        StringBuilder addressStr = new StringBuilder();
        customer_name = "";
        /*Customer Name and Address*/
        if (booking != null && booking.getCustomer() != null) {
            if (Utils.addressRules(booking)) {
                // Each part is appended only when it is not blank, each with its own separator.
                // For example, unit U, number N, street S, suburb B, postcode P and state T give
                // "U, N S \nB P T ", with the trailing spaces kept.
                if (booking.getCustomer().getUnit_lot_number() != null && !booking.getCustomer().getUnit_lot_number().trim().equalsIgnoreCase("")) {
                    addressStr.append(booking.getCustomer().getUnit_lot_number());
                    addressStr.append(", ");
                }
                if (booking.getCustomer().getStreet_number() != null && !booking.getCustomer().getStreet_number().trim().equalsIgnoreCase("")) {
                    addressStr.append(booking.getCustomer().getStreet_number());
                    addressStr.append(" ");
                }
                if (booking.getCustomer().getStreet_address() != null && !booking.getCustomer().getStreet_address().trim().equalsIgnoreCase("")) {
                    addressStr.append(booking.getCustomer().getStreet_address());
                    addressStr.append(" \n");
                }
                customer_name = booking.getCustomer().getName();
            } else {
                customer_name = booking.getCustomer().getFirst_name1();
            }
            // The suburb, postcode and state are appended in both cases, each followed by a space.
            if (booking.getCustomer().getSuburb() != null && !booking.getCustomer().getSuburb().trim().equalsIgnoreCase("")) {
                addressStr.append(booking.getCustomer().getSuburb());
                addressStr.append(" ");
            }
            if (booking.getCustomer().getPostcode() != null && !booking.getCustomer().getPostcode().trim().equalsIgnoreCase("")) {
                addressStr.append(booking.getCustomer().getPostcode());
                addressStr.append(" ");
            }
            if (booking.getCustomer().getState() != null && !booking.getCustomer().getState().trim().equalsIgnoreCase("")) {
                addressStr.append(booking.getCustomer().getState());
                addressStr.append(" ");
            }
            // When the booking or customer is null the address keeps its previous text, while the
            // name below is set to empty.
            tv_booking_address.setText(addressStr.toString());
        }
        tv_customer_name.setText(customer_name);
        tvBookingNum.setText(booking.getBooking_num());
    }

    /**
     * Reloads the invoice and booking so changes made on payment, refund or service screens show
     * up. A vanished invoice or booking sends the user to the dashboard. It then redraws prices
     * and requests earnings again, and updatedData calls this method directly after a sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        invoice = Invoice.getInvoiceByID(invoiceID);
        if (invoice != null) {
            booking = invoice.getBooking();
            if (booking == null) {
                Intent intent = new Intent(this, ContractorDashBoardNew.class);
                startActivity(intent);
                this.finish();
                return;
            }
            // Resets the flag read from the intent each time the screen comes back to the front.
            isClicked = false;
            servicesPrice();
            setContractorShareNew(booking);
        } else {
            Intent intent = new Intent(this, ContractorDashBoardNew.class);
            startActivity(intent);
            this.finish();
            return;
        }
    }

    /**
     * The text is white in both states. The disabled background is the status colour with alpha 50
     * out of 255, about a fifth of full opacity, so the button looks faded but keeps its hue.
     */
    private void setColorEnableDisable(boolean isEnable) {
        tv_take_payment.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
        if (isEnable) {
            tv_take_payment.setBackground(Utils.setBackgroundColor(color));
        } else {
            tv_take_payment.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
        }
    }

    /**
     * Runs Utils.getSyncData on a worker thread. Then, on the UI thread, it repeats onResume
     * (reload and redraw) and the earnings request, but only while this activity is still
     * sLastActivity. A JSON parse failure also shows the server-error message. The refresh spinner
     * is stopped on failure and again after the normal path.
     */
    public void updatedData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.getSyncData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (MainApplication.sLastActivity instanceof InvoicesDetailesActivity) {
                                onResume();
                                setContractorShareNew(booking);
                            }
                        }
                    });
                } catch (JsonSyntaxException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    dismissPullToRefresh();
                    showMsg();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    dismissPullToRefresh();
                }
                dismissPullToRefresh();
            }
        }).start();
    }

    /**
     * Requests are handled in order. Added or edited services reload the booking, 368 goes to the
     * change-status dialog, a successful payment (11) or refund (22) shows a message, and 127
     * triggers a resync. Android calls onResume after this, which reloads the invoice and booking
     * once more.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For added or edited services, the result's bookingId reloads the booking from the
        // database. An id of 0 keeps the current booking, and refreshBooking then redraws the
        // address, services and prices.
        if ((requestCode == ADD_SERVICE_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            int booking_id = data.getIntExtra("bookingId", 0);
            if (booking_id != 0) {
                booking = Booking.getByID(booking_id);
            }
            if (booking != null) {
                refreshBooking(booking);
            }
        } else if ((requestCode == EDIT_SERVICE_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            int booking_id = data.getIntExtra("bookingId", 0);
            if (booking_id != 0) {
                booking = Booking.getByID(booking_id);
            }
            if (booking != null) {
                refreshBooking(booking);
            }
        } else if (requestCode == 368) {
            if (changeStatusDialogFragment instanceof ChangeStatusBookingDetailsDialog) {
                changeStatusDialogFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == RESULT_OK) {
            // Request code 11 is shared by every payment screen that openPayForm and its choosers
            // open. The amount extra is parsed as a float for the success message, and
            // servicesPrice redraws right away so the take-payment button reflects the new paid
            // amount.
            if (requestCode == 11) {
                final String pay_amount = data.getStringExtra("amount");
                final String paymentType = data.getStringExtra("paymentType");
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSuccess", true);
                                bundle.putBoolean("isMsgWrapper", true);
                                bundle.putString("type", "Done");
                                bundle.putString("message", "" + paymentType + " " + getString(R.string.payment_of_) + " " + Utils.setCurrency() + Utils.precision.format(Float.parseFloat(pay_amount)) + "  " + getString(R.string.was_successfully) + " ");
                                General_dialog general_dialog = new General_dialog();
                                general_dialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "checkout");
                                general_dialog.setArguments(bundle);

                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                }
                servicesPrice();
            } else if (requestCode == 22) {
                // Request code 22 comes from AddRefundActivity, and its "message" extra is shown
                // as a success alert.
                String msg = data.getStringExtra("message");
                MsgWrapper.showAlertDialog(getString(R.string.Success), msg, this);
            }
        }
        // Checked outside the chain above, so a result for code 127 with RESULT_OK passes through
        // the RESULT_OK branch, which matches nothing, and then reaches this resync.
        if (requestCode == 127 && resultCode == RESULT_OK) {
            updatedData();
        }
    }

    /**
     * Called by EditInvNumDialog with the typed number. The dialog is passed along so
     * sendInvoiceNum can drive its progress ring, error text and dismissal.
     */
    @Override
    public void returnInvoiceNum(String invNum,final  EditInvNumDialog dialog) {
        sendInvoiceNum(invNum, invoiceID,dialog);
    }

    /**
     * Posts the generic server-error message to the UI thread, so worker threads can call it.
     */
    public void showMsg() {
        runOnUiThread(new Runnable() {
            public void run() {
                MsgWrapper.MsgWrongFromServer();
            }
        });
    }

    /**
     * Sends the new number for invoiceID on a worker thread while the dialog's save button shows a
     * progress ring. On success the returned bookings are saved, and only when at least one comes
     * back does the local invoice number change and a snackbar show the server's message. On a
     * server error the message is written into the dialog. On an exception the dialog is closed
     * and the generic error is shown.
     */
    public void sendInvoiceNum(final String myString, final int invoiceID, final EditInvNumDialog dialog) {
        new Thread(new Runnable() {
            public void run() {
                MsgWrapper.showRingProgress(dialog.progressBar3, dialog.tv_save);
                try {
                    EditInvoiceNumResposne editInvoiceNumResposne = RequestWrapper.getEditInvoiceNum(myString, invoiceID);
                    if (editInvoiceNumResposne != null)
                        switch (editInvoiceNumResposne.getType()) {
                            case success:
                                ArrayList<Booking> bookings = editInvoiceNumResposne.getResultAllBookingObject().getBookings();
                                // An empty or null bookings list skips both the local save and the
                                // on-screen update, so the displayed number stays unchanged.
                                if (bookings != null && bookings.size() > 0) {
                                    Booking.saveBookings(bookings);
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Updates only the in-memory invoice. The stored
                                                // copy comes from the saved bookings, which onResume
                                                // reloads.
                                                invoice.setInvoice_number(myString);
                                                tvInvoiceNumber.setText(invoice.getInvoice_number());
                                                Snackbar.make(tvBack, editInvoiceNumResposne.getMessage(), Snackbar.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                                break;
                            // The ring is dismissed and the server's message is placed in the
                            // dialog's tv_error through showMessage.
                            case error:
                                MsgWrapper.dismissRingProgress(dialog.progressBar3,dialog.tv_save);
                                showMessage(editInvoiceNumResposne.getMessage(), dialog);
                                return;
                            default:
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                break;
                        }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                    showMsg();
                }
                // After any path other than a server error that doesn't throw out of the thread,
                // one more dismiss of the dialog is queued on the UI thread.
                if (MainApplication.sLastActivity != null) {
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread so the sync worker in updatedData can stop the spinner.
     */
    public void dismissPullToRefresh() {
        runOnUiThread(new Runnable() {
            public void run() {
                mPullRefreshScrollView.setRefreshing(false);
            }
        });
    }

    /**
     * Writes the error into the dialog's own error view on the UI thread. Exceptions are recorded
     * rather than thrown, so a dialog that is already gone doesn't stop the caller.
     */
    public void showMessage(final String msg, final EditInvNumDialog dialog) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    dialog.tv_error.setText(msg);
                    dialog.tv_error.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Only request code 4 is handled. Unless exactly one result came back and it is granted, a
     * dialog built from the permission-denied strings is shown. A cancelled request gives empty
     * arrays, which also counts as denied, and a grant needs no action here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    try {
                        new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.permission_is_denied))
                                .setMessage(getString(R.string.msgWrapper_grant_call_access_goto) + getString(R.string.app_name) + getString(R.string.permissions))
                                .setCancelable(true)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(R.drawable.ic_notification)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
    }

    /**
     * Contactable callback from a contact picker. It opens CustomersSignature with the contact's
     * id and name and the booking id.
     */
    @Override
    public void customerContactId(int id, String groupName) {
        Intent intent = new Intent(this, CustomersSignature.class);
        intent.putExtra("customerName", groupName);
        intent.putExtra("customerContactId", id);
        intent.putExtra("booking_id", booking.getId());
        startActivity(intent);
    }

    /**
     * Two-step chooser. The first list picks email (index 0) or SMS (index 1), which reaches
     * sendInvoiceAction as which. The second picks the recipient when more than one is available.
     * Exceptions are only printed, so a failure leaves no dialog open.
     */
    private void showSelectSendInvoiceViaDialog(ProgressBar pb_action, TextView tv_action) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.send_invoice_via));
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(getString(R.string.send_via_email));
            arrayList.add(getString(R.string.send_via_SMS));
            // set the custom layout

            builder.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_selectable_list_item,
                    arrayList), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, final int which) {
                    try {
                        ArrayList<String> customerContactNames = new ArrayList<>();
                        ArrayList<CustomerContact> customerContacts = null;
                        // The recipients are the customer's contacts with the booking customer
                        // inserted at position 0 as a synthetic contact. Inserting it into both
                        // lists keeps the picker's index in step with customerContacts.
                        if (booking.getCustomer() != null) {
                            if (booking.getCustomer().getCustomerContacts() != null) {
                                customerContacts = new ArrayList<>(booking.getCustomer().getCustomerContacts());
                                for (CustomerContact contact : customerContacts) {
                                    String name = contact.getFirst_name() + " " + contact.getLast_name();
                                    customerContactNames.add(name);
                                }
                            } else {
                                customerContacts = new ArrayList<>();
                            }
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
                            // -1 marks the customer's own details. getEmailContent leaves out
                            // customer_contact_id for it, and getSmsInvoice passes -1 through to
                            // the SMS dialog.
                            customerContact.setId(-1);
                            customerContacts.add(0, customerContact);
                            customerContactNames.add(0, booking.getCustomer().getName());
                        }
                        // When the customer is the only entry the action runs straight away. For
                        // example, a customer with no contacts gives one name, so no picker is
                        // shown. When the booking has no customer both lists stay empty and the
                        // else branch opens a picker with no entries.
                        if (customerContactNames.size() == 1) {
                            if (customerContacts != null) {
                                if (customerContacts.size() != 0) {
                                    sendInvoiceAction(which, customerContacts.get(0), pb_action, tv_action);
                                }
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(InvoicesDetailesActivity.this);
                            builder.setTitle(getString(R.string.select_customer));
                            final ArrayList<CustomerContact> finalCustomerContacts = customerContacts;
                            builder.setAdapter(new ArrayAdapter<String>(InvoicesDetailesActivity.this, R.layout.simple_selectable_list_item,
                                    customerContactNames), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which1) {
                                    if (finalCustomerContacts != null) {
                                        // which is the send-via choice from the outer dialog and
                                        // which1 is the picked contact. Both lists were built in
                                        // the same order, so the index selects the matching
                                        // contact.
                                        sendInvoiceAction(which, finalCustomerContacts.get(which1), pb_action, tv_action);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                        // The outer chooser is dismissed after the inner picker is shown or the
                        // action has started.
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the chooser index: 0 sends by email and 1 by SMS, while any other value does nothing.
     * Both senders drive the email button's own progress views.
     */
    private void sendInvoiceAction(int action_type, CustomerContact customerContact, ProgressBar pb_action, TextView tv_action) {
        switch (action_type) {
            case 0: // Send via Email
                getEmailContent(customerContact);
                break;
            case 1: //Send via Sms
                getSmsInvoice(customerContact);
                break;
        }
    }

    /**
     * Runs on a worker thread. It posts the type, invoice id, customer id and, for a real contact,
     * customer_contact_id to RequestWrapper.getEmailContent while the email button shows a
     * progress ring. An authorised response that carries a message is shown as an error. Otherwise
     * its result object (to, cc, subject, body and attachment paths) goes to SendEmailActivity.
     */
    public void getEmailContent(final CustomerContact customerContact) {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgWrapper.showRingProgress(pb_email_invoice, tv_email_invoice);
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        formBuilder.add("type", "invoice");
                        formBuilder.add("id", "" + booking.getInvoices().getId());
                        formBuilder.add("customer_id", "" + booking.getCustomer().getId());
                        if (customerContact.getId() != -1)
                            formBuilder.add("customer_contact_id", "" + customerContact.getId());
                        EmailResponse response = RequestWrapper.getEmailContent(formBuilder);
                        if (response != null && response.getAuthrezed()) {
                            if (response.getMsg() != null) {
                                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
                            } else if (response.getResultObject() != null) {
                                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                EmailResponse.ResultObject resultObject = response.getResultObject();
                                String to = resultObject.getTo();
                                String subject = resultObject.getSubject();
                                String body = resultObject.getBody();
                                String fullPath = resultObject.getAttachment_full_path();
                                String path = resultObject.getAttachment();
                                String cc = resultObject.getCc();

                                Intent intent = new Intent(InvoicesDetailesActivity.this, SendEmailActivity.class);
                                intent.putExtra("invoiceID", booking.getInvoices().getId());
                                intent.putExtra("path", path);
                                intent.putExtra("fullPath", fullPath);
                                intent.putExtra("to", to);
                                intent.putExtra("cc", cc);
                                intent.putExtra("body", body);
                                intent.putExtra("subject", subject);
                                // The display name is built from the chosen contact, which for the
                                // customer entry uses the first and last name copied at the top of
                                // the chooser.
                                intent.putExtra("toName", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                intent.putExtra("type", "invoice");
                                startActivity(intent);
                            } else {
                                MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                showMsg();
                            }
                        } else {
                            MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                            showMsg();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                        showMsg();
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Fetches the "send_invoice" SMS template for this invoice on a worker thread. When the
     * template text is non-empty, SMSToCustomerDialog opens with the contact's phone and mobile
     * numbers, the customer id and avatar, the contact id (-1 for the customer), the booking id as
     * item_id with item_type "invoice", and the template as msg.
     */
    private void getSmsInvoice(CustomerContact customerContact) {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MsgWrapper.showRingProgress(pb_email_invoice, tv_email_invoice);
                        MsgResponse msgResponse = RequestWrapper.getSmsTemplate("invoice", booking.getInvoices().getId(), "send_invoice");
                        // All four conditions must hold before the dialog opens. Otherwise the
                        // ring is dismissed and the generic error is shown.
                        if (msgResponse != null && msgResponse.isSuccess() && msgResponse.getMessage() != null && !msgResponse.getMessage().equalsIgnoreCase("")) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone1", customerContact.getPhone1());
                                        bundle.putString("mobile1", customerContact.getMobile1());
                                        bundle.putString("mobile2", customerContact.getMobile2());
                                        bundle.putString("mobile3", customerContact.getMobile3());
                                        bundle.putInt("customer_id", booking.getCustomer().getId());
                                        bundle.putInt("customer_contact_id", customerContact.getId());
                                        bundle.putString("customer_Name", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                                        bundle.putString("customer_avatar", booking.getCustomer().getCustomer_avatar());
                                        bundle.putInt("item_id", booking.getId());
                                        bundle.putString("item_type", "invoice");
                                        bundle.putString("msg", msgResponse.getMessage());
                                        SMSToCustomerDialog smsToCustomerDialog = new SMSToCustomerDialog();
                                        smsToCustomerDialog.setArguments(bundle);
                                        smsToCustomerDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "smsToCustomerDialog");
                                        MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                                    }
                                }
                            });
                        } else {
                            MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                            showMsg();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MsgWrapper.dismissRingProgress(pb_email_invoice, tv_email_invoice);
                        showMsg();
                    }
                }
            }).start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Chooses the payment screen from the login user's gateway_payment_id, which is 0 when there
     * is no user. 0 opens manual AddPaymentActivity with the booking and invoice ids. Ids 3, 5, 6
     * and 8 open their gateway activities and 7 opens a three-way chooser, each only when the user
     * has a non-empty public API key. Any other id, or a listed id without a key, goes to
     * showSelectPayMethod. Every screen uses request code 11 so onActivityResult handles the
     * outcome in one place.
     */
    private void openPayForm() {
        int gateway_payment_id;
        if (MainApplication.getLoginUser() != null)
            gateway_payment_id = MainApplication.getLoginUser().getGateway_payment_id();
        else
            gateway_payment_id = 0;
        if (gateway_payment_id == 0) {
            Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
            intent.putExtra("bookingID", booking.getId());
            intent.putExtra("invoiceID", booking.getInvoices().getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 3 && (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentEWayActivity.class);
            intent.putExtra("bookingID", booking.getId());
            intent.putExtra("invoiceID", booking.getInvoices().getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 5 &&
                (MainApplication.getLoginUser().getPublicAPIKey() != null
                        && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentStripe.class);
            intent.putExtra("bookingID", booking.getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 7 &&
                (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            showMethodWhenOpenSquareWebView();
        } else if (gateway_payment_id == 6 &&
                (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentWePayActivity.class);
            intent.putExtra("bookingID", booking.getId());
            startActivityForResult(intent, 11);
        } else if (gateway_payment_id == 8 &&
                (MainApplication.getLoginUser().getPublicAPIKey() != null && !MainApplication.getLoginUser().getPublicAPIKey().equalsIgnoreCase(""))) {
            Intent intent = new Intent(MainApplication.sLastActivity, TakePaymentAuthorizeNetActivity.class);
            intent.putExtra("bookingID", booking.getId());
            startActivityForResult(intent, 11);
        } else {
            // Reached for unlisted ids and for listed ids without a key. For example, id 5 with an
            // empty key opens the two-option chooser, where card processing takes the web view
            // path because 5 is not 10.
            showSelectPayMethod(gateway_payment_id);
        }
    }

    /**
     * Built and shown on sLastActivity's UI thread. Option 0 opens TakePaymentPayPalActivity for
     * gateway id 10 and TakePaymentWebViewActivity for any other id. Option 1 is manual entry with
     * booking and invoice ids. All options use request code 11, and cancel only closes the dialog.
     */
    private void showSelectPayMethod(final int gateway_payment_id) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CharSequence[] items = {getString(R.string.card_processing),
                            getString(R.string.other_payment_methods)};
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setTitle(getString(R.string.select_payment_method));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    try {
                                        if (gateway_payment_id == 10) {
                                            final Intent intentPaypal = new Intent(MainApplication.sLastActivity, TakePaymentPayPalActivity.class);
                                            intentPaypal.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intentPaypal, 11);
                                        } else {
                                            final Intent intentWeb = new Intent(MainApplication.sLastActivity, TakePaymentWebViewActivity.class);
                                            intentWeb.putExtra("bookingID", booking.getId());
                                            startActivityForResult(intentWeb, 11);
                                        }
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    try {
                                        final Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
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
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Three-way chooser used for gateway 7: a web view checkout, a point-of-sale activity and
     * manual entry. Each option starts its screen under request code 11 before dismissing the
     * dialog.
     */
    private void showMethodWhenOpenSquareWebView() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final CharSequence[] items = {getString(R.string.payment_method_square),
                            getString(R.string.point_of_sale),
                            getString(R.string.other_payment_methods)};
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                    builder.setTitle(getString(R.string.select_payment_method));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    try {
                                        final Intent intentWeb = new Intent(MainApplication.sLastActivity, TakePaymentSquareWebViewActivity.class);
                                        intentWeb.putExtra("bookingID", booking.getId());
                                        startActivityForResult(intentWeb, 11);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1:
                                    try {
                                        final Intent intentSquare = new Intent(MainApplication.sLastActivity, TakePaymentSquareActivity.class);
                                        intentSquare.putExtra("bookingID", booking.getId());
                                        startActivityForResult(intentSquare, 11);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    try {
                                        final Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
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
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                        }
                    });
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Redraws the whole price breakdown from the booking. It computes the unapproved payment and
     * refund sums, the sub-total label with the minimum-price rule, tax lines, paid, total,
     * balance, refunds, tips and surcharges, shows each optional row only for positive amounts,
     * and enables take-payment while the rounded paid amount is below the rounded quote.
     */
    private void servicesPrice() {

        double discount_included = booking.getDiscount_included();

        double call_out_fee = booking.getCall_out_fee();

        double cancellation_fee = booking.getCancellation_fee();

        double tip_amount = booking.getTotal_tip_amount();

        double surcharge_amount = booking.getTotal_surcharge_amount();

        // Unapproved refunds count their amount plus refunded tip. For example, refunds of (20, 2)
        // and (5, 0) give 27.
        List<Refunds> refundses = Refunds.getUnapprovedRefundsByBookingID(booking.getId());

        double unApprove_refunds = 0;

        if (refundses != null && !refundses.isEmpty()) {

            for (Refunds refunds : refundses) {

                unApprove_refunds += refunds.getAmount() + refunds.getRefund_tip();
            }
        }

        // Unapproved payments count amount plus tip plus surcharge. For example, payments of (50,
        // 5, 1) and (20, 0, 0) give 76.
        List<Payments> payments = Payments.getUnapprovedPaymentsByBookingID(booking.getId());

        double unApprove_amount = 0;

        if (payments != null && !payments.isEmpty()) {

            for (Payments payment : payments) {

                unApprove_amount += payment.getAmount() + payment.getTip_amount() + payment.getSurcharge_amount();
            }
        }

        // A null status stops here, leaving every label and button state from the previous draw
        // even though the sums above were computed.
        if (booking.getStatus() == null) {
            return;
        }

        double total = 0.0;
        String subTotal = "";

        // Both branches compute the same values and differ only in the formatter used for the
        // min-price label. The sub-total label shows the service sub-total, raised to the minimum
        // price when considerMinPrice is set and the sub-total is at or below it. total then
        // switches to the quote. For example, sub-total 80, min price 100 and considered give a
        // label of 100 with the min-price row shown, and a quote of 110 then becomes total.
        if (booking.isSyncStatus()) {

            total = booking.getSub_total();

            if (booking.getSub_total() <= booking.getMinPrice()
                    && booking.getConsiderMinPrice()) {
                total = booking.getMinPrice();
                subTotal = Utils.setCurrency() + CustomerUtils.precision.format(booking.getMinPrice());
                tv_MinPrice.setText(subTotal);
                // The min-price row is hidden when the minimum is 0. For example, sub-total 0 and
                // min price 0 with the flag set take this branch but keep the row hidden.
                if (booking.getMinPrice() > 0) {
                    ll_minPrice.setVisibility(View.VISIBLE);
                } else {
                    ll_minPrice.setVisibility(View.GONE);
                }
            } else {
                ll_minPrice.setVisibility(View.GONE);
            }
            subTotal = Utils.setCurrency() + Utils.precision.format(total);

            // From here on total is the quote, not the sub-total. The total label, tempTotal and
            // the take-payment check all use this value.
            total = booking.getQoute();

        } else {

            total = booking.getSub_total();

            if (booking.getSub_total() <= booking.getMinPrice()
                    && booking.getConsiderMinPrice()) {
                total = booking.getMinPrice();
                subTotal = Utils.setCurrency() + Utils.precision.format(booking.getMinPrice());
                tv_MinPrice.setText(subTotal);
                if (booking.getMinPrice() > 0) {
                    ll_minPrice.setVisibility(View.VISIBLE);
                } else {
                    ll_minPrice.setVisibility(View.GONE);
                }
            } else {
                ll_minPrice.setVisibility(View.GONE);
            }
            subTotal = Utils.setCurrency() + Utils.precision.format(total);

            total = booking.getQoute();

        }
        tempTotal = total;

        ArrayList<BookingDifferentTaxRate> differentTaxRates = null;

        // Tax lines are built only for a non-empty rate list. Each rate gives a label line with
        // its rate (getName formatted as a number) in parentheses, and its currency value on the
        // matching line of the second view. Lines are joined by newlines with none after the last,
        // so two rates give two aligned lines. The label wording depends on the user's include_tax
        // flag.
        if (booking.getDifferent_tax_rate() != null) {

            differentTaxRates = new ArrayList<>(booking.getDifferent_tax_rate());

            if (!differentTaxRates.isEmpty()) {

                ll_tax.setVisibility(View.VISIBLE);

                StringBuilder builder = new StringBuilder();

                StringBuilder taxValues = new StringBuilder();

                String inCludeTax;

                if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isInclude_tax()) {
                    inCludeTax = getString(R.string.include_tax);
                } else {
                    inCludeTax = getString(R.string.total_tax_with);
                }

                for (int i = 0; i < differentTaxRates.size(); i++) {
                    builder.append(inCludeTax);
                    builder.append("(");
                    builder.append(Utils.precision.format(differentTaxRates.get(i).getName()));
                    builder.append("%)");

                    taxValues.append(Utils.setCurrency());
                    taxValues.append(Utils.precision.format(differentTaxRates.get(i).getValue()));


                    if (i < differentTaxRates.size() - 1) {
                        builder.append("\n");
                        taxValues.append("\n");
                    }
                }

                tv_GST_name.setText(builder);
                tv_GST.setText(taxValues);

            } else {
                ll_tax.setVisibility(View.GONE);
            }
        } else {
            ll_tax.setVisibility(View.GONE);
        }

        // The balance comes entirely from Booking.getBalanceDue. The unapproved sums above are
        // shown separately and are not used here.
        double balance_due = Booking.getBalanceDue(booking);

        // Tip and surcharge are added to both the paid and the total labels. For example, paid
        // 100, tip 10, surcharge 3 and quote 200 give a paid label of 113 and a total label of
        // 213.
        String paid_amount = Utils.setCurrency() + Utils.precision.format(booking.getPaid_amount() +
                tip_amount + surcharge_amount);

        String discount = Utils.setCurrency() + Utils.precision.format(discount_included);

        // sub_total feeds tv_total, while subTotal from the sub-total step feeds tv_sub_total.
        String sub_total = Utils.setCurrency() + Utils.precision.format(total + tip_amount + surcharge_amount);

        String balance_due_total = Utils.setCurrency() + Utils.precision.format(balance_due);

        String call_out_fee_str = Utils.setCurrency() + Utils.precision.format(call_out_fee);

        String cancellation_fee_str = Utils.setCurrency() + Utils.precision.format(cancellation_fee);

        // The refund row shows refunds plus refunded tips, and the same sum decides the row's
        // visibility below.
        String refundTotal = Utils.setCurrency() + Utils.precision.format(booking.getRefund() + booking.getTotal_tip_refund());

        String unApprove_amount_str = Utils.setCurrency() + Utils.precision.format(unApprove_amount);

        String promo_str = Utils.setCurrency() + Utils.precision.format(booking.getReferral_code_discount());

        String unApprove_refunds_str = Utils.setCurrency() + Utils.precision.format(unApprove_refunds);

        String tip_amount_str = Utils.setCurrency() + Utils.precision.format(tip_amount);

        String surcharge_amount_str = Utils.setCurrency() + Utils.precision.format(surcharge_amount);

        tv_promo.setText(promo_str);

        tv_call_out_fee.setText(call_out_fee_str);

        tv_cancellation_fee.setText(cancellation_fee_str);

        tv_sub_total.setText(subTotal);

        tv_paid_amount.setText(paid_amount);

        tv_discount.setText(discount);

        tv_total.setText(sub_total);

        tv_balance_due.setText(balance_due_total);

        tv_refund.setText(refundTotal);

        tv_unApprove.setText(unApprove_amount_str);

        tv_unApprove_refund.setText(unApprove_refunds_str);

        // Each optional row below is shown only when its amount is positive, so zero or negative
        // amounts hide it while its label text is still updated.
        if (unApprove_refunds > 0) {

            ll_unApprove_refund.setVisibility(View.VISIBLE);

        } else {

            ll_unApprove_refund.setVisibility(View.GONE);

        }

        if (unApprove_amount > 0) {

            ll_unApprove.setVisibility(View.VISIBLE);

        } else {

            ll_unApprove.setVisibility(View.GONE);

        }

        if (discount_included > 0) {

            ll_discount.setVisibility(View.VISIBLE);

        } else {

            ll_discount.setVisibility(View.GONE);

        }

        if (call_out_fee > 0) {

            ll_call_out_fee.setVisibility(View.VISIBLE);

        } else {

            ll_call_out_fee.setVisibility(View.GONE);

        }

        if (cancellation_fee > 0) {

            ll_cancellation_fee.setVisibility(View.VISIBLE);

        } else {

            ll_cancellation_fee.setVisibility(View.GONE);

        }

        if ((booking.getRefund() + booking.getTotal_tip_refund()) > 0) {

            ll_refund.setVisibility(View.VISIBLE);

        } else {

            ll_refund.setVisibility(View.GONE);

        }

        // Enabled only with a positive paid amount, matching the check in the refund click
        // handler.
        if (booking.getPaid_amount() <= 0) {

            tv_add_refund.setEnabled(false);

        } else {

            tv_add_refund.setEnabled(true);

        }

        if (booking.getReferral_code_discount() > 0) {

            ll_promo.setVisibility(View.VISIBLE);

        } else {

            ll_promo.setVisibility(View.GONE);

        }

        // The tip label is written only when the row becomes visible. A hidden row keeps its
        // previous text.
        if (tip_amount > 0) {

            tv_tip_Amount.setText(tip_amount_str);

            ll_tip_Amount.setVisibility(View.VISIBLE);

        } else {

            ll_tip_Amount.setVisibility(View.GONE);

        }

        if (surcharge_amount > 0) {

            tv_surcharge_amount.setText(surcharge_amount_str);

            ll_surcharge_amount.setVisibility(View.VISIBLE);

            // The title carries the booking's total surcharge percentage in parentheses after the
            // capitalized surcharge label.
            String title1 = Utils.capitalizeEachWord(getString(R.string.payment_surcharge)) + " (" + Utils.precision.format(booking.getTotal_surcharge_percentage()) + "%)";

            tv_surcharge_title.setText(title1);

        } else {

            ll_surcharge_amount.setVisibility(View.GONE);

        }

        // Take payment compares the paid amount against the quote only, without tips or
        // surcharges, after both pass through Utils.roundTwoDecimals. For example, paid 200
        // against quote 200 disables and fades the button, while paid 150 keeps it enabled.
        double roundPaidAmount = Utils.roundTwoDecimals(booking.getPaid_amount());

        double roundTotal = Utils.roundTwoDecimals(total);

        if (roundPaidAmount >= roundTotal) {

            tv_take_payment.setEnabled(false);

            setColorEnableDisable(false);

        } else {

            tv_take_payment.setEnabled(true);

            setColorEnableDisable(true);

        }
    }

    /**
     * Runs on a worker thread. With a connection it fetches the terms using the user's access
     * token. Type "text" shows PaymentTermsDialog on sLastActivity, and type "file" opens
     * getPaymentTerms() as a URI with ACTION_VIEW. Any other type only hides the progress ring.
     * Failures hide the ring and show the server error, and offline only the no-connection message
     * is shown.
     */
    private void getPaymentTerms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (MainApplication.isConnected) {
                    try {
                        MsgWrapper.showRingProgress(pb_payment_terms, tv_payment_terms);
                        PaymentTerms paymentTermss = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());
                        if (paymentTermss != null) {
                            MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                            if (paymentTermss.getPaymentTermsType() != null
                                    && paymentTermss.getPaymentTermsType().trim().equals("text")) {
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsDialog.getInstance(paymentTermss).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                }
                            } else if (paymentTermss.getPaymentTermsType() != null
                                    && paymentTermss.getPaymentTermsType().trim().equals("file")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(paymentTermss.getPaymentTerms()));
                                startActivity(intent);
                            }
                        } else
                            MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                        MsgWrapper.MsgServerErrors();
                    }
                } else {
                    MsgWrapper.dismissRingProgress(pb_payment_terms, tv_payment_terms);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        }).start();
    }

    /**
     * EditBookingCallBack target. It redraws only the name and address block.
     */
    public void refreshBookingAddress(Booking booking) {
        setAddress(booking);
    }

    /**
     * Called when services or booking data change through BookingDetailsAddEditActionsCallBack or
     * after an add or edit result. It reloads the invoice, takes the given booking as current, and
     * redraws the address, services and prices. Earnings are left to onResume.
     */
    @Override
    public void refreshBooking(Booking booking) {
        invoice = Invoice.getInvoiceByID(invoiceID);
        this.booking = booking;
        setAddress(booking);
        setServices();
        servicesPrice();
    }

    /**
     * Required by BookingDetailsAddEditActionsCallBack. No action is taken here for contact
     * changes.
     */
    @Override
    public void refreshBookingContacts(CustomerContact contact) {

    }

    /**
     * Required by the same interface. Service changes reach this screen through refreshBooking
     * instead.
     */
    @Override
    public void refreshBookingServices() {

    }

    /**
     * While isSaving is true the back action is swallowed and a please-wait snackbar shows.
     * Otherwise normal back navigation runs, and the back arrow in the toolbar routes here too.
     */
    @Override
    public void onBackPressed() {
        if (isSaving) {
            Snackbar.make(tvBack, getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Shows the invoice for the payment held by a PaymentDetailsActivity host: it reads customer
 * settings, loads the booking's details on a worker thread, and fills the invoice fields, totals,
 * tax lines and service list on the UI thread. setViewWithData drives everything and runs from
 * onViewCreated, onResume and the error panel's try-again button, so it looks up its views again
 * on each run. The loaded booking is kept in a field that is shared by the UI runnable and the two
 * unapproved-total helpers. Failures and lost connection go to showErrorView, which swaps the
 * invoice panel for an error panel.
 */
package au.jallemex.customer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingDifferentTaxRate;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.db.table.Refunds;
import au.jallemex.customer.activity.CustomerEmailReceiptActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.adapter.ServicesBookingDetailsAdapter;
import au.jallemex.customer.response.CustomerGetBookingDetailsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment that loads a booking's invoice and draws it, with a retryable error panel when loading
 * fails.
 */
public class InvoiceFragment extends Fragment {
    View viewLayout;
    ViewGroup ll_invoice_details;
    ProgressBar pb_loading_booking;
    RecyclerView rvServices;
    TextView tvViewReceipt;
    /**
     * Written by the worker thread and read by the UI runnable and both unapproved-total helpers;
     * it is never cleared, so a booking from an earlier run stays set.
     */
    Booking booking;
    ViewGroup rl_gst;
    ViewGroup ll_error;
    ImageView img_error_icon;
    TextView tv_error_msg, tv_error_description;
    Button btn_try_again;
    private TextView tv_surcharge_amount, tv_tip_Amount,tv_MinPrice, tv_surcharge_title, tv_unApprove_refund;
    private LinearLayout ll_unApprove_refund;
    private ViewGroup ll_tip_Amount,ll_minPrice, ll_surcharge_amount;
    /**
     * Host package name, sent with the booking-details request.
     */
    String brand_app;
    /**
     * Set in onAttach; setViewWithData needs it to read preferences, so it must only run while the
     * fragment is attached.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the invoice layout and keeps it in viewLayout, which every later findViewById call
     * in this class goes through.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewLayout = inflater.inflate(R.layout.customer_fragment_invoices, container, false);
        return viewLayout;
    }

    /**
     * Runs the first load once views exist; onResume also calls setViewWithData, so the first
     * display runs it twice.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewWithData();
    }

    /**
     * Reloads on each resume so the invoice reflects payments changed while another screen was in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        setViewWithData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads settings, binds views, starts the background load when the host supplies a payment,
     * then wires the two receipt links. The customer id falls back to -1 when the setting is
     * missing.
     */
    private void setViewWithData() {
        SharedPreferences prefs = context.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String date_format = prefs.getString("date_format", "");
        final String accessToken = prefs.getString("access_code", "");
        String currency_symbol = prefs.getString("currency_symbol", "");
        final int customer_id = prefs.getInt("customer_id", -1);
        final boolean include_tax = prefs.getBoolean("include_tax", false);
        prefs.getString("vat_name", "GST");

        pb_loading_booking = viewLayout.findViewById(R.id.pb_loading_booking);
        ll_invoice_details = viewLayout.findViewById(R.id.ll_invoice_details);
        TextView tv_invoice_num = viewLayout.findViewById(R.id.tv_invoice_num);
        TextView tv_customer_name = viewLayout.findViewById(R.id.tv_customer_name);
        TextView tv_address = viewLayout.findViewById(R.id.tv_address);
        TextView tv_invoice_date = viewLayout.findViewById(R.id.tv_invoice_date);
        TextView tv_due_date = viewLayout.findViewById(R.id.tv_due_date);
        TextView tv_gst = viewLayout.findViewById(R.id.tv_gst);
        TextView tv_gst_value = viewLayout.findViewById(R.id.tv_gst_value);
        TextView tv_sub_total = viewLayout.findViewById(R.id.tv_sub_total);
        TextView tv_paid_amount = viewLayout.findViewById(R.id.tv_paid_amount);
        TextView tv_balance_due = viewLayout.findViewById(R.id.tv_balance_due);
        TextView tv_email_receipt_view = viewLayout.findViewById(R.id.tv_email_receipt);
        TextView tv_promo = viewLayout.findViewById(R.id.tv_promo);
        LinearLayout ll_cancellation_fee = viewLayout.findViewById(R.id.ll_cancellation_fee);
        LinearLayout ll_call_out_fee = viewLayout.findViewById(R.id.ll_call_out_fee);
        LinearLayout ll_discount = viewLayout.findViewById(R.id.ll_discount);
        LinearLayout ll_unApprove = viewLayout.findViewById(R.id.ll_unApprove);
        LinearLayout ll_refund = viewLayout.findViewById(R.id.ll_refund);
        LinearLayout ll_promo = viewLayout.findViewById(R.id.ll_promo);
        TextView tv_refund = viewLayout.findViewById(R.id.tv_refund);
        TextView tv_unApprove = viewLayout.findViewById(R.id.tv_unApprove);
        TextView tv_discount = viewLayout.findViewById(R.id.tv_discount);
        TextView tv_cancellation_fee = viewLayout.findViewById(R.id.tv_cancellation_fee);
        TextView tv_call_out_fee = viewLayout.findViewById(R.id.tv_call_out_fee);
        tv_unApprove_refund = viewLayout.findViewById(R.id.tv_unApprove_refund);
        ll_unApprove_refund = viewLayout.findViewById(R.id.ll_unApprove_refund);
        tv_MinPrice = viewLayout.findViewById(R.id.tv_MinPrice);
        ll_minPrice = viewLayout.findViewById(R.id.ll_minPrice);
        ll_error = viewLayout.findViewById(R.id.ll_error);
        img_error_icon = viewLayout.findViewById(R.id.img_error_icon);
        tv_error_msg = viewLayout.findViewById(R.id.tv_error_msg);
        tv_error_description = viewLayout.findViewById(R.id.tv_error_description);
        btn_try_again = viewLayout.findViewById(R.id.btn_try_again);
        rl_gst = viewLayout.findViewById(R.id.rl_gst);
        ll_tip_Amount = viewLayout.findViewById(R.id.ll_tip_Amount);
        tv_tip_Amount = viewLayout.findViewById(R.id.tv_tip_Amount);
        ll_surcharge_amount = viewLayout.findViewById(R.id.ll_surcharge_amount);
        tv_surcharge_title = viewLayout.findViewById(R.id.tv_surcharge_title);
        tv_surcharge_amount = viewLayout.findViewById(R.id.tv_surcharge_amount);

        // getActivity() is assumed non-null here; the call throws if the fragment is detached.
        brand_app = getActivity().getPackageName();

        // Dates are formatted with the pattern from settings, with Locale.US for the symbols and
        // the device's default time zone.
        final SimpleDateFormat sdfDateFormat = new SimpleDateFormat(date_format, Locale.US);
        sdfDateFormat.setTimeZone(TimeZone.getDefault());

        rvServices = viewLayout.findViewById(R.id.rv_services);
        tvViewReceipt = viewLayout.findViewById(R.id.tv_view_receipt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvServices.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off so the list scrolls with the page instead of by itself.
        rvServices.setNestedScrollingEnabled(false);
        // Only a PaymentDetailsActivity host supplies a payment; with any other host this stays
        // null, nothing is loaded, and only the click listeners below are set.
        final CustomerPayment customerPayment = (getActivity() != null && getActivity() instanceof PaymentDetailsActivity) ? (CustomerPayment) ((PaymentDetailsActivity) getActivity()).payment : null;
        if (customerPayment != null) {
            // The progress bar replaces the invoice panel until the UI runnable or the error view
            // resolves the load.
            pb_loading_booking.setVisibility(View.VISIBLE);
            ll_invoice_details.setVisibility(View.GONE);
            // The network call runs off the main thread; every view update from it goes through
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With no connection the request is skipped and the no-connection error is
                        // shown instead.
                        if (MainApplication.isConnected) {
                            CustomerGetBookingDetailsResponse customerGetBookingDetailsResponse = RequestWrapper.getCustomerBookingDetails(customerPayment.getBooking_id() + "", accessToken, customer_id + "", brand_app);
                            // A booking is taken only when the response exists, is authorized
                            // (nonzero) and holds a non-empty result list; the first entry is
                            // used.
                            if (customerGetBookingDetailsResponse != null && customerGetBookingDetailsResponse.getAuthrezed() != 0 && customerGetBookingDetailsResponse.getResult() != null && customerGetBookingDetailsResponse.getResult().getResult() != null && !customerGetBookingDetailsResponse.getResult().getResult().isEmpty())
                                booking = customerGetBookingDetailsResponse.getResult().getResult().get(0);

                            // Because booking is a field, a booking from an earlier successful run
                            // is still non-null here even if this request gave nothing, and it is
                            // drawn again.
                            if (booking != null) {
                                // If the fragment has been detached by now, getActivity() is null
                                // and nothing is drawn.
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any exception while drawing skips the remaining
                                            // steps, so the progress bar may stay visible; the
                                            // exception is logged and recorded.
                                            try {
                                                String invoice_num = "#" + booking.getInvoices().getInvoice_number();
                                                tv_invoice_num.setText(invoice_num);

                                                // Non-residential customers (case-insensitive match
                                                // against the residential string) with a non-empty
                                                // business name show that name; otherwise, and when
                                                // the type is null, the person's name is shown.
                                                String customerName = (booking.getCustomer().getCustomer_type() != null && !booking.getCustomer().getCustomer_type().equalsIgnoreCase(getString(R.string.residential)) && booking.getCustomer().getBusiness_name() != null && !booking.getCustomer().getBusiness_name().equalsIgnoreCase(""))
                                                        ? booking.getCustomer().getBusiness_name() : booking.getCustomer().getName();
                                                tv_customer_name.setText(customerName);

                                                String address = booking.getCustomer().getStreet_number() + "," + booking.getCustomer().getStreet_address() + "\n" + booking.getCustomer().getSuburb() + " " + booking.getCustomer().getState() + " " + booking.getCustomer().getPostcode();
                                                tv_address.setText(address);

                                                tv_invoice_date.setText(sdfDateFormat.format(booking.getInvoices().getCreated()));
                                                // Due date is the invoice creation date plus
                                                // due_date days, so a creation on day 10 with a
                                                // due_date of 14 gives day 24, with month rollover
                                                // handled by Calendar.
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(booking.getInvoices().getCreated());
                                                calendar.add(Calendar.DAY_OF_MONTH, booking.getInvoices().getDue_date());
                                                tv_due_date.setText(sdfDateFormat.format(calendar.getTime()));

                                                double sub_total = booking.getSub_total();

                                                // When a minimum price applies and the subtotal is
                                                // at or below it, the minimum replaces the shown
                                                // subtotal. For example, a subtotal of 80 with a
                                                // minimum of 100 shows 100, with the minimum row
                                                // visible.
                                                if (booking.getSub_total() <= booking.getMinPrice() && booking.getConsiderMinPrice()) {
                                                    sub_total = booking.getMinPrice();
                                                    String min_value = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getMinPrice());
                                                    tv_MinPrice.setText(min_value);

                                                    // The minimum row appears only for a positive
                                                    // minimum; a 0 minimum with a 0 subtotal still takes
                                                    // this branch but keeps the row hidden.
                                                    if (booking.getMinPrice() > 0.0) {
                                                        ll_minPrice.setVisibility(View.VISIBLE);
                                                    } else {
                                                        ll_minPrice.setVisibility(View.GONE);
                                                    }
                                                }else {
                                                    ll_minPrice.setVisibility(View.GONE);
                                                }

                                                booking.getQoute();
                                                String sub_total_value = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(sub_total);

                                                //set multiple taxes
                                                final List<BookingDifferentTaxRate> finalBookingTaxRates = new ArrayList<>(booking.getDifferent_tax_rate());
                                                if (!finalBookingTaxRates.isEmpty()) {
                                                    rl_gst.setVisibility(View.VISIBLE);
                                                    final StringBuilder taxPercentages = new StringBuilder();
                                                    final StringBuilder taxAmounts = new StringBuilder();
                                                    // One header is picked for all lines: the
                                                    // include-tax label when prices include tax,
                                                    // otherwise the with-tax label.
                                                    String taxAmountHeader = include_tax ? getString(R.string.include_tax) : getString(R.string.total_tax_with);

                                                    // Builds two parallel newline-separated columns, one
                                                    // line per rate, with no trailing newline. Two rates
                                                    // of 10 and 5 give "header(10%)" and "header(5%)" on
                                                    // the left and two currency amounts on the right.
                                                    for (int i = 0; i < finalBookingTaxRates.size(); i++) {
                                                        taxPercentages.append(taxAmountHeader)
                                                                .append("(")
                                                                .append(CustomerUtils.precision.format(finalBookingTaxRates.get(i).getName()))
                                                                .append("%)");
                                                        taxAmounts.append(CustomerUtils.fromHtml(currency_symbol)).append(CustomerUtils.precision.format(finalBookingTaxRates.get(i).getValue()));

                                                        if (i < finalBookingTaxRates.size() - 1) {
                                                            taxPercentages.append("\n");
                                                            taxAmounts.append("\n");
                                                        }
                                                    }
                                                    tv_gst.setText(taxPercentages);
                                                    tv_gst_value.setText(taxAmounts);
                                                } else {
                                                    rl_gst.setVisibility(View.GONE);
                                                }

                                                // The unapproved totals sum payments or refunds from
                                                // the booking's invoice, and the balance comes from
                                                // Booking.getBalanceDue.
                                                final double total_unapproved_refunds = getTotalOfUnapprovedRefunds();
                                                final double total_unapproved_payments = getTotalOfUnapprovedPayments();
                                                final double balance = Booking.getBalanceDue(booking);
                                                final double tipRefundAmount = booking.getTotal_tip_amount();
                                                final double surCharge = booking.getTotal_surcharge_amount();

                                                String promoCodeAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getReferral_code_discount());
                                                tv_promo.setText(promoCodeAmount);
                                                tv_sub_total.setText(sub_total_value);
                                                // Paid amount includes tips and surcharges: 100 paid
                                                // with a 5 tip and a 2 surcharge shows 107.
                                                String paidAmountValue = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getPaid_amount() + tipRefundAmount + surCharge);
                                                tv_paid_amount.setText(paidAmountValue);
                                                String balanceValue = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(balance);
                                                tv_balance_due.setText(balanceValue);

                                                String cancellationFeeAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getCancellation_fee());
                                                tv_cancellation_fee.setText(cancellationFeeAmount);
                                                String callOutFeeAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getCall_out_fee());
                                                tv_call_out_fee.setText(callOutFeeAmount);
                                                String discountAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getDiscount_included());
                                                tv_discount.setText(discountAmount);
                                                String unApprovedAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(total_unapproved_payments);
                                                tv_unApprove.setText(unApprovedAmount);
                                                // Shown refund adds tip refunds to the plain refund;
                                                // the refund row below hides only when this same sum
                                                // is exactly 0.
                                                String refundAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(booking.getRefund() + booking.getTotal_tip_refund());
                                                tv_refund.setText(refundAmount);
                                                String refundAmountUnapproved = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(total_unapproved_refunds);
                                                tv_unApprove_refund.setText(refundAmountUnapproved);
                                                String tipAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(tipRefundAmount);
                                                String surChargeAmount = CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(surCharge);

                                                // Each optional fee, discount and unapproved row is
                                                // hidden when its value is exactly 0.0 and shown
                                                // otherwise, negative values included.
                                                if (booking.getCancellation_fee() == 0.0)
                                                    ll_cancellation_fee.setVisibility(View.GONE);
                                                else
                                                    ll_cancellation_fee.setVisibility(View.VISIBLE);
                                                if (booking.getCall_out_fee() == 0.0)
                                                    ll_call_out_fee.setVisibility(View.GONE);
                                                else
                                                    ll_call_out_fee.setVisibility(View.VISIBLE);
                                                if (booking.getDiscount_included() == 0.0)
                                                    ll_discount.setVisibility(View.GONE);
                                                else
                                                    ll_discount.setVisibility(View.VISIBLE);

                                                if (total_unapproved_payments == 0.0)
                                                    ll_unApprove.setVisibility(View.GONE);
                                                else
                                                    ll_unApprove.setVisibility(View.VISIBLE);
                                                if (total_unapproved_refunds == 0.0)
                                                    ll_unApprove_refund.setVisibility(View.GONE);
                                                else
                                                    ll_unApprove_refund.setVisibility(View.VISIBLE);

                                                if (booking.getRefund() + booking.getTotal_tip_refund() == 0.0)
                                                    ll_refund.setVisibility(View.GONE);
                                                else
                                                    ll_refund.setVisibility(View.VISIBLE);
                                                // The promo row shows for any nonzero referral
                                                // discount, including a negative one.
                                                if (booking.getReferral_code_discount() != 0.0)
                                                    ll_promo.setVisibility(View.VISIBLE);
                                                else
                                                    ll_promo.setVisibility(View.GONE);

                                                // Tip amount and surcharge amounts
                                                if (tipRefundAmount > 0.0) {
                                                    tv_tip_Amount.setText(tipAmount);
                                                    ll_tip_Amount.setVisibility(View.VISIBLE);
                                                } else {
                                                    ll_tip_Amount.setVisibility(View.GONE);
                                                }

                                                // show surcharge amount fields if surcharge amount is positive
                                                if (surCharge > 0.0) {
                                                    tv_surcharge_amount.setText(surChargeAmount);
                                                    ll_surcharge_amount.setVisibility(View.VISIBLE);
                                                    // The title combines the capitalized surcharge label
                                                    // and the percentage, for example "Payment Surcharge
                                                    // (2.5%)" for a 2.5 percentage.
                                                    String surchargePercentage = Utils.capitalizeEachWord(getString(R.string.payment_surcharge)) + " (" + CustomerUtils.precision.format(booking.getTotal_surcharge_percentage()) + "%)";
                                                    tv_surcharge_title.setText(surchargePercentage);
                                                } else
                                                    ll_surcharge_amount.setVisibility(View.GONE);

                                                // The service list is only replaced when the booking
                                                // carries services; otherwise any earlier adapter
                                                // stays.
                                                if (booking.getBookingService() != null) {
                                                    final ArrayList serviceList = new ArrayList<>(booking.getBookingService());
                                                    ServicesBookingDetailsAdapter servicesAdapter = new ServicesBookingDetailsAdapter(serviceList, getActivity(), booking, false, -2);
                                                    rvServices.setAdapter(servicesAdapter);
                                                }
                                                // Reached only when every step above succeeded: the
                                                // progress bar and error panel are hidden and the
                                                // invoice is shown.
                                                pb_loading_booking.setVisibility(View.GONE);
                                                ll_error.setVisibility(View.GONE);
                                                ll_invoice_details.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                            } else {
                                // No usable booking (and none from an earlier run) means a server
                                // error.
                                showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                            }
                        } else {
                            // Runs on the last known activity rather than this fragment's host,
                            // since getActivity() is not checked on this path.
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        pb_loading_booking.setVisibility(View.GONE);
                                        ll_invoice_details.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The error view is then shown with the no-connection icon and texts,
                            // and its try-again button waits for a connection.
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.No_Connection), MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));
                        }
                    } catch (Exception e) {
                        // Any exception from the request or response handling ends in the
                        // server-error panel, after being logged and recorded.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                    }
                }
            }).start();
        }

        // Opens the receipt through the host's openPaymentReceiptFragment. A host that is not
        // PaymentDetailsActivity makes the cast throw, the exception is caught, and the link stays
        // disabled.
        tvViewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link is disabled before the call and handed to CustomerUtils.enableClick
                    // afterward, so a quick double tap does not run it twice.
                    tvViewReceipt.setEnabled(false);
                    ((PaymentDetailsActivity) getActivity()).openPaymentReceiptFragment();
                    CustomerUtils.enableClick(tvViewReceipt);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Starts the email-receipt screen; the invoice id and number go in only when a payment is
        // present, while the customer id is always sent.
        tv_email_receipt_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tv_email_receipt_view.setEnabled(false);
                    Intent intent = new Intent(getActivity(), CustomerEmailReceiptActivity.class);

                    if (customerPayment != null) {
                        intent.putExtra("invoice_id", customerPayment.getInvoice_id());
                        intent.putExtra("invoice_num", customerPayment.getInvoice_num());
                    }

                    intent.putExtra("customer_id", customer_id);

                    startActivity(intent);
                    CustomerUtils.enableClick(tv_email_receipt_view);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

    }

    /**
     * Replaces the progress bar and invoice panel with the error panel on the UI thread of
     * MainApplication.sLastActivity. If that activity is null, nothing is shown and the progress
     * bar stays as it was.
     */
    private void showErrorView(final Drawable drawable, final String error_title, final String error_description) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_loading_booking.setVisibility(View.GONE);
                        ll_error.setVisibility(View.VISIBLE);
                        ll_invoice_details.setVisibility(View.GONE);
                        img_error_icon.setImageDrawable(drawable);
                        tv_error_msg.setText(error_title);
                        tv_error_description.setText(error_description);

                        // The retry listener is set again each time an error is shown; it does
                        // nothing while offline, and when online it shows the progress bar and
                        // runs the whole load again.
                        btn_try_again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MainApplication.isConnected) {
                                    ll_error.setVisibility(View.GONE);
                                    pb_loading_booking.setVisibility(View.VISIBLE);
                                    setViewWithData();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        }
    }

    /**
     * Sums amount, tip and surcharge over the invoice's payments that are not approved; for
     * example, an unapproved 50 with a 5 tip and a 1 surcharge adds 56, while approved payments
     * add nothing. Missing invoices or a missing payment list give 0.
     */
    private double getTotalOfUnapprovedPayments() {
        double total = 0.0;
        try {
            if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null) {
                for (Payments payments : booking.getInvoices().getPayments()) {
                    if (!payments.getIs_approved())
                        total += payments.getAmount() + payments.getTip_amount() + payments.getSurcharge_amount();
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and the sum reached so far is returned.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return total;
    }

    /**
     * Sums amount plus refunded tip over refunds that are neither approved nor deleted, giving 0
     * when the invoice or refund list is missing; an exception returns the partial sum.
     */
    private double getTotalOfUnapprovedRefunds() {
        double total = 0.0;
        try {
            if (booking.getInvoices() != null && booking.getInvoices().getRefunds() != null) {
                for (Refunds refunds : booking.getInvoices().getRefunds()) {
                    if (!refunds.getIs_approved() && !refunds.getIs_deleted())
                        total += refunds.getAmount() + refunds.getRefund_tip();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return total;
    }

}

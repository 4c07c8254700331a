/*
 * Takes a card payment for one booking: it collects an amount, card details and an optional tip,
 * tokenizes the card with the Stripe SDK and posts the token to the server through
 * RequestWrapper.postGateWayAddPayment. onCreate loads the booking from the intent's "bookingID"
 * extra, fills the amount with the balance due, and wires the tip dialog and the surcharge fetch.
 * Submitting runs checkData, then collectData, then onStripePay, which calls sendAddPaymentData on
 * success and ends in PaymentCompleteActivity. paymentAmount, mCompany_tip_value,
 * mTip_tax_rate_value and surchargeValue are recomputed by setSurchargeValue whenever the amount,
 * card number or tip changes, and the request reads them. isSave marks a submission in flight so
 * that back navigation is held off.
 */
package au.jallemex.app.activity.paymentgateways;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import au.jallemex.app.R;
import au.jallemex.app.Utils.DecimalDigitsInputFilter;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.AddPaymentActivity;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.activity.PaymentCompleteActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.PaymentTerms;
import au.jallemex.app.api.respone.SurchargeValues;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.CompanyTipValues;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.dialog.AddTipsDialog;
import au.jallemex.app.dialog.PaymentTermsDialog;

import cards.pay.paycardsrecognizer.sdk.Card;
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Screen-level state lives in plain fields shared between UI callbacks and worker threads; views
 * are bound once in onCreate and the card snapshot fields are filled only by collectData.
 */
public class TakePaymentStripe extends BaseActivity {

    private String TAG = TakePaymentStripe.class.getSimpleName();

    Toolbar myToolbar;
    EditText tvAmount;
    TextView tv_error_expDate_exMonth_cvn, tv_error_cvn;
    TextInputEditText edCardNumber, edCardName, ed_expiry_month, ed_expiry_year, edCvn;
    Stripe stripe;
    TextView tvWhatsThis;
    TextView edComment;
    ViewGroup activityTakePayment;
    TextView tvCurrency;
    TextView tv_submit;
    TextView tv_add_payment;
    ProgressBar pb_submit;
    TextView txtTitle;
    TextView tvSubmit;
    TextView taBack;
    TextInputLayout til_card_name, til_card_number;
    int bookingID;
    TextView tv_scan_card;
    ProgressBar pb_payment_terms;
    TextView tv_terms;
    CheckBox checkbox_agree_payment;
    ViewGroup ll_add_tip;
    TextView tv_tip_message;
    TextView tv_total_tip;
    TextView tv_tip_amount;
    TextView tv_add_edit_tip;
    ViewGroup ll_surcharge;
    TextView tv_surcharge_amount, tv_total_including_surcharge;

    /**
     * True from the moment submit disables its button until changeSubmitButtonState(true) runs;
     * onBackPressed refuses to leave while it is set.
     */
    boolean isSave = false;

    /**
     * Primary colour used for the submit background and the add-payment styling; onCreate falls
     * back to a fixed colour if loading it throws.
     */
    int color;
    Customer customer;
    Booking booking;
    Invoice invoice = null;
    /**
     * Upper bound for the entered amount, set in setAmount from the booking's balance and rounded
     * through the same format that is shown in the field.
     */
    double balanceDue = 0.0f;
    TextView tvAmountError;
    /**
     * Card snapshot taken by collectData on the UI thread and read later by the onStripePay
     * worker, so edits made after tapping submit are not sent.
     */
    String cardNumber;
    String cardName;
    String expMonth;
    String expYear;
    String CVN;
    boolean termsAgreed = false;
    String comment;
    /**
     * Base amount without tip or surcharge; every getPaymentAmount call overwrites it, and
     * sendAddPaymentData sends its last value.
     */
    double paymentAmount;
    /**
     * Tax rate that AddTipsDialog returns with the chosen tip; reset to 0 when the tip is cleared
     * and sent only alongside a tip.
     */
    double mTip_tax_rate_value = 0;
    /**
     * Tip chosen in AddTipsDialog; null means no tip, which leaves the tip out of the surcharge
     * base and the tip fields out of the request.
     */
    CompanyTipValues mCompany_tip_value;
    /**
     * Per-card surcharge percentages from the server; while empty, getSurchargePercentage yields
     * 0.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();
    /**
     * Latest surcharge amount and percentage built by setSurchargeValue; it stays null unless
     * surcharge is enabled, and the request includes surcharge fields only when it is non-null.
     */
    private SurchargeValues surchargeValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        tvAmount = (EditText) findViewById(R.id.tv_amount);
        tvAmountError = (TextView) findViewById(R.id.activity_take_payment_tvAmountError);
        edCardName = (TextInputEditText) findViewById(R.id.ed_card_name);
        edCardNumber = (TextInputEditText) findViewById(R.id.ed_card_number);
        til_card_name = (TextInputLayout) findViewById(R.id.til_card_name);
        til_card_number = (TextInputLayout) findViewById(R.id.til_card_number);
        tv_error_expDate_exMonth_cvn = (TextView) findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = (TextView) findViewById(R.id.tv_error_cvn);
        ed_expiry_month = (TextInputEditText) findViewById(R.id.ed_expiry_month);
        ed_expiry_year = (TextInputEditText) findViewById(R.id.ed_expiry_year);
        edCvn = (TextInputEditText) findViewById(R.id.ed_cvn);
        tvWhatsThis = (TextView) findViewById(R.id.tv_whats_this);
        edComment = (TextView) findViewById(R.id.ed_comment);
        activityTakePayment = (ViewGroup) findViewById(R.id.activity_take_payment);
        tvCurrency = (TextView) findViewById(R.id.tv_currency_activity_take_payment);
        tv_submit = (TextView) findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = (TextView) findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = (ProgressBar) findViewById(R.id.pb_submit);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvSubmit = (TextView) findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = (TextView) findViewById(R.id.ta_back);
        tv_scan_card = (TextView) findViewById(R.id.tv_scan_card);
        pb_payment_terms = (ProgressBar) findViewById(R.id.pb_payment_terms);
        tv_terms = (TextView) findViewById(R.id.tv_terms);
        checkbox_agree_payment = (CheckBox) findViewById(R.id.checkbox_agree_payment);
        ll_add_tip = (ViewGroup) findViewById(R.id.ll_add_tip);
        tv_tip_message = (TextView) findViewById(R.id.tv_tip_message);
        tv_total_tip = (TextView) findViewById(R.id.tv_total_tip);
        tv_tip_amount = (TextView) findViewById(R.id.tv_tip_amount);
        tv_add_edit_tip = (TextView) findViewById(R.id.tv_add_edit_tip);
        ll_surcharge = (ViewGroup) findViewById(R.id.ll_surcharge);
        tv_surcharge_amount = (TextView) findViewById(R.id.tv_surcharge_amount);
        tv_total_including_surcharge = (TextView) findViewById(R.id.tv_total_including_surcharge);

        // Builds the agreement label from the agree text and the company name, then appends the
        // terms phrase in a highlight colour; tapping anywhere on tv_terms fetches the terms
        // through getPaymentTerms.
        String sentence1 = getString(R.string.i_agree_payment) + " " + MainApplication.getLoginUser().getCompany_name() + " ";
        String sentence2 = getString(R.string.terms_and_conditions);

        SpannableStringBuilder cs = new SpannableStringBuilder();
        SpannableString ss2 = new SpannableString(sentence2);
        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#15aeef")), 0, sentence2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cs.append(sentence1);
        cs.append(ss2);
        tv_terms.setText(cs, TextView.BufferType.SPANNABLE);


        ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollView);

        setSupportActionBar(myToolbar);
        // The booking comes from the local table by the "bookingID" extra; when no booking is
        // found the screen finishes and returns before any listener can read it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookingID = extras.getInt("bookingID");
            booking = Booking.getByID(bookingID);
            if (booking != null) {
                invoice = Invoice.getInvoiceByBookingID(booking.getId());
                customer = booking.getCustomer();
            } else {
                // Returning here matters because later steps, such as the paid-amount check and
                // the add-payment click, dereference booking.
                finish();
                return;
            }
        }

        // Each card field gets its own watcher for inline errors; the card number one also
        // recomputes the surcharge because the percentage depends on the detected card type.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));

        // The Stripe client is built with the logged-in user's publishable key; onStripePay uses
        // it to create the card token.
        if (MainApplication.getLoginUser() != null) {
            stripe = new Stripe(getApplicationContext(), MainApplication.getLoginUser().getPublicAPIKey());
        }
        // Hides the keyboard on touch down or up; returning false leaves the event to the
        // ScrollView so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                    Utils.hideMyKeyboard(view);
                }
                return false;
            }
        });

        txtTitle.setText(Utils.capitalizeEachWord(getResources().getString(R.string.submit_payment)));

        // The shared toolbar layout's refund button has no role on this screen.
        tvSubmit.setVisibility(View.GONE);

        // Runs before the tip and surcharge setup, because both read the amount field through
        // getPaymentAmount.
        setAmount();

        // The tip row appears only when the company allows customer tips; otherwise it is hidden
        // and no tip is ever sent.
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_customers_tip()) {
            ll_add_tip.setVisibility(View.VISIBLE);
            if (MainApplication.getLoginUser().getTip_message() != null && !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
            }

            tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Refreshes paymentAmount from the field so the dialog and the displayed
                        // total use what is currently typed.
                        paymentAmount = getPaymentAmount();

                        AddTipsDialog.getInstance(TakePaymentStripe.this, "contractor", paymentAmount, new AddTipsDialog.onSaveTip() {
                            @Override
                            public void onSuccess(CompanyTipValues companyTipValues, double tip_tax_rate) {
                                try {
                                    if (companyTipValues != null) {
                                        tv_tip_message.setVisibility(View.GONE);
                                        tv_total_tip.setVisibility(View.VISIBLE);
                                        tv_tip_amount.setVisibility(View.VISIBLE);
                                        mCompany_tip_value = companyTipValues;
                                        mTip_tax_rate_value = tip_tax_rate;
                                        String currency_symbol = Utils.fromHtml(MainApplication.getLoginUser().getCurrency_symbol()).toString();

                                        // Shows amount plus tip, e.g. an amount of 100.00 with a
                                        // tip of 15 displays 115.00 after the currency symbol.
                                        String tip_amount_total = currency_symbol + Utils.precision.format(paymentAmount + mCompany_tip_value.getTip_amount()) + " ";
                                        tv_total_tip.setText(tip_amount_total);

                                        String tip_amount = getString(R.string.including) + " " + currency_symbol + Utils.precision.format(mCompany_tip_value.getTip_amount()) + " " + getString(R.string.tips) + " ";
                                        tv_tip_amount.setText(tip_amount);
                                        tv_add_edit_tip.setText(getString(R.string.edit));

                                    } else {
                                        // Clearing the tip resets the tax rate and the tip value,
                                        // which is what the surcharge and the request read.
                                        mCompany_tip_value = null;
                                        mTip_tax_rate_value = 0;
                                        if (MainApplication.getLoginUser().getTip_message() != null && !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                                            tv_tip_message.setVisibility(View.VISIBLE);
                                            tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                        }
                                        tv_total_tip.setVisibility(View.GONE);
                                        tv_tip_amount.setVisibility(View.GONE);

                                        tv_add_edit_tip.setText(getString(R.string.add_tip_optional));
                                    }
                                    // Runs in both branches, since adding or clearing a tip
                                    // changes the base that the surcharge percentage applies to.
                                    setSurchargeValue();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show(getSupportFragmentManager(), "AddTipsDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

        } else {
            ll_add_tip.setVisibility(View.GONE);
        }

        // With surcharge enabled, the settings load in the background; until they arrive the list
        // is empty and any recalculation uses 0%.
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isSurcharge_enabled()) {
            getCompanySurchargeSettingValues();
        } else {
            ll_surcharge.setVisibility(View.GONE);
        }

        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Accepts an inserted chunk only if it consists entirely of letters and spaces, so a
        // pasted "Ann2" is dropped as a whole; an empty source, as on deletion, is passed through
        // unchanged.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence cs, int start, int end, Spanned spanned, int dStart, int dEnd) {
                if (cs.equals("")) { // for backspace
                    return cs;
                }
                if (cs.toString().matches("[a-zA-Z ]+")) { // letters and spaces only
                    return cs;
                }
                return "";
            }
        }});


        // The button is disabled first, which also sets isSave, to block repeat taps while
        // validating; if validation fails it is re-enabled straight away.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSubmitButtonState(false);
                if (checkData()) {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    // collectData must run before onStripePay, because the worker thread reads
                    // only the snapshot fields it fills.
                    collectData();
                    onStripePay();
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });
        // Switches to the manual payment screen for the same booking and invoice;
        // FLAG_ACTIVITY_FORWARD_RESULT hands any pending result request to that screen, and this
        // one finishes.
        tv_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    Intent mIntent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                    mIntent.putExtra("bookingID", booking.getId());
                    mIntent.putExtra("invoiceID", booking.getInvoices().getId());
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(mIntent);
                    finish();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }

            }
        });
        // termsAgreed mirrors the checkbox and is checked last in checkData.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentTerms();
            }
        });

        try {
            // Both lookups share one try, so a failure in setting the currency also triggers the
            // colour fallback.
            color = ContextCompat.getColor(this, R.color.colorPrimary);
            tvCurrency.setText(Utils.setCurrency());
        } catch (Exception ex) {
            color = Color.parseColor("#15aeef");
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // The booking counts as fully paid when the rounded paid amount reaches the rounded quote,
        // e.g. paid 99.999 rounds to 100.00 against a quote of 100, which disables manual payment.
        if (Utils.roundTwoDecimals(booking.getPaid_amount()) >= Utils.roundTwoDecimals(booking.getQoute())) {
            setColorEnableDisable(false, color);
            tv_add_payment.setEnabled(false);
        } else {
            tv_add_payment.setEnabled(true);
        }

        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecurityCodeDialog();
            }
        });

        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 555 is the one onActivityResult matches to read the scanned card.
                Intent scanIntent = new ScanCardIntent.Builder(TakePaymentStripe.this).build();
                startActivityForResult(scanIntent, 555);
            }
        });
    }

    /**
     * Loads the balance due, formats it with precision5 and parses it back, so balanceDue equals
     * exactly the text placed in the field and the watcher compares like with like.
     */
    private void setAmount() {
        try {
            balanceDue = Booking.getBalanceDue(booking);
            String amount = Utils.precision5.format(balanceDue);
            balanceDue = Double.parseDouble(amount);
            tvAmount.setText(amount);
            // Places the cursor at the end so typing continues after the prefilled amount.
            tvAmount.setSelection(tvAmount.getText().length());
            // DecimalDigitsInputFilter(2) limits the amount to two digits after the decimal point.
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            // The watcher is attached only after the initial setText, so prefilling does not
            // trigger validation or a surcharge recalculation.
            tvAmount.addTextChangedListener(watcher1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a successful, non-empty result replaces the list; a failure or an empty list leaves any
     * earlier values in place.
     */
    private void getCompanySurchargeSettingValues() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The settings are fetched on this worker thread. The list is cleared and filled
                // on the UI thread, where getSurchargePercentage reads it.
                CompanySurchargeSetting result = RequestWrapper.getCompanySurchargeSettingValues(MainApplication.getLoginUser().getAccess_token(), 0, "contractor");
                if (result != null && result.getType() == Utils.MessageType.success) {
                    if (result.getResult() != null && result.getResult().getSurcharge_values() != null) {
                        if (!result.getResult().getSurcharge_values().isEmpty()) {
                            // The values are copied on the worker before being posted, so the
                            // UI-thread runnable does not hold on to the response's own list.
                            final ArrayList<SurchargeValues> values = new ArrayList<>(result.getResult().getSurcharge_values());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    surcharge_values.clear();
                                    surcharge_values.addAll(values);
                                    // Recalculates once the percentages are known, since the
                                    // surcharge shown before this used an empty list.
                                    setSurchargeValue();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Recomputes the surcharge on the UI thread as a percentage of amount plus tip, e.g. amount
     * 100, tip 10 and 1.5% give a surcharge of 1.65 and a total of 111.65.
     */
    private void setSurchargeValue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isSurcharge_enabled()) {

                        ll_surcharge.setVisibility(View.VISIBLE);
                        String currency_symbol = Utils.fromHtml(MainApplication.getLoginUser().getCurrency_symbol()).toString();

                        // Reads the field again so the surcharge always follows the amount
                        // currently typed, not the last snapshot.
                        paymentAmount = getPaymentAmount();
                        double tipAmount = 0.0;

                        if (mCompany_tip_value != null)
                            tipAmount = mCompany_tip_value.getTip_amount();

                        double mTotal = paymentAmount + tipAmount;
                        double surcharge_percentage = getSurchargePercentage();
                        Log.i(TAG, "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);
                        // The percentage from the settings is divided by 100 before it is applied
                        // to the tip-inclusive total.
                        double surcharge_percentage_amount = (surcharge_percentage / 100) * mTotal;

                        String total_surcharge = currency_symbol + Utils.precision.format(mTotal + surcharge_percentage_amount) + " ";
                        tv_total_including_surcharge.setText(total_surcharge);

                        String surcharge_amount = getString(R.string.including) + " " + currency_symbol + Utils.precision.format(surcharge_percentage_amount) + " " + getString(R.string.payment_surcharge);

                        tv_surcharge_amount.setText(surcharge_amount);

                        // A new object is built on every pass, so the request sends the figures
                        // from the latest recalculation.
                        surchargeValue = new SurchargeValues();
                        surchargeValue.setSurcharge_amount(surcharge_percentage_amount);
                        surchargeValue.setSurcharge_percentage(surcharge_percentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Finds the card type for the current number with Utils.getCardName and returns the first
     * entry whose card_name matches it, ignoring case; a type of "default" takes the first entry's
     * percentage, and an empty list or a type with no match gives 0.
     */
    private double getSurchargePercentage() {
        String card_number = edCardNumber.getText() != null ? edCardNumber.getText().toString() : "";
        String card_name = Utils.getCardName(card_number);
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i(TAG, "getSurchargePercentage: card_number" + card_name);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(card_name)) {
                return surcharge_values.get(i).getSurcharge_percentage();
            } else if (card_name.equalsIgnoreCase("default")) {
                return surcharge_values.get(0).getSurcharge_percentage();
            }
        }
        return 0.0f;
    }

    public void onStripePay() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Expiry month and year are parsed as integers; checkData has already required
                // exactly two characters for each, and the two-digit year is passed as it is.
                CardParams cardParams = new CardParams(cardNumber, Integer.parseInt(expMonth), Integer.parseInt(expYear), CVN, cardName);
                // createCardToken reports back through the callback; on a null token or an error,
                // the progress ring is removed, submit is re-enabled and the error dialog is
                // shown.
                stripe.createCardToken(cardParams, new ApiResultCallback<Token>() {
                    @Override
                    public void onSuccess(final Token token) {
                        if (token != null) {
                            sendAddPaymentData(token);
                        } else {
                            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                            changeSubmitButtonState(true);
                            errorDialog();
                        }

                    }

                    @Override
                    public void onError(Exception error) {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the payment on a new worker thread, since RequestWrapper.postGateWayAddPayment blocks;
     * every branch that does not end in success re-enables submit and removes the progress ring.
     */
    public void sendAddPaymentData(final Token token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder mFormBuilder = new FormBody.Builder();
                    // Stamps the payment with the device's current time in the 24-hour date-time
                    // format.
                    mFormBuilder.add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
                    mFormBuilder.add("bank_charges", "" + 0);
                    // The base amount goes alone; the tip and the surcharge are sent as separate
                    // fields below.
                    mFormBuilder.add("amount", "" + paymentAmount);
                    mFormBuilder.add("description", "" + Utils.fixRequestObjects(comment + ""));
                    mFormBuilder.add("reference", "" + "");
                    mFormBuilder.add("amount_withheld", "" + 0);
                    mFormBuilder.add("withholding_tax", "" + 0);
                    mFormBuilder.add("is_acknowledgment", "" + 0);
                    mFormBuilder.add("booking_id", "" + bookingID);
                    mFormBuilder.add("gatewayToken", "" + token.getId());

                    // Tip fields are sent only when a tip was chosen, so a cleared tip removes all
                    // three.
                    if (mCompany_tip_value != null) {
                        if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                            // Sends the tip amount, a space and the tip type, e.g. a tip of 10
                            // becomes "10.0" followed by the type; with a blank type it sends "0".
                            mFormBuilder.add("company_tips_setting", mCompany_tip_value.getTip_amount() + " " + mCompany_tip_value.getTip_type());
                        } else {
                            mFormBuilder.add("company_tips_setting", "0");
                        }
                        mFormBuilder.add("tip_tax_rate", "" + mTip_tax_rate_value);
                        mFormBuilder.add("tip_amount", "" + mCompany_tip_value.getTip_amount());
                    }

                    if (surchargeValue != null){
                        mFormBuilder.add("surcharge_amount", "" + surchargeValue.getSurcharge_amount());
                        mFormBuilder.add("surcharge_percentage", "" + surchargeValue.getSurcharge_percentage());
                    }

                    AddPaymentResponse result = RequestWrapper.postGateWayAddPayment(mFormBuilder);
                    if (result != null) {
                        AddPaymentResponse.ResultObject mResultApiObject = result.getResultObject();
                        // success stores the returned bookings and opens the completion screen,
                        // error shows the retry dialog, and fully_Paid only restores the button.
                        switch (mResultApiObject.getType()) {
                            case success:
                                if (mResultApiObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = mResultApiObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        // Saving the returned bookings updates the local table, so
                                        // later screens see the new paid amount.
                                        Booking.saveBookings(bookings);
                                    }
                                }
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);

                                // The completion screen is started before this activity finishes,
                                // keyed by the same booking id.
                                Intent mIntent = new Intent(MainApplication.sLastActivity, PaymentCompleteActivity.class);
                                mIntent.putExtra("booking_id", booking.getId());
                                startActivity(mIntent);
                                finish();

                                break;
                            case error:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                            case fully_Paid:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                break;
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog();
                    }
                } catch (Exception ex) {
                    changeSubmitButtonState(true);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    ex.printStackTrace();
                    errorDialog();
                }
            }
        }).start();
    }

    /**
     * Copies the form into the snapshot fields for the worker threads; noNullObjects turns empty
     * card number, CVN or name into "0", while expiry and comment are copied as typed.
     */
    private void collectData() {
        cardNumber = noNullObjects(edCardNumber.getText().toString());
        CVN = noNullObjects(edCvn.getText().toString());
        cardName = noNullObjects(edCardName.getText().toString());
        paymentAmount = getPaymentAmount();
        expMonth = ed_expiry_month.getText().toString();
        expYear = ed_expiry_year.getText().toString();
        comment = edComment.getText().toString();
    }

    /**
     * Parses the field with Utils.tokenizeNumber and also stores the result in paymentAmount, so
     * code that reads only the field sees the value from the latest call.
     */
    private double getPaymentAmount() {
        return paymentAmount = Utils.tokenizeNumber(tvAmount.getText().toString());
    }

    /**
     * Every check runs instead of stopping at the first failure, so all field errors appear
     * together; the amount must be non-empty and no more than balanceDue, the CVN at least three
     * characters, and the month two digits from 01 to 12, e.g. "07" passes and "13" fails.
     */
    private boolean checkData() {
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        boolean check = true;
        // An empty amount fails before checkAmount is reached, so it never parses an empty string.
        if (!(tvAmount.getText().length() > 0 && checkAmount())) {
            check = false;
        }
        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            check = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }
        if (edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            check = false;
        } else {
            til_card_name.setErrorEnabled(false);
        }
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            check = false;
        }
        String mMonth = ed_expiry_month.getText().toString();
        String mYear = ed_expiry_year.getText().toString();

        // The length test comes first and short-circuits, so the month is parsed only when it has
        // exactly two characters.
        if (mMonth.length() != 2 || Integer.parseInt(mMonth) < 1 || Integer.parseInt(mMonth) > 12 || mYear.length() != 2) {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            check = false;
        }
        // Both error views are shown or hidden together whenever any field check fails.
        if (!check) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }
        // The terms check runs after the visibility update, so a missing agreement alone shows a
        // snackbar without showing the field error views.
        if (!termsAgreed) {
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            check = false;
        }
        return check;
    }


    @Override
    public void onBackPressed() {
        Utils.hideMyKeyboard(taBack);
        if (isSave) {
            Snackbar.make(taBack, R.string.please_wait, Snackbar.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Maps null or empty to "0", and leaves any other string unchanged.
     */
    private String noNullObjects(String str) {
        return str == null || str.isEmpty() ? "0" : str;
    }

    /**
     * Explains the security code; the positive button also clears the CVN field, and either button
     * closes the dialog.
     */
    private void showSecurityCodeDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            edCvn.setText("");
                            dialog.dismiss();
                        }

                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * Posts to the UI thread because it is called from the Stripe callback and from worker
     * threads; it re-enables submit and shows the dialog only when this activity is the last one
     * resumed, so no dialog opens over another screen.
     */
    public void errorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null) {
                        if (MainApplication.sLastActivity instanceof TakePaymentStripe) {
                            new AlertDialog.Builder(TakePaymentStripe.this)
                                    .setTitle(getResources().getString(R.string.something_went_wrong))
                                    .setMessage(getResources().getString(R.string.something_went_wrong_disc))
                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }

                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }
        });

    }

    /**
     * Validates the amount on every edit against balanceDue and then always recomputes the
     * surcharge; e.g. with a balance of 50, typing 60 shows the error text.
     */
    private final TextWatcher watcher1 = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (tvAmount.getText().toString().startsWith(".")) {
                // setText calls this watcher again; the new text "0." no longer starts with ".",
                // so the nested call takes the other branch and the recursion ends.
                tvAmount.setText("0.");
                tvAmount.setSelection(tvAmount.getText().length());
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else {
                if (s.length() > 0 && isFloat(tvAmount.getText().toString())) {
                    if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                        tvAmountError.setVisibility(View.VISIBLE);
                        checkAmount();
                    } else
                        tvAmountError.setVisibility(View.GONE);
                } else if (s.length() > 0) {
                    if (Integer.parseInt(tvAmount.getText().toString()) > balanceDue) {
                        tvAmountError.setVisibility(View.VISIBLE);
                        checkAmount();
                    } else
                        tvAmountError.setVisibility(View.GONE);
                }
            }
            setSurchargeValue();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Styles the add-payment button: enabled uses the theme colour, a border and background alpha
     * 100; disabled uses background alpha 50 and the colour at alpha 50 for the text.
     */
    private void setColorEnableDisable(boolean isEnable, int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_add_payment.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.white));
                if (isEnable) {
                    tv_add_payment.setTextColor(color);
                    tv_add_payment.getBackground().setAlpha(100);
                    Utils.setBorderColor(tv_add_payment, color);
                } else {
                    tv_add_payment.getBackground().setAlpha(50);
                    tv_add_payment.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                }
            }
        });
    }


    /**
     * Returns true when Float.parseFloat accepts the string, false when it throws
     * NumberFormatException.
     */
    public boolean isFloat(String s) {
        try {
            float x = Float.parseFloat(s);
            Log.i("x", x + "" + "");
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * An amount equal to the balance passes, e.g. 50 against a balance of 50.00 is accepted and
     * 50.01 is not.
     */
    private boolean checkAmount() {
        if (isFloat(tvAmount.getText().toString())) {
            return Double.parseDouble(tvAmount.getText().toString()) <= balanceDue;
        } else {
            return Integer.parseInt(tvAmount.getText().toString()) <= balanceDue;
        }
    }

    /**
     * false locks submit and manual payment and sets isSave; true unlocks submit, clears isSave,
     * and enables manual payment only while the rounded paid amount is still below the rounded
     * quote, the same rule onCreate applies.
     */
    private void changeSubmitButtonState(final Boolean state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!state) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
                    tv_add_payment.setEnabled(false);
                    isSave = true;
                } else {
                    tv_submit.setEnabled(true);
                    tv_submit.setBackground(Utils.setBackgroundColor(color));
                    tv_add_payment.setEnabled(Utils.roundTwoDecimals(booking.getPaid_amount()) < Utils.roundTwoDecimals(booking.getQoute()));
                    isSave = false;
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded here so that errorDialog, getPaymentTerms and the intents built from
        // sLastActivity all point at the screen in front.
        MainApplication.sLastActivity = this;
    }

    /**
     * Fetches the terms off the main thread and hides the spinner in every outcome; type "text"
     * opens PaymentTermsDialog, type "file" opens the returned address with ACTION_VIEW, and any
     * other type shows nothing.
     */
    private void getPaymentTerms() {
        if (MainApplication.isConnected) {
            pb_payment_terms.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final PaymentTerms result = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (result != null) {
                                    pb_payment_terms.setVisibility(View.GONE);
                                    if (result.getPaymentTermsType() != null && result.getPaymentTermsType().trim().equals("text")) {
                                        if (MainApplication.sLastActivity != null) {
                                            try {
                                                PaymentTermsDialog mPaymentTermsDialog = PaymentTermsDialog.getInstance(result);
                                                mPaymentTermsDialog.show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(ex);
                                            }


                                        }
                                    } else if (result.getPaymentTermsType() != null && result.getPaymentTermsType().trim().equals("file")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getPaymentTerms()));
                                        startActivity(intent);
                                    }
                                } else {
                                    pb_payment_terms.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                pb_payment_terms.setVisibility(View.GONE);
                                // Any exception while presenting the terms, such as no app able to
                                // open the address, ends in the generic server error message.
                                MsgWrapper.MsgServerErrors();
                            }
                        }
                    });
                }
            }).start();
        } else {
            pb_payment_terms.setVisibility(View.GONE);
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Reads the card scanner result for request 555; a missing card object clears both fields to
     * empty, and setting the number fires its watcher, which recomputes the surcharge for the new
     * card type.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String cardno = "";
                    String holdername = "";
                    Card scanResult = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    if (scanResult != null) {
                        cardno = scanResult.getCardNumber();
                        holdername = scanResult.getCardHolderName() != null ? scanResult.getCardHolderName() : "";
                    }
                    edCardNumber.setText(cardno);
                    edCardName.setText(holdername);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

    /**
     * One watcher class serves all five card fields and dispatches on the id of the view it was
     * built with.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.ed_card_name:
                    if (edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;
                case R.id.ed_card_number:
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    // After the empty check, the number is passed to Utils.cardNumberValidation,
                    // and the surcharge is refreshed because the percentage depends on the card
                    // type.
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);
                    setSurchargeValue();
                    break;
                case R.id.ed_cvn:
                    // Inline, only an empty CVN is flagged; the minimum length of three is
                    // enforced by checkData on submit.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
                case R.id.ed_expiry_month:

                    // Inline, the expiry message clears once both fields are non-empty; the
                    // two-digit and 01–12 rules are enforced only by checkData.
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;
                case R.id.ed_expiry_year:

                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;

            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }
}

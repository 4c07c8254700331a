/*
 * Collects card details and an amount for one booking, turns the card into a one-time token
 * through the Accept SDK client, then posts that token with the amount, tip and surcharge to the
 * server on a background thread. onCreate binds the views and builds the terms label, afterInject
 * loads the booking, invoice and customer from the intent, and afterView wires the listeners,
 * builds the API client and seeds the amount. A submit tap runs checkData, then performPayment,
 * whose callback onEncryptionFinished hands off to sendAuthorizedPaymentData. The fields isSave,
 * paymentAmount, mCompany_tip_value and surchargeValue are shared between the UI handlers and the
 * send step. Edits to the card number, the amount or the tip all recompute the surcharge through
 * setSurchargeValue.
 */
package au.jallemex.app.activity.paymentgateways;

import android.app.Activity;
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
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorAcceptSDKApiClient;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorCardData;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorClientKeyBasedMerchantAuthentication;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorEncryptTransactionCallback;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorEncryptTransactionObject;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorErrorTransactionResponse;
import au.jallemex.app.contractorpaymentmethodAPI.ContractorAuthorizedNetAPI.ContractorTransactionObject;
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

import java.util.ArrayList;
import java.util.Calendar;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

import okhttp3.FormBody;

/**
 * Implements the SDK callback interface, so each tokenization request started in performPayment
 * ends in onEncryptionFinished on success or onErrorReceived on failure.
 */
public class TakePaymentAuthorizeNetActivity extends BaseActivity implements ContractorEncryptTransactionCallback {

    private String TAG = "TakePaymentAuthorizeNetActivity";

    Toolbar myToolbar;
    TextView txtTitle;
    TextView tvSubmit;
    TextInputEditText edCardNumber;
    TextInputEditText edCardName;
    TextInputEditText edCvn;
    TextInputEditText ed_expiry_month;
    TextInputEditText ed_expiry_year;
    TextView tv_error_expDate_exMonth_cvn;
    TextView tv_error_cvn;
    EditText tvAmount;
    TextView tvCurrency;
    TextView tvAmountError;
    TextView tv_terms;
    TextView tv_tip_message;
    TextView tv_total_tip;
    TextView tv_tip_amount;
    TextView tv_surcharge_amount;
    TextView tv_total_including_surcharge;
    TextView tvWhatsThis;
    TextView tv_scan_card;
    TextView taBack;

    Booking booking;

    Customer customer;
    /**
     * Booking id taken from the intent extra "bookingID", or -1 when the extra is absent. It is
     * sent back as booking_id in the payment form.
     */
    int bookingID;
    /**
     * Invoice loaded for the booking. The add-payment button uses it only when the booking itself
     * has no invoice attached.
     */
    Invoice invoice = null;
    /**
     * Upper limit for the entered amount. setAmount fills it, and both watcher1 and checkAmount
     * compare the typed value against it.
     */
    double balanceDue = 0;
    TextView tv_submit;
    TextView tv_add_payment;
    TextView edComment;
    TextInputLayout til_card_name;
    TextInputLayout til_card_number;
    /**
     * True from the submit tap until a payment result or error comes back. While it is true,
     * onBackPressed refuses to close the screen.
     */
    boolean isSave = false;
    CheckBox checkbox_agree_payment;
    /**
     * Mirrors the agreement checkbox. checkData rejects a submit while it is false.
     */
    boolean termsAgreed;
    /**
     * Tip chosen in AddTipsDialog, or null when there is no tip. When it is non-null, both the
     * surcharge total and the tip form fields include it.
     */
    CompanyTipValues mCompany_tip_value;
    /**
     * Tax rate returned with the tip. It is sent as tip_tax_rate only when a tip is set.
     */
    double mTip_tax_rate_value = 0;
    ViewGroup ll_add_tip;
    TextView tv_add_edit_tip;
    /**
     * Last amount parsed from the amount field. getPaymentAmount overwrites it each time it runs.
     */
    double paymentAmount;
    ProgressBar pb_payment_terms;
    ViewGroup ll_surcharge;
    ProgressBar pb_submit;
    /**
     * Primary color, or the fallback "#15aeef" if resolving the color or currency throws. It tints
     * the submit and add-payment buttons in each state.
     */
    int color;

    /**
     * Built once in initializeMembersFromContext from the user's API login id and public key, then
     * attached to every transaction object.
     */
    private ContractorClientKeyBasedMerchantAuthentication merchantAuthentication;

    // AcceptSDKApiClient is used to make the call for token generation
    private ContractorAcceptSDKApiClient apiClient;
    /**
     * Surcharge from the most recent setSurchargeValue run. It stays null when surcharge is
     * disabled, and then no surcharge fields are sent.
     */
    private SurchargeValues surchargeValue;

    /**
     * Reads the public key and API login id from the logged-in user and builds the production
     * client with a 4000 ms connection timeout. Each step is wrapped separately, so if one fails
     * its field stays null and only a stack trace is printed. A null apiClient later makes
     * performPayment throw, and that path dismisses the progress ring and shows the error dialog.
     */
    private void initializeMembersFromContext() {
        String clientKey = MainApplication.getLoginUser().getPublicAPIKey();
        String apiLoginId = MainApplication.getLoginUser().getApiLoginId();

        try {
            apiClient = new ContractorAcceptSDKApiClient.Builder(this, ContractorAcceptSDKApiClient.Environment.PRODUCTION)
                    .connectionTimeout(4000) // timeout in millis
                    .build();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Set up merchant authentication
        try {
            // Both credentials are passed as read, without a null or empty check. Any exception
            // here leaves merchantAuthentication null.
            merchantAuthentication = ContractorClientKeyBasedMerchantAuthentication.createMerchantAuthentication(apiLoginId, clientKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Card-type surcharge rates from the server. They are replaced only on the UI thread, and
     * while the list is empty getSurchargePercentage returns 0.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();

    /**
     * Binds every view first, then builds the terms label, and only then calls afterInject and
     * afterView, because those need the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        tvAmount = findViewById(R.id.tv_amount);
        tvAmountError = findViewById(R.id.activity_take_payment_tvAmountError);
        edCardName = findViewById(R.id.ed_card_name);
        edCardNumber = findViewById(R.id.ed_card_number);
        til_card_name = findViewById(R.id.til_card_name);
        til_card_number = findViewById(R.id.til_card_number);
        tv_error_expDate_exMonth_cvn = findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = findViewById(R.id.tv_error_cvn);
        ed_expiry_month = findViewById(R.id.ed_expiry_month);
        ed_expiry_year = findViewById(R.id.ed_expiry_year);
        edCvn = findViewById(R.id.ed_cvn);
        tvWhatsThis = findViewById(R.id.tv_whats_this);
        edComment = findViewById(R.id.ed_comment);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        tv_scan_card = findViewById(R.id.tv_scan_card);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);
        ll_add_tip = findViewById(R.id.ll_add_tip);
        tv_tip_message = findViewById(R.id.tv_tip_message);
        tv_total_tip = findViewById(R.id.tv_total_tip);
        tv_tip_amount = findViewById(R.id.tv_tip_amount);
        tv_add_edit_tip = findViewById(R.id.tv_add_edit_tip);
        ll_surcharge = findViewById(R.id.ll_surcharge);
        tv_surcharge_amount = findViewById(R.id.tv_surcharge_amount);
        tv_total_including_surcharge = findViewById(R.id.tv_total_including_surcharge);

        // The agreement text is the resource string, a space, the company name and a trailing
        // space. The highlighted terms text is appended directly after it.
        String i_agree_payment = getString(R.string.i_agree_payment) + " " + MainApplication.getLoginUser().getCompany_name() + " ";
        String term_and_conditions = getString(R.string.terms_and_conditions);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(term_and_conditions);
        // Colors the whole terms phrase with 0xFF15AEEF. This is the same value as the fallback
        // primary color set in afterView.
        str1.setSpan(new ForegroundColorSpan(0xFF15AEEF), 0, term_and_conditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(i_agree_payment);
        ssb.append(str1);
        // The SPANNABLE buffer type keeps the color span when the text is set.
        tv_terms.setText(ssb, TextView.BufferType.SPANNABLE);

        // afterInject must run before afterView, because afterView reads booking in setAmount, in
        // the paid-versus-quote check and in the add-payment handler.
        afterInject();
        afterView();
    }


    /**
     * Loads data from the intent. All lookups sit in one try, so an exception at any step prints a
     * trace and leaves the later fields unset. For example, if loading the invoice throws,
     * customer is not assigned either.
     */
    public void afterInject() {
        if (getIntent() != null) {
            try {
                bookingID = getIntent().getIntExtra("bookingID", -1);
                booking = Booking.getByID(bookingID);
                // The invoice is found by the loaded booking's own id rather than by the raw
                // extra.
                invoice = Invoice.getInvoiceByBookingID(booking.getId());
                customer = booking.getCustomer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the live validators, the API client, the tip and surcharge sections and all button
     * handlers. It also sets the initial enabled state of the add-payment button.
     */
    public void afterView() {

        // Each watcher keeps its own view, so the shared afterTextChanged can switch on that
        // view's id.
        edCardNumber.addTextChangedListener(new TakePaymentAuthorizeNetActivity.GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new TakePaymentAuthorizeNetActivity.GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new TakePaymentAuthorizeNetActivity.GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new TakePaymentAuthorizeNetActivity.GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new TakePaymentAuthorizeNetActivity.GenericTextWatcher(edCvn));


        // The API client is created here, before any submit handler exists, so a tap can reach
        // performPayment only after initialization has been attempted.
        initializeMembersFromContext();
        ((ScrollView) findViewById(R.id.scrollView)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The keyboard is hidden on both press and release inside the scroll area.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    Utils.hideMyKeyboard(view);
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });

        txtTitle.setText(Utils.capitalizeEachWord(getResources().getString(R.string.submit_payment)));
        // The toolbar's refund action is not used on this screen.
        tvSubmit.setVisibility(View.GONE);
        // setAmount sets the text before it attaches watcher1, so the first balance-due value does
        // not trigger validation or a surcharge update.
        setAmount();

        try {
            // The tip row appears only when the logged-in user allows customer tips. The preset
            // message is shown only when it is non-empty.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_customers_tip()) {
                ll_add_tip.setVisibility(View.VISIBLE);
                if (MainApplication.getLoginUser().getTip_message() != null && !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                    tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                }

                tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The current field amount is parsed before the dialog opens and is
                            // passed to it as the base for the tip.
                            paymentAmount = getPaymentAmount();
                            AddTipsDialog.getInstance(TakePaymentAuthorizeNetActivity.this, "contractor", paymentAmount, new AddTipsDialog.onSaveTip() {
                                // A non-null tip shows the total and the tip and switches the
                                // button to edit. For example, amount 100 with a tip of 15 shows
                                // the currency symbol followed by 115 formatted with
                                // Utils.precision. A null tip clears both tip fields and restores
                                // the preset message.
                                @Override
                                public void onSuccess(CompanyTipValues companyTipValues, double mTipRateValue) {

                                    try {
                                        if (companyTipValues != null) {
                                            tv_tip_message.setVisibility(View.GONE);
                                            tv_total_tip.setVisibility(View.VISIBLE);
                                            tv_tip_amount.setVisibility(View.VISIBLE);
                                            mCompany_tip_value = companyTipValues;
                                            mTip_tax_rate_value = mTipRateValue;
                                            String currency_symbol = Utils.fromHtml(MainApplication.getLoginUser().getCurrency_symbol()).toString();

                                            String total_tip_amount = currency_symbol + Utils.precision.format(paymentAmount + mCompany_tip_value.getTip_amount()) + " ";
                                            tv_total_tip.setText(total_tip_amount);

                                            String tip_amount = TakePaymentAuthorizeNetActivity.this.getString(R.string.including) + " " + currency_symbol + Utils.precision.format(mCompany_tip_value.getTip_amount()) + " " + TakePaymentAuthorizeNetActivity.this.getString(R.string.tips) + " ";
                                            tv_tip_amount.setText(tip_amount);
                                            tv_add_edit_tip.setText(getString(R.string.edit));
                                        } else {
                                            mTip_tax_rate_value = 0;
                                            mCompany_tip_value = null;
                                            if (MainApplication.getLoginUser().getTip_message() != null && !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                                                tv_tip_message.setVisibility(View.VISIBLE);
                                                tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                            }
                                            tv_total_tip.setVisibility(View.GONE);
                                            tv_tip_amount.setVisibility(View.GONE);
                                            tv_add_edit_tip.setText(getString(R.string.add_tip_optional));

                                        }
                                        // The surcharge is recomputed because it applies to the
                                        // amount plus the tip. Changing the tip changes the
                                        // surcharge total.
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

            // The surcharge table is fetched only when surcharge is enabled. Otherwise the section
            // is hidden, and setSurchargeValue leaves it hidden as well.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isSurcharge_enabled()) {
                getCompanySurchargeSettingValues();
            } else {
                ll_surcharge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Each inserted chunk is kept only if all of it is letters or spaces, and otherwise the
        // whole chunk is dropped. For example, typing "A" is kept, while pasting "Ann 2" inserts
        // nothing.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is what a deletion produces, so it is returned unchanged to
                // allow backspace.
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                return "";
            }
        }});


        // The buttons and amount field are disabled before validation so a second tap cannot start
        // another payment. They are re-enabled if validation fails or the device is offline.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubmitButtonState(false);
                if (checkData()) {
                    if (MainApplication.isConnected) {
                        MsgWrapper.showRingProgress(pb_submit, tv_submit);
                        // isSave is already set by changeSubmitButtonState(false). Setting it here
                        // again covers the case where that posted runnable has not yet run.
                        isSave = true;
                        performPayment();
                    } else {
                        changeSubmitButtonState(true);
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });

        // Opens the other add-payment screen for this booking, but only when an invoice id can be
        // found. If none is found, a server-error message is shown and this screen stays open.
        tv_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    Intent i = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                    i.putExtra("bookingID", booking.getId());
                    // The booking's attached invoice takes priority. The invoice loaded in
                    // afterInject is the fallback.
                    if (booking.getInvoices() != null) {
                        i.putExtra("invoiceID", booking.getInvoices().getId());
                    } else {
                        if (invoice != null) {
                            i.putExtra("invoiceID", invoice.getId());
                        } else {
                            MsgWrapper.MsgServerErrors();
                            return;
                        }
                    }
                    // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the
                    // new screen, and this screen then finishes.
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(i);
                    finish();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });

        // Tapping the terms label fetches the terms from the server and shows them as a dialog or
        // opens them as a file link, depending on their type.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaymentTerms();

            }
        });

        // If either resolving the color or setting the currency text throws, color falls back to
        // "#15aeef". A failure in the currency call also overwrites a color that had already
        // resolved.
        try {
            color = ContextCompat.getColor(this, R.color.colorPrimary);
            tvCurrency.setText(Utils.setCurrency());
        } catch (Exception e) {
            color = Color.parseColor("#15aeef");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // When the paid amount, rounded to two decimals, reaches the quote, the add-payment button
        // is drawn faded and disabled.
        if (Utils.roundTwoDecimals(booking.getPaid_amount()) >= Utils.roundTwoDecimals(booking.getQoute())) {
            setColorEnableDisable(false, color);
            tv_add_payment.setEnabled(false);
        } else {
            tv_add_payment.setEnabled(true);
        }

        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecurityCodeDialog();
            }
        });

        // The scan screen is started with request code 555, which onActivityResult checks before
        // reading the scanned card.
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create intent instance
                Intent scanCardIntent =
                        new ScanCardIntent.Builder(TakePaymentAuthorizeNetActivity.this).build();
                //Start activity for result
                startActivityForResult(scanCardIntent, 555);
            }
        });
    }


    /**
     * Seeds the amount field with the balance due and attaches the amount watcher. A failure
     * anywhere leaves balanceDue at whatever the first step assigned.
     */
    private void setAmount() {
        try {
            balanceDue = Booking.getBalanceDue(booking);
            // balanceDue is formatted with precision5 and then parsed back, so the limit compared
            // in watcher1 and checkAmount equals the number shown in the field.
            String balanceDueStr = Utils.precision5.format(balanceDue);
            balanceDue = Double.parseDouble(balanceDueStr);
            tvAmount.setText(balanceDueStr);
            // Moves the cursor to the end of the seeded amount so typing continues after it.
            tvAmount.setSelection(tvAmount.getText().length());
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            // The watcher is added last, after the text is set, so seeding does not trigger it.
            tvAmount.addTextChangedListener(watcher1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Styles the add-payment button on the UI thread. Enabled means full-color text, background
     * alpha 100 out of 255 and a colored border. Disabled means background alpha 50 and text in
     * the color at alpha 50.
     */
    private void setColorEnableDisable(boolean enable, int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // White is set first in both cases, and each branch then replaces it with its own
                // text color.
                tv_add_payment.setTextColor(ContextCompat.getColor(MainApplication.sLastActivity, R.color.white));
                if (enable) {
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
     * Tokenization failed. This shows the error dialog, removes the progress ring, re-enables the
     * inputs and clears isSave so back works again.
     */
    @Override
    public void onErrorReceived(ContractorErrorTransactionResponse contractorErrorTransactionResponse) {
        errorDialog();
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        changeSubmitButtonState(true);
        isSave = false;
    }

    /**
     * Tokenization succeeded. Only the descriptor and token from the response are forwarded with
     * the comment text. The card fields themselves are not part of the server form.
     */
    @Override
    public void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse) {
        String descriptor, token;

        descriptor = encryptTransactionResponse.getDataDescriptor();
        token = encryptTransactionResponse.getDataValue();
        sendAuthorizedPaymentData(descriptor, token, edComment.getText().toString());
        Log.i(TAG, "Descriptor " + descriptor);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all errors appear together. It
     * returns false if any single check fails.
     */
    private boolean checkData() {
        boolean checkValue = true;
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        // An empty amount fails without parsing, because the && stops before checkAmount. A
        // non-empty amount must be at or below balanceDue.
        if (!(tvAmount.getText().length() > 0 && checkAmount())) {
            checkValue = false;
        }

        // Only emptiness is checked here. Format checks happen in Utils.cardNumberValidation while
        // the user types.
        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            checkValue = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }

        // The name is required only while its input layout is not GONE.
        if (til_card_name.getVisibility() != View.GONE && edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            checkValue = false;
        } else {
            til_card_name.setErrorEnabled(false);
        }

        // The security code needs at least 3 characters. For example, "12" fails and "123" passes.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            checkValue = false;
        }


        String month = ed_expiry_month.getText().toString();
        // The month must be exactly two digits from 01 to 12. It is parsed only after the length
        // check, so an empty month cannot throw, but two non-digit characters would still throw.
        if (!(month.length() == 2 && Integer.parseInt(month) >= 1 && Integer.parseInt(month) <= 12 && ed_expiry_year.getText().toString().length() == 2)) {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            checkValue = false;
        }

        // Both error labels are shown whenever any check failed, even when their own text is
        // empty. They are hidden only when every field check passed.
        if (!checkValue) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }

        // The terms check comes after the label visibility step, so a missing agreement alone does
        // not show the field error labels.
        if (!termsAgreed) {
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
            checkValue = false;
        }

        return checkValue;
    }


    /**
     * Switches between the in-progress state and the editable state. The work is posted to the UI
     * thread so it can be called from callbacks and background threads.
     */
    private void changeSubmitButtonState(Boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In the in-progress state, submit, add-payment and the amount field are all
                // disabled, and submit's background fades to alpha 50.
                if (!b) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
                    tv_add_payment.setEnabled(false);
                    tvAmount.setEnabled(false);
                    isSave = true;
                } else {
                    tv_submit.setEnabled(true);
                    tv_submit.setBackground(Utils.setBackgroundColor(color));
                    // Add-payment is re-enabled only while the paid amount, rounded to two
                    // decimals, is below the quote. This is the same rule afterView applies.
                    tv_add_payment.setEnabled(Utils.roundTwoDecimals(booking.getPaid_amount()) < Utils.roundTwoDecimals(booking.getQoute()));
                    tvAmount.setEnabled(true);
                    isSave = false;
                }

            }
        });
    }

    /**
     * The keyboard is hidden first. While a payment is in flight, a please-wait message is shown
     * instead of closing the screen.
     */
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
     * Live per-field validation shared by the card number, name, expiry month, expiry year and CVN
     * fields. The field it belongs to is chosen by the view passed in.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.ed_card_number:
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));

                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    // The card number decides the card type, which selects the surcharge rate, so
                    // every edit recomputes the surcharge.
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);
                    setSurchargeValue();
                    break;

                case R.id.ed_card_name:

                    if (til_card_name.getVisibility() != View.GONE && edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;

                case R.id.ed_expiry_month:
                case R.id.ed_expiry_year:

                    // While typing, month and year only need to be non-empty. checkData applies
                    // the stricter two-digit and 1 to 12 rules at submit.
                    if (!(ed_expiry_month.getText().toString().length() > 0 && ed_expiry_year.getText().toString().length() > 0)) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }

                    break;

                case R.id.ed_cvn:

                    // The live check only tests for emptiness, while checkData requires at least 3
                    // characters.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }

                    break;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Validates the amount on every edit against balanceDue and then refreshes the surcharge
     * display.
     */
    private final TextWatcher watcher1 = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // A leading "." is replaced with "0." and the cursor is moved to the end. That setText
            // runs this watcher again, and the new "0." text then parses as a number.
            if (tvAmount.getText().toString().startsWith(".")) {
                tvAmount.setText("0.");
                tvAmount.setSelection(tvAmount.getText().length());
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }

            } else if (s.length() > 0 && isDouble(tvAmount.getText().toString())) {
                // For example, with balanceDue 120.5, typing 130 shows the amount error and typing
                // 120 hides it. The result of checkAmount is not used here.
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                    checkAmount();
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else if (s.length() > 0) {
                if (Integer.parseInt(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                    checkAmount();
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            }
            // Runs for every change, including clearing the field.
            setSurchargeValue();

        }
    };

    /**
     * Returns true when the typed amount is at most balanceDue. For example, with balanceDue 50,
     * "50" returns true and "50.01" returns false.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString()))
            return (Double.parseDouble(tvAmount.getText().toString()) <= balanceDue);
        else
            return (Integer.parseInt(tvAmount.getText().toString()) <= balanceDue);
    }


    /**
     * Card data is tokenized first, and the result arrives through onEncryptionFinished or
     * onErrorReceived. If the client failed to build, the call throws; the progress ring is then
     * dismissed and the error dialog re-enables the buttons.
     */
    private void performPayment() {

        try {

            ContractorEncryptTransactionObject transactionObject = prepareTransactionObject();
            apiClient.getTokenWithRequest(transactionObject, this);

        } catch (Exception ex) {
            ex.printStackTrace();
            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
            errorDialog();
        }
    }

    /**
     * Builds an encryption-type transaction from the current card fields and the merchant
     * authentication created in initializeMembersFromContext.
     */
    private ContractorEncryptTransactionObject prepareTransactionObject() {
        return ContractorTransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION).cardData(prepareCardDataFromFields()).merchantAuthentication(merchantAuthentication).build();
    }

    /**
     * Copies the raw text of each card field into the SDK card object without trimming. The expiry
     * year is the two-digit value that checkData accepted.
     */
    private ContractorCardData prepareCardDataFromFields() {
        String cardNumber = edCardNumber.getText().toString();

        String expiryMonth = ed_expiry_month.getText().toString();
        String expiry_year = ed_expiry_year.getText().toString();
        String cvvCode = edCvn.getText().toString();

        String cardHolderName = edCardName.getText().toString();
        return new ContractorCardData.Builder(cardNumber, expiryMonth, expiry_year).cvvCode(cvvCode).cardHolderName(cardHolderName).build();

    }

    /**
     * Returns true when Java's double parser accepts the text. Empty or non-numeric text returns
     * false.
     */
    public boolean isDouble(String amount) {
        try {
            double d = Double.parseDouble(amount);
            Log.i("x", "" + d);
            return true;
        } catch (NumberFormatException nfe) {

            return false;
        }

    }

    // security dialog
    private void showSecurityCodeDialog() {
        // Explains the card verification number. The positive button clears the CVN field, and the
        // negative button only closes the dialog.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog securityCodeDialog = builder.setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    edCvn.setText("");
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();

            securityCodeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Parses the amount field with Utils.tokenizeNumber and stores the result in the shared
     * paymentAmount field as a side effect.
     */
    private double getPaymentAmount() {
        paymentAmount = Utils.tokenizeNumber(tvAmount.getText().toString());

        return paymentAmount;
    }

    /**
     * Fetches the surcharge table on a background thread. The list is replaced only when the
     * response succeeded and holds at least one entry. Otherwise the existing list, which starts
     * empty, is kept.
     */
    private void getCompanySurchargeSettingValues() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                CompanySurchargeSetting companySurchargeSetting = RequestWrapper.getCompanySurchargeSettingValues(MainApplication.getLoginUser().getAccess_token(), 0, "contractor");
                // Each part of the chain is null-checked in order, so a partial response leaves
                // the surcharge at the previous rates.
                if (companySurchargeSetting != null && companySurchargeSetting.getType() == Utils.MessageType.success && companySurchargeSetting.getResult() != null && companySurchargeSetting.getResult().getSurcharge_values() != null && !companySurchargeSetting.getResult().getSurcharge_values().isEmpty()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is cleared and filled on the UI thread, where
                            // getSurchargePercentage reads it.
                            surcharge_values.clear();
                            surcharge_values.addAll(companySurchargeSetting.getResult().getSurcharge_values());
                            setSurchargeValue();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Recomputes the surcharge on the UI thread. For example, amount 100, tip 10 and a 2 percent
     * rate give a surcharge of 2.2 and a total of 112.2. Both values are shown with the currency
     * symbol.
     */
    private void setSurchargeValue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When surcharge is disabled nothing changes, and surchargeValue keeps its
                    // previous value, which starts as null.
                    if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isSurcharge_enabled()) {
                        ll_surcharge.setVisibility(View.VISIBLE);
                        // final surchage calculation
                        String currency_symbol = Utils.fromHtml(MainApplication.getLoginUser().getCurrency_symbol()).toString();

                        paymentAmount = getPaymentAmount();

                        double tip_amount = 0;
                        if (mCompany_tip_value != null) {
                            tip_amount = mCompany_tip_value.getTip_amount();
                        }

                        // The surcharge is charged on the amount plus the tip. Without a tip it is
                        // charged on the amount alone.
                        double total_amount = paymentAmount + tip_amount;
                        double surcharge_percentage = getSurchargePercentage();
                        Log.i(TAG, "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);

                        // The percentage is divided by 100, so a stored value of 2 means 2
                        // percent, not 200 percent.
                        double surcharge_amount = (surcharge_percentage / 100) * total_amount;

                        double amount = total_amount + surcharge_amount;
                        String amount_total = (currency_symbol + Utils.precision.format(amount)) + " ";
                        tv_total_including_surcharge.setText(amount_total);

                        String surcharge_amount_text = getString(R.string.including) + " " + currency_symbol + Utils.precision.format(surcharge_amount) + " " + getString(R.string.payment_surcharge);
                        tv_surcharge_amount.setText(surcharge_amount_text);

                        // A new object replaces the previous one on each run, so the send step
                        // uses the figures last shown to the user.
                        surchargeValue = new SurchargeValues();
                        surchargeValue.setSurcharge_amount(surcharge_amount);
                        surchargeValue.setSurcharge_percentage(surcharge_percentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Picks the surcharge rate for the card type derived from the typed number. It returns the
     * rate of the first entry whose card name matches the type, ignoring case.
     */
    private double getSurchargePercentage() {

        String card_number = "";
        if (edCardNumber.getText() != null) {
            card_number = edCardNumber.getText().toString();
        }

        // The card type comes from Utils.getCardName. An empty or short number still produces a
        // type string to match against.
        String cardName = Utils.getCardName(card_number);
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i(TAG, "getSurchargePercentage: card_number" + cardName);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(cardName)) {
                return surcharge_values.get(i).getSurcharge_percentage();
            }

            // This check sits inside the loop, so a "default" type that does not match entry 0
            // takes entry 0's rate on the first pass. For example, with entries visa 1.5 and
            // mastercard 2, a "default" card gets 1.5.
            if (cardName.equalsIgnoreCase("default")) {
                return surcharge_values.get(0).getSurcharge_percentage();
            }
        }

        // Reached when the list is empty or no entry matched, so no surcharge applies.
        return 0;
    }

    /**
     * Builds the payment form and posts it on a background thread. It then opens the completion
     * screen on success, or shows the error dialog on any other outcome.
     */
    public void sendAuthorizedPaymentData(final String descriptor, final String token, final String comment) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The amount is read again from the field at send time. The field is disabled
                    // while the payment is in progress, so this is the value that was checked.
                    paymentAmount = getPaymentAmount();

                    FormBody.Builder builder = new FormBody.Builder();

                    // The received date is the device's current time, formatted with the shared
                    // 24-hour date-time format.
                    builder.add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
                    // Bank charges, withholding and acknowledgment are always sent as zero, and
                    // the default payment type is always used.
                    builder.add("bank_charges", "0");
                    builder.add("amount", "" + paymentAmount);
                    builder.add("description", "" + Utils.fixRequestObjects("" + comment));
                    builder.add("reference", "");
                    builder.add("amount_withheld", "0");
                    builder.add("withholding_tax", "0");
                    builder.add("is_acknowledgment", "0");
                    builder.add("use_default_payment_type", "1");
                    builder.add("booking_id", "" + bookingID);

                    // The gateway token and descriptor from tokenization replace any card details
                    // in the form.
                    builder.add("gatewayToken", "" + token);
                    builder.add("gateway_autorize_descriptor", "" + descriptor);

                    // Tip fields are sent only when a tip was chosen. company_tips_setting is the
                    // tip amount, a space, then the tip type, or "0" when the type is null or
                    // empty.
                    if (mCompany_tip_value != null) {
                        if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                            builder.add("company_tips_setting", mCompany_tip_value.getTip_amount() + " " + mCompany_tip_value.getTip_type());
                        } else {
                            builder.add("company_tips_setting", "0");
                        }

                        builder.add("tip_tax_rate", "" + mTip_tax_rate_value);
                        builder.add("tip_amount", "" + mCompany_tip_value.getTip_amount());
                    }

                    // Surcharge fields are sent only after setSurchargeValue has run with
                    // surcharge enabled.
                    if (surchargeValue != null) {
                        builder.add("surcharge_amount", "" + surchargeValue.getSurcharge_amount());
                        builder.add("surcharge_percentage", "" + surchargeValue.getSurcharge_percentage());
                    }


                    // Blocking network call. This is why the whole method runs on its own thread.
                    AddPaymentResponse addPaymentResponse = RequestWrapper.postGateWayAddPayment(builder);

                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject postResultObject = addPaymentResponse.getResultObject();


                        // The three result types handled here all clear isSave and dismiss the
                        // ring. Only success leaves the screen.
                        switch (postResultObject.getType()) {
                            case success:

                                isSave = false;
                                if (postResultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookingList = postResultObject.getResultAllBookingObject().getBookings();
                                    if (bookingList != null && bookingList.size() > 0) {
                                        // Bookings returned by the server are saved locally so the
                                        // booking's paid amount matches the payment just taken.
                                        Booking.saveBookings(bookingList);
                                    }
                                }

                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The completion screen receives the booking id under the key
                                // "booking_id", and this screen then finishes.
                                Intent intent = new Intent(MainApplication.sLastActivity, PaymentCompleteActivity.class);
                                intent.putExtra("booking_id", booking.getId());
                                startActivity(intent);
                                finish();

                                break;

                            // A server-side error shows the error dialog, which also re-enables
                            // the inputs for another attempt.
                            case error:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();

                                break;

                            // A booking the server reports as fully paid is handled the same way
                            // as an error.
                            case fully_Paid:

                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();

                                break;

                        }

                    } else {
                        // A null response is handled the same way as an error result.
                        isSave = false;
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        errorDialog();

                    }

                } catch (Exception e) {
                    // Any exception in building, posting or handling the response is recorded to
                    // Crashlytics and ends in the same error dialog.
                    isSave = false;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    errorDialog();
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // we are showing error dialog here
    public void errorDialog() {
        // Posts to the UI thread of the last resumed activity. It re-enables the inputs first, and
        // shows the dialog only if that activity is still this payment screen.
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        changeSubmitButtonState(true);

                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof TakePaymentAuthorizeNetActivity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                            AlertDialog errorDialog = builder.setTitle(getResources().getString(R.string.something_went_wrong))
                                    .setMessage(getResources().getString(R.string.something_went_wrong_disc))
                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry only closes the dialog. The user starts a new
                                            // attempt by tapping submit again.
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            errorDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }


            });
        }
    }

    /**
     * Records this screen as the last resumed activity. errorDialog, the payment-terms fetch and
     * the intents built here all read sLastActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }

    /**
     * When offline, shows a no-connection message. Otherwise it shows a spinner and fetches the
     * terms on a background thread. A null result only hides the spinner.
     */
    private void getPaymentTerms() {
        if (MainApplication.isConnected) {
            pb_payment_terms.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network call on the worker thread. The result is then handled on
                    // the last resumed activity's UI thread.
                    PaymentTerms paymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (paymentTerms != null) {
                                    pb_payment_terms.setVisibility(View.GONE);

                                    // Type "text" shows the terms in a dialog. Type "file" opens
                                    // the terms value as a URI with ACTION_VIEW, and any other
                                    // type only hides the spinner.
                                    if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("text")) {
                                        if (MainApplication.sLastActivity != null) {
                                            try {
                                                PaymentTermsDialog.getInstance(paymentTerms).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    } else if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("file")) {
                                        // The terms value is used as a URI to open the file.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentTerms.getPaymentTerms()));
                                        startActivity(browserIntent);
                                    }
                                } else {
                                    pb_payment_terms.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                pb_payment_terms.setVisibility(View.GONE);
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
     * Handles only request code 555 from the card scanner. Other request codes pass through the
     * superclass only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful scan the card number and holder name are copied into the form. A missing
        // holder name leaves the name field empty.
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                String cardNumber = "";
                String nameOnCard = "";
                if (data != null) {
                    //Scanned Card model object
                    Card card =
                            data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    if (card != null) {
                        //Get card number
                        cardNumber = card.getCardNumber();

                        if (card.getCardHolderName() != null) {
                            nameOnCard = card.getCardHolderName();
                        }
                    }

                    // Setting these fields triggers their text watchers, which revalidate them and
                    // recompute the surcharge for the scanned card type.
                    edCardNumber.setText(cardNumber);
                    edCardName.setText(nameOnCard);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }
}

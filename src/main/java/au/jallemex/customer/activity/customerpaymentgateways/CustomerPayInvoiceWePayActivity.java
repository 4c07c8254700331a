/*
 * Collects card details to pay a booking's balance, turns them into a WePay payment token and
 * posts the payment to the app's backend. onCreate reads the booking and the stored settings,
 * shows the balance due, and wires up the optional tip dialog, the surcharge fetch, the card
 * scanner and the terms dialog. On submit, checkData validates the form; performPayment then
 * builds a PaymentInfo and tokenizeInfo passes it to CustomerWePay with this activity as the
 * handler. onSuccess sends the token through sendAddPaymentData on a worker thread. When the save
 * box is ticked, it also tokenizes the card a second time so it can be stored. Tip and surcharge
 * state set by UI callbacks is read when the payment form is built, and isSave blocks leaving the
 * screen while a payment is in flight.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.SurchargeValues;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.CompanyTipValues;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.dialog.AddTipsDialog;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.customerpaymentmethodAPI.customerwePayAPI.CustomerWePay;
import au.jallemex.customer.dialog.PaymentTermsAndConditionDialog;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import cards.pay.paycardsrecognizer.sdk.Card;
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wepay.android.TokenizationHandler;
import com.wepay.android.enums.PaymentMethod;
import com.wepay.android.models.Config;
import com.wepay.android.models.PaymentInfo;
import com.wepay.android.models.PaymentToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * Acts as its own TokenizationHandler, so tokenizing for a payment calls back into onSuccess and
 * onError below. It is also a DialogAction, whose okLister closes the screen.
 */
public class CustomerPayInvoiceWePayActivity extends CustomerBaseActivity implements DialogAction, TokenizationHandler {
    private String TAG = CustomerPayInvoiceWePayActivity.class.getSimpleName();
    Toolbar myToolbar;
    /**
     * Refreshed from the amount field just before the payment request, then reused for the total
     * in the success message.
     */
    double paymentAmount;
    EditText tvAmount;
    TextView tvHelperActivity, tv_add_payment;
    TextView tvSubmit;
    TextView txtTitle;
    TextView tvCurrency;
    TextView edComment;
    TextInputEditText edCardName;
    TextInputEditText edCardNumber;
    TextInputLayout til_card_name;
    TextInputLayout til_card_number;
    TextView tv_error_expDate_exMonth_cvn;
    TextView tv_error_cvn;
    TextInputEditText ed_expiry_month;
    TextInputEditText ed_expiry_year;
    TextInputEditText edCvn;
    TextView tvWhatsThis;
    TextView tv_total_including_surcharge;
    TextView tv_surcharge_amount;
    ViewGroup ll_surcharge;
    TextView tv_add_edit_tip;
    TextView tv_tip_amount;
    TextView tv_total_tip;
    TextView tv_tip_message;
    ViewGroup ll_add_tip;
    TextView tv_terms, tv_submit;
    ProgressBar pb_payment_terms;
    private Booking booking;
    CheckBox s_save_card;
    private double unApprove = 0;
    /**
     * Balance owed on the booking, rounded to exactly the text shown in the amount field. It is
     * the base for the tip total and the surcharge, and the upper limit in checkAmount.
     */
    private double balanceDue = 0;
    TextView taBack;
    ProgressBar pb_submit;
    /**
     * Replaced with a new instance on every tokenizeInfo call; stays null until the first valid
     * submit.
     */
    private CustomerWePay wepay = null;
    /**
     * True from a valid submit until the payment request ends in any outcome. While it is true,
     * pressing back only shows a wait message instead of closing.
     */
    boolean isSave = false;
    private String currency_symbol;
    /**
     * Taken from the launching intent and used to build the WePay Config for every tokenization.
     */
    private String publicAPIKey;
    String access_token;
    boolean surcharge_enabled, allow_customers_tip;
    String tip_message;
    /**
     * Mirrors the agreement checkbox; checkData refuses to submit while it is false.
     */
    boolean termsAgreed = false;
    private String promo_code;
    private double promo_discount;
    CheckBox checkbox_agree_payment;
    /**
     * Tax rate returned by the tip dialog, reset to 0 when the dialog returns no tip. It is sent
     * with the payment only when a tip object is set.
     */
    double mTip_tax_rate_value = 0;
    /**
     * Null means no tip has been applied. Otherwise its amount is added to the shown totals and
     * its fields are sent with the payment.
     */
    CompanyTipValues mCompany_tip_value;
    /**
     * Surcharge percentages keyed by card name, filled on a worker thread from the server. While
     * it is empty, every surcharge percentage comes out as 0.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();
    /**
     * Last computed surcharge amount and percentage. It stays null until setSurchargeValue runs
     * with surcharges enabled, and when set its values are sent with the payment.
     */
    private SurchargeValues surchargeValue;
    private Customer customer;
    //PayCards scan card
    TextView tv_scan_card;
    /**
     * Filled once in onCreate and searched by getCountryCode.
     */
    String[] isoCountryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        // Extras are read inside a try, so a missing or unreadable booking only prints the error,
        // and customer then stays null.
        if (getIntent() != null) {
            try {
                this.publicAPIKey = getIntent().getStringExtra("publicAPIKey");
                promo_code   = getIntent().getStringExtra("promo_code");
                promo_discount   = getIntent().getDoubleExtra("promo_discount", 0);
                this.booking = getIntent().getParcelableExtra("booking");
                customer = booking.getCustomer();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // All settings come from the private CUSTOMER_SETTING preferences. Missing keys give an
        // empty symbol, an empty token, and tips and surcharges both switched off.
        currency_symbol = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE).getString("currency_symbol", "");
        access_token = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE).getString("access_code", "");
        allow_customers_tip = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getBoolean("allow_customers_tip", false);
        if (allow_customers_tip) {
            // The tip message is loaded only when tips are allowed; otherwise it stays null and
            // every later check on it skips.
            tip_message = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("tip_message", "");
        }
        surcharge_enabled = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getBoolean("surcharge_enabled", false);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        tvAmount = (EditText) findViewById(R.id.tv_amount);
        tvHelperActivity = (TextView) findViewById(R.id.tv_helper_activity_take_payment);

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
        tv_add_payment = (TextView) findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = (ProgressBar) findViewById(R.id.pb_submit);
        tv_submit = (TextView) findViewById(R.id.tv_submit_activity_take_payment);
        s_save_card = (CheckBox) findViewById(R.id.s_save_card);
        tvCurrency = (TextView) findViewById(R.id.tv_currency_activity_take_payment);
        pb_payment_terms = (ProgressBar) findViewById(R.id.pb_payment_terms);
        tv_terms = (TextView) findViewById(R.id.tv_terms);
        checkbox_agree_payment = (CheckBox) findViewById(R.id.checkbox_agree_payment);
        tv_scan_card = (TextView) findViewById(R.id.tv_scan_card);

        ViewGroup ll_payment_amount = (ViewGroup) findViewById(R.id.ll_payment_amount);
        ll_add_tip = (ViewGroup) findViewById(R.id.ll_add_tip);
        tv_tip_message = (TextView) findViewById(R.id.tv_tip_message);
        tv_total_tip = (TextView) findViewById(R.id.tv_total_tip);
        tv_tip_amount = (TextView) findViewById(R.id.tv_tip_amount);
        tv_add_edit_tip = (TextView) findViewById(R.id.tv_add_edit_tip);
        ll_surcharge = (ViewGroup) findViewById(R.id.ll_surcharge);
        tv_surcharge_amount = (TextView) findViewById(R.id.tv_surcharge_amount);
        tv_total_including_surcharge = (TextView) findViewById(R.id.tv_total_including_surcharge);
        // The terms label is the agreement text plus the WePay app name, followed by the terms
        // phrase. The phrase gets its own foreground colour span covering it from index 0 to its
        // full length, so only that part is coloured.
        String mTerms_txt = getString(R.string.i_agree_payment) + " " + getString(com.wepay.wepay.R.string.app_name) + " ";
        String mTerms_color_txt = getString(R.string.terms_and_conditions);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString mSpannableString = new SpannableString(mTerms_color_txt);
        mSpannableString.setSpan(new ForegroundColorSpan(0xff15aeef), 0, mTerms_color_txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(mTerms_txt);
        builder.append(mSpannableString);
        tv_terms.setText(builder, TextView.BufferType.SPANNABLE);


        setSupportActionBar(myToolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvSubmit = (TextView) findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = (TextView) findViewById(R.id.ta_back);
        // The amount field is disabled and takes no input, so the customer always pays the
        // computed balance rather than a typed figure.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);

        // The same watcher class is attached to each card field; it branches on the view id to
        // re-check that field as the user types.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));

        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvSubmit.setText(getResources().getString(R.string.submit));
        // The toolbar submit action stays hidden; the form's own tv_submit button drives payment.
        tvSubmit.setVisibility(View.GONE);
        tvHelperActivity.setText(R.string.customer_payment_amount);
        tv_add_payment.setVisibility(View.GONE);
        s_save_card.setVisibility(View.VISIBLE);
        isoCountryCodes = Locale.getISOCountries();

        // The save-card box only changes the button label here. The card is actually saved in
        // onSuccess, after the payment token has been issued.
        s_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_submit.setText(R.string.save_submit);
                } else {
                    tv_submit.setText(R.string.submit);
                }
            }
        });
        // Must run before the balance check below and before any tip or surcharge code, because
        // they all read balanceDue.
        setAmount();

        // A zero or negative balance hides the amount row. This includes the case where the
        // booking could not be read and balanceDue kept its initial 0.
        if (balanceDue <= 0) {
            ll_payment_amount.setVisibility(View.GONE);
        }

        if (allow_customers_tip) {
            ll_add_tip.setVisibility(View.VISIBLE);
            if (tip_message != null && !tip_message.equalsIgnoreCase("")) {
                tv_tip_message.setText(tip_message);
            }
            tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The dialog receives the balance due and calls back with the chosen tip
                        // values, or null; either way the callback refreshes the tip views and
                        // recomputes the surcharge.
                        AddTipsDialog.getInstance(MainApplication.sLastActivity, "customer", balanceDue, new AddTipsDialog.onSaveTip() {
                            @Override
                            public void onSuccess(CompanyTipValues company_tip_values, double tip_tax_rate_value) {
                                try {
                                    // A non-null tip hides the prompt and shows the balance plus
                                    // tip. For example, a balance of 100 and a tip of 10 show the
                                    // symbol followed by 110 formatted with
                                    // CustomerUtils.precision.
                                    if (company_tip_values != null) {
                                        tv_tip_message.setVisibility(View.GONE);
                                        tv_total_tip.setVisibility(View.VISIBLE);
                                        tv_tip_amount.setVisibility(View.VISIBLE);
                                        mCompany_tip_value = company_tip_values;
                                        mTip_tax_rate_value = tip_tax_rate_value;
                                        // The stored currency symbol is passed through fromHtml
                                        // and turned into plain text before being joined to
                                        // amounts.
                                        String symbol = CustomerUtils.fromHtml(currency_symbol).toString();
                                        String tip_amount_with_total = symbol + CustomerUtils.precision.format(balanceDue + mCompany_tip_value.getTip_amount()) + " ";
                                        tv_total_tip.setText(tip_amount_with_total);
                                        String tip_amount = getString(R.string.including) + " " + symbol + CustomerUtils.precision.format(mCompany_tip_value.getTip_amount()) + " " + getString(R.string.tips) + " ";
                                        tv_tip_amount.setText(tip_amount);
                                        tv_add_edit_tip.setText(getString(R.string.edit));
                                    } else {
                                        // A null result resets the tax rate to 0, hides both tip
                                        // totals, shows the prompt again and restores the add
                                        // label.
                                        mTip_tax_rate_value = 0;
                                        mCompany_tip_value = null;
                                        if (tip_message != null && !tip_message.equalsIgnoreCase("")) {
                                            tv_tip_message.setVisibility(View.VISIBLE);
                                            tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                        }
                                        tv_total_tip.setVisibility(View.GONE);
                                        tv_tip_amount.setVisibility(View.GONE);
                                        tv_add_edit_tip.setText(getString(R.string.add_tip_optional));
                                    }
                                    // The surcharge is a percentage of balance plus tip, so every
                                    // tip change must recompute it.
                                    setSurchargeValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "AddTipsDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } else {
            ll_add_tip.setVisibility(View.GONE);
        }
        // Surcharge percentages are fetched only when surcharges are enabled. Otherwise the row is
        // hidden and surchargeValue stays null, so no surcharge fields are sent with the payment.
        if (surcharge_enabled) {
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

        // Each insertion into the card name must consist only of ASCII letters and spaces, or the
        // whole insertion is dropped. For example, pasting "Anne-Marie" inserts nothing. An empty
        // source passes through unchanged.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                if (source.equals("")) {
                    return source;
                }
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                return "";
            }
        }});
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The spinner replaces the button before validation runs. Invalid input restores
                // the button at once, while valid input keeps the spinner until the payment
                // attempt ends.
                MsgWrapper.showRingProgress(pb_submit, tv_submit);
                if (checkData()) {
                    // isSave is set before tokenizing so that pressing back is blocked during the
                    // network work that follows.
                    isSave = true;
                    performPayment();
                } else {
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                }
            }
        });
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTermsAndConditions();
            }
        });
        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecurityCodeDialog();
            }
        });

        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the card scanner with request code 555, which is the value
                // onActivityResult checks for.
                Intent scanIntent = new ScanCardIntent.Builder(CustomerPayInvoiceWePayActivity.this).build();

                startActivityForResult(scanIntent, 555);
            }
        });


    }

    /**
     * Rounds the balance by formatting it with CustomerUtils.precision5 and parsing the text back.
     * This makes balanceDue equal the digits shown in the field, which checkAmount later compares
     * against. On any exception, balanceDue keeps its previous value.
     */
    private void setAmount() {

        try {
            balanceDue = Booking.getBalanceDue(booking);
            String sBalDue = CustomerUtils.precision5.format(balanceDue);
            balanceDue = Double.parseDouble(sBalDue);
            tvAmount.setText(sBalDue);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh WePay config from the given context and publicAPIKey on each call, then
     * tokenizes. The result goes to whichever handler is passed in, so the same method serves both
     * the payment (this activity) and card saving (an anonymous handler).
     */
    public void tokenizeInfo(Context context, PaymentInfo paymentInfo, TokenizationHandler tokenizationHandler) {
        initializeMembersFromContext(context);
        this.wepay.tokenize(paymentInfo, tokenizationHandler);
    }

    private void initializeMembersFromContext(Context context) {
        // The environment is always production; a new CustomerWePay replaces any earlier instance.
        Config config = new Config(context, this.publicAPIKey, "production");
        wepay = new CustomerWePay(config);
    }

    private void performPayment() {
        // The billing address is built from the customer's stored address, postcode and country,
        // and the same object is used for both address arguments below. The country code comes
        // from getCountryCode and is empty when no name matches.
        Address billingAddress = new Address(Locale.getDefault());
        billingAddress.setAddressLine(0, customer.getAddress());
        billingAddress.setPostalCode(customer.getPostcode());
        billingAddress.setCountryName(customer.getCountry());
        billingAddress.setCountryCode(getCountryCode(customer.getCountry()));

        // The cardholder name is split on runs of whitespace. For example, "Jane Doe" gives first
        // name "Jane" and last name "Doe", while a single word leaves the last name empty.
        String full_name = edCardName.getText().toString();
        String[] split = full_name.trim().split("\\s+", 2);
        String first_name = "";
        String last_name = "";
        if (split.length > 0) {
            first_name = split[0];
        }
        if (split.length > 1) {
            last_name = split[1];
        }

        // Card number, CVN, expiry month and year are passed exactly as typed, with the MANUAL
        // payment method and the comment field text.
        PaymentInfo paymentInfo = new PaymentInfo(first_name,
                last_name,
                customer.getEmail1(),
                edComment.getText().toString(),
                billingAddress,
                billingAddress,
                PaymentMethod.MANUAL,
                edCardNumber.getText().toString(),
                edCvn.getText().toString(),
                ed_expiry_month.getText().toString(),
                ed_expiry_year.getText().toString(),
                false);

        // This activity is the handler, so the token or the error arrives in onSuccess or onError
        // below.
        tokenizeInfo(this, paymentInfo, this);
    }

    /**
     * Rebuilds the same PaymentInfo as performPayment and tokenizes it a second time. The handler
     * sends the new token and the typed card number to sendCreditCardInfo. It is called only from
     * onSuccess when the save box is ticked, so it always runs after the payment token has been
     * issued.
     */
    private void performSaveCard() {
        Address billingAddress = new Address(Locale.getDefault());
        billingAddress.setAddressLine(0, customer.getAddress());
        billingAddress.setPostalCode(customer.getPostcode());
        billingAddress.setCountryName(customer.getCountry());
        billingAddress.setCountryCode(getCountryCode(customer.getCountry()));

        String full_name = edCardName.getText().toString();
        String[] split = full_name.split("\\s+");
        String first_name = "";
        String last_name = "";
        if (split.length > 0) {
            first_name = split[0];
        }
        if (split.length > 1) {
            last_name = split[1];
        }
        PaymentInfo paymentInfo = new PaymentInfo(first_name,
                last_name,
                customer.getEmail1(),
                edComment.getText().toString(),
                billingAddress,
                billingAddress,
                PaymentMethod.MANUAL,
                edCardNumber.getText().toString(),
                edCvn.getText().toString(),
                ed_expiry_month.getText().toString(),
                ed_expiry_year.getText().toString(),
                false);
        tokenizeInfo(this, paymentInfo, new TokenizationHandler() {
            @Override
            public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
                sendCreditCardInfo(paymentToken.getTokenId(), edCardNumber.getText().toString());
            }

            @Override
            public void onError(PaymentInfo paymentInfo, com.wepay.android.models.Error error) {

            }

        });
    }

    /**
     * Returns true when Double.parseDouble accepts the text, so both "12.50" and "12" pass, and
     * logs the parsed value.
     */
    public boolean isDouble(String s) {
        try {
            Double d = Double.parseDouble(s);
            Log.i(TAG, "" + d);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Compares the customer's country, ignoring case, against each ISO code's country name in
     * English and in the device's default display language, and returns the first matching code.
     * For example, "australia" matches "AU". It returns an empty string when nothing matches or
     * there is no name.
     */
    public String getCountryCode(String CountryName) {

        for (String cc : isoCountryCodes) {
            Locale l = new Locale("", cc);
            String cnu = l.getDisplayCountry();
            if (cnu.equalsIgnoreCase(CountryName) || l.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(CountryName)) {
                return cc;
            }
        }
        return "";
    }

    /**
     * Accepts the amount only when it does not exceed balanceDue. Because the field holds the text
     * setAmount wrote from that same value, an untouched field matches exactly.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString())) {
            if (Double.parseDouble(tvAmount.getText().toString()) <= balanceDue)
                return true;
            else
                return false;

        } else {
            if (Integer.parseInt(tvAmount.getText().toString()) <= balanceDue)
                return true;
            else
                return false;

        }

    }

    /**
     * Shown on the UI thread, and only when the last tracked activity is this screen type. Both
     * buttons just dismiss the dialog, and the user submits again from the form.
     */
    public void errorDialog() {
        try {
            if ((MainApplication.sLastActivity != null) && (MainApplication.sLastActivity instanceof CustomerPayInvoiceWePayActivity)) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new AlertDialog.Builder(MainApplication.sLastActivity)
                                    .setTitle(getResources().getString(R.string.something_went_wrong))
                                    .setMessage(getResources().getString(R.string.something_went_wrong_disc))
                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Explains the security code. The positive button clears the CVN field before dismissing; the
     * negative button only dismisses.
     */
    private void showSecurityCodeDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            edCvn.setText("");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears both error labels first, then runs every check even after one has failed, so all
     * relevant messages appear together.
     */
    private boolean checkData() {
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        boolean isValid = true;

        // An empty amount or one above the balance fails without showing any message.
        if (tvAmount.getText().length() <= 0 || (!checkAmount())) {
            isValid = false;
        }
        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            isValid = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }

        // The CVN needs at least three characters; no upper length is enforced here.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            isValid = false;
        }
        String sMonth = ed_expiry_month.getText().toString();
        // The month must be exactly two characters with a value from 01 to 12, and the year
        // exactly two characters. For example, "07" and "29" pass, while "7" fails with the
        // two-digit message.
        if (!(sMonth.length() == 2 && Integer.parseInt(sMonth) >= 1 && Integer.parseInt(sMonth) <= 12 && ed_expiry_year.getText().toString().length() == 2)) {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            isValid = false;
        } else {
            String sYear = ed_expiry_year.getText().toString();
            if (sYear.equalsIgnoreCase(" ")) {
                tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                isValid = false;
            } else {
                try {
                    // The entered two-digit year is compared with the last two digits of the
                    // current four-digit year; an earlier year, or an earlier month of the
                    // current year, shows the expiry error.
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    String y1 = String.valueOf(year);
                    String currentDate = y1.substring(2);
                    int cm = Integer.parseInt(currentDate);
                    int cy = Integer.parseInt(sYear);
                    int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    if (cy < cm || (cy == cm && Integer.parseInt(sMonth) < currentMonth)) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                        isValid = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    isValid = false;
                }

            }
        }

        // Both error labels are shown or hidden together, based on the overall result of the
        // checks above.
        if (!isValid) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }

        // Terms agreement is checked last, and failing it shows a snackbar anchored to the submit
        // button.
        if (!termsAgreed) {
            isValid = false;
            Snackbar snackbar = Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        return isValid;
    }


    /**
     * DialogAction callback; it closes the screen with the same slide transition used by back.
     */
    @Override
    public void okLister() {
        finish();
        overridePendingTransition(R.anim.slide_in,
                R.anim.slide_out);

    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first. While isSave is true the screen stays open, so a running
        // payment cannot be abandoned from here.
        CustomerUtils.hideMyKeyboard(taBack);
        if (isSave) {
            Snackbar snackbar = Snackbar.make(taBack, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in,
                    R.anim.slide_out);
        }

    }

    /**
     * Posts to the UI thread through MainApplication.sLastActivity and shows General_dialog with
     * the result. The bundle carries the success flag, the isPayInvoice flag set to true, the type
     * text and the message.
     */
    public void showMessage(final String messageType, final String msg, final boolean isSuccess) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        Bundle dialogMap = new Bundle();
                        dialogMap.putBoolean("isSuccess", isSuccess);
                        dialogMap.putBoolean("isPayInvoice", true);
                        dialogMap.putString("type", messageType + "");
                        dialogMap.putString("message", msg);
                        General_dialog checkout = new General_dialog();
                        checkout.show(getSupportFragmentManager(), "checkout");
                        checkout.setArguments(dialogMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

    }

    private double getPaymentAmount() {
        // Parses the amount field with CustomerUtils.tokenizeNumber and also stores the result in
        // paymentAmount.
        paymentAmount = CustomerUtils.tokenizeNumber(tvAmount.getText().toString());
        return paymentAmount;
    }

    private void getCompanySurchargeSettingValues() {
        // Runs on a worker thread because RequestWrapper performs the network call. The list is
        // cleared first so repeated fetches do not duplicate entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompanySurchargeSetting surcharge_setting = RequestWrapper.getCompanySurchargeSettingValues(access_token, booking.getCustomer().getId(), "customer");
                // setSurchargeValue runs only after a successful response with at least one value.
                // On any other outcome the list stays empty and the percentage stays 0.
                if (surcharge_setting != null && surcharge_setting.getType() == Utils.MessageType.success) {
                    if (surcharge_setting.getResult() != null && surcharge_setting.getResult().getSurcharge_values() != null && !surcharge_setting.getResult().getSurcharge_values().isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                surcharge_values.clear();
                                surcharge_values.addAll(surcharge_setting.getResult().getSurcharge_values());
                                setSurchargeValue();
                            }
                        });
                    }
                }

            }
        }).start();
    }

    /**
     * Always posts its work to the UI thread, because it is called from the fetch thread, the tip
     * callback and the card-number watcher.
     */
    private void setSurchargeValue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (surcharge_enabled) {
                        ll_surcharge.setVisibility(View.VISIBLE);
                        String symbol = CustomerUtils.fromHtml(currency_symbol).toString();
                        double tip_amount = mCompany_tip_value != null ? mCompany_tip_value.getTip_amount() : 0;
                        double total_amount = (balanceDue + tip_amount);
                        double surcharge_percentage = getSurchargePercentage();
                        Log.i(TAG, "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);
                        // For example, a balance of 100, a tip of 10 and 1.5 percent give a
                        // surcharge of 1.65 and a displayed total of 111.65.
                        double surcharge_amount = ((surcharge_percentage / 100) * total_amount);
                        double total_amount_plus_surcharge_amount = total_amount + surcharge_amount;
                        String including_surcharge = symbol + CustomerUtils.precision.format(total_amount_plus_surcharge_amount) + " ";
                        tv_total_including_surcharge.setText(including_surcharge);
                        String amount = getString(R.string.including) + " " + symbol + CustomerUtils.precision.format(surcharge_amount) + " " + getString(R.string.payment_surcharge);
                        tv_surcharge_amount.setText(amount);

                        // A new object is stored each time, so the values sent with the payment
                        // always match the last figures shown.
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
     * Gets a card name from Utils.getCardName on the typed number and returns the percentage of
     * the first entry with that name, ignoring case. For example, with entries visa 1.5 and
     * mastercard 2.0, "mastercard" gives 2.0, "default" gives 1.5 from the first entry, and an
     * unknown name or an empty list gives 0.
     */
    private double getSurchargePercentage() {
        String card_number = Utils.getCardName(edCardNumber.getText() != null ? edCardNumber.getText().toString() : "");
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i(TAG, "getSurchargePercentage: card_number" + card_number);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(card_number)) {
                return surcharge_values.get(i).getSurcharge_percentage();
            } else if (card_number.equalsIgnoreCase("default")) {
                return surcharge_values.get(0).getSurcharge_percentage();
            }
        }
        return 0;
    }

    public void sendAddPaymentData(final String token, final String comment) {
        // Builds and posts the payment form on a worker thread. The amount is the balance field
        // alone; the tip and the surcharge travel in their own fields.
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    paymentAmount = getPaymentAmount();
                    FormBody.Builder RequestBody = new FormBody.Builder();
                    // The received date is today's date formatted with CustomerUtils.sdfDateView.
                    RequestBody.add("received_date", "" + CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()));
                    RequestBody.add("bank_charges", "" + 0);
                    RequestBody.add("amount", "" + paymentAmount);
                    RequestBody.add("description", "" + CustomerUtils.fixRequestObjects(comment + ""));
                    RequestBody.add("reference", "");
                    RequestBody.add("amount_withheld", "" + 0);
                    RequestBody.add("withholding_tax", "" + 0);
                    RequestBody.add("is_acknowledgment", "0");
                    RequestBody.add("booking_id", "" + booking.getId());
                    RequestBody.add("gatewayToken", "" + token);
                    RequestBody.add("access_token", access_token);
                    RequestBody.add("user_role", "customer");
                    RequestBody.add("customer_id", "" + booking.getCustomer().getId());
                    // The promo code is sent only when it is non-blank after trimming.
                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
                        RequestBody.add("promo_code", promo_code + "");
                    }
                    // Tip fields are added only when a tip object is set. company_tips_setting is
                    // the tip amount and type joined by a space, or "0" when the type is empty.
                    if (mCompany_tip_value != null) {
                        if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                            RequestBody.add("company_tips_setting", mCompany_tip_value.getTip_amount() + " " + mCompany_tip_value.getTip_type());
                        } else {
                            RequestBody.add("company_tips_setting", 0 + "");
                        }
                        RequestBody.add("tip_tax_rate", mTip_tax_rate_value+"");
                        RequestBody.add("tip_amount", mCompany_tip_value.getTip_amount() + "");
                    }
                    // Surcharge fields are added only when setSurchargeValue has computed a value.
                    if (surchargeValue != null) {
                        RequestBody.add("surcharge_amount", surchargeValue.getSurcharge_amount() + "");
                        RequestBody.add("surcharge_percentage", surchargeValue.getSurcharge_percentage() + "");
                    }
                    AddPaymentResponse mResponse = RequestWrapper.postGateWayCustomerAddPayment(RequestBody);
                    if (mResponse != null) {
                        AddPaymentResponse.ResultObject result = mResponse.getResultObject();

                        // Branches on the result type. If the result object is null, the exception
                        // is caught below and handled as a failure.
                        switch (result.getType()) {
                            case success:
                                {
                                // Clearing isSave lets back close the screen again.
                                isSave = false;
                                // The first returned booking becomes both CustomerUtils.booking
                                // and the RESULT_OK data for the caller. If no bookings come back,
                                // no result is set.
                                if (result.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = result.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        CustomerUtils.booking = bookings.get(0);
                                        Intent intent = new Intent();
                                        intent.putExtra("booking", (Parcelable) bookings.get(0));
                                        setResult(RESULT_OK, intent);
                                    }
                                }
                                try {
                                    // After a successful payment, the promo code is recorded
                                    // through
                                    // CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode.
                                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase("")) {
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The total in the message is the amount plus any tip plus any
                                // surcharge. For example, 100 plus 10 plus 1.65 shows 111.65.
                                double total_amount = paymentAmount;
                                if (mCompany_tip_value != null) {
                                    total_amount += mCompany_tip_value.getTip_amount();
                                }
                                if (surchargeValue != null) {
                                    total_amount += surchargeValue.getSurcharge_amount();
                                }
                                String amount = CustomerUtils.precision.format(total_amount);
                                showMessage(getResources().getString(R.string.Success), getResources().getString(R.string.payment_of) + CustomerUtils.fromHtml(currency_symbol) + amount + "  " + getResources().getString(R.string.processed_successfully), true);
                                break;
                                }
                            // Both error and fully_Paid stop the spinner, clear isSave and show
                            // the generic error dialog.
                            case error:
                               case  fully_Paid: {
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                            }
                        }


                    } else {
                        // A null response takes the same failure path as an error result.
                        isSave = false;
                        errorDialog();
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    }
                } catch (Exception e) {
                    // Any exception is recorded to Crashlytics and treated as a failed payment.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    isSave = false;
                    errorDialog();
                }
            }
        }).start();


    }

    /**
     * The payment request starts first; when the save box is ticked, a separate tokenization for
     * saving the card starts straight after. The two run independently of each other.
     */
    @Override
    public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
        sendAddPaymentData(paymentToken.getTokenId(), edComment.getText().toString());
        if (s_save_card.isChecked())
            performSaveCard();
        Log.i("Token_token", "token " + paymentToken.getTokenId());
    }

    /**
     * Stops the spinner and clears isSave so the user can retry or leave, logs the WePay error
     * message and description, then shows the error dialog.
     */
    @Override
    public void onError(PaymentInfo paymentInfo, com.wepay.android.models.Error error) {
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        isSave = false;

        Log.i("Token_token", "error : " + error.getMessage() + "\n" + error.getErrorDescription());
        errorDialog();

    }

    private void sendCreditCardInfo(final String token, final String card_number) {
        // The card title text is read on the calling thread before the worker starts.
        String person_string = MainApplication.sLastActivity.getString(R.string.personal);

        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = CustomerPayInvoiceWePayActivity.this.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
                // The customer id comes from preferences and defaults to 0 when missing.
                int customer_id = sharedPreferences.getInt("customer_id", 0);
                FormBody.Builder RequestBody = new FormBody.Builder();
                RequestBody.add("company_name", Constants.COMPANY_NAME);
                RequestBody.add("company_id", Constants.COMPANY_ID);
                RequestBody.add("user_role", "customer");
                // card_type is the value CustomerUtils.cardNumberValidation returns for the typed
                // number. The response from the save request is not read.
                RequestBody.add("card_type", CustomerUtils.cardNumberValidation(card_number));
                String card_title = person_string;
                RequestBody.add("card_title", card_title);
                RequestBody.add("token", token + "");
                RequestBody.add("customer_id", "" + customer_id);
                RequestBody.add("is_logged_in", "1");
                RequestBody.add("access_token", access_token);
                RequestWrapper.postCustomerGateWayAddPayment(RequestBody);
            }
        }).start();

    }

    /**
     * Fetches only when the app reports a connection. The dialog opens only when the response is
     * authorised and its result is non-blank, and the spinner is dismissed on each of those
     * branches.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        CustomerTermsAndConditionsResponse terms_response = RequestWrapper.getTermsAndConditions(access_token, booking.getCustomer().getId());
                        if (terms_response != null && terms_response.getAuthrezed()) {
                            if (!terms_response.getResult().trim().equalsIgnoreCase("")) {
                                dismissProgress();
                                if (MainApplication.sLastActivity != null)
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsAndConditionDialog.getInstance(terms_response)
                                                        .show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                            } else {
                                dismissProgress();
                            }
                        } else {
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissProgress();
                    }
                }
            }).start();
        } else {
            dismissProgress();
        }
    }

    /**
     * Both progress helpers post through MainApplication.sLastActivity, so they can be called from
     * the worker thread in getTermsAndConditions.
     */
    public void showProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One watcher class serves all five card fields; the id of the view it was built with selects
     * which checks run.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.ed_card_number:
                    // An empty card number shows the required error.
                    // CustomerUtils.cardNumberValidation then runs against the field, and the
                    // surcharge is recomputed because the card name that selects the percentage
                    // may have changed.
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    CustomerUtils.cardNumberValidation(editable.toString(), edCardNumber);
                    setSurchargeValue();
                    break;
                case R.id.ed_cvn:
                    // While typing, the CVN is only checked for being non-empty; the
                    // three-character minimum is applied at submit.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
                case R.id.ed_expiry_month:
                    // Month and year share one error label, so either field being empty shows the
                    // two-digit message.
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
                        // Applies the same past-year check as checkData; parse failures here are
                        // only logged.
                        try {
                            String sYear = ed_expiry_year.getText().toString();
                            int year = Calendar.getInstance().get(Calendar.YEAR);
                            String y1 = String.valueOf(year);
                            String currentDate = y1.substring(2);
                            int cm = Integer.parseInt(currentDate);
                            int cy = Integer.parseInt(sYear);
                            if (cy < cm) {
                                tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the 555 request code used when launching the scanner. The scanned number and
        // holder name are copied into the form, and a missing name becomes an empty string.
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Card scanResult = (Card) data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String card_number = "";
                    String card_name = "";
                    if (scanResult != null) {
                        card_number = scanResult.getCardNumber();
                        if (scanResult.getCardHolderName() != null) {
                            card_name = scanResult.getCardHolderName();
                        }
                    }
                    // Setting the card number fires its watcher, which re-validates the number and
                    // recomputes the surcharge for the scanned card.
                    edCardNumber.setText(card_number);
                    edCardName.setText(card_name);

                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled or failed scan is only logged and leaves the form unchanged.
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }
}

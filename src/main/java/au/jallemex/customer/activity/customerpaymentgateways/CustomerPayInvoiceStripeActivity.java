/*
 * Collects card details to pay a booking's outstanding balance. It turns them into a Stripe card
 * token and posts the payment to the backend, together with any tip, promo code and card-brand
 * surcharge. onCreate reads the booking, API key and promo from the intent extras and the customer
 * settings from the "CUSTOMER_SETTING" preferences, then wires the listeners. The submit button
 * runs checkData, collectData and onStripePay in that order. When "save card" is checked, the
 * token is first stored as a billing card by sendCreditCardInfo, and only after that succeeds is a
 * new token created for the payment. Network calls run on plain threads, and the UI helpers they
 * use post their work with runOnUiThread.
 */
package au.jallemex.customer.activity.customerpaymentgateways;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.core.graphics.ColorUtils;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddPaymentResponse;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.SurchargeValues;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.CompanyTipValues;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.dialog.AddTipsDialog;
import au.jallemex.customer.activity.CustomerBaseActivity;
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
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.FormBody;

/**
 * Holds the form views plus payment state that the UI thread and the background request threads
 * share. That state includes balanceDue, the chosen tip, the surcharge list and the card strings
 * collected at submit time.
 */
public class CustomerPayInvoiceStripeActivity extends CustomerBaseActivity {

    private String TAG = CustomerPayInvoiceStripeActivity.class.getSimpleName();
    Toolbar myToolbar;
    EditText tvAmount;
    TextView tvAmountError;
    TextInputEditText edCardName, edCardNumber;
    TextView tv_error_expDate_exMonth_cvn, tv_error_cvn, tv_terms;

    TextInputEditText ed_expiry_month;
    TextInputEditText ed_expiry_year;
    TextInputEditText edCvn;
    TextView tvWhatsThis;
    TextView edComment;
    TextView tvCurrency;
    TextView tvSubmit, txtTitle;
    TextView taBack;
    TextView tvHelperActivity;
    TextView tv_add_payment;
    ViewGroup activityTakePayment;
    TextView tv_scan_card;
    private String currency_symbol;
    ProgressBar pb_submit;
    CheckBox s_save_card;
    /**
     * True from the moment submit is pressed until changeSubmitButtonState(true) runs.
     * onBackPressed reads it to refuse closing the screen while a payment is in flight.
     */
    boolean isSave = false;
    String access_token;
    /**
     * Base colour for the submit button background; the disabled state uses this colour with alpha
     * 50 out of 255.
     */
    int color;
    ProgressBar pb_payment_terms;
    CheckBox checkbox_agree_payment;
    /**
     * Mirrors the agreement checkbox; checkData refuses submission while it is false.
     */
    boolean termsAgreed = false;
    /**
     * Taken from the intent extras and used only to build the Stripe client.
     */
    String publicAPIKey;
    Booking booking;
    Customer customer;
    TextInputLayout til_card_name, til_card_number;

    /**
     * Snapshot filled by collectData just before payment starts, so the background threads read
     * fixed strings rather than the live EditTexts.
     */
    String cardNumber, CVN, cardName, expMonth, expYear, paymentAmount, comment;

    private String currency_acronym;
    Invoice invoice = null;
    /**
     * balanceDue is rounded by setAmount. It is the upper bound checkAmount allows and the base
     * for the tip and surcharge totals.
     */
    double unApprove = 0.0 , balanceDue = 0.0;

    TextView tv_submit, tv_total_tip, tv_tip_amount, tv_tip_message, tv_add_edit_tip;
    ViewGroup ll_add_tip, ll_surcharge;
    TextView tv_total_including_surcharge, tv_surcharge_amount;

    boolean allow_customers_tip;
    String tip_message;
    String promo_code ;
    double promo_discount ;
    /**
     * Tip returned by AddTipsDialog. While it is null, no tip fields are posted and no tip is
     * added to the totals.
     */
    CompanyTipValues mCompany_tip_value;
    double mTip_tax_rate_value = 0.0;
    boolean surcharge_enabled;
    /**
     * Filled on a background thread by getCompanySurchargeSettingValues and read by
     * getSurchargePercentage on the UI thread.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();
    /**
     * Last computed surcharge. It stays null until setSurchargeValue runs with surcharges enabled,
     * and while null the payment request carries no surcharge fields.
     */
    private SurchargeValues surchargeValue;

    Stripe stripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pay_invoice_stripe);

        myToolbar = findViewById(R.id.my_toolbar);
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
        activityTakePayment = findViewById(R.id.activity_take_payment);
        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = findViewById(R.id.tv_add_payment_activity_take_payment);
        tvHelperActivity = findViewById(R.id.tv_helper_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        s_save_card = findViewById(R.id.s_save_card);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);
        tv_scan_card = findViewById(R.id.tv_scan_card);

        ViewGroup ll_payment_amount = findViewById(R.id.ll_payment_amount);

        ll_add_tip = findViewById(R.id.ll_add_tip);
        tv_tip_message = findViewById(R.id.tv_tip_message);
        tv_total_tip = findViewById(R.id.tv_total_tip);
        tv_tip_amount = findViewById(R.id.tv_tip_amount);
        tv_add_edit_tip = findViewById(R.id.tv_add_edit_tip);


        ll_surcharge = findViewById(R.id.ll_surcharge);
        tv_surcharge_amount = findViewById(R.id.tv_surcharge_amount);
        tv_total_including_surcharge = findViewById(R.id.tv_total_including_surcharge);

        // Builds the agreement label: a plain prefix with the app name, followed by the terms text
        // coloured with a fixed opaque ARGB colour. Tapping the label loads the terms.
        String tnc = getString(R.string.i_agree_payment)+" "+getString(com.wepay.wepay.R.string.app_name)+" ";
        String normalText = getString(R.string.terms_and_conditions);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString colorSpannableString = new SpannableString(normalText);
        colorSpannableString.setSpan(new ForegroundColorSpan(0xff15AEEF), 0, normalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(tnc);
        builder.append(colorSpannableString);
        tv_terms.setText(builder, TextView.BufferType.SPANNABLE);

        // The touch listener hides the keyboard on press or release anywhere in the scroll view.
        // It returns false so the event still reaches the scroll view and scrolling keeps working.
        ScrollView scrollView = (ScrollView) findViewById(com.facebook.R.id.scrollView);
        setSupportActionBar(myToolbar);

        // The amount cannot be edited; the payment is always the full balance written by
        // setAmount.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);

        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvSubmit.setText(getResources().getString(R.string.submit));
        tvSubmit.setVisibility(View.GONE);
        // The checkbox only changes the button label here; onStripePay reads isChecked at payment
        // time to pick the save-then-pay path.
        s_save_card.setVisibility(View.VISIBLE);

        tvHelperActivity.setText(R.string.customer_payment_amount);

        tv_add_payment.setVisibility(View.GONE);

        s_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    tv_submit.setText(R.string.save_submit);
                } else {
                    tv_submit.setText(R.string.submit);
                }
            }
        });

        // Whenever extras are present, a booking is expected among them; the invoice and customer
        // are derived from it.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            booking = intent.getParcelable("booking");
            publicAPIKey = intent.getString("publicAPIKey");
            promo_code = intent.getString("promo_code");
            promo_discount = intent.getDouble("promo_discount");
            invoice = booking.getInvoices();
            customer = booking.getCustomer();
        }

        // access_token from these settings is sent with every backend request below. The tip
        // message is only read when tips are allowed.
        SharedPreferences pref = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        access_token = pref.getString("access_code",
                "");
        currency_symbol = pref.getString("currency_symbol", "");
        currency_acronym = pref.getString("currency_acronym", "");
        allow_customers_tip = pref.getBoolean("allow_customers_tip", false);
        if(allow_customers_tip){
            tip_message = pref.getString("tip_message","");
        }
        surcharge_enabled = pref.getBoolean("surcharge_enabled",false);

        // The Stripe client is built only when the caller passed a key.
        if (publicAPIKey != null)
            stripe = new Stripe(this,publicAPIKey);

        // Must run before the balanceDue check below and before any tip or surcharge total uses
        // balanceDue.
        setAmount();

        // With nothing owed, the amount row is hidden.
        if ( balanceDue <=0 ){
            ll_payment_amount.setVisibility(View.GONE);
        }

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || MotionEvent.ACTION_UP == event.getAction()) {
                    CustomerUtils.hideMyKeyboard(v);
                }
                return false;
            }

        });

        if (allow_customers_tip) {
            ll_add_tip.setVisibility(View.VISIBLE);
            if(tip_message != null && !tip_message.equalsIgnoreCase("")){
                tv_tip_message.setText(tip_message);
            }
            tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog receives the current balance. When a tip comes back, the
                        // total shows balance plus tip, e.g. balance 100 and tip 10 shows the
                        // symbol and 110 formatted by CustomerUtils.precision, with "including 10
                        // tips" below it.
                        AddTipsDialog.getInstance(MainApplication.sLastActivity,"customer",balanceDue,new AddTipsDialog.onSaveTip(){

                            @Override
                            public void onSuccess(CompanyTipValues company_tip_value, double tip_tax_rate_value) {
                                try {
                                    if(company_tip_value != null) {
                                        tv_tip_message.setVisibility(View.GONE);
                                        tv_total_tip.setVisibility(View.VISIBLE);
                                        tv_tip_amount.setVisibility(View.VISIBLE);
                                        mCompany_tip_value = company_tip_value;
                                        mTip_tax_rate_value = tip_tax_rate_value;
                                        String currency = CustomerUtils.fromHtml(currency_symbol).toString();
                                        String total_tip = currency+CustomerUtils.precision.format( balanceDue + mCompany_tip_value.getTip_amount())+" ";
                                        tv_total_tip.setText(total_tip);
                                        String tip_amount = getString(R.string.including)+" "+currency+CustomerUtils.precision.format( mCompany_tip_value.getTip_amount()) +" "+getString(R.string.tips)+" ";
                                        tv_tip_amount.setText(tip_amount);
                                        tv_add_edit_tip.setText(getString(R.string.edit));
                                    } else {
                                        mCompany_tip_value = null;
                                        mTip_tax_rate_value = 0.0;
                                        if(tip_message != null && !tip_message.equalsIgnoreCase("")){
                                            tv_tip_message.setVisibility(View.VISIBLE);
                                            tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                        }
                                        tv_total_tip.setVisibility(View.GONE);
                                        tv_tip_amount.setVisibility(View.GONE);
                                        tv_add_edit_tip.setText(getString(R.string.add_tip_optional));
                                    }
                                    // The surcharge is recomputed after any tip change because it
                                    // is charged on balance plus tip.
                                    setSurchargeValue();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show(MainApplication.sLastActivity.getSupportFragmentManager(),"AddTipsDialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } else {
            ll_add_tip.setVisibility(View.GONE);
        }

        // Surcharge settings are fetched only when the company enables them; otherwise the
        // surcharge section stays hidden.
        if(surcharge_enabled){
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

        // The button is disabled first so a second tap cannot start a second payment. If
        // validation fails it is enabled again. If validation passes, the fields are snapshotted,
        // the spinner is shown and the Stripe flow starts; each outcome of that flow re-enables
        // the button.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubmitButtonState(false);
                if (checkData()) {
                    collectData();
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    onStripePay();
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });

        // Accepts an insertion only when every character in it is a letter or a space; otherwise
        // the whole insertion is dropped, so pasting "Ann2" inserts nothing.
        edCardName.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // An empty source is a deletion and passes through unchanged.
                        if (source.equals("")) { // for backspace
                            return source;
                        }

                        if (source.toString().matches("[a-zA-Z ]+")) {
                            return source;
                        }
                        return "";
                    }
                }
        });

        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                termsAgreed = b;
            }
        });
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                // The scan result comes back through onActivityResult under request code 555.
                Intent scanIntent = new ScanCardIntent.Builder(CustomerPayInvoiceStripeActivity.this).build();
                startActivityForResult(scanIntent,555);
            }
        });

        // Add text changed listener to every field to detect changes
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        // These watchers give live validation per field; the card number watcher also recomputes
        // the surcharge for the detected brand.
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));

    }

    /**
     * Gets the balance from Booking.getBalanceDue and formats it with precision5. It parses that
     * text back, so balanceDue equals exactly what the amount field shows and checkAmount compares
     * like with like. If anything throws, the field text is not set.
     */
    private void setAmount() {
        try {
            balanceDue = Booking.getBalanceDue(booking);
            String balance = CustomerUtils.precision5.format(balanceDue);
            balanceDue = Double.parseDouble(balance);
            tvAmount.setText(balance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the CardParams from the snapshot strings on a new thread. The month and year are
     * parsed as ints, so "07" and "27" become 7 and 27. A parse failure or an exception from the
     * branch calls lands in the catch, which restores the button and shows the generic error.
     */
    public void onStripePay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CardParams card = new CardParams(cardNumber,Integer.parseInt(expMonth),
                            Integer.parseInt(expYear),CVN,cardName);
                    if(s_save_card.isChecked()){
                        onStripeSaveCardToken(card);
                    } else {
                        onStripeSendTokenPayment(card);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    changeSubmitButtonState(true);
                    errorDialog(getString(R.string.something_went_wrong_disc));
                }

            }
        }).start();
    }

    /**
     * Asks Stripe to tokenise the card. A non-null token goes to sendAddPaymentData; a null token
     * or an error hides the spinner, re-enables the button and shows the generic error.
     * sendCreditCardInfo also calls this after saving a card, so the payment always gets its own
     * token.
     */
    public void onStripeSendTokenPayment(final CardParams card1) {
        stripe.createCardToken(
                card1,
                new ApiResultCallback<Token>() {
                    @Override
                    public void onSuccess(Token token) {
                        if (token != null) {
                            sendAddPaymentData(token);
                        }else {
                            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                            changeSubmitButtonState(true);
                            errorDialog(getString(R.string.something_went_wrong_disc));
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                }
        );
    }

    /**
     * Same tokenisation as the payment path, but the token is used to store the card. The
     * CardParams are passed along so the payment step can tokenise them again.
     */
    private void onStripeSaveCardToken(final CardParams card) {
        stripe.createCardToken(
                card,
                new ApiResultCallback<Token>() {
                    @Override
                    public void onSuccess(Token token) {
                        if (token != null) {
                           sendCreditCardInfo(token,card,cardNumber);
                        }else {
                            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                            changeSubmitButtonState(true);
                            errorDialog(getString(R.string.something_went_wrong_disc));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                }

        );
    }

    /**
     * On a background thread, refills the shared surcharge list from the server for this customer.
     * setSurchargeValue runs only when at least one value comes back, so an empty or failed
     * response leaves surchargeValue null.
     */
    private void getCompanySurchargeSettingValues() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompanySurchargeSetting resultObject = RequestWrapper.getCompanySurchargeSettingValues(access_token, booking.getCustomer().getId(), "customer");
                if(resultObject != null && resultObject.getType() == Utils.MessageType.success
                        && resultObject.getResult() != null && resultObject.getResult().getSurcharge_values() != null && !resultObject.getResult().getSurcharge_values().isEmpty()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first means a repeated fetch does not duplicate entries.
                            // Both run on the UI thread, which reads the list.
                            surcharge_values.clear();
                            surcharge_values.addAll(resultObject.getResult().getSurcharge_values());
                            setSurchargeValue();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread because it is called from the fetch thread as well as from listeners.
     * The total is (balance + tip) × (1 + percentage/100). For example, balance 100, tip 10 and
     * 2.5% give a surcharge of 2.75 and a total of 112.75. The result is kept in surchargeValue
     * for the request and the success message.
     */
    private void setSurchargeValue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Re-checked here because the tip dialog and the card number watcher call this
                    // whatever the setting.
                    if(surcharge_enabled ){
                        ll_surcharge.setVisibility(View.VISIBLE);
                        String currency = CustomerUtils.fromHtml(currency_symbol).toString();
                        double amount = 0.0;
                        if(mCompany_tip_value != null ){
                            amount = mCompany_tip_value.getTip_amount();
                        }
                        amount = amount + balanceDue;

                        double surcharge_percentage = getSurchargePercentage();

                        Log.i(TAG, "run: setSurchargeValue surcharge_percentage"+surcharge_percentage);

                        double surcharge_amount = (surcharge_percentage/100) * (amount);
                        amount = amount + surcharge_amount;
                        String total_surcharge = currency+CustomerUtils.precision.format( amount )+" ";
                        tv_total_including_surcharge.setText(total_surcharge);
                        String surcharge_amount_msg = getString(R.string.including)+" "+currency+CustomerUtils.precision.format( surcharge_amount ) +" "+getString(R.string.payment_surcharge);
                        tv_surcharge_amount.setText(surcharge_amount_msg);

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
     * Gets the brand from the current card number through Utils.getCardName, then walks the list.
     * It returns the first entry whose card_name matches the brand, ignoring case. If the brand is
     * "default" and the first entry does not match, it returns the first entry's percentage. With
     * no match or an empty list it returns 0.0. With [Visa 1.5, Amex 3.0] and brand "amex", the
     * second entry matches and gives 3.0.
     */
    private double getSurchargePercentage() {
        String card_number = edCardNumber.getText() != null ? edCardNumber.getText().toString() : "";
        String visa = Utils.getCardName(card_number);
        for(int i = 0 ;i < surcharge_values.size() ; i++){
            Log.i(TAG, "getSurchargePercentage: card_number"+visa);
            if(surcharge_values.get(i).getCard_name().equalsIgnoreCase(visa)){
                return surcharge_values.get(i).getSurcharge_percentage();
            }else if(visa.equalsIgnoreCase("default")){
                return  surcharge_values.get(0).getSurcharge_percentage();
            }
        }
        return 0.0;
    }

    /**
     * Posts the payment on a new thread using the token, the snapshot amount and comment, today's
     * date, and fixed zero values for bank charges and withholding. Promo, tip and surcharge
     * fields are added only when present. The response type decides the outcome: error shows the
     * server message, success stores the updated booking and confirms, fully_Paid shows the
     * message and stays open, and a null response shows the generic error.
     */
    public void sendAddPaymentData(Token token){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder formBody = new FormBody.Builder ()
                            .add("received_date", CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()))
                            .add("bank_charges", "0")
                            .add("amount","" + paymentAmount)
                            .add("description", ""+ CustomerUtils.fixRequestObjects(""+comment))
                            .add("reference", "")
                            .add("amount_withheld", "0")
                            .add("withholding_tax", "0")
                            .add("is_acknowledgment", "0")
                            .add("booking_id", ""+booking.getId())
                            .add("gatewayToken", ""+token.getId())
                            .add("access_token", access_token)
                            .add("user_role", "customer")
                            .add("customer_id", ""+booking.getCustomer().getId());

                    // A promo code is sent only when it is not blank.
                    if(promo_code != null && !promo_code.trim().equalsIgnoreCase("")){
                        formBody.add("promo_code", ""+promo_code);
                    }

                    if((mCompany_tip_value) != null ){

                        // The tip setting is sent as amount, space, type; an amount of 10.0 with
                        // type T gives "10.0 T". Without a type it is sent as "0".
                        if(mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                            formBody.add("company_tips_setting", ""+mCompany_tip_value.getTip_amount()+" "+mCompany_tip_value.getTip_type());
                        } else {
                            formBody.add("company_tips_setting", "0");
                        }

                        formBody.add("tip_tax_rate", ""+mTip_tax_rate_value);

                        formBody.add("tip_amount", ""+mCompany_tip_value.getTip_amount());

                    }

                    if(surchargeValue != null){
                        formBody.add("surcharge_amount", ""+surchargeValue.getSurcharge_amount());
                        formBody.add("surcharge_percentage", ""+surchargeValue.getSurcharge_percentage());
                    }

                    AddPaymentResponse addPaymentResponse = RequestWrapper.postGateWayCustomerAddPayment(formBody);
                    if (addPaymentResponse != null) {
                        AddPaymentResponse.ResultObject resultObject = addPaymentResponse.getResultObject();
                        switch (resultObject.getType()) {
                            case error:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog(resultObject.getMessage());
                                break;
                            case success:
                                changeSubmitButtonState(true);
                                try {
                                    // On success the used promo code is recorded through
                                    // CustomerSharedPreferenceConstant; if that throws, the
                                    // success path still continues.
                                    if(promo_code != null && !promo_code.trim().equalsIgnoreCase("")){
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(),promo_code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The first returned booking becomes CustomerUtils.booking and the
                                // RESULT_OK extra for the caller. If no booking comes back, no
                                // result is set.
                                if(resultObject.getResultAllBookingObject() != null){
                                    ArrayList<Booking> updatedBooking = resultObject.getResultAllBookingObject().getBookings();
                                    if(updatedBooking != null && updatedBooking.size() > 0) {
                                        CustomerUtils.booking = updatedBooking.get(0);
                                        Intent intent = new Intent();
                                        intent.putExtra("booking", (Parcelable) updatedBooking.get(0));
                                        setResult(RESULT_OK,intent);
                                    }
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The confirmed total adds tip and surcharge to the paid amount,
                                // e.g. 100 + 10 + 2.75 = 112.75. Pressing OK in the dialog
                                // finishes the screen with the slide animation.
                                double payment_amount = Utils.ParseDouble(paymentAmount);
                                if((mCompany_tip_value) != null ){
                                    payment_amount = payment_amount + mCompany_tip_value.getTip_amount();
                                }
                                if(surchargeValue != null){
                                    payment_amount = payment_amount + surchargeValue.getSurcharge_amount();
                                }

                                String total_amount = CustomerUtils.precision.format(payment_amount);
                                showDialog(getString(R.string.Success), getString(R.string.payment_of)+""+
                                                CustomerUtils.fromHtml(currency_symbol)+total_amount+"  "+getString(R.string.processed_successfully),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                                            }
                                        });
                                break;

                            // The server's message is shown in an error dialog that only
                            // dismisses; the screen stays open.
                            case fully_Paid:
                                changeSubmitButtonState(true);
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                showDialog(getString(R.string.Error), resultObject.getMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            default:
                                break;

                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                } catch (Exception e) {
                    // Restores the button and spinner, records the exception to Crashlytics and
                    // shows the error dialog.
                    changeSubmitButtonState(true);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    e.printStackTrace();
                    errorDialog(getString(R.string.something_went_wrong_disc));
                }

            }
        }).start();
    }

    /**
     * The card title is read on the calling thread before the request thread starts. The customer
     * id comes from preferences, defaulting to 0, and the card type is derived from the number. On
     * success the payment proceeds through onStripePay's CardParams with a fresh token. On error
     * the server message is shown, or the generic one when the message is null.
     */
    private void sendCreditCardInfo(Token token, CardParams card,String cardNumber) {
        String CardTitle = MainApplication.sLastActivity.getString(R.string.personal);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
                int customer_id = pref.getInt("customer_id",
                        0);
                FormBody.Builder formBody = new FormBody.Builder()
                        .add("company_name", Constants.COMPANY_NAME)
                        .add("company_id", Constants.COMPANY_ID)
                        .add("user_role", "customer")
                        .add("card_type", CustomerUtils.cardNumberValidation(cardNumber))
                        .add("card_title", CardTitle)
                        .add("token",""+token.getId())
                        .add("customer_id", ""+customer_id)
                        .add("is_logged_in", "1")
                        .add("access_token", access_token);
                try {
                    AddCustomerBillingResponse addCustomerBillingResponse = RequestWrapper.postCustomerGateWayAddPayment(formBody);
                    if (addCustomerBillingResponse != null && addCustomerBillingResponse.getType() != null) {
                        switch (addCustomerBillingResponse.getType()) {
                            case error:
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                changeSubmitButtonState(true);
                                String msg = getString(R.string.something_went_wrong_disc);
                                if (addCustomerBillingResponse.getMsg() != null) {
                                    msg = addCustomerBillingResponse.getMsg();
                                }
                                errorDialog(msg);
                                break;
                            case success:
                                onStripeSendTokenPayment(card);
                                break;
                            default:
                                break;
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        errorDialog(getString(R.string.something_went_wrong_disc));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    changeSubmitButtonState(true);
                    errorDialog(getString(R.string.something_went_wrong_disc));
                }

            }
        }).start();

    }

    /**
     * Copies the form into the snapshot fields after checkData has passed. noNullObjects turns
     * empty text into "0", and commas are stripped from the amount, so "1,250.00" becomes
     * "1250.00".
     */
    private void collectData() {
        cardNumber = noNullObjects(edCardNumber.getText().toString());
        CVN = noNullObjects(edCvn.getText().toString());
        cardName = noNullObjects(edCardName.getText().toString());
        paymentAmount = noNullObjects(tvAmount.getText().toString()).replace(",","");
        expMonth= ed_expiry_month.getText().toString();
        expYear= ed_expiry_year.getText().toString();
        comment = edComment.getText().toString();
    }

    /**
     * Runs every check without returning early, so all field errors appear at once. Each check
     * sets its own error text and clears allOk.
     */
    private boolean checkData() {
        boolean allOk = true;
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");

        if (tvAmount.getText().length() <= 0 ||
                !checkAmount() ){
            allOk = false;
        }
        if (edCardNumber.getText().toString().length() <= 0) {
            allOk = false;
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
        } else {
            til_card_number.setErrorEnabled(false);
        }
        if (edCardName.getText().toString().length() <= 0) {
            allOk = false;
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
        } else {
            til_card_name.setErrorEnabled(false);
        }
        // The security code needs at least three characters.
        if (edCvn.getText().toString().length() < 3) {
            allOk = false;
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
        }
        String month = ed_expiry_month.getText().toString();
        // The || short-circuit means parseInt only runs on a two-character month, so "13" is
        // rejected. The year must also be exactly two characters.
        if (month.length()!=2 || Integer.parseInt(month)<1 || Integer.parseInt(month)>12 || (ed_expiry_year.getText().toString().length()!=2)) {
            allOk = false;
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
        }
        // Both error lines are shown or hidden together, based on the field checks only.
        if (allOk) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        }


        // Terms are checked after the visibility step, so a missing agreement alone shows just the
        // snackbar.
        if(  !termsAgreed){
            allOk = false;
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
        }

        return allOk;
    }

    /**
     * Returns true when the text parses as a double; the parsed value is only logged.
     */
    public boolean isDouble(String str)
    {
        try
        {
            double d = Double.parseDouble(str);
            Log.i("x",""+d);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * The amount must not exceed balanceDue; "150.00" against a balance of 149.99 fails.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString())) {
            return (Double.parseDouble(tvAmount.getText().toString()) <= balanceDue);
        }
        return (Integer.parseInt(tvAmount.getText().toString()) <= balanceDue);
    }

    /**
     * Hides the keyboard, then while isSave is set shows "please wait" instead of finishing.
     */
    @Override
    public void onBackPressed() {
        CustomerUtils.hideMyKeyboard(taBack);
        if (isSave) {
            Snackbar.make(taBack, MainApplication.sLastActivity.getString(R.string.please_wait),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    /**
     * Null or empty input becomes "0"; anything else is returned unchanged.
     */
    private String noNullObjects(String string) {
        if (string == null || string.isEmpty())
            return "0";

        return string;
    }

    /**
     * Callable from any thread because it posts to the UI thread. It re-enables the submit button
     * first. The dialog appears only while sLastActivity is an instance of this class, and both of
     * its buttons just dismiss it.
     */
    public void errorDialog(String error){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null &&
                            MainApplication.sLastActivity instanceof CustomerPayInvoiceStripeActivity)
                        new AlertDialog.Builder(CustomerPayInvoiceStripeActivity.this)
                                .setTitle(getResources().getString(R.string.something_went_wrong))
                                .setMessage(error)
                                .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Shows a single-OK dialog on the UI thread; the listener decides what OK does, such as
     * finishing after a payment.
     */
    private void showDialog(final String title, final String message,
                            final DialogInterface.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(CustomerPayInvoiceStripeActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .show();
            }
        });
    }

    /**
     * Explains the security code; the positive button also clears the CVN field.
     */
    private void showSecurityCodeDialog() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            edCvn.setText("");
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
     * false disables the submit and add-payment buttons, dims the submit background and sets
     * isSave; true reverses all three. The change is posted to the UI thread, so isSave updates
     * after this call returns.
     */
    private void changeSubmitButtonState(Boolean state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!state) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(CustomerUtils.setBackgroundColor(
                            ColorUtils.setAlphaComponent(color, 50)));
                    tv_add_payment.setEnabled(false);
                    isSave = true;
                } else {
                    tv_submit.setEnabled(true);
                    tv_submit.setBackground(CustomerUtils.setBackgroundColor(color));
                    tv_add_payment.setEnabled(true);
                    isSave = false;

                }
            }
        });
    }

    /**
     * Runs only when MainApplication reports a connection; offline it just hides the terms
     * spinner. On a background thread it shows the spinner, fetches the terms for this customer,
     * and opens PaymentTermsAndConditionDialog when the response is authorised and its text is not
     * blank. Every response branch hides the spinner.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse  = RequestWrapper.getTermsAndConditions(access_token, booking.getCustomer().getId());
                        if (customerTermsAndConditionsResponse != null && customerTermsAndConditionsResponse.getAuthrezed()) {
                            if(!customerTermsAndConditionsResponse.getResult().trim().equalsIgnoreCase("")){
                                dismissProgress();
                                if (MainApplication.sLastActivity != null ) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse)
                                                        .show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                }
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
     * Runs through sLastActivity's UI thread, so it can be called from the terms thread.
     */
    public void showProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs through sLastActivity's UI thread, like showProgress.
     */
    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Request code 555 is the card scan started from tv_scan_card. On OK the scanned number and
     * holder name are copied into the fields; a null card clears both. Setting the text fires the
     * watchers, so the surcharge follows the scanned brand. Cancel and other results are only
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Card card = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String cardNumber = "";
                    String cardHolderName = "";
                    if (card != null) {
                        cardNumber = card.getCardNumber();
                        if(card.getCardHolderName() != null){
                            cardHolderName = card.getCardHolderName();
                        }
                    }
                    edCardNumber.setText(cardNumber);
                    edCardName.setText(cardHolderName);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

    /**
     * One watcher per field; afterTextChanged picks its behaviour by the watched view's id, and
     * the other two callbacks do nothing.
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
                    // The new text and the field go to Utils.cardNumberValidation, then the
                    // surcharge is recomputed for the brand the number now indicates.
                    String str = editable.toString();
                    Utils.cardNumberValidation(str,edCardNumber);
                    setSurchargeValue();
                    break;
                // Month and year share one check: the message appears while either is empty and
                // clears once both have text. Length and range are checked only at submit by
                // checkData.
                case R.id.ed_expiry_month:
                case R.id.ed_expiry_year:
                    if (ed_expiry_month.getText().toString().length() <= 0 ||
                            ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;

                // Only emptiness is checked while typing; the three-character minimum is enforced
                // at submit.
                case R.id.ed_cvn:
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
            }
        }
    }
}

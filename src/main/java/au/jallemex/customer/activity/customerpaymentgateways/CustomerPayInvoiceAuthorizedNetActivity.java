/*
 * Takes a card payment from a customer for a booking's balance due. It tokenizes the card through
 * the Authorize.Net Accept SDK, then posts the token to the backend together with the amount, an
 * optional tip, a card surcharge and a promo code. onCreate reads the booking and gateway keys
 * from the intent, builds the SDK client, shows the balance, and wires the tip, surcharge, terms,
 * card-scan and submit handlers. On submit, checkData gates the request. The card is then either
 * tokenized and passed to sendAddPaymentData through onEncryptionFinished, or first tokenized and
 * saved through sendCreditCardInfo, which then starts the same payment path. Network calls run on
 * plain threads and return to the UI through runOnUiThread, and the isSave flag blocks back
 * navigation while a request is in flight.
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
import au.jallemex.app.dialog.AddTipsDialog;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.AcceptSDKApiClient;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CardData;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.ClientKeyBasedMerchantAuthentication;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.CustomerErrorTransactionResponse;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.EncryptTransactionCallback;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.EncryptTransactionObject;
import au.jallemex.customer.customerpaymentmethodAPI.customerAuthorizedNetAPI.TransactionObject;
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

import java.util.ArrayList;
import java.util.Calendar;

import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;

import okhttp3.FormBody;

public class CustomerPayInvoiceAuthorizedNetActivity extends CustomerBaseActivity implements DialogAction, EncryptTransactionCallback {
    /**
     * Log tag used by the surcharge and card-scan log lines.
     */
    private String TAG = CustomerPayInvoiceAuthorizedNetActivity.class.getSimpleName();

    /**
     * Shows the balance due. onCreate disables it and sets TYPE_NULL input, so in this class only
     * setAmount writes its text, and checkAmount and getPaymentAmount read that text back.
     */
    private EditText tvAmount;
    private String currency_symbol;
    private TextInputEditText edCardNumber, edCardName, ed_expiry_month, ed_expiry_year, edCvn;
    private TextView edComment;
    private ProgressBar pb_submit;
    private TextView tv_error_expDate_exMonth_cvn;
    private TextView tv_error_cvn;
    private TextView tv_submit, taBack, tv_terms;
    TextView tvCurrency;
    private TextInputLayout til_card_number, til_card_name;

    private CheckBox s_save_card;
    private TextView tv_scan_card;

    /**
     * Built once in initializeMembersFromContext. Both performPayment and performSaveCard request
     * their card tokens through it.
     */
    private AcceptSDKApiClient apiClient;
    private ClientKeyBasedMerchantAuthentication merchantAuthentication;
    /**
     * Booking balance after the rounding in setAmount. It is the base for the tip total, the
     * surcharge and the amount check, and it stays 0 if the balance cannot be read.
     */
    private double balanceDue = 0.00;

    Booking booking;
    /**
     * Gateway credentials taken from the intent extras and passed to
     * ClientKeyBasedMerchantAuthentication. They must be read before initializeMembersFromContext
     * runs.
     */
    String loginAPIKey, publicAPIKey;
    String access_token;
    CheckBox checkbox_agree_payment;
    /**
     * Mirrors checkbox_agree_payment. checkData refuses to submit while it is false, even when
     * every card field is valid.
     */
    boolean termsAgreed = false;
    private ProgressBar pb_payment_terms;
    /**
     * Set by getPaymentAmount on the payment thread and reused there to build the success message.
     */
    double paymentAmount;

    ViewGroup ll_add_tip;
    /**
     * Tip chosen in AddTipsDialog. While it is null no tip fields are sent, and the surcharge base
     * is the balance alone.
     */
    CompanyTipValues mCompany_tip_value;
    TextView tv_tip_message, tv_total_tip, tv_tip_amount, tv_add_edit_tip;
    boolean allow_customers_tip;
    String tip_message;
    /**
     * Tip tax rate returned by the same dialog and sent as tip_tax_rate next to the tip amount. It
     * is reset to 0 when the dialog returns no tip.
     */
    double mTip_tax_rate_value = 0.00;

    /**
     * True from the submit click until the payment call succeeds or fails. While it is true,
     * onBackPressed shows a wait message instead of finishing the activity.
     */
    private boolean isSave = false;
    /**
     * Surcharge rules loaded by getCompanySurchargeSettingValues. getSurchargePercentage picks one
     * of them by card brand.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();
    ViewGroup ll_surcharge;
    TextView tv_surcharge_amount;
    boolean surcharge_enabled;
    TextView tv_total_including_surcharge;
    /**
     * Last surcharge computed by setSurchargeValue. It stays null while surcharge is disabled, and
     * only a non-null value adds surcharge fields to the payment request.
     */
    private SurchargeValues surchargeValue;
    String promo_code;
    double promo_discount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        // Failures while reading the extras are only printed. A missing extra leaves that key or
        // the booking null, and promo_discount at its default of 0.
        if (getIntent() != null) {
            try {
                this.loginAPIKey = getIntent().getStringExtra("loginAPIKey");
                this.publicAPIKey = getIntent().getStringExtra("publicAPIKey");
                this.promo_code = getIntent().getStringExtra("promo_code");
                this.promo_discount = getIntent().getDoubleExtra("promo_discount", 0);
                booking = getIntent().getParcelableExtra("booking");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Customer settings store. Absent keys fall back to empty strings or false, so tips and
        // surcharge stay off unless these settings switch them on.
        SharedPreferences pref = getSharedPreferences("CUSTOMER_SETTING", 0);
        access_token = pref.getString("access_code", "");
        currency_symbol = pref.getString("currency_symbol", "");
        allow_customers_tip = pref.getBoolean("allow_customers_tip", false);
        // The tip message is loaded only when tips are allowed. Otherwise it stays null, and the
        // later checks test for null before using it.
        if (allow_customers_tip)
            tip_message = pref.getString("tip_message", "");

        surcharge_enabled = pref.getBoolean("surcharge_enabled", false);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        tvAmount = findViewById(R.id.tv_amount);
        TextView taHelper = findViewById(R.id.tv_helper_activity_take_payment);
        edCardNumber = findViewById(R.id.ed_card_number);
        edCardName = findViewById(R.id.ed_card_name);
        til_card_number = findViewById(R.id.til_card_number);
        til_card_name = findViewById(R.id.til_card_name);

        tv_error_expDate_exMonth_cvn = findViewById(R.id.tv_error_expDate_exMonth_cvn);
        tv_error_cvn = findViewById(R.id.tv_error_cvn);
        ed_expiry_month = findViewById(R.id.ed_expiry_month);
        ed_expiry_year = findViewById(R.id.ed_expiry_year);
        edCvn = findViewById(R.id.ed_cvn);
        TextView tvWhatsThis = findViewById(R.id.tv_whats_this);
        edComment = findViewById(R.id.ed_comment);
        TextView taAddPayment = findViewById(R.id.tv_add_payment_activity_take_payment);

        pb_submit = findViewById(R.id.pb_submit);
        tv_submit = findViewById(R.id.tv_submit_activity_take_payment);
        s_save_card = findViewById(R.id.s_save_card);

        tvCurrency = findViewById(R.id.tv_currency_activity_take_payment);
        TextView txtTitle = findViewById(R.id.txtTitle);
        TextView tvRefund = findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = findViewById(R.id.ta_back);
        tv_scan_card = findViewById(R.id.tv_scan_card);
        pb_payment_terms = findViewById(R.id.pb_payment_terms);
        tv_terms = findViewById(R.id.tv_terms);
        checkbox_agree_payment = findViewById(R.id.checkbox_agree_payment);

        ViewGroup llPaymentAmount = findViewById(R.id.ll_payment_amount);
        ll_add_tip = findViewById(R.id.ll_add_tip);
        tv_tip_message = findViewById(R.id.tv_tip_message);
        tv_total_tip = findViewById(R.id.tv_total_tip);
        tv_tip_amount = findViewById(R.id.tv_tip_amount);
        tv_add_edit_tip = findViewById(R.id.tv_add_edit_tip);

        ll_surcharge = findViewById(R.id.ll_surcharge);
        tv_surcharge_amount = findViewById(R.id.tv_surcharge_amount);
        tv_total_including_surcharge = findViewById(R.id.tv_total_including_surcharge);

        // Builds the agreement line as the agree text, the app name, then the terms wording. The
        // color span covers only the terms part, which is the part the tv_terms click listener
        // below opens.
        String str_terms_and_conditions_prefix = getString(R.string.i_agree_payment) + " " + getString(com.wepay.wepay.R.string.app_name) + " ";
        String str_terms = getString(R.string.terms_and_conditions);
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        SpannableString ssTerms = new SpannableString(str_terms);
        ssTerms.setSpan(new ForegroundColorSpan(-15356177), 0, str_terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.append(str_terms_and_conditions_prefix);
        spanTxt.append(ssTerms);
        tv_terms.setText(spanTxt, TextView.BufferType.SPANNABLE);

        setSupportActionBar(toolbar);

        // Makes the amount read-only, so the customer always pays the displayed balance and cannot
        // type a different figure.
        tvAmount.setEnabled(false);
        tvAmount.setInputType(InputType.TYPE_NULL);
        // Each field gets its own GenericTextWatcher, which switches on the view id to validate
        // live. The card-number case also refreshes the surcharge because the brand decides the
        // percentage.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));
        txtTitle.setText(getResources().getString(R.string.pay_now));
        tvRefund.setText(getResources().getString(R.string.submit));
        tvRefund.setVisibility(View.GONE);
        taHelper.setText(R.string.customer_payment_amount);
        taAddPayment.setVisibility(View.GONE);
        s_save_card.setVisibility(View.VISIBLE);
        // Must come after the extras are read above, because the SDK client and the merchant
        // authentication take the keys from the intent.
        initializeMembersFromContext();
        // Only relabels the submit button. Whether the card is saved first is decided at click
        // time from isChecked.
        s_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_submit.setText(R.string.save_submit);
                } else {
                    tv_submit.setText(R.string.submit);
                }
            }
        });
        // Runs before the checks below, because they read balanceDue.
        setAmount();

        // With nothing left to pay, the amount row is hidden.
        if (balanceDue <= 0) {
            llPaymentAmount.setVisibility(View.GONE);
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
                        // The dialog receives balanceDue to work from and returns the chosen tip
                        // and tax rate through onSuccess, which runs on this activity's fields.
                        AddTipsDialog.getInstance(MainApplication.sLastActivity, "customer", balanceDue, new AddTipsDialog.onSaveTip() {
                            @Override
                            public void onSuccess(CompanyTipValues mCompany_tip_value, double mTip_tax_rate_value) {
                                try {
                                    // With a tip, the total shows balance plus tip, e.g. a balance
                                    // of 100 and a tip of 10 show 110 with "including 10 tips",
                                    // and the button switches to Edit.
                                    if (mCompany_tip_value != null) {
                                        tv_tip_message.setVisibility(View.GONE);
                                        tv_total_tip.setVisibility(View.VISIBLE);
                                        tv_tip_amount.setVisibility(View.VISIBLE);
                                        CustomerPayInvoiceAuthorizedNetActivity.this.mCompany_tip_value = mCompany_tip_value;
                                        CustomerPayInvoiceAuthorizedNetActivity.this.mTip_tax_rate_value = mTip_tax_rate_value;
                                        String currency_symbol = CustomerUtils.fromHtml(CustomerPayInvoiceAuthorizedNetActivity.this.currency_symbol).toString();
                                        String str_total_tip = currency_symbol + CustomerUtils.precision.format(balanceDue + CustomerPayInvoiceAuthorizedNetActivity.this.mCompany_tip_value.getTip_amount()) + " ";
                                        tv_total_tip.setText(str_total_tip);
                                        String str_tip_amount = getString(R.string.including) + " " + currency_symbol + CustomerUtils.precision.format(CustomerPayInvoiceAuthorizedNetActivity.this.mCompany_tip_value.getTip_amount()) + " " + getString(R.string.tips) + " ";
                                        tv_tip_amount.setText(str_tip_amount);
                                        tv_add_edit_tip.setText(getString(R.string.edit));

                                    } else {
                                        // Without a tip, the tax rate returns to 0, the prompt
                                        // message comes back if one was configured, and the button
                                        // reverts to the add label.
                                        CustomerPayInvoiceAuthorizedNetActivity.this.mCompany_tip_value = null;
                                        CustomerPayInvoiceAuthorizedNetActivity.this.mTip_tax_rate_value = 0;
                                        if (tip_message != null && !tip_message.equalsIgnoreCase("")) {
                                            tv_tip_message.setVisibility(View.VISIBLE);
                                            tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                        }
                                        tv_total_tip.setVisibility(View.GONE);
                                        tv_tip_amount.setVisibility(View.GONE);
                                        tv_add_edit_tip.setText(getString(R.string.add_tip_optional));
                                    }
                                    // The tip changes the surcharge base, so the surcharge is
                                    // recomputed after either branch.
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


        // The surcharge row stays hidden when surcharge is off. Otherwise the rules are fetched,
        // and setSurchargeValue shows the row once it runs.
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

        // Inserted text passes only if every character is a letter or a space. Otherwise the whole
        // inserted chunk is dropped, so pasting "Ann2" adds nothing at all.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Deletions reach the filter with an empty source and must pass, or backspace
                // would stop working in the name field.
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                return "";
            }
        }});


        // Validates first, then checks connectivity, and only then starts the spinner and one of
        // the two token paths.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkData()) {
                    if (MainApplication.isConnected) {
                        MsgWrapper.showRingProgress(pb_submit, tv_submit);
                        // Set before the branch so back is blocked for both paths.
                        // sendAddPaymentData and onErrorReceived are the places that clear it
                        // again.
                        isSave = true;
                        if (s_save_card.isChecked())
                            performSaveCard();
                        else
                            performPayment();
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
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
            public void onClick(View view) {
                getTermsAndConditions();
            }
        });


        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecurityCodeDialog();
            }
        });

        // Launches the card scanner. Request code 555 is the value onActivityResult matches to
        // read the scan result.
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new ScanCardIntent.Builder(CustomerPayInvoiceAuthorizedNetActivity.this).build();

                // Required: start for result (result will be in Activity.onActivityResult(...) method).
                startActivityForResult(i, 555);
            }
        });

    }


    /**
     * Formats the booking's balance with CustomerUtils.precision5 and parses it back, so
     * balanceDue holds the same value the field shows and checkAmount compares like with like. If
     * getBalanceDue throws, balanceDue stays 0 and onCreate hides the amount row.
     */
    private void setAmount() {
        try {
            balanceDue = Booking.getBalanceDue(booking);
            String balanceDueTxt = CustomerUtils.precision5.format(balanceDue);

            balanceDue = Double.parseDouble(balanceDueTxt);
            tvAmount.setText(balanceDueTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method to initialize the SDK API Client and the merchant authentication.
     */
    private void initializeMembersFromContext() {
        // The environment is fixed to production with a 4000 ms connection timeout. Each step has
        // its own catch, so a failure in one leaves only that member null.
        String clientKey = publicAPIKey;
        String apiLoginId = loginAPIKey;
        try {
            AcceptSDKApiClient.Environment environment;
            environment = AcceptSDKApiClient.Environment.PRODUCTION;
            apiClient = new AcceptSDKApiClient.Builder(this, environment)
                    .connectionTimeout(4000) // optional connection time out in milliseconds
                    .build();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        try {
            merchantAuthentication = ClientKeyBasedMerchantAuthentication.createMerchantAuthentication(apiLoginId, clientKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * Prepares the {@link EncryptTransactionObject} object and requests a token from the SDK,
     * with this activity as the callback.
     */
    private void performPayment() {
        // Builds the token request from the current field text. The SDK answers through this
        // activity's onEncryptionFinished or onErrorReceived.
        try {
            EncryptTransactionObject transactionObject = prepareTransactionObject();
            apiClient.getTokenWithRequest(transactionObject, this);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }


    /**
     * Tokenizes the card for saving. The anonymous callback passes the token and the field values
     * to sendCreditCardInfo, which then calls performPayment, so this path makes two token
     * requests: one for the stored card and one for the payment.
     */
    private void performSaveCard() {
        if (MainApplication.isConnected) {
            try {
                EncryptTransactionObject transactionObject = prepareTransactionObject();
                EncryptTransactionCallback encryptTransactionCallbackNew = new EncryptTransactionCallback() {
                    @Override
                    public void onEncryptionFinished(EncryptTransactionResponse response) {
                        // The field text is read when the callback fires, not when submit was
                        // pressed.
                        sendCreditCardInfo(response.getDataDescriptor(), response.getDataValue(), edCardName.getText().toString(), edCardNumber.getText().toString(), ed_expiry_month.getText().toString(), ed_expiry_year.getText().toString());

                    }

                    @Override
                    public void onErrorReceived(CustomerErrorTransactionResponse transactionErrorResponse) {
                    }
                };
                apiClient.getTokenWithRequest(transactionObject, encryptTransactionCallbackNew);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /***
     * Helper method to create a @{@link EncryptTransactionObject} object.
     * Generated object will be used for both the payment and the saving credit card.
     *
     * @return Instance of {@link EncryptTransactionObject}
     */
    private EncryptTransactionObject prepareTransactionObject() {
        // Creates a new object on every call, combining the SDK encryption transaction type, the
        // card data from the fields and the merchant authentication set up in
        // initializeMembersFromContext.
        EncryptTransactionObject transactionObject = TransactionObject.createTransactionObject(TransactionType.SDK_TRANSACTION_ENCRYPTION).cardData(prepareCardDataFromFields()).merchantAuthentication(merchantAuthentication).build();
        return transactionObject;
    }

    /***
     * Helper method to create a {@link CardData } object from the card fields
     *
     * @return An instance of {@link CardData }
     */
    private CardData prepareCardDataFromFields() {
        // Expiry month and year are passed as typed two-digit strings. checkData has already
        // checked their length and the month range.
        CardData cardData = new CardData.Builder(edCardNumber.getText().toString(), ed_expiry_month.getText().toString(), ed_expiry_year.getText().toString()).cvvCode(edCvn.getText().toString()).cardHolderName(edCardName.getText().toString()).build();
        return cardData;
    }


    /**
     * Returns whether Double.parseDouble accepts the text. The parsed value is only logged.
     */
    public boolean isDouble(String str) {
        try {
            Log.i("x", Double.parseDouble(str) + "");
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the displayed amount does not exceed balanceDue. setAmount writes the field from
     * balanceDue's own formatting, so a successful parse gives an equal value, e.g. "120.5"
     * against 120.5.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString()))
            return Double.parseDouble(tvAmount.getText().toString()) <= balanceDue;
        else return Integer.parseInt(tvAmount.getText().toString()) <= balanceDue;
    }


    /**
     * Called when an error is received during the process of obtaining a token
     *
     * @param transactionErrorResponse the {@link CustomerErrorTransactionResponse} object
     */
    @Override
    public void onErrorReceived(CustomerErrorTransactionResponse transactionErrorResponse) {
        // On a token failure it shows the error dialog, stops the spinner and clears isSave, so
        // back navigation works again.
        errorDialog();
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        isSave = false;

    }

    /**
     * Called when the encryption process is completed and returns a token
     *
     * @param encryptTransactionResponse a {@link EncryptTransactionResponse} object
     */
    @Override
    public void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse) {
        // With the token in hand, posts the payment using the descriptor, the token value and the
        // comment field text.
        sendAddPaymentData(encryptTransactionResponse.getDataDescriptor(), encryptTransactionResponse.getDataValue(), edComment.getText().toString());
    }


    /**
     * Posts to the last activity's UI thread, so the payment thread can call it. The dialog
     * appears only when that activity is this screen, and both buttons just dismiss it, leaving
     * the form filled for another submit.
     */
    public void errorDialog() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof CustomerPayInvoiceAuthorizedNetActivity)
                            new AlertDialog.Builder(MainApplication.sLastActivity).setTitle(getResources().getString(R.string.something_went_wrong)).setMessage(getResources().getString(R.string.something_went_wrong_disc)).setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });


    }


    /**
     * Explains the security code. The positive button clears the CVN field and the negative button
     * only dismisses the dialog.
     */
    private void showSecurityCodeDialog() {
        try {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.security_code)).setMessage(getResources().getString(R.string.card_verification_number)).setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    edCvn.setText("");
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create().show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }


    /**
     * Runs every check instead of stopping at the first failure, so all field errors show
     * together. It returns true only when the amount, card number, name, CVN, expiry and terms
     * agreement all pass.
     */
    private boolean checkData() {
        boolean ok = true;
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");


        // An empty amount, or one above balanceDue, fails the check without any message of its
        // own.
        if (tvAmount.getText().length() <= 0 || !checkAmount())
            ok = false;


        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
            ok = false;
        } else {
            til_card_number.setErrorEnabled(false);
        }


        if (edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
            ok = false;
        } else {
            til_card_name.setErrorEnabled(false);
        }


        // The CVN needs at least three characters. Longer values pass here.
        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
            ok = false;
        }

        String month = ed_expiry_month.getText().toString();
        // The month must be two digits from 01 to 12, and the year must be two digits. For
        // example, "7" or "13" as the month shows the two-digit message.
        if (month.length() != 2 || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12 || ed_expiry_year.getText().toString().length() != 2) {
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
            ok = false;
        } else {
            String year = ed_expiry_year.getText().toString();
            if (year.equalsIgnoreCase(" ")) {
                tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                ok = false;

            } else {
                try {
                    // Compares against the last two digits of the current four-digit year, taken
                    // with substring(2). With a short year of 30, an entry of 29 fails and 30
                    // passes unless its month is already past; a non-numeric year falls into the
                    // catch and shows the two-digit message.
                    Calendar calendar = Calendar.getInstance();
                    int yy = calendar.get(Calendar.YEAR);
                    String currentYear = String.valueOf(yy);
                    String shortYear = currentYear.substring(2);
                    if (Integer.parseInt(year) < Integer.parseInt(shortYear) || (Integer.parseInt(year) == Integer.parseInt(shortYear) && Integer.parseInt(month) < calendar.get(Calendar.MONTH) + 1)) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.year_exp_error));
                        ok = false;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    ok = false;

                }


            }
        }
        // Both error views are shown or hidden together, based on the result of the field checks.
        if (!ok) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }

        // The terms check comes after the field checks, so the field errors still display when
        // agreement is also missing.
        if (!termsAgreed) {
            ok = false;
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
        }
        return ok;
    }

    /**
     * DialogAction callback. It closes the screen with the same slide animation as onBackPressed.
     */
    @Override
    public void okLister() {
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first. While isSave is set, back only shows a wait message and leaves
        // the activity open.
        CustomerUtils.hideMyKeyboard(taBack);
        if (isSave)
            Snackbar.make(taBack, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        else {
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * Called from the payment thread, so it switches to the last activity's UI thread. The bundle
     * tells General_dialog the message type, the text, the success flag, and that this is an
     * invoice payment.
     */
    public void showMessage(final String messageType, final String msg, final boolean isSuccess) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {


                        Bundle data = new Bundle();
                        data.putBoolean("isSuccess", isSuccess);
                        data.putBoolean("isPayInvoice", true);
                        data.putString("type", messageType + "");
                        data.putString("message", msg);
                        General_dialog generalDialog = new General_dialog();

                        generalDialog.show(getSupportFragmentManager(), "checkout");
                        generalDialog.setArguments(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);

                    }
                }
            });


    }


    /**
     * Parses the amount field with CustomerUtils.tokenizeNumber, stores the result in
     * paymentAmount and also returns it.
     */
    private double getPaymentAmount() {
        paymentAmount = CustomerUtils.tokenizeNumber(tvAmount.getText().toString());
        return paymentAmount;

    }

    /**
     * Fetches surcharge rules on a worker thread for this booking's customer. Only a success
     * response with a non-empty list fills surcharge_values and triggers setSurchargeValue; any
     * other response leaves the list empty.
     */
    private void getCompanySurchargeSettingValues() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                CompanySurchargeSetting companySurchargeSetting = RequestWrapper.getCompanySurchargeSettingValues(access_token, booking.getCustomer().getId(), "customer");
                if (companySurchargeSetting != null && companySurchargeSetting.getType() == Utils.MessageType.success) {
                    if (companySurchargeSetting.getResult() != null && companySurchargeSetting.getResult().getSurcharge_values() != null && !companySurchargeSetting.getResult().getSurcharge_values().isEmpty()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first drops any rules left over from an earlier load
                                // before the new response is added. Both run on the UI thread,
                                // which reads the list.
                                surcharge_values.clear();
                                surcharge_values.addAll(companySurchargeSetting.getResult().getSurcharge_values());
                                setSurchargeValue();
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Called from the fetch thread, the tip dialog and the card-number watcher, so it always posts
     * to the UI thread. The base is balance plus tip, e.g. a balance of 100, a tip of 10 and 2.5
     * percent give a surcharge of 2.75 and a total of 112.75.
     */
    private void setSurchargeValue() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When surcharge is disabled nothing runs, surchargeValue stays null and no
                    // surcharge fields are posted. With no rules loaded the percentage is 0, so a
                    // zero surcharge is recorded.
                    if (surcharge_enabled) {
                        ll_surcharge.setVisibility(View.VISIBLE);

                        String currency_symbol = CustomerUtils.fromHtml(CustomerPayInvoiceAuthorizedNetActivity.this.currency_symbol).toString();
                        double tip_amount = mCompany_tip_value != null ? mCompany_tip_value.getTip_amount() : 0;
                        double totalPriceWithChanged = balanceDue + tip_amount;
                        double surcharge_percentage = getSurchargePercentage();
                        Log.i(TAG, "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);

                        double surcharge_amount = surcharge_percentage / 100 * totalPriceWithChanged;

                        String str_total_surcharge = currency_symbol + CustomerUtils.precision.format(totalPriceWithChanged + surcharge_amount) + " ";
                        tv_total_including_surcharge.setText(str_total_surcharge);
                        String str_surcharge_amount = getString(R.string.including) + " " + currency_symbol + CustomerUtils.precision.format(surcharge_amount) + " " + getString(R.string.payment_surcharge);
                        tv_surcharge_amount.setText(str_surcharge_amount);

                        // A new object is created each time, so the latest card brand and tip
                        // decide what sendAddPaymentData posts.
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
     * Maps the typed card number to a brand name with Utils.getCardName and returns the first rule
     * whose card_name matches it, ignoring case. When the brand is "default", the first rule's
     * percentage is returned; no match, or an empty list, gives 0.
     */
    private double getSurchargePercentage() {
        String card_number = edCardNumber.getText() != null ? edCardNumber.getText().toString() : "";
        String card_name = Utils.getCardName(card_number);
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i(TAG, "getSurchargePercentage: card_number" + card_name);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(card_name)) {
                return surcharge_values.get(i).getSurcharge_percentage();
            } else if (card_name.equalsIgnoreCase("default"))
                return surcharge_values.get(0).getSurcharge_percentage();

        }
        return 0;
    }

    /**
     * Runs on a worker thread. It builds the form from the amount field, the booking, the token
     * and the descriptor, adds promo, tip and surcharge fields when present, and posts it. Each
     * handled outcome clears isSave and stops the spinner, and only success sets the activity
     * result and shows the success dialog.
     */
    public void sendAddPaymentData(final String resultDescriptor, final String resultToken, final String comment) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    paymentAmount = getPaymentAmount();

                    // received_date is the device's current time formatted with
                    // CustomerUtils.sdfDateView. Bank charges and the withholding fields are
                    // always sent as 0.
                    FormBody.Builder builder = new FormBody.Builder()
                            .add("received_date", CustomerUtils.sdfDateView.format(Calendar.getInstance().getTime()))
                            .add("bank_charges", "0")
                            .add("amount", paymentAmount + "")
                            .add("description", "" + CustomerUtils.fixRequestObjects(comment + ""))
                            .add("reference", "")
                            .add("amount_withheld", "0")
                            .add("withholding_tax", "0")
                            .add("is_acknowledgment", "0")
                            .add("booking_id", "" + booking.getId())
                            .add("gatewayToken", "" + resultToken)
                            .add("gateway_autorize_descriptor", "" + resultDescriptor)
                            .add("access_token", access_token)
                            .add("user_role", "customer")
                            .add("customer_id", "" + booking.getCustomer().getId());
                    // A blank or whitespace-only promo code is left out of the request.
                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase(""))
                        builder.add("promo_code", "" + promo_code);

                    if (mCompany_tip_value != null) {
                        // The tip setting is the amount and the type joined by a space, e.g.
                        // amount 5.0 and type T give "5.0 T". Without a type the setting is "0",
                        // while tip_amount still carries the amount.
                        if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase(""))
                            builder.add("company_tips_setting", mCompany_tip_value.getTip_amount() + " " + mCompany_tip_value.getTip_type());
                        else
                            builder.add("company_tips_setting", "0");
                        builder.add("tip_tax_rate", mTip_tax_rate_value + "");
                        builder.add("tip_amount", mCompany_tip_value.getTip_amount() + "");
                    }

                    if (surchargeValue != null) {
                        builder.add("surcharge_amount", surchargeValue.getSurcharge_amount() + "");
                        builder.add("surcharge_percentage", surchargeValue.getSurcharge_percentage() + "");
                    }

                    AddPaymentResponse response = RequestWrapper.postGateWayCustomerAddPayment(builder);
                    if (response != null) {
                        AddPaymentResponse.ResultObject resultObject = response.getResultObject();

                        // Handles success, error and fully_Paid. The error and fully_Paid cases
                        // share the same error dialog.
                        switch (resultObject.getType()) {
                            case success: {
                                isSave = false;
                                // The first returned booking becomes CustomerUtils.booking and
                                // goes back to the caller as the "booking" extra with RESULT_OK.
                                if (resultObject.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = resultObject.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        CustomerUtils.booking = bookings.get(0);
                                        Intent intent = new Intent();
                                        intent.putExtra("booking", (Parcelable) bookings.get(0));
                                        setResult(RESULT_OK, intent);
                                    }
                                }

                                try {
                                    // After a successful payment, the promo code is recorded
                                    // through CustomerSharedPreferenceConstant as no longer valid.
                                    // A failure there is printed and does not affect the success
                                    // message.
                                    if (promo_code != null && !promo_code.trim().equalsIgnoreCase(""))
                                        CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promo_code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                // The message amount adds the tip and the surcharge to the base,
                                // e.g. 100 + 10 + 2.75 shows 112.75, while the posted amount field
                                // stays the base alone.
                                double paymentAmountWithTip = paymentAmount;
                                if (mCompany_tip_value != null) {
                                    paymentAmountWithTip = paymentAmountWithTip + mCompany_tip_value.getTip_amount();
                                }
                                if (surchargeValue != null) {
                                    paymentAmountWithTip = paymentAmountWithTip + surchargeValue.getSurcharge_amount();
                                }
                                String amount = CustomerUtils.precision.format(paymentAmountWithTip);

                                showMessage(getResources().getString(R.string.Success), getResources().getString(R.string.payment_of) + CustomerUtils.fromHtml(currency_symbol) + amount + "  " + getResources().getString(R.string.processed_successfully), true);

                                break;
                            }
                            case error: {
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                            }
                            case fully_Paid: {
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;

                            }

                        }
                    } else {
                        // A null response is handled like an error response: the flag is cleared,
                        // the dialog is shown and the spinner stops.
                        isSave = false;
                        errorDialog();
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    }
                } catch (Exception e) {
                    // Any exception, including a missing result object, ends the same way as an
                    // error response.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    isSave = false;
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    errorDialog();
                }
            }
        });
        thread.start();
    }

    /**
     * Saves the tokenized card for the customer on a worker thread, then calls performPayment
     * whether the save request returned or threw. The card title string is read on the calling
     * thread before the worker starts.
     */
    private void sendCreditCardInfo(final String dataDescriptor, final String token, final String card_holder, final String cardNumber, final String exp_month, final String exp_year) {
        final String cardTitle = MainApplication.sLastActivity.getString(R.string.personal);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The card type is derived from the raw card number by
                // CustomerUtils.cardNumberValidation, and the expiry is sent as the month, a slash
                // and the four-digit year from CustomerUtils.getFullYear.
                FormBody.Builder builder = new FormBody.Builder().add("company_name", Constants.COMPANY_NAME)
                        .add("company_id", Constants.COMPANY_ID)
                        .add("user_role", "customer")
                        .add("card_type", CustomerUtils.cardNumberValidation(cardNumber))
                        .add("card_title", cardTitle)
                        .add("token", "" + token)
                        .add("dataDescriptorAuthorize", "" + dataDescriptor)
                        .add("card_expiry_date", exp_month + "/" + CustomerUtils.getFullYear(exp_year))
                        .add("card_holder", card_holder)
                        .add("customer_id", "" + booking.getCustomer().getId())
                        .add("is_logged_in", "1")
                        .add("access_token", access_token);

                try {
                    RequestWrapper.postCustomerGateWayAddPayment(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                performPayment();
            }
        });
        thread.start();
    }

    /**
     * Loads the terms on a worker thread with pb_payment_terms shown. The dialog opens only for an
     * authorized response with non-blank text, and the other checked branches hide the progress
     * bar.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showProgress();
                        final CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = RequestWrapper.getTermsAndConditions(access_token, booking.getCustomer().getId());
                        if (customerTermsAndConditionsResponse != null && customerTermsAndConditionsResponse.getAuthrezed()) {
                            if (!customerTermsAndConditionsResponse.getResult().trim().equalsIgnoreCase("")) {
                                dismissProgress();
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PaymentTermsAndConditionDialog.getInstance(customerTermsAndConditionsResponse).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    });
                                }

                            } else dismissProgress();
                        } else {
                            dismissProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissProgress();
                    }

                }
            });
            thread.start();
        } else dismissProgress();
    }

    /**
     * Both progress helpers post through MainApplication.sLastActivity, so the worker thread in
     * getTermsAndConditions can call them directly.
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
     * Handles only request 555 from the scan button. A scanned card fills the number and holder
     * fields, a missing holder becomes empty, and returned data without a card clears both fields.
     * Setting the number fires the card-number watcher, which refreshes the surcharge; canceled
     * and failed scans are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                // Get card name and number.
                String card = "";
                String holder = "";
                if (data != null) {
                    Card scanResult = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    if (scanResult != null) {
                        card = scanResult.getCardNumber();
                        holder = scanResult.getCardHolderName() != null ? scanResult.getCardHolderName() : "";
                    }


                    edCardNumber.setText(card);
                    edCardName.setText(holder);


                }

            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

    /**
     * Gives live feedback per field by switching on the id of the view it was built for. It only
     * changes the error display; checkData still decides on submit.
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
                case R.id.ed_card_number: {
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    // The field itself is passed to CustomerUtils.cardNumberValidation, then the
                    // surcharge is recomputed because a new brand may change the percentage.
                    CustomerUtils.cardNumberValidation(editable.toString(), edCardNumber);
                    setSurchargeValue();
                    break;
                }
                case R.id.ed_card_name: {
                    if (edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;
                }
                case R.id.ed_cvn: {
                    // The live CVN check only flags an empty field. The three-character minimum is
                    // enforced in checkData.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
                }
                case R.id.ed_expiry_month: {
                    // Either part empty shows the two-digit message, and a filled pair clears it.
                    // Range checks are left to the year case and to checkData.
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;
                }
                case R.id.ed_expiry_year: {
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));

                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                        // Repeats checkData's comparison against the last two digits of the
                        // current year. A year that does not parse leaves the message cleared.
                        try {
                            String year = ed_expiry_year.getText().toString();
                            Calendar calendar = Calendar.getInstance();
                            int yy = calendar.get(Calendar.YEAR);
                            String currentYear = String.valueOf(yy);
                            String shortYear = currentYear.substring(2);
                            if (Integer.parseInt(year) < Integer.parseInt(shortYear)) {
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
    }

}

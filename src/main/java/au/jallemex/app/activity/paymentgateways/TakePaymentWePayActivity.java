/*
 * Takes a card payment for one booking. It loads the booking, invoice and customer from the
 * intent's bookingID, fills the amount with the balance due, and lets the user type or scan card
 * details, add an optional tip and see a card-based surcharge. On submit, checkData validates the
 * form and performPayment builds a PaymentInfo that the WePay SDK tokenizes; the onSuccess
 * callback then hands the token to sendWePayPaymentData, which posts the amount, tip and surcharge
 * on a background thread. Shared fields carry state between the tip dialog, the text watchers and
 * that thread: paymentAmount, mCompany_tip_value, surcharge_values and surchargeValue. isSave
 * blocks back navigation while a payment is in progress, and onResume stores the activity in
 * MainApplication.sLastActivity, which later callbacks use to reach the UI.
 */
package au.jallemex.app.activity.paymentgateways;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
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
import au.jallemex.app.contractorpaymentmethodAPI.ContractorwePayAPI.ContractorWePay;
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
 * Implements TokenizationHandler so the SDK can report a tokenization result back to onSuccess or
 * onError on this same instance.
 */
public class TakePaymentWePayActivity extends BaseActivity implements TokenizationHandler {
    private String TAG = "TakePaymentWePayActivity";
    Toolbar myToolbar;
    TextView taBack;
    EditText tvAmount;
    TextView tvSubmit;
    TextView txtTitle;
    int bookingID;
    int color;
    TextView tvAmountError;
    TextInputLayout til_card_number, til_card_name;
    TextInputEditText edCardName, edCardNumber, edCvn, ed_expiry_year, ed_expiry_month;
    TextView tvWhatsThis, tv_error_expDate_exMonth_cvn, tv_error_cvn, edComment, tv_scan_card;
    TextView tvCurrency;
    TextView tv_submit, tv_add_payment, tv_terms;
    CheckBox checkbox_agree_payment;
    /**
     * Mirrors the agreement checkbox; checkData refuses to submit while it is false.
     */
    boolean termsAgreed = false;
    ProgressBar pb_submit;
    ProgressBar pb_payment_terms;
    Invoice invoice = null;
    Booking booking;
    /**
     * Set in setAmount from the booking's balance due; it is the upper bound that checkAmount and
     * watcher1 compare the typed amount against.
     */
    double balanceDue = 0.0d;
    Customer customer;
    /**
     * True from the moment submit starts a payment until that payment succeeds or fails; while it
     * is set, onBackPressed shows a wait message instead of finishing.
     */
    boolean isSave = false;
    ViewGroup ll_add_tip;
    TextView tv_tip_message;
    TextView tv_total_tip;
    TextView tv_tip_amount;
    TextView tv_add_edit_tip;
    /**
     * Tip chosen in AddTipsDialog, or null when there is no tip; read by setSurchargeValue and
     * sent with the payment when present.
     */
    CompanyTipValues mCompany_tip_value;
    /**
     * Last amount parsed from tvAmount by getPaymentAmount; it is refreshed before each use rather
     * than kept in step with every keystroke.
     */
    double paymentAmount;
    /**
     * Tax rate returned with the tip; reset to 0 when the tip is removed and posted as
     * tip_tax_rate only while a tip is set.
     */
    double mTip_tax_rate_value = 0.0d;

    ViewGroup ll_surcharge;
    TextView tv_surcharge_amount;

    TextView tv_total_including_surcharge;
    /**
     * Result of the most recent setSurchargeValue run; while it is null, no surcharge fields are
     * posted.
     */
    private SurchargeValues surchargeValue;

    /**
     * Created anew by initializeMembersFromContext on every tokenizeInfo call.
     */
    private ContractorWePay wepay = null;
    /**
     * Builds the SDK config from the logged-in user's public API key and the fixed "production"
     * environment string, replacing any client made earlier.
     */
    private void initializeMembersFromContext(Context context) {
        String publicAPIKey = MainApplication.getLoginUser().getPublicAPIKey();
        Config config = new Config(context, publicAPIKey, "production");
        this.wepay = new ContractorWePay(config);
    }
    /**
     * Sends the card details for tokenization; performPayment passes this activity as the handler,
     * so the result lands in onSuccess or onError.
     */
    public void tokenizeInfo(Context context, PaymentInfo paymentInfo, TokenizationHandler tokenizationHandler) {
        initializeMembersFromContext(context);
        this.wepay.tokenize(paymentInfo, tokenizationHandler);
    }

    /**
     * Binds views and builds the agreement text, then runs afterInject before afterView, because
     * afterView reads booking, which afterInject loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        this.setSupportActionBar(myToolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvSubmit = (TextView) findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = (TextView) findViewById(R.id.ta_back);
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
        tv_submit = (TextView) findViewById(R.id.tv_submit_activity_take_payment);
        tv_add_payment = (TextView) findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = (ProgressBar) findViewById(R.id.pb_submit);
        tvCurrency = (TextView) findViewById(R.id.tv_currency_activity_take_payment);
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

        // Agreement text with the terms link highlighted
        String text_i_agree_payment = getString(R.string.i_agree_payment) + " "
                + MainApplication.getLoginUser().getCompany_name() + " ";
        // The terms phrase gets its own span, so only that phrase is coloured; the span covers its
        // whole length and is exclusive at both ends.
        String text = getString(R.string.terms_and_conditions);
        SpannableStringBuilder str = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(text);

        ss.setSpan(new ForegroundColorSpan(0xff15aeef), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(text_i_agree_payment);
        str.append(ss);
        // BufferType.SPANNABLE keeps the colour span on the label; tapping the label fetches the
        // terms through getPaymentTerms.
        tv_terms.setText(str, TextView.BufferType.SPANNABLE);
        afterInject();
        afterView();
    }

    /**
     * Reads the bookingID extra (default -1) and loads the booking, its invoice and its customer.
     * Any exception is only printed, and the fields not yet assigned stay null.
     */
    public void afterInject() {
        if (getIntent() != null) {
            try {
                bookingID = getIntent().getIntExtra("bookingID", -1);
                booking = Booking.getByID(bookingID);
                invoice = Invoice.getInvoiceByBookingID(booking.getId());
                customer = booking.getCustomer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires every listener and sets up the amount, tip, surcharge and button states; it depends on
     * booking already being loaded by afterInject.
     */
    public void afterView() {
        this.setSupportActionBar(myToolbar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvSubmit = (TextView) findViewById(R.id.actionbar_add_refund_tvRefund);
        taBack = (TextView) findViewById(R.id.ta_back);

        // Each card field gets its own watcher instance; GenericTextWatcher uses the wrapped
        // view's id to pick which check to run.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));

        // Country codes are cached once here for getCountryCode, which performPayment uses to fill
        // the billing address.
        isoCountryCodes = Locale.getISOCountries();

        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch down or up inside the scroll view; returning
                // false lets the scroll view still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || MotionEvent.ACTION_UP == event.getAction()) {
                    Utils.hideMyKeyboard(v);
                }
                return false;
            }
        });
        txtTitle.setText(Utils.capitalizeEachWord(getResources().getString(R.string.submit_payment)));
        // The toolbar action is hidden because this screen submits through tv_submit in the form.
        tvSubmit.setVisibility(View.GONE);
        // Runs before the tip and surcharge setup, since both of those read the amount from
        // tvAmount.
        setAmount();

        try {

            // The tip section appears only when the logged-in user allows customer tips; the
            // custom tip message replaces the default only when it is non-empty.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_customers_tip()) {
                ll_add_tip.setVisibility(View.VISIBLE);
                if (MainApplication.getLoginUser().getTip_message() != null && !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                    tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                }
                tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The amount is read when the button is tapped, so the dialog works
                            // from what the user has typed so far.
                            paymentAmount = getPaymentAmount();
                            AddTipsDialog.getInstance(TakePaymentWePayActivity.this, "contractor", paymentAmount, new AddTipsDialog.onSaveTip() {
                                @Override
                                public void onSuccess(CompanyTipValues mCompanyTipValue, double tip_tax_rate_value) {
                                    try {
                                        if (mCompanyTipValue != null) {
                                            tv_tip_message.setVisibility(View.GONE);
                                            tv_total_tip.setVisibility(View.VISIBLE);
                                            tv_tip_amount.setVisibility(View.VISIBLE);
                                            mCompany_tip_value = mCompanyTipValue;
                                            mTip_tax_rate_value = tip_tax_rate_value;
                                            String currency_symbol = Utils.fromHtml(MainApplication.getLoginUser().getCurrency_symbol()).toString();
                                            // The total shown is amount plus tip: an amount of 100
                                            // with a tip of 10 shows the currency symbol followed
                                            // by 110 formatted with Utils.precision.
                                            String tip_amount = currency_symbol + Utils.precision.format(paymentAmount + mCompany_tip_value.getTip_amount()) + " ";
                                            tv_total_tip.setText(tip_amount);
                                            // This second line shows only the tip, after the
                                            // "including" label.
                                            tip_amount = getString(R.string.including) + " " + currency_symbol + Utils.precision.format(mCompany_tip_value.getTip_amount()) + " " + getString(R.string.tips) + " ";
                                            tv_tip_amount.setText(tip_amount);
                                            tv_add_edit_tip.setText(getString(R.string.edit));
                                        } else {
                                            // Clearing the tip resets its tax rate and drops
                                            // the earlier tip.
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
                                        // The surcharge is recomputed after any tip change,
                                        // because it is charged on the amount plus the tip.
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
            // When surcharges are enabled, the percentage table is fetched in the background and
            // setSurchargeValue shows the section; otherwise the section stays hidden.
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
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Accepts an inserted piece of text only if it consists entirely of ASCII letters and
        // spaces. An empty source, as from a deletion, passes; anything else, such as a digit or
        // an accented letter, is dropped by returning an empty string.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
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
                // The form is locked first so a second tap cannot start another payment. It is
                // unlocked here when validation fails or there is no connection, and by onError or
                // errorDialog when the payment itself fails.
                changeSubmitButtonState(false);

                if (checkData()) {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    if (MainApplication.isConnected) {
                        MsgWrapper.showRingProgress(pb_submit, tv_submit);
                        isSave = true;
                        // Starts tokenization; the outcome arrives asynchronously in onSuccess or
                        // onError.
                        performPayment();
                    } else {
                        // Without a connection the progress ring is hidden and the button is
                        // enabled again.
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        changeSubmitButtonState(true);
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });

        tv_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the manual payment screen for the same booking and invoice.
                // FLAG_ACTIVITY_FORWARD_RESULT hands any pending result request on to that screen,
                // and this activity finishes so it does not stay on the back stack.
                if (MainApplication.isConnected) {
                    Intent i = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                    i.putExtra("bookingID", booking.getId()); //the actual booking id here
                    i.putExtra("invoiceID", booking.getInvoices().getId());
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(i);
                    finish();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        checkbox_agree_payment.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        // The flag is only recorded here; it is checked when submit is pressed.
                        termsAgreed = isChecked;
                    }
                }
        );

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPaymentTerms();
            }
        });

        try {
            // If the colour lookup or the currency setup throws, the colour falls back to a fixed
            // hex value and the exception is reported to Crashlytics.
            color = ContextCompat.getColor(TakePaymentWePayActivity.this, R.color.colorPrimary);
            tvCurrency.setText(Utils.setCurrency());
        } catch (Exception e) {
            color = Color.parseColor("#15aeef");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Once the paid amount reaches the quote (both passed through Utils.roundTwoDecimals), the
        // add-payment button is dimmed and disabled, because there is nothing left to add.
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
            public void onClick(View view) {

                // The scanner result returns to onActivityResult under request code 555.
                Intent scanIntent = new ScanCardIntent.Builder(TakePaymentWePayActivity.this).build();

                // Card scanner request code
                startActivityForResult(scanIntent, 555);
            }
        });

    }


    /**
     * Pre-fills the amount with the booking's balance due. The value is formatted with precision5
     * and parsed back, so balanceDue holds the same number as the text shown in the field.
     * Exceptions are only printed.
     */
    private void setAmount() {
        try {
            balanceDue = Booking.getBalanceDue(booking);
            String decimalFormat = Utils.precision5.format(balanceDue);
            balanceDue = Double.parseDouble(decimalFormat);

            tvAmount.setText(decimalFormat);
            // Puts the cursor at the end of the pre-filled amount.
            tvAmount.setSelection(tvAmount.getText().length());
            // DecimalDigitsInputFilter is set up with 2, the number of decimal places allowed in
            // the amount; setFilters replaces the whole filter array each time.
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            // The watcher is attached after setText, so pre-filling the amount does not trigger an
            // amount check or a surcharge refresh.
            tvAmount.addTextChangedListener(watcher1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles the add-payment button on the UI thread. The text colour is first reset to white;
     * enabling then tints the text and border with the given colour at background alpha 100, while
     * disabling sets background alpha 50 and text alpha 50 out of 255.
     */
    private void setColorEnableDisable(boolean enable, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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

    @Override
    public void onSuccess(PaymentInfo paymentInfo, PaymentToken paymentToken) {
        // Only the token id and the comment are passed on; sendWePayPaymentData reads the amount
        // from the field again itself.
        sendWePayPaymentData(paymentToken.getTokenId(), edComment.getText().toString());
    }

    @Override
    public void onError(PaymentInfo paymentInfo, com.wepay.android.models.Error error) {
        // On a tokenization failure, shows the retry dialog, hides the progress ring, unlocks the
        // form and clears isSave so the user can go back.
        errorDialog();
        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
        changeSubmitButtonState(true);
        isSave = false;
    }

    /**
     * Runs every check and marks every failing field instead of stopping at the first error; it
     * returns true only when all checks pass and the terms are agreed.
     */
    private boolean checkData() {
        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");
        boolean valid = true;
        // An empty amount, or one above balanceDue, fails with no separate message here; watcher1
        // already toggles tvAmountError as the user types.
        if (tvAmount.getText().length() > 0 && checkAmount()) {

        } else {
            valid = false;
        }
        if (edCardNumber.getText().toString().length() <= 0) {
            valid = false;
            til_card_number.setError(getString(R.string.please_fill_in_card_number));
        } else {
            til_card_number.setErrorEnabled(false);
        }
        // The cardholder name is required only while its layout is not GONE.
        if (til_card_name.getVisibility() != View.GONE && edCardName.getText().toString().length() <= 0) {
            valid = false;
            til_card_name.setError(getString(R.string.please_enter_the_cardholder_name));
        } else {
            til_card_name.setErrorEnabled(false);
        }

        // The security code needs at least three characters; no upper length limit is checked
        // here.
        if (edCvn.getText().toString().length() < 3) {
            valid = false;
            tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
        }
        // Sample inputs: "7" fails on length, and the || stops before parseInt runs; "00" and "13"
        // parse to 0 and 13, both outside the range; "07" with any two-character year passes.
        String expire = ed_expiry_month.getText().toString();
        // Month must be exactly two digits from 01 to 12, and the year is checked only for
        // length.
        if (expire.length() != 2 || Integer.parseInt(expire) < 1 || Integer.parseInt(expire) > 12 || ed_expiry_year.getText().toString().length() != 2) {
            valid = false;
            tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
        }
        // Both error labels are shown or hidden together, based on the field checks above; the
        // terms check below does not affect them.
        if (!valid) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }
        // A missing agreement is reported in a snackbar instead of a field error.
        if (!termsAgreed) {
            valid = false;
            Snackbar.make(tv_submit, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
        }
        return valid;
    }


    /**
     * Checks the typed amount against balanceDue after every edit and then refreshes the
     * surcharge. A leading "." is replaced with "0."; that setText runs this watcher again, and
     * the nested call takes the numeric branch with "0.", which parses as 0.
     */
    private final TextWatcher watcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (tvAmount.getText().toString().startsWith(".")) {
                tvAmount.setText("0.");
                tvAmount.setSelection(tvAmount.getText().length());
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else if (s.length() > 0 && isDouble(tvAmount.getText().toString())) {
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                    checkAmount();
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else if (s.length() > 0) {
                if ((float) Integer.parseInt(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                    checkAmount();
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            }

            // Runs after every edit, including clearing the field, so the surcharge line always
            // follows the amount.
            setSurchargeValue();

        }
    };

    /**
     * Passing false locks the form: submit is dimmed to alpha 50, add-payment and the amount field
     * are disabled, and isSave is set. Passing true restores them and clears isSave; add-payment
     * is re-enabled only while paid is below quote, as in afterView. The work goes through
     * runOnUiThread, so background threads can call this too.
     */
    private void changeSubmitButtonState(final Boolean bool) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!bool) {
                    tv_submit.setEnabled(false);
                    tv_submit.setBackground(Utils.setBackgroundColor(ColorUtils.setAlphaComponent(color, 50)));
                    tv_add_payment.setEnabled(false);
                    tvAmount.setEnabled(false);
                    isSave = true;
                } else {
                    tv_submit.setEnabled(true);
                    tv_submit.setBackground(Utils.setBackgroundColor(color));
                    tv_add_payment.setEnabled(Utils.roundTwoDecimals(booking.getPaid_amount()) < Utils.roundTwoDecimals(booking.getQoute()));
                    tvAmount.setEnabled(true);
                    isSave = false;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While a payment is in progress the screen stays open and only shows a "please wait"
        // snackbar.
        Utils.hideMyKeyboard(taBack);
        if (isSave)
            Snackbar.make(taBack, R.string.please_wait, Snackbar.LENGTH_SHORT).show();
        else
            finish();
    }

    /**
     * True when the amount parses and does not exceed balanceDue. Equality passes, so paying
     * exactly 50 of a balance of 50 is allowed.
     */
    private boolean checkAmount() {
        if (isDouble(tvAmount.getText().toString())) {
            if (Double.parseDouble(tvAmount.getText().toString()) <= balanceDue) {
                return true;
            }
        } else {
            if (Integer.parseInt(tvAmount.getText().toString()) <= balanceDue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the billing address from the stored customer record, not from anything typed on this
     * screen, and passes that same Address object twice to PaymentInfo.
     */
    private void performPayment() {
        Address defaultAddress = new Address(Locale.getDefault());
        defaultAddress.setAddressLine(0, customer.getAddress());
        defaultAddress.setPostalCode(customer.getPostcode());
        defaultAddress.setCountryName(customer.getCountry());
        // getCountryCode returns an empty string when the customer has no country name or it
        // matches no country name in English or the device language.
        defaultAddress.setCountryCode(getCountryCode(customer.getCountry()));
        String name = edCardName.getText().toString();
        // The first and last words of the cardholder name are used: "Mary Ann Smith" becomes
        // first name "Mary" and last name "Smith".
        String[] parts = name.split("\\s+"); // split by one or more whitespaces (spaces or tabs)
        String firstName = parts.length > 0 ? parts[0] : "";
        String lastName = parts.length > 1 ? parts[parts.length - 1] : "";

        // The comment field is sent as the PaymentInfo description; the card fields are passed as
        // the raw strings typed, with PaymentMethod.MANUAL.
        tokenizeInfo(this,
                new PaymentInfo(firstName, lastName, customer.getEmail1(),
                        edComment.getText().toString(), defaultAddress, defaultAddress, PaymentMethod.MANUAL, edCardNumber.getText().toString(),
                        edCvn.getText().toString(),
                        ed_expiry_month.getText().toString(),
                        ed_expiry_year.getText().toString(), false), this);
    }


    /**
     * True when Double.parseDouble accepts the text: "12.5", "0." and "7" pass, while "" and "abc"
     * fail. The parsed value is also logged.
     */
    public boolean isDouble(String str) {
        boolean value = true;
        double d = 0.0;
        try {
            d = Double.parseDouble(str);
            Log.i("x", "" + d);
        } catch (NumberFormatException e) {
            value = false;
        }
        return value;
    }

    /**
     * Filled in afterView from Locale.getISOCountries and read only by getCountryCode.
     */
    String[] isoCountryCodes;


    /**
     * Explains what the security code is; the positive button also clears the security code field
     * before closing the dialog.
     */
    private void showSecurityCodeDialog() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    //set title
                    .setTitle(getResources().getString(R.string.security_code))
                    //set message
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    //set positive button
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            edCvn.setText("");
                            dialogInterface.dismiss();
                        }
                    })
                    //set negative button
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            //show dialog
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Matches against country names in English and in the default locale; a name that matches
     * neither, or no name, finds no code.
     */
    public String getCountryCode(final String test) {
        for (String code : isoCountryCodes) {
            Locale country = new Locale("", code);
            if (country.getDisplayCountry().equalsIgnoreCase(test) || country.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(test)) {
                return code;
            }
        }
        return "";
    }

    /**
     * Parses the field with Utils.tokenizeNumber, stores the result in paymentAmount and returns
     * it.
     */
    private double getPaymentAmount() {
        double payment_amount = Utils.tokenizeNumber(tvAmount.getText().toString());
        paymentAmount = payment_amount;
        return payment_amount;
    }

    /**
     * Fetches the surcharge table off the UI thread using the user's access token with the
     * arguments 0 and "contractor". Only a success response with a non-empty list replaces
     * surcharge_values, and that replacement runs on the UI thread, where getSurchargePercentage
     * also reads the list inside setSurchargeValue. Any other response leaves the table unchanged.
     */
    private void getCompanySurchargeSettingValues() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CompanySurchargeSetting mCompanySurchargeSetting = RequestWrapper.getCompanySurchargeSettingValues(
                        MainApplication.getLoginUser().getAccess_token(), 0, "contractor");
                if (mCompanySurchargeSetting != null && mCompanySurchargeSetting.getType() == Utils.MessageType.success) {
                    if (mCompanySurchargeSetting.getResult() != null) {
                        if (mCompanySurchargeSetting.getResult().getSurcharge_values() != null) {
                            if (!mCompanySurchargeSetting.getResult().getSurcharge_values().isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        surcharge_values.clear();
                                        surcharge_values.addAll(mCompanySurchargeSetting.getResult().getSurcharge_values());
                                        setSurchargeValue();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Card-name-to-percentage table; empty until the fetch succeeds, and then
     * getSurchargePercentage returns 0.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();

    /**
     * Charges the surcharge on the amount plus the tip and stores it for posting. Example: amount
     * 100, tip 10 and 2% give 0.02 × 110 = 2.20 surcharge and a 112.20 total. It is posted to the
     * UI thread because watchers, the tip dialog and the fetch thread all call it.
     */
    private void setSurchargeValue() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainApplication.getLoginUser() != null) {
                        if (MainApplication.getLoginUser().isSurcharge_enabled()) {
                            ll_surcharge.setVisibility(View.VISIBLE);
                            String currency_symbol = Utils.fromHtml(MainApplication.getLoginUser().getCurrency_symbol()).toString();

                            paymentAmount = getPaymentAmount();

                            double tip_amount = mCompany_tip_value != null ? mCompany_tip_value.getTip_amount() : 0;
                            double total_payment_amount_including_tip = paymentAmount + tip_amount;
                            double surcharge_percentage = getSurchargePercentage();
                            Log.i(TAG, "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);
                            double surcharge_amount = (surcharge_percentage / 100.00) * total_payment_amount_including_tip;

                            double total_including_surcharge = total_payment_amount_including_tip + surcharge_amount;
                            String total_surcharge = currency_symbol + Utils.precision.format(total_including_surcharge) + " ";
                            tv_total_including_surcharge.setText(total_surcharge);
                            total_surcharge = getString(R.string.including) + " " + currency_symbol + Utils.precision.format(surcharge_amount) + " " + getString(R.string.payment_surcharge);
                            tv_surcharge_amount.setText(total_surcharge);
                            // A new SurchargeValues replaces the old one on each run, so the
                            // posted surcharge matches the latest computation shown on screen.
                            surchargeValue = new SurchargeValues();
                            surchargeValue.setSurcharge_amount(surcharge_amount);
                            surchargeValue.setSurcharge_percentage(surcharge_percentage);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the typed number to a card name through Utils.getCardName and returns the percentage of
     * the first entry with that name, compared without regard to case. For the name "default", the
     * first entry's percentage is returned; with no match or an empty table the result is 0.
     */
    private double getSurchargePercentage() {
        String card_number = "";
        if (edCardNumber.getText() != null) {
            card_number = edCardNumber.getText().toString();
        }
        String card_image = Utils.getCardName(card_number);
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i(TAG, "getSurchargePercentage: card_number" + card_image);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(card_image)) {
                return surcharge_values.get(i).getSurcharge_percentage();
            } else if (card_image.equalsIgnoreCase("default")) {
                return surcharge_values.get(0).getSurcharge_percentage();
            }
        }
        return 0;
    }

    /**
     * Posts the gateway token and the payment on a background thread. The amount is read from the
     * field again; bank charges, withholding and acknowledgment are sent as fixed zeros. Tip
     * fields are added only when a tip is set, and surcharge fields only when surchargeValue
     * exists.
     */
    public void sendWePayPaymentData(final String token, final String comment) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    paymentAmount = getPaymentAmount();
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("received_date", Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime()));
                    builder.add("bank_charges", "0");
                    builder.add("amount", "" + paymentAmount);
                    builder.add("description", "" + Utils.fixRequestObjects("" + comment));
                    builder.add("reference", "");
                    builder.add("amount_withheld", "0");
                    builder.add("withholding_tax", "0");
                    builder.add("is_acknowledgment", "0");
                    builder.add("use_default_payment_type", "1");
                    builder.add("booking_id", "" + bookingID);
                    builder.add("gatewayToken", "" + token);
                    if (mCompany_tip_value != null) {
                        if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                            // The tip amount and type are joined with a space: amount 5.0 with
                            // type T gives "5.0 T". A null or empty type sends "0" instead, while
                            // the tip amount is still sent on its own below.
                            builder.add("company_tips_setting", mCompany_tip_value.getTip_amount() + " " + mCompany_tip_value.getTip_type());
                        } else {
                            builder.add("company_tips_setting", "0");
                        }
                        builder.add("tip_tax_rate", "" + mTip_tax_rate_value);
                        builder.add("tip_amount", "" + mCompany_tip_value.getTip_amount());
                    }

                    if (surchargeValue != null) {
                        builder.add("surcharge_amount", "" + surchargeValue.getSurcharge_amount());
                        builder.add("surcharge_percentage", "" + surchargeValue.getSurcharge_percentage());
                    }

                    // On success, any bookings returned are saved locally, then the completion
                    // screen opens and this one finishes. Both fully_Paid and error show the retry
                    // dialog, as do a null response and any exception; isSave is cleared on each
                    // of these paths.
                    AddPaymentResponse updateJobResponse = RequestWrapper.postGateWayAddPayment(builder);
                    if (updateJobResponse != null) {
                        AddPaymentResponse.ResultObject result = updateJobResponse.getResultObject();
                        switch (result.getType()) {
                            case success:
                                isSave = false;
                                if (result.getResultAllBookingObject() != null) {
                                    ArrayList<Booking> bookings = result.getResultAllBookingObject().getBookings();
                                    if (bookings != null && bookings.size() > 0) {
                                        Booking.saveBookings(bookings);
                                    }
                                }
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                Intent intent = new Intent(MainApplication.sLastActivity, PaymentCompleteActivity.class);
                                intent.putExtra("booking_id", booking.getId());
                                startActivity(intent);
                                finish();

                                break;
                            case fully_Paid:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                            case error:
                                isSave = false;
                                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                                errorDialog();
                                break;
                        }

                    } else {
                        isSave = false;
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        errorDialog();
                    }
                } catch (Exception e) {
                    isSave = false;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                    errorDialog();
                    e.printStackTrace();

                }
            }
        });
        thread.start();
    }

    /*use when payment process not completed*/
    public void errorDialog() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        changeSubmitButtonState(true);
                        if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof TakePaymentWePayActivity) {
                            AlertDialog alertDialog = new AlertDialog.Builder(MainApplication.sLastActivity)
                                    //set title
                                    .setTitle(getResources().getString(R.string.something_went_wrong))
                                    //set message
                                    .setMessage(getResources().getString(R.string.something_went_wrong_disc))
                                    //set positive button
                                    .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    //set negative button
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create();
                            //show dialog
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Makes this the activity that errorDialog, getPaymentTerms and the outgoing intents use.
        MainApplication.sLastActivity = TakePaymentWePayActivity.this;

    }

    /**
     * Fetches the payment terms in the background. A "text" type opens them in a dialog, and a
     * "file" type opens the returned value as a URI with ACTION_VIEW. Any other type, or a null
     * response, only hides the spinner; with no connection the spinner is hidden and a
     * no-connection message is shown.
     */
    private void getPaymentTerms() {
        if (MainApplication.isConnected) {
            pb_payment_terms.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentTerms mPaymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());
                    // The result is posted to sLastActivity's UI thread; any exception while
                    // showing the terms hides the spinner and shows a server error message.
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mPaymentTerms != null) {
                                    pb_payment_terms.setVisibility(View.GONE);
                                    if (mPaymentTerms.getPaymentTermsType() != null && mPaymentTerms.getPaymentTermsType().trim().equals("text")) {
                                        if (MainApplication.sLastActivity != null) {
                                            try {
                                                PaymentTermsDialog.getInstance(mPaymentTerms).show(MainApplication.sLastActivity.getSupportFragmentManager(), "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    } else if (mPaymentTerms.getPaymentTermsType() != null && mPaymentTerms.getPaymentTermsType().trim().equals("file")) {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPaymentTerms.getPaymentTerms()));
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
            });
            thread.start();

        } else {
            pb_payment_terms.setVisibility(View.GONE);
            MsgWrapper.MsgNoInternetConnection();

        }
    }

    /**
     * Handles only the scanner request code 555. On RESULT_OK with data, the card number and
     * holder name are written into the fields, as empty strings when the card or the name is
     * missing. The number's text watcher then revalidates the number and refreshes the surcharge.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            String cardNumber = "";
            String cardHolderName = "";
            if (resultCode == RESULT_OK) {
                // card details come in the RESULT_PAYCARDS_CARD extra
                if (data != null) {
                    Card card = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    if (card != null) {
                        cardNumber = card.getCardNumber();
                        if (card.getCardHolderName() != null) {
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
     * One watcher class serves several fields and chooses its check from the id of the view it
     * wraps, giving live feedback that mirrors part of checkData.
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
                    if (til_card_name.getVisibility() != View.GONE && edCardName.getText().toString().length() <= 0) {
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

                    // The surcharge is refreshed on every change to the card number, because the
                    // percentage depends on the card type detected from the number.
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);
                    setSurchargeValue();
                    break;
                case R.id.ed_cvn:
                    // Only an empty security code is flagged here; the three-character minimum is
                    // enforced in checkData.
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;
                // Month and year share one check: the message clears once both have any text. The
                // two-digit and 01–12 rules are enforced only in checkData.
                case R.id.ed_expiry_month:
                case R.id.ed_expiry_year:
                    if (ed_expiry_month.getText().toString().length() > 0 && ed_expiry_year.getText().toString().length() > 0)
                        tv_error_expDate_exMonth_cvn.setText("");
                    else
                        tv_error_expDate_exMonth_cvn.setText(getString(R.string.month_and_year_should_be_written_with_2_digits));
                    break;
            }
        }
    }
}

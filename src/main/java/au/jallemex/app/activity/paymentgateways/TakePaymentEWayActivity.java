/*
 * Takes a card payment for one booking through the eWAY Rapid SDK and then records that payment
 * with the app's own server. onCreate loads the booking, its invoice and its customer from the
 * "bookingID" extra. It wires watchers that recompute the tip and surcharge totals as the amount,
 * card number or tip changes, and it fetches per-card surcharge rates on a worker thread. Tapping
 * submit runs checkData, then collectData copies the form into fields, then HttpAsyncTask encrypts
 * the card number and CVN, submits a Purchase whose total is amount plus tip plus surcharge in
 * cents, and passes the gateway access code to sendAddPaymentData. While isSave is true, the back
 * button shows a wait message instead of closing the screen.
 */
package au.jallemex.app.activity.paymentgateways;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.ewaypayments.sdk.android.RapidAPI;
import com.ewaypayments.sdk.android.RapidConfigurationException;
import com.ewaypayments.sdk.android.beans.Address;
import com.ewaypayments.sdk.android.beans.CardDetails;
import com.ewaypayments.sdk.android.beans.NVPair;
import com.ewaypayments.sdk.android.beans.Payment;
import com.ewaypayments.sdk.android.beans.Transaction;
import com.ewaypayments.sdk.android.beans.TransactionType;
import com.ewaypayments.sdk.android.entities.EncryptItemsResponse;
import com.ewaypayments.sdk.android.entities.SubmitPayResponse;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

public class TakePaymentEWayActivity extends BaseActivity {
    private String TAG = "TakePaymentEWayActivity";
    TextInputEditText edCardNumber, edCardName, edCvn;
    TextView edComment;
    ViewGroup activityTakePayment;
    /**
     * Snapshot of the form taken by collectData on the UI thread just before HttpAsyncTask starts,
     * so the background thread reads these strings rather than the views.
     */
    String cardNumber, cardName, expMonth, expYear,
            comment, CVN;
    TextView tvSubmit, taBack, tvWhatsThis, tv_terms, tv_scan_card;
    TextInputEditText  ed_expiry_month, ed_expiry_year;
    Toolbar myToolbar;
    TextView txtTitle;
    /**
     * Mirrors the agreement checkbox through its change listener; checkData refuses to submit
     * while it is false.
     */
    boolean termsAgreed = false;
    TextView tvCurrency, tv_error_expDate_exMonth_cvn, tv_error_cvn;
    TextView tv_submit, tv_add_payment, tvAmountError, tv_add_edit_tip, tv_total_tip, tv_tip_amount, tv_tip_message;
    TextView tv_surcharge_amount, tv_total_including_surcharge;
    /**
     * Primary color used for the submit button background, dimmed to alpha 50 while disabled;
     * onCreate falls back to a fixed parsed color if resolving it throws.
     */
    int color;
    /**
     * Recomputed from the amount field by getPaymentAmount in several places; the value charged
     * and posted is whatever it holds when the background task reads it after collectData.
     */
    double paymentAmount;
    EditText tvAmount;
    TextInputLayout til_card_name, til_card_number;
    ProgressBar pb_submit, pb_payment_terms;
    int bookingID;
    Booking booking;
    Customer customer;
    CheckBox checkbox_agree_payment;
    Invoice invoice = null;
    /**
     * Outstanding balance of the booking, formatted through Utils.precision5 and parsed back so it
     * equals the number pre-filled in the amount field; the entered amount may not exceed it.
     */
    double balanceDue = 0;
    /**
     * Set true when the submit button is disabled and false when it is re-enabled; onBackPressed
     * reads it to block leaving mid-submission.
     */
    boolean isSave = false;
    ViewGroup ll_add_tip, ll_surcharge;
    /**
     * Tip chosen in AddTipsDialog, or null when no tip is set; its amount is added to the
     * surcharge base, the gateway total and the posted tip fields.
     */
    CompanyTipValues mCompany_tip_value;
    /**
     * Tax rate returned with the tip; reset to 0 when the tip is cleared and posted only when a
     * tip exists.
     */
    double mTip_tax_rate_value = 0;

    /**
     * Per-card surcharge rates from the server, replaced as a whole on the UI thread; entry 0 also
     * serves as the rate for a "default" card name.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<SurchargeValues>();
    /**
     * Last surcharge computed by setSurchargeValue; stays null unless surcharge is enabled, and
     * when set its amount is added to the charge and posted to the server.
     */
    private SurchargeValues surchargeValue;


    /**
     * Binds the views, loads the booking data, builds the terms text, and attaches every click,
     * text and filter listener. Tip and surcharge sections are shown only when the logged-in
     * user's settings enable them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_payment);
        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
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
        tv_add_payment =  findViewById(R.id.tv_add_payment_activity_take_payment);
        pb_submit = findViewById(R.id.pb_submit);
        txtTitle = findViewById(R.id.txtTitle);
        tvSubmit = findViewById(R.id.actionbar_add_refund_tvRefund);

        taBack = findViewById(R.id.ta_back);
        tv_scan_card = findViewById(R.id.tv_scan_card);
        // Each card input gets its own GenericTextWatcher, which picks its live check by the
        // watched view's id.
        edCardNumber.addTextChangedListener(new GenericTextWatcher(edCardNumber));
        edCardName.addTextChangedListener(new GenericTextWatcher(edCardName));
        ed_expiry_year.addTextChangedListener(new GenericTextWatcher(ed_expiry_year));
        ed_expiry_month.addTextChangedListener(new GenericTextWatcher(ed_expiry_month));
        edCvn.addTextChangedListener(new GenericTextWatcher(edCvn));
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

        // Passes the logged-in user's public API key to Utils.setEwayKey before any payment can be
        // attempted.
        if (MainApplication.getLoginUser() != null) {
            Utils.setEwayKey(MainApplication.getLoginUser().getPublicAPIKey());
        }
        // The agreement sentence is a plain lead-in followed by the terms label; only the label
        // gets the color span, which runs from index 0 to its full length.
        String agreeTermsAndCon = this.getString(R.string.i_agree_payment) + " " +
                MainApplication.getLoginUser().getCompany_name() + " ";
        String strTermsConditions = this.getString(R.string.terms_and_conditions);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString strTermsCon = new SpannableString(strTermsConditions);
        strTermsCon.setSpan(new ForegroundColorSpan(0xFF15aeef), 0,
                strTermsConditions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(agreeTermsAndCon);
        builder.append(strTermsCon);
        tv_terms.setText(builder, TextView.BufferType.SPANNABLE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

        // bookingID falls back to 0 when the extra is absent; any lookup failure is only printed
        // and leaves booking, invoice and customer unset.
        try {
            if (getIntent() != null)
                bookingID = getIntent().getIntExtra("bookingID", 0);

            booking = Booking.getByID(bookingID);
            invoice = Invoice.getInvoiceByBookingID(booking.getId());
            customer = booking.getCustomer();


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the ScrollView still scroll after the keyboard is hidden on touch
        // down or up.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Hiding the keyboard on touch
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == event.getAction()) {
                    Utils.hideMyKeyboard(v);
                }
                return false;
            }
        });


        txtTitle.setText(Utils.capitalizeEachWord(this.getResources().getString(R.string.submit_payment)));
        tvSubmit.setVisibility(View.GONE);
        // setAmount fills the amount before attaching its watcher, so the initial fill does not
        // trigger the surcharge update.
        setAmount();

        try {
            // The tip row appears only when the company allows customer tips; the optional tip
            // message replaces the default prompt when it is non-empty.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().isAllow_customers_tip()) {
                ll_add_tip.setVisibility(View.VISIBLE);
                if (MainApplication.getLoginUser().getTip_message() != null &&
                        !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                    tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                }

                tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The amount is read fresh on each tap so the dialog works out the tip
                            // against what is currently entered.
                            paymentAmount = getPaymentAmount();
                            AddTipsDialog.getInstance(TakePaymentEWayActivity.this, "contractor",
                                    paymentAmount, new AddTipsDialog.onSaveTip() {
                                        @Override
                                        public void onSuccess(CompanyTipValues company_tip_value, double tip_tax_rate) {
                                            try {
                                                if (company_tip_value != null) {
                                                    tv_tip_message.setVisibility(View.GONE);
                                                    tv_total_tip.setVisibility(View.VISIBLE);
                                                    tv_tip_amount.setVisibility(View.VISIBLE);
                                                    mCompany_tip_value = company_tip_value;
                                                    mTip_tax_rate_value = tip_tax_rate;

                                                    String currencySign = Utils.fromHtml(
                                                            MainApplication.getLoginUser().getCurrency_symbol()).toString();
                                                    // Shows amount plus tip formatted by
                                                    // Utils.precision, for example amount 100 and tip 10
                                                    // give the currency sign followed by 110 in that
                                                    // format.
                                                    String awaiting_amount = currencySign + Utils.precision.format(paymentAmount + mCompany_tip_value.getTip_amount()) + " ";
                                                    tv_total_tip.setText(awaiting_amount);

                                                    String including = getString(R.string.including) + " " + currencySign +
                                                            Utils.precision.format(mCompany_tip_value.getTip_amount())
                                                            + " " + getString(R.string.tips) + " ";
                                                    tv_tip_amount.setText(including);
                                                    tv_add_edit_tip.setText(getString(R.string.edit));
                                                } else {
                                                    // Clearing the tip resets the tax rate.
                                                    // mCompany_tip_value is cleared too.
                                                    mCompany_tip_value = null;
                                                    mTip_tax_rate_value = 0;
                                                    if (MainApplication.getLoginUser().getTip_message() != null &&
                                                            !MainApplication.getLoginUser().getTip_message().equalsIgnoreCase("")) {
                                                        tv_tip_message.setVisibility(View.VISIBLE);
                                                        tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                                    }
                                                    tv_total_tip.setVisibility(View.GONE);
                                                    tv_tip_amount.setVisibility(View.GONE);
                                                    tv_add_edit_tip.setText(getString(R.string.add_tip_optional));
                                                }
                                                // The tip is part of the surcharge base, so the
                                                // surcharge and total are recomputed after every
                                                // add, edit or clear.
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

            // Rates are fetched only when surcharge is enabled; otherwise the section stays hidden
            // and surchargeValue is never set.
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
        // Each inserted chunk must consist only of letters and spaces or it is dropped whole, so
        // pasting a chunk with a digit inserts nothing; an empty source is a deletion and passes
        // through.
        edCardName.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                Pattern ps = Pattern.compile("[a-zA-Z ]+");  // Add any accepted character between the brackets.
                Matcher ms = ps.matcher(source.toString());

                if (!ms.matches()) {
                    return "";
                }

                return source;
            }
        }});

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled before validating to stop a second tap, and re-enabled at
                // once if validation fails; on success the progress ring shows, the form is
                // snapshotted and the task starts.
                changeSubmitButtonState(false);
                if (checkData()) {
                    MsgWrapper.showRingProgress(pb_submit, tv_submit);
                    collectData();
                    new HttpAsyncTask().execute();
                } else {
                    changeSubmitButtonState(true);
                }
            }
        });

        tv_add_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddPaymentActivity with the booking and invoice ids, forwards any pending
                // result and finishes this screen; offline it only shows the no-connection
                // message.
                if (MainApplication.isConnected) {
                    Intent intent = new Intent(MainApplication.sLastActivity, AddPaymentActivity.class);
                    intent.putExtra("bookingID", booking.getId());
                    intent.putExtra("invoiceID", booking.getInvoices().getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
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
            public void onClick(View v) {
                getPaymentTerms();
            }
        });


        // Resolving the theme color or currency may throw; the catch substitutes a fixed color and
        // records the exception.
        try {
            color = ContextCompat.getColor(TakePaymentEWayActivity.this, R.color.colorPrimary);
            tvCurrency.setText(Utils.setCurrency());
        } catch (Exception e) {
            color = Color.parseColor("#15aeef");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        //region PAYMENT ADD AND VIEW BUTTONS TEXT COLOR
        if (Utils.roundTwoDecimals(booking.getPaid_amount()) < Utils.roundTwoDecimals(booking.getQoute())) {
            tv_add_payment.setEnabled(true);
        } else {
            // amount fully paid
            setColorEnableDisable(false, color);
            tv_add_payment.setEnabled(false);
        }
        //endregion

        //region  "WHAT'S THIS?"
        tvWhatsThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecurityCodeDialog();
            }
        });
        //endregion


        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the card scanner with request code 555, the code onActivityResult checks
                // to fill the card fields.
                Intent scanIntent = new ScanCardIntent.Builder(TakePaymentEWayActivity.this).build();
                startActivityForResult(scanIntent, 555);
            }
        });


    }

    /**
     * Pre-fills the amount with the balance due, moves the cursor to the end and limits typing to
     * two decimal places; errors here are only printed.
     */
    private void setAmount() {
        try {
            balanceDue = Booking.getBalanceDue(booking);
            String aString = Utils.precision5.format(balanceDue);
            balanceDue = Double.parseDouble(aString);
            tvAmount.setText(aString);
            tvAmount.setSelection(tvAmount.getText().length());
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            tvAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});


            tvAmount.addTextChangedListener(watcher1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims the add-payment button by setting its background alpha to 50 of 255 and its text to the
     * given color at alpha 50.
     */
    private void setColorEnableDisable(boolean enable, int color) {

        try {
            tv_add_payment.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv_add_payment.getBackground().setAlpha(50);
            tv_add_payment.setTextColor(ColorUtils.setAlphaComponent(color, 50));
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
}


    /**
     * After each amount edit, shows the over-balance error when the number exceeds balanceDue and
     * then recomputes the surcharge.
     */
    private final TextWatcher watcher1 = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable enteredValue) {
            // Typing "." first is rewritten to "0."; that setText re-enters this watcher, and the
            // nested pass takes the else branch because the text no longer starts with ".".
            if (tvAmount.getText().toString().startsWith(".")) {
                tvAmount.setText("0.");
                tvAmount.setSelection(tvAmount.getText().length());
                if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                    tvAmountError.setVisibility(View.VISIBLE);
                } else {
                    tvAmountError.setVisibility(View.GONE);
                }
            } else {

                // An empty field skips the balance check but still reaches setSurchargeValue
                // below.
                if (enteredValue.length() > 0) {
                    if (isDouble(tvAmount.getText().toString())) {
                        if (Double.parseDouble(tvAmount.getText().toString()) > balanceDue) {
                            tvAmountError.setVisibility(View.VISIBLE);
                            checkAmount();
                        } else {
                            tvAmountError.setVisibility(View.GONE);
                        }
                    } else {
                        if ((float) Integer.parseInt(tvAmount.getText().toString()) > balanceDue) {
                            tvAmountError.setVisibility(View.VISIBLE);
                            checkAmount();
                        } else {
                            tvAmountError.setVisibility(View.GONE);
                        }
                    }
                }
            }
            setSurchargeValue();
        }


    };

    /**
     * True when Double.parseDouble accepts the text, for example "12" or "12.5"; false for "1.2.3"
     * or "".
     */
    public boolean isDouble(String str) {
        try {
            double v = Double.parseDouble(str);
            Log.i("x", "" + v);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }

    }

    /**
     * True when the entered amount is at most balanceDue; with a balance of 50, "50" passes and
     * "50.01" fails.
     */
    private boolean checkAmount() {
        boolean isAllowed = false;

        if (isDouble(tvAmount.getText().toString())) {
            if (Double.parseDouble(tvAmount.getText().toString()) <= balanceDue)
                isAllowed = true;
        } else {
            if (Integer.parseInt(tvAmount.getText().toString()) <= balanceDue)
                isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * Parses the amount text through Utils.tokenizeNumber and caches the result in paymentAmount
     * as well as returning it.
     */
    private double getPaymentAmount() {
        paymentAmount = Utils.tokenizeNumber(tvAmount.getText().toString());
        return paymentAmount;
    }


    /**
     * Posts to the UI thread because doInBackground also calls it; isSave follows the disabled
     * state so back is blocked exactly while submit is disabled.
     */
    private void changeSubmitButtonState(final Boolean enable) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!enable) {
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

    /**
     * Re-enables submit first so the user can try again, then shows the dialog only if this
     * activity is the one onResume last stored in sLastActivity; both buttons just dismiss.
     */
    public void errorDialog(final String error) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    changeSubmitButtonState(true);
                    if (MainApplication.sLastActivity != null &&
                            MainApplication.sLastActivity instanceof TakePaymentEWayActivity) {
                        new androidx.appcompat.app.AlertDialog.Builder(TakePaymentEWayActivity.this)
                                .setTitle(getResources().getString(R.string.something_went_wrong))
                                .setMessage(error)
                                .setPositiveButton(getResources().getString(R.string.retryc), new DialogInterface.OnClickListener() {
                                    final public void onClick(DialogInterface dialog, int which) {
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
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Explains the security code; the positive button also clears the CVN field.
     */
    private void showSecurityCodeDialog() {

        try {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(this.getResources().getString(R.string.security_code))
                    .setMessage(getResources().getString(R.string.card_verification_number))
                    .setPositiveButton(getResources().getString(R.string.resetc), new DialogInterface.OnClickListener() {
                        final public void onClick(DialogInterface dialog, int which) {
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
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs the network request on a worker thread; only a success response with a non-empty rate
     * list is applied, on the UI thread, because UI-thread code reads surcharge_values.
     */
    private void getCompanySurchargeSettingValues() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CompanySurchargeSetting response = RequestWrapper.getCompanySurchargeSettingValues(
                        MainApplication.getLoginUser().getAccess_token(), 0,
                        "contractor");
                // Any other outcome leaves the current list unchanged, so the surcharge rate stays
                // 0 while the list is empty.
                if (response != null && response.getType() == Utils.MessageType.success &&
                        response.getResult() != null &&
                        response.getResult().getSurcharge_values() != null &&
                        response.getResult().getSurcharge_values().
                                isEmpty() == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            surcharge_values.clear();
                            surcharge_values.addAll(response.getResult().getSurcharge_values());
                            setSurchargeValue();
                        }
                    });
                }
            }

        });

        thread.start();
    }

    /**
     * Recomputes the surcharge on the UI thread from the current amount, tip and card type, for
     * example amount 100, tip 10 and a 1.5 percent rate give 1.65 and a total of 111.65.
     */
    private void setSurchargeValue() {
        TakePaymentEWayActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MainApplication.getLoginUser() != null &&
                            MainApplication.getLoginUser().isSurcharge_enabled()) {
                        ll_surcharge.setVisibility(View.VISIBLE);
                        String currencySign = Utils.fromHtml(
                                MainApplication.getLoginUser().getCurrency_symbol()).toString();
                        paymentAmount = getPaymentAmount();
                        double tip_amount = mCompany_tip_value != null ? mCompany_tip_value.getTip_amount() : 0;
                        double paymentAmountTip = paymentAmount + tip_amount;

                        double surcharge_percentage = getSurchargePercentage();
                        Log.i(TAG, "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);
                        double surcharge_calculate_percentage = (surcharge_percentage / 100) * paymentAmountTip;
                        String total_including_surcharge = currencySign +
                                Utils.precision.format(paymentAmountTip + surcharge_calculate_percentage) + " ";
                        tv_total_including_surcharge.setText(total_including_surcharge);

                        String including = getString(R.string.including) + " " + currencySign +
                                Utils.precision.format(surcharge_calculate_percentage)
                                + " " + getString(R.string.payment_surcharge);
                        tv_surcharge_amount.setText(including);

                        // A new object is built on each pass, so the values last shown on screen
                        // are the ones the task later charges and posts.
                        surchargeValue = new SurchargeValues();
                        surchargeValue.setSurcharge_amount(surcharge_calculate_percentage);
                        surchargeValue.setSurcharge_percentage(surcharge_percentage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the card number to a card name with Utils.getCardName and returns the first rate whose
     * card name matches, ignoring case. For the name "default" it returns entry 0's rate on the
     * first pass, whether or not entry 0 matches. If no entry matches, or the list is empty, it
     * returns 0.
     */
    private double getSurchargePercentage() {

        String card_number = edCardNumber.getText() != null ?
                edCardNumber.getText().toString() : "";
        String card_name = Utils.getCardName(card_number);
        double surcharge_percentage = 0;
        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i(TAG, "getSurchargePercentage: card_number" + card_name);
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(card_name)) {
                surcharge_percentage = surcharge_values.get(i).getSurcharge_percentage();
                break;
            } else if (card_name.equalsIgnoreCase("default")) {
                surcharge_percentage = surcharge_values.get(0).getSurcharge_percentage();
                break;
            }
        }

        return surcharge_percentage;
    }

    /**
     * This runs on the background thread after a successful gateway charge. It posts the payment
     * record, including the tip and surcharge fields only when they are set. It returns
     * "successful" after opening PaymentCompleteActivity, the server message when fully paid or on
     * error, and "" otherwise.
     */
    public String sendAddPaymentData(String awaiting_code) {
        try {
            FormBody.Builder requestData = new FormBody.Builder();
            // The received date is the device's current time in the 24-hour format from Utils.
            String expense_date = Utils.sdfDateTime24hours.format(Calendar.getInstance().getTime());
            requestData.add("received_date", expense_date);
            requestData.add("bank_charges", "0");
            // The amount posted excludes tip and surcharge, which go in their own fields below.
            requestData.add("amount", "" + paymentAmount);
            requestData.add("description", "" + Utils.fixRequestObjects(comment + ""));
            requestData.add("reference", "");
            requestData.add("amount_withheld", "0");
            requestData.add("withholding_tax", "0");
            requestData.add("is_acknowledgment", "0");
            requestData.add("use_default_payment_type", "1");
            requestData.add("booking_id", bookingID + "");
            // The gateway access code links this server record to the eWAY submission.
            requestData.add("access_code", awaiting_code + "");

            if (mCompany_tip_value != null) {
                // The setting is sent as the tip amount, a space and the tip type, or "0" when the
                // type is null or empty.
                if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                    requestData.add("company_tips_setting", mCompany_tip_value.getTip_amount() + " "
                            + mCompany_tip_value.getTip_type());
                } else {
                    requestData.add("company_tips_setting", "0");
                }
                requestData.add("tip_tax_rate", "" + mTip_tax_rate_value);
                requestData.add("tip_amount", "" + mCompany_tip_value.getTip_amount());
            }

            if (surchargeValue != null) {
                requestData.add("surcharge_amount", "" + surchargeValue.getSurcharge_amount());
                requestData.add("surcharge_percentage", "" + surchargeValue.getSurcharge_percentage());
            }

            AddPaymentResponse response = RequestWrapper.postAddPayment(requestData);

            // A null response falls through to return "", which onPostExecute turns into the
            // generic error dialog.
            if (response != null) {
                AddPaymentResponse.ResultObject result = response.getResultObject();
                switch (result.getType()) {
                    case error:
                        // isSave stays true here, but the returned message reaches errorDialog,
                        // whose changeSubmitButtonState(true) sets it back to false.
                        isSave = true;
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        String strErrorPaymentFailed = getString(R.string.something_went_wrong_disc);
                        if (result.getMessage() != null && !result.getMessage().equalsIgnoreCase(""))
                            strErrorPaymentFailed = result.getMessage();
                        return strErrorPaymentFailed;
                    // The server message is returned as is; unless it contains "successful",
                    // onPostExecute shows it in the error dialog.
                    case fully_Paid:
                        isSave = true;
                        MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                        return "" + result.getMessage();

                    case success:
                        isSave = true;
                        // Bookings returned by the server are saved locally before the completion
                        // screen opens, so it reads current data.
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
                        // onPostExecute treats any result containing "successful" as done and
                        // shows no dialog.
                        return "successful";
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            // Any exception returns "", which onPostExecute replaces with the generic error text.
            isSave = true;
            FirebaseCrashlytics.getInstance().recordException(e);
            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Must run on the UI thread before the task starts; noNullObjects turns an empty number, CVN
     * or name into "0", though checkData already rejects empty ones.
     */
    private void collectData() {
        cardNumber = noNullObjects(edCardNumber.getText().toString());
        CVN = noNullObjects(edCvn.getText().toString());
        cardName = noNullObjects(edCardName.getText().toString());

//get payment amount
        paymentAmount = getPaymentAmount();
        expMonth = ed_expiry_month.getText().toString();
        expYear = ed_expiry_year.getText().toString();
        comment = edComment.getText().toString();

    }

    /**
     * Runs every check without stopping early, so all field errors appear together; the terms
     * check comes last and uses a Snackbar.
     */
    private boolean checkData() {
        boolean isVerified;
        isVerified = true;

        tv_error_expDate_exMonth_cvn.setText("");
        tv_error_cvn.setText("");

        //region Validation
        if (tvAmount.getText().length() == 0 || !checkAmount()) {
            isVerified = false;
        }
        //card number
        if (edCardNumber.getText().toString().length() <= 0) {
            til_card_number.setError(this.getString(R.string.please_fill_in_card_number));
            isVerified=false;
        } else {
            til_card_number.setErrorEnabled(false);

        }

//card name
        if (edCardName.getText().toString().length() <= 0) {
            til_card_name.setError(this.getString(R.string.please_enter_the_cardholder_name));
            isVerified=false;
        } else {
            til_card_name.setErrorEnabled(false);

        }

//        CVN

        if (edCvn.getText().toString().length() < 3) {
            tv_error_cvn.setText(this.getString(R.string.the_security_code_entered_is_invalid));
            isVerified = false;
        }

//        exp date
        String month = ed_expiry_month.getText().toString();
        if (month.length() != 2 || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12 || ed_expiry_year.getText().toString().length() != 2) {
            tv_error_expDate_exMonth_cvn.setText(this.getString(R.string.month_and_year_should_be_written_with_2_digits));
            isVerified = false;
        }

        // Both error labels become visible together when any check fails; a label whose text was
        // cleared above shows nothing.
        if (!isVerified) {
            tv_error_expDate_exMonth_cvn.setVisibility(View.VISIBLE);
            tv_error_cvn.setVisibility(View.VISIBLE);
        } else {
            tv_error_expDate_exMonth_cvn.setVisibility(View.GONE);
            tv_error_cvn.setVisibility(View.GONE);
        }

        if (!termsAgreed) {
            isVerified = false;
            Snackbar.make(tv_submit, this.getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
        }

        return isVerified;
    }

    /**
     * Runs the gateway charge and then the server record off the UI thread; a null or "successful"
     * result means nothing more to show.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
            if (result == null || result.contains("successful")) {
                if (!MainApplication.isConnected)
                    MsgWrapper.showSnackBar(activityTakePayment, getResources().getString(R.string.Offline_mode_payment));
            } else {
                errorDialog(result.isEmpty() ? getString(R.string.something_went_wrong_disc) : result);
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                CardDetails carDetails = new CardDetails();

                carDetails.setName(cardName);
                carDetails.setExpiryMonth(expMonth);
                carDetails.setExpiryYear(expYear);

// Make call to encrypt the card number, cvc/cvn and return back to client to use to send on to the merchant system

                EncryptItemsResponse response = encryptCard(cardNumber, CVN);
                // Encryption errors are returned straight away, appended to the generic message.
                if (response.getErrors() != null) {
                    return getString(R.string.something_went_wrong_disc) + " " + response.getErrors();
                } else {
                    // Items 0 and 1 follow the order encryptCard adds them: card number first,
                    // then CVN.
                    carDetails.setNumber(response.getItems().get(0).getValue());
                    carDetails.setCVN(response.getItems().get(1).getValue());
                }

// Populate customer information based on your actual customer
                com.ewaypayments.sdk.android.beans.Customer customerInfo = new com.ewaypayments.sdk.android.beans.Customer();

                customerInfo.setFirstName(customer.getFirst_name1() + "");
                customerInfo.setLastName(customer.getLast_name1() + "");

                customerInfo.setEmail(customer.getEmail1());
                customerInfo.setMobile(customer.getMobile1());
                customerInfo.setPhone(customer.getPhone1());

// Populate their card details
                customerInfo.setCardDetails(carDetails);

// Populate customer address
                Address address = new Address();
                address.setCity(customer.getSuburb());
                address.setPostalCode(customer.getPostcode());
                address.setState(customer.getState());
                address.setStreet1(customer.getStreet_address());

                customerInfo.setAddress(address);

// Create a section to hold payment related information
                Payment payment = new Payment();
                // The currency code is fixed to AUD.
                payment.setCurrencyCode("AUD");

                // The gateway takes the total in whole cents. Each part is scaled by 100 and
                // rounded to the nearest cent. For example, 12.50 becomes 1250 cents.
                int paymentTotalCents = (int) Math.round(paymentAmount * 100);

                // Tip and surcharge are rounded to cents separately and added, for example amount
                // 100, tip 10 and surcharge 1.65 give 10000 + 1000 + 165 = 11165.
                if(mCompany_tip_value != null){
                    paymentTotalCents = paymentTotalCents + (int) Math.round(mCompany_tip_value.getTip_amount() * 100);
                }
                if(surchargeValue != null){
                    paymentTotalCents = paymentTotalCents +
                            (int) Math.round(surchargeValue.getSurcharge_amount() * 100);
                }

                payment.setTotalAmount(paymentTotalCents);
                // A fresh random UUID becomes the invoice reference, so each attempt, including a
                // retry, gets its own reference.
                String UniqueId = UUID.randomUUID().toString();

                payment.setInvoiceReference(UniqueId);
                payment.setInvoiceDescription(comment);
                // The invoice number comes from the invoice loaded in onCreate.
                payment.setInvoiceNumber(invoice.getInvoice_number());

// Construct a new transaction for processing
                Transaction trxObj = new Transaction();
                trxObj.setCustomer(customerInfo);
                trxObj.setTransactionType(TransactionType.Purchase);
                trxObj.setPayment(payment);

                SubmitPayResponse subResponse = RapidAPI.submitPayment(trxObj);
                if (subResponse != null) {
                    if (subResponse.getErrors() == null) {
                        Log.i(TAG, "Succeed. Submission ID is: " + subResponse.getAccessCode() + "\n " +
                                subResponse.getStatus());
                        // Only an error-free gateway response is recorded on the server, and that
                        // call's result becomes the task result.
                        return sendAddPaymentData(subResponse.getAccessCode());
                    } else {
                        // Gateway error codes are turned into messages in the device language and
                        // joined one per line by errorHandler.
                        errorMessage = errorHandler(RapidAPI.userMessage(Locale.getDefault().getLanguage(),
                                subResponse.getErrors()).getErrorMessages());
                    }
                } else {
                    // With no gateway response, submit is re-enabled and a dialog is shown here
                    // directly, so errorMessage stays null.
                    changeSubmitButtonState(true);
                    Utils.hideMyKeyboard(rootView);

                    MsgWrapper.MsgShowValidationDialog(getString(R.string.payment_failed_due_to_an_unexpected_error));
                }
            } catch (RapidConfigurationException e) {
                e.printStackTrace();
                errorMessage = getString(R.string.something_went_wrong_disc);
            } catch (Exception e) {
                e.printStackTrace();
                isSave = false;
                errorMessage = getString(R.string.something_went_wrong_disc);
            }

            // errorMessage stays null only when the gateway gave no response, which shows its own
            // dialog. onPostExecute treats null the same as success.
            return errorMessage;

        }

        /**
         * Prefixes each message with "- " and ends it with a newline, so ["A", "B"] gives "- A\n-
         * B\n"; null gives "", which onPostExecute replaces with the generic text.
         */
        private String errorHandler(List<String> modResponse) {
            StringBuilder sb = new StringBuilder();
            if (modResponse != null) {
                for (String message : modResponse) {
                    sb.append("- ");
                    sb.append(message);
                    sb.append("\n");
                }
            }
            return sb.toString();
        }

        /**
         * Encrypts the card number and CVN in one call; doInBackground relies on this add order to
         * read items 0 and 1.
         */
        private EncryptItemsResponse encryptCard(String cardNumbers, String CVNs)
                throws IOException, RapidConfigurationException {
            ArrayList<NVPair> nvPairs = new ArrayList<NVPair>();
            nvPairs.add(new NVPair("Card", cardNumbers));
            nvPairs.add(new NVPair("CVN", CVNs));
            return RapidAPI.encryptValues(nvPairs);
        }
    }


    /**
     * Returns "0" for null or empty text and the text unchanged otherwise.
     */
    private String noNullObjects(String value) {
        if (value == null || value.isEmpty())
            value = "0";
        return value;
    }

    /**
     * Hides the keyboard first; while isSave is true it shows a wait message instead of closing.
     */
    @Override
    public void onBackPressed() {
        Utils.hideMyKeyboard(taBack);
        if (isSave)
            Snackbar.make(taBack, R.string.please_wait, Snackbar.LENGTH_SHORT).show();
        else
            finish();
    }

    /**
     * Handles only the scanner's request code 555; on RESULT_OK both card fields are overwritten,
     * with an empty name when the scan found none, and their watchers then run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the card scanner
        if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Card scanResult = data.getParcelableExtra("RESULT_PAYCARDS_CARD");
                    String cName = "",cNum = "";

                    if (scanResult != null) {
                        cNum = scanResult.getCardNumber();
                        if (scanResult.getCardHolderName() != null) {
                            cName = scanResult.getCardHolderName();
                        }
                    }
                    edCardNumber.setText(cNum);
                    edCardName.setText(cName);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Scan canceled");
            } else {
                Log.i(TAG, "Scan failed");
            }
        }
    }

    /**
     * One instance watches each card input and chooses its live check by that view's id.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.ed_card_number:
                    if (edCardNumber.getText().toString().length() <= 0) {
                        til_card_number.setError(
                                TakePaymentEWayActivity.this.getString(R.string.please_fill_in_card_number));
                    } else {
                        til_card_number.setErrorEnabled(false);
                    }
                    //region card validation
                    Utils.cardNumberValidation(editable.toString(), edCardNumber);
                    setSurchargeValue();
                    //endregion
                    break;

                case R.id.ed_card_name:
                    if (edCardName.getText().toString().length() <= 0) {
                        til_card_name.setError(
                                TakePaymentEWayActivity.this.getString(R.string.please_enter_the_cardholder_name));
                    } else {
                        til_card_name.setErrorEnabled(false);
                    }
                    break;
                // Live checks only catch an empty month or year; checkData enforces two digits and
                // the 01 to 12 range.
                case R.id.ed_expiry_month:
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(TakePaymentEWayActivity.this.getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }
                    break;
                case R.id.ed_expiry_year:
                    if (ed_expiry_month.getText().toString().length() <= 0 || ed_expiry_year.getText().toString().length() <= 0) {
                        tv_error_expDate_exMonth_cvn.setText(TakePaymentEWayActivity.this.getString(R.string.month_and_year_should_be_written_with_2_digits));
                    } else {
                        tv_error_expDate_exMonth_cvn.setText("");
                    }

                    break;
                // Live check only flags an empty CVN; checkData enforces the three-character
                // minimum.
                case R.id.ed_cvn:
                    if (edCvn.getText().toString().length() <= 0) {
                        tv_error_cvn.setText(TakePaymentEWayActivity.this.getString(R.string.the_security_code_entered_is_invalid));
                    } else {
                        tv_error_cvn.setText("");
                    }
                    break;


            }
        }
    }

    /**
     * sLastActivity is read by errorDialog, getPaymentTerms and the intents started here, so it is
     * refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //region Updating the sLastActivity Reference
        MainApplication.sLastActivity = this;
        //endregion
    }
    /**
     * Fetches the terms on a worker thread and handles the result on sLastActivity's UI thread. A
     * "text" type opens PaymentTermsDialog, a "file" type opens the terms value as a URI with
     * ACTION_VIEW, and a null response just hides the progress bar.
     */
    private void getPaymentTerms() {
        if (MainApplication.isConnected) {
            pb_payment_terms.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PaymentTerms paymentTerms = RequestWrapper.getPaymentTerms(MainApplication.getLoginUser().getAccess_token());

                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (paymentTerms != null) {
                                    pb_payment_terms.setVisibility(View.GONE);
                                    if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("text")) {
                                        if (MainApplication.sLastActivity != null) {
                                            try {
                                                PaymentTermsDialog.getInstance(paymentTerms).show(
                                                        MainApplication.sLastActivity.getSupportFragmentManager(),
                                                        "PAYMENTTERMS");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }
                                        }
                                    } else if (paymentTerms.getPaymentTermsType() != null && paymentTerms.getPaymentTermsType().trim().equals("file")) {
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
            });
            thread.start();
        } else {
            pb_payment_terms.setVisibility(View.GONE);
            MsgWrapper.MsgNoInternetConnection();
        }

    }
}

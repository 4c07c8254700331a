/*
 * Shows a confirm-payment dialog for one booking's unpaid balance and, on confirm, posts a pay-now
 * request against the customer's default stored payment method. getInstance fills the state
 * through setBookingService before onCreateDialog builds the view. The view shows the balance,
 * optional tip, surcharge and promo code, and lets the customer pick or add a method or pay
 * through a separate gateway screen. Tip, surcharge and promo results are kept in fields that
 * setSurchargeValue and customerPayNow read when building totals and the request body. Network
 * calls run on plain threads and hand UI work back through
 * MainApplication.sLastActivity.runOnUiThread, and isSave blocks closing while a payment request
 * runs.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompanySurchargeSetting;
import au.jallemex.app.api.respone.SurchargeValues;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.api.respone.customer.CheckReferralCodeValidityResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.CompanyTipValues;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.Payments;
import au.jallemex.app.dialog.AddTipsDialog;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.activity.TodayBookingDetailsActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceAuthorizedNetActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceEWAYActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceSquareWebViewActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceStripeActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceWePayActivity;
import au.jallemex.customer.activity.customerpaymentgateways.CustomerPayInvoiceWebViewActivity;
import au.jallemex.customer.adapter.DefaultPaymentPayNowAdapter;
import au.jallemex.customer.interfaces.OpenAddPaymentMethods;
import au.jallemex.customer.response.CustomerPayNowResponse;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Passes itself to DefaultPaymentPayNowAdapter and AddNewPaymentMethodsDialog as the
 * OpenAddPaymentMethods callback, so openPaymentMethods can start the payment-details screen from
 * either of them.
 */
public class ConfirmPayNowDialog extends DialogFragment implements OpenAddPaymentMethods {

    /**
     * Discount amount returned by a successful promo check. It is shown by setPriceWithPromo and
     * forwarded as an extra to the gateway activities.
     */
    private double promo_discount;
    private View view;
    private TextView tv_confirm, tv_promo, tv_old_balance_due, tv_balance_due, tv_tip_message, tv_total_tip, tv_tip_amount, tv_add_edit_tip, tv_surcharge_amount, tv_total_including_surcharge;
    private RecyclerView rc_payment_method;
    private DefaultPaymentPayNowAdapter defaultPaymentAdapter;
    private LinearLayout ll_add_promo_code, ll_promo;
    private EditText ed_promo_code;
    private TextInputLayout til_promo_code;
    private ProgressBar pb_submit, pb_promo_code, pb_payment_terms;
    private ViewGroup rl_old_balance_due, rl_balance_due, ll_payment_amount, ll_add_tip, ll_surcharge;
    ViewGroup ll_add_payment_method;

    private TextView tv_terms;

    private Booking booking;
    /**
     * Quote minus paid amount, set by setAmount. The tip dialog, the tip total and the surcharge
     * base all read it, so setAmount must run before any of them.
     */
    double balance_due;
    private String currency_symbol, publicAPIKey, loginAPIKey;
    private ArrayList<CustomerPaymentMethod> customerPaymentMethodList;
    private CustomerPaymentMethod defaultPaymentMethod;
    /**
     * True once a default payment method is known, either from the constructor argument or from
     * onSetDefaultPayment. sendPayNowRequest refuses to send while it is false.
     */
    private boolean isDefaultFound = false;
    /**
     * Tracks whether the payment-method list is expanded. It starts false, so a dialog opened with
     * a default method shows the list collapsed.
     */
    private boolean isOpen = false;
    /**
     * Set only by checkPromoCode. The confirm handler requires it to be true whenever promoCode is
     * non-empty.
     */
    private boolean isValidPromo = false;
    /**
     * Starts as the caller's code. checkPromoCode replaces it with the checked code on success and
     * clears it to "" on error, and customerPayNow sends it when non-empty.
     */
    private String promoCode;
    private int customer_id, paymentGateWayId;
    private String access_token;
    /**
     * isSave is true while customerPayNow's request runs; the back arrow and the Back key only
     * show a wait message during that time. surcharge_enabled comes from preferences.
     */
    boolean isSave = false, surcharge_enabled;
    /**
     * Promo entry is wired up only when this equals 1.
     */
    int isPromCodeEnable = 0;
    CheckBox checkbox_agree_payment;
    /**
     * termsAgreed mirrors the agreement checkbox and gates the confirm button.
     */
    boolean termsAgreed = false, allow_customers_tip;
    private TextView tv_amount;
    /**
     * Tip chosen in AddTipsDialog, or null for no tip. It feeds the surcharge base and the tip
     * fields of the pay-now request.
     */
    CompanyTipValues mCompany_tip_value;
    double mTip_tax_rate_value = 0.0;
    String tip_message;
    /**
     * Last surcharge computed by setSurchargeValue. It stays null when surcharges are disabled,
     * and then no surcharge fields are sent.
     */
    private SurchargeValues surchargeValue;
    /**
     * Per-card surcharge settings from the server. The list is replaced on the UI thread and
     * searched by getSurchargePercentage.
     */
    ArrayList<SurchargeValues> surcharge_values = new ArrayList<>();

    public ConfirmPayNowDialog() {
    }

    /**
     * Stores the booking, payment methods and promo code, then loads company settings from the
     * "CUSTOMER_SETTING" preferences. A non-null defaultPaymentMethod marks the default as found.
     * The gateway id defaults to 3 when unset, and tip_message is read only when tips are allowed.
     * A preference failure is printed and leaves the remaining fields at their Java defaults.
     */
    public void setBookingService(Activity activity, Booking booking, CustomerPaymentMethod defaultPaymentMethod, ArrayList<CustomerPaymentMethod> customerPaymentMethodList, String promoCode) {
        this.booking = booking;
        this.defaultPaymentMethod = defaultPaymentMethod;
        if (defaultPaymentMethod != null) {
            isDefaultFound = true;
        }
        customer_id = booking.getCustomer().getId();
        this.activity = activity;
        this.customerPaymentMethodList = customerPaymentMethodList;
        this.promoCode = promoCode;
        try {
            SharedPreferences preferences = MainApplication.getContext().getSharedPreferences("CUSTOMER_SETTING", 0);
            access_token = preferences.getString("access_code", "");
            currency_symbol = preferences.getString("currency_symbol", "");
            publicAPIKey = preferences.getString("publicAPIKey", "");
            paymentGateWayId = preferences.getInt("gateway_payment_id", 3);
            loginAPIKey = preferences.getString("ApiLoginId", "");
            isPromCodeEnable = preferences.getInt("is_promo_code_enable", 0);
            allow_customers_tip = preferences.getBoolean("allow_customers_tip", false);
            if (allow_customers_tip) {
                tip_message = preferences.getString("tip_message", "");
            }
            surcharge_enabled = preferences.getBoolean("surcharge_enabled", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only used after a successful payment, to push the updated booking back when it is a
     * TodayBookingDetailsActivity.
     */
    private Activity activity = null;

    /**
     * Factory that sets every field before the fragment is shown. onCreateDialog reads these
     * fields directly, so a dialog shown without this call has no booking to render.
     */
    public static ConfirmPayNowDialog getInstance(Booking booking, CustomerPaymentMethod defaultPaymentMethod, Activity activity, ArrayList<CustomerPaymentMethod> customerPaymentMethodList, String promoCode) {
        ConfirmPayNowDialog frg = new ConfirmPayNowDialog();
        frg.setBookingService(activity, booking, defaultPaymentMethod, customerPaymentMethodList, promoCode);
        return frg;
    }

    ImageView imv_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here because onCreateDialog runs first. The keyboard resizes
        // the window and starts hidden, and the transparent background lets the layout's own shape
        // show.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is attached to the dialog window in onCreateDialog, so nothing extra is
        // inflated here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the whole UI on one inflated view, which is reused as the snackbar anchor by the
        // confirm and payment handlers.
        view = View.inflate(getActivity(), R.layout.customer_payment_confirm_dialog, null);

        imv_back = view.findViewById(R.id.imv_back);
        ProgressBar pb_loading = view.findViewById(R.id.pb_loading);
        LinearLayout ll_payment_details = view.findViewById(R.id.ll_payment_details);
        TextView tv_currency = view.findViewById(R.id.tv_currency_activity_take_payment);
        tv_amount = view.findViewById(R.id.tv_amount);
        TextView tv_invoice_num = view.findViewById(R.id.tv_invoice_num);
        ImageView iv_img_card = view.findViewById(R.id.iv_img_card);
        TextView tv_card_num = view.findViewById(R.id.tv_card_num);
        ViewGroup rl_payment_method = view.findViewById(R.id.rl_payment_method);
        ViewGroup rl_add_payment_methods = view.findViewById(R.id.rl_add_payment_methods);
        ViewGroup rl_other_payment = view.findViewById(R.id.rl_other_payment);
        til_promo_code = view.findViewById(R.id.til_promo_code);
        ed_promo_code = view.findViewById(R.id.ed_promo_code);
        ll_promo = view.findViewById(R.id.ll_promo);
        ll_add_promo_code = view.findViewById(R.id.ll_add_promo_code);
        tv_promo = view.findViewById(R.id.tv_promo);
        tv_old_balance_due = view.findViewById(R.id.tv_old_balance_due);
        tv_balance_due = view.findViewById(R.id.tv_balance_due);
        rl_balance_due = view.findViewById(R.id.rl_balance_due);
        rl_old_balance_due = view.findViewById(R.id.rl_old_balance_due);
        ll_add_payment_method = view.findViewById(R.id.ll_add_payment_method);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        pb_submit = view.findViewById(R.id.pb_submit);
        pb_promo_code = view.findViewById(R.id.pb_promo_code);
        pb_payment_terms = view.findViewById(R.id.pb_payment_terms);
        tv_terms = view.findViewById(R.id.tv_terms);
        checkbox_agree_payment = view.findViewById(R.id.checkbox_agree_payment);
        ll_payment_amount = view.findViewById(R.id.ll_payment_amount);
        ll_add_tip = view.findViewById(R.id.ll_add_tip);
        tv_tip_message = view.findViewById(R.id.tv_tip_message);
        tv_total_tip = view.findViewById(R.id.tv_total_tip);
        tv_tip_amount = view.findViewById(R.id.tv_tip_amount);
        tv_add_edit_tip = view.findViewById(R.id.tv_add_edit_tip);
        ll_surcharge = view.findViewById(R.id.ll_surcharge);
        tv_surcharge_amount = view.findViewById(R.id.tv_surcharge_amount);
        tv_total_including_surcharge = view.findViewById(R.id.tv_total_including_surcharge);

        // The agreement text is a plain prefix plus the app name, followed by the terms phrase.
        // The fixed ARGB int colours only the terms phrase.
        String terms1 = getString(R.string.i_agree_payment) + " " + getString(com.wepay.wepay.R.string.app_name) + " ";
        String terms2 = getString(R.string.terms_and_conditions);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spStr2 = new SpannableString(terms2);
        spStr2.setSpan(new ForegroundColorSpan(-15356177), 0, terms2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(terms1);
        spannableStringBuilder.append(spStr2);
        tv_terms.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        // The tip row appears only when the company allows customer tips. The editor receives
        // balance_due as its base amount.
        if (allow_customers_tip) {
            ll_add_tip.setVisibility(View.VISIBLE);
            if (tip_message != null && !tip_message.equalsIgnoreCase("")) {
                tv_tip_message.setText(tip_message);
            }
            tv_add_edit_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AddTipsDialog.getInstance(MainApplication.sLastActivity, "customer", balance_due, new AddTipsDialog.onSaveTip() {
                            @Override
                            public void onSuccess(CompanyTipValues company_tip_value, double tip_tax_rate_value) {
                                // A non-null tip shows the tip total and amount and switches the
                                // link to "edit". For example, balance_due 100 and tip 10 show a
                                // total of 110 and "including 10 tips". A null tip clears the
                                // stored tip and tax rate and restores the add prompt.
                                try {
                                    if (company_tip_value != null) {

                                        tv_tip_message.setVisibility(View.GONE);
                                        tv_total_tip.setVisibility(View.VISIBLE);
                                        tv_tip_amount.setVisibility(View.VISIBLE);
                                        mCompany_tip_value = company_tip_value;
                                        mTip_tax_rate_value = tip_tax_rate_value;
                                        String currency = CustomerUtils.fromHtml(currency_symbol).toString();

                                        String tip_add_string = currency +
                                                CustomerUtils.precision.format(balance_due + mCompany_tip_value.getTip_amount())
                                                + " ";
                                        tv_total_tip.setText(tip_add_string);

                                        String tip_amount_text = getString(R.string.including) + " " + currency + CustomerUtils.precision.format(mCompany_tip_value.getTip_amount()) + " " + getString(R.string.tips) + " ";
                                        tv_tip_amount.setText(tip_amount_text);

                                        tv_add_edit_tip.setText(getString(R.string.edit));

                                    } else {
                                        mCompany_tip_value = null;
                                        mTip_tax_rate_value = 0.0;
                                        if (tip_message != null && !tip_message.equalsIgnoreCase("")) {
                                            tv_tip_message.setVisibility(View.VISIBLE);
                                            tv_tip_message.setText(MainApplication.getLoginUser().getTip_message());
                                        }
                                        tv_total_tip.setVisibility(View.GONE);
                                        tv_tip_amount.setVisibility(View.GONE);
                                        tv_add_edit_tip.setText(getString(R.string.add_tip_optional));
                                    }
                                    // Runs in both branches because the surcharge is a percentage
                                    // of balance plus tip, so any tip change alters it.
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

        // The surcharge row is filled only after the server settings arrive. When surcharges are
        // disabled it is hidden and surchargeValue is never set.
        if (surcharge_enabled) {
            getCompanySurchargeSettingValues();
        } else {
            ll_surcharge.setVisibility(View.GONE);
        }

        rl_add_payment_methods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot open several add-method dialogs. It is
                // re-enabled through CustomerUtils.enableClick when online, or directly when
                // offline.
                rl_add_payment_methods.setEnabled(false);
                if (MainApplication.isConnected) {
                    // A gateway id of 0 shows an error dialog instead of the add-method dialog.
                    if (paymentGateWayId != 0) {
                        try {
                            AddNewPaymentMethodsDialog.newInstance(ConfirmPayNowDialog.this).show(MainApplication.sLastActivity.getSupportFragmentManager(), "AddNewPaymentMethodsDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.company_did_not_have_eway_account));
                    }
                    CustomerUtils.enableClick(rl_add_payment_methods);
                } else {
                    rl_add_payment_methods.setEnabled(true);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        rl_other_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each gateway id selects a different pay-invoice activity, and any unlisted
                // non-zero id falls back to CustomerPayInvoiceWebViewActivity. Id 0 leaves intent
                // null, so only the error dialog appears; the transition and dismissal still run.
                try {
                    Intent intent = null;
                    if (paymentGateWayId == 0) {
                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.company_did_not_have_eway_account));
                    } else if (paymentGateWayId == 3) {
                        intent = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceEWAYActivity.class);
                    } else if (paymentGateWayId == 5) {
                        intent = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceStripeActivity.class);
                    } else if (paymentGateWayId == 7) {
                        intent = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceSquareWebViewActivity.class);
                        // Only some gateway activities receive booking_id separately; the others
                        // get the booking only through the common "booking" extra added below.
                        intent.putExtra("booking_id", booking.getId());
                    } else if (paymentGateWayId == 6) {
                        intent = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceWePayActivity.class);
                    } else if (paymentGateWayId == 8) {
                        intent = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceAuthorizedNetActivity.class);
                        intent.putExtra("loginAPIKey", loginAPIKey);
                    } else {
                        intent = new Intent(MainApplication.sLastActivity, CustomerPayInvoiceWebViewActivity.class);
                        intent.putExtra("booking_id", booking.getId());
                    }
                    if (intent != null) {
                        intent.putExtra("publicAPIKey", publicAPIKey);
                        intent.putExtra("promo_discount", promo_discount);
                        intent.putExtra("promo_code", ed_promo_code.getText().toString());
                        // The cast selects the Parcelable putExtra overload, so Booking must be
                        // Parcelable. Otherwise a ClassCastException is recorded and the dialog
                        // stays open.
                        intent.putExtra("booking", (Parcelable) booking);
                        // Started from sLastActivity with request code 101, so that activity
                        // receives the result. The dialog is dismissed right after.
                        MainApplication.sLastActivity.startActivityForResult(intent, 101);
                    }
                    MainApplication.sLastActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        rc_payment_method = view.findViewById(R.id.rc_payment_method);
        rc_payment_method.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // With a default method the list starts collapsed and the adapter gets the default's id.
        // Without one the list is shown expanded and 0 is passed in place of an id.
        if (isDefaultFound) {
            if (!isOpen) {
                rc_payment_method.setVisibility(View.GONE);
            } else {
                rc_payment_method.setVisibility(View.VISIBLE);
            }
            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, defaultPaymentMethod.getId(), customer_id, booking.getBusinessProfileId());
        } else {
            rc_payment_method.setVisibility(View.VISIBLE);
            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, 0, customer_id, booking.getBusinessProfileId());
        }
        rc_payment_method.setAdapter(defaultPaymentAdapter);

        // Tapping the default-method row toggles the list and keeps isOpen in step with its
        // visibility.
        rl_payment_method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    rc_payment_method.setVisibility(View.GONE);
                    isOpen = false;
                } else {
                    isOpen = true;
                    rc_payment_method.setVisibility(View.VISIBLE);
                }
            }
        });

        pb_loading.setVisibility(View.GONE);
        ll_payment_details.setVisibility(View.VISIBLE);

        // Matches the card type case-insensitively to an icon. A blank or unrecognised type hides
        // the icon, and the whole row is hidden when there is no default method.
        if (defaultPaymentMethod != null) {
            if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("")) {
                iv_img_card.setVisibility(View.GONE);
            } else {
                if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("visa")) {
                    iv_img_card.setVisibility(View.VISIBLE);
                    iv_img_card.setImageResource(R.drawable.ic_payment_visa);
                } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("mastercard")) {
                    iv_img_card.setVisibility(View.VISIBLE);
                    iv_img_card.setImageResource(R.drawable.ic_payment_mastercard);
                } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("japanese_credit_bureau")) {
                    iv_img_card.setVisibility(View.VISIBLE);
                    iv_img_card.setImageResource(R.drawable.cc_jcb);
                } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("american_express")) {
                    iv_img_card.setVisibility(View.VISIBLE);
                    iv_img_card.setImageResource(R.drawable.ic_payment_amex);
                } else if (defaultPaymentMethod.getCard_type().equalsIgnoreCase("diners_club")) {
                    iv_img_card.setVisibility(View.VISIBLE);
                    iv_img_card.setImageResource(R.drawable.ic_payment_diners);
                } else {
                    iv_img_card.setVisibility(View.GONE);
                }
            }
            tv_card_num.setText(MainApplication.sLastActivity.getString(R.string.payment_method_credit_card) + " " + defaultPaymentMethod.getMasked_card());
            rl_payment_method.setVisibility(View.VISIBLE);
        } else {
            rl_payment_method.setVisibility(View.GONE);
        }
        tv_currency.setText(CustomerUtils.fromHtml(currency_symbol));
        tv_invoice_num.setText(MainApplication.sLastActivity.getString(R.string.customer_invoice) + "  #" + booking.getInvoices().getInvoice_number());
        // setAmount must come before setPromoCode: a prefilled promo code can start a check at
        // once, and the promo display reuses the same quote-minus-paid figure.
        setAmount();
        setPromoCode();

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: terms agreed, a default method whose payment_type_id equals
                // the company gateway id, and, if a promo code is set, that it was validated. Only
                // then is the request sent.
                if (termsAgreed) {
                    if (defaultPaymentMethod != null && defaultPaymentMethod.getPayment_type_id() == paymentGateWayId) {
                        if (promoCode != null && !promoCode.equalsIgnoreCase("")) {
                            if (isValidPromo) {
                                sendPayNowRequest();
                            } else {
                                til_promo_code.setError(MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                                MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.invalid_promo_code));
                            }
                        } else {
                            sendPayNowRequest();
                        }
                    } else {
                        MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.select_your_default_payment_method_first));
                    }
                } else {
                    Snackbar.make(tv_confirm, getString(R.string.i_agree_payment_validation), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Only records the state; the confirm handler reads termsAgreed when tapped.
        checkbox_agree_payment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termsAgreed = isChecked;
            }
        });

        // Tapping the agreement text fetches and shows the terms, while the checkbox records
        // agreement separately.
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTermsAndConditions();
            }
        });

        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSave)
                    Snackbar.make(imv_back, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                else
                    dismissAllowingStateLoss();
            }
        });

        // A plain Dialog is built on sLastActivity and the inflated view becomes its window
        // content, with the fragment's own view left empty.
        Dialog dialog = new Dialog(MainApplication.sLastActivity);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onKey consumes only Back; other key events reach the focused view. While isSave
                // is set, Back only shows a wait message.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isSave)
                        Snackbar.make(imv_back, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    else
                        dialog.dismiss();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The no-title feature is requested before setContentView below, since window features
        // must be requested before content is added.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the DialogAnimation style for the open and close transitions.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Checks isDefaultFound again, since the confirm handler tests only defaultPaymentMethod. The
     * ring progress replaces the confirm button until customerPayNow's finally block restores it.
     */
    private void sendPayNowRequest() {
        if (isDefaultFound) {
            MsgWrapper.showRingProgress(pb_submit, tv_confirm);
            customerPayNow();
        } else {
            MsgWrapper.showSnackBar(view, MainApplication.sLastActivity.getString(R.string.select_your_default_payment_method_first));
        }
    }

    private double getTotalOfUnapprovedPayments() {
        double totalOfUnapprovedPayments = 0.0;

        Invoice invoice = booking.getInvoices();
        if (invoice != null) {
            if (booking.getInvoices().getPayments() != null) {

                for (Payments payment : booking.getInvoices().getPayments()) {

                    if (!payment.getIs_approved()) {
                        totalOfUnapprovedPayments += (payment.getAmount() + payment.getTip_amount() + payment.getSurcharge_amount());
                    }
                }
            }
        }
        return totalOfUnapprovedPayments;
    }


    /**
     * Runs the network call off the UI thread. surcharge_values is cleared and refilled on the UI
     * thread, where getSurchargePercentage reads it.
     */
    private void getCompanySurchargeSettingValues() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. A null response, a non-success type, or a missing or
                // empty list leaves surcharge_values unchanged and the surcharge row unfilled.
                CompanySurchargeSetting companySurchargeSetting = RequestWrapper.getCompanySurchargeSettingValues(access_token, booking.getCustomer().getId(), "customer");
                if (companySurchargeSetting != null) {
                    if (companySurchargeSetting.getType() == Utils.MessageType.success) {
                        if (companySurchargeSetting.getResult() != null &&
                                companySurchargeSetting.getResult().getSurcharge_values() != null
                                && !companySurchargeSetting.getResult().getSurcharge_values().isEmpty()) {
                            if (MainApplication.sLastActivity != null) {
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list is replaced and the surcharge recomputed in the
                                        // same UI-thread task, so getSurchargePercentage never
                                        // sees a half-filled list.
                                        surcharge_values.clear();
                                        surcharge_values.addAll(companySurchargeSetting.getResult().getSurcharge_values());
                                        setSurchargeValue();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Callers include a background thread, so all view work is posted to the UI thread. Nothing
     * happens when sLastActivity is null.
     */
    private void setSurchargeValue() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (surcharge_enabled) {

                            ll_surcharge.setVisibility(View.VISIBLE);
                            String currency = CustomerUtils.fromHtml(currency_symbol).toString();
                            double tip_amount = 0;
                            if (mCompany_tip_value != null) {
                                tip_amount = mCompany_tip_value.getTip_amount();
                            }
                            // Surcharge is a percentage of balance plus tip. For example, balance
                            // 100, tip 10 and 2.5% give 2.75, shown as a total of 112.75 and
                            // "including 2.75".
                            double total_amount = balance_due + tip_amount;
                            double surcharge_percentage = getSurchargePercentage();
                            Log.i("TAG", "run: setSurchargeValue surcharge_percentage" + surcharge_percentage);
                            double surcharge_amount = (surcharge_percentage / 100) * total_amount;
                            String tip_add_string = currency + CustomerUtils.precision.format(total_amount + surcharge_amount) + " ";
                            tv_total_including_surcharge.setText(tip_add_string);
                            String tip_amount_text = getString(R.string.including) + " " + currency + CustomerUtils.precision.format(surcharge_amount) + " " + getString(R.string.payment_surcharge);
                            tv_surcharge_amount.setText(tip_amount_text);

                            // A new object is stored on every recompute, so customerPayNow always
                            // sends the values last shown.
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
    }

    /**
     * Looks up the surcharge percentage for the default card's type. A missing or blank type
     * becomes "default", which always takes the first entry. A named type with no matching
     * card_name gives 0.0, as does an empty list.
     */
    private double getSurchargePercentage() {

        double surcharge_percentage = 0.0;
        String card_number = "default";
        if (defaultPaymentMethod != null) {
            if (defaultPaymentMethod.getCard_type() != null && !defaultPaymentMethod.getCard_type().equalsIgnoreCase("")) {
                card_number = defaultPaymentMethod.getCard_type();
            }
        }

        for (int i = 0; i < surcharge_values.size(); i++) {
            Log.i("TAG", "getSurchargePercentage: card_number" + card_number);
            // For a named card type the loop stops at the first case-insensitive card_name match.
            // For "default" the first iteration ends either by matching or by the else branch, so
            // both take entry 0.
            if (surcharge_values.get(i).getCard_name().equalsIgnoreCase(card_number)) {
                surcharge_percentage = surcharge_values.get(i).getSurcharge_percentage();
                break;
            } else if (card_number.equalsIgnoreCase("default")) {
                surcharge_percentage = surcharge_values.get(0).getSurcharge_percentage();
                break;
            }
        }
        return surcharge_percentage;
    }

    private void customerPayNow() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Set before the request is built so Back and the back arrow are blocked for
                    // the whole call.
                    isSave = true;
                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("access_token", "" + access_token);
                    formBody.add("booking_id", "" + booking.getId());
                    formBody.add("customer_id", "" + customer_id);
                    formBody.add("user_role", "customer");
                    formBody.add("os", "android").add("s3", "1").add("new_number_format", "1");
                    formBody.add("return_merged_visits", "1");
                    // Only a non-empty promoCode is sent. After a failed check this field is "",
                    // so no promo is sent.
                    if (promoCode != null && !promoCode.equalsIgnoreCase("")) {
                        formBody.add("promo_code", "" + promoCode);
                    }
                    // Tip fields are sent only when a tip was chosen. company_tips_setting joins
                    // amount and type with a space, so 5.0 with type T becomes "5.0 T", or "0"
                    // when the type is blank.
                    if (mCompany_tip_value != null) {
                        if (mCompany_tip_value.getTip_type() != null && !mCompany_tip_value.getTip_type().equalsIgnoreCase("")) {
                            String string = mCompany_tip_value.getTip_amount() + " " + mCompany_tip_value.getTip_type();
                            formBody.add("company_tips_setting", string);
                        } else {
                            formBody.add("company_tips_setting", "0");
                        }
                        formBody.add("tip_tax_rate", "" + mTip_tax_rate_value);
                        formBody.add("tip_amount", "" + mCompany_tip_value.getTip_amount());
                    }
                    // Surcharge fields come from the last setSurchargeValue result, not recomputed
                    // here.
                    if (surchargeValue != null) {
                        formBody.add("surcharge_amount", surchargeValue.getSurcharge_amount() + "");
                        formBody.add("surcharge_percentage", surchargeValue.getSurcharge_percentage() + "");
                    }
                    CustomerPayNowResponse customerPayNowResponse = RequestWrapper.customerPayNow(formBody);
                    if (customerPayNowResponse != null && customerPayNowResponse.getType() != null) {
                        switch (customerPayNowResponse.getType()) {
                            case error:
                                if (customerPayNowResponse.getMsg() != null) {
                                    MsgWrapper.showSnackBar(view, customerPayNowResponse.getMsg());
                                }
                                isSave = false;
                                break;

                            case success:
                                // On success the used promo code is passed to
                                // setSharedPreferenceNotValidPromoCode, the same call made when a
                                // promo check fails.
                                CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promoCode);
                                // The first booking in the result is taken as the updated booking
                                // and handed to the opening activity only if it is a
                                // TodayBookingDetailsActivity.
                                Booking booking = customerPayNowResponse.getResult().getResult().get(0);
                                if (activity != null) {
                                    if (activity instanceof TodayBookingDetailsActivity) {
                                        ((TodayBookingDetailsActivity) activity).updatBooking(booking);
                                    }
                                }
                                isSave = false;
                                dismissAllowingStateLoss();
                                break;
                        }
                    }
                    isSave = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    isSave = false;
                } finally {
                    isSave = false;
                    MsgWrapper.dismissRingProgress(pb_submit, tv_confirm);
                }
            }
        }).start();
    }

    /**
     * Called when the customer picks a new default. The adapter is rebuilt with the new id, and
     * the surcharge is recomputed because the percentage depends on the card type.
     */
    public void onSetDefaultPayment(CustomerPaymentMethod defaultPaymentMethod) {
        isDefaultFound = true;
        this.defaultPaymentMethod = defaultPaymentMethod;
        defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, this.defaultPaymentMethod.getId(), customer_id, booking.getBusinessProfileId());
        rc_payment_method.setAdapter(defaultPaymentAdapter);
        setSurchargeValue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i("isDefaultFound", "resultCode " + resultCode + " " + requestCode);
        // Branches on resultCode, not requestCode. Code 1 carries a newly added billing method and
        // code 3 triggers a full reload of the methods; other codes change nothing here.
        switch (resultCode) {
            case 1:
                try {
                    // The new card is copied field by field into a CustomerPaymentMethod, appended
                    // to the list, and the adapter is rebuilt so it appears. A result without the
                    // extra leaves the list unchanged, and a null intent throws inside the try and
                    // is recorded.
                    AddCustomerBillingResponse billingResponse = (AddCustomerBillingResponse) data.getSerializableExtra("billing_response");
                    if (billingResponse != null) {
                        String msg = billingResponse.getMsg();
                        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
                        CustomerPaymentMethod paymentMethod = new CustomerPaymentMethod();
                        paymentMethod.setCard_holder(billingResponse.getResult().getCardHolder());
                        paymentMethod.setCard_title(billingResponse.getResult().getCardTitle());
                        paymentMethod.setCard_type(billingResponse.getResult().getCardType());
                        paymentMethod.setExpiry_month(billingResponse.getResult().getExpiryMonth());
                        paymentMethod.setExpiry_year(billingResponse.getResult().getExpiryYear());
                        paymentMethod.setMasked_card(billingResponse.getResult().getMaskedCard());
                        paymentMethod.setIsDeleted(billingResponse.getResult().getIsDeleted());
                        paymentMethod.setId(billingResponse.getResult().getId());
                        paymentMethod.setPayment_type_id(billingResponse.getResult().getPayment_type_id());
                        customerPaymentMethodList.add(paymentMethod);
                        // The current default id is kept when one exists, else 0 is passed as
                        // before.
                        if (isDefaultFound) {
                            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, defaultPaymentMethod.getId(), customer_id, booking.getBusinessProfileId());
                        } else {
                            defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, this, customerPaymentMethodList, 0, customer_id, booking.getBusinessProfileId());
                        }
                        rc_payment_method.setAdapter(defaultPaymentAdapter);
                        rc_payment_method.setVisibility(View.VISIBLE);
                        rc_payment_method.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;

            case 3:
                Log.i("isDefaultFound", "resultCode " + resultCode + " " + requestCode);
                setPaymentMethod();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the customer's methods off the UI thread and hands the response to
     * checkDefaultPaymentMethod, which moves back to the UI thread.
     */
    private void setPaymentMethod() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomerPaymentMethodsResponse customerPaymentMethodsResponse = RequestWrapper.getCustomerPaymentMethods(access_token, booking.getCustomer().getId(), booking.getBusinessProfileId());
                checkDefaultPaymentMethod(customerPaymentMethodsResponse);
            }
        }).start();
    }

    /**
     * Replaces the list with the non-deleted methods and rebuilds the adapter around the server's
     * default id. A null response or an empty method list leaves the current list and adapter
     * untouched.
     */
    private void checkDefaultPaymentMethod(CustomerPaymentMethodsResponse customerPaymentMethodsResponse) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (customerPaymentMethodsResponse != null) {
                            if (customerPaymentMethodsResponse.getCustomer_payment_methods() != null && !customerPaymentMethodsResponse.getCustomer_payment_methods().isEmpty()) {
                                int payment_method_id = customerPaymentMethodsResponse.getDefault_payment_method_id();
                                customerPaymentMethodList.clear();
                                for (int i = 0; i < customerPaymentMethodsResponse.getCustomer_payment_methods().size(); i++) {
                                    if (!customerPaymentMethodsResponse.getCustomer_payment_methods().get(i).getIsDeleted()) {
                                        customerPaymentMethodList.add(customerPaymentMethodsResponse.getCustomer_payment_methods().get(i));
                                    }
                                }
                                defaultPaymentAdapter = new DefaultPaymentPayNowAdapter(MainApplication.sLastActivity, ConfirmPayNowDialog.this, customerPaymentMethodList, payment_method_id, customer_id, booking.getBusinessProfileId());
                                rc_payment_method.setAdapter(defaultPaymentAdapter);
                            }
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
    public void openPaymentMethods(int checkeditem) {
        Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
        intent.putExtra("fragmentType", 4);
        MainApplication.sLastActivity.startActivityForResult(intent, 201);
    }


    private void setAmount() {
        // For example, a quote of 120 with 20 paid gives 100. A balance of zero or less hides the
        // amount row but still stores the value for the tip and surcharge.
        balance_due = booking.getQoute() - booking.getPaid_amount();
        String amount = "" + CustomerUtils.precision5.format(balance_due);
        tv_amount.setText(amount);
        if (balance_due <= 0) {
            ll_payment_amount.setVisibility(View.GONE);
        }
    }

    /**
     * Promo entry is wired up only when the booking has no referral code and the company enables
     * promos. A booking with a referral code hides every promo and adjusted-balance view.
     */
    private void setPromoCode() {
        try {
            if (booking.getReferral_code() == null || booking.getReferral_code().equalsIgnoreCase("")) {
                if (isPromCodeEnable == 1) {
                    til_promo_code.setVisibility(View.GONE);
                    ed_promo_code.setEnabled(true);
                    // Any text of 8 or more characters triggers a server check when online.
                    // Shorter or empty text clears the error and hides the discount and
                    // adjusted-balance rows.
                    ed_promo_code.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                            if (!s.toString().equals("") && s.toString().length() >= 8) {
                                if (MainApplication.isConnected) {
                                    checkPromoCode(booking.getQoute(), s.toString(), booking.getCustomer().getId());
                                }
                            } else {
                                til_promo_code.setErrorEnabled(false);
                                ll_promo.setVisibility(View.GONE);
                                rl_old_balance_due.setVisibility(View.GONE);
                                rl_balance_due.setVisibility(View.GONE);
                            }
                            if (s.toString().equals("")) {
                                til_promo_code.setErrorEnabled(false);
                            }
                        }

                        public void beforeTextChanged(CharSequence s,
                                                      int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                        }
                    });
                    // The watcher is attached before prefilling, so setText runs it and a
                    // prefilled code of 8 or more characters is checked at once. The caller's code
                    // wins over the one saved in preferences.
                    if (promoCode != null && !promoCode.equalsIgnoreCase("")) {
                        ed_promo_code.setText(promoCode);
                    } else {
                        setPromoCodeFromSharedPreference();
                    }
                } else {
                    til_promo_code.setVisibility(View.GONE);
                }
            } else {
                til_promo_code.setVisibility(View.GONE);
                ll_promo.setVisibility(View.GONE);
                rl_old_balance_due.setVisibility(View.GONE);
                rl_balance_due.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    private void setPromoCodeFromSharedPreference() {
        try {
            String promo_code = CustomerSharedPreferenceConstant.getSharedPreferencePromoCode(MainApplication.getContext());
            // An empty stored code leaves the field blank and starts no check.
            if (!promo_code.equalsIgnoreCase("")) {
                ed_promo_code.setText(promo_code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks the code against the booking's full quote, not the balance due. Progress is shown
     * first, and the finally block always hides it.
     */
    private void checkPromoCode(double amount, String promoCode, int customer_id) {
        showPromoProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CheckReferralCodeValidityResponse checkReferralCodeValidityResponse = RequestWrapper.CheckReferralCodeValidity(customer_id, promoCode, amount);
                    if (checkReferralCodeValidityResponse != null) {
                        // An unauthorised response or a missing type leaves isValidPromo and
                        // promoCode as they were.
                        if (checkReferralCodeValidityResponse.getAuthrezed() && checkReferralCodeValidityResponse.getType() != null) {

                            switch (checkReferralCodeValidityResponse.getType()) {

                                case error:
                                    // A rejected code is passed to
                                    // setSharedPreferenceNotValidPromoCode and clears promoCode,
                                    // so a later confirm sends no promo. The server message is
                                    // shown on the field.
                                    isValidPromo = false;
                                    CustomerSharedPreferenceConstant.setSharedPreferenceNotValidPromoCode(MainApplication.getContext(), promoCode);
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                til_promo_code.setError(checkReferralCodeValidityResponse.getMsg() + " ");
                                            }
                                        });
                                    }
                                    ConfirmPayNowDialog.this.promoCode = "";
                                    break;

                                case success:
                                    // A valid code stores its discount and becomes promoCode, and
                                    // the adjusted prices are drawn on the UI thread.
                                    isValidPromo = true;
                                    promo_discount = checkReferralCodeValidityResponse.getReferral_code_discount();
                                    ConfirmPayNowDialog.this.promoCode = promoCode;
                                    if (MainApplication.sLastActivity != null) {
                                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setPriceWithPromo();
                                            }
                                        });
                                    }
                                    break;

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfirmPayNowDialog.this.promoCode = "";
                    isValidPromo = false;
                } finally {
                    dismissPromoProgress();
                }
            }
        }).start();
    }

    /**
     * Shows the old and discounted balances. For example, a quote of 150 with 50 paid and a
     * discount of 15 shows 100 and 85; the discount is not clamped, so it can show a negative
     * balance.
     */
    private void setPriceWithPromo() {
        til_promo_code.setErrorEnabled(false);
        ll_promo.setVisibility(View.GONE);
        rl_balance_due.setVisibility(View.VISIBLE);
        rl_old_balance_due.setVisibility(View.VISIBLE);
        double old_balance_due = booking.getQoute() - booking.getPaid_amount();
        String promo = "" + CustomerUtils.precision5.format(promo_discount);
        String bld = "" + CustomerUtils.precision5.format(old_balance_due);
        String bd_with_promo = "" + CustomerUtils.precision5.format(old_balance_due - promo_discount);
        tv_promo.setText(promo);
        tv_old_balance_due.setText(bld);
        tv_balance_due.setText(bd_with_promo);
    }


    /**
     * Posts through runOnUiThread so it works from both the UI thread and the check thread.
     */
    private void showPromoProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_promo_code.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dismissPromoProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_promo_code.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Fetches the terms on a background thread. The terms dialog opens only for an authorised,
     * non-blank result; every other response just hides the progress, and offline only hides it.
     */
    private void getTermsAndConditions() {
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // showProgress posts to the UI thread, so it is safe to call from this
                        // worker thread.
                        showProgress();
                        CustomerTermsAndConditionsResponse customerTermsAndConditionsResponse = RequestWrapper.getTermsAndConditions(access_token, booking.getCustomer().getId());
                        if (customerTermsAndConditionsResponse != null) {
                            if (customerTermsAndConditionsResponse.getAuthrezed()) {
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
                                } else {
                                    dismissProgress();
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
                    }
                }
            }).start();
        } else {
            dismissProgress();
        }
    }

    /**
     * Posts to the UI thread through sLastActivity, which must be non-null here.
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
     * Posts to the UI thread through sLastActivity, which must be non-null here.
     */
    public void dismissProgress() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_payment_terms.setVisibility(View.GONE);
            }
        });
    }
}

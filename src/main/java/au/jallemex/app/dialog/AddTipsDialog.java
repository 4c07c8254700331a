/*
 * Shows a dialog that fetches a company's tip choices, lets the payer pick one or "no tip", and
 * reports the pick to a callback. getInstance keeps the activity, role, payment and callback in
 * plain fields. onCreateView wires Save and Cancel, then calls loadTips. loadTips fetches on a
 * background thread and builds one radio button per choice on the UI thread, tagging each with its
 * CompanyTipValues. Save reads the checked button's tag, and passes tip_tax_rate, which the fetch
 * sets.
 */
package au.jallemex.app.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompanyTipSettings;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.CompanyTipValues;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Lets the payer add a tip to a payment: the company's tip choices (a fixed amount, or a
 * percentage of the payment) and "no tip". Save hands the chosen tip, as an amount of money, and
 * the tip's tax rate to onSaveTip; "no tip" hands null and 0.
 */
public class AddTipsDialog extends DialogFragment {

    /**
     * Receives a new CompanyTipValues whose amount is already money, not a percentage, or null
     * with 0 for "no tip".
     */
    public interface onSaveTip {
        void onSuccess(CompanyTipValues companyTipValues, double tip_tax_rate);
    }

    /**
     * These fields are set only by getInstance and are not kept in a Bundle, so a dialog the
     * framework recreates has them all null.
     */
    private AppCompatActivity activity;
    private String userRole;
    private double amount;
    private onSaveTip callback;

    private RadioGroup rg_tips;
    private ProgressBar pb_tips;
    /**
     * Holds the company's choices after the fetch; it stays empty when the fetch fails.
     */
    private final ArrayList<CompanyTipValues> tips = new ArrayList<>();
    /**
     * Stays 0 until a successful fetch sets it.
     */
    private double tip_tax_rate;

    /**
     * userRole is "contractor" (the signed-in field worker's session) or "customer" (the
     * customer's session); amount is the payment the percentages are taken of.
     */
    public static AddTipsDialog getInstance(AppCompatActivity activity, String userRole, double amount, onSaveTip callback) {
        AddTipsDialog dialog = new AddTipsDialog();
        dialog.activity = activity;
        dialog.userRole = userRole;
        dialog.amount = amount;
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A recreated dialog has no activity, callback or role, so it closes itself instead of
        // building an unusable view.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_add_tips, container, false);
        rg_tips = view.findViewById(R.id.rg_tips);
        pb_tips = view.findViewById(R.id.pb_tips);
        view.findViewById(R.id.tv_save_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked until the user taps a choice, so Save first asks for a
                // selection.
                int checked = rg_tips.getCheckedRadioButtonId();
                if (checked == View.NO_ID) {
                    MsgWrapper.showSnackBar(v, getString(R.string.tip_select_one));
                    return;
                }
                // The tag comes from addChoice; only the "no tip" button carries null.
                CompanyTipValues tip = (CompanyTipValues) rg_tips.findViewById(checked).getTag();
                if (tip == null) {
                    callback.onSuccess(null, 0);
                } else {
                    // The type is kept but the amount becomes money, e.g. 10% of a 50.00 payment
                    // is sent as 5.00 with type "percentage".
                    callback.onSuccess(new CompanyTipValues(tipMoney(tip), tip.getTip_type()), tip_tax_rate);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadTips();
        return view;
    }

    /** The tip in money: a percentage choice is taken of the payment, to the cent. */
    private double tipMoney(CompanyTipValues tip) {
        if ("percentage".equalsIgnoreCase(tip.getTip_type())) {
            // E.g. a payment of 123.45 at 15 gives 18.5175 before rounding to two decimals.
            return Utils.roundTwoDecimals(amount * tip.getTip_amount() / 100);
        }
        // Any other type is treated as a fixed amount and returned unchanged.
        return tip.getTip_amount();
    }

    private void loadTips() {
        final String access_token;
        final int customer_id;
        final String currency;
        // A customer session reads its token, id and currency from preferences; missing keys fall
        // back to an empty string and 0.
        if ("customer".equalsIgnoreCase(userRole)) {
            SharedPreferences preferences = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            access_token = preferences.getString("access_code", "");
            customer_id = preferences.getInt("customer_id", 0);
            currency = Utils.fromHtml(preferences.getString("currency_symbol", "")).toString();
        } else {
            // Any role other than "customer" uses the logged-in user's token and sends customer_id
            // 0.
            access_token = MainApplication.getLoginUser().getAccess_token();
            customer_id = 0;
            currency = Utils.setCurrency();
        }
        pb_tips.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the UI thread; its result may be null.
                final CompanyTipSettings settings = RequestWrapper.getCompanyTipValues(access_token, customer_id, userRole);
                // Views may be changed only on the UI thread, so the result is handed back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pb_tips.setVisibility(View.GONE);
                            // On any failure no company choices are added and the tax rate stays
                            // 0, leaving only "no tip".
                            if (settings != null && settings.getType() == Utils.MessageType.success && settings.getResult() != null) {
                                tip_tax_rate = settings.getResult().getTip_tax_rate();
                                if (settings.getResult().getCompany_tip_values() != null) {
                                    tips.addAll(settings.getResult().getCompany_tip_values());
                                }
                            }
                            for (CompanyTipValues tip : tips) {
                                String money = currency + Utils.precision.format(tipMoney(tip));
                                // A percentage choice shows the percent followed by its money in
                                // brackets; a fixed choice shows only the money.
                                addChoice("percentage".equalsIgnoreCase(tip.getTip_type())
                                        ? Utils.precision5.format(tip.getTip_amount()) + "% (" + money + ")" : money, tip);
                            }
                            // "No tip" is added last, after any company choices.
                            addChoice(getString(R.string.tip_none), null);
                        } catch (Exception e) {
                            // Errors while building the list are reported to Crashlytics and not
                            // rethrown, so the list may be left partly built.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private void addChoice(String text, CompanyTipValues tip) {
        RadioButton button = new RadioButton(activity);
        // Each button needs a unique id so the group can keep one checked and
        // getCheckedRadioButtonId can find it again.
        button.setId(View.generateViewId());
        button.setText(text);
        button.setTag(tip);
        rg_tips.addView(button);
    }
}

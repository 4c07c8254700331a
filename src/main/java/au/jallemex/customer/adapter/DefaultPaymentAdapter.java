/*
 * Shows each saved card with its brand icon, its text and a radio button that is checked when the
 * card's id equals selectedId. A tap on an unchecked card goes through setDefault. For a profile
 * still being added, the choice is accepted at once. Otherwise, when a connection exists, a
 * background thread calls RequestWrapper.setDefaultPaymentMethod and posts the outcome to the UI
 * thread. onDefaultSaved is the one place a choice is committed, and it can be overridden because
 * it is protected. The isSaving flag stops a second tap from starting another request while one is
 * running.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.interfaces.SetDefaultPayment;

import java.util.ArrayList;

/**
 * The customer's saved cards, the default one checked. Tapping another card makes it the default
 * (set-default-payment-method, for the personal profile or the business profile being edited; a
 * business profile being added has no id yet, so the choice is only kept) and tells the screen
 * (SetDefaultPayment).
 */
public class DefaultPaymentAdapter extends RecyclerView.Adapter<DefaultPaymentAdapter.ViewHolder> {

    protected final Activity activity;
    private final ArrayList<CustomerPaymentMethod> methods;
    /**
     * Id of the card shown as the default. It starts from the constructor value and changes only
     * in onDefaultSaved.
     */
    private int selectedId;
    private final int customer_id;
    private final boolean isAddBusinessProfile;
    private final int business_profile_id;
    /**
     * True from the start of a request until its reply is handled. It is read and written only on
     * the UI thread.
     */
    private boolean isSaving = false;

    public DefaultPaymentAdapter(Activity activity, ArrayList<CustomerPaymentMethod> methods, int selectedId, int customer_id,
                                 boolean isEditBusinessProfile, boolean isAddBusinessProfile, int business_profile_id) {
        this.activity = activity;
        this.methods = methods;
        this.selectedId = selectedId;
        this.customer_id = customer_id;
        this.isAddBusinessProfile = isAddBusinessProfile;
        this.business_profile_id = business_profile_id;
    }

    /** The card picture of a card type as the server names it ("visa", "american_express"...), or 0. */
    public static int cardIcon(String cardType) {
        // Matching ignores case, so "VISA" gives the visa picture. An unknown or null type gives
        // 0, which onBindViewHolder treats as no icon.
        if (cardType == null) return 0;
        switch (cardType.toLowerCase()) {
            case "visa":
                return R.drawable.ic_payment_visa;
            case "mastercard":
                return R.drawable.ic_payment_mastercard;
            case "american_express":
                return R.drawable.ic_payment_amex;
            case "diners_club":
                return R.drawable.ic_payment_diners;
            case "japanese_credit_bureau":
                return R.drawable.cc_jcb;
            default:
                return 0;
        }
    }

    /** "Personal XXXXXXXXXXXX4242", as the card rows show a card. */
    public static String cardText(Context context, CustomerPaymentMethod method) {
        // A missing title falls back to the generic credit-card label, and a missing masked number
        // becomes an empty string. Both are filled into the cpay_card_row format string.
        String title = method.getCard_title() != null ? method.getCard_title() : context.getString(R.string.payment_method_credit_card);
        return context.getString(R.string.cpay_card_row, title, method.getMasked_card() != null ? method.getMasked_card() : "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_item_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CustomerPaymentMethod method = methods.get(position);
        int icon = cardIcon(method.getCard_type());
        // INVISIBLE keeps the icon's space, so the text sits in the same place as on rows that
        // have an icon.
        holder.iv_card.setVisibility(icon == 0 ? View.INVISIBLE : View.VISIBLE);
        if (icon != 0) {
            holder.iv_card.setImageResource(icon);
        }
        holder.tv_card.setText(cardText(activity, method));
        holder.rb_default.setChecked(method.getId() == selectedId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current default, or tapping while a save is running, does nothing.
                if (method.getId() != selectedId && !isSaving) {
                    setDefault(method);
                }
            }
        });
    }

    /**
     * Runs on the UI thread from a row tap and returns at once. The outcome arrives later, through
     * onDefaultSaved or an error dialog.
     */
    private void setDefault(final CustomerPaymentMethod method) {
        // For a profile being added, both the connection check and the request are skipped.
        if (isAddBusinessProfile) {
            onDefaultSaved(method);
            return;
        }
        // When offline, it shows the no-connection message and leaves both the selection and
        // isSaving unchanged.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Set before the thread starts, so taps made during the request are ignored.
        isSaving = true;
        // The access token comes from shared preferences; if none is stored, an empty string is
        // sent.
        final String access_token = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, so it runs off the UI thread. business_profile_id is
                // passed exactly as the constructor received it.
                final MsgTypeResponse response = RequestWrapper.setDefaultPaymentMethod(access_token, customer_id, method.getId(), business_profile_id);
                // The outcome touches views and adapter state, so it is handled back on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so another tap is allowed after a failed attempt.
                        isSaving = false;
                        // Only a success type commits the choice. On any other reply the previous
                        // default stays checked, and a message, if there is one, is shown in an
                        // error dialog.
                        if (response != null && response.getType() == Utils.MessageType.success) {
                            onDefaultSaved(method);
                        } else if (response != null && response.getMsg() != null) {
                            MsgWrapper.MsgshowErrorDialog(activity.getString(R.string.Error), response.getMsg());
                        }
                    }
                });
            }
        }).start();
    }

    /** The card is now the default: checks it and tells the screen. */
    protected void onDefaultSaved(CustomerPaymentMethod method) {
        selectedId = method.getId();
        // A full refresh, because both the old default row and the new one change their radio
        // state.
        notifyDataSetChanged();
        // The hosting activity is told only if it implements SetDefaultPayment; otherwise the
        // change is only shown.
        if (activity instanceof SetDefaultPayment) {
            ((SetDefaultPayment) activity).onSetDefaultPayment(method.getId());
        }
    }

    @Override
    public int getItemCount() {
        return methods.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_card;
        final TextView tv_card;
        final RadioButton rb_default;

        ViewHolder(View view) {
            super(view);
            iv_card = view.findViewById(R.id.iv_card);
            tv_card = view.findViewById(R.id.tv_card);
            rb_default = view.findViewById(R.id.rb_default);
        }
    }
}

/*
 * Asks the user to confirm switching the customer session to another company, then performs the
 * switch. setData must run before the dialog is created, because onCreateDialog reads the stored
 * activity and business name. Tapping submit starts a worker thread. That thread sends the stored
 * access token, customer id and company id through RequestWrapper. On a success response it saves
 * the returned session through CustomerSharedPreferenceConstant. It then returns to the UI thread
 * to call the callback and dismiss the dialog.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.SwitchCustomerSessionResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

public class SwitchAccountDialog extends DialogFragment {
    AppCompatActivity context;
    OnSuccessCallBack onSuccessCallBack;
    ProgressBar pb_load;
    TextView tv_submit;

    /**
     * Kept as text but parsed with Integer.parseInt when the session is stored, so it must be a
     * decimal integer or the worker thread throws NumberFormatException.
     */
    String company_id;
    String company_business_name;
    int customer_id;
    /**
     * Read once in setData, and an empty string when nothing is saved under that key, so a later
     * change to the preference is not picked up by this instance.
     */
    String access_token;
    TextView tv_message;

    /**
     * Members are set on the instance, not through arguments, so after the fragment is recreated
     * by the system context and callback are null, and the dialog closes.
     */
    public static SwitchAccountDialog newInstance(AppCompatActivity context, int customer_id, String company_id,
                                                  String company_business_name, OnSuccessCallBack onSuccessCallBack) {
        SwitchAccountDialog dialog = new SwitchAccountDialog();
        dialog.setData(context, customer_id, company_id, company_business_name, onSuccessCallBack);
        return dialog;
    }

    /**
     * The context must be non-null, since its preferences are read at once.
     */
    public void setData(AppCompatActivity context, int customer_id, String company_id, String company_business_name, OnSuccessCallBack onSuccessCallBack) {
        this.context = context;
        this.onSuccessCallBack = onSuccessCallBack;
        this.customer_id = customer_id;
        this.company_id = company_id;
        this.company_business_name = company_business_name;
        SharedPreferences spfsSettings = context.getSharedPreferences("CUSTOMER_SETTING", Activity.MODE_PRIVATE);
        access_token = spfsSettings.getString("access_code", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard hidden and makes the window background transparent, so only the
        // inflated layout's own background is visible.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog satisfies the non-null return contract, but no views are bound, so
        // tv_submit and pb_load stay null here.
        if (context == null) {
            dismissAllowingStateLoss();
            return new Dialog(getActivity());
        }

        View view = View.inflate(getActivity(), R.layout.dialog_switch_account, null);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_submit = view.findViewById(R.id.tv_submit);
        pb_load = view.findViewById(R.id.pb_load);
        // Built on the stored activity rather than getActivity(); both are normally the same host.
        Dialog alertDialog = new Dialog(context);
        // Only outside touches are blocked; the back key still cancels, because the dialog stays
        // cancelable by default.
        alertDialog.setCanceledOnTouchOutside(false);
        tv_message = view.findViewById(R.id.tv_message);
        // The business name fills the placeholder in the string resource; the SpannableString
        // carries no spans.
        String text = getString(R.string.switch_session_msg, company_business_name);
        SpannableString spannableString = new SpannableString(text);
        tv_message.setText(spannableString);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });

        // requestFeature has to run before setContentView below, or Android throws once content
        // has been added.
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return alertDialog;
    }

    /**
     * The request runs off the UI thread because it blocks on the network, and every UI change is
     * posted back through runOnUiThread. Each tap starts a new thread, but showProgress hides the
     * submit button while a request is in flight.
     */
    private void switchAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When offline, only the no-connection message is shown: the progress state is
                // untouched and the dialog stays open.
                if (MainApplication.isConnected) {
                    showProgress();
                    boolean stored = false;
                    // A null company id skips the request and leaves stored false, so the dialog
                    // closes without the callback.
                    if (company_id != null) {
                        SwitchCustomerSessionResponse response = RequestWrapper.switchCustomerSession(access_token, customer_id, company_id);
                        // A null response or a null type counts as failure, the same as any
                        // non-success type.
                        if (response != null && response.getType() != null) {
                            if (response.getType() == Utils.MessageType.success) {
                                CustomerSharedPreferenceConstant.setSharedPreferenceCustomerSession(context, response.getAccess_token(), response.getCustomer_id(), Integer.parseInt(company_id));
                                stored = true;
                            }
                        }
                    }
                    // The anonymous Runnable needs an effectively final value, and stored is
                    // reassigned above, so it is copied here.
                    final boolean switched = stored;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback fires only when the new session was stored.
                            if (onSuccessCallBack != null && switched)
                                onSuccessCallBack.onSuccess(company_business_name);
                            dismissAllowingStateLoss();
                        }
                    });
                    // This posts after the dismiss Runnable, so the UI thread dismisses first and
                    // resets the spinner afterwards.
                    dismissProgress();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        }).start();
    }

    /**
     * Swaps the submit button for the spinner on the UI thread, since it is called from the
     * worker.
     */
    private void showProgress() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_load.setVisibility(View.VISIBLE);
                tv_submit.setVisibility(View.GONE);
            }
        });
    }

    private void dismissProgress() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_load.setVisibility(View.GONE);
                tv_submit.setVisibility(View.VISIBLE);
            }
        });
    }

    public interface OnSuccessCallBack {
        /**
         * Receives the business name that was shown in the message, not the company id.
         */
        void onSuccess(String company_name);
    }
}

/*
 * Runs a small state machine on one text field. step selects which server call save makes, and
 * nextStep advances it, clears the field and changes its hint and input type. save validates on
 * the main thread, then runs the call for the current step on a worker thread. Each call posts its
 * outcome back through the activity passed to getInstance, and the progress ring is dismissed
 * after the call returns. The accepted code is kept in code between the second and third steps.
 */
package au.jallemex.app.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Forgotten password, in three steps on one field: the email (the server sends a verification code
 * to it), the code, then the new password. When the email has several accounts, the account is
 * chosen instead (MultipleRolesInSameCompanyDialog hands the choice to the screen). The server's
 * closing message goes to the screen through ChangePasswordCallback.
 */
public class ResetPasswordByVerificationDialog extends DialogFragment {

    public interface ChangePasswordCallback {
        void onChange(String msg);
    }

    /**
     * Steps run in this order; step starts at STEP_EMAIL and only nextStep moves it.
     */
    private static final int STEP_EMAIL = 0;
    private static final int STEP_CODE = 1;
    private static final int STEP_PASSWORD = 2;

    private String email;
    /**
     * Passed to the code request, and as 1 or 0 to the password change.
     */
    private boolean isUniversalLogin;
    private AppCompatActivity activity;
    private ChangePasswordCallback callback;
    private int step = STEP_EMAIL;
    /**
     * Set only after the server accepts it, and sent with the new password.
     */
    private String code;
    private TextInputLayout tin_current_email;
    private EditText ed_current_email;
    private TextView tv_save;
    private ProgressBar pb_loading;

    public static ResetPasswordByVerificationDialog getInstance(String email, boolean isUniversalLogin, AppCompatActivity activity, ChangePasswordCallback callback) {
        ResetPasswordByVerificationDialog dialog = new ResetPasswordByVerificationDialog();
        dialog.email = email;
        dialog.isUniversalLogin = isUniversalLogin;
        dialog.activity = activity;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_dialog_reset_password, container, false);
        tin_current_email = view.findViewById(R.id.tin_current_email);
        ed_current_email = view.findViewById(R.id.ed_current_email);
        tv_save = view.findViewById(R.id.tv_save);
        pb_loading = view.findViewById(R.id.pb_loading);
        ed_current_email.setText(email);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        final String text = ed_current_email.getText().toString().trim();
        // An empty field shows the email message in the first step and a generic required message
        // after it.
        if (text.isEmpty()) {
            showError(getString(step == STEP_EMAIL ? R.string.email_is_empty : R.string.required));
        } else if (step == STEP_EMAIL && !Utils.isValidEmail(text)) {
            showError(getString(R.string.invalid_email_address));
        } else if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
        } else {
            // Clearing the error before the call stops an old message staying beside new input.
            tin_current_email.setErrorEnabled(false);
            MsgWrapper.showRingProgress(pb_loading, tv_save);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The step current when the thread runs decides which call is made.
                    if (step == STEP_EMAIL) {
                        sendCode(text);
                    } else if (step == STEP_CODE) {
                        checkCode(text);
                    } else {
                        changePassword(text);
                    }
                    // The ring is dismissed once the call returns, including when a null response
                    // made the step do nothing.
                    MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                }
            }).start();
        }
    }

    private void sendCode(final String email) {
        final LoginResponse response = RequestWrapper.resetPasswordByVerification(email, isUniversalLogin);
        // A null response ends the step silently, leaving the field and step as they were.
        if (response == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any returned account types mean the email has several accounts. This dialog then
                // closes and the chooser opens in reset mode with the same email.
                if (response.getAccount_types() != null && !response.getAccount_types().isEmpty()) {
                    dismiss();
                    MultipleRolesInSameCompanyDialog.newInstance(response.getAccount_types(), response.getWorkers_name_singular(), true, email)
                            .show(activity.getSupportFragmentManager(), "MultipleRolesInSameCompanyDialog");
                } else if (activity.getString(R.string.sent_successfully).equalsIgnoreCase(response.getMsg())) {
                    // Moving on needs the message to equal the app's sent_successfully string,
                    // ignoring case; any other message is shown as the field error. The server
                    // message becomes the helper text for the code step.
                    nextStep(STEP_CODE, R.string.verification_code, InputType.TYPE_CLASS_NUMBER, response.getMsg());
                } else {
                    showError(response.getMsg());
                }
            }
        });
    }

    private void checkCode(final String verificationCode) {
        final MsgTypeResponse response = RequestWrapper.checkVerificationCode(verificationCode);
        if (response == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.getType() == Utils.MessageType.success) {
                    // The code is stored only on success, so changePassword sends a code the
                    // server has accepted.
                    code = verificationCode;
                    nextStep(STEP_PASSWORD, R.string.new_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
                } else {
                    showError(response.getMsg());
                }
            }
        });
    }

    private void changePassword(String password) {
        // Universal login is sent as 1, otherwise 0.
        final LoginResponse response = RequestWrapper.changePassword(password, code, isUniversalLogin ? 1 : 0);
        if (response == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any non-null response closes the dialog and passes its message on, whatever the
                // outcome.
                dismiss();
                callback.onChange(response.getMsg());
            }
        });
    }

    /**
     * Example: after a sent code, next is STEP_CODE, so the field is emptied, takes digits only
     * and is hinted verification_code.
     */
    private void nextStep(int next, int hint, int inputType, String helperText) {
        step = next;
        ed_current_email.setText("");
        ed_current_email.setInputType(inputType);
        tin_current_email.setHint(getString(hint));
        tin_current_email.setHelperText(helperText);
    }

    private void showError(String msg) {
        // The error is enabled first so the layout has room for the message.
        tin_current_email.setErrorEnabled(true);
        tin_current_email.setError(msg);
    }
}

/*
 * Lets a customer review and send the email for one invoice. onCreate takes the customer and
 * invoice ids from the extras and the email and access token from preferences. getEmailContent
 * then fetches the subject, cc, HTML body and attachment path on a worker thread and fills the
 * form. The send button records any typed cc and calls sendEmail, which posts the form fields, the
 * fetched body and attachment path, and the attach choice from another worker thread. The server's
 * message is then shown in a General_dialog. UI changes go through
 * MainApplication.sLastActivity.runOnUiThread, and okLister, the DialogAction callback, closes the
 * screen.
 */
package au.jallemex.customer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EmailResponse;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.interfaces.DialogAction;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

public class CustomerEmailReceiptActivity extends CustomerBaseActivity implements DialogAction {
    EditText etSubject, etCc;
    WebView wv_body;
    IconTextView ta_back;
    TextView tv_send_email, txtTo, tv_file_name;
    CheckBox cbAttachment;
    Toolbar myToolbar;
    /**
     * cc stays null until a non-blank fetched cc or non-blank typed text is stored. Blank input
     * never overwrites it.
     */
    String email, access_token, cc, invoice_num;
    int customer_id, invoice_id;
    /**
     * Written by the fetch thread and read by the send thread. sendEmail reads its result object
     * for the body and the attachment path.
     */
    EmailResponse emailResponse;
    ProgressBar pb_save;
    LinearLayout llBodySendEmail;
    RelativeLayout rl_progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_email_receipt);

        pb_save = findViewById(R.id.pb_save);
        etCc = findViewById(R.id.edtCc);
        etSubject = findViewById(R.id.edtSubject);
        wv_body = findViewById(R.id.wv_body);
        cbAttachment = findViewById(R.id.chAttachment);
        txtTo = findViewById(R.id.txtTo);
        tv_file_name = findViewById(R.id.tv_file_name);
        llBodySendEmail = findViewById(R.id.llBodySendEmail);
        myToolbar = findViewById(R.id.my_toolbar);
        ta_back = findViewById(R.id.ta_back);
        tv_send_email = findViewById(R.id.tv_send_email);
        rl_progressbar = findViewById(R.id.rl_progressbar);

        //Back button closes the screen
        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ta_back.setEnabled(false);
                finish();
                CustomerUtils.enableClick(ta_back);
            }
        });

        // Missing keys leave the ids at 0 and invoice_num null. A null invoice_num means no file
        // name is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customer_id = bundle.getInt("customer_id");
            invoice_id = bundle.getInt("invoice_id");
            invoice_num = bundle.getString("invoice_num");
        }

        SharedPreferences customerSetting = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        // The stored email is both shown as the recipient and sent as the recipient address.
        email = customerSetting.getString("email", "");
        access_token = customerSetting.getString("access_code", "");

        getEmailContent();

        tv_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Whitespace-only input counts as blank, so cc keeps its previous value.
                    if (etCc.getText() != null && !etCc.getText().toString().trim().equalsIgnoreCase(""))
                        cc = etCc.getText().toString();

                    sendEmail();

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    private void getEmailContent() {
        // When offline, only a no-connection message is shown. dismissProgressBar is not reached,
        // so the loading layout stays in place of the form.
        if (MainApplication.isConnected) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        emailResponse = RequestWrapper.getCustomerEmailContent(access_token, invoice_id, customer_id);
                        // The progress layout is hidden as soon as the request returns, even when
                        // the response is null or unauthorised.
                        dismissProgressBar();
                        // The form is filled only for an authorised response. Otherwise the fields
                        // stay empty.
                        if (emailResponse != null && emailResponse.getAuthrezed() && MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        txtTo.setText(email);
                                        etSubject.setText(emailResponse.getResultObject().getSubject());
                                        etCc.setText(emailResponse.getResultObject().getCc());

                                        // Only a non-blank fetched cc becomes the value that will
                                        // be sent.
                                        if (emailResponse.getResultObject() != null && emailResponse.getResultObject().getCc() != null && !emailResponse.getResultObject().getCc().trim().equalsIgnoreCase(""))
                                            cc = emailResponse.getResultObject().getCc();

                                        WebSettings webSettings = wv_body.getSettings();
                                        webSettings.setDefaultFontSize(15);
                                        webSettings.setJavaScriptEnabled(true);

                                        if(emailResponse.getResultObject().getBody() != null) {
                                            String mimeType = "text/html";
                                            String encoding = "UTF-8";
                                            String htmlText = emailResponse.getResultObject().getBody();

                                            // Wraps the fetched HTML in a body element with a
                                            // white background before it is loaded.
                                            String text = "<body style=\"background-color:#ffffff;\" color: #696d6e;>"
                                                    + htmlText
                                                    + "</body>";

                                            // The HTML is loaded as UTF-8 data with no base URL.
                                            wv_body.loadDataWithBaseURL(null, text, mimeType, encoding, null);
                                        }

                                        // For example, an invoice_num of "INV-12" is shown as
                                        // "INV-12.pdf".
                                        if (invoice_num != null)
                                            tv_file_name.setText(invoice_num + ".pdf");
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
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
            });

            t.start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }

    }

    private void sendEmail() {
        if (MainApplication.isConnected) {
            // Disabled at once on the UI thread so a second tap cannot start another send before
            // the worker runs. changeSubmitButtonState(true) re-enables it when the worker
            // finishes.
            tv_send_email.setEnabled(false);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRingProgress();
                        changeSubmitButtonState(false);

                        // The subject text and checkbox state are read from this worker thread.
                        // The attach flag is converted by Utils.boolToInt before sending.
                        MsgResponse res = RequestWrapper.sendCustomerEmailContent(
                                access_token,
                                invoice_id,
                                email,
                                cc,
                                etSubject.getText().toString(),
                                emailResponse.getResultObject().getBody(),
                                Utils.boolToInt(cbAttachment.isChecked()),
                                emailResponse.getResultObject().getAttachment_full_path(),
                                customer_id);

                        CustomerUtils.hideMyKeyboard(myToolbar);

                        dismissRingProgress();
                        // A trimmed message that matches the localised sent_successfully string,
                        // ignoring case, opens the success dialog, and any other message opens the
                        // plain one. A null response or a null authorisation flag shows nothing.
                        if (res != null && res.getAuthrezed() != null) {
                            if (res.getMsg().trim().equalsIgnoreCase(getString(R.string.sent_successfully)))
                                showSuccessMessage(res.getMsg());
                            else
                                showMessage(res.getMsg());
                        }

                        changeSubmitButtonState(true);
                    } catch (Exception e) {
                        // On any failure the spinner is removed and the button is re-enabled, so
                        // the user can retry.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissRingProgress();
                        changeSubmitButtonState(true);
                    }
                }
            });

            t.start();
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
    }

    /**
     * Swaps the send button for the ring spinner. dismissRingProgress swaps them back.
     */
    private void showRingProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pb_save != null && tv_send_email != null) {
                            pb_save.setVisibility(View.VISIBLE);
                            tv_send_email.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dismissRingProgress() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pb_save != null && tv_send_email != null) {
                            pb_save.setVisibility(View.GONE);
                            tv_send_email.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Swaps the loading layout for the email form once the content request has returned.
     */
    private void dismissProgressBar() {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        rl_progressbar.setVisibility(View.GONE);
                        llBodySendEmail.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Opens General_dialog with isSendEmail set and the server message. showSuccessMessage adds
     * isSuccess as well.
     */
    private void showMessage(final String msg) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSendEmail", true);
                        bundle.putString("message", msg);
                        General_dialog dialog = new General_dialog();
                        dialog.show(getSupportFragmentManager(), "checkout");
                        dialog.setArguments(bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showSuccessMessage(final String msg) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSendEmail", true);
                        bundle.putBoolean("isSuccess", true);
                        bundle.putString("message", msg);
                        General_dialog dialog = new General_dialog();
                        dialog.show(getSupportFragmentManager(), "checkout");
                        dialog.setArguments(bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread because sendEmail calls it from its worker thread.
     */
    private void changeSubmitButtonState(final boolean isEnable) {
        try {
            if (MainApplication.sLastActivity != null) {
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (tv_send_email != null)
                                tv_send_email.setEnabled(isEnable);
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
     * Dialog callback; closes the email screen.
     */
    @Override
    public void okLister() {
        finish();
    }
}

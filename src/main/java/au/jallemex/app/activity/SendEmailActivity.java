/*
 * Prefills an email form from the intent extras and sends it to the server when Send is tapped.
 * The click handler checks the recipients and the connection. Then send posts the form on a
 * background thread, with the type and item id fixed in onCreate. An error answer appears in
 * tv_error and the screen stays; a success answer shows a toast and closes the screen.
 */
package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;

/**
 * The email the server prepared for the customer (an invoice, booking, estimate or forms), to
 * review and send. Extras: type ("invoice", "booking", "estimate" or "forms") with the id of its item
 * (invoiceID, booking_id or estimate_id), to, toName, cc, subject, body, and the attachment's name
 * (path) and full path (fullPath).
 */
public class SendEmailActivity extends BaseActivity {
    private EditText et_to, et_cc, et_subject, et_body;
    private TextView tv_error, tv_send;
    private ProgressBar pb_send;
    private String type;
    private int itemId;
    private String fullPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        et_to = findViewById(R.id.et_to);
        et_cc = findViewById(R.id.et_cc);
        et_subject = findViewById(R.id.et_subject);
        et_body = findViewById(R.id.et_body);
        tv_error = findViewById(R.id.tv_error);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        type = getIntent().getStringExtra("type");
        // Comparing against the literal keeps a null type from throwing. invoiceID is read for
        // "invoice", estimate_id for "estimate", and booking_id for any other type, including
        // "booking", "forms" or none. The id is 0 when the chosen extra is absent.
        if ("invoice".equals(type)) {
            itemId = getIntent().getIntExtra("invoiceID", 0);
        } else if ("estimate".equals(type)) {
            itemId = getIntent().getIntExtra("estimate_id", 0);
        } else {
            itemId = getIntent().getIntExtra("booking_id", 0);
        }
        // When non-empty, the request also asks the server to attach the file at this path, with
        // pdf_attachment set to 1.
        fullPath = getIntent().getStringExtra("fullPath");
        ((TextView) findViewById(R.id.tv_to_name)).setText(getIntent().getStringExtra("toName"));
        et_to.setText(getIntent().getStringExtra("to"));
        et_cc.setText(getIntent().getStringExtra("cc"));
        et_subject.setText(getIntent().getStringExtra("subject"));
        et_body.setText(getIntent().getStringExtra("body"));
        // path is only displayed as the attachment's name; it is never sent.
        String path = getIntent().getStringExtra("path");
        if (path != null && !path.isEmpty()) {
            TextView tv_attachment = findViewById(R.id.tv_attachment);
            tv_attachment.setText(getString(R.string.email_attachment, path));
            tv_attachment.setVisibility(View.VISIBLE);
        }
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = et_to.getText().toString().trim();
                String cc = et_cc.getText().toString().trim();
                // Checks run in order: empty To, a malformed To or a non-empty malformed Cc, then
                // no connection. Only a form that passes all of them clears the old error and
                // sends.
                if (to.isEmpty()) {
                    showError(getString(R.string.email_is_empty));
                } else if (!Utils.isValidEmail(to) || (!cc.isEmpty() && !Utils.isValidEmail(cc))) {
                    showError(getString(R.string.invalid_email_address));
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tv_error.setVisibility(View.GONE);
                    send(to, cc, et_subject.getText().toString(), et_body.getText().toString());
                }
            }
        });
    }

    private void showError(String msg) {
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    private void send(final String to, final String cc, final String subject, final String body) {
        // The progress stays until the call ends; it is dismissed after any response and after an
        // exception, so Send is usable again either way.
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder post = new FormBody.Builder()
                            .add("type", "" + type)
                            .add("id", "" + itemId)
                            .add("to", to)
                            .add("cc", cc)
                            .add("subject", Utils.fixRequestObjects(subject))
                            .add("body", Utils.fixRequestObjects(body));
                    if (fullPath != null && !fullPath.isEmpty()) {
                        post.add("pdf_attachment", "1");
                        post.add("attachment_full_path", fullPath);
                    }
                    final MsgResponse response = RequestWrapper.sendEmailContent(post);
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    // A null response only dismisses the progress; nothing else is shown and the
                    // form stays for another try.
                    if (response != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any message type other than error or success leaves the screen
                                // as it is.
                                if (response.getType() == Utils.MessageType.error) {
                                    showError(response.getMsg());
                                } else if (response.getType() == Utils.MessageType.success) {
                                    // The application context lets the toast stay visible after
                                    // finish closes this screen; the server's message is preferred
                                    // over the email_sent text.
                                    Toast.makeText(getApplicationContext(), response.getMsg() != null ? response.getMsg() : getString(R.string.email_sent), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // On an exception the progress is dismissed so Send can be tapped again; the
                    // error is recorded and logged, and nothing is shown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

/*
 * Prefills the recipient from the to_emails extra and checks it. On send it posts the booking id,
 * recipient, recipient name and message to RequestWrapper.emailPhotosToCustomer on a worker
 * thread. The server's reply decides the outcome on the UI thread: an error message is shown in
 * the form, while a success shows a toast and closes the screen.
 */
package au.jallemex.app.activity.bookingDetails;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;

/**
 * Has the server email a booking's job photos (extra booking_id) to the customer or a contact
 * (to_emails, to_name), with a message.
 */
public class SendEmailPhotosOfJobsActivity extends BaseActivity {
    private EditText et_to, et_body;
    private TextView tv_error, tv_send;
    private ProgressBar pb_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_email);
        et_to = findViewById(R.id.et_to);
        et_body = findViewById(R.id.et_body);
        tv_error = findViewById(R.id.tv_error);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        // The shared email layout's cc and subject fields are hidden; only the recipient and the
        // body are sent.
        findViewById(R.id.et_cc).setVisibility(View.GONE);
        findViewById(R.id.et_subject).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_to_name)).setText(getIntent().getStringExtra("to_name"));
        et_to.setText(getIntent().getStringExtra("to_emails"));
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = et_to.getText().toString().trim();
                // The whole field goes to Utils.isValidEmail as one address. An empty field gets
                // its own message, so a blank field shows email_is_empty rather than
                // invalid_email_address.
                if (!Utils.isValidEmail(to)) {
                    tv_error.setText(to.isEmpty() ? R.string.email_is_empty : R.string.invalid_email_address);
                    tv_error.setVisibility(View.VISIBLE);
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tv_error.setVisibility(View.GONE);
                    // The body is sent untrimmed.
                    send(to, et_body.getText().toString());
                }
            }
        });
    }

    private void send(final String to, final String message) {
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // booking_id and to_name are read from the intent here, on the worker thread.
                    // The message passes through Utils.fixRequestObjects before it is posted.
                    FormBody.Builder post = new FormBody.Builder()
                            .add("booking_id", "" + getIntent().getIntExtra("booking_id", 0))
                            .add("to", to)
                            .add("to_name", "" + getIntent().getStringExtra("to_name"))
                            .add("message", Utils.fixRequestObjects(message));
                    final MsgResponse response = RequestWrapper.emailPhotosToCustomer(post);
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    // With no response, or with a type other than error or success, only the
                    // progress ring is dismissed and the form stays as it was.
                    if (response != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.getType() == Utils.MessageType.error) {
                                    tv_error.setText(response.getMsg());
                                    tv_error.setVisibility(View.VISIBLE);
                                } else if (response.getType() == Utils.MessageType.success) {
                                    // Falls back to the email_sent text when the server sends no
                                    // message. The toast uses the application context, so it stays
                                    // up after finish().
                                    Toast.makeText(getApplicationContext(), response.getMsg() != null ? response.getMsg() : getString(R.string.email_sent), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // On an exception the error goes to Crashlytics and the send button returns,
                    // with no message shown in the form.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

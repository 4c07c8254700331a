package au.jallemex.customer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ReplyDiscussionResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.dialog.DialogDiscussionConfirmDelete;
import au.jallemex.customer.interfaces.DiscussionDeletable;
import au.jallemex.customer.utils.CustomerUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The customer's discussion of a booking with the company (extras "booking_id", "booking_num",
 * "customer_id"): the messages, newest first, each with its replies; a new message; a long press
 * asks to delete a message (DialogDiscussionConfirmDelete, which the server allows for the
 * customer's own).
 */
public class DiscussionBookingActivity extends CustomerBaseActivity implements DiscussionDeletable {
    private final ArrayList<BookingDiscussionResultObject> discussions = new ArrayList<>();
    private int booking_id, customer_id;
    private String access_token;
    private ListView lv_messages;
    private EditText et_message;
    private TextView tv_send;
    private ProgressBar pb_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_discussion_booking);
        booking_id = getIntent().getIntExtra("booking_id", 0);
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        customer_id = getIntent().getIntExtra("customer_id", prefs.getInt("customer_id", 0));
        access_token = prefs.getString("access_code", "");
        ((TextView) findViewById(R.id.tv_back)).setText(getString(R.string.bookings_discussion) + " " + getIntent().getStringExtra("booking_num"));
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_messages = findViewById(R.id.lv_messages);
        lv_messages.setEmptyView(findViewById(R.id.tv_empty));
        et_message = findViewById(R.id.et_message);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        lv_messages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BookingDiscussionResultObject discussion = discussions.get(position);
                boolean hasImages = discussion.getImages() != null && !discussion.getImages().isEmpty();
                DialogDiscussionConfirmDelete.newInstance(Utils.DiscussionType.booking, discussion, hasImages)
                        .show(getSupportFragmentManager(), "DialogDiscussionConfirmDelete");
                return true;
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        getDiscussions();
    }

    private void getDiscussions() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BookingDiscussionResponse response = RequestWrapper.getDiscussionBookingCustomer(booking_id, customer_id, access_token, "booking", 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        discussions.clear();
                        if (response != null && response.getResult() != null) {
                            discussions.addAll(response.getResult());
                        }
                        showDiscussions();
                    }
                });
            }
        }).start();
    }

    private void showDiscussions() {
        ArrayList<String> rows = new ArrayList<>();
        for (BookingDiscussionResultObject discussion : discussions) {
            StringBuilder row = new StringBuilder(discussion.getUsername() + ": " + CustomerUtils.decodeRequestObjects(discussion.getUser_message()));
            if (discussion.getReplies() != null) {
                for (ReplyDiscussionResponse reply : discussion.getReplies()) {
                    row.append("\n    ").append(reply.getUsername()).append(": ").append(CustomerUtils.decodeRequestObjects(reply.getUser_message()));
                }
            }
            rows.add(row.toString());
        }
        lv_messages.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
    }

    private void send() {
        final String message = et_message.getText().toString();
        if (message.trim().isEmpty()) {
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        final BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
        discussion.setUser_message(message);
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddDiscussionResponse response = RequestWrapper.addDiscussionCustomer(booking_id, customer_id, access_token, discussion, new JSONArray(), "booking", null);
                MsgWrapper.dismissRingProgress(pb_send, tv_send);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getType() == Utils.MessageType.success && response.getDiscussion() != null) {
                            et_message.setText("");
                            discussions.add(0, response.getDiscussion());
                            showDiscussions();
                            setResult(RESULT_OK);
                        } else {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_try_again_later));
                        }
                    }
                });
            }
        }).start();
    }

    /** Told by DialogDiscussionConfirmDelete (on its worker thread) that the message is gone. */
    @Override
    public void Delete(final BookingDiscussionResultObject discussion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < discussions.size(); i++) {
                    if (discussions.get(i).getDiscussion_id() == discussion.getDiscussion_id()) {
                        discussions.remove(i);
                        break;
                    }
                }
                showDiscussions();
                setResult(RESULT_OK);
            }
        });
    }

    /** A booking's discussion holds no chat with the office. */
    @Override
    public void Delete(ChatWithOfficeResultObject chatWithOffice) {
    }
}

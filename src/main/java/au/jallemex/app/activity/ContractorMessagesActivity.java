/*
 * Loads the first page of the worker's discussions on a background thread, puts them into the
 * discussions list on the UI thread and then marks all contractor comments as seen on the server.
 * Posting and replying work the same way. Each checks its input and the connection on the UI
 * thread and sends on a new thread. When the answer is authorized and carries a discussion, the
 * new item goes into the list and showDiscussions rebuilds every row. The discussions list is
 * changed only in code that runs on the UI thread.
 */
package au.jallemex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddContractorDiscussion;
import au.jallemex.app.api.respone.ContractorDiscussionResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ContractorDiscussion;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The field worker's messages with the office, opened from the contractor notifications: the
 * messages with their replies, newest first, marked seen once shown. The box below posts a new
 * message; a tap on a message replies to it.
 */
public class ContractorMessagesActivity extends BaseActivity {

    private ListView lvItems;
    private TextView tvEmpty;
    private EditText edComment;
    private final List<ContractorDiscussion> discussions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_messages);
        setTitle(R.string.messages);
        lvItems = findViewById(R.id.lv_items);
        tvEmpty = findViewById(R.id.tv_empty);
        edComment = findViewById(R.id.ed_comment);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes discussions directly because showDiscussions builds exactly
                // one row per entry, in list order.
                askReply(discussions.get(position));
            }
        });
        findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only page 1 is requested; nothing here loads later pages. A null, unauthorized
                // or result-less response ends the thread silently and leaves the screen
                // unchanged.
                final ContractorDiscussionResponse response = RequestWrapper.getAllContractorDiscussionsByPageNumber(1);
                if (response == null || !response.getAuthrezed() || response.getResult() == null)
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces whatever the list already holds with the server's result,
                        // including a message posted before this fetch finished.
                        discussions.clear();
                        discussions.addAll(response.getResult());
                        showDiscussions();
                    }
                });
                // Sent from the background thread right after the UI update is queued, and only
                // when a result arrived, so it does not wait for the rows to be drawn.
                RequestWrapper.markAllContractorCommentsAsSeen();
            }
        }).start();
    }

    /** One row a message: who wrote it and when, the text and its replies below it. */
    private void showDiscussions() {
        // The adapter is built anew on each call rather than updated, so callers only have to
        // change discussions and call this.
        List<String> rows = new ArrayList<>();
        for (ContractorDiscussion discussion : discussions) {
            StringBuilder row = new StringBuilder(discussion.getUsername() + "  " + discussion.getCreated()
                    + "\n" + Utils.decodeRequestObjects(discussion.getUser_message()));
            for (ContractorDiscussion reply : discussion.getReplies())
                row.append("\n    ").append(reply.getUsername()).append(": ").append(Utils.decodeRequestObjects(reply.getUser_message()));
            rows.add(row.toString());
        }
        lvItems.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
        // The empty label shows only when there are no discussions at all.
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Posts what the box holds; an empty box is refused, as in the booking discussion. */
    private void post() {
        final String text = edComment.getText().toString();
        // Only a box that is exactly empty is refused; text made only of spaces is sent, whereas
        // askReply trims first.
        if (text.equalsIgnoreCase("")) {
            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_enter_comment));
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Only the message text is set on the new discussion before it is sent.
        final ContractorDiscussion discussion = new ContractorDiscussion();
        discussion.setUser_message(text);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AddContractorDiscussion added = RequestWrapper.addContractorDiscussion(discussion, new JSONArray(), null);
                // A failed or unauthorized answer returns without any message and leaves the typed
                // text in the box.
                if (added == null || !added.getAuthrezed() || added.getDiscussion() == null)
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edComment.setText("");
                        // The server's copy goes to index 0, which keeps the newest-first order
                        // without fetching again.
                        discussions.add(0, added.getDiscussion());
                        showDiscussions();
                    }
                });
            }
        }).start();
    }

    /** Asks for a reply to the message and posts it under the message; an empty reply is refused. */
    private void askReply(final ContractorDiscussion parent) {
        final EditText edReply = new EditText(this);
        edReply.setHint(R.string.write_a_reply);
        // Cancel has no listener and just closes the dialog. Send also closes it after its handler
        // runs, even when the reply is refused, so refused text has to be typed again.
        new AlertDialog.Builder(this).setTitle(R.string.reply).setView(edReply).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String text = edReply.getText().toString();
                        if (text.trim().isEmpty()) {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_enter_comment));
                            return;
                        }
                        if (!MainApplication.isConnected) {
                            MsgWrapper.MsgNoInternetConnection();
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is tied to its message by the parent's id, sent as
                                // text.
                                final AddContractorDiscussion added = RequestWrapper.addReplayContractorDiscussion(text, null, parent.getId() + "");
                                if (added == null || !added.getAuthrezed() || added.getDiscussion() == null)
                                    return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reply is appended to the parent object held in
                                        // discussions, so the rebuild shows it under that message;
                                        // replies keep the order in which they arrive.
                                        parent.getReplies().add(added.getDiscussion());
                                        showDiscussions();
                                    }
                                });
                            }
                        }).start();
                    }
                }).show();
    }
}

/*
 * Messages live in one of two lists, discussions for a booking and chats for the office, and the
 * office flag decides which one is filled; the other stays empty. showDiscussions turns the filled
 * list into text rows, so a row's position is an index into that list. Each server call runs on a
 * new thread and hands its result to the UI thread, where the lists are changed and redrawn.
 * getDiscussions reloads the messages and the photo grid. send, post and postAboutPhoto add a
 * message, and the two Delete callbacks remove one.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.ImageBookingDetailsUtils;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.adapter.NotificationPhotoViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionImageResultObject;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.ReplyDiscussionResponse;
import au.jallemex.app.api.respone.customer.AddChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.dialog.DialogDiscussionConfirmDelete;
import au.jallemex.customer.interfaces.DiscussionDeletable;
import au.jallemex.customer.utils.CustomerUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The customer's discussion of a booking with the company (extras "booking_id", "booking_num",
 * "customer_id"): the messages, newest first, each with its replies; a new message or a photo from
 * the camera (uploaded, then posted with its stored path); the photos of the discussion, a tap on
 * one posting the typed text about it; a long press asks to delete a message
 * (DialogDiscussionConfirmDelete, which the server allows for the customer's own). With the extra
 * "office" it is the customer's chat with the office instead (no photos).
 */
public class DiscussionBookingActivity extends CustomerBaseActivity implements DiscussionDeletable {
    /**
     * Request code passed to the camera builder and checked again in onActivityResult to pick out
     * the captured photo's path.
     */
    private static final int CAPTURE_MEDIA = 368;
    /**
     * Booking messages in the order shown; when office is false, element i is row i of
     * lv_messages, which the long-press handler relies on.
     */
    private final ArrayList<BookingDiscussionResultObject> discussions = new ArrayList<>();
    /**
     * Office chat messages; when office is true, element i is row i of lv_messages.
     */
    private final ArrayList<ChatWithOfficeResultObject> chats = new ArrayList<>();
    /** The photo messages, one entry per photo shown. */
    private final ArrayList<BookingDiscussionResultObject> photoMessages = new ArrayList<>();
    /**
     * booking_id is 0 when the extra is absent, and that 0 is then sent to the server as is.
     */
    private int booking_id, customer_id;
    private boolean office;
    private String access_token;
    private ListView lv_messages;
    private GridView gv_photos;
    private EditText et_message;
    private TextView tv_send;
    private ProgressBar pb_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_discussion_booking);
        booking_id = getIntent().getIntExtra("booking_id", 0);
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // The extra wins over the signed-in id kept in the settings; with neither, 0 is used.
        customer_id = getIntent().getIntExtra("customer_id", prefs.getInt("customer_id", 0));
        // An empty token is sent when none is stored.
        access_token = prefs.getString("access_code", "");
        // Read before the title is set, since the title and the hidden photo button depend on it.
        office = getIntent().getBooleanExtra("office", false);
        ((TextView) findViewById(R.id.tv_back)).setText(office ? getString(R.string.home_chat_with_office)
                : getString(R.string.bookings_discussion) + " " + getIntent().getStringExtra("booking_num"));
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_messages = findViewById(R.id.lv_messages);
        // The empty view shows whenever the adapter built by showDiscussions has zero rows.
        lv_messages.setEmptyView(findViewById(R.id.tv_empty));
        et_message = findViewById(R.id.et_message);
        tv_send = findViewById(R.id.tv_send);
        pb_send = findViewById(R.id.pb_send);
        gv_photos = findViewById(R.id.gv_photos);
        // Grid positions match photoMessages indices because getDiscussions fills both from the
        // same loop.
        gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                postAboutPhoto(photoMessages.get(position));
            }
        });
        // The photo button is hidden in office mode, because photos are posted only through the
        // booking's discussion calls.
        findViewById(R.id.tv_photo).setVisibility(office ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission it only asks; onRequestPermissionsResult clicks this
                // button again once granted, so the camera opens then.
                if (!CheckAndRequestPermission.hasPermissions(DiscussionBookingActivity.this, CheckAndRequestPermission.getCameraPermission())) {
                    CheckAndRequestPermission.requestCameraPermission(DiscussionBookingActivity.this);
                } else {
                    AnncaConfiguration.Builder photo = new AnncaConfiguration.Builder(DiscussionBookingActivity.this, CAPTURE_MEDIA);
                    photo.setMediaAction(101);
                    photo.setMediaResultBehaviour(1);
                    // The photo's path comes back through onActivityResult under CAPTURE_MEDIA.
                    new Annca(photo.build(), false, false).launchCamera();
                }
            }
        });
        lv_messages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In office mode the row position indexes chats, and false is passed where the
                // booking case passes whether the message has images.
                if (office) {
                    DialogDiscussionConfirmDelete.newInstance(Utils.DiscussionType.customer_discussion, chats.get(position), false)
                            .show(getSupportFragmentManager(), "DialogDiscussionConfirmDelete");
                    return true;
                }
                BookingDiscussionResultObject discussion = discussions.get(position);
                // A null image list counts as no images, the same as an empty one.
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
        // First load; the send and photo actions work before it returns.
        getDiscussions();
    }

    private void getDiscussions() {
        // Offline, only a notice is shown and the lists stay as they are, empty on the first load.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (office) {
                    final ChatWithOfficeResponse response = RequestWrapper.getChatsCustomerWithOffice(customer_id, access_token, 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clear and refill on the UI thread, so the adapter never reads a
                            // half-filled list; a null response leaves the list empty.
                            chats.clear();
                            if (response != null && response.getResult() != null) {
                                chats.addAll(response.getResult());
                            }
                            showDiscussions();
                        }
                    });
                    // Returns so that the booking and photo calls are not made for the office
                    // chat.
                    return;
                }
                // Both calls run one after the other on this worker thread, and both results are
                // applied together in one UI runnable.
                final BookingDiscussionResponse response = RequestWrapper.getDiscussionBookingCustomer(booking_id, customer_id, access_token, "booking", 1);
                final BookingDiscussionResponse photos = RequestWrapper.getAllImageDiscussionCustomer(booking_id, "booking", customer_id, access_token);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        discussions.clear();
                        if (response != null && response.getResult() != null) {
                            discussions.addAll(response.getResult());
                        }
                        // Messages are redrawn before the photo grid is rebuilt.
                        showDiscussions();
                        photoMessages.clear();
                        ArrayList<String> thumbnails = new ArrayList<>();
                        // A null response or result counts as no photos, and a message with null
                        // images adds nothing.
                        for (BookingDiscussionResultObject message : photos != null && photos.getResult() != null ? photos.getResult() : new ArrayList<BookingDiscussionResultObject>()) {
                            for (BookingDiscussionImageResultObject image : message.getImages() != null ? message.getImages() : new ArrayList<BookingDiscussionImageResultObject>()) {
                                // A message is added once per image, so grid position maps to its
                                // message: messages A with two images and B with one give
                                // photoMessages [A, A, B] and three thumbnails in the same order,
                                // so tapping position 2 posts about B.
                                photoMessages.add(message);
                                thumbnails.add(image.getThumbnail_path());
                            }
                        }
                        gv_photos.setAdapter(new NotificationPhotoViewAdapter(thumbnails));
                        // With no thumbnails the grid is hidden rather than left empty.
                        gv_photos.setVisibility(thumbnails.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the adapter from both lists each time; a message and its replies form one row, each
     * reply on its own line indented four spaces, so a message with two replies is one three-line
     * row and one long-press position still maps to one message.
     */
    private void showDiscussions() {
        ArrayList<String> rows = new ArrayList<>();
        for (ChatWithOfficeResultObject chat : chats) {
            // Each message text passes through decodeRequestObjects before it is shown.
            rows.add(chat.getUsername() + ": " + CustomerUtils.decodeRequestObjects(chat.getUser_message()));
        }
        for (BookingDiscussionResultObject discussion : discussions) {
            StringBuilder row = new StringBuilder(discussion.getUsername() + ": " + CustomerUtils.decodeRequestObjects(discussion.getUser_message()));
            if (discussion.getReplies() != null) {
                for (ReplyDiscussionResponse reply : discussion.getReplies()) {
                    row.append("\n    ").append(reply.getUsername()).append(": ").append(CustomerUtils.decodeRequestObjects(reply.getUser_message()));
                }
            }
            rows.add(row.toString());
        }
        // A new adapter replaces the old one each time the lists change.
        lv_messages.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, rows));
    }

    private void send() {
        final String message = et_message.getText().toString();
        // Whitespace-only text is ignored without a notice, but the untrimmed text is what gets
        // sent.
        if (message.trim().isEmpty()) {
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        if (office) {
            final ChatWithOfficeResultObject chat = new ChatWithOfficeResultObject();
            chat.setUser_message(message);
            // The send button shows a progress ring until the worker has the response.
            MsgWrapper.showRingProgress(pb_send, tv_send);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Office chat messages carry no attachments: an empty array and null.
                    final AddChatWithOfficeResponse response = RequestWrapper.addCustomerChat(customer_id, access_token, chat, new JSONArray(), null);
                    // The progress ring is dismissed before the result is checked, whether or not
                    // the call succeeded.
                    MsgWrapper.dismissRingProgress(pb_send, tv_send);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs both the success type and the created message; on
                            // failure the typed text is kept, so it can be sent again.
                            if (response != null && response.getType() == Utils.MessageType.success && response.getDiscussion() != null) {
                                et_message.setText("");
                                // Inserted at index 0 to keep the newest-first order without a
                                // reload.
                                chats.add(0, response.getDiscussion());
                                showDiscussions();
                            } else {
                                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_try_again_later));
                            }
                        }
                    });
                }
            }).start();
            return;
        }
        final BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
        discussion.setUser_message(message);
        // Text-only message: a null path makes post skip the upload.
        post(discussion, new JSONArray(), null);
    }

    /** Posts the message with the photos' stored paths (none: an empty array), then shows it. */
    private void post(final BookingDiscussionResultObject discussion, final JSONArray photos, final String path) {
        MsgWrapper.showRingProgress(pb_send, tv_send);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no path, keys is an empty list rather than null, so the post still goes
                // ahead; with a path, that single photo is uploaded first and its returned keys
                // are added to photos.
                ArrayList<String> keys = path == null ? new ArrayList<String>()
                        : ImageBookingDetailsUtils.upload(getApplicationContext(), new ArrayList<>(Collections.singletonList(path)), "jpg", Constants.IMAGE_ATTACHMENT, true);
                // A null keys value means the upload gave nothing back: no post is made, the
                // response stays null and the error dialog shows.
                if (keys != null) {
                    for (String key : keys) {
                        photos.put(key);
                    }
                }
                final AddDiscussionResponse response = keys == null ? null
                        : RequestWrapper.addDiscussionCustomer(booking_id, customer_id, access_token, discussion, photos, "booking", null);
                MsgWrapper.dismissRingProgress(pb_send, tv_send);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getType() == Utils.MessageType.success && response.getDiscussion() != null) {
                            et_message.setText("");
                            discussions.add(0, response.getDiscussion());
                            showDiscussions();
                            // RESULT_OK tells the calling screen that the discussion changed.
                            setResult(RESULT_OK);
                            // After a photo post the whole discussion is reloaded so the grid gets
                            // the new thumbnail; a text post is only added locally.
                            if (path != null) {
                                getDiscussions();
                            }
                        } else {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_try_again_later));
                        }
                    }
                });
            }
        }).start();
    }

    /** The typed text posted about a photo of the discussion; nothing typed, nothing posted. */
    private void postAboutPhoto(final BookingDiscussionResultObject photo) {
        final String message = et_message.getText().toString();
        // Empty text and no connection both show the same prompt to type a message.
        if (message.trim().isEmpty() || !MainApplication.isConnected) {
            MsgWrapper.showSnackBar(et_message, getString(R.string.bookings_type_message));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The typed text is posted against the tapped photo's message id, with no progress
                // indicator shown.
                final AddDiscussionResponse response = RequestWrapper.postImageDiscussionBookingCustomer(booking_id, message, "booking", photo.getDiscussion_id(), customer_id, access_token);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.getType() == Utils.MessageType.success) {
                            et_message.setText("");
                            // A full reload shows the new message together with its photo.
                            getDiscussions();
                        } else {
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_try_again_later));
                        }
                    }
                });
            }
        }).start();
    }

    /** The camera's photo (CAPTURE_MEDIA), posted with the typed text. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path comes from the "file_path_arg" extra; null data or a missing extra means
        // nothing is posted.
        String path = data != null ? data.getStringExtra("file_path_arg") : null;
        // Other request codes and empty paths are ignored.
        if (requestCode == CAPTURE_MEDIA && path != null && !path.isEmpty()) {
            BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
            // The typed text may be empty here: unlike send, a photo is posted even with no text.
            discussion.setUser_message(et_message.getText().toString());
            post(discussion, new JSONArray(), path);
        }
    }

    /** Back from the camera permission request: the camera, once it is allowed. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only when no result is a denial does it click the photo button again, which checks the
        // permission once more and opens the camera.
        if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
            findViewById(R.id.tv_photo).performClick();
        }
    }

    /** Told by DialogDiscussionConfirmDelete (on its worker thread) that the message is gone. */
    @Override
    public void Delete(final BookingDiscussionResultObject discussion) {
        // The list changes on the UI thread, like every other change to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < discussions.size(); i++) {
                    // Matched by discussion id, and only the first match is removed; with no match
                    // the list is unchanged but still redrawn.
                    if (discussions.get(i).getDiscussion_id() == discussion.getDiscussion_id()) {
                        discussions.remove(i);
                        break;
                    }
                }
                showDiscussions();
                // Only booking deletions report RESULT_OK; the office deletion below does not.
                setResult(RESULT_OK);
            }
        });
    }

    /** Told by DialogDiscussionConfirmDelete (on its worker thread) that a message to the office is gone. */
    @Override
    public void Delete(final ChatWithOfficeResultObject chatWithOffice) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // remove(Object) drops the first element equal to the one passed, and does nothing
                // if there is none.
                chats.remove(chatWithOffice);
                showDiscussions();
            }
        });
    }
}

/*
 * Shows and edits the discussion thread of one booking, estimate or invoice, and lets the user
 * post text, photos or a held-to-record voice clip. onCreate binds the views. afterInject then
 * resolves the record from the "type" and "type_id" extras and finishes if the record is not
 * found; afterViews wires the listeners. getFirstValue loads page 1, or uses a response passed in
 * the intent, and onPostFirstValue fills the participants strip and the thread list; scrolling up
 * calls getValue, which prepends older pages. To post, addComment or the audio upload button fills
 * the shared discussion field, and showInViewToSend shows it in a pending panel. sendData then
 * posts plain text itself and hands audio or photos to UploadImageService; a failure is routed
 * into ShowLinearLayoutRetryCommentToSend. Most UI work from background threads goes through
 * MainApplication.sLastActivity.runOnUiThread, and those updates are skipped while that field is
 * null.
 */
package au.jallemex.app.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.DownloadAudioFileFromServer;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.UtilityPlayer;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.ContactBookingDetailsActivity;
import au.jallemex.app.adapter.DiscussionImagesListAdapter;
import au.jallemex.app.adapter.DiscussionViewAdapter;
import au.jallemex.app.adapter.ImageItemUploadInsuranceAdapter;
import au.jallemex.app.adapter.LocalPhotoViewAdapter;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AddDiscussionResponse;
import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionImageResultObject;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.ReplyDiscussionResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.Estimate;
import au.jallemex.app.db.table.Invoice;
import au.jallemex.app.db.table.UploadedImage;
import au.jallemex.app.dialog.CallToCustomerDialog;
import au.jallemex.app.dialog.DialogDiscussionConfirmDelete;
import au.jallemex.app.dialog.SmsToCustomerFromDiscussion;
import au.jallemex.app.entities.CustomWrapSpinnerAdapter;
import au.jallemex.app.entities.VoiceRecorder;
import au.jallemex.app.fontawesome.TextAwesome;
import au.jallemex.app.fontawesome.TextCustomeAwesome;
import au.jallemex.app.interfaces.DiscussionDeletable;
import au.jallemex.app.interfaces.GeneralCallbackString;
import au.jallemex.app.interfaces.IEndlessRecyclerView;
import au.jallemex.app.interfaces.ReplyDiscussionCallBack;
import au.jallemex.app.service.UploadImageService;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.FormBody;

import org.json.JSONArray;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;
import rm.com.audiowave.OnSamplingListener;

/**
 * Implements DiscussionDeletable so a delete confirmation dialog can call back into
 * deleteDiscussion, and ReplyDiscussionCallBack so replies posted from a row can be merged into
 * allDiscussion by RefreshReplyDiscussion. Only the BookingDiscussionResultObject and
 * AddReplyBookingDiscussion overloads carry logic here.
 */
public class DiscussionBookingActivity extends BaseActivity implements DiscussionDeletable, ReplyDiscussionCallBack {
    LinearLayout llAddComments;
    Booking booking;
    Invoice invoice;
    Estimate estimate;
    TextCustomeAwesome tcaCamera;
    TextView ta_back;
    public TextView post;
    ViewGroup bookingActivityActionbar;
    public DiscussionImagesListAdapter adapter;
    public DiscussionViewAdapter easyAdapter;
    public LinearLayout llNoData;
    LinearLayout llBubble;
    public EditText edComment;
    TextView txtComment;
    public Spinner spVisibility;
    TextAwesome taRetry, taCanceled;
    LinearLayout llCommentToSend;
    public RecyclerView lv_discussion;
    private IEndlessRecyclerView loadMoreListener;
    LinearLayout llRetry;
    Toolbar my_toolbar;
    public GridView gvPhotoToSend;
    public GridView gvPhotoToView;
    ProgressBar pbLoad;
    ProgressBar pbLoadDiscussion;
    RecyclerView recyclerView;
    TextView txtTitle;
    /**
     * Id of the booking, estimate or invoice shown; it is -1 when the intent has no "type_id"
     * extra. It keys every server request, the UploadedImage records and the downloaded audio
     * folder.
     */
    public int type_id;
    private String type_num;
    public TextView tvParticipantsNames;
    public View vDivider;
    /**
     * The last page as the server returned it. onLoadMore reads its size to decide whether an
     * older page may exist, and getValue restores it when a fetch fails.
     */
    public List<BookingDiscussionResultObject> allDiscussionTemp = new ArrayList<>();
    /**
     * The list that easyAdapter draws, oldest message first, so the newest sits at index size-1.
     * Later code changes this list in place and then notifies the adapter; only page loading
     * builds a new adapter around it.
     */
    public List<BookingDiscussionResultObject> allDiscussion = new ArrayList<>();
    /**
     * Set when the screen was opened from the upload service; back navigation then starts the
     * dashboard instead of returning a result.
     */
    public boolean isFromUploadImageService = false;
    /**
     * Local paths of the photos attached to the post being sent. sendData chooses the
     * upload-service route whenever this list is non-empty.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    int count = 0;
    /**
     * The message being composed or retried. taRetry resends this same object, and tvUploadAudio
     * and addComment replace it with a fresh one.
     */
    BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
    /**
     * 1 shares the message with the customer and 0 keeps it to staff. The spinner sets it, and the
     * confirm dialog in confirmVisibility sets it again just before a text post.
     */
    int notifyCustomer = 0;
    public String userName;
    public String businessName;
    private String booking_status;
    private String type = "booking";
    /**
     * Avatar values of the conversation users, in server order, used as the data of the
     * participants strip adapter.
     */
    public ArrayList<String> list = new ArrayList<>();
    /**
     * Comma-joined participant names for tvParticipantsNames. onResume replaces it before a reload
     * so the names are not appended twice.
     */
    StringBuilder usersName = new StringBuilder();
    BookingDiscussionResponse allDiscussionResponse;
    /**
     * Returned under "isDiscussionSend" in the result intent so the calling screen can tell
     * whether anything was posted, replied to or deleted.
     */
    public boolean isDiscussionSend = false;
    TextView tvUploadAudio, tvRecordingTime, tvPlayTest, tvCancelRecording;
    AudioWaveView audioWaveBeforeSend;
    /**
     * Seconds elapsed in the current recording, counted by recordTimerRunnable. stop treats 0 as a
     * tap too short to keep and resets it to 0 afterwards.
     */
    int secs = 0;
    public VoiceRecorder audioRecorder;
    byte[] data = null;
    LinearLayout llchatVoiceField;
    public PulsatorLayout pulsator;
    public TextView recordButton;
    /**
     * Toggles the hold-to-record hint between short taps on the mic; the delayed task in stop sets
     * it back to true after 3 seconds.
     */
    boolean isShowHelper = true;
    LinearLayout llHelperText, llProgressBar;
    /**
     * Ticks recordTimerRunnable once a second while the mic is held; stop shuts it down.
     */
    ScheduledExecutorService recordTimer;
    /**
     * Size of the preview waveform, captured by a one-shot layout listener on each mic touch and
     * passed to startVoiceRecording. Both stay 0 until the first layout pass after a touch.
     */
    int waveViewWidth, waveViewHeight;
    /**
     * Guards UpdateTimerTaskRunnable: while true the runnable stops rescheduling itself, so it
     * never reads a released player.
     */
    boolean mpIsReleased = true;
    /**
     * While true, touches on the record button are consumed without starting or stopping a
     * recording.
     */
    boolean uploadingAudio = false;
    public RelativeLayout rl_audio_send_container;
    AudioWaveView audio_wave_send;
    TextView tv_audio_send_timer;
    private MediaPlayer mp;
    private UtilityPlayer utilityPlayer;
    private Handler mHandler = new Handler();
    private UpdateTimerTaskRunnable mUpdateTimeTask;
    ShimmerFrameLayout mShimmerViewContainer;
    LinearLayout ll_loading_placeholders;
    TextView tv_bok_num;
    IconTextView tv_call;
    /**
     * True between ACTION_DOWN and ACTION_UP/CANCEL on the mic. The delayed reset in stop reads it
     * so it does not tear down the UI while the user is pressing again.
     */
    private boolean isDownPress = false;

    /**
     * Polls the preview player every 100 ms and moves the time label and the preview waveform with
     * it. It reads the player passed to its constructor, so updateProgressBar creates a new
     * instance for each play.
     */
    private class UpdateTimerTaskRunnable implements Runnable {
        MediaPlayer mp;
        AudioWaveView audioWaveView;
        long totalDuration;
        long currentDuration;

        private UpdateTimerTaskRunnable(MediaPlayer mp, AudioWaveView audioWaveView) {
            this.mp = mp;
            this.audioWaveView = audioWaveView;
        }

        @Override
        public void run() {
            try {
                // Once the player has been released this run returns without posting itself again,
                // which ends the 100 ms loop.
                if (!mpIsReleased) {
                    totalDuration = mp.getDuration();
                    currentDuration = mp.getCurrentPosition();
                    tvRecordingTime.setText(utilityPlayer.milliSecondsToTimer(mp.getCurrentPosition()));
                    // Updating progress bar
                    int progress = utilityPlayer.getProgressPercentage(currentDuration, totalDuration);
                    audioWaveBeforeSend.setProgress(progress);
                    // Running this thread after 100 milliseconds
                    mHandler.postDelayed(this, 100);
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view first, because afterInject may finish the activity and afterViews uses the
     * views along with the resolved record.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_booking);
        spVisibility = findViewById(R.id.activity_discussion_booking_spVisibility);
        lv_discussion = findViewById(R.id.list);
        llAddComments = findViewById(R.id.llAddComments);
        pbLoad = findViewById(R.id.activity_discussion_booking_pbLoad);
        pbLoadDiscussion = findViewById(R.id.activity_discussion_booking_pbLoadDiscussion);
        tvParticipantsNames = findViewById(R.id.activity_discussion_booking_tvParticipantsNames);
        edComment = findViewById(R.id.ed_comment);
        tcaCamera = findViewById(R.id.tca_camera);
        post = findViewById(R.id.post);
        llNoData = findViewById(R.id.ll_no_data);
        my_toolbar = findViewById(R.id.my_toolbar);
        taRetry = findViewById(R.id.ta_retry);
        taCanceled = findViewById(R.id.ta_canceled);
        llCommentToSend = findViewById(R.id.ll_comment_to_send);
        txtComment = findViewById(R.id.txt_comment);
        llRetry = findViewById(R.id.ll_retry);
        llProgressBar = findViewById(R.id.ll_progressBar);
        gvPhotoToSend = findViewById(R.id.gv_photo_to_send);
        gvPhotoToView = findViewById(R.id.gv_photo_to_view);
        txtTitle = findViewById(R.id.txtTitle);
        llBubble = findViewById(R.id.ll_bubble);
        recyclerView = findViewById(R.id.rvDiscusstionParticipants);
        vDivider = findViewById(R.id.activity_discussion_booking_vDivider);
        tvUploadAudio = findViewById(R.id.tv_upload_audio);
        tvRecordingTime = findViewById(R.id.tv_recording_time);
        audioWaveBeforeSend = findViewById(R.id.audio_wave_before_send);
        tvPlayTest = findViewById(R.id.tv_play_test);
        tvCancelRecording = findViewById(R.id.tv_cancel_recording);
        pulsator = findViewById(R.id.pulsator);
        recordButton = findViewById(R.id.record_button);
        llHelperText = findViewById(R.id.ll_helper_text);
        llchatVoiceField = findViewById(R.id.chat_voice_field);
        rl_audio_send_container = findViewById(R.id.rl_audio_send_container);
        audio_wave_send = findViewById(R.id.audio_wave_send);
        tv_audio_send_timer = findViewById(R.id.tv_audio_send_timer);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        ll_loading_placeholders = findViewById(R.id.ll_loading_placeholders);
        ta_back = findViewById(R.id.ta_back);
        tv_bok_num = findViewById(R.id.tv_cmp_num);
        tv_call = findViewById(R.id.tv_call);
        bookingActivityActionbar = findViewById(R.id.bookingActivityActionbar);
        afterInject();
        // afterInject calls finish() when the record is not in the local database. Skipping
        // afterViews in that case avoids setColor reading a null estimate, invoice or booking.
        if (isFinishing())
            return;
        afterViews();
    }

    /**
     * Reads the extras and loads the record named by type and type_id from the local tables. For
     * an estimate or an invoice it also loads the linked booking by id, so the call button and the
     * booking menu item work for those types too.
     */
    public void afterInject() {
        if (getIntent() != null) {
            // Overwrites the "booking" default with the extra's value; the switch below and all
            // later requests use this string.
            type = getIntent().getStringExtra("type");
            type_id = getIntent().getIntExtra("type_id", -1);
            isFromUploadImageService = getIntent().getBooleanExtra("isFromUploadImageService", false);
            try {
                // An optional preloaded first page. getFirstValue uses it instead of a network
                // call when it is present.
                allDiscussionResponse = getIntent().getParcelableExtra("Discussion");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

        // An unknown type matches none of the cases, which leaves booking, type_num and
        // booking_status unset and the activity open.
        switch (type) {
            case "estimate":
                estimate = Estimate.getEstimateByID(type_id);
                if (estimate != null) {
                    type_num = estimate.getEstimate_number();
                    // booking_status is taken from the booking embedded in the estimate or
                    // invoice; setColor and DiscussionViewAdapter both use it.
                    booking_status = estimate.getBooking().getStatus();
                    booking = Booking.getByID(estimate.getBooking().getId());
                } else
                    finish();
                break;
            case "invoice":
                invoice = Invoice.getInvoiceByID(type_id);
                if (invoice != null) {
                    type_num = invoice.getInvoice_number();
                    booking_status = invoice.getBooking().getStatus();
                    booking = Booking.getByID(invoice.getBooking().getId());
                } else
                    finish();
                break;

            case "booking":
                booking = Booking.getByID(type_id);
                if (booking != null) {
                    type_num = booking.getBooking_num();
                    booking_status = booking.getStatus();
                } else
                    finish();

                break;

            default:
                break;

        }
    }

    /**
     * Wires the whole screen: toolbar color, recording tools, paging list, visibility spinner,
     * call, camera, text, post, retry and cancel handlers. It then starts the first load and
     * restores any uploads still pending for this item from UploadedImage records.
     */
    public void afterViews() {
        setSupportActionBar(my_toolbar);
        try {
            tv_bok_num.setText(type_num);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passes a noise-suppression key through AudioManager.setParameters before the recorder is
        // created; the request is skipped when no audio service is returned.
        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (aManager != null)
            aManager.setParameters("noise_suppression=auto");

        // The recorder is tied to the preview waveform and the activity. start, stop, setupPlayer
        // and showInViewToSend all read its current recording file.
        audioRecorder = new VoiceRecorder(audioWaveBeforeSend, this);

        utilityPlayer = new UtilityPlayer();

        // Drops the upload records for this item that are already finished, so the restore step at
        // the end of this method only shows uploads still in flight.
        UploadedImage.deleteFinishedUploadedImagesButNotRefresh(type_id);

        // Set a linear layout manager to our recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lv_discussion.setHasFixedSize(true);
        lv_discussion.setLayoutManager(layoutManager);
        // The listener is kept in loadMoreListener so onPageFailed can call loadFailed on it when
        // a page fetch fails.
        lv_discussion.addOnScrollListener(loadMoreListener = new IEndlessRecyclerView(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // A page shorter than 15 is read as the end of history. For example, a page of 15
                // leads to a request for page current_page + 1, while a page of 7 requests nothing
                // more.
                if (allDiscussionTemp.size() >= 15) {
                    pbLoad.setVisibility(View.VISIBLE);
                    getValue(current_page + 1);
                }
            }
        });

        // Horizontal strip of participant avatars, filled from list in onPostFirstValue and
        // getValue.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager1);

        // The order matters: position 0 (staff and customer) maps to notifyCustomer 1 and position
        // 1 (staff only) maps to 0 in the listener below.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.visible_to_staff_and_customer));
        list.add(getString(R.string.visible_to_staff));

        CustomWrapSpinnerAdapter spinnerArrayAdapter = new CustomWrapSpinnerAdapter(this, R.layout.simple_spinner_item, list);
        spVisibility.setAdapter(spinnerArrayAdapter);
        spVisibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                notifyCustomer = 0;
                if (position == 0)
                    notifyCustomer = 1;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });


        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // A call first sends the restricted-call notification, then runs only for bookings that
        // are not job requests and allow communication. On Android M and later a missing call or
        // mic permission is requested, and that result re-enters through
        // onRequestPermissionsResult case 10.
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    //Start Notification restricted
                    if (booking != null)
                        ContactBookingDetailsActivity.sendRestrictedNotification("call", booking.getId());
                    //End Notification restricted

                    if (booking != null && !booking.isJob_request()) {

                        if (Utils.allowCommunication(booking)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!CheckAndRequestPermission.hasCallAndMicPermission(DiscussionBookingActivity.this))
                                    CheckAndRequestPermission.requestCallAndMicPermission(DiscussionBookingActivity.this);
                                else
                                    getCustomerContact();
                            } else
                                getCustomerContact();
                        } else {
                            ContactBookingDetailsActivity.showRestrictFieldworkerCommunicationPopup(DiscussionBookingActivity.this, booking.getId());
                        }

                    } else
                        MsgWrapper.showSnackBar(v, getString(R.string.bookings_in_job_requests_can_not_be_edited));

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Must run after afterInject, since it reads the estimate, invoice or booking status
        // chosen there.
        setColor();

        // hide LinearLayoutCommentToSend
        HideLinearLayoutCommentToSend();

        // Photos staged in gvPhotoToView are counted against Constants.PHOTO_LIMIT. For example,
        // with the limit reached a dialog is shown instead of the camera, whose result returns in
        // onActivityResult with request code 368.
        tcaCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideMyKeyboard(v);
                int currentSize = 0;
                if (gvPhotoToView != null && gvPhotoToView.getAdapter() != null)
                    currentSize = gvPhotoToView.getAdapter().getCount();

                if (getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                    // does a camera exist?
                    if (currentSize < Constants.PHOTO_LIMIT)
                        requestForCameraPermission();
                    else
                        Utils.showMaximumPhotoDialog(DiscussionBookingActivity.this, Constants.PHOTO_LIMIT);
                } else
                    MsgWrapper.MsgDeviceNotSupportCamera();
            }
        });

        // Starting state: the post button is hidden and disabled, and the mic with its pulse is
        // shown. The text watcher and the camera result swap between these two states.
        post.setEnabled(false);
        post.setVisibility(View.GONE);
        recordButton.setEnabled(true);
        recordButton.setVisibility(View.VISIBLE);
        pulsator.setVisibility(View.VISIBLE);

        // Closing the keyboard hides the visibility spinner. Opening it shows a hidden spinner; if
        // the spinner was already visible it stays only while the comment box has text.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen)
                    spVisibility.setVisibility(View.GONE);
                else {
                    if (spVisibility.getVisibility() == View.GONE)
                        spVisibility.setVisibility(View.VISIBLE);
                    else {
                        if (edComment.getText().toString().length() > 0)
                            spVisibility.setVisibility(View.VISIBLE);
                        else
                            spVisibility.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Non-blank text shows post and hides the mic. Blank text brings the mic back only when no
        // photos are staged; with staged photos, post stays visible so photos can be sent without
        // text.
        edComment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (!s.toString().trim().equalsIgnoreCase("")) {
                    post.setEnabled(true);
                    post.setVisibility(View.VISIBLE);
                    recordButton.setEnabled(false);
                    pulsator.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                } else {
                    if (gvPhotoToView.getAdapter() != null) {
                        if (gvPhotoToView.getAdapter().getCount() == 0) {
                            gvPhotoToView.setVisibility(View.GONE);
                            post.setVisibility(View.GONE);
                            recordButton.setVisibility(View.VISIBLE);
                            recordButton.setEnabled(true);
                            pulsator.setVisibility(View.VISIBLE);
                        } else {
                            post.setVisibility(View.VISIBLE);
                            pulsator.setVisibility(View.GONE);
                            recordButton.setVisibility(View.GONE);
                            recordButton.setEnabled(true);
                            tcaCamera.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gvPhotoToView.setVisibility(View.GONE);
                        post.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                        recordButton.setEnabled(true);
                        pulsator.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });


        // Posting needs a connection and then goes through confirmVisibility, whose two buttons
        // both set notifyCustomer before calling addComment. The dialog choice therefore overrides
        // whatever the spinner set.
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Utils.hideMyKeyboard(v);
                if (MainApplication.isConnected)
                    confirmVisibility();
                else
                    MsgWrapper.MsgNoInternetConnection();
            }

        });

        // Set before getFirstValue because the UI-thread helpers used by loading and sending post
        // through this field and do nothing while it is null.
        MainApplication.sLastActivity = this;
        getFirstValue();


        // Resends the shared discussion object using whatever imagePaths holds at that moment,
        // after showing it again in the pending panel.
        taRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    // Show of progress
                    showInViewToSend(discussion);
                    sendData(discussion);
                } else MsgWrapper.MsgInternetIsOffline();
            }
        });


        // Clears the attached photos and blanks the message text but keeps the same discussion
        // object, then hides the pending panel and re-enables the mic.
        taCanceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imagePaths != null)
                    imagePaths.clear();
                discussion.setBusiness_name(businessName);
                discussion.setUsername(userName);
                discussion.setUser_message("");
                discussion.setAvatar(MainApplication.getLoginUser().getAvatar());
                discussion.setCreated(new Date());

                recordButton.setEnabled(true);
                HideLinearLayoutCommentToSend();
            }
        });

        // Hold to record: ACTION_DOWN starts once the audio and storage permissions are held, and
        // ACTION_UP or ACTION_CANCEL stops. Returning true consumes every touch, so the button
        // gets its pressed state only through the onTouchEvent call inside the guard.
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideMyKeyboard(recordButton);
                // A new one-shot listener is added on each touch and removes itself after reading
                // the waveform size, so listeners do not pile up.
                audioWaveBeforeSend.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        audioWaveBeforeSend.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        waveViewWidth = audioWaveBeforeSend.getWidth();
                        waveViewHeight = audioWaveBeforeSend.getHeight();
                    }
                });
                if (!uploadingAudio && MainApplication.isConnected) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        isDownPress = true;

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            if (!CheckAndRequestPermission.hasPermissions(DiscussionBookingActivity.this, CheckAndRequestPermission.getAudioAndStoragePermissions())) {
                                CheckAndRequestPermission.requestAudioAndStoragePermission(DiscussionBookingActivity.this);
                                // The button stays disabled until the permission result arrives;
                                // case 7 of onRequestPermissionsResult enables it again, and the
                                // user must press again to record.
                                recordButton.setEnabled(false);
                            } else
                                start();
                        } else
                            start();


                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        isDownPress = false;
                        stop();
                    }
                    v.onTouchEvent(event);
                }
                return true;
            }
        });

        // Placeholder player so the play button has an object to test. setupPlayer replaces it
        // with one prepared on the recording after a clip is kept.
        mp = new MediaPlayer();

        tvPlayTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp.isPlaying()) {
                    mp.pause();
                    tvPlayTest.setText(getResources().getString(R.string.ic_play));
                } else {
                    // Starting playback also starts the 100 ms progress loop. On completion the
                    // icon, the waveform progress and secs are reset.
                    mp.start();
                    tvPlayTest.setText(getResources().getString(R.string.ic_pause));
                    updateProgressBar();

                    // Change Button Image to play button when finish
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            tvPlayTest.setText(getResources().getString(R.string.ic_play));
                            audioWaveBeforeSend.setProgress(0.0f);
                            secs = 0;
                        }
                    });
                }
            }
        });

        // Throws away the recorded clip: deletes the file and releases the player. Setting
        // mpIsReleased and removing the callback stops the progress loop; the composer is then
        // restored to its idle text-and-mic state.
        tvCancelRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (audioRecorder != null)
                    audioRecorder.deleteRecording();

                // mp is null after this, and setupPlayer creates a new player for the next kept
                // recording.
                mp.stop();
                mp.release();
                mp = null;
                mpIsReleased = true;
                mHandler.removeCallbacks(mUpdateTimeTask);
                recordTimer = null;

                llAddComments.setVisibility(View.VISIBLE);
                tvPlayTest.setText(getResources().getString(R.string.ic_play));
                tvPlayTest.setVisibility(View.GONE);
                edComment.setVisibility(View.VISIBLE);
                llchatVoiceField.setVisibility(View.GONE);
                tvRecordingTime.setText(R.string.time_zero);
                tcaCamera.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                pulsator.setVisibility(View.VISIBLE);
                tvCancelRecording.setVisibility(View.GONE);
                tvUploadAudio.setVisibility(View.GONE);
                recordButton.setText(R.string.ic_mic);
            }
        });

        // Posts the recorded clip as its own message. A new discussion object and an empty
        // imagePaths ensure the audio post carries no photos. The preview player is released
        // before sending, and sendData routes the clip to the upload service because isAudio is
        // "1".
        tvUploadAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.hideMyKeyboard(v);
                if (MainApplication.isConnected) {
                    discussion = new BookingDiscussionResultObject();
                    imagePaths = new ArrayList<>();
                    if (allDiscussion == null || allDiscussion.size() == 0) {
                        llNoData.setVisibility(View.GONE);
                        vDivider.setVisibility(View.VISIBLE);
                    }

                    mp.stop();
                    mp.release();
                    mp = null;
                    mpIsReleased = true;
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    recordTimer = null;

                    llAddComments.setVisibility(View.VISIBLE);
                    tvPlayTest.setText(getResources().getString(R.string.ic_play));
                    tvPlayTest.setVisibility(View.GONE);
                    edComment.setVisibility(View.VISIBLE);
                    llchatVoiceField.setVisibility(View.GONE);
                    tvRecordingTime.setText(R.string.time_zero);
                    tcaCamera.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    pulsator.setVisibility(View.VISIBLE);
                    tvCancelRecording.setVisibility(View.GONE);
                    tvUploadAudio.setVisibility(View.GONE);
                    recordButton.setText(R.string.ic_mic);

                    discussion.setBusiness_name(businessName);
                    discussion.setUsername(userName);
                    discussion.setIsAudio("1");
                    discussion.setNotifyCustomer(notifyCustomer);
                    discussion.setAvatar(MainApplication.getLoginUser().getAvatar());
                    discussion.setCreated(new Date());
                    discussion.setUploading(true);
                    // The local file path is stored on the message so the pending panel and the
                    // upload service both refer to the same recording.
                    discussion.setAudioFile(audioRecorder.getRecordingName());
                    // Show of progress
                    showInViewToSend(discussion);
                    sendData(discussion);
                } else MsgWrapper.MsgNoInternetConnection();
            }
        });


        // UploadedImage records with "1" are audio and with "0" are photos, matching the isAudio
        // test in onResume.
        List<UploadedImage> uploadedImages = UploadedImage.getSpecificUploadedFiles(type_id, "1");
        List<UploadedImage> uploadedPhotos = UploadedImage.getSpecificUploadedFiles(type_id, "0");
        // Pending photo uploads are shown again in the pending panel, with the text bubble hidden
        // because these entries carry no text to show.
        if (uploadedPhotos != null && uploadedPhotos.size() > 0) {

            ArrayList<String> restoredPhotos = new ArrayList<>();
            for (UploadedImage uploadedPhoto : uploadedPhotos)
                restoredPhotos.add(uploadedPhoto.getImagePath());

            ShowLinearLayoutCommentToSend();
            LocalPhotoViewAdapter localPhotoViewAdapter = new LocalPhotoViewAdapter(restoredPhotos);
            gvPhotoToSend.setAdapter(localPhotoViewAdapter);
            llBubble.setVisibility(View.GONE);

        }

        // A pending audio upload only reopens the panel and its audio container; the waveform is
        // drawn when showInViewToSend runs.
        if (uploadedImages != null && uploadedImages.size() > 0) {
            // Show of progress
            ShowLinearLayoutCommentToSend();
            rl_audio_send_container.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a text-and-photo message from the composer. It captures the text and the staged
     * photos, resets the composer, shows the message in the pending panel, then sends it. The
     * reset happens after capture so nothing typed or staged is lost.
     */
    private void addComment() {

        discussion = new BookingDiscussionResultObject();
        if (allDiscussion == null || allDiscussion.size() == 0) {
            llNoData.setVisibility(View.GONE);
            vDivider.setVisibility(View.VISIBLE);
        }

        discussion.setBusiness_name(businessName);
        discussion.setUsername(userName);
        // An empty box becomes a single space so a photo-only post still has a message.
        // showInViewToSend trims it, sees it blank and hides the text bubble.
        if (edComment.getText().toString().equalsIgnoreCase(""))
            discussion.setUser_message(" ");
        else
            discussion.setUser_message(edComment.getText().toString());
        discussion.setNotifyCustomer(notifyCustomer);
        discussion.setAvatar(MainApplication.getLoginUser().getAvatar());
        discussion.setCreated(new Date());
        discussion.setIsAudio("0");


        // The attachments are rebuilt from the staging grid on each post, as the comment in
        // onActivityResult relies on.
        imagePaths = new ArrayList<>();
        imagePaths.clear();
        if (gvPhotoToView.getAdapter() != null && gvPhotoToView.getAdapter().getCount() != 0)
            for (int i = 0; i < gvPhotoToView.getAdapter().getCount(); i++)
                imagePaths.add(gvPhotoToView.getAdapter().getItem(i).toString());

        // Tests the untrimmed text, so whitespace-only text with no photos passes this check; the
        // post button stays hidden for blank text by the watcher above.
        if (!edComment.getText().toString().equalsIgnoreCase("") || !imagePaths.isEmpty()) {

            restAddComment();
            // Show of progress
            showInViewToSend(discussion);
            sendData(discussion);

        } else
            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.please_enter_comment));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_booking_messages, menu);
        return true;
    }

    /**
     * The booking menu item opens booking details with the booking resolved in afterInject,
     * including the booking linked to an estimate or invoice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.go_to_booking) {
            Intent intent = new Intent(this, BookingDetailesActivityNew.class);
            intent.putExtra("bookingID", booking.getId());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether to share the comment with the customer; each button fixes notifyCustomer and
     * then calls addComment.
     */
    private void confirmVisibility() {
        try {
            // Built on MainApplication.sLastActivity, which afterViews set to this activity; any
            // failure while building the dialog is caught and recorded.
            new AlertDialog.Builder(MainApplication.sLastActivity)
                    .setTitle(getString(R.string.confirm))
                    .setMessage(getString(R.string.confirm_share_comment_with_customer))
                    .setPositiveButton(getString(R.string.share_with_customer).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            notifyCustomer = 1;
                            addComment();
                        }
                    })
                    .setNegativeButton(getString(R.string.hide_from_customer).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            notifyCustomer = 0;
                            addComment();
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the composer to its empty state: clears the text, gives the staging grid an empty
     * adapter, hides post and the spinner, and shows the mic.
     */
    public void restAddComment() {
        gvPhotoToView.setVisibility(View.GONE);
        edComment.setText("");
        ImageItemUploadInsuranceAdapter imageItemUploadInsuranceAdapter = new ImageItemUploadInsuranceAdapter(this, new ArrayList<>());
        gvPhotoToView.setAdapter(imageItemUploadInsuranceAdapter);
        post.setEnabled(false);
        post.setVisibility(View.GONE);
        spVisibility.setVisibility(View.GONE);
        recordButton.setEnabled(true);
        recordButton.setVisibility(View.VISIBLE);
        pulsator.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the pending panel's photo grid and the comment text on the UI thread. Post stays
     * enabled only while photos are still staged in gvPhotoToView.
     */
    public void restComment() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {


                        // A null grid, null adapter or zero count all count as no staged photos.
                        if (gvPhotoToView == null || gvPhotoToView.getAdapter() == null ||
                                gvPhotoToView.getAdapter().getCount() <= 0)
                            post.setEnabled(false);
                        else
                            post.setEnabled(true);

                        spVisibility.setVisibility(View.GONE);
                        edComment.setText("");

                        LocalPhotoViewAdapter imageAdapter = new LocalPhotoViewAdapter(new ArrayList<>());
                        gvPhotoToSend.setAdapter(imageAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


    }

    /**
     * Chooses the header color from the record. Estimates use booking or draft colors, invoices
     * use one color per invoice_type, and bookings use the status color. Anything unmatched keeps
     * colorPrimary; the status bar gets the darker variant from Utils.changeStatusBarColor.
     */
    private void setColor() {
        int color = ContextCompat.getColor(this, R.color.colorPrimary);
        // An estimate with a null estimate_type keeps colorPrimary, since neither nested check
        // runs.
        switch (type) {
            case "estimate":
                if (estimate.getEstimate_type() != null)
                    if (estimate.getEstimate_type().equalsIgnoreCase("booking")) {
                        color = ContextCompat.getColor(this, R.color.estimatestupebooking);
                    } else if (estimate.getEstimate_type().equalsIgnoreCase("draft")) {
                        color = ContextCompat.getColor(this, R.color.estimatestupedraft);
                    }

                break;
            case "invoice":
                try {
                    if (invoice.getInvoice_type() != null) {

                        switch (invoice.getInvoice_type()) {
                            case open:
                                color = ContextCompat.getColor(this, R.color.invoice_open);
                                break;
                            case closed:
                                color = ContextCompat.getColor(this, R.color.invoice_closed);
                                break;
                            case overdue:
                                color = ContextCompat.getColor(this, R.color.invoice_overdue);
                                break;
                            case draft:
                                color = ContextCompat.getColor(this, R.color.invoice_draft);
                                break;
                            case _void:
                                color = ContextCompat.getColor(this, R.color.invoice_void_invoice);
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "booking":
                try {
                    color = AllowedBookingStatus.getColorByStatus(booking_status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


        }

        int darkColor = Utils.changeStatusBarColor(color);
        Window window = this.getWindow();
        // Window.setStatusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence these two calls first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darkColor);

        if (bookingActivityActionbar != null)
            bookingActivityActionbar.setBackgroundColor(color);
        my_toolbar.setBackgroundColor(color);
    }


    /**
     * Shows a message in the pending panel while it is being sent. Photos already shown there are
     * kept and imagePaths is appended, so several pending posts share the grid. For audio, the
     * whole recording file is read to draw its waveform and show its length.
     */
    public void showInViewToSend(BookingDiscussionResultObject discussion) {
        ShowLinearLayoutCommentToSend();
        txtComment.setText(discussion.getUser_message());
        // Combining the old grid contents with the new paths lets a second post join photos still
        // uploading from the first; for example, two pending plus three new gives five.
        ArrayList<String> imagePath = new ArrayList<>();
        if (gvPhotoToSend != null && gvPhotoToSend.getAdapter() != null)
            if (gvPhotoToSend.getAdapter().getCount() != 0)
                for (int i = 0; i < gvPhotoToSend.getAdapter().getCount(); i++)
                    imagePath.add(gvPhotoToSend.getAdapter().getItem(i).toString());

        imagePath.addAll(imagePaths);
        LocalPhotoViewAdapter imageAdapter = new LocalPhotoViewAdapter(imagePath);
        gvPhotoToSend.setAdapter(imageAdapter);


        // The bubble is hidden for a blank or whitespace-only message, such as the single space a
        // photo-only post carries.
        if (discussion.getUser_message() != null && discussion.getUser_message().trim().equalsIgnoreCase(""))
            llBubble.setVisibility(View.GONE);
        else
            llBubble.setVisibility(View.VISIBLE);

        // Audio messages hide the text bubble and show the audio container instead; isAudio must
        // be set beforehand, which addComment and tvUploadAudio both do.
        if (discussion.getIsAudio().equals("1")) {
            llBubble.setVisibility(View.GONE);
            rl_audio_send_container.setVisibility(View.VISIBLE);


            byte[] bytes = null;
            // A read failure leaves bytes null, so the duration is still shown but the waveform is
            // not redrawn.
            try (InputStream iStream = getContentResolver().openInputStream(Uri.fromFile(new File(audioRecorder.getRecordingName())))) {
                bytes = toByteArray(iStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            tv_audio_send_timer.setText(String.format("%s", utilityPlayer.milliSecondsToTimer(audioRecorder.getAudioLength(audioRecorder.getRecordingName()))));

            if (bytes != null)
                audio_wave_send.setRawData(bytes);
        }


    }

    /**
     * Hides the pending panel and resets it to its default state (progress shown, retry hidden),
     * ready for the next ShowLinearLayoutCommentToSend.
     */
    public void HideLinearLayoutCommentToSend() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        llCommentToSend.setVisibility(View.GONE);
                        llProgressBar.setVisibility(View.VISIBLE);
                        llRetry.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


    }

    /**
     * Used after a text post succeeds: only the text bubble goes. The progress bar stays while an
     * audio clip or photos in the same panel are still uploading.
     */
    public void HideTextCommentToSend() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        llBubble.setVisibility(View.GONE);
                        // An audio container left visible, or any photo still in the grid, counts
                        // as work in progress.
                        if ((rl_audio_send_container != null && rl_audio_send_container.getVisibility() == View.VISIBLE)
                                || (gvPhotoToSend != null && gvPhotoToSend.getAdapter().getCount() > 0))
                            llProgressBar.setVisibility(View.VISIBLE);
                        else llProgressBar.setVisibility(View.GONE);

                        llRetry.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Opens the pending panel in its in-progress state; it runs on the UI thread because
     * sendData's failure paths and other callers may be on a worker thread.
     */
    public void ShowLinearLayoutCommentToSend() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        llCommentToSend.setVisibility(View.VISIBLE);
                        llProgressBar.setVisibility(View.VISIBLE);
                        llRetry.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }


    /**
     * Takes a message whose send failed and adds it to the thread as an unsent item (requestSend
     * false) with its local photos, so the row can be shown there. It then strips those photos
     * from the pending panel and deletes the upload records for tempTypeID and tempRequestNumber.
     * The panel is closed once no photo or audio remains; sendData passes -4 as the request number
     * for text posts.
     */
    public void ShowLinearLayoutRetryCommentToSend(BookingDiscussionResultObject bookingDiscussionResultObject, ArrayList<String> tempImageList, int tempTypeID, int tempRequestNumber) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (bookingDiscussionResultObject != null) {
                            bookingDiscussionResultObject.setRequestSend(false);
                            bookingDiscussionResultObject.setTempImageList(tempImageList);
                            ArrayList<BookingDiscussionImageResultObject> translatedImageList = new ArrayList<>();
                            if (tempImageList != null && tempImageList.size() > 0)
                                for (int i = 0; i < tempImageList.size(); i++) {
                                    BookingDiscussionImageResultObject newImage = new BookingDiscussionImageResultObject();
                                    newImage.setThumbnail_path("file://" + tempImageList.get(i));
                                    newImage.setLarge_path("file://" + tempImageList.get(i));
                                    newImage.setOriginal_path("file://" + tempImageList.get(i));
                                    newImage.setCompressed_path("file://" + tempImageList.get(i));
                                    translatedImageList.add(newImage);
                                }

                            bookingDiscussionResultObject.setImages(translatedImageList);
                            // The failed message is appended to the live list, so the thread shows
                            // it at the bottom after the notify and scroll below.
                            allDiscussion.add(bookingDiscussionResultObject);
                            userName = bookingDiscussionResultObject.getUsername();
                            businessName = bookingDiscussionResultObject.getBusiness_name();

                            // An empty participants list means this was the first message in the
                            // thread, so the current user's avatar and name are added.
                            if (list.size() == 0) {
                                list.add(MainApplication.getLoginUser().getAvatar());
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();

                                tvParticipantsNames.setText(MainApplication.getLoginUser().getUsername());
                                vDivider.setVisibility(View.VISIBLE);
                            }

                            if (easyAdapter != null)
                                easyAdapter.notifyDataSetChanged();
                            if (allDiscussion == null || allDiscussion.size() == 0) {
                                llNoData.setVisibility(View.VISIBLE);
                                vDivider.setVisibility(View.GONE);
                                lv_discussion.setVisibility(View.GONE);
                            } else {
                                llNoData.setVisibility(View.GONE);
                                vDivider.setVisibility(View.VISIBLE);
                                lv_discussion.setVisibility(View.VISIBLE);

                                if (lv_discussion.getLayoutManager() != null)
                                    lv_discussion.getLayoutManager().scrollToPosition(allDiscussion.size() - 1);
                            }

                            // Removes the failed message's photos from the pending grid and leaves
                            // other uploads in place; if either list is empty the grid is left as
                            // it is.
                            ArrayList<String> imagePath = new ArrayList<>();
                            if (gvPhotoToSend.getAdapter() != null && gvPhotoToSend.getAdapter().getCount() != 0)
                                for (int i = 0; i < gvPhotoToSend.getAdapter().getCount(); i++)
                                    imagePath.add(gvPhotoToSend.getAdapter().getItem(i).toString());

                            if (imagePath.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                // prepare image list to display
                                imagePath.removeAll(tempImageList);
                                LocalPhotoViewAdapter imageAdapter = new LocalPhotoViewAdapter(imagePath);
                                gvPhotoToSend.setAdapter(imageAdapter);
                            }


                            // Drops the upload records for this request, then checks whether any
                            // audio upload is still pending for the item to decide whether to keep
                            // the audio container.
                            UploadedImage.deleteUploadedImagesByObjectID(tempTypeID, tempRequestNumber);
                            List<UploadedImage> audioList = UploadedImage.getSpecificUploadedFiles(tempTypeID, "1");
                            if (audioList != null && audioList.size() <= 0)
                                rl_audio_send_container.setVisibility(View.GONE);


                            // The panel is closed only when neither photos nor audio remain
                            // pending.
                            if (imagePath.size() <= 0 && audioList != null && audioList.size() <= 0) {
                                // hide LinearLayoutCommentToSend
                                HideLinearLayoutCommentToSend();
                                restComment();
                                if (bookingDiscussionResultObject.getIsAudio().equals("1"))
                                    rl_audio_send_container.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    }


    /**
     * Request code 6 only refreshes the thread list. Code 368 is the camera result from launch,
     * whose photos are added to the staging grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 6:
                if (easyAdapter != null)
                    easyAdapter.notifyDataSetChanged();
                break;

            case 368:
                if (data != null) {
                    // The new photos join those the grid stages, not imagePaths, which addComment
                    // rebuilds from that grid for each post; so a posted or removed photo is not staged again.
                    ArrayList<String> cloneImagePaths = new ArrayList<>();
                    for (int i = 0; gvPhotoToView.getAdapter() != null && i < gvPhotoToView.getAdapter().getCount(); i++)
                        cloneImagePaths.add(gvPhotoToView.getAdapter().getItem(i).toString());

                    // The camera returns either one path in "file_path_arg" or a list in "images";
                    // the single path takes precedence when both are present.
                    String filePath = data.getStringExtra("file_path_arg");
                    if (filePath != null && filePath.length() > 0) {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), o);
                        cloneImagePaths.add(filePath);
                    } else if (data.getStringArrayListExtra("images") != null) {

                        ArrayList<String> images = data.getStringArrayListExtra("images");
                        if (images != null && images.size() > 0)
                            cloneImagePaths.addAll(images);

                    }

                    // A new adapter over old plus new paths replaces the grid's data, so staged
                    // photos persist across several camera trips.
                    ImageItemUploadInsuranceAdapter imageItemUploadInsuranceAdapter = new ImageItemUploadInsuranceAdapter(this, cloneImagePaths);
                    gvPhotoToView.setAdapter(imageItemUploadInsuranceAdapter);
                    gvPhotoToView.setVisibility(View.VISIBLE);

                    post.setVisibility(View.VISIBLE);
                    post.setEnabled(true);
                    post.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

                    // With photos staged the screen switches to post mode: post is enabled, the
                    // visibility spinner is shown, and the mic is hidden until the composer is
                    // reset.
                    spVisibility.setVisibility(View.VISIBLE);

                    recordButton.setEnabled(false);
                    recordButton.setVisibility(View.GONE);
                    pulsator.setVisibility(View.GONE);

                }
                break;
        }
    }

    /**
     * Applies the first page on the UI thread: it stops the placeholders, builds the participants
     * strip, and reverses the page into allDiscussion. It then makes a new DiscussionViewAdapter
     * over that list and scrolls to the newest message at the bottom.
     */
    public void onPostFirstValue(BookingDiscussionResponse allDiscussionResponse) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mShimmerViewContainer.useDefaults();
                        ll_loading_placeholders.setVisibility(View.GONE);
                        if (allDiscussionResponse != null) {


                            // Names are joined with ", ". A null name before any name has been
                            // added resets the builder; after that it is appended as is. For
                            // example, users [null, A, B] give "A, B".
                            for (int i = 0; i < allDiscussionResponse.getConversation_users().size(); i++) {
                                list.add(allDiscussionResponse.getConversation_users().get(i).getAvatar());
                                if (usersName.length() > 0) {
                                    usersName.append(", ");
                                    usersName.append(allDiscussionResponse.getConversation_users().get(i).getUsername());
                                } else if (allDiscussionResponse.getConversation_users().get(i).getUsername() != null)
                                    usersName.append(allDiscussionResponse.getConversation_users().get(i).getUsername());
                                else
                                    usersName = new StringBuilder();
                            }

                            tvParticipantsNames.setText(usersName);
                            // The strip adapter is built over list itself, so the later list.add
                            // calls in sendData and the retry path show up after
                            // notifyDataSetChanged.
                            adapter = new DiscussionImagesListAdapter(list, DiscussionBookingActivity.this);
                            recyclerView.setAdapter(adapter);

                            // allDiscussionTemp keeps this page's raw size, and onLoadMore uses
                            // that size to decide whether more pages exist. A null result is
                            // replaced by an empty list before addAll and reverseList use it.
                            allDiscussionTemp = allDiscussionResponse.getResult();
                            if (allDiscussionTemp == null)
                                allDiscussionTemp = new ArrayList<>();
                            allDiscussion.addAll(allDiscussionTemp);
                            // reverseList returns a new list, so allDiscussion is reassigned here;
                            // the adapter is created only afterwards so that it draws the reversed
                            // list.
                            allDiscussion = reverseList(allDiscussion);

                            userName = allDiscussionResponse.getUsername();
                            businessName = allDiscussionResponse.getBusiness_name();


                            if (allDiscussionTemp == null)
                                allDiscussionTemp = new ArrayList<>();


                            // The adapter receives booking_status and type so each row can apply
                            // the same record-level rules as this screen.
                            easyAdapter = new DiscussionViewAdapter(DiscussionBookingActivity.this, allDiscussion, type_id, booking_status, type);
                            lv_discussion.setAdapter(easyAdapter);

                            if (allDiscussion == null || allDiscussion.size() == 0) {
                                llNoData.setVisibility(View.VISIBLE);
                                vDivider.setVisibility(View.GONE);
                                lv_discussion.setVisibility(View.GONE);
                            } else {
                                llNoData.setVisibility(View.GONE);
                                vDivider.setVisibility(View.VISIBLE);
                                lv_discussion.setVisibility(View.VISIBLE);
                                // Scrolling to size-1 puts the newest message, last after the
                                // reversal, in view.
                                if (lv_discussion.getLayoutManager() != null)
                                    lv_discussion.getLayoutManager().scrollToPosition(allDiscussion.size() - 1);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    }

    /**
     * Loads page 1 on a worker thread. A preloaded response skips the network; otherwise the
     * shimmer placeholders are shown during the request. Both success and failure are handed back
     * to UI-thread helpers.
     */
    public void getFirstValue() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // onResume sets allDiscussionResponse to null before calling this, which
                    // forces a fresh network load.
                    if (allDiscussionResponse != null) {
                        onPostFirstValue(allDiscussionResponse);
                    } else {
                        if (MainApplication.sLastActivity != null)
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        mShimmerViewContainer.startShimmerAnimation();
                                        ll_loading_placeholders.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        // A null response and any exception both end in onFirstValueFailed, which
                        // clears the placeholders.
                        BookingDiscussionResponse myResponse = RequestWrapper.getDiscussionBookingByPageNumber(type_id, type, 1);
                        if (myResponse != null)
                            onPostFirstValue(myResponse);
                        else
                            onFirstValueFailed();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    onFirstValueFailed();
                }

            }
        }).start();
    }

    /**
     * Stops the placeholders and shows the empty state only when no messages are in memory, so a
     * failed reload leaves an already filled thread on screen.
     */
    private void onFirstValueFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mShimmerViewContainer.stopShimmerAnimation();
                    ll_loading_placeholders.setVisibility(View.GONE);
                    if (allDiscussion.isEmpty()) {
                        llNoData.setVisibility(View.VISIBLE);
                        vDivider.setVisibility(View.GONE);
                        lv_discussion.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches an older page on a worker thread and prepends it to the thread. The previous page is
     * copied first so onPageFailed can restore the load-more gate if the request or its handling
     * throws.
     */
    public void getValue(int pageNum) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Snapshot taken before the clear below; it is the value that onPageFailed puts
                // back.
                List<BookingDiscussionResultObject> lastPage = new ArrayList<>(allDiscussionTemp);
                try {

                    // Emptying the page right away makes a further onLoadMore during the fetch see
                    // fewer than 15 items and skip.
                    allDiscussionTemp.clear();
                    BookingDiscussionResponse myResponse = RequestWrapper.getDiscussionBookingByPageNumber(type_id, type, pageNum);
                    if (myResponse != null) {
                        // Page 1 also carries the participants, so the strip and the names are
                        // rebuilt as in onPostFirstValue.
                        if (pageNum == 1) {
                            for (int i = 0; i < myResponse.getConversation_users().size(); i++) {
                                list.add(myResponse.getConversation_users().get(i).getAvatar());

                                if (usersName.length() > 0) {
                                    usersName.append(", ");
                                    usersName.append(myResponse.getConversation_users().get(i).getUsername());
                                } else if (myResponse.getConversation_users().get(i).getUsername() != null)
                                    usersName.append(myResponse.getConversation_users().get(i).getUsername());
                                else
                                    usersName = new StringBuilder();
                            }

                            if (MainApplication.sLastActivity != null)
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            tvParticipantsNames.setText(usersName);
                                            adapter = new DiscussionImagesListAdapter(list, DiscussionBookingActivity.this);
                                            recyclerView.setAdapter(adapter);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        }

                        // Each page is reversed to oldest-first on its own, so prepending it in
                        // one block keeps the whole list in time order.
                        allDiscussionTemp = myResponse.getResult();
                        allDiscussionTemp = reverseList(allDiscussionTemp);
                        // A separate copy is handed to the UI thread, since allDiscussionTemp may
                        // be replaced before that runnable runs.
                        final List<BookingDiscussionResultObject> newPage = new ArrayList<>(allDiscussionTemp);

                        userName = myResponse.getUsername();
                        businessName = myResponse.getBusiness_name();

                        if (allDiscussionTemp == null)
                            allDiscussionTemp = new ArrayList<>();

                        if (MainApplication.sLastActivity != null)
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Older messages go in front of the current ones; for
                                        // example, 15 fetched items shift the previous first
                                        // message to index 15.
                                        allDiscussion.addAll(0, newPage);
                                        // A new adapter resets the list position, which is why the
                                        // scroll below is set explicitly.
                                        easyAdapter = new DiscussionViewAdapter(DiscussionBookingActivity.this, allDiscussion, type_id, booking_status, type);
                                        lv_discussion.setAdapter(easyAdapter);
                                        if (allDiscussion == null || allDiscussion.size() == 0) {
                                            vDivider.setVisibility(View.GONE);
                                            llNoData.setVisibility(View.VISIBLE);
                                            lv_discussion.setVisibility(View.GONE);
                                        } else {
                                            llNoData.setVisibility(View.GONE);
                                            vDivider.setVisibility(View.VISIBLE);
                                            lv_discussion.setVisibility(View.VISIBLE);

                                            if (lv_discussion.getLayoutManager() != null) {
                                                // Scrolling to the page size keeps the message that
                                                // was at the top before the prepend in view, and
                                                // falls back to the top when the page was empty.
                                                if (allDiscussionTemp != null && allDiscussionTemp.size() > 0)
                                                    lv_discussion.getLayoutManager().scrollToPosition(allDiscussionTemp.size());
                                                else lv_discussion.getLayoutManager().scrollToPosition(0);

                                            }

                                        }
                                        pbLoad.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    } else
                        onPageFailed(lastPage);


                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    onPageFailed(lastPage);
                }

            }
        }).start();
    }

    /**
     * Restores the previous page so the size-15 gate works again, tells the scroll listener the
     * load failed, and hides the paging spinner.
     */
    private void onPageFailed(final List<BookingDiscussionResultObject> lastPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                allDiscussionTemp = lastPage;
                loadMoreListener.loadFailed();
                pbLoad.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns a new list in reverse order and leaves the input untouched; an empty list gives an
     * empty list.
     */
    private List<BookingDiscussionResultObject> reverseList(List<BookingDiscussionResultObject> list) {
        List<BookingDiscussionResultObject> reverseList = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--)
            reverseList.add(list.get(i));
        return reverseList;
    }


    /**
     * Sends one message on a worker thread. Audio or any photos go to UploadImageService as a
     * foreground service; plain text is posted directly. The response is appended to the thread
     * and a customer SMS may be offered. An error, a null response or an exception moves the
     * message into the thread as unsent through ShowLinearLayoutRetryCommentToSend with request
     * number -4.
     */
    public void sendData(BookingDiscussionResultObject discussion) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // imagePaths is read from the field, so the photos sent are those of the
                    // latest addComment or retry, not stored on the message object.
                    if ((discussion.getIsAudio() != null && discussion.getIsAudio().equals("1"))
                            || (imagePaths != null && imagePaths.size() > 0)) {

                        // The service gets everything it needs to post on its own: the message,
                        // the record id and type, the recording path for audio, and the photo list
                        // (empty for audio).
                        Intent uploadServiceIntent = new Intent(MainApplication.sLastActivity, UploadImageService.class);
                        uploadServiceIntent.putExtra("discussion", discussion);
                        uploadServiceIntent.putExtra("type_id", type_id);
                        uploadServiceIntent.putExtra("type", type);
                        if (discussion.getIsAudio() != null && discussion.getIsAudio().equals("1"))
                            uploadServiceIntent.putExtra("audioPath", audioRecorder.getRecordingName());

                        ArrayList<String> listPhotos = new ArrayList<>();
                        if (imagePaths != null && imagePaths.size() > 0)
                            listPhotos.addAll(imagePaths);

                        uploadServiceIntent.putExtra("imagePaths", listPhotos);

                        uploadServiceIntent.putExtra("UploadImageLocation", 4);
                        ContextCompat.startForegroundService(MainApplication.sLastActivity, uploadServiceIntent);

                    } else {
                        // Text-only posts send an empty JSON image array and get back the saved
                        // message from the server.
                        AddDiscussionResponse addDiscussionResponse;
                        JSONArray images = new JSONArray();
                        addDiscussionResponse = RequestWrapper.addDiscussion(type_id, type, discussion, images, null);
                        if (addDiscussionResponse != null) {

                            switch (addDiscussionResponse.getType()) {
                                case success: {
                                    if (discussion.getIsAudio().equals("1") && audioRecorder != null)
                                        audioRecorder.deleteRecording();

                                    if (addDiscussionResponse.getDiscussion() != null) {


                                        // The server's copy, not the local draft, is appended, so
                                        // the row shows the stored message.
                                        allDiscussion.add(addDiscussionResponse.getDiscussion());
                                        userName = addDiscussionResponse.getDiscussion().getUsername();
                                        businessName = addDiscussionResponse.getDiscussion().getBusiness_name();

                                        // The result is set at once, so the caller learns of the
                                        // post even if this screen is closed without pressing
                                        // back.
                                        isDiscussionSend = true;
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("isDiscussionSend", isDiscussionSend);
                                        setResult(Activity.RESULT_OK, returnIntent);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {

                                                    // An empty participants list means this was the
                                                    // first message, so the current user is added to the
                                                    // strip.
                                                    if (list.size() == 0) {
                                                        list.add(MainApplication.getLoginUser().getAvatar());
                                                        adapter.notifyDataSetChanged();
                                                        tvParticipantsNames.setText(MainApplication.getLoginUser().getUsername());
                                                        vDivider.setVisibility(View.VISIBLE);
                                                    }


                                                    easyAdapter.notifyDataSetChanged();

                                                    if (allDiscussion == null || allDiscussion.size() == 0) {
                                                        llNoData.setVisibility(View.VISIBLE);
                                                        vDivider.setVisibility(View.GONE);
                                                        lv_discussion.setVisibility(View.GONE);
                                                    } else {
                                                        llNoData.setVisibility(View.GONE);
                                                        vDivider.setVisibility(View.VISIBLE);
                                                        lv_discussion.setVisibility(View.VISIBLE);
                                                        if (lv_discussion.getLayoutManager() != null)
                                                            lv_discussion.getLayoutManager().scrollToPosition(allDiscussion.size() - 1);
                                                    }

                                                    // Only the text bubble of the panel is cleared;
                                                    // uploads still shown there keep their progress.
                                                    HideTextCommentToSend();

                                                    // The SMS dialog is offered only for messages shared
                                                    // with the customer with non-blank text.
                                                    if (notifyCustomer == 1 && discussion.getUser_message() != null && !discussion.getUser_message().trim().equalsIgnoreCase(""))
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                try {
                                                                    if (booking != null && booking.getCustomer() != null) {
                                                                        int customer_id = booking.getCustomer().getId();
                                                                        String customer_phone = booking.getCustomer().getMobile1();

                                                                        if (customer_id != 0 && customer_phone != null && !customer_phone.equalsIgnoreCase("")) {

                                                                            SmsToCustomerFromDiscussion sendSms = SmsToCustomerFromDiscussion.newInstance(booking.getId(), customer_id, customer_phone, discussion.getUser_message());
                                                                            // The customer needs a non-zero id and a non-empty
                                                                            // mobile1. commitAllowingStateLoss lets the dialog
                                                                            // be added even after the activity state was saved,
                                                                            // and isFinishing stops it on a closing screen.
                                                                            if (!isFinishing()) {
                                                                                FragmentManager fragmentManager = getSupportFragmentManager();
                                                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                                fragmentTransaction.add(sendSms, getClass().getSimpleName());
                                                                                fragmentTransaction.commitAllowingStateLoss();
                                                                            }
                                                                        }

                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                                }

                                                            }
                                                        });

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                                // A server error keeps the message as an unsent item in the thread
                                // instead of dropping it.
                                case error: {
                                    ShowLinearLayoutRetryCommentToSend(discussion, new ArrayList<>(), type_id, -4);
                                }
                                break;
                            }
                        } else
                            ShowLinearLayoutRetryCommentToSend(discussion, new ArrayList<>(), type_id, -4);
                    }


                } catch (Exception e) {
                    // Any exception, including one from the UI-thread calls above, ends in the
                    // same unsent-item handling.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    ShowLinearLayoutRetryCommentToSend(discussion, new ArrayList<>(), type_id, -4);
                }

            }
        }).start();
    }

    private void showSendSmsDialog() {
        if (MainApplication.getLoginUser().is_use_twilio_account() != null && MainApplication.getLoginUser().is_use_twilio_account()) {
        }
    }

    /**
     * Entry point from the delete confirmation dialog.
     */
    @Override
    public void Delete(BookingDiscussionResultObject discussion, DialogDiscussionConfirmDelete dialog) {
        deleteDiscussion(discussion, dialog);
    }

    @Override
    public void Delete(ContractorDiscussion discussion, DialogDiscussionConfirmDelete dialog) {

    }

    /**
     * Deletes a message on the server from a worker thread while the dialog shows a ring progress.
     * On success it removes the row, deletes the cached audio file for an audio message, and flags
     * the caller to refresh. On failure it shows an error dialog; in both cases
     * dismissRingProgress closes the dialog.
     */
    public void deleteDiscussion(BookingDiscussionResultObject discussion, DialogDiscussionConfirmDelete dialog) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgWrapper.showRingProgress(dialog.pb_confirm, dialog.tvOk);
                    // The server identifies the message by record type and discussion_id.
                    FormBody.Builder body = new FormBody.Builder()
                            .add("type", "" + type)
                            .add("discussion_id", "" + discussion.getDiscussion_id());
                    DeleteDiscussionResponse deleteDiscussionResponse = RequestWrapper.deleteDiscussion(body);

                    // Success needs a response that is both authorized and reports a true result.
                    if (deleteDiscussionResponse != null && deleteDiscussionResponse.getAuthrezed() && deleteDiscussionResponse.getResult()) {

                        if (lv_discussion.getAdapter() != null)
                            ((DiscussionViewAdapter) lv_discussion.getAdapter()).prevPosition = -1;

                        // The adapter's prevPosition is set to -1 before the row is removed, so it
                        // no longer refers to a position from before the removal.
                        deleteFromTheList(discussion);
                        if (discussion.getIsAudio().equals("1"))
                            deleteFromFolder(discussion);
                        isDiscussionSend = true;
                    } else
                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), getString(R.string.failed_to_delete_comment));

                    dismissRingProgress(dialog);

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissRingProgress(dialog);
                }
            }
        }).start();

    }

    /**
     * Restores the dialog's OK button and hides its ring on the UI thread. The finally block
     * dismisses the dialog even if restoring the views throws.
     */
    private void dismissRingProgress(DialogDiscussionConfirmDelete dialog) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (dialog != null) {
                            dialog.tvOk.setVisibility(View.VISIBLE);
                            dialog.pb_confirm.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }
            });
    }


    /**
     * Removes the message from the live list, notifies the adapter, and switches to the empty
     * state when nothing is left.
     */
    public void deleteFromTheList(BookingDiscussionResultObject discussion) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // List.remove matches by equals, so the object passed in must match an
                        // entry in allDiscussion under equals.
                        if (allDiscussion != null)
                            allDiscussion.remove(discussion);
                        easyAdapter.notifyDataSetChanged();
                        if (allDiscussion == null || allDiscussion.isEmpty()) {
                            lv_discussion.setVisibility(View.GONE);
                            llNoData.setVisibility(View.VISIBLE);
                            vDivider.setVisibility(View.GONE);
                        } else {
                            lv_discussion.setVisibility(View.VISIBLE);
                            llNoData.setVisibility(View.GONE);
                            vDivider.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Deletes the cached local copy of a deleted audio message from this item's download folder.
     */
    public void deleteFromFolder(BookingDiscussionResultObject discussion) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Keeps the text after the last "/"; for example, "dir/clip.m4a" gives
                        // "clip.m4a", and a value with no slash is used whole because lastIndexOf
                        // returns -1.
                        String audio = discussion.getAudioFile().substring(discussion.getAudioFile().lastIndexOf("/") + 1);
                        DownloadAudioFileFromServer.deleteSpecificFile(type_id, audio, DiscussionBookingActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    @Override
    public void RefreshReplyDiscussion(BookingDiscussionResponse mArrayList) {

    }

    @Override
    public void RefreshReplyDiscussion(ContractorDiscussion mArrayList, int item_position) {

    }

    /**
     * Merges a reply posted from a row into that message and refreshes the list. It then scrolls
     * back to the row and sets the result flag; a position outside the list throws and is caught.
     */
    @Override
    public void RefreshReplyDiscussion(AddReplyBookingDiscussion addReplyBookingDiscussion, int item_position) {

        if (addReplyBookingDiscussion != null) {


            try {
                // The newest reply goes first, in a new list when the message had none.
                if (allDiscussion.get(item_position).getReplies() == null) {
                    ArrayList<ReplyDiscussionResponse> ar = new ArrayList<>();
                    ar.add(addReplyBookingDiscussion.getReplyDiscussionResponse());
                    allDiscussion.get(item_position).setReplies(ar);
                } else
                    allDiscussion.get(item_position).getReplies().add(0, addReplyBookingDiscussion.getReplyDiscussionResponse());

                // Updates userName from the reply's username.
                userName = addReplyBookingDiscussion.getReplyDiscussionResponse().getUsername();


                if (MainApplication.sLastActivity != null)
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (easyAdapter != null)
                                easyAdapter.notifyDataSetChanged();
                            else {
                                easyAdapter = new DiscussionViewAdapter(DiscussionBookingActivity.this, allDiscussion, type_id, booking_status, type);
                                lv_discussion.setAdapter(easyAdapter);
                            }


                            if (allDiscussion == null || allDiscussion.size() == 0) {
                                llNoData.setVisibility(View.VISIBLE);
                                vDivider.setVisibility(View.GONE);
                                lv_discussion.setVisibility(View.GONE);
                            } else {
                                llNoData.setVisibility(View.GONE);
                                vDivider.setVisibility(View.VISIBLE);
                                lv_discussion.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs after the list has laid out the
                                // refreshed rows.
                                lv_discussion.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (lv_discussion.getLayoutManager() != null)
                                            lv_discussion.getLayoutManager().scrollToPosition(item_position);
                                    }
                                });

                            }

                        }
                    });
                // The result is set on MainApplication.sLastActivity, which afterViews set to this
                // activity.
                isDiscussionSend = true;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isDiscussionSend", isDiscussionSend);
                MainApplication.sLastActivity.setResult(Activity.RESULT_OK, returnIntent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android M and later the camera opens only once the camera and storage permissions are
     * held; otherwise the request result reaches case 8 of onRequestPermissionsResult, which calls
     * launch.
     */
    public void requestForCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!CheckAndRequestPermission.hasPermissions(this, CheckAndRequestPermission.getCameraAndStoragePermissions()))
                CheckAndRequestPermission.requestCameraAndStoragePermission(this);
            else
                launch();
        } else
            launch();
    }

    /**
     * Opens the in-app camera with request code 368, which onActivityResult handles. It passes the
     * number of photos already staged.
     */
    private void launch() {
        AnncaConfiguration.Builder photo = new AnncaConfiguration.Builder(this, 368);
        photo.setMediaAction(101);
        photo.setMediaResultBehaviour(1);

        int size_of_images = 0;
        if (gvPhotoToView != null && gvPhotoToView.getAdapter() != null)
            size_of_images = gvPhotoToView.getAdapter().getCount();

        photo.setSelectedImageSize(size_of_images);

        AnncaConfiguration photoConfig = photo.build();
        new Annca(photoConfig, false, false).launchCamera();

    }

    /**
     * Builds the list of people to call: the booking's customer first, as a contact with id -1,
     * then each customer contact, so a picked index points at the same person in both lists. With
     * only one entry the call dialog opens directly; otherwise a chooser is shown.
     */
    private void getCustomerContact() {
        try {
            String[] items = null;
            ArrayList<CustomerContact> finalCustomerContacts = null;
            ArrayList<String> strings = new ArrayList<>();

            if (booking.getCustomer() != null) {

                if (booking.getCustomer().getCustomerContacts() != null) {
                    finalCustomerContacts = new ArrayList<>(booking.getCustomer().getCustomerContacts());
                    for (CustomerContact c : finalCustomerContacts)
                        strings.add(c.getFirst_name() + " " + c.getLast_name());
                } else finalCustomerContacts = new ArrayList<>();


                // The main customer is turned into a CustomerContact so both kinds of entry can go
                // through openCallCustomerDialog.
                CustomerContact mainCustomerContact = new CustomerContact();
                mainCustomerContact.setFirst_name(booking.getCustomer().getFirst_name1());
                mainCustomerContact.setLast_name(booking.getCustomer().getLast_name1());
                mainCustomerContact.setPhone1(booking.getCustomer().getPhone1());
                mainCustomerContact.setMobile1(booking.getCustomer().getMobile1());
                mainCustomerContact.setMobile2(booking.getCustomer().getMobile2());
                mainCustomerContact.setMobile3(booking.getCustomer().getMobile3());
                mainCustomerContact.setId(-1);

                // Inserting at 0 in both lists keeps the names and the contacts aligned; for
                // example, two contacts give three entries, and picking index 1 calls the first
                // contact.
                finalCustomerContacts.add(0, mainCustomerContact);
                strings.add(0, booking.getCustomer().getName());
            }

            // Exactly one entry happens when the customer has no contacts, so the picker is
            // skipped.
            if (strings.size() == 1) {

                if (finalCustomerContacts != null) {
                    CustomerContact customerContact = finalCustomerContacts.get(0);
                    openCallCustomerDialog(customerContact);
                }
            } else {
                if (strings != null) {
                    items = strings.toArray(new String[0]);
                }

                // The chooser is built on sLastActivity with the names in the same order as
                // finalCustomerContacts.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MainApplication.sLastActivity, R.layout.simple_selectable_list_item, items);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                builder.setTitle(getString(R.string.select_customer));

                ArrayList<CustomerContact> finalCustomerContacts1 = finalCustomerContacts;
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalCustomerContacts1 != null) {
                            CustomerContact customerContact = finalCustomerContacts1.get(which);
                            openCallCustomerDialog(customerContact);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Opens the call dialog for one person with their phone numbers, the booking and customer ids,
     * and a display name. The callback's onSuccess shows the no-number snackbar on the toolbar.
     */
    private void openCallCustomerDialog(CustomerContact customerContact) {
        try {
            CallToCustomerDialog callToCustomerDialog = new CallToCustomerDialog(new GeneralCallbackString() {
                @Override
                public void onSuccess(String returnString) {
                    try {
                        MsgWrapper.showSnackBar(my_toolbar, getString(R.string.there_is_no_number_for_this_customer));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail() {

                }
            });

            if (!isFinishing()) {
                Bundle bundle = new Bundle();
                bundle.putString("phone1", customerContact.getPhone1());
                bundle.putString("mobile1", customerContact.getMobile1());
                bundle.putString("mobile2", customerContact.getMobile2());
                bundle.putString("mobile3", customerContact.getMobile3());
                bundle.putInt("customer_id", booking.getCustomer().getId());
                bundle.putString("customer_Name", customerContact.getFirst_name() + " " + customerContact.getLast_name());

                // Id -1 marks the main customer, who gets the customer's avatar; real contacts get
                // an empty avatar string.
                if (customerContact.getId() == -1) {
                    bundle.putInt("customer_contact_id", -1);
                    bundle.putString("customer_avatar", booking.getCustomer().getCustomer_avatar());
                } else {
                    bundle.putInt("customer_contact_id", customerContact.getId());
                    bundle.putString("customer_avatar", "");
                }

                bundle.putInt("item_id", booking.getId());
                bundle.putString("item_type", "booking");

                callToCustomerDialog.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(callToCustomerDialog, getClass().getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Routes permission results by request code: 10 continues the call flow, 2 refreshes the list,
     * 7 re-enables the mic, and 8 opens the camera. On denial with never-ask selected, each case
     * shows a dialog pointing to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // call phone and microphone
            case 10: {
                // getCustomerContact is posted through the toolbar, so it runs on a later pass of
                // the UI thread rather than inside this callback.
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    my_toolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            getCustomerContact();
                        }
                    });
                } else if (CheckAndRequestPermission.isNeverAskSelected(permissions, this))
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, getString(R.string.msgWrapper_grant_call_phone_and_microphone_access_click_on_setting));
                break;
            }
            // media images
            case 2: {
                // Granting the media images permission refreshes the list so rows can show their
                // images.
                if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this))
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, CheckAndRequestPermission.getGrantMsgMediaImagesStoragePermissions());
                } else
                    easyAdapter.notifyDataSetChanged();
                break;
            }
            // audio record and storage
            case 7: {
                // Re-enabled whatever the outcome, since the touch handler disabled it when
                // asking; recording starts only on the next press.
                recordButton.setEnabled(true);
                if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this))
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, CheckAndRequestPermission.getGrantMsgAudioAndStoragePermissions());
                }
                break;
            }
            // camera and storage
            case 8: {
                // A grant opens the camera right away, so the user does not have to tap it again.
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults))
                    launch();
                else {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, this))
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
                }
                break;
            }
        }
    }

    /**
     * A 200 ms buzz marks the start and end of recording; a missing vibrator service is skipped.
     */
    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.vibrate(200);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Prepares a fresh player on the kept recording and fills the preview: duration label, enabled
     * play button and waveform. It also lets dragging the waveform seek playback. stop calls it
     * once a recording of at least one second is kept.
     */
    private void setupPlayer() {

        // The previous player is released first so only one player holds audio resources.
        if (mp != null)
            mp.release();
        // Cleared before the new player exists, which lets UpdateTimerTaskRunnable run against it
        // once playback starts.
        mpIsReleased = false;
        mp = new MediaPlayer();
        mp.reset();
        try {
            mp.setDataSource(audioRecorder.getRecordingName());
            // prepare is synchronous, so the duration is known once it returns; a failure is
            // recorded and leaves the preview without a player ready.
            mp.prepare();
            if (MainApplication.sLastActivity != null)
                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = null;
                        try (InputStream iStream = getContentResolver().openInputStream(Uri.fromFile(new File(audioRecorder.getRecordingName())))) {
                            bytes = toByteArray(iStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        tvRecordingTime.setText(String.format("%s", utilityPlayer.milliSecondsToTimer(audioRecorder.getAudioLength(audioRecorder.getRecordingName()))));
                        tvPlayTest.setEnabled(true);
                        tvPlayTest.setText(getResources().getString(R.string.ic_play));
                        if (bytes != null) {

                            // The wave is drawn from the raw file bytes, and its progress is set
                            // to 0 once sampling completes so the preview starts at the beginning.
                            audioWaveBeforeSend.setRawData(bytes, new OnSamplingListener() {
                                @Override
                                public void onComplete() {
                                    audioWaveBeforeSend.setProgress(0);
                                }
                            });

                            // Only the start of a drag is handled: it seeks the player and updates
                            // the time label.
                            audioWaveBeforeSend.setOnProgressListener(new OnProgressListener() {

                                @Override
                                public void onStartTracking(float v) {
                                    if (mp != null) {
                                        int totalDuration = mp.getDuration();
                                        // Progress is turned into a millisecond position with
                                        // utilityPlayer.progressToTimer against the player's
                                        // duration before seeking.
                                        int currentPosition = utilityPlayer.progressToTimer((int) audioWaveBeforeSend.getProgress(), totalDuration);
                                        mp.seekTo(currentPosition);
                                        audioWaveBeforeSend.setProgress(v);
                                        tvRecordingTime.setText(utilityPlayer.milliSecondsToTimer(mp.getCurrentPosition()));
                                    }
                                }

                                @Override
                                public void onStopTracking(float v) {

                                }

                                @Override
                                public void onProgressChanged(float v, boolean b) {

                                }
                            });
                        }
                    }
                });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates a new progress runnable bound to the current player and starts it after 100 ms; the
     * runnable then reschedules itself.
     */
    private void updateProgressBar() {
        mUpdateTimeTask = new UpdateTimerTaskRunnable(mp, audioWaveBeforeSend);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }


    /**
     * Reads the whole stream into memory in 1024-byte chunks and closes only its own output
     * buffer; the caller's try-with-resources closes the input. For example, 2500 bytes take reads
     * of 1024, 1024 and 452, then -1 ends the loop; an empty stream gives an empty array.
     */
    public byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // len starts at 0 so the loop runs at least once; -1 from read marks the end of the
        // stream.
        while (len != -1) {
            len = in.read(buffer);
            if (len != -1) {
                os.write(buffer, 0, len);
            }
        }
        os.close();
        return os.toByteArray();
    }

    /**
     * Runs on the timer's thread once a second and moves the count and the label to the UI thread,
     * since views may only change there.
     */
    Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (MainApplication.sLastActivity != null)
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            secs++;
                            // Shows minutes and seconds with two digits each; for example, secs 75
                            // gives "01:15". Minutes are not capped, so 6000 seconds gives
                            // "100:00".
                            String textTimer = String.format(Locale.getDefault(), "%02d", secs / 60) + ":" + String.format(Locale.getDefault(), "%02d", secs % 60);
                            tvRecordingTime.setText(textTimer);
                        }
                    });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a hold-to-record session: a one-second ticker, a one-second sweep across the
     * waveform, and the recorder at the measured wave size. It also swaps the composer for the
     * voice field, then starts the pulse and a short vibration.
     */
    private void start() {
        recordTimer = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after one second, so a press released sooner leaves secs at 0 and
        // stop discards the clip.
        recordTimer.scheduleAtFixedRate(recordTimerRunnable, 1, 1, TimeUnit.SECONDS);

        // Animates the waveform's progress property from 0 to 100 over 1000 ms with a linear
        // interpolator.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(audioWaveBeforeSend, "progress", 0, 100);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();

        // Uses the size from the layout listener in the touch handler; it is 0 by 0 if no layout
        // pass has run since the touch.
        audioRecorder.startVoiceRecording(waveViewWidth, waveViewHeight);

        byte[] raw = new byte[0];
        // An empty byte array clears the previous waveform before the new recording draws into it.
        audioWaveBeforeSend.setRawData(raw);
        llchatVoiceField.setVisibility(View.VISIBLE);
        edComment.setVisibility(View.GONE);
        tcaCamera.setVisibility(View.GONE);
        post.setVisibility(View.GONE);
        tvUploadAudio.setVisibility(View.GONE);
        tvCancelRecording.setVisibility(View.GONE);
        tvPlayTest.setVisibility(View.GONE);
        if (llHelperText.getVisibility() == View.VISIBLE)
            llHelperText.setVisibility(View.GONE);
        recordButton.setText(R.string.ic_mic_fill);
        pulsatorStart();
        vibrate();
    }

    /**
     * Ends a press. With at least one second recorded it keeps the clip and shows preview, cancel
     * and upload controls. Otherwise it deletes the clip, toggles the hint, and after 3 seconds
     * restores the composer unless the mic is pressed again. In every case the pulse stops, secs
     * returns to 0 and the device vibrates.
     */
    private void stop() {
        if (recordTimer != null)
            recordTimer.shutdown();
        // secs reaches 1 only after the first tick, so any press shorter than a second takes the
        // else branch.
        if (secs > 0) {
            tvRecordingTime.setText(R.string.time_zero);
            audioRecorder.stopVoiceRecording();
            tvCancelRecording.setVisibility(View.VISIBLE);
            tvUploadAudio.setVisibility(View.VISIBLE);
            tvPlayTest.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            pulsator.setVisibility(View.GONE);
            tvPlayTest.setEnabled(false);
            setupPlayer();
        } else {

            // The short recording is stopped and deleted, so no file is left behind.
            audioRecorder.stopVoiceRecording();
            audioRecorder.deleteRecording();
            // With isShowHelper true (the starting value) the hint is shown and the flag cleared.
            // A second short tap within 3 seconds hides it again and shows an empty voice field
            // instead.
            if (!isShowHelper) {

                llHelperText.setVisibility(View.GONE);
                byte[] raw = new byte[0];
                audioWaveBeforeSend.setRawData(raw);
                llchatVoiceField.setVisibility(View.VISIBLE);
                recordButton.setText(R.string.ic_mic);
                isShowHelper = true;
            } else {
                llchatVoiceField.setVisibility(View.GONE);
                llHelperText.setVisibility(View.VISIBLE);
                recordButton.setText(R.string.ic_mic_fill);
                isShowHelper = false;
            }

            // A plain thread sleeps 3 seconds off the UI thread and then runs the reset back on
            // it.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isShowHelper = true;
                            // Skips the reset while a new press is in progress, so a recording
                            // started during the 3 seconds keeps its UI.
                            if (!isDownPress) {

                                llHelperText.setVisibility(View.GONE);
                                edComment.setVisibility(View.VISIBLE);
                                llchatVoiceField.setVisibility(View.GONE);
                                tvCancelRecording.setVisibility(View.GONE);
                                tvUploadAudio.setVisibility(View.GONE);
                                recordButton.setVisibility(View.VISIBLE);
                                pulsator.setVisibility(View.VISIBLE);
                                tvPlayTest.setVisibility(View.GONE);
                                tcaCamera.setVisibility(View.VISIBLE);
                                recordButton.setText(R.string.ic_mic);
                                isShowHelper = true;
                            }
                        }
                    });

                }
            }.start();

        }
        pulsator.stop();
        // Reset for every press, so the next recording counts from zero.
        secs = 0;
        vibrate();
    }

    /**
     * Three gray pulses, each lasting 2000 ms, around the mic while recording.
     */
    private void pulsatorStart() {
        pulsator.setColor(ContextCompat.getColor(this, R.color.color_gray_27));
        pulsator.setCount(3);
        pulsator.setDuration(2000);
        pulsator.setInterpolator(3);
        pulsator.start();
    }

    /**
     * Each time the screen pauses, the audio folder for this item that
     * DownloadAudioFileFromServer.getAudioFolder gives is deleted recursively, including
     * downloaded clips.
     */
    @Override
    protected void onPause() {
        super.onPause();
        au.jallemex.customer.utils.DownloadAudioFileFromServer.deleteRecursive(DownloadAudioFileFromServer.getAudioFolder(type_id, this));

    }

    /**
     * Releases every player first so playback and progress loops stop. It then goes to the
     * dashboard when opened from the upload service, or returns isDiscussionSend to the caller.
     */
    @Override
    public void onBackPressed() {

        releaseMediaPlayerObject();

        if (isFromUploadImageService) {
            startActivity(new Intent(this, ContractorDashBoardNew.class));
            finish();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isDiscussionSend", isDiscussionSend);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Stops and releases this screen's preview player and the adapter's row player, and removes
     * both progress callbacks. mpIsReleased is set so a pending tick does nothing.
     */
    private void releaseMediaPlayerObject() {
        if (mHandler != null && mUpdateTimeTask != null)
            mHandler.removeCallbacks(mUpdateTimeTask);

        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();

            mp.release();
            mp = null;
        }
        mpIsReleased = true;
        recordTimer = null;

        // The row player lives in the adapter, so it is released here as well.
        if (easyAdapter != null && easyAdapter.mp != null) {
            if (easyAdapter.mp.isPlaying())
                easyAdapter.mp.stop();
            easyAdapter.mp.release();
            easyAdapter.mp = null;
        }

        if (easyAdapter != null && easyAdapter.mHandler != null && easyAdapter.mUpdateTimeTask != null) {
            easyAdapter.mHandler.removeCallbacks(easyAdapter.mUpdateTimeTask);
            easyAdapter.mHandler = null;
        }
    }

    /**
     * When getUploadedObjectNotRefresh returns records for this item, background uploads have
     * moved on. If online, the thread is reloaded from the server; in any case the finished photos
     * are removed from the pending panel, and the panel closes once nothing remains pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<UploadedImage> uploadedImages = UploadedImage.getUploadedObjectNotRefresh(type_id);
        if (uploadedImages != null && uploadedImages.size() > 0) {

            // State is cleared in place and the preloaded response dropped, so getFirstValue
            // fetches page 1 again; usersName gets a new builder so names are not doubled.
            if (MainApplication.isConnected) {

                allDiscussion.clear();
                usersName = new StringBuilder();
                list.clear();
                businessName = "";
                allDiscussionResponse = null;

                Intent returnIntent = new Intent();
                returnIntent.putExtra("isDiscussionSend", isDiscussionSend);
                setResult(Activity.RESULT_OK, returnIntent);
                getFirstValue();
            }


            // The photos in the pending grid, minus those the records name, are what is still
            // uploading.
            ArrayList<String> imagePath = new ArrayList<>();
            ArrayList<String> restoredPhotos = new ArrayList<>();
            if (gvPhotoToSend.getAdapter() != null && gvPhotoToSend.getAdapter().getCount() != 0)
                for (int i = 0; i < gvPhotoToSend.getAdapter().getCount(); i++)
                    imagePath.add(gvPhotoToSend.getAdapter().getItem(i).toString());

            // Records with isAudio "0" are photos; audio records are handled by the audio check
            // below.
            for (int i = 0; i < uploadedImages.size(); i++) {
                if (uploadedImages.get(i).getIsAudio().equals("0"))
                    restoredPhotos.add(uploadedImages.get(i).getImagePath());
            }

            if (imagePath.size() > 0 && restoredPhotos.size() > 0) {
                // prepare image list to display
                imagePath.removeAll(restoredPhotos);
                LocalPhotoViewAdapter imageAdapter = new LocalPhotoViewAdapter(imagePath);
                gvPhotoToSend.setAdapter(imageAdapter);
            }

            // Clears the records just handled before checking whether audio is still pending.
            UploadedImage.deleteUploadedImagesNotRefresh(type_id, 1);
            List<UploadedImage> audioList = UploadedImage.getSpecificUploadedFiles(type_id, "1");
            if (audioList != null && audioList.size() <= 0)
                rl_audio_send_container.setVisibility(View.GONE);


            // Closes and resets the panel only when no photo or audio remains pending.
            if (imagePath.size() <= 0 && audioList != null && audioList.size() <= 0) {
                // hide LinearLayoutCommentToSend
                HideLinearLayoutCommentToSend();
                restComment();
            }


        }
    }

    /**
     * Opens this screen for one record. The "type" and "type_id" extras are those afterInject
     * reads.
     */
    public static void openDiscussion(Context context, int type_id, String type) {
        Intent intent = new Intent(context, DiscussionBookingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("type_id", type_id);
        // FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an activity, such as a
        // service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears finished upload records for this item when the screen is destroyed, as afterViews
     * also does on start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadedImage.deleteFinishedUploadedImagesButNotRefresh(type_id);

    }


}

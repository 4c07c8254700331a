/*
 * Shows the discussion thread of one complaint and lets the user post text and photos, call the
 * customer and change the complaint's status. The complaint ID comes from the launching intent.
 * afterView styles the screen with the status colour, wires the listeners and calls getFirstValue,
 * which fetches page 1 on a worker thread and hands it to setFirstValue on the UI thread;
 * scrolling up then pulls older pages through getValue. A post goes confirmVisibility → addComment
 * → restAddComment, showInViewToSend and saveData: text-only posts are sent straight away, while
 * posts with photos go to UploadImageService and stay in the pending panel until onResume finds
 * their UploadedImage records. allDiscussionBooking is the list shared with DiscussionViewAdapter,
 * and it is changed both from worker threads and from runnables posted through
 * MainApplication.sLastActivity.
 */
package au.jallemex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.ContactBookingDetailsActivity;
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
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.db.table.UploadedImage;
import au.jallemex.app.dialog.CallToCustomerDialog;
import au.jallemex.app.dialog.DialogDiscussionConfirmDelete;
import au.jallemex.app.dialog.SmsToCustomerFromDiscussion;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeComplaintStatusDialog;
import au.jallemex.app.entities.CustomWrapSpinnerAdapter;
import au.jallemex.app.entities.LinkMovementMethodOverride;
import au.jallemex.app.entities.ReadMoreTextView;
import au.jallemex.app.fontawesome.TextCustomeAwesome;
import au.jallemex.app.interfaces.ComplaintCallBack;
import au.jallemex.app.interfaces.DiscussionDeletable;
import au.jallemex.app.interfaces.GeneralCallbackString;
import au.jallemex.app.interfaces.IEndlessRecyclerView;
import au.jallemex.app.interfaces.ReplyDiscussionCallBack;
import au.jallemex.app.service.UploadImageService;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.FormBody;

import org.json.JSONArray;

/**
 * Delete and RefreshReplyDiscussion are the entry points for the DiscussionDeletable and
 * ReplyDiscussionCallBack callbacks, and RefreshComplaint is the ComplaintCallBack entry point
 * that restyles the screen after a status change. Only the BookingDiscussionResultObject and
 * AddReplyBookingDiscussion overloads do any work; the ContractorDiscussion and
 * BookingDiscussionResponse overloads at the end are empty.
 */
public class ComplaintMessagesActivity extends BaseActivity implements DiscussionDeletable, ReplyDiscussionCallBack, ComplaintCallBack {

    EditText edComment;

    /**
     * Read from the "complaintID" extra and -1 when that extra is missing. The same value
     * identifies the complaint in every discussion request, in the UploadImageService intent and
     * in the UploadedImage queries.
     */
    public int complaintID;
    /**
     * True only when the launching intent set "isFromUploadImageService". Going back then starts
     * ContractorDashBoardNew in a cleared task instead of only finishing this screen.
     */
    public boolean isFromUploadImageService = false;
    /**
     * The messages shown, in the reverse of the server's page order, so the newest page ends up at
     * the bottom. The adapter is built on this same list object, so each change must be followed
     * on the UI thread by notifyDataSetChanged or a new adapter.
     */
    public List<BookingDiscussionResultObject> allDiscussionBooking = new ArrayList<>();
    /**
     * Holds the last page fetched. Its size decides in onLoadMore whether another page is
     * requested.
     */
    public List<BookingDiscussionResultObject> allDiscussionBookingTemp = new ArrayList<>();
    public TextView post;
    public DiscussionViewAdapter complaintDiscussionAdapter;
    public RecyclerView complaintDiscussionList;
    private IEndlessRecyclerView loadMoreListener;
    public String userName, businessName;
    /**
     * addComment makes a new instance for each post, fills its fields and then passes it to both
     * showInViewToSend and saveData.
     */
    BookingDiscussionResultObject discussion = new BookingDiscussionResultObject();
    /**
     * Photos of the latest post. addComment rebuilds it from the gvPhotoToView adapter just
     * before sending, and showInViewToSend and saveData read it.
     */
    public  ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * gvPhotoToView shows the photos staged in the compose area. gvPhotoToSend shows the photos of
     * posts still being sent or uploaded, and its adapter's items are read back as path strings in
     * several places.
     */
    public GridView gvPhotoToView, gvPhotoToSend;

    ProgressBar pbLoad, pbLoadDiscussion;
    LinearLayout llBubble ,llCommentToSend ,ll_loading_placeholders , llRetry ,llProgressBar;
    LinearLayout llComplaintAddComment;
    ReadMoreTextView tvComment;
    TextCustomeAwesome tcaCamera;
    TextView tvAction;
    TextView tvAwaitingAction;
    TextView txtComment;
    TextView tvType;


    TextView tvCmpNum;
    public Complaint complaint;
    ViewGroup rlToolBar;
    Toolbar myToolbar;
    Spinner sprNotifyCustomer;
    String showMsg;
    /**
     * Order matters here: position 0 is the staff-and-customer label, which the spinner listener
     * maps to isVisableToCustomer = 1.
     */
    List<String> notify_customer = new ArrayList<>();
    /**
     * 1 when the post is to be shown to the customer, 0 otherwise, and it is passed to
     * setNotifyCustomer. The spinner writes it, but the confirmVisibility dialog always overwrites
     * it before addComment reads it.
     */
    int isVisableToCustomer = 0;
    ShimmerFrameLayout mShimmerViewContainer;
    TextView txtClosedDiscussion;

    /**
     * Paths of the uploads that UploadedImage still records for this complaint when the screen
     * opens. afterView fills it and shows the paths in the pending panel.
     */
    public ArrayList<String> uploadedImagesPaths = new ArrayList<>();

    TextView taBack;
    IconTextView tvCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_messages);

        // Every view has to be looked up before afterView runs, because afterView sets text,
        // colours and listeners on them without null checks.
        myToolbar = findViewById(R.id.my_toolbar);

        tvType = findViewById(R.id.tv_type);
        tvComment = findViewById(R.id.tv_comment);
        tvAction = findViewById(R.id.tv_action);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        ll_loading_placeholders = findViewById(R.id.ll_loading_placeholders);

        rlToolBar = findViewById(R.id.actionbar_complaint_messages_rlToolBar);

        complaintDiscussionList = findViewById(R.id.lv_messages);

        pbLoad = findViewById(R.id.activity_complaint_messages_pbLoad);
        pbLoadDiscussion = findViewById(R.id.activity_complaint_messages_pbLoadDiscussion);

        post = findViewById(R.id.post);

        edComment = findViewById(R.id.ed_comment);

        gvPhotoToView = findViewById(R.id.gv_photo_to_view);
        tvAwaitingAction = findViewById(R.id.tvAwaitingAction);

        txtClosedDiscussion = findViewById(R.id.txt_closed_discussion);

        txtComment = findViewById(R.id.txt_comment);

        gvPhotoToSend = findViewById(R.id.gv_photo_to_send);

        llBubble = findViewById(R.id.ll_bubble);
        llCommentToSend = findViewById(R.id.ll_comment_to_send);
        llRetry = findViewById(R.id.ll_retry);
        llProgressBar = findViewById(R.id.ll_progressBar);
        llComplaintAddComment = findViewById(R.id.ll_complaint_add_comment);
        tcaCamera = findViewById(R.id.tca_camera);
        sprNotifyCustomer = findViewById(R.id.spr_notify_customer);

        tvCmpNum = findViewById(R.id.tv_cmp_num);
        taBack = findViewById(R.id.ta_back);
        tvCall = findViewById(R.id.tv_call);

        setSupportActionBar(myToolbar);
        Utils.setHardwareAcceleratedON(getWindow());

        // afterInject must come first, because afterView reads complaint and complaintID, which
        // only afterInject sets.
        afterInject();
        afterView();
    }

    public void afterInject() {
        if (getIntent() != null) {
            // Stays -1 when the extra is missing. Complaint.getComplaintByID is then asked for -1.
            complaintID = getIntent().getIntExtra("complaintID", -1);
            isFromUploadImageService = getIntent().getBooleanExtra("isFromUploadImageService", false);
            // afterView calls methods on complaint straight away, so the intent must carry an ID
            // that resolves to a stored complaint.
            complaint = Complaint.getComplaintByID(complaintID);
        }
    }

    public void afterView() {

        tvCmpNum.setText(complaint.getComplaint_num());
        tvType.setText(complaint.getNew_complaint_status());
        // Removes the upload records that have already finished for this complaint, so the pending
        // panel built at the end of afterView shows only unfinished uploads.
        UploadedImage.deleteFinishedUploadedImagesButNotRefresh(complaintID);
        AllowedBookingStatus allowedBookingStatusByNameAndType =
                MainApplication.getAllowedBookingStatusByNameAndType(
                        complaint.getNew_complaint_status(), "complaint");

        // The colour comes from the AllowedBookingStatus that matches the status name with type
        // "complaint". A null or empty colour falls back to gray. Such a record must exist for
        // every status, and its colour must be a string Color.parseColor accepts, because that
        // call throws on anything else.
        String status;
        if (allowedBookingStatusByNameAndType.getColor() != null && allowedBookingStatusByNameAndType.getColor().length() > 0) {
            status = allowedBookingStatusByNameAndType.getColor();
        } else {
            status = "#afafaf";
        }
        tvComment.setColorClickableText(Color.parseColor(status));
        tvComment.setText(Utils.decodeRequestObjects(complaint.getComment()));
        tvComment.setOnTouchListener(new LinkMovementMethodOverride());
        myToolbar.setBackgroundColor(Color.parseColor(status));
        rlToolBar.setBackgroundColor(Color.parseColor(status));
        Utils.setBackgroundColor(tvAction, Color.parseColor(status));
        // Utils.changeStatusBarColor derives the status bar colour from the toolbar colour.
        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are needed
        // for setStatusBarColor to take effect.
        int color1 = Utils.changeStatusBarColor(Color.parseColor(status));

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color1);

        // The change-status button shows only for statuses other than new, awaiting approval and
        // closed, compared ignoring case. "Awaiting Approval" hides it and shows the resolved
        // notice, "closed" hides it, and any other status string shows it.
        if (!(complaint.getNew_complaint_status()
                .equalsIgnoreCase("new")) &&
                !(complaint.getNew_complaint_status().equalsIgnoreCase("awaiting approval")) &&
                !(complaint.getNew_complaint_status().equalsIgnoreCase("closed"))) {
            tvAction.setVisibility(View.VISIBLE);
            tvAwaitingAction.setVisibility(View.GONE);
        } else {
            tvAction.setVisibility(View.GONE);
            if (complaint.getNew_complaint_status().equalsIgnoreCase("awaiting approval")) {
                tvAwaitingAction.setText(R.string.complaint_resolved_);
                tvAwaitingAction.setVisibility(View.VISIBLE);
            }
        }

        // A closed complaint replaces the compose area with the closed notice. Nothing in this
        // class shows the compose area again.
        if (complaint.getNew_complaint_status().equalsIgnoreCase("closed")) {
            llComplaintAddComment.setVisibility(View.GONE);
            txtClosedDiscussion.setVisibility(View.VISIBLE);
        }


        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Rows are laid out top to bottom. The first page is scrolled to its last item, so the
        // newest messages sit at the bottom.
        complaintDiscussionList.setHasFixedSize(true);
        complaintDiscussionList.setLayoutManager(llm);
        complaintDiscussionList.addOnScrollListener(loadMoreListener = new IEndlessRecyclerView(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Fewer than 15 items in the last page is treated as the end of the thread. For
                // example, a page of 15 requests the next page, while a page of 9 stops further
                // loads. The progress bar stays up until getValue's UI runnable hides it.
                if (allDiscussionBookingTemp.size() >= 15) {
                    pbLoad.setVisibility(View.VISIBLE);
                    getValue(page + 1);
                }
            }
        });

        // The fetch runs on its own thread, so the rest of afterView continues while page 1 loads
        // behind the shimmer placeholders.
        getFirstValue();

        notify_customer.add(getString(R.string.visible_to_staff_and_customer));
        notify_customer.add(getString(R.string.visible_to_staff));

        CustomWrapSpinnerAdapter dataAdapter_visible = new CustomWrapSpinnerAdapter(this, R.layout.simple_spinner_item, notify_customer);
        sprNotifyCustomer.setAdapter(dataAdapter_visible);

        sprNotifyCustomer.setAdapter(dataAdapter_visible);
        // Only position 0 means visible to the customer. Every other position, and the starting
        // value of 0, means staff only.
        sprNotifyCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                isVisableToCustomer = 0;
                if (position == 0) {
                    isVisableToCustomer = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Follows the same rule as onBackPressed: when the screen was opened from the upload
        // service, the dashboard is restarted with a cleared task; otherwise the screen just
        // finishes.
        taBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromUploadImageService){
                    Intent intent = new Intent(ComplaintMessagesActivity.this, ContractorDashBoardNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }
        });

        tvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The restricted-call notification for the booking is sent on every tap that has a booking, before
                // any check below. The call then needs a booking that isn't a job request and that
                // passes Utils.allowCommunication. On Android 6.0 and later it also needs call and
                // microphone permission, and the result of that request comes back through
                // onRequestPermissionsResult.
                try {
                    int bookingId = -1;
                    if (complaint != null && complaint.getBooking() != null) {
                        bookingId = complaint.getBooking().getId();
                        ContactBookingDetailsActivity.sendRestrictedNotification("call", bookingId);
                    }

                    if (complaint != null && complaint.getBooking() != null && !complaint.getBooking().isJob_request()) {
                        if (Utils.allowCommunication(complaint.getBooking())) {
                            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(!CheckAndRequestPermission.hasCallAndMicPermission(ComplaintMessagesActivity.this)) {
                                    CheckAndRequestPermission.requestCallAndMicPermission(ComplaintMessagesActivity.this);
                                }else {
                                    getCustomerContact();
                                }
                            }else {
                                getCustomerContact();
                            }
                        } else {
                            ContactBookingDetailsActivity.showRestrictFieldworkerCommunicationPopup(ComplaintMessagesActivity.this,bookingId);
                        }
                    } else {
                        MsgWrapper.showSnackBar(view,
                                getString(R.string.bookings_in_job_requests_can_not_be_edited));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        tvAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status changes need a connection, and a tap while offline does nothing. Any
                // exception from building or showing the dialog is reported to Crashlytics.
                if (MainApplication.isConnected) {
                    try {
                        ChangeComplaintStatusDialog changeComplaintStatusDialog = ChangeComplaintStatusDialog.newInstance(complaint, false);
                        changeComplaintStatusDialog.show(getSupportFragmentManager(), "ChangeComplaintStatus");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });

        // The visibility spinner follows the keyboard. It hides when the keyboard closes and
        // appears when the keyboard opens. If it is already visible when an open event arrives, it
        // stays only while the comment box holds text.
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            sprNotifyCustomer.setVisibility(View.GONE);
                        } else {
                            if (sprNotifyCustomer.getVisibility() == View.GONE) {
                                sprNotifyCustomer.setVisibility(View.VISIBLE);
                            }else {
                              if(edComment.getText().toString().length() > 0){
                                //if it is open and there is more charachter to edit then do not disappear
                              }else {
                                    sprNotifyCustomer.setVisibility(View.GONE);

                              }
                            }
                        }
                    }
                });

        edComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank text enables Post. For blank text, Post stays enabled only while
                // gvPhotoToView has staged photos, which makes photo-only posts possible; for
                // example, "  " with two staged photos keeps Post visible.
                if (!s.toString().trim().equalsIgnoreCase("")) {
                    post.setVisibility(View.VISIBLE);
                    post.setEnabled(true);
                    post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                } else {
                    // A missing adapter means no photo was ever staged, so that case is treated
                    // the same as zero photos.
                    if (gvPhotoToView.getAdapter() != null) {
                        if (gvPhotoToView.getAdapter().getCount() == 0) {
                            gvPhotoToView.setVisibility(View.GONE);
                            post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.light_gray));
                            post.setEnabled(false);
                            post.setVisibility(View.GONE);
                        } else {
                            post.setVisibility(View.VISIBLE);
                            post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
                            post.setEnabled(true);
                            tcaCamera.setVisibility(View.VISIBLE);

                        }

                    } else {
                        gvPhotoToView.setVisibility(View.GONE);
                        post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.light_gray));
                        post.setEnabled(false);
                        post.setVisibility(View.GONE);
                    }
                }
            }
        });

        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, only the no-connection message is shown, and the text and photos stay
                // staged for the next try.
                Utils.hideMyKeyboard(v);
                if (MainApplication.isConnected) {
                    confirmVisibility();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        tcaCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideMyKeyboard(v);
                // The staged count comes from gvPhotoToView, and it is 0 before any adapter
                // exists. At Constants.PHOTO_LIMIT or above, the maximum-photo dialog is shown
                // instead of the camera.
                int count = 0;
                if (gvPhotoToView != null && gvPhotoToView.getAdapter() != null) {
                    count = gvPhotoToView.getAdapter().getCount();
                }
                if (getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA)) {
                    if (count < Constants.PHOTO_LIMIT) {
                        // Post is enabled before the capture starts, so a photo-only post can be
                        // sent as soon as a photo comes back.
                        post.setEnabled(true);
                        post.setVisibility(View.VISIBLE);

                        post.setTextColor(ContextCompat.getColor(ComplaintMessagesActivity.this, R.color.colorPrimary));
                        requestForCameraPermission();
                    } else {
                        Utils.showMaximumPhotoDialog(ComplaintMessagesActivity.this, Constants.PHOTO_LIMIT);
                    }
                } else {
                    MsgWrapper.MsgDeviceNotSupportCamera();
                }
            }
        });

        // Rebuilds the pending panel from upload records still kept for this complaint, for
        // example when the screen reopens while UploadImageService is working. Only the photos are
        // known here, so the text bubble is hidden.
        List<UploadedImage> uploadedFilesByObjectID = UploadedImage.getUploadedFilesByObjectID(complaintID);
        if (uploadedFilesByObjectID != null && uploadedFilesByObjectID.size() > 0) {
            uploadedImagesPaths = new ArrayList<>();
            for (UploadedImage u : uploadedFilesByObjectID) {
                uploadedImagesPaths.add(u.getImagePath());
            }
            ShowLinearLayoutCommentToSend();
            LocalPhotoViewAdapter localPhotoViewAdapter = new LocalPhotoViewAdapter(uploadedImagesPaths);
            gvPhotoToSend.setAdapter(localPhotoViewAdapter);
            llBubble.setVisibility(View.GONE);
        }
    }

    private void confirmVisibility() {
        try {
            // Both buttons set isVisableToCustomer explicitly, so the choice made here, not the
            // spinner's, is the value addComment sends. Dismissing the dialog any other way sends
            // nothing.
            new AlertDialog.Builder(MainApplication.sLastActivity)
                    .setTitle(getString(R.string.confirm))
                    .setMessage(getString(R.string.confirm_share_comment_with_customer))
                    .setPositiveButton(getString(R.string.share_with_customer).toUpperCase(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isVisableToCustomer = 1;
                                    addComment();
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.hide_from_customer).toUpperCase(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isVisableToCustomer = 0;
                                    addComment();
                                }
                            }
                    )
                    .create()
                    .show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void addComment() {
        try {
            // userName and businessName are the values from the last page or post response, and
            // both are null before the first load finishes.
            discussion = new BookingDiscussionResultObject();
            discussion.setBusiness_name(businessName);
            discussion.setUsername(userName);
            discussion.setIsAudio("0");
            // An empty text field is stored as a single space, so a photo-only post still carries
            // a message. The empty check below tests the raw field, not this stored value.
            if (edComment.getText().toString().equalsIgnoreCase(""))
                discussion.setUser_message(" ");
            else
                discussion.setUser_message(edComment.getText().toString());
            discussion.setAvatar(MainApplication.getLoginUser().getAvatar());
            discussion.setNotifyCustomer(isVisableToCustomer);
            discussion.setCreated(new Date());

            // imagePaths is rebuilt from the gvPhotoToView adapter. This must happen before
            // restAddComment swaps that adapter for an empty one, or the photos would be lost.
            imagePaths = new ArrayList<>();
            imagePaths.clear();
            if (gvPhotoToView.getAdapter() != null && gvPhotoToView.getAdapter().getCount()
                    != 0) {
                for (int i = 0; i < gvPhotoToView.getAdapter().getCount(); i++) {
                    imagePaths.add(gvPhotoToView.getAdapter().getItem(i).toString());
                }
            }
            // Nothing is sent when the text and the photos are both empty. For example, text ""
            // with no photos shows the error and leaves the screen as it was.
            if (edComment.getText().toString().equalsIgnoreCase("") && imagePaths.isEmpty()) {
                MsgWrapper.MsgshowErrorDialog(getString(R.string.Error),
                        getString(R.string.please_enter_comment));
            } else {
                // The order matters. restAddComment clears the compose area, showInViewToSend
                // moves the message and imagePaths into the pending panel, and saveData then sends
                // the message on a worker thread.
                restAddComment();
                showInViewToSend(discussion);
                saveData(discussion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_complaint_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // go_to_booking opens the details of the complaint's booking by its ID, and
        // go_to_complaint opens this complaint's details. Both leave this screen on the back
        // stack.
        switch (item.getItemId()) {
            case R.id
                    .go_to_booking:
                Intent i1 = new Intent(this, BookingDetailesActivityNew.class);
                i1.putExtra("bookingID", complaint.getBooking().getId());
                startActivity(i1);
                return true;

            case R.id
                    .go_to_complaint:
                Intent i2 = new Intent(this, ComplaintDetailsNewActivity.class);
                i2.putExtra("complaintID", complaintID);
                startActivity(i2);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void openCallCustomerDialog(CustomerContact customerContact) {
        try {
            // The callback's onSuccess only shows the no-number snackbar, and onFail does nothing.
            CallToCustomerDialog callToCustomerDialog = new CallToCustomerDialog(new GeneralCallbackString() {
                @Override
                public void onSuccess(String Successcode) {
                    try {
                        MsgWrapper.showSnackBar(myToolbar,
                                getString(R.string.there_is_no_number_for_this_customer));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail() {

                }
            });
            // When the activity is finishing, no dialog is added.
            if (!isFinishing()) {
                Bundle args = new Bundle();
                args.putString("phone1", customerContact.getPhone1());
                args.putString("mobile1", customerContact.getMobile1());
                args.putString("mobile2", customerContact.getMobile2());
                args.putString("mobile3", customerContact.getMobile3());
                args.putInt("customer_id", complaint.getBooking().getCustomer().getId());
                args.putString("customer_Name", customerContact.getFirst_name() + " " + customerContact.getLast_name());
                // An ID of -1 marks the primary customer entry that getCustomerContact builds, and
                // that entry gets the customer's avatar. A stored contact keeps its own ID and
                // gets an empty avatar.
                if (customerContact.getId() == -1) {
                    args.putInt("customer_contact_id", -1);
                    args.putString("customer_avatar", complaint.getBooking().getCustomer().getCustomer_avatar());
                } else {
                    args.putInt("customer_contact_id", customerContact.getId());
                    args.putString("customer_avatar", "");
                }
                // item_id and item_type tie the call to this complaint.
                args.putInt("item_id", complaint.getId());
                args.putString("item_type", "complaint");
                callToCustomerDialog.setArguments(args);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(callToCustomerDialog, this.getClass().getSimpleName());
                // commitAllowingStateLoss lets the dialog be added even after the activity's state
                // has been saved, for example when this runs from a posted permission callback.
                fragmentTransaction.commitAllowingStateLoss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void getCustomerContact() {
        try {
            // names and contacts are built in parallel, so index i in one matches index i in the
            // other. The booking's customer comes first with ID -1, followed by the stored
            // contacts. For example, two stored contacts give three entries and a chooser.
            ArrayList<String> names = new ArrayList<>();
            ArrayList<CustomerContact> contacts = null;
            if (complaint.getBooking().getCustomer() != null) {
                if (complaint.getBooking().getCustomer().getCustomerContacts() != null) {
                    // A new list is made so that inserting the primary entry at index 0 leaves the
                    // customer's own contact list as it was.
                    contacts = new ArrayList<>(complaint.getBooking().getCustomer().getCustomerContacts());
                    for (CustomerContact cc : contacts) {
                        names.add(cc.getFirst_name() + " " + cc.getLast_name());
                    }
                } else {
                    contacts = new ArrayList<>();
                }
                CustomerContact customerContact = new CustomerContact();
                customerContact.setFirst_name(complaint.getBooking().getCustomer().getFirst_name1());
                customerContact.setLast_name(complaint.getBooking().getCustomer().getLast_name1());
                customerContact.setPhone1(complaint.getBooking().getCustomer().getPhone1());
                customerContact.setMobile1(complaint.getBooking().getCustomer().getMobile1());
                customerContact.setMobile2(complaint.getBooking().getCustomer().getMobile2());
                customerContact.setMobile3(complaint.getBooking().getCustomer().getMobile3());
                customerContact.setId(-1);
                contacts.add(0, customerContact);
                names.add(0, complaint.getBooking().getCustomer().getName());
            }

            // A single entry means the customer has no stored contacts, so the call dialog opens
            // straight away without a chooser.
            if (names.size() == 1) {
                if (contacts != null) {
                    openCallCustomerDialog(contacts.get(0));
                }
            } else {
                androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                b.setTitle(getString(R.string.select_customer));
                // A local copy is needed because the listener class can only capture effectively
                // final variables, and contacts was reassigned above.
                ArrayList<CustomerContact> finalContacts = contacts;
                b.setAdapter(new ArrayAdapter<>(MainApplication.sLastActivity,
                        R.layout.simple_selectable_list_item, names), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalContacts != null) {
                            openCallCustomerDialog(finalContacts.get(which));
                        }
                        dialog.dismiss();
                    }
                });

                b.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void getFirstValue() {
        // The shimmer placeholders stay up until setFirstValue hides them.
        mShimmerViewContainer.startShimmerAnimation();
        ll_loading_placeholders.setVisibility(View.VISIBLE);
        // The RequestWrapper call blocks, so it runs on its own thread. Exceptions there are only
        // printed, and then setFirstValue is not reached.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BookingDiscussionResponse bookingDiscussionResponse = RequestWrapper.getDiscussionBookingByPageNumber(complaintID, "complaint", 1);
                    setFirstValue(bookingDiscussionResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * A null response only hides the placeholders. Otherwise the page is appended and the whole
     * list is reversed, so callers must clear allDiscussionBooking first, as onResume does, or
     * earlier messages would be reordered too. For example, a page [m3, m2, m1] gives [m1, m2,
     * m3], and the view scrolls to index 2.
     */
    public void setFirstValue(final BookingDiscussionResponse bookingDiscussionResponse) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mShimmerViewContainer.useDefaults();
                        ll_loading_placeholders.setVisibility(View.GONE);
                        allDiscussionBookingTemp.clear();
                        if (bookingDiscussionResponse != null) {
                            allDiscussionBookingTemp = bookingDiscussionResponse.getResult();
                            if (allDiscussionBookingTemp == null) {
                                allDiscussionBookingTemp = new ArrayList<>();
                            }
                            // allDiscussionBookingTemp keeps the page as returned, unreversed.
                            // Only its size is used afterwards, by onLoadMore.
                            allDiscussionBooking.addAll(allDiscussionBookingTemp);
                            allDiscussionBooking = reverseList(allDiscussionBooking);
                            userName = bookingDiscussionResponse.getUsername();
                            businessName = bookingDiscussionResponse.getBusiness_name();
                            if (allDiscussionBookingTemp == null) {
                                allDiscussionBookingTemp = new ArrayList<>();
                            }
                            // reverseList returns a new list, so a new adapter is built on it here
                            // instead of notifying the old one.
                            complaintDiscussionAdapter = new DiscussionViewAdapter(ComplaintMessagesActivity.this, allDiscussionBooking, complaintID, complaint.getNew_complaint_status(), "complaint");
                            complaintDiscussionList.setAdapter(complaintDiscussionAdapter);
                            complaintDiscussionList.post(new Runnable() {
                                @Override
                                public void run() {
                                    complaintDiscussionList.getLayoutManager().scrollToPosition(allDiscussionBooking.size() - 1);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * The request runs on this worker thread, and the list change and the adapter swap run on the
     * UI thread. A failed request hides the progress bar, and the next scroll asks for the page again.
     */
    public void getValue(final int page) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<BookingDiscussionResultObject> lastPage = new ArrayList<>(allDiscussionBookingTemp);
                try {
                    BookingDiscussionResponse bookingDiscussionResponse = RequestWrapper.getDiscussionBookingByPageNumber(complaintID, "complaint", page);
                    allDiscussionBookingTemp.clear();
                    if (bookingDiscussionResponse != null) {
                        allDiscussionBookingTemp = bookingDiscussionResponse.getResult();
                        // The page is reversed and inserted at index 0, so older messages go above
                        // the ones already loaded. For example, with 15 messages loaded and 15
                        // fetched, the new ones take indexes 0 to 14, and scrolling to 15 keeps
                        // the previously top message in view.
                        allDiscussionBookingTemp = reverseList(allDiscussionBookingTemp);
                        final List<BookingDiscussionResultObject> olderPage = allDiscussionBookingTemp;
                        userName = bookingDiscussionResponse.getUsername();
                        businessName = bookingDiscussionResponse.getBusiness_name();
                        if (allDiscussionBookingTemp == null) {
                            allDiscussionBookingTemp = new ArrayList<>();
                        }
                        if (MainApplication.sLastActivity != null)
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    allDiscussionBooking.addAll(0, olderPage);
                                    complaintDiscussionAdapter = new DiscussionViewAdapter(ComplaintMessagesActivity.this, allDiscussionBooking, complaintID, complaint.getNew_complaint_status(), "complaint");
                                    complaintDiscussionList.setAdapter(complaintDiscussionAdapter);
                                    complaintDiscussionList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (allDiscussionBookingTemp != null && allDiscussionBookingTemp.size() > 0)
                                                complaintDiscussionList.getLayoutManager().scrollToPosition(allDiscussionBookingTemp.size());
                                            else
                                                complaintDiscussionList.getLayoutManager().scrollToPosition(0);
                                        }
                                    });
                                    pbLoad.setVisibility(View.GONE);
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
        });
        thread.start();
    }

    private void onPageFailed(final List<BookingDiscussionResultObject> lastPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                allDiscussionBookingTemp = lastPage;
                loadMoreListener.loadFailed();
                pbLoad.setVisibility(View.GONE);
            }
        });
    }

    public void saveData(final BookingDiscussionResultObject discussion) {
        // The send runs on its own thread because both the RequestWrapper call and the service
        // start happen here. Each outcome reaches the UI through runnables posted on
        // MainApplication.sLastActivity.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Date> lastDiscussionMessageTime = new ArrayList<>();
                    AddDiscussionResponse addDiscussionResponse;
                    // A post with photos is handed to UploadImageService as a foreground service,
                    // together with a copy of the paths, location 3, the discussion, the type and
                    // the complaint ID. No response is handled here; the pending panel stays until
                    // onResume sees the service's upload records.
                    if (imagePaths != null && imagePaths.size() > 0) {
                        Intent uploadServiceIntent = new Intent(MainApplication.sLastActivity, UploadImageService.class);
                        ArrayList<String> copyImagePaths = new ArrayList<>();
                        copyImagePaths.addAll(imagePaths);
                        uploadServiceIntent.putExtra("imagePaths", copyImagePaths);
                        uploadServiceIntent.putExtra("UploadImageLocation", 3);
                        uploadServiceIntent.putExtra("discussion", discussion);
                        uploadServiceIntent.putExtra("type", "complaint");
                        uploadServiceIntent.putExtra("complaintID", complaintID);
                        ContextCompat.startForegroundService(MainApplication.sLastActivity, uploadServiceIntent);

                    } else {
                        // A text-only post is sent synchronously with an empty JSON image array.
                        addDiscussionResponse = RequestWrapper.addDiscussion(complaintID, "complaint", discussion, new JSONArray(), null);
                        if (addDiscussionResponse != null) {
                            switch (addDiscussionResponse.getType()) {
                                case success:
                                    if (addDiscussionResponse != null && addDiscussionResponse.getDiscussion() != null) {
                                        // The server's copy of the message, not the local one, is
                                        // appended and the adapter then notified on the UI
                                        // thread.
                                        final BookingDiscussionResultObject addedDiscussion = addDiscussionResponse.getDiscussion();
                                        userName = addDiscussionResponse.getDiscussion().getUsername();
                                        businessName = addDiscussionResponse.getDiscussion().getBusiness_name();
                                        if (MainApplication.sLastActivity != null) {
                                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        allDiscussionBooking.add(addedDiscussion);
                                                        complaintDiscussionAdapter.notifyDataSetChanged();
                                                        complaintDiscussionList.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                complaintDiscussionList.getLayoutManager().scrollToPosition(allDiscussionBooking.size() - 1);
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Runs on every success, even when the response carries no
                                    // discussion, so the text bubble always clears after a
                                    // successful send.
                                    HideTextCommentToSend();

                                    // The SMS offer appears only for posts visible to the customer
                                    // whose message isn't blank, and only when the customer ID is
                                    // non-zero and mobile1 isn't empty. A photo-only post stores "
                                    // " and so never triggers it.
                                    if (isVisableToCustomer == 1) {
                                        if (discussion.getUser_message() != null && !discussion.getUser_message().trim().equalsIgnoreCase(""))
                                            if (MainApplication.sLastActivity != null)
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            if (complaint != null) {
                                                                if(complaint.getBooking() != null){
                                                                    if(complaint.getBooking().getCustomer() != null) {
                                                                        int customerId = complaint.getBooking().getCustomer().getId();
                                                                        String customerPhone = complaint.getBooking().getCustomer().getMobile1();
                                                                        if (customerId != 0 && customerPhone != null && !customerPhone.equalsIgnoreCase("")) {
                                                                            SmsToCustomerFromDiscussion smsToCustomerFromDiscussion =
                                                                                    SmsToCustomerFromDiscussion.newInstance(complaint.getBooking().getId(), customerId, customerPhone, discussion.getUser_message());
                                                                            smsToCustomerFromDiscussion.show(MainApplication.sLastActivity.getSupportFragmentManager(), "SmsToCustomerFromDiscussion");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                        }

                                                    }
                                                });
                                    }
                                    break;

                                // An error response, a null response and an exception all end the
                                // same way: the post shows as a failed entry with an empty image
                                // list and request number -2.
                                case error:
                                    if (addDiscussionResponse != null) {
                                        ShowLinearLayoutRetryCommentToSend(discussion, new ArrayList<String>(), complaintID, -2);
                                    }
                                    break;
                            }
                        } else {
                            ShowLinearLayoutRetryCommentToSend(discussion, new ArrayList<String>(), complaintID, -2);
                        }
                    }


                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    ShowLinearLayoutRetryCommentToSend(discussion, new ArrayList<String>(), complaintID, -2);
                }
            }
        });
        thread.start();
    }

    public void ShowLinearLayoutRetryCommentToSend(final BookingDiscussionResultObject complaintDiscussionObject, final ArrayList<String> tempImageList, final int tempComplaintID, final int tempRequestNumber) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (complaintDiscussionObject != null) {
                            complaintDiscussionObject.setRequestSend(false);
                            complaintDiscussionObject.setTempImageList(tempImageList);
                            ArrayList<BookingDiscussionImageResultObject> tempBookingDiscussionImageResults = new ArrayList<>();
                            if (tempImageList != null && tempImageList.size() > 0) {

                                for (int i = 0; i < tempImageList.size(); i++) {
                                    BookingDiscussionImageResultObject bookingDiscussionImageResultObject = new BookingDiscussionImageResultObject();
                                    bookingDiscussionImageResultObject.setThumbnail_path("file://" + tempImageList.get(i));
                                    bookingDiscussionImageResultObject.setLarge_path("file://" + tempImageList.get(i));
                                    bookingDiscussionImageResultObject.setOriginal_path("file://" + tempImageList.get(i));
                                    bookingDiscussionImageResultObject.setCompressed_path("file://" + tempImageList.get(i));
                                    tempBookingDiscussionImageResults.add(bookingDiscussionImageResultObject);
                                }
                            }
                            complaintDiscussionObject.setImages(tempBookingDiscussionImageResults);
                            allDiscussionBooking.add(complaintDiscussionObject);
                            userName = complaintDiscussionObject.getUsername();
                            businessName = complaintDiscussionObject.getBusiness_name();
                            // The adapter is null until the first page has arrived. In that case
                            // the entry is added to the list but not displayed yet.
                            if (complaintDiscussionAdapter != null) {
                                complaintDiscussionAdapter.notifyDataSetChanged();
                                complaintDiscussionList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        complaintDiscussionList.getLayoutManager().scrollToPosition(allDiscussionBooking.size() - 1);
                                    }
                                });
                            }

                            ArrayList<String> localImagesLists = new ArrayList<>();
                            if (gvPhotoToSend.getAdapter() != null && gvPhotoToSend.getAdapter().getCount() != 0) {
                                for (int i = 0; i < gvPhotoToSend.getAdapter().getCount(); i++) {
                                    localImagesLists.add(gvPhotoToSend.getAdapter().getItem(i).toString());
                                }
                            }

                            // Paths are removed only when both lists are non-empty. For example,
                            // pending [a, b, c] minus failed [b] leaves [a, b → a, c].
                            if (localImagesLists.size() > 0 && tempImageList != null && tempImageList.size() > 0) {
                                localImagesLists.removeAll(tempImageList);
                                LocalPhotoViewAdapter localPhotoViewAdapter = new LocalPhotoViewAdapter(localImagesLists);
                                gvPhotoToSend.setAdapter(localPhotoViewAdapter);

                            }
                            // Deletes the upload records for this complaint and request number, so
                            // onResume won't process this post again.
                            UploadedImage.deleteUploadedImagesByObjectID(tempComplaintID, tempRequestNumber);
                            // Once no pending photo remains, the pending panel hides and the
                            // compose area resets.
                            if (localImagesLists.size() <= 0) {
                                HideLinearLayoutCommentToSend();
                                restComment();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Hides the pending panel and the retry row but leaves the progress bar visible. It posts to
     * the UI thread, so workers can call it.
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
     * Hides the text bubble after a send. The progress bar stays visible while the pending grid
     * still lists photos from other posts.
     */
    public void HideTextCommentToSend() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        llBubble.setVisibility(View.GONE);
                        if (gvPhotoToSend != null && gvPhotoToSend.getAdapter().getCount() > 0) {
                            llProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            llProgressBar.setVisibility(View.GONE);
                        }
                        llRetry.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Must run on the UI thread; addComment calls it from a click. An empty adapter is set instead
     * of none, so later getCount calls return 0.
     */
    public void restAddComment() {
        gvPhotoToView.setVisibility(View.GONE);
        edComment.setText("");
        ImageItemUploadInsuranceAdapter imageItemAdapter = new ImageItemUploadInsuranceAdapter
                (this, new ArrayList<String>());
        gvPhotoToView.setAdapter(imageItemAdapter);
        post.setVisibility(View.GONE);
        post.setEnabled(false);
        post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.light_gray));
    }

    /**
     * Post stays enabled while photos are staged in gvPhotoToView. In every case the text and the
     * pending grid are cleared.
     */
    public void restComment() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (gvPhotoToView != null && gvPhotoToView.getAdapter() != null
                                && gvPhotoToView.getAdapter().getCount() > 0) {
                            post.setEnabled(true);
                        } else {
                            post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.light_gray));
                            post.setEnabled(false);
                            post.setVisibility(View.GONE);
                        }
                        edComment.setText("");
                        LocalPhotoViewAdapter localPhotoViewAdapter = new LocalPhotoViewAdapter(new ArrayList<String>());
                        gvPhotoToSend.setAdapter(localPhotoViewAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * The new photos are appended to those already pending. For example, two pending plus three
     * new shows five.
     */
    public void showInViewToSend(BookingDiscussionResultObject discussion) {
        ShowLinearLayoutCommentToSend();
        txtComment.setText(discussion.getUser_message());

        ArrayList<String> localImagesList = new ArrayList<>();
        if (gvPhotoToSend != null && gvPhotoToSend.getAdapter() != null
                && gvPhotoToSend.getAdapter().getCount() != 0) {
            for (int i = 0; i < gvPhotoToSend.getAdapter().getCount(); i++) {
                localImagesList.add(gvPhotoToSend.getAdapter().getItem(i).toString());
            }
        }
        localImagesList.addAll(imagePaths);
        LocalPhotoViewAdapter localPhotoViewAdapter = new LocalPhotoViewAdapter(localImagesList);
        gvPhotoToSend.setAdapter(localPhotoViewAdapter);
        // A message of " " trims to empty, so a photo-only post hides the text bubble.
        if (discussion.getUser_message().trim().equalsIgnoreCase("")) {
            llBubble.setVisibility(View.GONE);

        } else {
            llBubble.setVisibility(View.VISIBLE);

        }
    }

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
     * Returns a new list and leaves the input as it was. For example, [a, b, c] becomes [c, b, a],
     * and an empty list gives an empty list.
     */
    private List<BookingDiscussionResultObject> reverseList(List<BookingDiscussionResultObject> myList) {
        List<BookingDiscussionResultObject> invertedList = new ArrayList<>();
        for (int i = myList.size() - 1; i >= 0; i--) {
            invertedList.add(myList.get(i));
        }
        return invertedList;
    }

    // deletes a discussion comment on the server and removes it from the list on success
    public void deleteDiscussion(final BookingDiscussionResultObject discussion, DialogDiscussionConfirmDelete dialogDiscussionConfirmDelete) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // While the request runs, the confirm dialog shows a ring in place of its OK
                    // button. The form carries the complaint discussion type and the discussion ID
                    // as text.
                    MsgWrapper.showRingProgress(dialogDiscussionConfirmDelete.pb_confirm,dialogDiscussionConfirmDelete.tvOk);
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    formBodyBuilder.add("type", Utils.DiscussionType.complaint.toString());
                    formBodyBuilder.add("discussion_id", discussion.getDiscussion_id() + "");

                    DeleteDiscussionResponse deleteDiscussionResponse = RequestWrapper.deleteDiscussion(formBodyBuilder);
                    // Success needs a response that is non-null, authorized and with a true
                    // result. Anything else shows the error dialog and leaves the thread as it
                    // was.
                    if (deleteDiscussionResponse != null && deleteDiscussionResponse.getAuthrezed() && deleteDiscussionResponse.getResult()) {
                        deleteFromTheList(discussion);
                    } else {
                        MsgWrapper.MsgshowErrorDialog(getString(R.string.Error),
                                getString(R.string.failed_to_delete_comment));
                    }

                    // Runs after both outcomes, so the dialog closes whether or not the delete
                    // worked.
                    dismissRingProgress(dialogDiscussionConfirmDelete);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Restores the OK button and hides the ring. The finally block still dismisses the dialog if
     * touching those views throws.
     */
    private void dismissRingProgress(DialogDiscussionConfirmDelete dialogDiscussionConfirmDelete) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialogDiscussionConfirmDelete.tvOk.setVisibility(View.VISIBLE);
                        dialogDiscussionConfirmDelete.pb_confirm.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (dialogDiscussionConfirmDelete != null)
                            dialogDiscussionConfirmDelete.dismiss();
                    }
                }
            });
        }
    }

    /**
     * List.remove(Object) takes out the first element equal to the given discussion, and the list
     * is left as it was when there is no match. The adapter is notified either way.
     */
    public void deleteFromTheList(final BookingDiscussionResultObject discussion) {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (allDiscussionBooking != null)
                            allDiscussionBooking.remove(discussion);
                        complaintDiscussionAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    @Override
    public void Delete(BookingDiscussionResultObject discussionResultObject, DialogDiscussionConfirmDelete dialogDiscussionConfirmDelete) {
        // Forwards to deleteDiscussion.
        deleteDiscussion(discussionResultObject, dialogDiscussionConfirmDelete);
    }

    @Override
    public void RefreshReplyDiscussion(final AddReplyBookingDiscussion reply, final int item_position) {
        if (reply != null) {
            try {
                // item_position must be a valid index into allDiscussionBooking; an index out of
                // range is caught and reported to Crashlytics. A new reply goes to index 0, so the
                // newest reply comes first.
                if (allDiscussionBooking.get(item_position).getReplies() == null) {
                    ArrayList<ReplyDiscussionResponse> replyDiscussionResponseArrayList = new ArrayList<>();
                    replyDiscussionResponseArrayList.add(reply.getReplyDiscussionResponse());
                    allDiscussionBooking.get(item_position).setReplies(replyDiscussionResponseArrayList);
                } else {
                    allDiscussionBooking.get(item_position).getReplies().add(0, reply.getReplyDiscussionResponse());
                }
                userName = reply.getReplyDiscussionResponse().getUsername();
                (ComplaintMessagesActivity.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (complaintDiscussionAdapter != null) {
                            complaintDiscussionAdapter.notifyDataSetChanged();
                        } else {
                            // The adapter can be null when a reply arrives before the first page
                            // does, so it is built here on the current list.
                            complaintDiscussionAdapter = new DiscussionViewAdapter(ComplaintMessagesActivity.this, allDiscussionBooking, complaintID, complaint.getNew_complaint_status(), "complaint");
                            complaintDiscussionList.setAdapter(complaintDiscussionAdapter);
                        }
                        complaintDiscussionList.post(new Runnable() {
                            @Override
                            public void run() {
                                complaintDiscussionList.getLayoutManager().scrollToPosition(item_position);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    public void requestForCameraPermission() {
        // From Android 6.0 on, the camera and storage permissions are checked first; older
        // versions grant them at install, so the camera launches straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CheckAndRequestPermission.hasPermissions(ComplaintMessagesActivity.this, CheckAndRequestPermission.getCameraAndStoragePermissions())) {
                CheckAndRequestPermission.requestCameraAndStoragePermission(ComplaintMessagesActivity.this);
            } else {
                launch();
            }
        } else {//android under android 6.0
            launch();
        }
    }

    private void launch() {
        // 368 is the request code that onActivityResult matches. The number of photos already
        // staged is passed as the selected image size.
        AnncaConfiguration.Builder launchBuilder = new AnncaConfiguration.Builder(this, 368);
        launchBuilder.setMediaAction(101);
        launchBuilder.setMediaResultBehaviour(1);
        int imageCounter = 0;
        if (gvPhotoToView != null && gvPhotoToView.getAdapter() != null) {
            imageCounter = gvPhotoToView.getAdapter().getCount();
        }
        launchBuilder.setSelectedImageSize(imageCounter);
        new Annca(launchBuilder.build(), false, false).launchCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 8 launches the camera once nothing was denied. Code 10 reruns
            // getCustomerContact, posted to the toolbar so it runs after this callback returns.
            // After a denial, the settings dialog appears only when "never ask again" was chosen;
            // otherwise nothing happens.
            case 8:
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    //there is no permission denied,so grant permission
                    launch();
                } else {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, ComplaintMessagesActivity.this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(
                                ComplaintMessagesActivity.this,
                                CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions()
                        );
                    }
                }
                break;
            case 10:
                if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    myToolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            getCustomerContact();
                        }
                    });


                } else {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, ComplaintMessagesActivity.this)) {
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(ComplaintMessagesActivity.this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_call_phone_access_click_on_setting));
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only requestCode and the presence of data decide what happens here. A single
        // "file_path_arg" path wins over the "images" list. Results are appended to the photos the
        // grid stages; addComment rebuilds imagePaths from that grid when a post is made.
        // For example, two staged photos plus one capture shows three.
        if (requestCode == 368 && data != null) {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; gvPhotoToView.getAdapter() != null && i < gvPhotoToView.getAdapter().getCount(); i++)
                strings.add(gvPhotoToView.getAdapter().getItem(i).toString());
            String resultPath = data.getStringExtra(
                    "file_path_arg"
            );

            if (resultPath != null && resultPath.length() > 0) {
                strings.add(resultPath);
            } else {
                ArrayList<String> resultImages = data.getStringArrayListExtra("images");
                if (resultImages != null && resultImages.size() > 0) {
                    strings.addAll(resultImages);
                }
            }

            ImageItemUploadInsuranceAdapter imageItemAdapter = new ImageItemUploadInsuranceAdapter
                    (ComplaintMessagesActivity.this, strings);
            gvPhotoToView.setAdapter(imageItemAdapter);

            gvPhotoToView.setVisibility(View.VISIBLE);
            post.setVisibility(View.VISIBLE);
            post.setEnabled(true);
            post.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary));
        }
    }

    @Override
    public void RefreshComplaint(Complaint complaint) {
        // Stores the updated complaint, then repeats afterView's colour, status-bar and visibility
        // rules for it.
        this.complaint = complaint;
        AllowedBookingStatus allowedBookingStatusByNameAndType =
                MainApplication.getAllowedBookingStatusByNameAndType(
                        complaint.getNew_complaint_status(), "complaint");

        String complaintStatusColor;
        if (allowedBookingStatusByNameAndType.getColor() != null && allowedBookingStatusByNameAndType.getColor().length() > 0) {
            complaintStatusColor = allowedBookingStatusByNameAndType.getColor();
        } else {
            complaintStatusColor = "#afafaf";
        }
        rlToolBar.setBackgroundColor(Color.parseColor(complaintStatusColor));
        myToolbar.setBackgroundColor(Color.parseColor(complaintStatusColor));
        Utils.setBackgroundColor(tvAction, Color.parseColor(complaintStatusColor));

        int color = Utils.changeStatusBarColor(Color.parseColor(complaintStatusColor));

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);


        tvCmpNum.setText(complaint.getComplaint_num());
        tvType.setText(complaint.getNew_complaint_status());
        tvComment.setColorClickableText(Color.parseColor(complaintStatusColor));
        tvComment.setText(Utils.decodeRequestObjects(complaint.getComment()));
        if (!(complaint.getNew_complaint_status().equalsIgnoreCase("new")) &&
                !(complaint.getNew_complaint_status().equalsIgnoreCase("awaiting approval")) &&
                !(complaint.getNew_complaint_status().equalsIgnoreCase("closed"))) {
            tvAction.setVisibility(View.VISIBLE);
            tvAwaitingAction.setVisibility(View.GONE);
        } else {
            tvAction.setVisibility(View.GONE);
            if (complaint.getNew_complaint_status().equalsIgnoreCase("awaiting approval")) {
                tvAwaitingAction.setText(R.string.complaint_resolved_);
                tvAwaitingAction.setVisibility(View.VISIBLE);
            }
        }

        // A closed complaint hides the compose area here too. A change from closed to another
        // status doesn't show it again.
        if (complaint.getNew_complaint_status().equalsIgnoreCase("closed")) {
            llComplaintAddComment.setVisibility(View.GONE);
            txtClosedDiscussion.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back arrow. super.onBackPressed then runs after either branch.
        if (isFromUploadImageService){
            Intent intent = new Intent(ComplaintMessagesActivity.this, ContractorDashBoardNew.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records for uploads that the service has finished but this screen hasn't shown yet. When
        // there are any and the device is online, the thread reloads from page 1, after clearing
        // the list so setFirstValue's reversal starts clean.
        List<UploadedImage> uploadedImages = UploadedImage.getUploadedObjectNotRefresh(complaintID);
        if (uploadedImages != null && uploadedImages.size() > 0) {
            if (MainApplication.isConnected) {
                allDiscussionBooking.clear();
                userName = "";
                businessName = "";

                getFirstValue();
            }

            //filter images
            ArrayList<String> localImagesList = new ArrayList<>();
            ArrayList<String> tempImageList = new ArrayList<>();
            if (gvPhotoToSend.getAdapter() != null && gvPhotoToSend.getAdapter().getCount() != 0) {
                for (int i = 0; i < gvPhotoToSend.getAdapter().getCount(); i++) {
                    localImagesList.add(gvPhotoToSend.getAdapter().getItem(i).toString());
                }
            }
            for (int i = 0; i < uploadedImages.size(); i++) {
                // Only records marked "0" for audio count as photos, and only those paths are
                // removed from the pending grid.
                if (uploadedImages.get(i).getIsAudio().equals("0"))
                    tempImageList.add(uploadedImages.get(i).getImagePath());
            }

            if (localImagesList.size() > 0 && tempImageList.size() > 0) {
                localImagesList.removeAll(tempImageList);
                LocalPhotoViewAdapter localPhotoViewAdapter = new LocalPhotoViewAdapter(localImagesList);
                gvPhotoToSend.setAdapter(localPhotoViewAdapter);
            }

            // Deletes the handled records with the argument 1, so the next onResume doesn't repeat
            // this.
            UploadedImage.deleteUploadedImagesNotRefresh(complaintID, 1);

            // When no pending photo remains, the pending panel hides and the compose area resets.
            if (localImagesList.size() <= 0) {
                HideLinearLayoutCommentToSend();
                restComment();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this complaint's finished upload records as the screen goes away. Unfinished ones
        // stay, so the pending panel can be rebuilt on reopening.
        UploadedImage.deleteFinishedUploadedImagesButNotRefresh(complaintID);
    }

    /**
     * These overrides satisfy the interfaces and do nothing; this screen handles only
     * BookingDiscussionResultObject messages and AddReplyBookingDiscussion replies.
     */
    @Override
    public void Delete(ContractorDiscussion discussionResultObject, DialogDiscussionConfirmDelete dialogDiscussionConfirmDelete) {
    }

    @Override
    public void RefreshReplyDiscussion(ContractorDiscussion reply, int item_position) {
    }

    @Override
    public void RefreshReplyDiscussion(BookingDiscussionResponse reply) {
    }
}

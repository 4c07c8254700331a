/*
 * Runs the three-step wizard a worker uses to close out a booking visit: a finish-time step, a
 * services-and-products step and an optional after-photo and question step. Each step is swapped
 * into one frame and advanced by a single Next/Done button, whose meaning depends on the
 * isFinishTime step marker. The status spinner validates a newly chosen booking status, restyles
 * the screen and reloads the check-out questions on a background thread. Done on the last step
 * runs doneProcess, then checkTotalServiceVisitsTimeWithActualVisitTime, saveToDatabase and
 * checkOutAndFinishJob, in that order. Online, sendToServer posts a JSON booking payload and then
 * the visit job status, answers and question images follow; offline, the status and answers are
 * stored locally. Subworkers skip the local booking edits and send only the check-out and job
 * status.
 */
package au.jallemex.app.activity.bookingDetails;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllPropertyType;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingAttendancee;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.BookingServiceProducts;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.BookingTodayScheduledVisitJobStatus;
import au.jallemex.app.db.table.ContractorServices;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.ServiceAttribute;
import au.jallemex.app.db.table.ServiceAttributeValue;
import au.jallemex.app.db.table.ServicesProducts;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.AddEditNoteDialog;
import au.jallemex.app.dialog.bookingdetailsdialogs.FailedJobBookingDetailsDialog;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.fragment.bookingdetials.finishJob.FinishTimeBookingDetailsFragment;
import au.jallemex.app.fragment.bookingdetials.finishJob.ServicesBookingDetailsFragment;
import au.jallemex.app.fragment.bookingdetials.startJob.BeforePhotoBookingDetailsFragment;
import au.jallemex.app.interfaces.FinishJobCallBack;
import au.jallemex.app.interfaces.GeneralCallbackString;
import au.jallemex.app.models.ImageRequestObject;
import au.jallemex.app.receiver.FinishJobAlarmReceiver;
import au.jallemex.app.service.GPSTracker;
import au.jallemex.app.service.TrackingServiceNew;
import au.jallemex.app.service.UploadImageService;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects intent extras "booking_id", "booking_multi_id", "is_base", "Status",
 * "showDiffrentTimePopUp" and "cancelable". FinishJobCallBack lets the services fragment hand
 * control back through openEditServices. On success the activity returns RESULT_OK with the
 * booking id to its caller.
 */
public class FinishJobBookingDetailsActivity extends BaseActivity implements FinishJobCallBack {

    private static final String TAG = "FinishJobActivity";
    /**
     * Request code for EditServiceActivity, matched first in onActivityResult. It has to stay
     * different from 200 and 6666, which are forwarded to the photo fragment instead.
     */
    private static final int EDIT_SERVICE_REQUEST_CODE = 3001;
    public TextView tvNext, tv_calculate, tv_done, tv_save;
    Toolbar my_toolbar;
    View v_show_tool_bar;
    ProgressBar pb_save, pb_done, pb_add_save;
    FrameLayout snackbar;
    /**
     * Current status name. It starts from the "Status" extra and is overwritten each time the
     * spinner selects an item. It picks the colours and filters the check-out questions, chooses
     * the fee and note branches in doneProcess, and is stored upper-cased on the booking in
     * saveToDatabase.
     */
    String Status = "";
    RelativeLayout llBack, ll_back_add_service;
    String selectedStatusFromDialog;
    private Booking booking;
    private BookingMultipleDays bookingMultipleDays;
    Spinner statusSpinner;
    /**
     * When true, and the visit's service is charged by time, finishing first compares the actual
     * attended time with the reserved visit time and offers to change the service quantity.
     */
    boolean showDiffrentTimePopUp;
    boolean is_base;
    /**
     * Set by showProgress and cleared by dismissProgress. While it is true, back navigation shows
     * "please wait" and sendToServer returns at once, so the booking is not posted twice.
     */
    boolean isSaving = false;
    /**
     * When false, the back arrow and back on the first step refuse to leave and tell the user
     * every step is required, instead of offering the exit dialog.
     */
    boolean cancelable = true;
    private TextView tv_step_three, tv_step_two, tv_step_one;
    View view_three;
    private ViewGroup action_bar_finish_job;
    private LinearLayout action_bar_finish_job_add_service;

    /**
     * startCalendar and endCalendar come from the finish-time fragment and bound the follow-up
     * visit that saveToDatabase may create. finishTime is refreshed on every Next click.
     */
    private Calendar finishTime, startCalendar, endCalendar;
    /**
     * gst and isGSTUpdated are copied out of the services fragment whenever that step is left.
     * They are handed back to it when it is shown again, and gst is written to the booking as its
     * VAT percentage.
     */
    private float gst;
    private boolean isGSTUpdated;
    private String note;

    private ServicesBookingDetailsFragment servicesFragment;
    private FinishTimeBookingDetailsFragment finishTimeFragment;
    private BeforePhotoBookingDetailsFragment afterPhotoFragment;
    /**
     * index is the spinner position of the status the screen opened with. Each rejected status
     * choice calls setSelection(index) to put the spinner back.
     */
    int booking_id, booking_multi_id, index;
    /**
     * Services queued for deletion. saveToDatabase deletes every entry from the local store before
     * it writes the booking.
     */
    private ArrayList<BookingService> bookingServiceDeletedArrayList = new ArrayList<>();
    /**
     * Values for isFinishTime. onBackPressed sends the add-service, edit-service and upload-photo
     * steps back to the services step, and the services step back to the finish-time step.
     */
    final int FINISH_TIME_FRAGMENT = 1, SERVICE_PRODUCT_FRAGMENT = 2, ADD_SERVICE_FRAGMENT = 3, EDIT_SERVICE_FRAGMENT = 4, UPLOAD_PHOTO_FRAGMENT = 5;
    /**
     * Current wizard step. It starts at the finish-time step and each open*Fragment method sets
     * it. The Next button and onBackPressed switch on it.
     */
    private int isFinishTime = FINISH_TIME_FRAGMENT;
    /**
     * Check-out questions for the current status and visit service. prepareFormsWithQuestions
     * replaces the list on a background thread, so code that runs right after the load starts
     * still sees the earlier list, which is empty on first open.
     */
    public ArrayList<UpdateBookingQuestions> mQuestions = new ArrayList<>();
    /**
     * Saved answers keyed by question id, so a second answer for the same question replaces the
     * first. updateBookingAnswerList is rebuilt from the map's values after every put.
     */
    public HashMap<Integer, UpdateBookingAnswer> updateBookingAnswerHashMap = new HashMap<>();
    public List<UpdateBookingAnswer> updateBookingAnswerList = new ArrayList<>();
    /**
     * Ids, as strings, of questions flagged mandatory and of questions that need photos.
     * doneProcess will not finish while either list has entries. Both lists are only refilled on
     * the UI thread.
     */
    public ArrayList<String> mandatoryQuestions = new ArrayList<>();
    public ArrayList<String> requirePhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_job);
        my_toolbar = findViewById(R.id.my_toolbar);
        v_show_tool_bar = findViewById(R.id.v_show_tool_bar);
        pb_save = findViewById(R.id.pb_save);
        snackbar = findViewById(R.id.snakbar);
        llBack = findViewById(R.id.ll_back);
        ll_back_add_service = findViewById(R.id.ll_back_add_service);
        action_bar_finish_job_add_service = findViewById(R.id.action_bar_finish_job_add_service);
        action_bar_finish_job = findViewById(R.id.action_bar_finish_job);
        tvNext = findViewById(R.id.tv_next);
        tv_save = findViewById(R.id.tv_save);
        tv_calculate = findViewById(R.id.tv_calculate);
        pb_add_save = findViewById(R.id.pb_add_save);
        tv_step_one = findViewById(R.id.tv_step_one);
        tv_step_two = findViewById(R.id.tv_step_two);
        tv_step_three = findViewById(R.id.tv_step_three);
        view_three = findViewById(R.id.view_three);
        tv_done = findViewById(R.id.tv_done);
        pb_done = findViewById(R.id.pb_done);
        setSupportActionBar(my_toolbar);
        Utils.setHardwareAcceleratedON(getWindow());
        afterInject();
        if (booking == null) {
            return;
        }
        afterViews();
    }

    /**
     * Missing extras fall back to -1 for both ids and false for the flags; cancelable falls back
     * to true. The visit is looked up only when the booking exists. Any exception is printed and
     * swallowed, leaving booking null so onCreate stops early.
     */
    public void afterInject() {
        try {
            if (getIntent() != null) {
                Status = getIntent().getStringExtra("Status");
                selectedStatusFromDialog = Status;
                booking_id = getIntent().getIntExtra("booking_id", -1);
                booking_multi_id = getIntent().getIntExtra("booking_multi_id", -1);
                is_base = getIntent().getBooleanExtra("is_base", false);
                showDiffrentTimePopUp = getIntent().getBooleanExtra("showDiffrentTimePopUp", false);
                cancelable = getIntent().getBooleanExtra("cancelable", true);
            }

            booking = Booking.getByID(booking_id);
            if (booking != null) {
                bookingMultipleDays = BookingMultipleDays.getByID(booking_multi_id, is_base, booking_id);
            }

            if (booking == null) {
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the screen for the opening status, starts loading the questions, builds the
     * finish-time and, if needed, after-photo fragments, shows step one and wires the navigation
     * buttons. The status spinner is set up inside the try, so a failure while styling the bars
     * also leaves it unbound.
     */
    public void afterViews() {

        // Colour for the opening status; it tints the toolbar and bottom bar.
        // Utils.changeStatusBarColor derives the status-bar colour from it.
        int color = AllowedBookingStatus.getColorByStatus(Status);
        try {
            my_toolbar.setBackgroundColor(color);
            int toDarkendColor = Utils.changeStatusBarColor(color);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(toDarkendColor);
            setStatusSpinner();
            action_bar_finish_job_add_service.setVisibility(View.GONE);
            action_bar_finish_job.setVisibility(View.VISIBLE);
            action_bar_finish_job.setBackgroundColor(color);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // No callback is passed: the first load only fills mQuestions and the required-id lists.
        // Step three's visibility is set separately just below.
        prepareFormsWithQuestions(null);

        finishTimeFragment = new FinishTimeBookingDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Status", Status);
        bundle.putInt("booking_id", booking.getId());
        bundle.putInt("visit_id", booking_multi_id);
        finishTimeFragment.setArguments(bundle);

        // The after-photo fragment is made up front only when check-out photos are on or questions
        // are already loaded. Because the question load is asynchronous, openAfterPhotoFragment
        // also creates the fragment on demand if it is still null.
        if (MainApplication.getLoginUser().isUpload_photos_check_out() || !mQuestions.isEmpty()) {
            afterPhotoFragment = new BeforePhotoBookingDetailsFragment();
            Bundle bundleAfter = new Bundle();
            bundleAfter.putInt("booking_id", booking.getId());
            bundleAfter.putString("status", Status);
            bundleAfter.putBoolean("is_before", false);
            bundleAfter.putInt("service_id", bookingMultipleDays != null ? bookingMultipleDays.getService_id() : 0);
            afterPhotoFragment.setArguments(bundleAfter);
        }

        // Passing false only shows or hides the third step label and divider. A status change
        // later passes true so the wizard can also react.
        checkPhotoQuestionPage(mQuestions, false);

        openFinishTimeFragment();

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Utils.hideMyKeyboard(view);
                // The back arrow follows the same rules as the first step of onBackPressed:
                // blocked while saving, blocked when not cancelable, otherwise the exit dialog.
                if (isSaving) {
                    Snackbar.make(my_toolbar, getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
                } else if (!cancelable) {
                    Snackbar.make(my_toolbar, getString(R.string.all_steps_required), Snackbar.LENGTH_LONG).show();
                } else {
                    confirmExit();
                }
            }
        });
        // Back arrow of the add-service bar. It restores the toolbar and returns to the services
        // step.
        ll_back_add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                v_show_tool_bar.setVisibility(View.VISIBLE);
                Utils.hideMyKeyboard(view);
                openServicesFragment();
            }
        });
        // Only resets both action labels to "next". It saves nothing itself.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (tvNext != null) {
                    tvNext.setText(getString(R.string.next));
                    tv_done.setText(getString(R.string.next));
                }

            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Utils.hideMyKeyboard(view);

                // The finish time is read on every click, whichever step is showing, so the value
                // used later is always the latest one from the first fragment.
                finishTime = finishTimeFragment.saveFinishTime();
                // Step one captures the note and the new start and end times, then opens services.
                // Step two captures GST and either finishes at once, when there is no photo or
                // question step, or opens step three. Step three finishes. The add and edit step
                // values do nothing here.
                switch (isFinishTime) {
                    case FINISH_TIME_FRAGMENT:
                        note = finishTimeFragment.saveNote();
                        startCalendar = finishTimeFragment.saveNewStartTime();
                        endCalendar = finishTimeFragment.saveNewEndTime();
                        openServicesFragment();
                        break;
                    case SERVICE_PRODUCT_FRAGMENT:
                        gst = servicesFragment.getGSTValue();
                        isGSTUpdated = servicesFragment.isGSTUpdated();
                        // Same test that checkPhotoQuestionPage uses to hide step three. With
                        // photos off and no questions, the services step is the last one and its
                        // button already reads "done".
                        if (!MainApplication.getLoginUser().isUpload_photos_check_out() && mQuestions.isEmpty()) {
                            doneProcess();
                        } else {
                            openAfterPhotoFragment();
                        }
                        break;
                    case UPLOAD_PHOTO_FRAGMENT:
                        doneProcess();
                        break;
                }
            }
        });

        // Both the Done and Next labels run the same step logic, so a change to navigation only
        // needs to go into tvNext's listener.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNext.performClick();
            }
        });
    }

    /**
     * Disables all three step labels and then re-enables the one passed in, so exactly one label
     * is enabled at a time.
     */
    private void selectSteps(TextView view) {
        try {
            tv_step_one.setEnabled(false);
            tv_step_two.setEnabled(false);
            tv_step_three.setEnabled(false);
            view.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread because the status-change path calls it from the question loader's
     * background thread. With changViewOnly true, losing step three sends the wizard back to step
     * one; keeping it pushes the new questions into the photo fragment.
     */
    private void checkPhotoQuestionPage(ArrayList<UpdateBookingQuestions> list, boolean changViewOnly) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!MainApplication.getLoginUser().isUpload_photos_check_out() && list.isEmpty()) {
                        view_three.setVisibility(View.GONE);
                        tv_step_three.setVisibility(View.GONE);
                        if (changViewOnly) {
                            openFinishTimeFragment();
                        }
                    } else {
                        view_three.setVisibility(View.VISIBLE);
                        tv_step_three.setVisibility(View.VISIBLE);
                        if (changViewOnly && afterPhotoFragment != null) {
                            afterPhotoFragment.setQuestion(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Finishing pipeline. First it blocks on outstanding mandatory answers or photos. Then it
     * branches on status: Completed needs no future visits, Failed and Cancelled may ask for fees,
     * and other statuses may ask for a note. Every branch ends in the photo check or the
     * visit-time check.
     */
    private void doneProcess() {
        try {
            if (!mandatoryQuestions.isEmpty() || !requirePhotos.isEmpty()) {
                // Redraws the question list before the warning, so the fragment's adapter reflects
                // the current answers.
                if (afterPhotoFragment != null && afterPhotoFragment.updateBookingQuestionsAdapter != null) {
                    afterPhotoFragment.updateBookingQuestionsAdapter.notifyDataSetChanged();
                }
                Snackbar.make(my_toolbar, getResources().getString(R.string.required_fields), Snackbar.LENGTH_LONG).show();
                return;
            }
            // For Completed, any visit returned by the future-date query blocks finishing with an
            // "edit denied" dialog. With none, it moves on to the photo check.
            if (Status.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_completed))) {
                List<BookingMultipleDays> bookingMultipleDaysList = BookingMultipleDays.getFutureDatesForCompletedVisitIsDeclinedOrAttended(booking.getId());
                if (!bookingMultipleDaysList.isEmpty()) {
                    try {
                        // The dialog is built on MainApplication.sLastActivity rather than on this
                        // activity.
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainApplication.sLastActivity);
                        builder1.setTitle(getString(R.string.edit_denied));
                        builder1.setMessage(getString(R.string.completed_job_must_not_have_future_visit));
                        builder1.setCancelable(true);
                        builder1.setPositiveButton(R.string.ok_,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder1.create();
                        alertDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {
                    checkUploadPhotosAndTotalServiceVisitsTime();
                }
            } else if (MainApplication.getLoginUser().getCallOutFee() != 0 && Status.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_failed))) {
                try {
                    FailedJobBookingDetailsDialog dialog = FailedJobBookingDetailsDialog.getInstance(getString(R.string.booking_stauts_captial_letters_failed), new FailedJobBookingDetailsDialog.OnSaveCallback() {
                        @Override
                        public void setFee(double CallOutFee, double CancellationFee) {
                            booking.setCall_out_fee(CallOutFee);
                            booking.setCancellation_fee(CancellationFee);
                            checkTotalServiceVisitsTimeWithActualVisitTime();
                        }
                    });
                    // The dialog is added only while the last activity is not finishing.
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved.
                    if (!MainApplication.sLastActivity.isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialog, this.getClass().getSimpleName());
                        ft.commitAllowingStateLoss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else if (MainApplication.getLoginUser().getCancellation_fee() != 0 && Status.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_cancelled))) {
                try {
                    FailedJobBookingDetailsDialog dialog = FailedJobBookingDetailsDialog.getInstance(getString(R.string.booking_stauts_captial_letters_cancelled), new FailedJobBookingDetailsDialog.OnSaveCallback() {
                        @Override
                        public void setFee(double CallOutFee, double CancellationFee) {
                            booking.setCall_out_fee(CallOutFee);
                            booking.setCancellation_fee(CancellationFee);
                            checkTotalServiceVisitsTimeWithActualVisitTime();
                        }
                    });
                    if (!MainApplication.sLastActivity.isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialog, this.getClass().getSimpleName());
                        ft.commitAllowingStateLoss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                // For any other status, a user who is not a subworker and has left the note empty
                // is asked for one. Saving the note or dismissing the dialog both continue to the
                // photo check; a typed note is also pushed back into the finish-time fragment.
                if (MainApplication.getLoginUser() != null && !MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker") && finishTimeFragment.saveNote().equalsIgnoreCase("")) {
                    try {
                        AddEditNoteDialog.getInstance(booking, new GeneralCallbackString() {
                            @Override
                            public void onSuccess(String model) {
                                note = model;
                                finishTimeFragment.setNote(note);
                                checkUploadPhotosAndTotalServiceVisitsTime();
                            }

                            @Override
                            public void onFail() {
                                checkUploadPhotosAndTotalServiceVisitsTime();
                            }
                        }).show(MainApplication.sLastActivity.getSupportFragmentManager(), "AddNote");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {
                    checkUploadPhotosAndTotalServiceVisitsTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. It loads the "Check out" questions filtered by Status and the visit's
     * service, merges the booking's saved answers into the answer map, then rebuilds the
     * required-id lists. The callback, when given, runs on this background thread.
     */
    public void prepareFormsWithQuestions(OnQuestionFinish onQuestionFinish) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Integer> services = new ArrayList<>();
                    // With no visit loaded the service filter list stays empty, and the filter is
                    // applied with no service id.
                    if (bookingMultipleDays != null) {
                        services.add(bookingMultipleDays.getService_id());
                    }
                    mQuestions = new ArrayList<>(QuestionForms.getFilteredQuestions("Check out", Status, services));
                    if (booking != null && booking.getUpdateBookingAnswers() != null && !booking.getUpdateBookingAnswers().isEmpty()) {
                        for (UpdateBookingAnswer updateBookingAnswer : booking.getUpdateBookingAnswers()) {
                            if (updateBookingAnswer != null) {
                                updateBookingAnswer.setAnswers(updateBookingAnswer.getAnswer_text());
                                if (updateBookingAnswer.getAnswer_text() != null && updateBookingAnswer.getAnswer_text().startsWith("http")) {
                                    updateBookingAnswer.setSignature_url(updateBookingAnswer.getAnswer_text());
                                }
                                updateBookingAnswerHashMap.put(updateBookingAnswer.getQuestion_id(), updateBookingAnswer);
                                updateBookingAnswerList.clear();
                                updateBookingAnswerList.addAll(updateBookingAnswerHashMap.values());
                            }
                        }
                    }
                    checkMandatoryQuestionsAndRequirePhotos();
                    if (onQuestionFinish != null) {
                        onQuestionFinish.onQuestionFinish(mQuestions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Collects the ids on the calling thread, then swaps them into the shared lists on the UI
     * thread. doneProcess therefore never reads the lists while they are half rebuilt.
     */
    private void checkMandatoryQuestionsAndRequirePhotos() {
        try {
            final ArrayList<String> mandatory = new ArrayList<>();
            final ArrayList<String> photos = new ArrayList<>();
            ArrayList<UpdateBookingQuestions> questions = mQuestions;
            if (questions != null && !questions.isEmpty()) {
                for (int i = 0; i < questions.size(); i++) {
                    UpdateBookingQuestions updateBookingQuestions = questions.get(i);
                    if (updateBookingQuestions.getMandatory()) {
                        // Ids are stored as strings, for example question id 42 becomes "42",
                        // matching how the lists are checked elsewhere.
                        mandatory.add("" + updateBookingQuestions.getId());
                    }
                    if (updateBookingQuestions.getRequire_photos()) {
                        photos.add("" + updateBookingQuestions.getId());
                    }
                }
            }
            // clear-then-addAll keeps the same list objects, so references to these lists held
            // elsewhere see the new contents.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mandatoryQuestions.clear();
                    mandatoryQuestions.addAll(mandatory);
                    requirePhotos.clear();
                    requirePhotos.addAll(photos);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three cases, in order. When check-out photos are on and the photo-type flag is on, an empty
     * shared image list stops with a warning. When photos are only on, the photo fragment must
     * save its images and return true before continuing; with no fragment nothing further happens.
     * With photos off it goes straight to the visit-time check.
     */
    private void checkUploadPhotosAndTotalServiceVisitsTime() {
        try {
            // BeforePhotoBookingDetailsFragment.imgList is a static list, read here through the
            // class rather than through afterPhotoFragment.
            if (MainApplication.getLoginUser().isUpload_photos_check_out() && MainApplication.getLoginUser().isType_upload_photos_check_out() && isImageEmpty(BeforePhotoBookingDetailsFragment.imgList)) {
                Snackbar.make(my_toolbar, getResources().getString(R.string.photo_add_mandatory), Snackbar.LENGTH_LONG).show();
            } else if (MainApplication.getLoginUser().isUpload_photos_check_out()) {
                if (afterPhotoFragment != null && afterPhotoFragment.saveImages()) {
                    checkTotalServiceVisitsTimeWithActualVisitTime();
                }
            } else {
                checkTotalServiceVisitsTimeWithActualVisitTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for a list of size 0. A null list throws NullPointerException, which the caller's catch
     * prints and swallows.
     */
    private boolean isImageEmpty(final ArrayList<ImageRequestObject> list) {
        return !(list.size() > 0);
    }

    /**
     * Builds a fresh services fragment, with booking, visit, base flag and status arguments, each
     * time step one is shown. It then resets the labels to "next", marks step one and swaps in the
     * finish-time fragment.
     */
    public void openFinishTimeFragment() {
        try {
            servicesFragment = new ServicesBookingDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("booking_id", booking_id);
            bundle.putInt("booking_multi_id", booking_multi_id);
            bundle.putBoolean("is_base", is_base);
            bundle.putString("Status", Status);
            servicesFragment.setArguments(bundle);
            selectSteps(tv_step_one);
            tvNext.setText(getString(R.string.next));
            tv_done.setText(getString(R.string.next));
            isFinishTime = FINISH_TIME_FRAGMENT;
            replaceFragment(finishTimeFragment);
            finishTimeFragment.setColors(Status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolours the bars for the current status, labels the button "done" when this is the last
     * step, marks step two and shows the services fragment with the finish-job bar visible.
     */
    public void openServicesFragment() {
        try {
            int color = AllowedBookingStatus.getColorByStatus(Status);
            my_toolbar.setBackgroundColor(color);
            int toDarkendColor = Utils.changeStatusBarColor(color);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(toDarkendColor);
            selectSteps(tv_step_two);
            if (!MainApplication.getLoginUser().isUpload_photos_check_out() && mQuestions.isEmpty()) {
                tvNext.setText(getString(R.string.done));
                tv_done.setText(getString(R.string.done));
            } else {
                tvNext.setText(getString(R.string.next));
                tv_done.setText(getString(R.string.next));
            }
            isFinishTime = SERVICE_PRODUCT_FRAGMENT;
            v_show_tool_bar.setVisibility(View.VISIBLE);
            action_bar_finish_job_add_service.setVisibility(View.GONE);
            action_bar_finish_job.setVisibility(View.VISIBLE);
            replaceFragment(servicesFragment);
            servicesFragment.setColor(Status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows step three with a "done" label. It builds the after-photo fragment here if afterViews
     * skipped it because no questions had loaded yet.
     */
    public void openAfterPhotoFragment() {
        try {
            selectSteps(tv_step_three);
            tvNext.setText(getString(R.string.done));
            tv_done.setText(getString(R.string.done));
            isFinishTime = UPLOAD_PHOTO_FRAGMENT;
            if (afterPhotoFragment == null) {
                afterPhotoFragment = new BeforePhotoBookingDetailsFragment();
                Bundle bundleAfter = new Bundle();
                bundleAfter.putInt("booking_id", booking.getId());
                bundleAfter.putString("status", Status);
                bundleAfter.putBoolean("is_before", false);
                bundleAfter.putInt("service_id", bookingMultipleDays != null ? bookingMultipleDays.getService_id() : 0);
                afterPhotoFragment.setArguments(bundleAfter);
            }
            replaceFragment(afterPhotoFragment);
            afterPhotoFragment.setColors(Status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the fragment's class name as both tag and back-stack name. If that name is on the back
     * stack, popBackStackImmediate with flag 0 pops every entry above it and shows the earlier
     * instance. Otherwise the fragment replaces the frame and is pushed, unless one with that tag
     * is already attached. For example, finish time → services → finish time pops the services
     * entry.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            String backStateName = fragment.getClass().getName();
            FragmentManager manager = getSupportFragmentManager();
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.frame_finish_job, fragment, backStateName);
                ft.addToBackStack(backStateName);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back moves one step down the wizard instead of leaving, except on step one. While a save
     * runs it only shows "please wait".
     */
    @Override
    public void onBackPressed() {
        try {
            if (isSaving) {
                Snackbar.make(my_toolbar, getString(R.string.please_wait), Snackbar.LENGTH_LONG).show();
                return;
            }
            switch (isFinishTime) {
                case FINISH_TIME_FRAGMENT:
                    if (!cancelable) {
                        Snackbar.make(my_toolbar, getString(R.string.all_steps_required), Snackbar.LENGTH_LONG).show();
                    } else {
                        confirmExit();
                    }
                    break;
                case SERVICE_PRODUCT_FRAGMENT:
                    // Before leaving the services step the note and the fragment's back-press
                    // state are restored on the finish-time fragment, and GST is read back so it
                    // survives the trip.
                    finishTimeFragment.setOnBackPress();
                    finishTimeFragment.setNote(note);
                    gst = servicesFragment.getGSTValue();
                    isGSTUpdated = servicesFragment.isGSTUpdated();
                    servicesFragment.setDataServicesAndProductsAndGST(gst, isGSTUpdated);
                    openFinishTimeFragment();
                    break;
                case ADD_SERVICE_FRAGMENT:
                case EDIT_SERVICE_FRAGMENT:
                case UPLOAD_PHOTO_FRAGMENT:
                    // From steps past the services step, GST is handed back to the services
                    // fragment before it is shown again.
                    servicesFragment.setDataServicesAndProductsAndGST(gst, isGSTUpdated);
                    openServicesFragment();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Request code 3 is handled as the location request from saveToDatabase: when granted it
     * finishes the job and starts the tracking service if it is not running. Code 8 is handled as
     * camera and storage, and only offers the settings dialog when "never ask" was chosen.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission was granted
                    checkOutAndFinishJob();
                    if (!Utils.isMyServiceRunning(TrackingServiceNew.class)) {
                        startService(new Intent(FinishJobBookingDetailsActivity.this, TrackingServiceNew.class));
                    }
                } else if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {// if user selected (never show again)
                    CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, MainApplication.sLastActivity.getString(R.string.msgWrapper_grant_location_access_click_on_setting));
                }
                break;
            }
            case 8: {
                if (CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                    if (CheckAndRequestPermission.isNeverAskSelected(permissions, MainApplication.sLastActivity)) {// if user selected (never show again)
                        CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(MainApplication.sLastActivity, CheckAndRequestPermission.getGrantMsgCameraAndStoragePermissions());
                    }
                }
                break;
            }
        }
    }

    /**
     * Copies the caller's service list into the services fragment first, so edits made so far are
     * kept. It then opens EditServiceActivity for the chosen service, flagged as coming from the
     * today process, and onActivityResult picks up the result.
     */
    @Override
    public void openEditServices(final BookingService editBookingService, final List<BookingService> mBookingService) {
        try {
            if (mBookingService != null) {
                servicesFragment.bookingServices.clear();
                servicesFragment.bookingServices.addAll(mBookingService);
            }
            Intent mIntent = new Intent(this, EditServiceActivity.class);
            mIntent.putExtra("bookingID", booking_id);
            mIntent.putExtra("bookingServiceID", editBookingService.getId());
            mIntent.putExtra("isFromTodayProcess", true);
            startActivityForResult(mIntent, EDIT_SERVICE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subworkers skip all local writes: with a connection they check out and send the job status,
     * otherwise they get a no-connection message. For others the booking, the current visit and
     * possibly a follow-up visit are saved, then the job is checked out unless the status is
     * Awaiting Update.
     */
    public void saveToDatabase(GPSTracker gpsTracker, BookingService bookingService) {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                if (MainApplication.isConnected) {
                    finishJobBySubworker(gpsTracker);
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
                return;
            }
            for (int i = 0; i < bookingServiceDeletedArrayList.size(); i++) {
                BookingService.delete(bookingServiceDeletedArrayList.get(i));
            }
            // The booking's services are replaced only when the fragment holds some. An empty
            // fragment list keeps what the booking already has.
            if (servicesFragment.bookingServices != null && !servicesFragment.bookingServices.isEmpty()) {
                booking.setBookingServices(servicesFragment.bookingServices);
            }
            // One timestamp is used for both the status time and the finish time, so the two
            // always match.
            Date todayDate = Calendar.getInstance().getTime();
            // A non-base visit is stamped only on the visit record. A base visit is stamped on the
            // visit and also on the booking itself. Both use job status 5, the same value
            // sendDoneTodayScheduledVisitJobStatus sends.
            if (!bookingMultipleDays.is_base()) {
                bookingMultipleDays.setOnsite_client_name("");
                bookingMultipleDays.setIs_visited(1);
                bookingMultipleDays.setScheduled_visit_job_status(5);
                bookingMultipleDays.setJob_status_time(todayDate);
                bookingMultipleDays.setVisit_latitude(gpsTracker.getLatitude());
                bookingMultipleDays.setVisit_longitude(gpsTracker.getLongitude());
                bookingMultipleDays.setJob_finish_time(todayDate);
                BookingMultipleDays.createOrupdateDate(bookingMultipleDays);
            } else {
                bookingMultipleDays.setOnsite_client_name("");
                bookingMultipleDays.setIs_visited(1);
                bookingMultipleDays.setScheduled_visit_job_status(5);
                bookingMultipleDays.setJob_status_time(todayDate);
                bookingMultipleDays.setJob_finish_time(todayDate);
                bookingMultipleDays.setVisit_latitude(gpsTracker.getLatitude());
                bookingMultipleDays.setVisit_longitude(gpsTracker.getLongitude());
                BookingMultipleDays.createOrupdateDate(bookingMultipleDays);
                booking.setIs_visited(1);
                booking.setScheduled_visit_job_status(5);
                booking.setJob_status_time(todayDate);
                booking.setJob_finish_time(todayDate);
            }

            // An In Progress booking with no future visits gets a new follow-up visit. Without a
            // chosen start it is tomorrow at the current time, lasting three hours. An end hour
            // earlier than the start hour on the same day of month is moved one day later: start
            // 22:00, end 02:00, same day, becomes end 02:00 the next day.
            if (!checkHaveFutureVisits() && Status.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_in_progress))) {
                if (startCalendar == null) {
                    startCalendar = Calendar.getInstance();
                    startCalendar.add(Calendar.DATE, 1);
                    endCalendar.setTime(startCalendar.getTime());
                    endCalendar.add(Calendar.HOUR_OF_DAY, 3);
                    if (endCalendar.get(Calendar.HOUR_OF_DAY) < startCalendar.get(Calendar.HOUR_OF_DAY) && endCalendar.get(Calendar.DAY_OF_MONTH) == startCalendar.get(Calendar.DAY_OF_MONTH)) {
                        endCalendar.add(Calendar.DATE, 1);
                    }
                } else {
                    if (endCalendar.get(Calendar.HOUR_OF_DAY) < startCalendar.get(Calendar.HOUR_OF_DAY) && endCalendar.get(Calendar.DAY_OF_MONTH) == startCalendar.get(Calendar.DAY_OF_MONTH)) {
                        endCalendar.add(Calendar.DATE, 1);
                    }
                }
                // The id takes the low 28 bits of the current time in milliseconds, so it is
                // always a non-negative int no larger than 268435455.
                int multiDateRand = (int) (System.currentTimeMillis() & 0xfffffffL);
                BookingMultipleDays multipleDays = new BookingMultipleDays();
                multipleDays.setBooking(booking);
                multipleDays.setId(multiDateRand);
                multipleDays.setDateStart(startCalendar.getTime());
                multipleDays.setDateEnd(endCalendar.getTime());
                // The new visit is marked new, added offline and unconfirmed. It copies the
                // current visit's service and clone, and uses the logged-in user as contractor,
                // and as subworker when that is the role.
                multipleDays.setIs_visited(2);
                multipleDays.setScheduled_visit_job_status(0);
                multipleDays.setis_new(true);
                multipleDays.setOnsite_client_name("");
                multipleDays.setExtra_comments("");
                multipleDays.setService_id(bookingMultipleDays != null ? bookingMultipleDays.getService_id() : 0);
                multipleDays.setClone(bookingMultipleDays != null ? bookingMultipleDays.getClone() : 0);
                multipleDays.setContractor_id(MainApplication.getLoginUser() != null ? MainApplication.getLoginUser().getUser_id() : 0);
                if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                    multipleDays.setSubworker_id(MainApplication.getLoginUser() != null ? MainApplication.getLoginUser().getUser_id() : 0);
                }
                multipleDays.setVisit_confirmed(false);
                multipleDays.setNotify_admins("0");
                multipleDays.setIs_added_offline(true);
                multipleDays.setTimezone(booking.getTimezone());
                BookingMultipleDays.createOrupdateDate(multipleDays);
            }

            // GST, the note and the upper-cased status are written, EditServiceActivity.groupTax
            // regroups the taxes, and the booking is saved. A service whose quantity was changed
            // in the visit-time dialog is saved as well.
            booking.setVat_percentage(gst);
            booking.setWhy(note);
            booking.setStatus(Status.toUpperCase());
            EditServiceActivity.groupTax(booking, booking.getId());
            booking.updateBooking();
            if (bookingService != null) {
                bookingService.update();
            }
            // Awaiting Update only shows a dialog and does not check out. Other statuses need
            // location permission on Android 6 and later; a request there resumes through
            // onRequestPermissionsResult code 3.
            if (booking.getStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                MsgWrapper.MsgshowCheckOutDialog(
                        getString(R.string.Alert), getString(R.string.msgshowCheckOutDialog));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!CheckAndRequestPermission.hasLocationPermission()) {
                        CheckAndRequestPermission.requestLocationPermission(this);
                    } else {
                        checkOutAndFinishJob();
                    }
                } else {
                    checkOutAndFinishJob();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the booking has at least one visit returned by the future-visit query. It decides
     * whether saveToDatabase adds a follow-up visit.
     */
    private boolean checkHaveFutureVisits() {
        final List<BookingMultipleDays> mBookingMultipleDays = BookingMultipleDays.getFutureVisitsByDateTime(booking.getId());
        return !mBookingMultipleDays.isEmpty();
    }

    /**
     * Reloads the booking on a background thread through Booking.getBookingsNotSync. It builds a
     * JSON object with the booking fields, the non-base visits as BookingDates and each service
     * with its attributes and products, posts it synchronously, then hands the response to
     * onPostExecuteFromServer. A missing booking shows a server error.
     */
    public void sendToServer(final GPSTracker gpsTracker) {
        if (isSaving) return;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    showProgress();

                    Booking mBooking = Booking.getBookingsNotSync(MainApplication.getLoginUser(), booking_id);

                    if (mBooking != null) {

                        JSONArray array = new JSONArray();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("business_type", mBooking.getBusiness_type());
                            object.put("street_address", Utils.fixRequestObjects(mBooking.getStreet_address()));
                            object.put("street_number", mBooking.getStreet_number());
                            object.put("suburb", Utils.fixRequestObjects(mBooking.getSuburb()));
                            object.put("unit_lot_number", mBooking.getUnit_lot_number());
                            object.put("accept_status", mBooking.getAccept_status());
                            object.put("booking_address", mBooking.getBooking_address());
                            object.put("booking_distance", mBooking.getBooking_distance());
                            object.put("booking_num", mBooking.getBooking_num());
                            object.put("convert_status", mBooking.getConvert_status());
                            object.put("created", mBooking.getCreated());
                            object.put("customer_id", mBooking.getCustomer().getId());
                            object.put("description", Utils.fixRequestObjects(mBooking.getDescription()));
                            object.put("gst", mBooking.getGst());
                            object.put("id", mBooking.getId());
                            object.put("is_change", mBooking.getIs_change());
                            object.put("call_out_fee", mBooking.getCall_out_fee());
                            object.put("cancellation_fee", mBooking.getCancellation_fee());
                            object.put("service_id", mBooking.getServiceId());
                            object.put("clone", mBooking.getClone());
                            // Dates are formatted with the shared device-zone formatters by
                            // default. Virtual bookings reformat them with the shared local
                            // formatters after setting those formatters to the booking's timezone.
                            String booking_start = Utils.sdfDateTime24hours.format(mBooking.getBooking_start());
                            String booking_end = Utils.sdfDateTime24hours.format(mBooking.getBooking_end());
                            String job_start_time = null;
                            String job_finish_time = null;
                            // A time whose year is 1970, such as the epoch value 0, is treated as
                            // unset and sent as null.
                            if (mBooking.getJob_start_time() != null && Utils.getYear(mBooking.getJob_start_time()) != 1970) {
                                job_start_time = Utils.sdfDateTimeToSend.format(mBooking.getJob_start_time());
                            }
                            if (mBooking.getJob_finish_time() != null && Utils.getYear(mBooking.getJob_finish_time()) != 1970) {
                                job_finish_time = Utils.sdfDateTimeToSend.format(mBooking.getJob_finish_time());
                            }
                            if (mBooking.getBusiness_type() != null && mBooking.getBusiness_type() == Booking.BusinessType.virtual) {
                                Utils.sdfDateTime24hoursLocal.setTimeZone(TimeZone.getTimeZone(mBooking.getTimezone()));
                                Utils.sdfDateTimeToSendLocal.setTimeZone(TimeZone.getTimeZone(mBooking.getTimezone()));
                                booking_start = Utils.sdfDateTime24hoursLocal.format(mBooking.getBooking_start());
                                booking_end = Utils.sdfDateTime24hoursLocal.format(mBooking.getBooking_end());
                                if (mBooking.getJob_start_time() != null && Utils.getYear(mBooking.getJob_start_time()) != 1970) {
                                    job_start_time = Utils.sdfDateTimeToSendLocal.format(mBooking.getJob_start_time());
                                }
                                if (mBooking.getJob_finish_time() != null && Utils.getYear(mBooking.getJob_finish_time()) != 1970) {
                                    job_finish_time = Utils.sdfDateTimeToSendLocal.format(mBooking.getJob_finish_time());
                                }
                            }
                            object.put("booking_start", booking_start);
                            object.put("booking_end", booking_end);
                            object.put("timezone", mBooking.getTimezone());
                            object.put("job_start_time", job_start_time);
                            object.put("job_finish_time", job_finish_time);
                            object.put("estimate_time_to_arrive", mBooking.getEstimate_time_to_arrive());
                            object.put("estimate_time_to_finish", mBooking.getEstimate_time_to_finish());
                            object.put("gst_percentage", mBooking.getVat_percentage());
                            String onsiteClientName = mBooking.getOnsite_client_name();
                            if (mBooking.getOnsite_client_name() != null) {
                                onsiteClientName = mBooking.getOnsite_client_name().trim();
                            }

                            object.put("onsite_client_name", Utils.fixRequestObjects(onsiteClientName));
                            String jobExtraCommentsName = mBooking.getJob_extra_comments();
                            if (mBooking.getJob_extra_comments() != null) {
                                jobExtraCommentsName = mBooking.getJob_extra_comments().trim();
                            }
                            object.put("extra_comment", Utils.fixRequestObjects(jobExtraCommentsName));
                            object.put("is_visited", mBooking.getIs_visited());
                            object.put("products", new JSONArray());
                            object.put("original_booking_id", mBooking.getId());
                            object.put("po_box", mBooking.getPo_box());
                            object.put("postcode", mBooking.getPostcode());
                            object.put("qoute", mBooking.getQoute());
                            object.put("state", mBooking.getState());
                            object.put("satisfactionc", "");
                            object.put("property_type", Utils.fixRequestObjects(getPropertyTypeID(mBooking.getProperty_type())));
                            object.put("status", getStatusID(mBooking.getStatus()));
                            object.put("sub_total", mBooking.getSub_total());
                            object.put("total_discount", mBooking.getTotal_discount());
                            String whyName = mBooking.getWhy();
                            if (mBooking.getWhy() != null) {
                                whyName = mBooking.getWhy().trim();
                            }
                            object.put("why", Utils.fixRequestObjects(whyName));
                            Collection<BookingMultipleDays> mBookingMultipleDays = mBooking.getBookingMultipleDays();
                            JSONArray jsonArray = new JSONArray();
                            // Only non-base visits are listed. The base visit's data goes in the
                            // booking-level fields.
                            if (mBookingMultipleDays != null && mBookingMultipleDays.size() > 0) {
                                for (BookingMultipleDays item : mBookingMultipleDays) {
                                    // the base visit is not sent as a booking date
                                    if (!item.is_base()) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("id", item.getId());
                                        jsonObject.put("booking_id", item.getBooking().getId());
                                        jsonObject.put("is_deleted", item.is_deleted());
                                        String booking_start_date = Utils.sdfDateTime24hours.format(item.getDateStart());
                                        String booking_end_date = Utils.sdfDateTime24hours.format(item.getDateEnd());
                                        String job_start_time_date = null;
                                        String job_finish_time_date = null;
                                        if (item.getJob_start_time() != null && Utils.getYear(item.getJob_start_time()) != 1970) {
                                            job_start_time_date = Utils.sdfDateTimeToSend.format(item.getJob_start_time());
                                        }
                                        if (item.getJob_finish_time() != null && Utils.getYear(item.getJob_finish_time()) != 1970) {
                                            job_finish_time_date = Utils.sdfDateTimeToSend.format(item.getJob_finish_time());
                                        }
                                        if (mBooking.getBusiness_type() != null && mBooking.getBusiness_type() == Booking.BusinessType.virtual) {
                                            Utils.sdfDateTime24hoursLocal.setTimeZone(TimeZone.getTimeZone(mBooking.getTimezone()));
                                            Utils.sdfDateTimeToSendLocal.setTimeZone(TimeZone.getTimeZone(mBooking.getTimezone()));
                                            booking_start_date = Utils.sdfDateTime24hoursLocal.format(item.getDateStart());
                                            booking_end_date = Utils.sdfDateTime24hoursLocal.format(item.getDateEnd());
                                            if (item.getJob_start_time() != null && Utils.getYear(item.getJob_start_time()) != 1970) {
                                                job_start_time_date = Utils.sdfDateTimeToSendLocal.format(item.getJob_start_time());
                                            }
                                            if (item.getJob_finish_time() != null && Utils.getYear(item.getJob_finish_time()) != 1970) {
                                                job_finish_time_date = Utils.sdfDateTimeToSendLocal.format(item.getJob_finish_time());
                                            }
                                        }
                                        jsonObject.put("booking_start", booking_start_date);
                                        jsonObject.put("booking_end", booking_end_date);
                                        jsonObject.put("timezone", mBooking.getTimezone());
                                        jsonObject.put("is_visited", item.getIs_visited());
                                        jsonObject.put("service_id", item.getService_id());
                                        jsonObject.put("clone", item.getClone());
                                        String onsite_client_name = item.getOnsite_client_name();
                                        if (item.getOnsite_client_name() != null) {
                                            onsite_client_name = item.getOnsite_client_name().trim();
                                        }
                                        jsonObject.put("onsite_client_name", Utils.fixRequestObjects(onsite_client_name));
                                        jsonObject.put("job_start_time", job_start_time_date);
                                        jsonObject.put("job_finish_time", job_finish_time_date);
                                        object.put("estimate_time_to_arrive", item.getEstimate_time_to_arrive());
                                        object.put("estimate_time_to_finish", item.getEstimate_time_to_finish());
                                        String extra_comments = item.getExtra_comments();
                                        if (item.getExtra_comments() != null) {
                                            extra_comments = item.getExtra_comments().trim();
                                        }
                                        jsonObject.put("extra_comments", Utils.fixRequestObjects(extra_comments));
                                        jsonObject.put("is_new", item.is_new());
                                        jsonObject.put("products", new JSONArray());
                                        jsonArray.put(jsonObject);
                                    }
                                }
                            }
                            object.put("BookingDates", jsonArray);
                            Collection<BookingService> mBookingService = mBooking.getBookingService();
                            // a booking without services is not sent
                            if (mBookingService == null || mBookingService.isEmpty()) {
                                MsgWrapper.MsgWrongFromServer();
                                dismissProgress();
                                return;
                            }
                            // is_free stays true only when every service is free, and is sent as
                            // the string "true" or "false".
                            boolean is_free = true;
                            for (final Iterator<BookingService> it = mBookingService.iterator(); it.hasNext(); ) {
                                final BookingService bookingService = it.next();
                                if (!bookingService.getIs_free()) {
                                    is_free = false;
                                }
                                JSONObject serviceObject = new JSONObject();
                                serviceObject.put("booking_id", bookingService.getBooking().getId());
                                serviceObject.put("service_id", bookingService.getServiceID());

                                // A positive recorded service time is sent; otherwise the
                                // service's estimated hours are sent.
                                if (bookingService.getService_time() > 0) {
                                    serviceObject.put("service_time", Utils.fixRequestObjects("" + bookingService.getService_time()));
                                } else {
                                    serviceObject.put("service_time", Utils.fixRequestObjects("" + bookingService.getEstimate_hours()));
                                }
                                serviceObject.put("clone", bookingService.getClone());
                                serviceObject.put("id", bookingService.getId());
                                serviceObject.put("min_price", bookingService.getMin_price());
                                serviceObject.put("original_booking_id", bookingService.getBooking().getId());
                                serviceObject.put("original_contractor_service_booking_id", bookingService.getId());
                                serviceObject.put("price_equassion", "");
                                serviceObject.put("quantity", bookingService.getQuantity());
                                serviceObject.put("service_rate", bookingService.getServiceRateID());
                                serviceObject.put("total", bookingService.getTotal());
                                serviceObject.put("unit_price", bookingService.getUnit_price());
                                serviceObject.put("consider_min_price", bookingService.getConsider_min_price());
                                serviceObject.put("tax_rate_id", bookingService.getTax_rate_id());
                                serviceObject.put("tax_value", bookingService.getTax_rate_value());
                                Collection<ServiceAttribute> mServiceAttribute = bookingService.getServiceAttributes();
                                JSONArray attribArray = new JSONArray();
                                if (mServiceAttribute != null && mServiceAttribute.size() > 0) {
                                    for (ServiceAttribute attrItem : mServiceAttribute) {
                                        JSONObject attribObject = new JSONObject();
                                        String name = attrItem.getServiceAttrubuteName();
                                        String attribute_id = attrItem.getId();
                                        int aID = attrItem.getAttributeID();
                                        // The contractor view type's ordinal picks the value
                                        // format. 0, 7 and 8 send parallel value and cost arrays;
                                        // 2, 4, 5 and 6 send single values; 1 sends single values
                                        // except for the price and quantity attributes; 3 and 9
                                        // send the stored value id. Any other ordinal sends
                                        // nothing for that attribute.
                                        int viewType = attrItem.getViewTypeContractor().ordinal();
                                        // the value format depends on the contractor view type
                                        switch (viewType) {
                                            case 0:
                                            case 7:
                                            case 8:
                                                attribObject.put("attribute_id", aID);
                                                String jsonDrop = getAttribueValue(attribute_id);
                                                JSONArray arrV = new JSONArray();
                                                // The stored value is a JSON array of value_id and
                                                // cost pairs, split into two arrays:
                                                // [{"value_id":"3","cost":"10"}] gives value_id [3]
                                                // and cost ["10"]. Entries with an empty value_id
                                                // are dropped. If parsing fails, the attribute is
                                                // still sent with only its attribute_id.
                                                if (jsonDrop != null && !jsonDrop.equalsIgnoreCase("")) {
                                                    try {
                                                        JSONArray arrayDrop = new JSONArray(jsonDrop);
                                                        JSONArray valueArray = new JSONArray();
                                                        JSONArray costArray = new JSONArray();
                                                        for (int i = 0; i < arrayDrop.length(); i++) {
                                                            JSONObject objectDrop = arrayDrop.getJSONObject(i);
                                                            if (objectDrop != null) {
                                                                String value_id = objectDrop.getString("value_id");
                                                                if (value_id != null && !value_id.equalsIgnoreCase("")) {
                                                                    int valueID = Integer.parseInt(value_id);
                                                                    valueArray.put(valueID);
                                                                    String cost = objectDrop.getString("cost");
                                                                    costArray.put(cost);
                                                                }
                                                            }
                                                        }
                                                        attribObject.put("value_id", valueArray);
                                                        attribObject.put("cost", costArray);
                                                    } catch (Exception e) {
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    attribObject.put("value_id", arrV);
                                                    attribObject.put("cost", arrV);
                                                }
                                                attribArray.put(attribObject);
                                                break;
                                            case 2:
                                            case 4:
                                            case 5:
                                            case 6:
                                                attribObject.put("attribute_id", aID);
                                                attribObject.put("value_id", Utils.fixRequestObjects(getAttribueValue(attribute_id)));
                                                attribObject.put("cost", Utils.fixRequestObjects(getAttributeValueCost(attribute_id)));
                                                attribArray.put(attribObject);
                                                break;
                                            // Attributes named price or quantity are left out of
                                            // the attribute list.
                                            case 1:
                                                if (!name.equalsIgnoreCase(getString(R.string.untranslatable_price))
                                                        && !name.equalsIgnoreCase(getString(R.string.untranslatable_quantity))) {
                                                    attribObject.put("attribute_id", aID);
                                                    attribObject.put("value_id", Utils.fixRequestObjects(getAttribueValue(attribute_id)));
                                                    attribObject.put("cost", Utils.fixRequestObjects(getAttributeValueCost(attribute_id)));
                                                    attribArray.put(attribObject);
                                                }
                                                break;
                                            case 9:
                                            case 3:
                                                attribObject.put("attribute_id", aID);
                                                attribObject.put("value_id", Utils.fixRequestObjects(getAttribueValueID(attribute_id)));
                                                attribObject.put("cost", Utils.fixRequestObjects(getAttributeValueCost(attribute_id)));
                                                attribArray.put(attribObject);
                                                break;
                                        }
                                    }
                                }

                                Collection<BookingServiceProducts> mBookingServiceProducts = bookingService.getBookingServiceProducts();
                                JSONArray productArray = new JSONArray();
                                if (mBookingServiceProducts != null && mBookingServiceProducts.size() > 0) {
                                    for (BookingServiceProducts item : mBookingServiceProducts) {
                                        JSONObject productObject = new JSONObject();
                                        // Custom products send their free-text product. Catalog
                                        // products, with is_custom 0, send id, quantity and
                                        // discount. Every product sends totals, markup and cost,
                                        // and tax fields are added only when the service is for
                                        // products.
                                        if (item.getIs_custom() == 1) {
                                            productObject.put("product", item.getProduct());
                                        } else if (item.getIs_custom() == 0) {
                                            productObject.put("product_id", item.getProductID());
                                            productObject.put("ltr", item.getQuantity());
                                            productObject.put("discount", item.getDiscount());
                                            productObject.put("discount_type", item.getDiscountType());
                                        }
                                        productObject.put("sub_total", item.getSubTotal());
                                        productObject.put("is_custom", item.getIs_custom());
                                        productObject.put("markup", item.getMarkup());
                                        productObject.put("markup_type", item.getMarkup_type());
                                        productObject.put("product_cost", item.getProductCost());
                                        if (bookingService.isFor_products()) {
                                            productObject.put("tax_rate_id", item.getTax_rate_id());
                                            productObject.put("tax_rate", item.getTax_rate_value());
                                        }
                                        productArray.put(productObject);
                                    }
                                }
                                serviceObject.put("attributes", attribArray);
                                serviceObject.put("products", productArray);
                                array.put(serviceObject);
                            }
                            object.put("is_free", is_free + "");
                            object.put("services", array);
                            // The request runs on this background thread. The response, null or
                            // not, is handed to the UI thread together with the GPS fix.
                            SaveBookingOFResponse mResponseChangeOffLine = RequestWrapper.postSaveBookingAndroid(object, mBooking.getId());
                            onPostExecuteFromServer(mResponseChangeOffLine, gpsTracker);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MsgWrapper.MsgWrongFromServer();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the save response on the UI thread. A null response still sends the job status,
     * deletes the flagged services and shows a server error. Success saves the returned bookings
     * and products, sends the job status and ends with the success dialog. Failure deletes the
     * flagged services, saves bookings and lists the server messages. With no connection it shows
     * the offline dialog.
     */
    public void onPostExecuteFromServer(final SaveBookingOFResponse mResponseChangeOffLine, final GPSTracker gpsTracker) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mResponseChangeOffLine != null) {
                        SaveBookingOFResponse.Result result = mResponseChangeOffLine.getResult();
                        if (MainApplication.isConnected) {
                            if (mResponseChangeOffLine.getIsSuccess() != null && mResponseChangeOffLine.getIsSuccess()) {
                                if (result != null) {
                                    ArrayList<Booking> mBookings = result.getBookings();
                                    if (mBookings != null && mBookings.size() > 0) {
                                        Booking.saveBookings(mBookings);
                                    }
                                }

                                // The job status and answers are sent only after the booking
                                // itself is accepted. That call also dismisses the progress when
                                // it finishes.
                                sendDoneTodayScheduledVisitJobStatus(gpsTracker);
                                if (mResponseChangeOffLine.getService_products() != null && !mResponseChangeOffLine.getService_products().isEmpty()) {
                                    for (SaveBookingOFResponse.ServiceProductsSaveBooking mObject : mResponseChangeOffLine.getService_products()) {
                                        if (mObject.getProducts() != null && !mObject.getProducts().isEmpty()) {
                                            for (ServicesProducts mProduct : mObject.getProducts()) {
                                                mProduct.setContractorServices(ContractorServices.getContractorServiceByServicesId(mObject.getService_id()));
                                                // Each returned product gets the id
                                                // "copyId-serviceId", so copy 12 under service 7
                                                // becomes "12-7". The same copied product can then
                                                // exist once per service.
                                                mProduct.setM_id(mProduct.getCopy_id() + "-" + mObject.getService_id());
                                                mProduct.setCopy_product_id(mProduct.getCopy_id());
                                                mProduct.save();
                                            }
                                        }
                                    }
                                }

                                openSuccessDialog();
                            } else {
                                // On rejection, services flagged on this booking are removed from
                                // the local store before the server's copy of the bookings is
                                // saved.
                                BookingService.deleteServicesByFlagAndBookingID(booking.getId());
                                if (result != null) {
                                    ArrayList<Booking> mBookings = result.getBookings();
                                    if (mBookings != null && mBookings.size() > 0) {
                                        Booking.saveBookings(mBookings);
                                    }
                                }

                                if (mResponseChangeOffLine.getMsgObject() != null) {
                                    JSONObject json = mResponseChangeOffLine.getMsgObject();
                                    Iterator<?> keys = json.keys();
                                    final StringBuilder sb = new StringBuilder();
                                    try {
                                        while (keys.hasNext()) {
                                            // Every key in the server's message object becomes a
                                            // line "-key:value", shown together in one error
                                            // dialog.
                                            String key = (String) keys.next();
                                            String value = json.getString(key);
                                            sb.append("-" + key + ":" + value + "\n");
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Unsuccessful), sb.toString());
                                }
                                dismissProgress();
                            }
                        } else {
                            try {
                                dismissProgress();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isOffline", true);
                                bundle.putBoolean("isBooking", true);
                                bundle.putString("type", getString(R.string.Offline_mode_title));
                                bundle.putString("message", getString(R.string.Offline_mode));
                                General_dialog mDialog = new General_dialog();
                                mDialog.show(getSupportFragmentManager(), "checkout");
                                mDialog.setArguments(bundle);
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        sendDoneTodayScheduledVisitJobStatus(gpsTracker);
                        dismissProgress();
                        BookingService.deleteServicesByFlagAndBookingID(booking.getId());
                        try {
                            tvNext.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MsgWrapper.MsgServerErrors();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception ex) {
                            sendDoneTodayScheduledVisitJobStatus(gpsTracker);
                            dismissProgress();
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted to a view from the UI thread, so it can be called from the status thread. It picks
     * the completed or updated toast by the saved status, returns RESULT_OK with the booking id to
     * the caller or to the parent activity, clears the progress and finishes.
     */
    private void openSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v_show_tool_bar.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String msg;

                            if (booking.getStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_completed))) {
                                msg = getString(R.string.successfully_completed_job);
                            } else {
                                msg = getString(R.string.successfully_update_job);
                            }
                            Toast.makeText(FinishJobBookingDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
                            Intent data = new Intent();
                            data.putExtra("booking_id", booking_id);
                            if (getParent() == null) {
                                setResult(RESULT_OK, data);
                            } else {
                                getParent().setResult(RESULT_OK, data);
                            }
                            dismissProgress();
                            finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dismissProgress();
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the stored value id for a service attribute; used for view types 3 and 9.
     */
    private String getAttribueValueID(String attributID) {
        String id = ServiceAttributeValue.getServiceAtrributeValueID(attributID);
        Log.i(TAG, "ServiceAttribute Value id is " + id);
        return id;
    }

    /**
     * Looks up the stored value for a service attribute. For view types 0, 7 and 8 it holds a JSON
     * array; for others it holds a single value.
     */
    private String getAttribueValue(String attributID) {
        String id = ServiceAttributeValue.getServiceAtrributeID(attributID);
        Log.i(TAG, "ServiceAttribute id is " + id);
        return id;
    }

    /**
     * Looks up the stored cost for a service attribute. Despite the log text, what is logged is
     * the cost.
     */
    private String getAttributeValueCost(String attributID) {
        String cost = ServiceAttributeValue.getServiceAttributeValueCostByAttributeId(attributID);
        Log.i(TAG, "ServiceAttribute id is " + cost);
        return cost;
    }

    /**
     * Maps the property type name to its id, which is sent in the booking payload instead of the
     * name.
     */
    private String getPropertyTypeID(String typeName) {
        String id = AllPropertyType.getPropertyTypeID(typeName);
        Log.i(TAG, "PropertyTypeID id is " + id);
        return id;
    }

    /**
     * Maps a status name to the id the server expects in the "status" field.
     */
    private String getStatusID(String typeName) {
        return BookingStatus.getStatusID(typeName);
    }

    /**
     * dismissProgress and showProgress flip isSaving together with the spinners on both action
     * buttons, so the save guard and the visible busy state always change together.
     */
    private void dismissProgress() {
        isSaving = false;
        MsgWrapper.dismissRingProgress(pb_save, tvNext);
        MsgWrapper.dismissRingProgress(pb_done, tv_done);
    }

    private void showProgress() {
        isSaving = true;
        MsgWrapper.showRingProgress(pb_save, tvNext);
        MsgWrapper.showRingProgress(pb_done, tv_done);
    }

    /**
     * Subworker path: no booking payload is posted. Tracking and the alarm are stopped, the
     * check-out is recorded and the job status is sent; the status thread clears the progress.
     */
    private void finishJobBySubworker(final GPSTracker gpsTracker) {
        showProgress();
        stopTrackingAndAlarm();
        checkOut(gpsTracker);
        sendDoneTodayScheduledVisitJobStatus(gpsTracker);
    }

    /**
     * Records a check-out attendance with the current position and its distance from the booking's
     * coordinates, using BookingAttendancee.getDistance. Online it is marked synced and posted on
     * a new thread, in the booking's timezone for virtual bookings. Offline it is saved locally
     * with synced 0.
     */
    private void checkOut(GPSTracker gpsTracker) {
        try {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            double distance_to_site = latitude, distance = BookingAttendancee.getDistance(distance_to_site, longitude, booking.getLat(), booking.getLon());
            Date currentTime = Calendar.getInstance().getTime();
            final BookingAttendancee bookingattendance = new BookingAttendancee();
            bookingattendance.setBooking(booking.getId());
            bookingattendance.setUser(MainApplication.getLoginUser().getUser_id());
            bookingattendance.setCheckCase(BookingAttendancee.CHECK_OUT);
            bookingattendance.setCheck_out_time(currentTime);
            bookingattendance.setCheck_out_lat(latitude);
            bookingattendance.setCheck_out_lon(longitude);
            bookingattendance.setCheck_out_distance(distance);
            bookingattendance.setIs_auto_checkin_checkout(0);
            bookingattendance.setIs_base(bookingMultipleDays.is_base());
            bookingattendance.setVisit_id(booking_multi_id);
            if (MainApplication.isConnected) {
                bookingattendance.setIs_synced(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String checkOutDate = Utils.sdfDateTimeToSend.format(bookingattendance.getCheck_out_time());
                        Log.i("mmmm", "check_out_time " + checkOutDate);
                        if (booking.getBusiness_type() == Booking.BusinessType.virtual) {
                            Utils.sdfDateTimeToSendLocal.setTimeZone(TimeZone.getTimeZone(booking.getTimezone()));
                            checkOutDate = Utils.sdfDateTimeToSendLocal.format(bookingattendance.getCheck_out_time());
                            Log.i("mmmm", "converted check_out_time " + checkOutDate);
                        }
                        RequestWrapper.postCheckOut(bookingattendance, checkOutDate);
                    }
                }).start();
            } else {
                bookingattendance.setIs_synced(0);
                bookingattendance.save();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The tracking service is stopped only when no visits with an action remain for today. This
     * booking's finish alarm and notification are always cancelled.
     */
    private void stopTrackingAndAlarm() {
        List<BookingMultipleDays> todayDates = BookingMultipleDays.getTodayDatesWithAction();
        if (todayDates == null || todayDates.isEmpty()) {
            stopService(new Intent(FinishJobBookingDetailsActivity.this, TrackingServiceNew.class));
        }
        FinishJobAlarmReceiver.stopAlarmAndNotification(this, booking_id);
    }

    /**
     * Requires a location fix: without one it asks the user to enable GPS and stops. With a fix it
     * stops tracking and checks out, then either posts the booking or, offline, stores the job
     * status 5 and the answers locally and shows the offline dialog.
     */
    private void checkOutAndFinishJob() {
        try {
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                stopTrackingAndAlarm();
                checkOut(gpsTracker);
                if (MainApplication.isConnected) {
                    sendToServer(gpsTracker);
                } else {
                    // The offline status row carries the visit id, the base flag, the booking id,
                    // the time and the coordinates.
                    BookingTodayScheduledVisitJobStatus.saveBookingTodayScheduledVisitJobStatus(5, bookingMultipleDays.is_base(), bookingMultipleDays.getId(), booking_id,
                            new Date(), gpsTracker.getLatitude(), gpsTracker.getLongitude(), null, null, 1);
                    if (afterPhotoFragment != null) {
                        afterPhotoFragment.saveAnswerOffline();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isOffline", true);
                                bundle.putBoolean("isBooking", true);
                                bundle.putString("type", getString(R.string.Offline_mode_title));
                                bundle.putString("message", getString(R.string.Offline_mode_booking));
                                General_dialog mDialog = new General_dialog();
                                mDialog.show(getSupportFragmentManager(), "checkout");
                                mDialog.setArguments(bundle);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    });
                }
            } else {
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network
                gpsTracker.enablingGPS();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An edit-service result replaces the service with the same id at the same position in the
     * fragment's list, then redraws with the current GST. A result of 999, or OK with
     * "fromMultiselect", is forwarded to the photo fragment as request 368; requests 200 and 6666
     * are forwarded unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_SERVICE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                int bookingServiceId = data.getIntExtra("bookingServiceId", 0);
                BookingService bookingService = BookingService.getBookingServiceByID(bookingServiceId);
                if (servicesFragment.bookingServices != null && !servicesFragment.bookingServices.isEmpty()) {
                    for (int i = 0; i < servicesFragment.bookingServices.size(); i++) {
                        if (servicesFragment.bookingServices.get(i).getId() == bookingServiceId) {
                            servicesFragment.bookingServices.remove(i);
                            servicesFragment.bookingServices.add(i, bookingService);
                            break;
                        }
                    }
                }
            }
            servicesFragment.setDataServicesAndProductsAndGST(gst, isGSTUpdated);
            servicesFragment.afterViews();
        } else if (resultCode == 999 || (resultCode == RESULT_OK && data != null && data.getBooleanExtra("fromMultiselect", false))) {
            afterPhotoFragment.onActivityResult(368, RESULT_OK, data);
        } else if (requestCode == 200 || requestCode == 6666) {
            afterPhotoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tints a copy of the spinner's background white and fills the spinner with the statuses
     * allowed for this invoiced booking. It preselects the one matching Status, falling back to
     * position 0. Every selection runs the validation in checkValidationAndSave.
     */
    public void setStatusSpinner() {
        statusSpinner = findViewById(R.id.sp_status);
        try {
            Drawable drawable = null;
            if (statusSpinner.getBackground() != null && statusSpinner.getBackground().getConstantState() != null) {
                drawable = statusSpinner.getBackground().getConstantState().newDrawable();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_white), PorterDuff.Mode.SRC_ATOP);
            }
            statusSpinner.setBackground(drawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (booking != null && booking.getStatus() != null) {
                final List<BookingStatus> bookingStatusList = BookingStatus.getBookingStatusByName(Booking.ConvertStatus.invoice, booking.getStatus(), booking.getId());
                index = 0;
                for (int i = 0; i < bookingStatusList.size(); i++) {
                    if (bookingStatusList.get(i).getBookingStatus().equalsIgnoreCase(Status)) {
                        index = i;
                        break;
                    }
                }
                ArrayAdapter<BookingStatus> dataAdapter = new ArrayAdapter<BookingStatus>(
                        this, R.layout.row_status_spinner, R.id.tv_title, bookingStatusList);

                dataAdapter.setDropDownViewResource(R.layout.row_status_spinner_dropdown);

                // attaching data adapter to spinner
                statusSpinner.setAdapter(dataAdapter);

                statusSpinner.setSelection(index);

                statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                        // Status is overwritten before validation. When a choice is rejected, only
                        // the spinner is put back through setSelection(index).
                        Status = bookingStatusList.get(position).getBookingStatus();
                        checkValidationAndSave(Status);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // Subworkers see the status but cannot change it.
                if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                    statusSpinner.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. It collects the online answers from the photo fragment and sends job
     * status 5 with the current time, in the booking's timezone for virtual bookings. On success
     * subworkers get the success dialog; others update the local status and answers and then
     * upload the question images. Failures show "try again later". The progress is cleared in
     * every case that does not throw.
     */
    private void sendDoneTodayScheduledVisitJobStatus(final GPSTracker gpsTracker) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray mQuestionsArray;
                    if (afterPhotoFragment != null) {
                        mQuestionsArray = afterPhotoFragment.sendAnswerOnline();
                    } else {
                        mQuestionsArray = new JSONArray();
                    }
                    String timezone = "";
                    Date currentTime = new Date();
                    String job_status_time = Utils.sdfDateTimeToSend.format(currentTime);
                    Log.i("mmmm", "getTodayScheduledVisitJobStatus: job_status_time " + job_status_time);
                    if (booking.getBusiness_type() == Booking.BusinessType.virtual) {
                        timezone = booking.getTimezone();
                        Utils.sdfDateTimeToSendLocal.setTimeZone(TimeZone.getTimeZone(timezone));
                        job_status_time = Utils.sdfDateTimeToSendLocal.format(currentTime);
                        Log.i("mmmm", "getTodayScheduledVisitJobStatus:converted job_status_time " + job_status_time);
                    }

                    MsgTypeResponse responseMsg = RequestWrapper.getTodayScheduledVisitJobStatus(5, bookingMultipleDays.is_base(), bookingMultipleDays.getId(), booking_id,
                            job_status_time, gpsTracker.getLatitude(), gpsTracker.getLongitude(), mQuestionsArray, null, null, 1, timezone, "");
                    if (responseMsg != null) {
                        switch (responseMsg.getType()) {
                            case success:
                                if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                                    openSuccessDialog();
                                    Booking.saveBookings(responseMsg.getBooking().getResult());
                                } else {
                                    // The booking record is stamped only for a base visit; the
                                    // visit record is stamped in both cases.
                                    if (bookingMultipleDays.is_base()) {
                                        Booking.updateTodayScheduledVisitJobStatus(5, booking_id, currentTime);
                                    }
                                    BookingMultipleDays.updateTodayScheduledVisitJobStatus(5, bookingMultipleDays.getId(), currentTime, booking_id, bookingMultipleDays.is_base());
                                    saveAnswer(responseMsg);
                                }
                                sendQuestionImages();
                                break;
                            case error:
                                if (MainApplication.sLastActivity != null) {
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Snackbar.make(my_toolbar, getString(R.string.please_try_again_later), Snackbar.LENGTH_LONG).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                break;
                        }
                    } else if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Snackbar.make(my_toolbar, getString(R.string.please_try_again_later), Snackbar.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replaces this booking's stored answers with those on the first booking the server returned.
     * Existing answers are deleted only when the server sent an answer collection.
     */
    private void saveAnswer(MsgTypeResponse responseMsg) {
        try {
            if (responseMsg.getBooking() != null && responseMsg.getBooking().getResult() != null && !responseMsg.getBooking().getResult().isEmpty()
                    && responseMsg.getBooking().getResult().get(0).getUpdateBookingAnswers() != null) {
                UpdateBookingAnswer.delete(booking_id);
                Collection<UpdateBookingAnswer> mQuestionAnswers = responseMsg.getBooking().getResult().get(0).getUpdateBookingAnswers();
                if (mQuestionAnswers != null && mQuestionAnswers.size() > 0) {
                    for (UpdateBookingAnswer item : mQuestionAnswers) {
                        item.setBooking(booking);
                        item.save();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one upload entry for each compressed attachment of each question, tagged with the
     * booking and question ids. Any entries are handed to UploadImageService as a foreground
     * service; the booking id is taken from the first entry and the upload location is 10.
     */
    private void sendQuestionImages() {
        try {
            if (mQuestions != null && !mQuestions.isEmpty()) {
                ArrayList<ImageRequestObjectBookingDetails> imgList = new ArrayList<>();
                for (int i = 0; i < mQuestions.size(); i++) {
                    UpdateBookingQuestions updateBookingQuestions = mQuestions.get(i);
                    if (updateBookingQuestions != null && updateBookingQuestions.getAnswer_attachment() != null && !updateBookingQuestions.getAnswer_attachment().isEmpty()) {
                        for (int j = 0; j < updateBookingQuestions.getAnswer_attachment().size(); j++) {
                            ImageRequestObjectBookingDetails imageRequestObjectBookingDetails = new ImageRequestObjectBookingDetails();
                            imageRequestObjectBookingDetails.setBookingId(String.valueOf(booking_id));
                            imageRequestObjectBookingDetails.setQuestion_id(String.valueOf(updateBookingQuestions.getId()));
                            imageRequestObjectBookingDetails.setImageFile(updateBookingQuestions.getAnswer_attachment().get(j).getCompressed_file());
                            imgList.add(imageRequestObjectBookingDetails);
                        }
                    }
                }
                if (!imgList.isEmpty()) {
                    Intent uploadImageServiceIntent = new Intent(FinishJobBookingDetailsActivity.this, UploadImageService.class);
                    uploadImageServiceIntent.putExtra("imgList", imgList);
                    uploadImageServiceIntent.putExtra("bookingID", Utils.ParseInteger(imgList.get(0).getBookingId()));
                    uploadImageServiceIntent.putExtra("UploadImageLocation", 10);
                    ContextCompat.startForegroundService(MainApplication.sLastActivity, uploadImageServiceIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a location fix and a loaded visit. When the pop-up flag is set and the visit's service
     * is charged by time, it totals actual and reserved time over that service's visits. If they
     * differ it asks whether to change the quantity, and closing the dialog either way runs
     * saveToDatabase with that service. Otherwise it saves with no service.
     */
    public void checkTotalServiceVisitsTimeWithActualVisitTime() {
        try {
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                if (bookingMultipleDays == null) return;
                BookingService checkService = BookingService.getServiceByServiceIDAndClone(booking_id, bookingMultipleDays.getService_id(), bookingMultipleDays.getClone());
                if (showDiffrentTimePopUp && checkService != null &&
                        checkService.getChargeBY() == ContractorServices.ChargeBY.time) {
                    try {
                        List<BookingMultipleDays> mBookingMultipleDays = BookingMultipleDays.getMultipleDaysForService(booking_id, bookingMultipleDays.getService_id(), bookingMultipleDays.getClone());
                        long millSecondsDiffrent = 0, totalDurationAsMilliSeconds = 0;
                        if (mBookingMultipleDays != null && mBookingMultipleDays.size() > 0) {
                            for (BookingMultipleDays item : mBookingMultipleDays) {
                                // Visits with job status 4 count from their job start, or status
                                // time, up to now. Visited ones count from job start to finish,
                                // but only when a job start is recorded. Every counted visit adds
                                // its reserved end minus start.
                                if (item != null && item.getScheduled_visit_job_status() == 4) {
                                    Date new_job_start_time = Calendar.getInstance().getTime();
                                    Date mJobStartTime = item.getJob_start_time() != null ? item.getJob_start_time() : item.getJob_status_time();
                                    long visitDuration = new_job_start_time.getTime() - mJobStartTime.getTime();
                                    long totalDuration = (item.getDateEnd().getTime() - item.getDateStart().getTime());
                                    millSecondsDiffrent += visitDuration;
                                    totalDurationAsMilliSeconds += totalDuration;
                                } else if (item != null && item.getIs_visited() == 1) {
                                    if (item.getJob_start_time() != null) {
                                        Date mJobStartTime = item.getJob_start_time() != null ? item.getJob_start_time() : item.getDateStart();
                                        Date mJobFinishTime = item.getJob_finish_time() != null ? item.getJob_finish_time() : item.getDateEnd();
                                        long visitDuration = (mJobFinishTime.getTime() - mJobStartTime.getTime());
                                        long totalDuration = (item.getDateEnd().getTime() - item.getDateStart().getTime());
                                        millSecondsDiffrent += visitDuration;
                                        totalDurationAsMilliSeconds += totalDuration;
                                    }
                                }
                            }
                        }
                        // Worked example: two counted visits reserved two hours each, one attended
                        // for 1h30 and one running for 45 min. That gives 135 actual against 240
                        // reserved minutes, so the less-than dialog shows "2:15" against "(4:00)".
                        long minsDiffrent = TimeUnit.MILLISECONDS.toMinutes(millSecondsDiffrent);
                        long totalDurationAsMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDurationAsMilliSeconds);
                        // The actual minutes are converted into the service's billing unit and
                        // become the new quantity if the user agrees.
                        final double mQuantity = getTotalActualTime(checkService, minsDiffrent);
                        long numberofHours = minsDiffrent / 60;
                        long remainingMinutes = minsDiffrent % 60;
                        long totalNumberofHours = totalDurationAsMinutes / 60;
                        long totalRemainingMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDurationAsMilliSeconds) % 60;
                        final GPSTracker tracker = gpsTracker;
                        final BookingService service = checkService;
                        if (minsDiffrent < totalDurationAsMinutes) {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainApplication.sLastActivity);
                            builderSingle.setTitle(getString(R.string.service_visit_time));
                            builderSingle.setMessage(getString(R.string.total_actual_time_spent_on_attended_service_visits) + " " + numberofHours + ":" +
                                    Utils.decimalFormatTwoDigit.format(remainingMinutes) + " " + getUnit(numberofHours) + " " + getString(R.string.which_is_less_than_the_total_reserved_time_for_these_visits_which_is)
                                    + " (" + totalNumberofHours + ":" + Utils.decimalFormatTwoDigit.format(totalRemainingMinutes) + " " + getUnit(totalNumberofHours) + ")" +
                                    getString(R.string.do_you_want_to_change_it));
                            builderSingle.setCancelable(false);
                            builderSingle.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //ask to use this duration
                                    service.setQuantity(Utils.precision5.format(mQuantity));
                                    dialog.dismiss();
                                }
                            });
                            builderSingle.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog dialog = builderSingle.create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    saveToDatabase(tracker, service);
                                }
                            });
                            dialog.setCancelable(false);
                            if (!FinishJobBookingDetailsActivity.this.isFinishing()) {
                                dialog.show();
                            }
                        } else if (minsDiffrent > totalDurationAsMinutes) {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(MainApplication.sLastActivity);
                            builderSingle.setTitle(getString(R.string.service_visit_time));
                            builderSingle.setMessage(getString(R.string.total_actual_time_spent_on_attended_service_visits) + " " + numberofHours + ":" +
                                    Utils.decimalFormatTwoDigit.format(remainingMinutes) + " " + getUnit(numberofHours) + " " + getString(R.string.which_is_more_than_the_total_reserved_time_for_these_visits_which_is)
                                    + " (" + totalNumberofHours + ":" + Utils.decimalFormatTwoDigit.format(totalRemainingMinutes) + " " + getUnit(totalNumberofHours) + ")" +
                                    getString(R.string.do_you_want_to_change_it));
                            builderSingle.setCancelable(false);
                            builderSingle.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //ask to use this duration
                                    service.setQuantity(Utils.precision5.format(mQuantity));
                                    dialog.dismiss();
                                }
                            });
                            builderSingle.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog dialog = builderSingle.create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    saveToDatabase(tracker, service);
                                }
                            });
                            dialog.setCancelable(false);
                            if (!FinishJobBookingDetailsActivity.this.isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            // Equal totals need no question, and saving goes ahead without a
                            // changed service.
                            saveToDatabase(gpsTracker, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    saveToDatabase(gpsTracker, null);
                }
            } else {
                gpsTracker.enablingGPS();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the service's unit to hours per unit and returns minutes divided by (hours × 60). For
     * example, 135 minutes at "15 Min" gives 135 / 15 = 9, and at "Hour" gives 2.25. An empty or
     * unknown unit leaves the divisor 0, and the double division then yields Infinity, or NaN for
     * 0 minutes.
     */
    private double getTotalActualTime(final BookingService checkService, long actualTime) {
        double totalValueToDevide = 0;
        String quantity = ServiceAttributeValue.getServiceAttributeIDByName("unit_price", checkService.getId());
        if (!quantity.equalsIgnoreCase("")) {
            if (quantity.equalsIgnoreCase("Min")) {
                totalValueToDevide = 1 / 60.0;
            } else if (quantity.equalsIgnoreCase("15 Min")) {
                totalValueToDevide = 0.25;
            } else if (quantity.equalsIgnoreCase("30 Min")) {
                totalValueToDevide = 0.5;
            } else if (quantity.equalsIgnoreCase("Hour(s)") || quantity.equalsIgnoreCase("Hour")) {
                totalValueToDevide = 1;
            } else if (quantity.equalsIgnoreCase("Day")) {
                totalValueToDevide = 24;
            } else if (quantity.equalsIgnoreCase("Week")) {
                totalValueToDevide = 24 * 7;
            } else if (quantity.equalsIgnoreCase("Fortnight")) {
                // A fortnight is counted as 14 days here, so 24 * 14 = 336 hours.
                totalValueToDevide = 24 * 14;
            } else if (quantity.equalsIgnoreCase("Month")) {
                // A month is counted as 30 days (720 hours) and a year as 365 days (8760 hours).
                totalValueToDevide = 24 * 30;
            } else if (quantity.equalsIgnoreCase("Year")) {
                totalValueToDevide = 24 * 365;
            }
        }
        return actualTime / (totalValueToDevide * 60);
    }

    /**
     * Counts of 0 or 1 get the singular "hour"; everything above gets "hours".
     */
    private String getUnit(long h) {
        return h <= 1 ? getString(R.string.utils_hour) : getString(R.string.utils_hours);
    }

    /**
     * Validates a chosen status. Subworkers are not checked. An invoiced booking has its own rules
     * for Completed, Cancelled, Failed, To Do and statuses that may carry an invoice. Other
     * bookings only check To Do and Completed. Accepted statuses restyle the screen; rejected ones
     * reset the spinner and show why.
     */
    private void checkValidationAndSave(String status) {
        try {
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_role().equalsIgnoreCase("subworker")) {
                Log.i(TAG, "logged by subworker we didn't need validations");
            } else if (booking.getInvoices() != null && booking.getConvert_status() != null && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))) {
                    checkValidationForCompletedStatus(status);
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    prepareDataAndViewsAccordingToSelectedStatus(status);
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_failed))) {
                    // Failed is refused on an invoiced booking that has payments while its saved
                    // status is Completed or In Progress.
                    if (booking.getInvoices() != null && booking.getInvoices().getPayments() != null && !booking.getInvoices().getPayments().isEmpty() &&
                            (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed)) ||
                                    booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress)))) {
                        statusSpinner.setSelection(index);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_due_to_payment_on_booking));
                    } else {
                        prepareDataAndViewsAccordingToSelectedStatus(status);
                    }
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_to_do))) {
                    // To Do is refused once any visit has been attended.
                    boolean isAttended = BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId());
                    if (isAttended) {
                        statusSpinner.setSelection(index);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_attended_visits));
                    } else {
                        prepareDataAndViewsAccordingToSelectedStatus(status);
                    }
                } else {
                    // Other statuses are allowed on an invoiced booking only when that status can
                    // carry an invoice. Tentative and To Schedule also need the user to press
                    // continue before they are applied.
                    BookingStatus mBookingStatus = BookingStatus.getBookingStatusByName(status);
                    if (mBookingStatus != null && mBookingStatus.isCan_have_invoice()) {
                        if (status.equalsIgnoreCase(getString(R.string.untranslatable_statustabs_tentative))
                                || status.equalsIgnoreCase(getString(R.string.untranslatable_statustabs_to_schedule))) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MainApplication.sLastActivity);
                            alert.setMessage(getString(R.string.cannot_convert_to_cancelled_with_valid_invoice));
                            alert.setCancelable(true);
                            alert.setPositiveButton(Utils.capitalize(getString(R.string.continues)),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            prepareDataAndViewsAccordingToSelectedStatus(status);
                                        }
                                    });
                            AlertDialog alertDialog = alert.create();
                            alertDialog.show();
                        } else {
                            prepareDataAndViewsAccordingToSelectedStatus(status);
                        }
                    } else {
                        statusSpinner.setSelection(index);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_to_this_booking_status));
                    }
                }
            } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_to_do))) {
                boolean isAttended = BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId());
                if (isAttended) {
                    statusSpinner.setSelection(index);
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_attended_visits));
                } else {
                    prepareDataAndViewsAccordingToSelectedStatus(status);
                }
            } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))) {
                checkValidationForCompletedStatus(status);
            } else {
                prepareDataAndViewsAccordingToSelectedStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolours the toolbar, the bottom bar and the Done button for the new status, and reloads
     * the questions for it. The callback then shows or hides step three. The new status is also
     * pushed into each existing fragment.
     */
    private void prepareDataAndViewsAccordingToSelectedStatus(String status) {
        try {
            int color = AllowedBookingStatus.getColorByStatus(status);
            my_toolbar.setBackgroundColor(color);
            action_bar_finish_job.setBackgroundColor(color);
            setColors(color);
            int toDarkendColor = Utils.changeStatusBarColor(color);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(toDarkendColor);
            prepareFormsWithQuestions(new OnQuestionFinish() {
                @Override
                public void onQuestionFinish(ArrayList<UpdateBookingQuestions> list) {
                    checkPhotoQuestionPage(list, true);
                }
            });
            if (afterPhotoFragment != null) {
                // The photo fragment's own status copy is updated, so its answers follow the newly
                // chosen status.
                afterPhotoFragment.Status = status;
                afterPhotoFragment.setColors(status);
            }
            if (finishTimeFragment != null) {
                finishTimeFragment.setColors(status);
                finishTimeFragment.showAddVisit();
            }

            if (servicesFragment != null) {
                servicesFragment.setColor(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives the Done button white text on the status colour, and the same background to its
     * spinner.
     */
    private void setColors(int color) {
        try {
            if (tv_done != null) {
                tv_done.setTextColor(ContextCompat.getColor(MainApplication.sContext, R.color.white));
                tv_done.setBackground(Utils.setBackgroundColor(color));
            }
            if (pb_done != null) {
                pb_done.setBackground(Utils.setBackgroundColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving without finishing. Only "yes" closes the activity; cancel just closes
     * the dialog.
     */
    private void confirmExit() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.confirm));
        dialog.setMessage(getString(R.string.are_you_sure_you_want_to_exit));
        dialog.setPositiveButton(getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel_label).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Completed needs two things: no visits returned by the future-date query, and at least one
     * attended visit. Either failure resets the spinner and shows its own error.
     */
    private void checkValidationForCompletedStatus(String status) {
        try {
            boolean checkFutureVisitIsDeclinedOrAttended = checkFutureVisitIsDeclinedOrAttended();
            if (!checkFutureVisitIsDeclinedOrAttended) {
                statusSpinner.setSelection(index);
                MsgWrapper.MsgShowValidationDialog(getString(R.string.completed_status_change_error));
            } else {
                boolean checkHaveAttendantVisit = checkHaveAttendantVisit();
                if (!checkHaveAttendantVisit) {
                    statusSpinner.setSelection(index);
                    MsgWrapper.MsgShowValidationDialog(getString(R.string.completed_status_change_error_NO_Site_Attendance));
                } else {
                    prepareDataAndViewsAccordingToSelectedStatus(status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the future-date query returns nothing for this booking, which is what allows
     * Completed.
     */
    private boolean checkFutureVisitIsDeclinedOrAttended() {
        List<BookingMultipleDays> bookingMultipleDaysList = BookingMultipleDays.getFutureDatesForCompletedVisitIsDeclinedOrAttended(booking.getId());
        return bookingMultipleDaysList.isEmpty();
    }

    /**
     * True when the booking has at least one attended visit.
     */
    private boolean checkHaveAttendantVisit() {
        return BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId());
    }

    /**
     * Called by prepareFormsWithQuestions with the freshly loaded questions, on its background
     * thread, so implementations that touch views must post to the UI thread.
     */
    public interface OnQuestionFinish {
        void onQuestionFinish(ArrayList<UpdateBookingQuestions> list);
    }
}

/*
 * Shows a full-screen dialog where the user picks a new status for one booking, gives a reason,
 * and answers any questions tied to that status. Building the dialog starts a background load of
 * the allowed statuses, which then fill a single-choice list. Picking a status runs per-status
 * checks that show or hide the fee, follow-up, error and visit-scheduling views and may disable
 * confirm; it then loads that status's question forms on a second thread. Confirm either posts the
 * status, fees, follow-up date and answers to the server when connected, or writes them into the
 * local booking and answer tables. Either path ends by dismissing the dialog and notifying the
 * callbacks. Photo and answer results from question screens return through onActivityResult into
 * the shared question and answer fields.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.activity.bookingDetails.EditServiceActivity;
import au.jallemex.app.adapter.bookingdetails.UpdateBookingQuestionsAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.SaveBookingOFResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.db.table.BookingStatus;
import au.jallemex.app.db.table.ImageOffline;
import au.jallemex.app.db.table.QuestionForms;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.dialog.General_dialog;
import au.jallemex.app.entities.ImageRequestObjectBookingDetails;
import au.jallemex.app.fontawesome.TextCustomeAwesome;
import au.jallemex.app.interfaces.AddNextScheduleVisitCallBack;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.GeneralCallback;
import au.jallemex.app.receiver.AwaitingUpdateBookingAlarmReceiver;
import au.jallemex.app.service.UploadImageService;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * View fields are read and written on the main thread. The worker threads started by
 * getBookingStatus, prepareForms and sendBookingStatus read booking and bookingStatus directly,
 * and post their results back through MainApplication.sLastActivity.runOnUiThread. The two
 * refreshSchedule callbacks required by AddNextScheduleVisitCallBack do nothing here.
 */
public class ChangeStatusBookingDetailsDialog extends DialogFragment implements AddNextScheduleVisitCallBack {
    /**
     * Read by id in setData and replaced by a fresh read after a successful server save. Several
     * paths check it for null before use, and saveChangeStatusOffline mutates it in place before
     * writing it back.
     */
    private Booking booking;
    private ProgressBar progress_bar;
    private ExpandableHeightListView lv_status;
    /**
     * The status currently chosen in lv_status. It is set by a row click or by the
     * switch-to-in-progress option. Before sending, it is read again from the checked list
     * position. prepareForms compares against it to drop a load that finished after the user
     * picked something else.
     */
    private BookingStatus bookingStatus;
    private TextInputLayout til_why;
    private TextView tv_to_follow_date, tv_confirm, tv_status_error, tv_add_schedule_visit, tv_change_time, tv_fee;
    private LinearLayout ll_why_status, ll_fee, ll_to_follow, ll_to_follow_date;
    private EditText et_why;
    private SwitchCompat swt_fee, swt_is_to_follow;
    /**
     * Index in values of the first status whose name matches statustabs_inprocess, ignoring case.
     * If no status matches, it stays 0, so the move-to-in-progress option in the completed-status
     * dialog would pick the first row.
     */
    int inProgressPosition = 0;
    private GeneralCallback generalCallback;
    /**
     * Status the booking had when the dialog was built. After either save path, it is compared
     * with awaiting_update to decide whether generalCallback.onSuccess runs and the booking's
     * alarm is stopped. It stays null when the booking or its status is null.
     */
    private String previousStatus;
    /**
     * Set only when the host context implements the interface. Otherwise it stays null and the
     * refresh after a save is skipped.
     */
    private BookingDetailsAddEditActionsCallBack actionsCallBack;
    /**
     * Follow-up date for on-hold and quoted statuses. It starts at the current moment and is reset
     * to now whenever the follow-up switch is turned off. The date picker changes only year, month
     * and day, so the time of day stays as it was when the calendar was created.
     */
    private Calendar toFollowCal = Calendar.getInstance();
    private RecyclerView rvQuestion;
    private UpdateBookingQuestionsAdapter updateBookingQuestionsAdapter;
    /**
     * Questions for the chosen status. The adapter is given this list and reads answers back
     * through this dialog. prepareForms replaces the whole list on the UI thread once its
     * background load finishes.
     */
    public ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();
    /**
     * Stored answers keyed by question id, filled in prepareForms from the booking's saved
     * answers. This map and the lists below are public, so code that holds this dialog can reach
     * them.
     */
    public HashMap<Integer, UpdateBookingAnswer> updateBookingAnswerHashMap = new HashMap<>();
    /**
     * Values of the map, rebuilt after each form load. This list, not the map, is what
     * sendBookingStatus copies into the request and what saveAnswerOffline writes to storage.
     */
    public List<UpdateBookingAnswer> updateBookingAnswerList = new ArrayList<>();
    /**
     * Ids, as decimal strings, of questions flagged mandatory. Confirm shows the required-fields
     * snackbar and saves nothing while this list or requirePhotos holds any id.
     */
    public ArrayList<String> mandatoryQuestions = new ArrayList<>();
    public ArrayList<String> requirePhotos = new ArrayList<>();
    /**
     * Text color of an enabled confirm button. Blocking checks reuse it with alpha 50 out of 255
     * to show a faded, disabled button.
     */
    private int color;

    /**
     * All input travels through fields set on the new instance rather than through fragment
     * arguments. The booking is read at this point, before the dialog is shown.
     */
    public static DialogFragment getInstance(int bookingId, GeneralCallback generalCallback) {
        ChangeStatusBookingDetailsDialog dialog = new ChangeStatusBookingDetailsDialog();
        dialog.setData(bookingId, generalCallback);
        return dialog;
    }

    /**
     * Booking.getByID runs synchronously on the calling thread, so the booking is loaded before
     * onCreateDialog reads it.
     */
    public void setData(int bookingId, GeneralCallback generalCallback) {
        booking = Booking.getByID(bookingId);
        this.generalCallback = generalCallback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host doesn't implement the callback, the field keeps its previous value and
        // refreshBooking calls are skipped while it is null.
        if (context instanceof BookingDetailsAddEditActionsCallBack) {
            actionsCallBack = (BookingDetailsAddEditActionsCallBack) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the dialog opens. The transparent window background
        // lets the inflated layout draw its own background.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is put on the dialog's window in onCreateDialog, so nothing extra is
        // inflated here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with the last activity's inflater and no parent, and the dialog
        // is built on that same activity rather than on the fragment's context.
        // MainApplication.sLastActivity must therefore be set when this runs.
        LayoutInflater inflater = MainApplication.sLastActivity.getLayoutInflater();
        @SuppressLint("InflateParams")
        final View view = inflater.inflate(R.layout.dialog_change_status_layout, null);
        // Back press dismisses the dialog directly, and nothing is saved.
        Dialog m_alert_dialog = new Dialog(MainApplication.sLastActivity) {
            @Override
            public void onBackPressed() {
                dismiss();
            }
        };
        progress_bar = view.findViewById(R.id.progress_bar);
        lv_status = view.findViewById(R.id.lv_status);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_status_error = view.findViewById(R.id.tv_status_error);
        tv_add_schedule_visit = view.findViewById(R.id.tv_add_schedule_visit);
        tv_change_time = view.findViewById(R.id.tv_change_time);
        TextCustomeAwesome mainActionCancelTextCustomeAwesome = view.findViewById(R.id.tv_cancel);
        ll_why_status = view.findViewById(R.id.ll_why_status);
        ll_fee = view.findViewById(R.id.ll_fee);
        tv_fee = view.findViewById(R.id.tv_fee);
        ll_to_follow = view.findViewById(R.id.ll_to_follow);
        ll_to_follow_date = view.findViewById(R.id.ll_to_follow_date);
        til_why = view.findViewById(R.id.til_why);
        tv_to_follow_date = view.findViewById(R.id.tv_to_follow_date);
        et_why = view.findViewById(R.id.et_why);
        swt_fee = view.findViewById(R.id.swt_fee);
        swt_is_to_follow = view.findViewById(R.id.swt_is_to_follow);
        rvQuestion = view.findViewById(R.id.rvQuestion);
        // Questions stay hidden and confirm stays disabled and grey until the status list has
        // loaded; the UI step posted by getBookingStatus enables confirm.
        rvQuestion.setVisibility(View.GONE);
        tv_confirm.setEnabled(false);
        tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
        // Matches the follow-up date row to the switch's starting state; the listener below keeps
        // them in step afterwards.
        if (swt_is_to_follow.isChecked()) {
            ll_to_follow_date.setVisibility(View.VISIBLE);
        } else {
            ll_to_follow_date.setVisibility(View.GONE);
            toFollowCal = Calendar.getInstance();
        }
        swt_is_to_follow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_to_follow_date.setVisibility(View.VISIBLE);
                } else {
                    ll_to_follow_date.setVisibility(View.GONE);
                    // Turning the switch off resets the date to now, so a date picked earlier
                    // doesn't come back when the switch is turned on again.
                    toFollowCal = Calendar.getInstance();
                }
            }
        });
        if (booking != null && booking.getStatus() != null)
            previousStatus = booking.getStatus();
        // getBookingStatus posts its view updates to the main thread, so they run after this
        // method returns. They therefore paint confirm with the status color set just below, not
        // with colorPrimary. A null booking passes an empty status name to getColorByStatus.
        color = ContextCompat.getColor(MainApplication.getContext(), R.color.colorPrimary);
        getBookingStatus();
        color = AllowedBookingStatus.getColorByStatus(booking != null ? booking.getStatus() : "");
        // The clicked position indexes values, the same array the adapter was built from, so row
        // and status line up. The reason hint becomes the why string plus the status text with
        // each word capitalized. setSelectedStatusExtraInfo then runs that status's checks and
        // loads its questions.
        lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookingStatus = values[position];
                til_why.setHint(getString(R.string.why) + " " + Utils.capitalizeEachWord(bookingStatus.toString() + "?"));
                ll_why_status.setVisibility(View.VISIBLE);
                setSelectedStatusExtraInfo(bookingStatus);
            }
        });
        // The picker opens on toFollowCal's current date. A chosen date overwrites only the
        // calendar's day fields, and the label is redrawn with Utils.getDateFormat(false). Both
        // Calendar and DatePicker count months from zero, so monthOfYear passes straight through.
        ll_to_follow_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(MainApplication.sLastActivity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            toFollowCal.set(Calendar.YEAR, year);
                            toFollowCal.set(Calendar.MONTH, monthOfYear);
                            toFollowCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            tv_to_follow_date.setText(Utils.getDateFormat(false).format(toFollowCal.getTime()));
                        }
                    }, toFollowCal.get(Calendar.YEAR), toFollowCal.get(Calendar.MONTH), toFollowCal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        });
        mainActionCancelTextCustomeAwesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything; state loss is allowed so closing after the
                // activity has saved its state doesn't throw.
                dismissAllowingStateLoss();
            }
        });
        // The reason field only becomes visible after a status is picked, so its visibility
        // chooses the path. When it is visible, a non-empty reason is required. When it is hidden,
        // only a picked status is needed. Both paths then need a saved booking (id above 0), a
        // status with a positive id, and empty mandatory-question and photo lists before sending
        // online or saving offline.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideMyKeyboard(v);
                try {
                    // Moves focus to the root view, taking it away from whichever input field held
                    // it before the values are read.
                    view.setFocusableInTouchMode(true);
                    view.setFocusable(true);
                    view.requestFocus();
                    if (til_why.getVisibility() == View.VISIBLE) {
                        if (!et_why.getText().toString().equalsIgnoreCase("")) {
                            // Reads the status text from the adapter item at the checked row.
                            // ArrayAdapter shows each item's toString, so this is the text the
                            // user saw.
                            String status = lv_status.getAdapter().getItem(lv_status.getCheckedItemPosition()).toString();
                            til_why.setErrorEnabled(false);
                            // If the booking is unsaved or the status id isn't positive, this path
                            // does nothing and shows no message.
                            if (booking != null && booking.getId() > 0 && bookingStatus != null && bookingStatus.getBookingStatusId() > 0) {
                                if (mandatoryQuestions.isEmpty() && requirePhotos.isEmpty()) {
                                    // The new status is written to the in-memory booking only
                                    // once the checks pass; it is not persisted here.
                                    booking.setStatus(status);
                                    // MainApplication.isConnected picks the server request or the
                                    // local save; both read the form the same way.
                                    if (MainApplication.isConnected) {
                                        sendBookingStatus();
                                    } else {
                                        saveChangeStatusOffline();
                                    }
                                } else {
                                    MsgWrapper.showSnackBar(v, getResources().getString(R.string.required_fields));
                                    return;
                                }
                            }
                        } else {
                            // An empty reason only puts an error on the field; nothing is sent.
                            til_why.setError(getResources().getString(R.string.required));
                        }
                    } else {
                        // When no status has been picked yet, bookingStatus is null and this falls
                        // through to the snackbar asking the user to pick one.
                        if (booking != null && bookingStatus != null && booking.getId() > 0 && bookingStatus != null && bookingStatus.getBookingStatusId() > 0) {
                            if (mandatoryQuestions.isEmpty() && requirePhotos.isEmpty()) {
                                if (MainApplication.isConnected) {
                                    sendBookingStatus();
                                } else {
                                    saveChangeStatusOffline();
                                }
                            } else {
                                MsgWrapper.showSnackBar(v, getResources().getString(R.string.required_fields));
                                return;
                            }
                        } else {
                            MsgWrapper.showSnackBar(v, MainApplication.sLastActivity.getString(R.string.please_select_booking_status_to_convert) + " ");
                        }
                    }
                } catch (Exception e) {
                    // Any exception while confirming reports failure to the caller and leaves the
                    // dialog open.
                    if (generalCallback != null)
                        generalCallback.onFailed();
                    e.printStackTrace();
                }
            }
        });
        // Opens AddNextScheduleVisitDialog for this booking. On success it hides the error and
        // scheduling links and re-enables confirm. On failure it hides them and immediately saves
        // the status change offline, which also shows the offline notice.
        tv_add_schedule_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogFragment addNextScheduleVisit = AddNextScheduleVisitDialog.newInstance(booking, new GeneralCallback() {
                        @Override
                        public void onSuccess() {
                            tv_status_error.setVisibility(View.GONE);
                            tv_add_schedule_visit.setVisibility(View.GONE);
                            tv_change_time.setVisibility(View.GONE);
                            tv_confirm.setEnabled(true);
                            tv_confirm.setTextColor(color);
                        }

                        @Override
                        public void onSuccess(int value) {

                        }

                        @Override
                        public void onFailed() {
                            tv_status_error.setVisibility(View.GONE);
                            tv_add_schedule_visit.setVisibility(View.GONE);
                            tv_change_time.setVisibility(View.GONE);
                            saveChangeStatusOffline();
                        }
                    });
                    // The transaction is committed only while the activity isn't finishing.
                    // commitAllowingStateLoss avoids an exception if the activity's state has
                    // already been saved. The added dialog is tagged with this class's simple
                    // name.
                    if (!MainApplication.sLastActivity.isFinishing()) {
                        FragmentTransaction fragmentTransaction = MainApplication.sLastActivity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(addNextScheduleVisit, getClass().getSimpleName());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Reschedules the first visit returned by getPastVisitsNeededReschedule, passing its id,
        // its is_base flag and the booking id. A successful change clears the block as adding a
        // visit does. When no past visit needs rescheduling, it falls back to the add-visit flow
        // by clicking that link.
        tv_change_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    List<BookingMultipleDays> list = BookingMultipleDays.getPastVisitsNeededReschedule(booking.getId());
                    if (list != null && !list.isEmpty()) {
                        DialogFragment pastVisitNeedNeedReschedule = ChangeDateTimeScheduleDetailsDialog.newInstance(list.get(0).getId(), list.get(0).is_base(), booking.getId(), new GeneralCallback() {
                            @Override
                            public void onSuccess() {
                                tv_status_error.setVisibility(View.GONE);
                                tv_add_schedule_visit.setVisibility(View.GONE);
                                tv_change_time.setVisibility(View.GONE);
                                tv_confirm.setEnabled(true);
                                tv_confirm.setTextColor(color);
                            }

                            @Override
                            public void onSuccess(int value) {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                        if (!MainApplication.sLastActivity.isFinishing()) {
                            FragmentTransaction fragmentTransaction = MainApplication.sLastActivity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(pastVisitNeedNeedReschedule, getClass().getSimpleName());
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    } else tv_add_schedule_visit.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // On a Window, requestFeature must be called before content is set, which is why the
        // no-title request comes before setContentView. The layout then fills the whole screen.
        m_alert_dialog.setCanceledOnTouchOutside(true);
        if (m_alert_dialog.getWindow() != null)
            m_alert_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        m_alert_dialog.getWindow().setGravity(Gravity.CENTER);
        m_alert_dialog.getWindow().setContentView(view);
        m_alert_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return m_alert_dialog;
    }

    /**
     * Statuses shown in lv_status, in adapter order. It is null until the load posts back. Confirm
     * stays disabled and the list has no rows until then, so clicks can't index it early.
     */
    BookingStatus[] values;

    /**
     * Shows the progress bar and loads the statuses off the main thread, using the booking's
     * convert status, current status and id. Back on the main thread it fills the list, finds the
     * in-progress row and enables confirm. The reason, fee and follow-up fields stay hidden until
     * a status is picked. If the booking is null, nothing is loaded and the progress bar stays.
     */
    private void getBookingStatus() {
        progress_bar.setVisibility(View.VISIBLE);
        lv_status.setVisibility(View.GONE);
        ll_why_status.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (booking != null) {
                        Booking.ConvertStatus converStatus = Booking.ConvertStatus.booking;
                        List<BookingStatus> bookingStatuses = BookingStatus.getBookingStatusByName(booking.getConvert_status(), booking.getStatus(), booking.getId());
                        // An empty or null result triggers HelloActivity.saveBookingStatus and one
                        // more query. If that is also empty, the list is shown empty.
                        if (bookingStatuses == null || bookingStatuses.isEmpty()) {
                            HelloActivity.saveBookingStatus();
                            bookingStatuses = BookingStatus.getBookingStatusByName(booking.getConvert_status(), booking.getStatus(), booking.getId());
                        }
                        // Inner classes can only capture effectively final locals, hence this copy
                        // of the reassigned list.
                        List<BookingStatus> finalBookingStatusName = bookingStatuses;
                        if (MainApplication.sLastActivity != null) {
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progress_bar.setVisibility(View.GONE);
                                        lv_status.setVisibility(View.VISIBLE);
                                        ll_why_status.setVisibility(View.GONE);
                                        // Confirm is enabled before any row is picked. With the
                                        // reason field hidden below, a press at this stage takes
                                        // the no-reason path and, with bookingStatus still null,
                                        // shows the pick-a-status snackbar.
                                        tv_confirm.setEnabled(true);
                                        tv_confirm.setTextColor(color);
                                        // A null list becomes an empty array, so the loop and
                                        // adapter below work on zero rows.
                                        values = finalBookingStatusName != null ? finalBookingStatusName.toArray(new BookingStatus[0]) : new BookingStatus[0];
                                        for (int i = 0; i < values.length; i++) {
                                            if (values[i].getBookingStatus().equalsIgnoreCase(getString(R.string.statustabs_inprocess))) {
                                                inProgressPosition = i;
                                                break;
                                            }
                                        }
                                        // Rows use the app's single-choice layout with its text1
                                        // view; ArrayAdapter fills that view with each status's
                                        // toString.
                                        ArrayAdapter<BookingStatus> adapter = new ArrayAdapter<>(MainApplication.sLastActivity, R.layout.simple_list_item_single_choice, R.id.text1, values);
                                        lv_status.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                        lv_status.setAdapter(adapter);
                                        // Makes the list lay out every row at full height instead
                                        // of scrolling inside itself, so the dialog's content can
                                        // hold it.
                                        lv_status.setExpanded(true);
                                        til_why.setHint(getString(R.string.why) + "?");
                                        ll_why_status.setVisibility(View.VISIBLE);
                                        // The reason container is shown but the input itself is
                                        // hidden. Confirm tests the input's visibility, so before
                                        // a pick it needs no reason.
                                        til_why.setVisibility(View.GONE);
                                        ll_fee.setVisibility(View.GONE);
                                        ll_to_follow.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // With no current activity, the dismissal is posted to the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissAllowingStateLoss();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    // Failures here are only printed; the progress bar stays visible and the list
                    // stays hidden.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Shows the reason input, so confirm now requires a reason. Confirm is enabled before the
     * checks so checkValidationAndSave can disable it again for a blocked status; reversing these
     * steps would leave a blocked status confirmable. The answer and requirement collections are
     * then emptied and the new status's forms are loaded.
     */
    private void setSelectedStatusExtraInfo(BookingStatus bookingStatus) {
        til_why.setVisibility(View.VISIBLE);
        tv_confirm.setEnabled(true);
        tv_confirm.setTextColor(color);
        checkValidationAndSave(bookingStatus.getBookingStatus());
        // These are cleared before the form thread starts, so nothing from the previous status
        // stays while it runs.
        updateBookingAnswerList.clear();
        requirePhotos.clear();
        mandatoryQuestions.clear();
        updateBookingAnswerHashMap.clear();
        prepareForms();
    }

    /**
     * Chooses what the dialog shows for the picked status, using one table for bookings already
     * converted to an invoice that have invoices, and another for all other bookings. Each branch
     * sets the fee, follow-up, error, add-visit and change-time views. Blocking branches also
     * disable confirm with the faded color and show a message. Nothing is written to storage here.
     */
    private void checkValidationAndSave(String status) {
        try {
            if (booking.getInvoices() != null
                    && booking.getConvert_status() != null
                    && booking.getConvert_status() == Booking.ConvertStatus.invoice) {
                // Completed gets the same checks in both tables; see
                // checkValidationForCompletedStatus.
                if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))) {
                    checkValidationForCompletedStatus();
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    ll_fee.setVisibility(View.VISIBLE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                    tv_fee.setText(getString(R.string.cancellation_fees));
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_failed))) {
                    ll_fee.setVisibility(View.VISIBLE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                    tv_fee.setText(getString(R.string.Call_Out_Fees));
                    if (booking.getInvoices() != null
                            && booking.getInvoices().getPayments() != null
                            && !booking.getInvoices().getPayments().isEmpty()
                            && (booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))
                            || booking.getStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress)))) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(R.string.cannot_change_due_to_payment_on_booking);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_due_to_payment_on_booking));
                    }
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress))) {
                    ll_fee.setVisibility(View.GONE);
                    ll_to_follow.setVisibility(View.GONE);
                    if (!checkHaveFutureVisits()) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_add_schedule_visit.setVisibility(View.VISIBLE);
                        // showUpdatePastVisitPopup sets tv_change_time's visibility before
                        // getInProgressMessage reads it. The error text therefore offers two
                        // actions only when a past visit can be rescheduled; swapping the two
                        // calls would show text based on stale visibility.
                        showUpdatePastVisitPopup("inprogress");
                        tv_status_error.setText(getInProgressMessage());
                    } else {
                        tv_status_error.setVisibility(View.GONE);
                        tv_add_schedule_visit.setVisibility(View.GONE);
                        tv_change_time.setVisibility(View.GONE);
                    }
                } else if (status.equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))
                ) {
                    ll_fee.setVisibility(View.GONE);
                    ll_to_follow.setVisibility(View.VISIBLE);
                    tv_to_follow_date.setText(Utils.getDateFormat(false).format(toFollowCal.getTime()));
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_to_do))) {
                    ll_to_follow.setVisibility(View.GONE);
                    ll_fee.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                    {
                        if (BookingMultipleDays.getFutureDatesForToDo(booking.getId()).isEmpty()) {
                            tv_confirm.setEnabled(false);
                            tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                            tv_status_error.setVisibility(View.VISIBLE);
                            tv_add_schedule_visit.setVisibility(View.VISIBLE);
                            showUpdatePastVisitPopup("todo");
                            tv_status_error.setText(getTodoMessage());
                        } else if (BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId())) {
                            tv_confirm.setEnabled(false);
                            tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                            tv_status_error.setVisibility(View.VISIBLE);
                            tv_status_error.setText(getString(R.string.cannot_change_todo_with_attended_visits));
                            MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_attended_visits));
                        }
                    }
                } else {
                    // Any other status for an invoiced booking is looked up by name. It is allowed
                    // only if that status can have an invoice; otherwise it is blocked with a
                    // message. Tentative and to-schedule also raise a warning alert. That alert
                    // does not disable confirm, and only its continue button clears the extra
                    // views.
                    BookingStatus bookingStatus = BookingStatus.getBookingStatusByName(status);
                    if (bookingStatus != null && bookingStatus.isCan_have_invoice()) {
                        if (status.equalsIgnoreCase(getString(R.string.untranslatable_statustabs_tentative)) || status.equalsIgnoreCase(getString(R.string.untranslatable_statustabs_to_schedule))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.sLastActivity);
                            builder.setMessage(getString(R.string.cannot_convert_to_cancelled_with_valid_invoice));
                            builder.setCancelable(true);
                            builder.setPositiveButton(Utils.capitalize(getString(R.string.continues)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ll_fee.setVisibility(View.GONE);
                                    ll_to_follow.setVisibility(View.GONE);
                                    tv_status_error.setVisibility(View.GONE);
                                    tv_add_schedule_visit.setVisibility(View.GONE);
                                    tv_change_time.setVisibility(View.GONE);
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            ll_fee.setVisibility(View.GONE);
                            ll_to_follow.setVisibility(View.GONE);
                            tv_status_error.setVisibility(View.GONE);
                            tv_add_schedule_visit.setVisibility(View.GONE);
                            tv_change_time.setVisibility(View.GONE);
                        }
                    } else {
                        tv_add_schedule_visit.setVisibility(View.GONE);
                        tv_change_time.setVisibility(View.GONE);
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(R.string.cannot_change_to_this_booking_status);
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_to_this_booking_status));
                    }
                }
            } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_to_do))) {
                ll_to_follow.setVisibility(View.GONE);
                ll_fee.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
                tv_change_time.setVisibility(View.GONE);
                {
                    if (BookingMultipleDays.getFutureDatesForToDo(booking.getId()).isEmpty()) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_add_schedule_visit.setVisibility(View.VISIBLE);
                        showUpdatePastVisitPopup("todo");
                        tv_status_error.setText(getTodoMessage());
                    } else if (BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId())) {
                        tv_confirm.setEnabled(false);
                        tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                        tv_status_error.setVisibility(View.VISIBLE);
                        tv_status_error.setText(getString(R.string.cannot_change_todo_with_attended_visits));
                        MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_change_todo_with_attended_visits));
                    }
                }
            } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_completed))) {
                checkValidationForCompletedStatus();
            } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_in_progress))) {
                ll_fee.setVisibility(View.GONE);
                ll_to_follow.setVisibility(View.GONE);
                if (!checkHaveFutureVisits()) {
                    tv_confirm.setEnabled(false);
                    tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
                    tv_status_error.setVisibility(View.VISIBLE);
                    tv_add_schedule_visit.setVisibility(View.VISIBLE);
                    showUpdatePastVisitPopup("inprogress");
                    tv_status_error.setText(getInProgressMessage());
                } else {
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                }
            } else if (status.equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))
                    || status.equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))) {
                ll_fee.setVisibility(View.GONE);
                ll_to_follow.setVisibility(View.VISIBLE);
                tv_to_follow_date.setText(Utils.getDateFormat(false).format(toFollowCal.getTime()));
                tv_status_error.setVisibility(View.GONE);
                tv_add_schedule_visit.setVisibility(View.GONE);
                tv_change_time.setVisibility(View.GONE);
            } else {
                if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_failed))) {
                    ll_fee.setVisibility(View.VISIBLE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                    tv_fee.setText(getString(R.string.Call_Out_Fees));
                } else if (status.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    ll_fee.setVisibility(View.VISIBLE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                    tv_fee.setText(getString(R.string.cancellation_fees));
                } else {
                    ll_fee.setVisibility(View.GONE);
                    ll_to_follow.setVisibility(View.GONE);
                    tv_status_error.setVisibility(View.GONE);
                    tv_add_schedule_visit.setVisibility(View.GONE);
                    tv_change_time.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the question forms for the picked status off the main thread. Service ids come from
     * the booking's services, and questions are filtered by the Change Status form, the status
     * name and those ids. Stored answers are keyed by question id, with answer_text copied into
     * answers and into signature_url when it starts with "http". On the main thread the results
     * replace the shared fields, the requirement lists are recomputed, and the adapter is rebuilt.
     */
    private void prepareForms() {
        // Captured before the thread starts. If the user taps status A then status B before A's
        // load ends, A's result arrives while bookingStatus is B and is dropped below.
        final BookingStatus selectedStatus = bookingStatus;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Integer> serviceIds = new ArrayList<>();
                    if (booking != null && booking.getBookingService() != null && !booking.getBookingService().isEmpty()) {
                        for (BookingService bookingService : booking.getBookingService()) {
                            serviceIds.add(bookingService.getServiceID());
                        }
                    }
                    // Uses the status picked when this load started.
                    ArrayList<UpdateBookingQuestions> loadedQuestions = new ArrayList<>(QuestionForms.getFilteredQuestions("Change Status", selectedStatus.getBookingStatus(), serviceIds));
                    HashMap<Integer, UpdateBookingAnswer> loadedAnswers = new HashMap<>();
                    if (booking != null && booking.getUpdateBookingAnswers() != null && !booking.getUpdateBookingAnswers().isEmpty()) {
                        // The booking's own answer objects are changed in place. When two stored
                        // answers share a question id, the later one in the list replaces the
                        // earlier in the map.
                        for (UpdateBookingAnswer answer : booking.getUpdateBookingAnswers()) {
                            if (answer != null) {
                                answer.setAnswers(answer.getAnswer_text());
                                if (answer.getAnswer_text() != null && answer.getAnswer_text().startsWith("http"))
                                    answer.setSignature_url(answer.getAnswer_text());
                                loadedAnswers.put(answer.getQuestion_id(), answer);
                            }
                        }
                    }
                    ArrayList<UpdateBookingQuestions> finalQuestions = insertUploadImageForQuestion(loadedQuestions);
                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A load for a status that is no longer picked is dropped.
                                if (selectedStatus != bookingStatus)
                                    return;
                                questions = finalQuestions;
                                updateBookingAnswerHashMap.clear();
                                updateBookingAnswerHashMap.putAll(loadedAnswers);
                                // The list is rebuilt from the map, so it has one entry per
                                // question id.
                                updateBookingAnswerList.clear();
                                updateBookingAnswerList.addAll(updateBookingAnswerHashMap.values());
                                checkMandatoryQuestionsAndRequirePhotos();
                                setForms();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Rebuilds the adapter over the current questions, or hides the list when there are none. Even
     * when called from the main thread it posts, so the work runs after the current task.
     */
    private void setForms() {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!questions.isEmpty()) {
                        ChangeStatusBookingDetailsDialog.this.rvQuestion.setVisibility(View.VISIBLE);
                        ChangeStatusBookingDetailsDialog.this.rvQuestion.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        ChangeStatusBookingDetailsDialog.this.rvQuestion.setLayoutManager(linearLayoutManager);
                        ChangeStatusBookingDetailsDialog.this.rvQuestion.setNestedScrollingEnabled(false);
                        // The adapter is given this dialog and the questions list itself, so
                        // attachments added in onActivityResult show up after a notify call.
                        updateBookingQuestionsAdapter = new UpdateBookingQuestionsAdapter(getActivity(), ChangeStatusBookingDetailsDialog.this, questions);
                        ChangeStatusBookingDetailsDialog.this.rvQuestion.setAdapter(updateBookingQuestionsAdapter);
                    } else {
                        ChangeStatusBookingDetailsDialog.this.rvQuestion.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns a new list holding the same question objects. A null or empty input gives an empty
     * list, never null.
     */
    private ArrayList<UpdateBookingQuestions> insertUploadImageForQuestion(ArrayList<UpdateBookingQuestions> updateBookingQuestions) {
        ArrayList<UpdateBookingQuestions> tmp = new ArrayList<>();
        if (updateBookingQuestions != null && !updateBookingQuestions.isEmpty()) {
            tmp.addAll(updateBookingQuestions);
        }
        return tmp;
    }

    /**
     * Recomputed from the question flags after each load. For example, a question with id 42 that
     * is both mandatory and needs photos puts "42" into both lists.
     */
    private void checkMandatoryQuestionsAndRequirePhotos() {
        mandatoryQuestions.clear();
        requirePhotos.clear();
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                UpdateBookingQuestions question = questions.get(i);
                if (question.getMandatory())
                    mandatoryQuestions.add("" + question.getId());
                if (question.getRequire_photos())
                    requirePhotos.add("" + question.getId());
            }
        }

    }

    /**
     * Collects one upload entry per attachment across all questions, each carrying the booking id,
     * question id and compressed file path. All entries go to UploadImageService in a single
     * foreground-service start. For example, questions with 2 and 1 attachments produce 3 entries.
     * The bookingID extra is parsed back from the first entry, and all entries share that id.
     */
    private void sendQuestionImages() {
        try {
            if (questions != null && !questions.isEmpty()) {
                ArrayList<ImageRequestObjectBookingDetails> imageList = new ArrayList<>();
                for (int i = 0; i < questions.size(); i++) {
                    UpdateBookingQuestions question = questions.get(i);
                    if (question != null && question.getAnswer_attachment() != null && !question.getAnswer_attachment().isEmpty()) {
                        for (int j = 0; j < question.getAnswer_attachment().size(); j++) {
                            ImageRequestObjectBookingDetails imageRequest = new ImageRequestObjectBookingDetails();
                            imageRequest.setBookingId(String.valueOf(booking.getId()));
                            imageRequest.setQuestion_id(String.valueOf(question.getId()));
                            imageRequest.setImageFile(question.getAnswer_attachment().get(j).getCompressed_file());
                            imageList.add(imageRequest);
                        }
                    }
                }
                if (!imageList.isEmpty()) {
                    Intent intent = new Intent(MainApplication.sLastActivity, UploadImageService.class);
                    intent.putExtra("imgList", imageList);
                    intent.putExtra("bookingID", Utils.ParseInteger(imageList.get(0).getBookingId()));
                    intent.putExtra("UploadImageLocation", 10);
                    ContextCompat.startForegroundService(MainApplication.sLastActivity, intent);
                }
            }
        } catch (Exception e) {
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }

    }

    /**
     * Reads the form on the main thread, sends it on a worker thread, then handles the response
     * back on the main thread. The progress bar replaces confirm while the request runs. Any
     * exception before the thread starts reports failure to the caller.
     */
    private void sendBookingStatus() {
        try {
            Utils.hideMyKeyboard(et_why);
            progress_bar.setVisibility(View.VISIBLE);
            tv_confirm.setVisibility(View.GONE);
            tv_confirm.setEnabled(false);
            tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
            // The status is taken from the checked row again. With no row checked, the index is
            // -1, the lookup throws, and the catch below reports failure.
            bookingStatus = values[lv_status.getCheckedItemPosition()];
            double call_out_fee = 0;
            double cancellation_fee = 0;
            // Fees stay 0 unless the fee switch is on and a user is logged in. For example, with
            // the switch on, status cancelled and a user cancellation fee of 45.0,
            // cancellation_fee becomes 45.0 and is sent as "45.0".
            if (swt_fee.isChecked() && MainApplication.getLoginUser() != null) {
                if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.status_tabs_failed))) {
                    call_out_fee = MainApplication.getLoginUser().getCallOutFee();
                } else if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    cancellation_fee = MainApplication.getLoginUser().getCancellation_fee();
                }
            }
            String toFollowDate = "";
            int isToFollow = 0;
            // Follow-up fields apply only to on hold and quoted. With the switch off, those
            // statuses still send is_to_follow 0 and an empty date.
            if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))
                    || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) {
                if (swt_is_to_follow.isChecked()) {
                    toFollowDate = Utils.sdfDateTimeToSend.format(toFollowCal.getTime());
                    isToFollow = 1;
                }
            }
            // Views must be read on the main thread and inner classes capture only effectively
            // final locals, so each value is copied first. The answer list is copied so the
            // request carries the answers as they were at confirm.
            String why = et_why.getText().toString();
            double finalCallOutFee = call_out_fee;
            double finalCancellation_fee = cancellation_fee;
            int finalIsToFollow = isToFollow;
            String finalToFollowDate = toFollowDate;
            List<UpdateBookingAnswer> finalAnswers = new ArrayList<>(updateBookingAnswerList);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    FormBody.Builder parameters = new FormBody.Builder();
                    // The worker still reads the booking and bookingStatus fields directly rather
                    // than copies.
                    parameters.add("booking_id", "" + booking.getId());
                    parameters.add("bookingStatus", "" + bookingStatus.getBookingStatusId());
                    parameters.add("why", "" + why);
                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_failed))) {
                        parameters.add("call_out_fee", "" + finalCallOutFee);
                    }
                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_cancelled))) {
                        parameters.add("cancellation_fee", "" + finalCancellation_fee);
                    }
                    if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))
                            || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) {
                        parameters.add("is_to_follow", "" + finalIsToFollow);
                        parameters.add("to_follow", "" + finalToFollowDate);
                    }
                    parameters.add("answers", "" + Utils.getAnswersToSave(finalAnswers));

                    // The network call blocks, which is why it runs on this worker thread.
                    SaveBookingOFResponse saveBookingOFResponse = RequestWrapper.sendBookingStatus(parameters);
                    // With no current activity, the response is not handled and the progress bar
                    // stays visible.
                    if (MainApplication.sLastActivity != null) {
                        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progress_bar.setVisibility(View.GONE);
                                    tv_confirm.setVisibility(View.VISIBLE);
                                    tv_confirm.setEnabled(true);
                                    tv_confirm.setTextColor(color);
                                    if (saveBookingOFResponse != null) {
                                        SaveBookingOFResponse.Result result = saveBookingOFResponse.getResult();
                                        // On success, returned bookings are saved locally,
                                        // question images start uploading, and the booking is
                                        // re-read. The dialog then closes, the host refreshes, and
                                        // if the booking was awaiting update, the caller gets
                                        // onSuccess and the booking's alarm and notification are
                                        // stopped.
                                        if (saveBookingOFResponse.getIsSuccess() != null && saveBookingOFResponse.getIsSuccess()) {
                                            if (result != null) {
                                                ArrayList<Booking> bookings = result.getBookings();
                                                if (bookings != null && bookings.size() > 0) {
                                                    Booking.saveBookings(bookings);
                                                }
                                            }
                                            sendQuestionImages();

                                            booking = Booking.getByID(booking.getId());
                                            Toast.makeText(MainApplication.sLastActivity, getString(R.string.saved_booking), Toast.LENGTH_LONG).show();
                                            try {
                                                ChangeStatusBookingDetailsDialog.this.dismissAllowingStateLoss();
                                                if (actionsCallBack != null)
                                                    actionsCallBack.refreshBooking(booking);
                                                if (previousStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                                                    if (generalCallback != null) {
                                                        generalCallback.onSuccess();
                                                        if (MainApplication.sLastActivity != null && booking != null)
                                                            AwaitingUpdateBookingAlarmReceiver.stopAlarmAndNotification(MainApplication.sLastActivity, booking.getId());
                                                    }
                                                }
                                            } catch (Exception e) {
                                                if (generalCallback != null)
                                                    generalCallback.onFailed();
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // On an unsuccessful response, services are removed
                                            // through deleteServicesByFlagAndBookingID. Any
                                            // message object is shown with one "-key:value" line
                                            // per field; for example, {"why":"required"} becomes
                                            // "-why:required" followed by a newline.
                                            BookingService.deleteServicesByFlagAndBookingID(booking.getId());
                                            if (saveBookingOFResponse.getMsgObject() != null) {
                                                StringBuilder sb = new StringBuilder();
                                                JSONObject jsonObject = saveBookingOFResponse.getMsgObject();
                                                Iterator<String> iterator = jsonObject.keys();
                                                try {
                                                    while (iterator.hasNext()) {
                                                        String key = iterator.next();
                                                        String val = jsonObject.getString(key);
                                                        sb.append("-").append(key).append(":").append(val).append("\n");
                                                    }
                                                } catch (Exception e) {
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
                                                    builder.setTitle(R.string.Unsuccessful);
                                                    builder.setMessage(sb);
                                                    builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // Closing the message reports failure only when the
                                                            // booking had been awaiting update.
                                                            if (generalCallback != null && previousStatus.equalsIgnoreCase(getString(R.string.booking_stauts_captial_letters_awaiting_update)))
                                                                generalCallback.onFailed();
                                                        }
                                                    });
                                                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                    alertDialog.show();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }
                                            }
                                        }
                                    } else {
                                        // A null response reports failure while the dialog stays
                                        // open with confirm re-enabled.
                                        if (generalCallback != null)
                                            generalCallback.onFailed();
                                    }

                                } catch (Exception e) {
                                    if (generalCallback != null)
                                        generalCallback.onFailed();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            }).start();
        } catch (Exception e) {
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Applies the picked status, reason, fees and follow-up to the booking, marks it unsynced with
     * change_status set, stores answers and images locally, then writes the booking. The offline
     * notice that follows is what closes the dialog and notifies callers the same way the online
     * success path does.
     */
    private void saveChangeStatusOffline() {
        try {
            Utils.hideMyKeyboard(et_why);
            progress_bar.setVisibility(View.VISIBLE);
            tv_confirm.setVisibility(View.GONE);
            tv_confirm.setEnabled(false);
            tv_confirm.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_d6));
            bookingStatus = values[lv_status.getCheckedItemPosition()];
            double call_out_fee = 0;
            double cancellation_fee = 0;
            if (swt_fee.isChecked() && MainApplication.getLoginUser() != null) {
                if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.status_tabs_failed))) {
                    call_out_fee = MainApplication.getLoginUser().getCallOutFee();
                } else if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.booking_stauts_captial_letters_cancelled))) {
                    cancellation_fee = MainApplication.getLoginUser().getCancellation_fee();
                }
            }
            // True only for on hold or quoted with the follow-up switch on.
            boolean isToFollow = (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))
                    || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted)))
                    && swt_is_to_follow.isChecked();
            String why = et_why.getText().toString();
            booking.setStatus(bookingStatus.getBookingStatus());
            booking.setWhy(why);
            // Failed sets the call-out fee and zeroes the cancellation fee; cancelled does the
            // reverse. Any other status keeps the booking's existing fees.
            if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.status_tabs_failed))) {
                booking.setCall_out_fee(call_out_fee);
                booking.setCancellation_fee(0);
            }
            if (bookingStatus.getBookingStatus().equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_cancelled))) {
                booking.setCancellation_fee(cancellation_fee);
                booking.setCall_out_fee(0);
            }
            if (bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_onhold))
                    || bookingStatus.getBookingStatus().equalsIgnoreCase(getResources().getString(R.string.statustabs_quoted))) {
                // The follow-up date is stored even when the switch is off, and is then the
                // calendar's reset value of now; is_to_follow records the switch.
                booking.setTo_follow(toFollowCal.getTime());
                booking.setIs_to_follow(isToFollow);
            }
            booking.setSyncStatus(false);
            booking.setChange_status(true);
            // This method is also reached while online, from the add-visit failure path; in that
            // case groupTax is skipped.
            if (!MainApplication.isConnected) {
                EditServiceActivity.groupTax(booking, booking.getId());
            }
            // Answers and images are saved before the booking row is written.
            saveAnswerOffline();
            Booking.updateBooking(booking);
            progress_bar.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.VISIBLE);
            tv_confirm.setEnabled(true);
            tv_confirm.setTextColor(color);
        } catch (Exception e) {
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }
        // The offline notice is shown even when saving above failed
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity);
            builder.setTitle(MainApplication.sLastActivity.getString(R.string.Offline_mode_title));
            builder.setMessage(MainApplication.sLastActivity.getString(R.string.Offline_mode));
            builder.setPositiveButton(MainApplication.sLastActivity.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        ChangeStatusBookingDetailsDialog.this.dismissAllowingStateLoss();
                        if (actionsCallBack != null)
                            actionsCallBack.refreshBooking(booking);
                        if (previousStatus.equalsIgnoreCase(MainApplication.sLastActivity.getString(R.string.booking_stauts_captial_letters_awaiting_update))) {
                            if (generalCallback != null) {
                                generalCallback.onSuccess();
                                if (MainApplication.sLastActivity != null && booking != null)
                                    AwaitingUpdateBookingAlarmReceiver.stopAlarmAndNotification(MainApplication.sLastActivity, booking.getId());
                            }
                        }
                    } catch (Exception e) {
                        if (generalCallback != null)
                            generalCallback.onFailed();
                        e.printStackTrace();
                    }
                }
            });
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Runs only once an adapter exists and there are answers. It deletes every stored answer for
     * the booking, then saves a new row per answer linked to the booking, and finally records the
     * question images for later upload.
     */
    private void saveAnswerOffline() {
        try {
            if (updateBookingQuestionsAdapter != null && updateBookingAnswerList != null && !updateBookingAnswerList.isEmpty()) {
                UpdateBookingAnswer.delete(booking.getId());
                for (int i = 0; i < updateBookingAnswerList.size(); i++) {
                    UpdateBookingAnswer updateBookingAnswer = new UpdateBookingAnswer();
                    // The id comes from the low 28 bits of the clock, offset by the answer's
                    // index so answers saved together get different ids.
                    updateBookingAnswer.setId((int) ((System.currentTimeMillis() + i) & 0xfffffff));
                    updateBookingAnswer.setAnswers(updateBookingAnswerList.get(i).getAnswers());
                    updateBookingAnswer.setBooking(booking);
                    updateBookingAnswer.setQuestion_id(updateBookingAnswerList.get(i).getQuestion_id());
                    updateBookingAnswer.setQuestion_type(updateBookingAnswerList.get(i).getQuestion_type());
                    updateBookingAnswer.save();
                }
                saveImagesAnswerOffline(questions);
            }
        } catch (Exception e) {
            if (generalCallback != null)
                generalCallback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Adds one ImageOffline row per attachment, holding the compressed file path, booking id and
     * question id, following the same walk as sendQuestionImages.
     */
    private void saveImagesAnswerOffline(ArrayList<UpdateBookingQuestions> questions) {
        if (questions != null && !questions.isEmpty()) {
            for (int i = 0; i < questions.size(); i++) {
                UpdateBookingQuestions question = questions.get(i);
                if (question != null && question.getAnswer_attachment() != null && !question.getAnswer_attachment().isEmpty()) {
                    for (int j = 0; j < question.getAnswer_attachment().size(); j++) {
                        ImageOffline imageOffline = new ImageOffline();
                        imageOffline.setImagePath(question.getAnswer_attachment().get(j).getCompressed_file());
                        imageOffline.setBooking(booking.getId());
                        imageOffline.setQuestion_id(question.getId());
                        imageOffline.save();
                    }
                }
            }
        }
    }

    /**
     * Builds a dialog titled invalid entry. A reschedule button is added only when past visits
     * need rescheduling, and tv_change_time's visibility is set to match. The message helpers read
     * that visibility. Schedule next and cancel buttons are always added. The type "inprogress"
     * picks the in-progress text, and any other value picks the to-do text.
     */
    private void showUpdatePastVisitPopup(String type) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainApplication.sLastActivity)
                    .setTitle(getString(R.string.invalid_entry));
            List<BookingMultipleDays> list = BookingMultipleDays.getPastVisitsNeededReschedule(booking.getId());
            if (list != null && !list.isEmpty()) {
                tv_change_time.setVisibility(View.VISIBLE);
                builder.setPositiveButton(getString(R.string.reschedule_earliest_past_appointment).toUpperCase(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_change_time.performClick();
                                dialog.dismiss();
                            }
                        }
                );

            } else {
                tv_change_time.setVisibility(View.GONE);
            }
            if (type.equalsIgnoreCase("inprogress")) {
                builder.setMessage(getInProgressMessage());
            } else {
                builder.setMessage(getTodoMessage());
            }


            builder.setNegativeButton(getString(R.string.schedule_next_visit).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tv_add_schedule_visit.performClick();
                            dialog.dismiss();
                        }
                    });
            builder.setNeutralButton(getString(R.string.cancel).toUpperCase(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            final androidx.appcompat.app.AlertDialog dialog = builder.create();
            // Once shown, the positive and negative buttons get their text aligned to the end and
            // centred vertically.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btnPositive.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    btnNegative.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void refreshSchedule(Booking booking) {

    }

    @Override
    public void refreshSchedule(BookingMultipleDays bookingMultipleDays, Booking booking, boolean isScheduleByPassDate) {

    }

    /**
     * Handles two request codes. For 368, images from the "images" list, or else the single
     * "file_path_arg" path, are appended as attachments to the question at the returned position,
     * with answer_id set to the returned question id; resultCode is not checked. A missing
     * position defaults to -1 and the lookup throws, which is caught. For 6666 with RESULT_OK, the
     * returned answer goes to the adapter and that row is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("sssss", "onActivityResult: " + requestCode + "****" + resultCode);
        if (requestCode == 368 && data != null) {
            try {
                int Questions_id = data.getIntExtra("QuestionsId", 0);
                int Questions_ID_POSISION = data.getIntExtra("QuestionsPosition", -1);
                String fullPhotoPath = data.getStringExtra("file_path_arg");
                ArrayList<String> mImageFiles = data.getStringArrayListExtra("images");
                if (Questions_id != 0 && questions != null && !questions.isEmpty()) {
                    UpdateBookingQuestions question = questions.get(Questions_ID_POSISION);
                    if (question != null) {
                        ArrayList<AnswerAttachment> answerAttachmentList = new ArrayList<>();
                        if (mImageFiles != null && mImageFiles.size() > 0) {

                            for (int i = 0; i < mImageFiles.size(); i++) {
                                AnswerAttachment answerAttachment = new AnswerAttachment();
                                answerAttachment.setCompressed_file(mImageFiles.get(i));
                                answerAttachment.setAnswer_id(Questions_id);
                                answerAttachmentList.add(answerAttachment);
                            }
                            question.getAnswer_attachment().addAll(answerAttachmentList);

                        } else {
                            if (fullPhotoPath != null && fullPhotoPath.length() > 0) {
                                AnswerAttachment answerAttachment = new AnswerAttachment();
                                answerAttachment.setCompressed_file(fullPhotoPath);
                                answerAttachment.setAnswer_id(Questions_id);
                                answerAttachmentList.add(answerAttachment);
                                question.getAnswer_attachment().addAll(answerAttachmentList);
                            }
                        }

                        if (updateBookingQuestionsAdapter != null)
                            updateBookingQuestionsAdapter.notifyDataSetChanged();
                    }
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6666 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                int position_in_adapter = data.getIntExtra("position_in_adapter", -1);
                UpdateBookingAnswer updateBookingAnswer = data.getParcelableExtra("updateBookingAnswer");
                if (updateBookingAnswer != null) {
                    if (updateBookingQuestionsAdapter != null) {
                        updateBookingQuestionsAdapter.updateAnswer(updateBookingAnswer.getQuestion_id(), updateBookingAnswer);
                        updateBookingQuestionsAdapter.notifyItemChanged(position_in_adapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when getFutureVisitsByDateTime returns at least one visit for the booking.
     */
    private boolean checkHaveFutureVisits() {
        List<BookingMultipleDays> futureVisits = BookingMultipleDays.getFutureVisitsByDateTime(booking.getId());
        return !futureVisits.isEmpty();
    }

    /**
     * Returns true when getFutureDatesForCompletedVisitIsDeclinedOrAttended finds no visits for
     * the booking. The completed check blocks when this returns false.
     */
    private boolean checkFutureVisitIsDeclinedOrAttended() {
        List<BookingMultipleDays> futureVisits = BookingMultipleDays.getFutureDatesForCompletedVisitIsDeclinedOrAttended(booking.getId());
        return futureVisits.isEmpty();
    }

    private boolean checkHaveAttendantVisit() {
        return BookingMultipleDays.getAttendantVisitTodayProcess(booking.getId());
    }

    /**
     * Leads to one of three outcomes. If that visit query finds anything, completed is blocked and
     * a dialog offers to switch to in progress or pick another status. Otherwise, if there is no
     * attended visit, completed is blocked with a separate message. If both checks pass, the error
     * and scheduling links are hidden and confirm keeps the state set before this call.
     */
    private void checkValidationForCompletedStatus() {
        ll_fee.setVisibility(View.GONE);
        ll_to_follow.setVisibility(View.GONE);
        tv_add_schedule_visit.setVisibility(View.GONE);
        tv_change_time.setVisibility(View.GONE);
        if (!checkFutureVisitIsDeclinedOrAttended()) {
            tv_confirm.setEnabled(false);
            tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
            tv_status_error.setVisibility(View.VISIBLE);
            tv_status_error.setText(R.string.completed_status_change_error);
            try {
                // This dialog can't be cancelled by touch or back, so the user must choose one of
                // its visible options.
                Dialog dialog = new Dialog(MainApplication.sLastActivity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                if (dialog.getWindow() != null)
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.completed_status_with_future_visit);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView tvBookingIsOnHold = dialog.findViewById(R.id.tvSaveAsInProgress);
                TextView tvSaveAsCanceled = dialog.findViewById(R.id.tvNoSaveCompleteStatus);
                tvSaveAsCanceled.setVisibility(View.GONE);
                TextView tvSelectAnotherStatus = dialog.findViewById(R.id.tvCancelSelectAnotherStatus);
                // Selects the in-progress row from inProgressPosition and reruns the status setup,
                // which validates in progress and reloads its questions, then checks that row in
                // the list.
                tvBookingIsOnHold.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            bookingStatus = values[inProgressPosition];
                            til_why.setHint(getString(R.string.why) + " " + Utils.capitalizeEachWord(bookingStatus.toString() + "?"));
                            ll_why_status.setVisibility(View.VISIBLE);
                            setSelectedStatusExtraInfo(bookingStatus);
                            lv_status.setItemChecked(inProgressPosition, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                tvSaveAsCanceled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean canDelete = false;
                        String serviceNameForAlert = "";
                        if (booking != null && booking.getBookingMultipleDays().size() > 1) {
                            List<BookingMultipleDays> futurVisitsList = BookingMultipleDays.getFutureDatesForCompletedVisitIsDeclinedOrAttended(booking.getId());
                            for (BookingMultipleDays bookingMultipleDays : futurVisitsList) {
                                try {
                                    List<BookingMultipleDays> multipleDays = BookingMultipleDays.getMultipleDaysForService(booking.getId(), bookingMultipleDays.getService_id(), bookingMultipleDays.getClone());
                                    if (multipleDays != null && multipleDays.size() > 1) {
                                        canDelete = true;
                                    } else {
                                        canDelete = false;
                                        BookingService service = BookingService.getServiceByServiceIDAndClone(booking.getId(), bookingMultipleDays.getService_id(), bookingMultipleDays.getClone());
                                        if (service != null)
                                            serviceNameForAlert = service.getService_name();
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            MsgWrapper.MsgShowValidationDialog(getString(R.string.cannot_delete_visit));
                            return;
                        }
                        if (canDelete) {
                            tv_status_error.setVisibility(View.GONE);
                            tv_confirm.setEnabled(true);
                            tv_confirm.setTextColor(color);
                            dialog.dismiss();
                        } else {
                            String error = getString(R.string.cannot_delete_service_future_visit);
                            if (!serviceNameForAlert.equalsIgnoreCase("")) {
                                error = getString(R.string.cannot_delete_service_future_visit).
                                        replace("service", "\"" + serviceNameForAlert + "\" " + "service");
                            }
                            MsgWrapper.MsgShowValidationDialog(error);
                        }

                    }
                });

                // Hides the extras and the questions and asks the list to clear its check. Confirm
                // stays disabled from the block above, and bookingStatus keeps the completed
                // status.
                tvSelectAnotherStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ll_fee.setVisibility(View.GONE);
                        ll_to_follow.setVisibility(View.GONE);
                        tv_status_error.setVisibility(View.GONE);
                        tv_add_schedule_visit.setVisibility(View.GONE);
                        tv_change_time.setVisibility(View.GONE);
                        tv_status_error.setVisibility(View.GONE);
                        rvQuestion.setVisibility(View.GONE);
                        lv_status.setItemChecked(-1, true);
                        dialog.dismiss();
                    }
                });
                // The dialog is shown only when there is a current activity.
                if (MainApplication.sLastActivity != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (!checkHaveAttendantVisit()) {
            tv_confirm.setEnabled(false);
            tv_confirm.setTextColor(ColorUtils.setAlphaComponent(color, 50));
            tv_status_error.setVisibility(View.VISIBLE);
            tv_status_error.setText(R.string.completed_status_change_error_NO_Site_Attendance);
            showValidationErrorNeedAttendedVisit();
        } else {
            tv_change_time.setVisibility(View.GONE);
            tv_add_schedule_visit.setVisibility(View.GONE);
            tv_status_error.setVisibility(View.GONE);
        }
    }


    /**
     * Reads tv_change_time's visibility, so it must run after showUpdatePastVisitPopup has set it;
     * otherwise it returns text for a stale choice of actions.
     */
    private String getInProgressMessage() {
        if (tv_change_time.getVisibility() == View.VISIBLE) {
            return getString(R.string.in_progress_status_change_error);
        } else {
            return getString(R.string.in_progress_status_change_error_one_action);
        }

    }

    private String getTodoMessage() {
        if (tv_change_time.getVisibility() == View.VISIBLE) {
            return getString(R.string.cannot_change_todo_with_all_past_visits);
        } else {
            return getString(R.string.cannot_change_todo_with_all_past_visits_one_action);
        }
    }

    /**
     * Shows a General_dialog error about needing site attendance, using the tag
     * "MsgShowValidationDialog". If a fragment with that tag is already added, nothing new is
     * shown, which avoids stacking copies. Pending transactions are run before showing, and
     * nothing is shown while the activity is missing or finishing.
     */
    private void showValidationErrorNeedAttendedVisit() {
        try {
            final Bundle args = new Bundle();
            args.putBoolean("isError", true);
            args.putString("type", getString(R.string.invalid_entry));
            args.putString("message", getString(R.string.completed_status_change_error_NO_Site_Attendance));
            final General_dialog msg = new General_dialog();
            if (MainApplication.sLastActivity != null && !MainApplication.sLastActivity.isFinishing()) {
                FragmentManager fm = MainApplication.sLastActivity.getSupportFragmentManager();
                Fragment toBeRemoved = fm.findFragmentByTag("MsgShowValidationDialog");
                if (toBeRemoved != null && toBeRemoved.isAdded()) {
                    return;
                }
                if (toBeRemoved == null && !msg.isAdded() && !msg.isVisible()) {
                    fm.executePendingTransactions();
                    msg.setArguments(args);
                    msg.show(fm, "MsgShowValidationDialog");
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}

/*
 * Shows the stored repeated bookings at once, then fetches them from the server, saves them and
 * redraws, keeping the worker's ticks by booking id. The bookings list mirrors the rows and
 * supplies both the row positions and the ids that are sent. Accepting everything and declining
 * both go through answer, which sends every id. A partial accept instead sends each booking's id
 * with 1 or 0 to a separate call and then updates local storage itself. Each result ends in done,
 * which on the UI thread shows the server's error, or a toast followed by closing with RESULT_OK.
 */
package au.jallemex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.AcceptRejectNotAssignedBookingResponse;
import au.jallemex.app.api.respone.AcceptStatusResponse;
import au.jallemex.app.api.respone.JobRequestRepeatedBookingsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.RejectQuestions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A job request offered to the field worker (the booking given by the "parent_id" extra): its
 * repeated bookings, fetched from the server and stored, each ticked to be taken. Accepting takes
 * the whole request, or with some bookings unticked answers each of them; declining asks the
 * stored reject questions and a comment.
 */
public class JobRequestRepeatedBookingsActivity extends BaseActivity {

    private int parentId;
    private ListView lvItems;
    private TextView tvNoData;
    private final List<Booking> bookings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_request);
        setTitle(R.string.repeated_bookings);
        // A missing extra gives 0, and both the fetch and the stored lookups then use parent 0.
        parentId = getIntent().getIntExtra("parent_id", 0);
        lvItems = findViewById(R.id.lv_items);
        tvNoData = findViewById(R.id.tv_empty);
        // Multiple choice mode is what makes isItemChecked report the worker's ticks.
        lvItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Stored bookings show before the network answers, so the list is filled even offline.
        showBookings();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JobRequestRepeatedBookingsResponse response = RequestWrapper.getRepeatedBookings(parentId);
                // A failed or unauthorized fetch is ignored and the stored rows stay.
                if (response != null && response.getAuthorized() && response.getBookings() != null) {
                    Booking.saveBookings(response.getBookings());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBookings();
                        }
                    });
                }
            }
        }).start();
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askRejectQuestions();
            }
        });
    }

    /** The stored repeated bookings by number, status and start, ticked unless the field worker has unticked them. */
    private void showBookings() {
        // Ticks are remembered by booking id, not position, because the refreshed list may differ
        // in size or order. On the first call the list is empty, so every row starts ticked.
        List<Integer> unticked = new ArrayList<>();
        for (int i = 0; i < bookings.size(); i++)
            if (!lvItems.isItemChecked(i))
                unticked.add(bookings.get(i).getId());
        bookings.clear();
        List<Booking> repeated = Booking.getRepeatedBookings(parentId);
        if (repeated != null)
            bookings.addAll(repeated);
        List<String> rows = new ArrayList<>();
        for (Booking booking : bookings)
            rows.add(booking.getBooking_num() + "  " + booking.getStatus()
                    + (booking.getBooking_start() != null ? "\n" + Utils.getDateTimeFormat().format(booking.getBooking_start()) : ""));
        // Setting a new adapter clears the checked states, which is why they are collected first
        // and set again afterwards.
        lvItems.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < rows.size(); i++)
            lvItems.setItemChecked(i, !unticked.contains(bookings.get(i).getId()));
        tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The ids of the repeated bookings, of the ticked ones only when onlyTicked. */
    private JSONArray bookingIds(boolean onlyTicked) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < bookings.size(); i++)
            if (!onlyTicked || lvItems.isItemChecked(i))
                ids.put(bookings.get(i).getId());
        return ids;
    }

    /**
     * With every repeated booking ticked the whole request is accepted; otherwise each booking is
     * answered, taken (1) or not (0).
     */
    private void accept() {
        // All rows are ticked when the ticked count equals the list size. An empty list also
        // passes, which accepts the request with no booking ids.
        if (bookingIds(true).length() == bookings.size()) {
            answer(1, new JSONArray(), "");
            return;
        }
        final JSONObject visits = new JSONObject();
        // A copy of the list, so the background thread walks the bookings as they were when sent,
        // even if showBookings refills the list meanwhile.
        final List<Booking> answered = new ArrayList<>(bookings);
        try {
            for (int i = 0; i < bookings.size(); i++)
                visits.put(String.valueOf(bookings.get(i).getId()), lvItems.isItemChecked(i) ? 1 : 0);
        } catch (JSONException e) {
            // A JSON error is only recorded, and the possibly partial object is still sent.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AcceptStatusResponse response = RequestWrapper.acceptOrRejectVisits(visits, parentId);
                // A null or unauthorized answer ends silently, with no dialog and the screen left
                // open.
                if (response == null || !response.getAuthrezed())
                    return;
                boolean success = response.getType() == Utils.MessageType.success;
                if (success) {
                    // the visits not taken are no longer the field worker's; the request and the taken ones are, answered
                    List<Booking> taken = new ArrayList<>();
                    // The parent request is looked up in storage and may be null, which the loop
                    // below skips.
                    taken.add(Booking.getByID(parentId));
                    for (Booking booking : answered)
                        if (visits.optInt(String.valueOf(booking.getId())) == 1)
                            taken.add(booking);
                        else
                            Booking.DeleteBookingByID(booking.getId());
                    for (Booking booking : taken)
                        if (booking != null) {
                            // Clearing the job-request flag on the request and on the taken
                            // bookings marks them as answered in storage.
                            booking.setJob_request(false);
                            Booking.updateBooking(booking);
                        }
                }
                // Runs on failure too: the server's message is shown and the screen stays open.
                done(success, response.getMsg(), R.string.job_request_accepted);
            }
        }).start();
    }

    /** Declining: an answer to each stored reject question and a comment, which is required. */
    private void askRejectQuestions() {
        View view = View.inflate(this, R.layout.dialog_reject_questions, null);
        LinearLayout llQuestions = view.findViewById(R.id.ll_questions);
        final EditText edComment = view.findViewById(R.id.ed_comment);
        // answers is filled in the same order as questions, so index i of one matches index i of
        // the other when the JSON is built.
        final List<RejectQuestions> questions = RejectQuestions.getAll();
        final List<EditText> answers = new ArrayList<>();
        for (RejectQuestions question : questions) {
            EditText edAnswer = new EditText(this);
            edAnswer.setHint(question.getQuestion());
            llQuestions.addView(edAnswer);
            answers.add(edAnswer);
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.decline_job_request).setView(view)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.decline, null).create();
        dialog.show();
        // The real handler is set on the button after show, because getButton returns null before
        // the dialog is shown. Unlike a Builder listener, this one does not close the dialog, so a
        // refused comment keeps it open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = edComment.getText().toString();
                if (comment.trim().isEmpty()) {
                    // The error appears on the comment box and the dialog stays open.
                    edComment.setError(getString(R.string.please_enter_comment));
                    return;
                }
                JSONArray answersJson = new JSONArray();
                try {
                    for (int i = 0; i < questions.size(); i++)
                        answersJson.put(new JSONObject().put("question_id", questions.get(i).getId())
                                .put("question", questions.get(i).getQuestion()).put("answer", answers.get(i).getText().toString()));
                } catch (JSONException e) {
                    // A JSON error is only recorded, and whatever entries were built are still
                    // sent.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                dialog.dismiss();
                answer(0, answersJson, comment);
            }
        });
    }

    /** Sends the answer to the whole job request with all its repeated bookings. */
    private void answer(final int isAccepted, final JSONArray answers, final String comment) {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Every repeated booking's id is sent, ticked or not, because this answer covers the whole
        // request.
        final JSONArray ids = bookingIds(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AcceptRejectNotAssignedBookingResponse response = RequestWrapper.getAcceptBookingNotAssign(parentId, isAccepted, ids, answers, new JSONArray(), comment);
                if (response == null || !response.getAuthrezed())
                    return;
                boolean success = response.getType() == Utils.MessageType.success;
                // On accept, the bookings returned by the server are saved. If none came back,
                // storage is left as it was, but the screen still closes.
                if (success && isAccepted == 1 && response.getResultAllBookingObject() != null) {
                    Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                } else if (success && isAccepted == 0) {
                    // the declined request is no longer the field worker's
                    for (Booking booking : bookings)
                        Booking.DeleteBookingByID(booking.getId());
                    Booking.DeleteBookingByID(parentId);
                }
                done(success, response.getMsg(), isAccepted == 1 ? R.string.job_request_accepted : R.string.job_request_declined);
            }
        }).start();
    }

    /**
     * Always posts to the UI thread, so the partial accept and answer can both call it from their
     * background threads. On failure it shows the server's error text. On success it toasts the
     * given string resource and returns RESULT_OK to the caller.
     */
    private void done(final boolean success, final String error, final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), error);
                    return;
                }
                Toast.makeText(JobRequestRepeatedBookingsActivity.this, message, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

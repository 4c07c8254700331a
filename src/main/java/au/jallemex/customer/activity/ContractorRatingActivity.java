/*
 * Loads either the rating payload or the customer forms for one booking, depending on the "forms"
 * extra. onCreate reads the ids and hides the tags and comment in forms mode, then load fetches
 * from a background thread and show flattens every group into one tag list and one question list.
 * submit clears the focus, refuses to send while mandatoryQuestions or requirePhotos still hold
 * ids, and serialises updateBookingAnswerList (not the map) to JSON. It then posts the answers
 * from a background thread and, on success, returns RESULT_OK to the caller.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerRatingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.models.RatingObject;
import au.jallemex.customer.adapter.AdapterRatingContractor;
import au.jallemex.customer.adapter.UpdateBookingQuestionsAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rating a field worker of a booking (extras "booking_id", "contractor_id", "ContractorName"...):
 * the rate of each rating tag (tmpTagResponse, whose average is rating), a comment and the answers
 * to the rating questions (get-customer-rate, save-customer-rate). With the extra "forms" it fills
 * the company's customer forms for the booking instead (get-customer-forms, save-customer-forms).
 * UpdateBookingQuestionsAdapter keeps the answers in updateBookingAnswerHashMap and takes the ids of
 * answered mandatory questions (and of questions that got their photos) off mandatoryQuestions
 * and requirePhotos; both must be empty to send.
 */
public class ContractorRatingActivity extends CustomerBaseActivity {
    /**
     * Not set in this class; it is exposed for the tag adapter.
     */
    public float rating;
    /**
     * One entry per tag, filled in show; saveCustomerRate sends this list as the tag rates.
     */
    public ArrayList<RatingObject> tmpTagResponse = new ArrayList<>();
    /**
     * Answers keyed by an integer, filled by the questions adapter.
     */
    public HashMap<Integer, UpdateBookingAnswer> updateBookingAnswerHashMap = new HashMap<>();
    /**
     * This list, not the map, is what submit serialises and sends.
     */
    public ArrayList<UpdateBookingAnswer> updateBookingAnswerList = new ArrayList<>();
    /**
     * Ids of unanswered mandatory questions, held as strings, for example 12 becomes "12"; submit
     * is blocked while any remain.
     */
    public ArrayList<String> mandatoryQuestions = new ArrayList<>();
    public ArrayList<String> requirePhotos = new ArrayList<>();

    private boolean forms;
    /**
     * All three default to 0 when the extras are missing.
     */
    private int booking_id, customer_id, contractor_id;
    private String access_token;
    private ListView lv_tags;
    private RecyclerView rv_questions;
    private EditText et_comment;
    private TextView tv_submit;
    private ProgressBar pb_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_contractor_rating);
        forms = getIntent().getBooleanExtra("forms", false);
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        access_token = prefs.getString("access_code", "");
        booking_id = getIntent().getIntExtra("booking_id", 0);
        // The extra wins; otherwise the signed-in customer's stored id is used, or 0 when none is
        // stored.
        customer_id = getIntent().getIntExtra("customer_id", prefs.getInt("customer_id", 0));
        contractor_id = getIntent().getIntExtra("contractor_id", 0);
        ((TextView) findViewById(R.id.tv_back)).setText(forms ? R.string.bookings_fill_forms : R.string.rate_field_worker);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_contractor_name)).setText(getIntent().getStringExtra("ContractorName"));
        lv_tags = findViewById(R.id.lv_tags);
        et_comment = findViewById(R.id.et_comment);
        rv_questions = findViewById(R.id.rv_questions);
        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        tv_submit = findViewById(R.id.tv_submit);
        pb_submit = findViewById(R.id.pb_submit);
        // In forms mode tags and comment are hidden, but the comment field is still read (and
        // ignored) in submit.
        if (forms) {
            lv_tags.setVisibility(View.GONE);
            et_comment.setVisibility(View.GONE);
        }
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Loaded once per creation; show appends to the lists, so it relies on running only once.
        load();
    }

    private void load() {
        // When offline nothing loads and no tags or questions appear, so submit has nothing
        // blocking it.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Forms are fetched by customer with the type "customer", not by booking; the
                // rating is fetched for the booking.
                final CustomerRatingResponse response = forms ? RequestWrapper.getCustomerForms(customer_id, access_token, "customer")
                        : RequestWrapper.getCustomerRate(booking_id, customer_id, access_token);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing reply leaves the screen empty without any message.
                        if (response != null && response.getResultObject() != null) {
                            show(response.getResultObject());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Several rating groups are concatenated; for example, groups with 2 and 3 tags give 5 tag
     * rows in server order.
     */
    private void show(ArrayList<CustomerRatingResponse.CustomerRatingArrayResponse> ratings) {
        ArrayList<CustomerRatingResponse.CustomerRatingArrayResponse.CustomerRateTagsArrayResponse> tags = new ArrayList<>();
        ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();
        for (CustomerRatingResponse.CustomerRatingArrayResponse one : ratings) {
            if (one.getTags() != null) {
                tags.addAll(one.getTags());
            }
            if (one.getQuestions() != null) {
                questions.addAll(one.getQuestions());
            }
        }
        for (CustomerRatingResponse.CustomerRatingArrayResponse.CustomerRateTagsArrayResponse tag : tags) {
            // Each tag starts with the rate the server returned, so an already given rating is
            // shown again.
            tmpTagResponse.add(new RatingObject(tag.getRate(), tag.getId(), tag.getName()));
        }
        for (UpdateBookingQuestions question : questions) {
            // Ids are kept as strings so the adapter can remove them by the same string form.
            if (question.getMandatory()) {
                mandatoryQuestions.add("" + question.getId());
            }
            // A question can be both mandatory and photo-requiring, and then it sits in both
            // lists.
            if (question.getRequire_photos()) {
                requirePhotos.add("" + question.getId());
            }
        }
        // The tag adapter gets the raw tags, while this screen keeps the parallel RatingObject
        // list.
        lv_tags.setAdapter(new AdapterRatingContractor(tags, this, true));
        rv_questions.setAdapter(new UpdateBookingQuestionsAdapter(this, questions));
    }

    /** Sends the rating (or the forms' answers) once every mandatory question is answered. */
    private void submit() {
        // Clearing the focus first lets the field being typed in store its answer before the
        // checks below.
        View focused = getCurrentFocus();
        if (focused != null) {
            // a text answer is kept when its field loses the focus
            focused.clearFocus();
        }
        // Any leftover id blocks sending; the adapter is refreshed so the rows are rebound before
        // the snackbar appears.
        if (!mandatoryQuestions.isEmpty() || !requirePhotos.isEmpty()) {
            if (rv_questions.getAdapter() != null) {
                rv_questions.getAdapter().notifyDataSetChanged();
            }
            MsgWrapper.showSnackBar(tv_submit, getString(R.string.field_is_required));
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        final JSONArray answers;
        try {
            // Gson writes the list as JSON text, which is re-parsed into a JSONArray for the
            // request; a parse failure returns silently and nothing is sent.
            answers = new JSONArray(MainApplication.gson.toJson(updateBookingAnswerList));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Read on the UI thread before the request thread starts.
        final String comment = et_comment.getText().toString();
        // The progress stays up until the reply arrives, whatever the outcome.
        MsgWrapper.showRingProgress(pb_submit, tv_submit);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Forms are saved per booking id as text; the rating also carries the tag rates,
                // the field worker and the comment.
                final MsgTypeResponse response = forms ? RequestWrapper.saveCustomerForms("" + booking_id, customer_id, access_token, answers)
                        : RequestWrapper.saveCustomerRate(tmpTagResponse, booking_id, contractor_id, customer_id, comment, access_token, answers);
                MsgWrapper.dismissRingProgress(pb_submit, tv_submit);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a success type closes the screen with RESULT_OK; anything else
                        // keeps the answers on screen for another try.
                        if (response != null && response.getType() == Utils.MessageType.success) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // With no reply at all, a generic "try again later" message is shown
                            // instead of the server's message.
                            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response != null ? response.getMsg() : getString(R.string.please_try_again_later));
                        }
                    }
                });
            }
        }).start();
    }
}

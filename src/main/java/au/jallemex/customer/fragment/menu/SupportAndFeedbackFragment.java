/*
 * Builds the support screen and runs its server calls, each on its own worker thread, posting
 * results to the UI thread through the stored activity. On creation it reads the session token
 * and, when online, loads the general FAQ and, for a signed-in customer, the complaint types that
 * fill the spinner. The complaint and email buttons check their text, disable themselves while the
 * request runs, clear their fields only on a success answer and then show the server's message or
 * a fallback in a snackbar. complaintTypes is rebuilt in spinner order, so the selected position
 * maps straight to a type id.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.api.respone.customer.CustomerComplaintTypeResponse;
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.ComplaintType;
import au.jallemex.customer.activity.TermsAndConditionsActivity;
import au.jallemex.customer.adapter.FAQListAdapter;
import au.jallemex.customer.response.CustomerFaqs;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Support and feedback for a customer: the company's general FAQ, the terms and conditions, and for
 * a signed-in customer a complaint (of one of the company's complaint types) and an email to the
 * company.
 */
public class SupportAndFeedbackFragment extends Fragment {

    /**
     * Set by newInstance, or taken from getActivity() in onCreateView when it is missing; used for
     * preferences, adapters and posting to the UI thread.
     */
    private AppCompatActivity activity;
    /**
     * Also kept in the arguments, so a fragment recreated by the system gets it back.
     */
    private int customer_id;
    /**
     * Empty when no customer session is stored, and that empty value is what marks a guest.
     */
    private String access_token;
    private RecyclerView rv_faq_questions;
    private View ll_no_data_faqs;
    private Spinner sp_complaint_type;
    private EditText et_complaint;
    private EditText et_email_subject;
    private EditText et_email_message;
    /**
     * Kept in the same order as the spinner's names, so spinner position n is
     * complaintTypes.get(n).
     */
    private final ArrayList<ComplaintType> complaintTypes = new ArrayList<>();

    public static SupportAndFeedbackFragment newInstance(AppCompatActivity activity, int customer_id) {
        SupportAndFeedbackFragment fragment = new SupportAndFeedbackFragment();
        fragment.activity = activity;
        fragment.customer_id = customer_id;
        Bundle args = new Bundle();
        args.putInt("customer_id", customer_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment restored by the system is built through its no-argument constructor, so
        // fields set by newInstance are gone; the host activity and the arguments stand in for
        // them.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
        }
        if (getArguments() != null) {
            customer_id = getArguments().getInt("customer_id", customer_id);
        }
        View view = inflater.inflate(R.layout.fragment_support_and_feedback, container, false);
        // This token feeds every request below and decides the signed-in state.
        access_token = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        rv_faq_questions = view.findViewById(R.id.rv_faq_questions);
        ll_no_data_faqs = view.findViewById(R.id.ll_no_data_faqs);
        sp_complaint_type = view.findViewById(R.id.sp_complaint_type);
        et_complaint = view.findViewById(R.id.et_complaint);
        et_email_subject = view.findViewById(R.id.et_email_subject);
        et_email_message = view.findViewById(R.id.et_email_message);
        rv_faq_questions.setLayoutManager(new LinearLayoutManager(activity));
        rv_faq_questions.setNestedScrollingEnabled(false);

        view.findViewById(R.id.tv_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TermsAndConditionsActivity.class);
                intent.putExtra("customer_id", customer_id);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.btn_send_complaint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComplaint(v);
            }
        });
        view.findViewById(R.id.btn_send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(v);
            }
        });

        // complaints and emails go out under the customer's session, so a guest sees only the FAQ
        boolean signedIn = !access_token.isEmpty();
        view.findViewById(R.id.ll_contact_us).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        // Offline, nothing is loaded: the FAQ empty view keeps its layout visibility and the
        // spinner gets no adapter, so a complaint sent then carries type id 0.
        if (MainApplication.isConnected) {
            load(signedIn);
        } else {
            MsgWrapper.MsgNoInternetConnection();
        }
        return view;
    }

    /**
     * Both requests run one after the other on one thread, so the FAQ and the complaint types
     * appear together in a single UI update.
     */
    private void load(final boolean signedIn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The FAQ request is made for guests too, with the empty token and the stored
                    // id.
                    final CustomerFaqs faqs = RequestWrapper.getAllGeneralFaqs(access_token, 1, customer_id);
                    // Guests skip the complaint-type request; the null then leaves the spinner
                    // with an empty adapter.
                    final CustomerComplaintTypeResponse types = signedIn ? RequestWrapper.getCustomerComplaintType(access_token, customer_id) : null;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty FAQ list counts like a failed one: both show
                            // ll_no_data_faqs and leave the RecyclerView without an adapter.
                            boolean hasFaqs = faqs != null && faqs.getFaqs() != null && !faqs.getFaqs().isEmpty();
                            ll_no_data_faqs.setVisibility(hasFaqs ? View.GONE : View.VISIBLE);
                            if (hasFaqs) {
                                rv_faq_questions.setAdapter(new FAQListAdapter(activity, faqs.getFaqs()));
                            }
                            ArrayList<String> names = new ArrayList<>();
                            // Cleared before filling so a reload does not append to old types;
                            // names and complaintTypes grow in step.
                            complaintTypes.clear();
                            if (types != null && types.getComplaintTypes() != null) {
                                complaintTypes.addAll(types.getComplaintTypes());
                                for (ComplaintType type : complaintTypes) {
                                    names.add(type.getName());
                                }
                            }
                            sp_complaint_type.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_spinner_item, names));
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown by either request is recorded in Crashlytics and nothing
                    // on screen changes; the runnable posted to the UI thread runs later, outside
                    // this try.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends the typed complaint with the selected type under the customer's session, reporting the
     * answer on the tapped button.
     */
    private void sendComplaint(final View button) {
        final String comment = et_complaint.getText().toString().trim();
        if (comment.isEmpty()) {
            et_complaint.setError(getString(R.string.required));
            return;
        }
        final int position = sp_complaint_type.getSelectedItemPosition();
        // With types of ids 5 and 7 and the second selected, position 1 gives 7; with no types
        // loaded the spinner reports -1, which is out of range and sends type id 0.
        final int type_id = position >= 0 && position < complaintTypes.size() ? complaintTypes.get(position).getId() : 0;
        CustomerUtils.hideMyKeyboard(button);
        // Disabling the button stops a second tap from sending the same complaint while the
        // request is running; it is enabled again whatever the answer.
        button.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on the worker thread from values read on the UI thread before it started,
                // adding the company id and fixed role and os fields to the customer's text.
                FormBody formBody = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("customer_id", customer_id + "")
                        .add("company_id", Constants.COMPANY_ID)
                        .add("user_role", "customer")
                        .add("complaint_type_id", type_id + "")
                        .add("comment", comment)
                        .add("os", "android")
                        .add("s3", "1")
                        .build();
                final MsgProfileResponse response = RequestWrapper.addComplaintByCustomer(formBody);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                        // The comment is cleared only on a success type, so after a failure the
                        // customer can edit and resend it; the chosen type stays selected either
                        // way.
                        if (response != null && response.getType() == Utils.MessageType.success) {
                            et_complaint.setText("");
                        }
                        showAnswer(button, response != null ? response.getMsg() : null);
                    }
                });
            }
        }).start();
    }

    private void sendEmail(final View button) {
        final String subject = et_email_subject.getText().toString().trim();
        final String message = et_email_message.getText().toString().trim();
        // Only the message is required; an empty subject is sent as an empty string.
        if (message.isEmpty()) {
            et_email_message.setError(getString(R.string.required));
            return;
        }
        CustomerUtils.hideMyKeyboard(button);
        button.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("customer_id", customer_id + "")
                        .add("company_id", Constants.COMPANY_ID)
                        .add("subject", subject)
                        .add("message", message);
                final MsgResponse response = RequestWrapper.sendEmailToCompany(formBuilder);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                        // Both fields are cleared only on success, so a failed email can be sent
                        // again without retyping.
                        if (response != null && response.getType() == Utils.MessageType.success) {
                            et_email_subject.setText("");
                            et_email_message.setText("");
                        }
                        showAnswer(button, response != null ? response.getMsg() : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Passes the tapped button to MsgWrapper.showSnackBar with the server's message, or
     * try_again_later when the response or its message is null.
     */
    private void showAnswer(View view, String msg) {
        MsgWrapper.showSnackBar(view, msg != null ? msg : activity.getString(R.string.try_again_later));
    }
}

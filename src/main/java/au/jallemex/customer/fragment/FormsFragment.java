package au.jallemex.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.newbooking.NewBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.adapter.UpdateBookingQuestionsAdapter;
import au.jallemex.customer.interfaces.IOnNextClickListener;
import au.jallemex.customer.interfaces.IOnPrevClickListener;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;

/**
 * Booking step with the questions of the chosen services. UpdateBookingQuestionsAdapter writes the
 * answers into updateBookingAnswerHashMap and takes the ids of answered mandatory questions (and
 * of questions that got their photos) off mandatoryQuestions and requirePhotos. Next needs both
 * lists empty, then keeps the answers with the booking's quote.
 */
public class FormsFragment extends Fragment implements IOnNextClickListener, IOnPrevClickListener {
    public ArrayList<String> mandatoryQuestions = new ArrayList<>();
    public ArrayList<String> requirePhotos = new ArrayList<>();
    public HashMap<Integer, UpdateBookingAnswer> updateBookingAnswerHashMap = new HashMap<>();
    public ArrayList<UpdateBookingAnswer> updateBookingAnswerList = new ArrayList<>();
    private ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();
    private RecyclerView rv_questions;

    public static FormsFragment newInstance(ArrayList<UpdateBookingQuestions> questions) {
        FormsFragment fragment = new FormsFragment();
        fragment.questions = questions;
        for (UpdateBookingQuestions question : questions) {
            if (question.getMandatory()) {
                fragment.mandatoryQuestions.add("" + question.getId());
            }
            if (question.getRequire_photos()) {
                fragment.requirePhotos.add("" + question.getId());
            }
        }
        return fragment;
    }

    /** Kept across a turn of the screen, with its questions and the answers given so far. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_forms, container, false);
        rv_questions = view.findViewById(R.id.rv_questions);
        rv_questions.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_questions.setAdapter(new UpdateBookingQuestionsAdapter(getActivity(), questions));
        return view;
    }

    /** The questions can be left once every mandatory one is answered; else each shows its error. */
    @Override
    public boolean onNextClick() {
        if (mandatoryQuestions.isEmpty() && requirePhotos.isEmpty()) {
            return true;
        }
        if (rv_questions != null) {
            rv_questions.getAdapter().notifyDataSetChanged();
            Snackbar.make(rv_questions, R.string.field_is_required, Snackbar.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Keeps the answers with the booking's quote (opcode 3), then moves the wizard on. A booking
     * being edited (2) or a guest's quote (3) keeps them until it is sent.
     */
    @Override
    public void onNextClick(final MakeBookingActivity parent) {
        if (MakeBookingActivity.isAddEdit == 2 || MakeBookingActivity.isAddEdit == 3) {
            parent.onNextClick(true);
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        final String answers = MainApplication.gson.toJson(updateBookingAnswerList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("opcode", "3");
                builder.add("booking_id", "" + CustomerUtils.newBooking.getEstimate_id());
                builder.add("answers", answers);
                NewBookingResponse response = RequestWrapper.saveBookingDataByCustomer(builder);
                if (response != null && response.getSuccess() == 1) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parent.onNextClick(true);
                        }
                    });
                } else if (response != null) {
                    MsgWrapper.MsgWrongFromServer();
                }
            }
        }).start();
    }

    @Override
    public boolean onPrevClick() {
        return true;
    }

    /** The answers stay here, so going back needs nothing saved. */
    @Override
    public void onPrevClick(MakeBookingActivity makeBookingActivity) {
        makeBookingActivity.onPrevClick(true);
    }
}

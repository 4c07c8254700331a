package au.jallemex.app.adapter.bookingdetails;

import android.content.Context;

import au.jallemex.app.activity.bookingDetails.FinishJobBookingDetailsActivity;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The field worker's form questions: the customer adapter's rows, with the answers and the lists
 * of unanswered mandatory questions and missing photos kept by the host (the change-status
 * dialog or the finish-job screen).
 */
public class UpdateBookingQuestionsAdapter extends au.jallemex.customer.adapter.UpdateBookingQuestionsAdapter {
    private final HashMap<Integer, UpdateBookingAnswer> answerHashMap;
    private final List<UpdateBookingAnswer> answerList;

    public UpdateBookingQuestionsAdapter(Context context, ChangeStatusBookingDetailsDialog host, ArrayList<UpdateBookingQuestions> questions) {
        this(context, questions, host.updateBookingAnswerHashMap, host.updateBookingAnswerList, host.mandatoryQuestions, host.requirePhotos);
    }

    public UpdateBookingQuestionsAdapter(Context context, FinishJobBookingDetailsActivity host, ArrayList<UpdateBookingQuestions> questions) {
        this(context, questions, host.updateBookingAnswerHashMap, host.updateBookingAnswerList, host.mandatoryQuestions, host.requirePhotos);
    }

    private UpdateBookingQuestionsAdapter(Context context, ArrayList<UpdateBookingQuestions> questions, HashMap<Integer, UpdateBookingAnswer> answerHashMap,
                                          List<UpdateBookingAnswer> answerList, ArrayList<String> mandatoryQuestions, ArrayList<String> requirePhotos) {
        super(context, questions, answerHashMap, mandatoryQuestions, requirePhotos);
        this.answerHashMap = answerHashMap;
        this.answerList = answerList;
    }

    /**
     * Keeps the answer in the host's map under the question id and rebuilds the host's answer
     * list from it, one answer a question.
     */
    @Override
    public void updateAnswer(Integer question_id, UpdateBookingAnswer answer) {
        answerHashMap.put(question_id, answer);
        answerList.clear();
        answerList.addAll(answerHashMap.values());
    }
}

/*
 * Shows saved form answers as a flat list that mixes form-name headers with question and answer
 * rows. getItemViewType picks the row type by element class: an UpdateBookingAnswer gives a
 * question row, anything else a header. A question row's answer depends on its question type: yes
 * or no for booleans, a Picasso-loaded image for signatures, and plain text otherwise. An
 * attachment icon opens DialogViewImage with the compressed file of each attachment. Layouts and
 * the dialog's fragment manager come from MainApplication.sLastActivity, while strings come from
 * the given context.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.customer.dialog.DialogViewImage;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FormsAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Object> answersWithFormName;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int VIEW_TOP = 0, VIEW_ITEM = 1;

    public FormsAnswerAdapter(Context context, List<Object> answersWithFormName) {
        this.context = context;
        this.answersWithFormName = answersWithFormName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Only VIEW_ITEM gets the question layout; any other type value gets the header layout.
        if (viewType == VIEW_ITEM) {
            View itemV = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.item_form_question_answer, parent, false);
            viewHolder = new FormsAnswerAdapter.QuestionAndAnswerViewHolder(itemV);
        } else {
            View headerV = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.item_form_header, parent, false);
            viewHolder = new FormsAnswerAdapter.FormNameViewHolder(headerV);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (answersWithFormName.get(position) instanceof UpdateBookingAnswer) {
            try {
                UpdateBookingAnswer addBookingAnswerModel = (UpdateBookingAnswer) answersWithFormName.get(position);
                QuestionAndAnswerViewHolder questionAndAnswersHolder = (QuestionAndAnswerViewHolder) viewHolder;

                String question = addBookingAnswerModel.getmQuestion_text();
                questionAndAnswersHolder.tv_question.setText(question);

                // Fallback text for signature and text questions with no answer.
                String no_answer = context.getString(R.string.no_answer);

                String answers;
                // Boolean answers: any non-null text other than "0" after trimming shows yes. For
                // example, "1" gives yes, while " 0 " or null gives no.
                if(addBookingAnswerModel.getQuestion_type()!=null && addBookingAnswerModel.getQuestion_type() == UpdateBookingAnswer.QuestionType._boolean){

                    questionAndAnswersHolder.iv_signature.setVisibility(View.GONE);
                    questionAndAnswersHolder.tv_answers.setVisibility(View.VISIBLE);

                    if (addBookingAnswerModel.getAnswer_text_names() != null && !addBookingAnswerModel.getAnswer_text_names().trim().equalsIgnoreCase("0"))
                        answers = context.getString(R.string.yes);
                    else
                        answers = context.getString(R.string.no);

                    questionAndAnswersHolder.tv_answers.setText(answers);
                } else if(addBookingAnswerModel.getQuestion_type()!=null && addBookingAnswerModel.getQuestion_type() == UpdateBookingAnswer.QuestionType.signature){
                    // For signatures, the answer text is the image location handed to Picasso;
                    // null or empty text shows the no-answer string instead.
                    if (addBookingAnswerModel.getAnswer_text_names() != null && !addBookingAnswerModel.getAnswer_text_names().isEmpty()) {
                        questionAndAnswersHolder.iv_signature.setVisibility(View.VISIBLE);
                        questionAndAnswersHolder.tv_answers.setVisibility(View.GONE);

                        // Skips both reading and writing Picasso's memory cache, so the image is
                        // fetched again on each bind.
                        Picasso.get().load(addBookingAnswerModel.getAnswer_text_names()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(questionAndAnswersHolder.iv_signature);
                    }else{
                        questionAndAnswersHolder.iv_signature.setVisibility(View.GONE);
                        questionAndAnswersHolder.tv_answers.setVisibility(View.VISIBLE);
                        questionAndAnswersHolder.tv_answers.setText(no_answer);
                    }
                } else {

                    questionAndAnswersHolder.iv_signature.setVisibility(View.GONE);
                    questionAndAnswersHolder.tv_answers.setVisibility(View.VISIBLE);

                    // Other types show the answer text unchanged when it is non-empty.
                    if ((addBookingAnswerModel.getAnswer_text_names() != null) && (!addBookingAnswerModel.getAnswer_text_names().equalsIgnoreCase("")))
                        answers = addBookingAnswerModel.getAnswer_text_names();
                    else
                        answers = no_answer;

                    questionAndAnswersHolder.tv_answers.setText(answers);
                }

                // Starts empty so the click listener never iterates a null list.
                ArrayList<AnswerAttachment> answerAttachments = new ArrayList<>();

                // The icon is shown only when there is at least one attachment; with null
                // attachments it is hidden.
                if (addBookingAnswerModel.getAnswer_attachment() != null) {
                    // Copies the answers' attachments at bind time; the listener below uses this
                    // copy.
                    answerAttachments = new ArrayList<>(addBookingAnswerModel.getAnswer_attachment());

                    if (answerAttachments != null && !answerAttachments.isEmpty())
                        questionAndAnswersHolder.iv_answer_attachments.setVisibility(View.VISIBLE);
                    else
                        questionAndAnswersHolder.iv_answer_attachments.setVisibility(View.GONE);
                } else {
                    questionAndAnswersHolder.iv_answer_attachments.setVisibility(View.GONE);
                }

                final ArrayList<AnswerAttachment> finalAnswerAttachments = answerAttachments;

                // The listener is attached even when the icon is hidden. A tap with no attachments
                // collects no URLs and opens nothing.
                questionAndAnswersHolder.iv_answer_attachments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ArrayList<String> listURL = new ArrayList<>();

                        for (int i = 0; i < finalAnswerAttachments.size(); i++) {

                            // Each attachment adds its compressed file, and the list keeps the
                            // attachment order.
                            listURL.add(finalAnswerAttachments.get(i).getCompressed_file());
                        }

                        if (listURL != null && !listURL.isEmpty()) {

                            DialogViewImage viewImage = new DialogViewImage();
                            Bundle bundle = new Bundle();
                            // The dialog gets the URL list, a start index of 0 and a URL_TYPE of 1
                            // as its arguments.
                            bundle.putStringArrayList("fullSizeImages", listURL);
                            bundle.putInt("position", 0);
                            bundle.putInt("URL_TYPE", 1);
                            viewImage.setArguments(bundle);

                            // The dialog is shown through sLastActivity's support fragment
                            // manager, not through the context passed in.
                            viewImage.show(((MainApplication.sLastActivity).getSupportFragmentManager()), "images");
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The header takes its form name from the answer that follows it
                UpdateBookingAnswer addBookingAnswerModel = (UpdateBookingAnswer) answersWithFormName.get(position + 1);
                FormNameViewHolder formsHeaderViewHolder = (FormNameViewHolder) viewHolder;

                // Suffix for a display name. For example, form "Checklist" with display name "Unit
                // 4" gives "Checklist(" + the for_ string + " Unit 4)", with no space before the
                // bracket.
                String displayName = "";

                if(addBookingAnswerModel.getDisplay_name() != null) {
                    displayName = context.getString(R.string.for_);

                    displayName = "(" + displayName + " " + addBookingAnswerModel.getDisplay_name() + ")";
                }
                formsHeaderViewHolder.tv_form_name.setText(addBookingAnswerModel.getForm_name() + displayName);
            } catch (Exception e) {
                // Any failure here, such as a header with no answer after it, is only printed and
                // leaves the header text unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an answer, whatever its class, is treated as a header.
        if (answersWithFormName.get(position) instanceof UpdateBookingAnswer) {
            return VIEW_ITEM;
        } else {
            return VIEW_TOP;
        }

    }

    @Override
    public int getItemCount() {
        return answersWithFormName.size();
    }

    /**
     * Holder with the question, answer text, signature image and attachment icon. Binding toggles
     * the signature image and answer text so only one shows.
     */
    private class QuestionAndAnswerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_question, tv_answers;
        private ImageView iv_answer_attachments, iv_signature;

        private QuestionAndAnswerViewHolder(View itemView) {
            super(itemView);
            tv_question = itemView.findViewById(R.id.tv_question);
            tv_answers = itemView.findViewById(R.id.tv_answers);
            iv_answer_attachments = itemView.findViewById(R.id.iv_answer_attachments);
            iv_signature = itemView.findViewById(R.id.iv_signature);
        }
    }

    /**
     * Holder for a header row, which carries only the form-name text.
     */
    private class FormNameViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_form_name;

        private FormNameViewHolder(final View itemView) {
            super(itemView);

            tv_form_name = itemView.findViewById(R.id.tv_form_name);
        }
    }

}

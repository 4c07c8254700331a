/*
 * Renders a list of booking form questions in a RecyclerView, choosing one row layout per question
 * type and filling it with any answer already stored for that question. The answer map and the
 * lists of mandatory and photo-required question ids come from the host activity or its forms
 * fragment and are shared, not copied, so binding and user input both change them. Each bind
 * builds a fresh answer object that the row's listeners fill in and pass to updateAnswer.
 * updateAnswer writes it into the host's map and rebuilds the host's answer list. Mandatory and
 * photo checks then drop satisfied ids from the shared lists and show or clear the row's error
 * text.
 */
package au.jallemex.customer.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.CustomersSignature;
import au.jallemex.app.annca.Annca;
import au.jallemex.app.annca.internal.configuration.AnncaConfiguration;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingOptions;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.customer.activity.ContractorRatingActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.fragment.FormsFragment;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONArray;

/**
 * getItemViewType and onBindViewHolder must classify a question the same way, because
 * onBindViewHolder casts the holder that was built for the returned view type. Adding a question
 * type means changing getItemViewType, onCreateViewHolder and onBindViewHolder together, or that
 * cast throws ClassCastException.
 */
public class UpdateBookingQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One pool is handed to every nested dropdown and multiselect option list. Option rows
     * scrolled out of one question can then be reused by another, instead of each nested
     * RecyclerView inflating its own.
     */
    private final RecyclerView.RecycledViewPool viewPool;
    private final List<UpdateBookingQuestions> questions;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. UNKNOWN, and
     * any code not listed, falls back to the long-text layout.
     */
    private final int UNKNOWN = 0;
    private final int LONG_TEXT = 1;
    private final int CHECKBOX = 2;
    private final int DATE = 3;
    private final int TIME = 4;
    private final int TEXT_INPUT = 5;
    private final int ENUM_DROPDOWN = 6;
    private final int SET_MULTISELECT = 7;
    private final int TEXT_INPUT_NEW = 8;
    private final int SIGNATURE = 9;
    /**
     * Used to find the host, ContractorRatingActivity or MakeBookingActivity, whose answer state
     * this adapter reads and writes. It is also used to build intents, strings and nested
     * adapters.
     */
    Context context;
    /**
     * Maps a question id to the stored answer for that question. Binding reads it to prefill rows
     * and the mandatory checks read it too. It stays null when the host is neither known activity
     * and no map is passed in, and binding then leaves fields as they are.
     */
    private HashMap<Integer, UpdateBookingAnswer> answerHashMap;
    /**
     * Question ids as strings, for mandatory questions not yet seen answered. The checks below
     * remove an id once its answer is non-empty, so the list shrinks as the form is filled, both
     * here and in the host that owns it.
     */
    private ArrayList<String> mandatoryQuestions;
    /**
     * Question ids as strings, for questions that need photos. prepareUploadImages removes an id
     * once that question has at least one attachment.
     */
    private ArrayList<String> requirePhotos;

    /**
     * Takes the host's shared state by reading its fields, so a change made here is visible to the
     * host and the reverse. If the context is neither host type, or a MakeBookingActivity's pager
     * holds no FormsFragment, the three fields stay null.
     */
    public UpdateBookingQuestionsAdapter(Context context, ArrayList<UpdateBookingQuestions> questions) {
        this.context = context;
        this.questions = questions;
        viewPool = new RecyclerView.RecycledViewPool();
        if (context instanceof ContractorRatingActivity) {
            answerHashMap = ((ContractorRatingActivity) context).updateBookingAnswerHashMap;
            mandatoryQuestions = ((ContractorRatingActivity) context).mandatoryQuestions;
            requirePhotos = ((ContractorRatingActivity) context).requirePhotos;
        } else if (context instanceof MakeBookingActivity) {
            // Scans the activity's page adapter and takes the first FormsFragment it finds. The
            // break stops it from taking state from a later one.
            for (int i = 0; i < ((MakeBookingActivity) context).adapter.getCount(); i++) {
                if (((MakeBookingActivity) context).adapter.getItem(i) instanceof FormsFragment) {
                    FormsFragment formsFragment = (FormsFragment) ((MakeBookingActivity) context).adapter.getItem(i);
                    answerHashMap = formsFragment.updateBookingAnswerHashMap;
                    mandatoryQuestions = formsFragment.mandatoryQuestions;
                    requirePhotos = formsFragment.requirePhotos;
                    break;
                }
            }
        }


    }

    /**
     * For a host that hands in its own answer map and id lists (the field worker's forms).
     */
    protected UpdateBookingQuestionsAdapter(Context context, ArrayList<UpdateBookingQuestions> questions, HashMap<Integer, UpdateBookingAnswer> answerHashMap,
                                            ArrayList<String> mandatoryQuestions, ArrayList<String> requirePhotos) {
        // The delegating call runs first and may already set the three fields from the context;
        // the assignments after it replace them with the passed values. updateAnswer still writes
        // through the context, so answers given in rows reach the passed map only when it is the
        // same object the host exposes.
        this(context, questions);
        this.answerHashMap = answerHashMap;
        this.mandatoryQuestions = mandatoryQuestions;
        this.requirePhotos = requirePhotos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every layout is inflated from MainApplication.sLastActivity rather than the parent's
        // context, so that activity has to be set before rows are created.
        RecyclerView.ViewHolder vh;
        if (viewType == LONG_TEXT) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_edit_text_long, parent, false);
            vh = new LongTextViewHolder(itemView);
        } else if (viewType == CHECKBOX) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_check_box, parent, false);
            vh = new CheckboxViewHolder(itemView);
        } else if (viewType == DATE) {
            // Date and time rows share the question_item_time layout. DateViewHolder and
            // TimeViewHolder look up the same view ids in it.
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_time, parent, false);
            vh = new DateViewHolder(itemView);
        } else if (viewType == TIME) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_time, parent, false);
            vh = new TimeViewHolder(itemView);
        } else if (viewType == TEXT_INPUT) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_edit_text, parent, false);
            vh = new InputTextViewHolder(itemView);
        } else if (viewType == TEXT_INPUT_NEW) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_new_edit_text, parent, false);
            vh = new NewInputTextViewHolder(itemView);
        } else if (viewType == ENUM_DROPDOWN) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_drop_down, parent, false);
            vh = new EnumDropdownViewHolder(itemView);
        } else if (viewType == SET_MULTISELECT) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_multi, parent, false);
            vh = new SetMultiselectViewHolder(itemView);
        } else if (viewType == SIGNATURE) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_signature, parent, false);
            vh = new SignatureViewHolder(itemView);
        } else if (viewType == UNKNOWN) {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_edit_text_long, parent, false);
            vh = new LongTextViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.question_item_edit_text_long, parent, false);
            vh = new LongTextViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch order and conditions mirror getItemViewType case for case. For example, a
        // text_input question with getIs_new() true got TEXT_INPUT_NEW there and must be cast to
        // NewInputTextViewHolder here. A null question type falls through to the long-text branch
        // in both methods.
        UpdateBookingQuestions question = questions.get(position);
        if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.long_text) {
            LongTextViewHolder longTextViewHolder = (LongTextViewHolder) holder;
            prepareLongText(question, longTextViewHolder, position);
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.checkbox) {
            CheckboxViewHolder checkboxViewHolder = (CheckboxViewHolder) holder;
            prepareCheckBox(question, checkboxViewHolder, position);
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.date) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            prepareDate(question, dateViewHolder, position);
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.time) {
            TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
            prepareTime(question, timeViewHolder, position);
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.text_input) {
            if (question.getIs_new()) {
                NewInputTextViewHolder newInputTextViewHolder = (NewInputTextViewHolder) holder;
                prepareNewInputText(question, newInputTextViewHolder, position);
            } else {
                InputTextViewHolder inputTextViewHolder = (InputTextViewHolder) holder;
                prepareInputText(question, inputTextViewHolder, position);
            }
        } else if (question.getQuestion_type() != null && (question.getQuestion_type() == UpdateBookingQuestions.QuestionType.Enum || question.getQuestion_type() == UpdateBookingQuestions.QuestionType.dropdown)) {
            EnumDropdownViewHolder dropdown = (EnumDropdownViewHolder) holder;
            prepareDropdown(question, dropdown, position);
        } else if (question.getQuestion_type() != null && (question.getQuestion_type() == UpdateBookingQuestions.QuestionType.set || question.getQuestion_type() == UpdateBookingQuestions.QuestionType.multiselect)) {
            SetMultiselectViewHolder setMultiselectViewHolder = (SetMultiselectViewHolder) holder;
            prepareMulti(question, setMultiselectViewHolder, position);
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.signature) {
            SignatureViewHolder signatureViewHolder = (SignatureViewHolder) holder;
            prepareSignature(question, signatureViewHolder, position);
        } else {
            LongTextViewHolder longTextViewHolder = (LongTextViewHolder) holder;
            prepareLongText(question, longTextViewHolder, position);
        }


    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Classifies each question for onCreateViewHolder. The Enum and dropdown types share one code,
     * as do set and multiselect.
     */
    @Override
    public int getItemViewType(int position) {
        UpdateBookingQuestions question = questions.get(position);
        if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.long_text) {
            return LONG_TEXT;
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.checkbox) {
            return CHECKBOX;
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.date) {
            return DATE;
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.time) {
            return TIME;
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.text_input) {
            // One text_input type maps to two layouts: the stepper row (TEXT_INPUT_NEW) when
            // getIs_new() is true, and the plain input row otherwise.
            if (question.getIs_new())
                return TEXT_INPUT_NEW;
            else
                return TEXT_INPUT;
        } else if (question.getQuestion_type() != null && (question.getQuestion_type() == UpdateBookingQuestions.QuestionType.Enum || question.getQuestion_type() == UpdateBookingQuestions.QuestionType.dropdown)) {
            return ENUM_DROPDOWN;
        } else if (question.getQuestion_type() != null && (question.getQuestion_type() == UpdateBookingQuestions.QuestionType.set || question.getQuestion_type() == UpdateBookingQuestions.QuestionType.multiselect)) {
            return SET_MULTISELECT;
        } else if (question.getQuestion_type() != null && question.getQuestion_type() == UpdateBookingQuestions.QuestionType.signature) {
            return SIGNATURE;
        } else {
            return LONG_TEXT;
        }
    }

    /**
     * Sets up the photo area that every row type shares. The area is hidden unless the question
     * allows answer photos. When it is shown, the add button opens the camera, existing
     * attachments appear in a horizontal strip, and the photo-required error is set or cleared.
     */
    private void prepareUploadImages(final UpdateBookingQuestions questions, final int questionPosition, ViewGroup rl_upload_photos, TextView tv_add_images, TextView tv_error_msg_upload_image, RecyclerView rl_upload_images) {
        if (questions.getShow_answer_photo()) {
            rl_upload_photos.setVisibility(View.VISIBLE);
            tv_add_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The camera is launched only if the device reports some camera and a current
                    // activity exists. On Android M and later, a missing camera or storage
                    // permission triggers a request instead, and the user has to tap again after
                    // granting it.
                    if (MainApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                        if (MainApplication.sLastActivity != null) {
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!CheckAndRequestPermission.hasPermissions(MainApplication.sLastActivity, CheckAndRequestPermission.getCameraAndStoragePermissions())) {
                                    CheckAndRequestPermission.requestCameraAndStoragePermission(MainApplication.sLastActivity);
                                } else {
                                    openCam(questions.getId(), questionPosition);
                                }
                            } else {
                                openCam(questions.getId(), questionPosition);
                            }
                        }
                    } else {
                        // On a device without any camera, the tap only shows a not-supported
                        // message.
                        MsgWrapper.MsgDeviceNotSupportCamera();
                    }

                }
            });
            ArrayList<AnswerAttachment> answerAttachmentList = questions.getAnswer_attachment();
            if (answerAttachmentList != null && !answerAttachmentList.isEmpty()) {
                rl_upload_images.setVisibility(View.VISIBLE);
                // A new layout manager and photo adapter are made on every bind, because the
                // holder may have been recycled from another question. The strip shows each
                // attachment's compressed file.
                rl_upload_images.setLayoutManager(new LinearLayoutManager(MainApplication.sLastActivity, LinearLayoutManager.HORIZONTAL, false));
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < questions.getAnswer_attachment().size(); i++) {
                    list.add(questions.getAnswer_attachment().get(i).getCompressed_file());
                }
                UpdateBookingQuestionsPhotoAdapter updateBookingQuestionsPhotoAdapter = new UpdateBookingQuestionsPhotoAdapter(list, MainApplication.sLastActivity);
                rl_upload_images.setAdapter(updateBookingQuestionsPhotoAdapter);
            } else {
                rl_upload_images.setVisibility(View.GONE);
            }

            // The required-photo error is shown only while the id is still in requirePhotos and
            // the question has no attachments. Once attachments exist the id is removed, so later
            // binds of the same question find it absent and leave the label untouched.
            if (questions.getRequire_photos()) {
                if (requirePhotos != null && !requirePhotos.isEmpty() && requirePhotos.contains("" + questions.getId())) {
                    if (answerAttachmentList == null || answerAttachmentList.isEmpty()) {
                        tv_error_msg_upload_image.setText(context.getString(R.string.required_to_upload_images));
                    } else {
                        // Removal is by the index that indexOf finds, so if the list holds
                        // duplicates only the first copy of the id is dropped.
                        int position = requirePhotos.indexOf("" + questions.getId());
                        tv_error_msg_upload_image.setText("");
                        requirePhotos.remove(position);
                    }
                }
            } else {
                tv_error_msg_upload_image.setText("");
            }

        } else {
            rl_upload_photos.setVisibility(View.GONE);
        }
    }


    private void openCam(int id, int position) {
        // Builds the camera configuration from the current activity and fixed media settings. The
        // question id and the adapter position are put into it before the camera is launched.
        AnncaConfiguration.Builder builder = new AnncaConfiguration.Builder(MainApplication.sLastActivity, 368);
        builder.setMediaAction(101);
        builder.setMediaResultBehaviour(1);
        builder.setQuestionsId(id);
        builder.setQuestionsPosition(position);
        Annca annca = new Annca(builder.build(), false, false);
        annca.launchCamera();
    }

    /**
     * Shows the question text, a preview of the stored signature if there is one, and a button
     * that opens CustomersSignature. The result goes to MainApplication.sLastActivity under
     * request code 6666, not back into this method.
     */
    private void prepareSignature(final UpdateBookingQuestions updateBookingQuestions, SignatureViewHolder holder, final int position) {
        try {
            // The blank answer is typed as a signature with the names text "signature". This
            // object is what the signature screen receives.
            final UpdateBookingAnswer answer = new UpdateBookingAnswer();
            // Masking with 0xfffffff keeps the low 28 bits of the clock, so the id is non-negative
            // and below 268,435,456. Two answers made within the same millisecond get the same id.
            // Every row type uses this same id scheme.
            answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
            answer.setQuestion_id(updateBookingQuestions.getId());
            answer.setQuestion_type(UpdateBookingAnswer.QuestionType.signature);
            answer.setAnswer_text_names("signature");
            holder.tv_title.setText(updateBookingQuestions.getQuestion_text());
            try {
                // The row is reset to the add state first, because the holder may be recycled from
                // a row that showed a signature.
                holder.btn_add_signature.setText(MainApplication.sLastActivity.getString(R.string.add_signature));
                holder.iv_signature.setVisibility(View.GONE);
                if (answerHashMap != null && !answerHashMap.isEmpty()) {
                    UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
                    // String.valueOf turns a missing answer into "null", which never matches a
                    // numeric id. For question 42 with no stored answer, "42" is compared to
                    // "null" and the preview stays hidden.
                    if (String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                        if (updateBookingAnswer != null && updateBookingAnswer.getAnswers() != null && !updateBookingAnswer.getAnswers().isEmpty()) {
                            holder.btn_add_signature.setText(MainApplication.sLastActivity.getString(R.string.edit_signature));
                            holder.iv_signature.setVisibility(View.VISIBLE);
                            if (updateBookingAnswer.getAnswers().startsWith("http") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Picasso.get().load(updateBookingAnswer.getAnswers()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.iv_signature);
                            } else {
                                Picasso.get().load("file://" + updateBookingAnswer.getAnswers()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(holder.iv_signature);
                            }
                        } else {
                            holder.btn_add_signature.setText(MainApplication.sLastActivity.getString(R.string.add_signature));
                            holder.iv_signature.setVisibility(View.GONE);
                        }


                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The mandatory check reads the answer map as it stands at bind time. A stored
            // non-empty signature drops this question's id from the mandatory list.
            checkMandatoryQuestions(updateBookingQuestions.getId(), holder.tv_error_msg);

            prepareUploadImages(updateBookingQuestions, position, holder.ll_upload_photos, holder.tv_add_images, holder.tv_error_msg_upload_image, holder.rl_upload_images);
            final UpdateBookingAnswer finalAnswer = answer;
            holder.btn_add_signature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    try {
                        intent = new Intent(context, CustomersSignature.class);
                        intent.putExtra("from_form_checklists", true);
                        intent.putExtra("position_in_adapter", position);
                        // The position_in_adapter extra carries this row's position, and the blank
                        // answer is sent as a Parcelable extra.
                        intent.putExtra("updateBookingAnswer", (Parcelable) finalAnswer);
                        MainApplication.sLastActivity.startActivityForResult(intent, 6666);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            setFormTitle(updateBookingQuestions, holder.tv_form_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Date row. The stored text is shown, and a tap opens a picker starting from that date, or
     * from today when the field is empty or the text cannot be parsed. A pick is formatted with
     * CustomerUtils.sdfDayDate, shown, and stored as the answer.
     */
    private void prepareDate(final UpdateBookingQuestions updateBookingQuestions, final DateViewHolder dateViewHolder, int position) {
        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType.date);

        dateViewHolder.lblDate.setText(updateBookingQuestions.getQuestion_text());
        dateViewHolder.tvTitleDate.setText(updateBookingQuestions.getQuestion_text());

        // The field is cleared when the map lacks a matching answer, since a recycled holder may
        // still show another question's date. With a null or empty map nothing is reset.
        if (answerHashMap != null && !answerHashMap.isEmpty()) {
            UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
            if (!String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                dateViewHolder.tv_Date.setText("");
            } else {
                dateViewHolder.tv_Date.setText(updateBookingAnswer != null ? updateBookingAnswer.getAnswers() : null);
            }

        }
        checkMandatoryQuestions(updateBookingQuestions.getId(), dateViewHolder.tv_error_msg);
        prepareUploadImages(updateBookingQuestions, position, dateViewHolder.ll_upload_photos, dateViewHolder.tv_add_images, dateViewHolder.tv_error_msg_upload_image, dateViewHolder.rl_upload_images);

        final UpdateBookingAnswer finalAnswer = answer;
        dateViewHolder.llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                try {
                    CustomerUtils.hideMyKeyboard(v);
                    // The shown text is parsed with the same formatter that writes it, so a value
                    // set by this picker round-trips. A ParseException is logged and the picker
                    // opens on today.
                    if (!dateViewHolder.tv_Date.getText().toString().trim().equalsIgnoreCase("")) {
                        date = CustomerUtils.sdfDayDate.parse(dateViewHolder.tv_Date.getText().toString());
                    }
                    // a parsed value without a year lands in 1970; fall back to today
                    if (date.getYear() == 70) {
                        date = new Date();
                    }
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainApplication.sLastActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                try {
                                    // The picker's month is zero-based, as is Date's, and Date
                                    // counts years from 1900. That is why year - 1900 is used here
                                    // and getYear() + 1900 is used when opening the dialog.
                                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                                    final String formatedDate = CustomerUtils.sdfDayDate.format(date);
                                    dateViewHolder.tv_Date.setText(String.format("%s", formatedDate));
                                    // The same answer object is updated and stored on each pick.
                                    // Picking twice replaces the map entry with the latest text
                                    // instead of adding a second entry.
                                    finalAnswer.setAnswers(formatedDate);
                                    updateAnswer(updateBookingQuestions.getId(), finalAnswer);
                                    onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), finalAnswer, updateBookingQuestions.getMandatory());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }, date.getYear() + 1900, date.getMonth(), date.getDate());
                datePickerDialog.show();
            }
        });
        setFormTitle(updateBookingQuestions, dateViewHolder.tv_form_title);
    }

    /**
     * Time row, built like the date row. The picker opens at the shown time or at the current
     * time, runs in 24-hour view, and the chosen time is formatted with
     * CustomerUtils.sdfTime12Hours for both the display and the answer.
     */
    private void prepareTime(final UpdateBookingQuestions updateBookingQuestions, final TimeViewHolder timeViewHolder, int position) {
        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType.date);

        timeViewHolder.lblTime.setText(updateBookingQuestions.getQuestion_text());
        timeViewHolder.tvTitleTime.setText(updateBookingQuestions.getQuestion_text());

        if (answerHashMap != null && !answerHashMap.isEmpty()) {
            UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
            if (!String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                timeViewHolder.tv_time.setText("");
            } else {
                timeViewHolder.tv_time.setText(updateBookingAnswer != null ? updateBookingAnswer.getAnswers() : null);
            }

        }
        checkMandatoryQuestions(updateBookingQuestions.getId(), timeViewHolder.tv_error_msg);
        prepareUploadImages(updateBookingQuestions, position, timeViewHolder.ll_upload_photos, timeViewHolder.tv_add_images, timeViewHolder.tv_error_msg_upload_image, timeViewHolder.rl_upload_images);

        final UpdateBookingAnswer finalAnswer = answer;
        timeViewHolder.llTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = new Date();
                try {
                    // Only the hours and minutes of the parsed Date are used to open the picker.
                    // On a ParseException it opens at the current time.
                    if (!timeViewHolder.tv_time.getText().toString().equalsIgnoreCase(""))
                        date = CustomerUtils.sdfTime12Hours.parse(timeViewHolder.tv_time.getText().toString());
                } catch (ParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                try {
                    TimePickerDialog mTimePicker = new TimePickerDialog(MainApplication.sLastActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            Calendar datetime = Calendar.getInstance();
                            // Only the hour and minute come from the picker; the year, month and
                            // day are set to 0 before formatting.
                            datetime.set(0, 0, 0, selectedHour, selectedMinute);
                            String formatedTime = CustomerUtils.sdfTime12Hours.format(datetime.getTime());
                            timeViewHolder.tv_time.setText(String.format("%s", formatedTime));
                            finalAnswer.setAnswers(formatedTime);
                            updateAnswer(updateBookingQuestions.getId(), finalAnswer);
                            onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), finalAnswer, updateBookingQuestions.getMandatory());

                        }
                    }, date.getHours(), date.getMinutes(), true);
                    mTimePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        setFormTitle(updateBookingQuestions, timeViewHolder.tv_form_title);
    }

    /**
     * Dropdown row. Choosing an option stores that option's id as the answer text, so picking
     * option id 7 stores "7". The is-new flag only chooses which option adapter is used; both
     * branches otherwise do the same.
     */
    private void prepareDropdown(final UpdateBookingQuestions updateBookingQuestions, EnumDropdownViewHolder dropdown, int position) {
        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType.text);
        dropdown.tv_title.setText(updateBookingQuestions.getQuestion_text());
        if (updateBookingQuestions.getIs_new()) {
            // getOptions() is copied into a new list, so the nested adapter's list is separate
            // from the question's collection, though the option objects are shared.
            DropdownQuestionNewRecycleAdapter dropdownQuestionNewRecycleAdapter = new DropdownQuestionNewRecycleAdapter(context, new ArrayList<>(updateBookingQuestions.getOptions()), new DropdownSelected() {
                @Override
                public void isSelected(UpdateBookingOptions optionsItem) {
                    answer.setAnswers(String.valueOf(optionsItem.getId()));
                    updateAnswer(updateBookingQuestions.getId(), answer);
                    onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                }
            });
            dropdown.lv_dropdown.setLayoutManager(new LinearLayoutManager(context));
            dropdown.lv_dropdown.setAdapter(dropdownQuestionNewRecycleAdapter);
        } else {
            DropdownQuestionRecycleAdapter dropdownQuestionRecycleAdapter = new DropdownQuestionRecycleAdapter(context, new ArrayList<>(updateBookingQuestions.getOptions()), new DropdownSelected() {
                @Override
                public void isSelected(UpdateBookingOptions optionsItem) {
                    answer.setAnswers(String.valueOf(optionsItem.getId()));
                    updateAnswer(updateBookingQuestions.getId(), answer);
                    onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                }
            });
            dropdown.lv_dropdown.setLayoutManager(new LinearLayoutManager(context));
            dropdown.lv_dropdown.setAdapter(dropdownQuestionRecycleAdapter);
        }
        // The required message depends on the stored answer in the map. An answered dropdown drops
        // its id from the mandatory list.
        checkMandatoryQuestions(updateBookingQuestions.getId(), dropdown.tv_error_msg);
        prepareUploadImages(updateBookingQuestions, position, dropdown.ll_upload_photos, dropdown.tv_add_images, dropdown.tv_error_msg_upload_image, dropdown.rl_upload_images);
        setFormTitle(updateBookingQuestions, dropdown.tv_form_title);
    }

    /**
     * Multiselect row. Each selection change rebuilds the whole answer as a JSON array of the
     * chosen option ids and stores it through updateAnswer.
     */
    private void prepareMulti(final UpdateBookingQuestions updateBookingQuestions, final SetMultiselectViewHolder setMultiselectViewHolder, int position) {
        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType.multiple);
        setMultiselectViewHolder.tvTitle.setText(updateBookingQuestions.getQuestion_text());
        if (updateBookingQuestions.getIs_new()) {
            MultiItemQuestionNewRecycleAdapter multiItemQuestionNewRecycleAdapter = new MultiItemQuestionNewRecycleAdapter(context, new ArrayList<>(updateBookingQuestions.getOptions()), new MultiItemSelected() {
                @Override
                public void isSelected(SparseBooleanArray sparseBooleanArray) {
                    // For each key i below the array's size, a true value adds the id of the
                    // option at index i. With options of ids 11, 12 and 13 and keys 0 and 2 true,
                    // the answer becomes "[11,13]". With nothing selected it is "[]", which
                    // checkMandatoryQuestions treats as unanswered.
                    JSONArray rating = new JSONArray();
                    for (int i = 0; i < sparseBooleanArray.size(); i++) {
                        if (sparseBooleanArray.get(i)) {
                            rating.put(new ArrayList<>(updateBookingQuestions.getOptions()).get(i).getId());
                        }
                    }
                    answer.setAnswers("" + rating);
                    updateAnswer(updateBookingQuestions.getId(), answer);
                    onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());

                }
            });
            setMultiselectViewHolder.lv_multi.setLayoutManager(new LinearLayoutManager(context));
            setMultiselectViewHolder.lv_multi.setAdapter(multiItemQuestionNewRecycleAdapter);
        } else {
            MultiItemQuestionRecycleAdapter multiItemQuestionRecycleAdapter = new MultiItemQuestionRecycleAdapter(context, new ArrayList<>(updateBookingQuestions.getOptions()), new MultiItemSelected() {
                @Override
                public void isSelected(SparseBooleanArray sparseBooleanArray) {
                    JSONArray rating = new JSONArray();
                    for (int i = 0; i < sparseBooleanArray.size(); i++) {
                        if (sparseBooleanArray.get(i)) {
                            rating.put(new ArrayList<>(updateBookingQuestions.getOptions()).get(i).getId());
                        }
                    }
                    answer.setAnswers("" + rating);
                    updateAnswer(updateBookingQuestions.getId(), answer);
                    onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                }
            });
            setMultiselectViewHolder.lv_multi.setLayoutManager(new LinearLayoutManager(context));
            setMultiselectViewHolder.lv_multi.setAdapter(multiItemQuestionRecycleAdapter);
        }
        checkMandatoryQuestions(updateBookingQuestions.getId(), setMultiselectViewHolder.tv_error_msg);
        prepareUploadImages(updateBookingQuestions, position, setMultiselectViewHolder.ll_upload_photos, setMultiselectViewHolder.tv_add_images, setMultiselectViewHolder.tv_error_msg_upload_image, setMultiselectViewHolder.rl_upload_images);
        setFormTitle(updateBookingQuestions, setMultiselectViewHolder.tv_form_title);
    }

    /**
     * Yes/no row that stores "1" or "0". Each tap restyles both buttons, stores the answer, and
     * re-runs the mandatory check for this row.
     */
    private void prepareCheckBox(final UpdateBookingQuestions updateBookingQuestions, final CheckboxViewHolder checkboxViewHolder, int position) {
        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType._boolean);

        checkboxViewHolder.tvTitleCheck.setText(updateBookingQuestions.getQuestion_text());

        checkboxViewHolder.tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerUtils.hideMyKeyboard(v);
                setEnableButton(checkboxViewHolder.tv_yes, checkboxViewHolder.tv_no, true);
                answer.setAnswers("1");
                // updateAnswer writes into the host's map. When the adapter took its map from the
                // host, that is the same map checkMandatoryQuestions reads, so the required error
                // clears right after the tap.
                updateAnswer(updateBookingQuestions.getId(), answer);
                checkMandatoryQuestions(updateBookingQuestions.getId(), checkboxViewHolder.tv_error_msg);
            }
        });
        checkboxViewHolder.tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerUtils.hideMyKeyboard(v);
                setEnableButton(checkboxViewHolder.tv_yes, checkboxViewHolder.tv_no, false);
                answer.setAnswers("0");
                updateAnswer(updateBookingQuestions.getId(), answer);
                checkMandatoryQuestions(updateBookingQuestions.getId(), checkboxViewHolder.tv_error_msg);
            }
        });
        // A stored answer of "1" selects yes and any other text selects no; the stored text must
        // be non-null, since equalsIgnoreCase is called on it. With no matching answer, both
        // buttons are drawn unselected.
        if (answerHashMap != null && !answerHashMap.isEmpty()) {
            UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
            if (String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                if (updateBookingAnswer != null && updateBookingAnswer.getAnswers().equalsIgnoreCase("1")) {
                    setEnableButton(checkboxViewHolder.tv_yes, checkboxViewHolder.tv_no, true);
                } else {
                    setEnableButton(checkboxViewHolder.tv_yes, checkboxViewHolder.tv_no, false);
                }
            } else {
                checkboxViewHolder.tv_yes.setSelected(false);
                checkboxViewHolder.tv_yes.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666));
                checkboxViewHolder.tv_yes.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_gray_border));
                checkboxViewHolder.tv_no.setSelected(false);
                checkboxViewHolder.tv_no.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666));
                checkboxViewHolder.tv_no.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_gray_border));
            }
        } else {
            // With no answers at all the row defaults to no: performClick runs the no listener,
            // which stores "0" through updateAnswer. When answerHashMap is the host's map it then
            // has an entry, so later binds take the branch above.
            checkboxViewHolder.tv_no.performClick();
        }
        checkMandatoryQuestions(updateBookingQuestions.getId(), checkboxViewHolder.tv_error_msg);
        prepareUploadImages(updateBookingQuestions, position, checkboxViewHolder.ll_upload_photos, checkboxViewHolder.tv_add_images, checkboxViewHolder.tv_error_msg_upload_image, checkboxViewHolder.rl_upload_images);
        setFormTitle(updateBookingQuestions, checkboxViewHolder.tv_form_title);
    }

    /**
     * Plain text row. The answer is saved when the field loses focus, not on each keystroke, so
     * text still being typed is not yet in the map.
     */
    private void prepareInputText(final UpdateBookingQuestions updateBookingQuestions, final InputTextViewHolder inputTextViewHolder, int position) {

        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType.text);
        inputTextViewHolder.tvTitleEdit.setText(updateBookingQuestions.getQuestion_text());
        if (answerHashMap != null && !answerHashMap.isEmpty()) {
            UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
            if (!String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                inputTextViewHolder.et_value.setText("");
            } else {
                inputTextViewHolder.et_value.setText(updateBookingAnswer != null ? updateBookingAnswer.getAnswers() : null);
            }

        }
        // The required error is driven by the map's answer, the same value the field was just
        // filled from, and is shown on the TextInputLayout.
        checkMandatoryQuestionsEditText(updateBookingQuestions.getId(), inputTextViewHolder.til_edit, null);
        inputTextViewHolder.et_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus stores the whole field text, even when it is empty. For a mandatory
                // question, non-blank text also drops its id from the mandatory list.
                if (!b) {
                    try {
                        answer.setAnswers(inputTextViewHolder.et_value.getText().toString());
                        updateAnswer(updateBookingQuestions.getId(), answer);
                        onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });

        // Each bind registers a listener on the current activity. When the keyboard closes, focus
        // moves to the title, which takes it from the EditText. That fires the focus listener
        // above, which saves the text.
        KeyboardVisibilityEvent.setEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    inputTextViewHolder.tvTitleEdit.setFocusableInTouchMode(true);
                    inputTextViewHolder.tvTitleEdit.setFocusable(true);
                    inputTextViewHolder.tvTitleEdit.requestFocus();
                }
            }
        });
        prepareUploadImages(updateBookingQuestions, position, inputTextViewHolder.ll_upload_photos, inputTextViewHolder.tv_add_images, inputTextViewHolder.tv_error_msg_upload_image, inputTextViewHolder.rl_upload_images);
        setFormTitle(updateBookingQuestions, inputTextViewHolder.tv_form_title);
    }

    /**
     * Stepper text row: a label, a value field, and minus and plus buttons that change the value
     * by one. Every path stores the field's current text through updateAnswer and re-runs the
     * mandatory removal.
     */
    private void prepareNewInputText(final UpdateBookingQuestions updateBookingQuestions, final NewInputTextViewHolder newInputTextViewHolder, final int position) {
        try {
            final UpdateBookingAnswer answer = new UpdateBookingAnswer();

            answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
            answer.setQuestion_id(updateBookingQuestions.getId());
            answer.setQuestion_type(UpdateBookingAnswer.QuestionType.text);

            newInputTextViewHolder.tv_label.setText(updateBookingQuestions.getQuestion_text());
            if (answerHashMap != null && !answerHashMap.isEmpty()) {
                UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
                // As in the other text rows, the field is cleared when there is no matching
                // answer, because a recycled holder may still show another question's value.
                if (String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                    newInputTextViewHolder.et_value.setText(updateBookingAnswer != null ? updateBookingAnswer.getAnswers() : null);
                } else {
                    newInputTextViewHolder.et_value.setText("");
                }

            }
            // This row reports the required error through its own tv_error text view, not through
            // a TextInputLayout.
            checkMandatoryQuestionsEditText(updateBookingQuestions.getId(), null, newInputTextViewHolder.tv_error);
            newInputTextViewHolder.et_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        try {
                            answer.setAnswers(newInputTextViewHolder.et_value.getText().toString());
                            updateAnswer(updateBookingQuestions.getId(), answer);
                            onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                        } catch (Exception e) {
                            try {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                }
            });

            KeyboardVisibilityEvent.setEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                    if (!isOpen) {
                        newInputTextViewHolder.tv_label.setFocusableInTouchMode(true);
                        newInputTextViewHolder.tv_label.setFocusable(true);
                        newInputTextViewHolder.tv_label.requestFocus();
                    }
                }
            });
            prepareUploadImages(updateBookingQuestions, position, newInputTextViewHolder.ll_upload_photos, newInputTextViewHolder.tv_add_images, newInputTextViewHolder.tv_error_msg_upload_image, newInputTextViewHolder.rl_upload_images);
            setFormTitle(updateBookingQuestions, newInputTextViewHolder.tv_form_title);
            // Minus reads the value with commas removed; an empty field or a parse failure counts
            // as 0. At 1 or more it subtracts one and shows a whole number, so "3" becomes "2" and
            // "1" becomes "0". Below 1 the text is left as it is, the hint shows "0.00", and the
            // unchanged text is stored.
            newInputTextViewHolder.tvMin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        double amount = 0;
                        try {
                            if (!newInputTextViewHolder.et_value.getText().toString().equalsIgnoreCase("")) {
                                amount = (double) Utils.tokenizeNumber(newInputTextViewHolder.et_value.getText().toString().replace(",", ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (amount >= 1) {
                            amount = amount - 1;
                            if (amount == 0) {
                                newInputTextViewHolder.et_value.setText("0");
                                answer.setAnswers(newInputTextViewHolder.et_value.getText().toString());
                                updateAnswer(updateBookingQuestions.getId(), answer);
                                onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                            } else {
                                // The %d format on the int cast drops any fraction. If the parse
                                // yields 4.5, subtracting gives 3.5 and the field shows "3".
                                String amount3 = String.format(Locale.US, "%d", (int) amount);
                                newInputTextViewHolder.et_value.setText(amount3);
                                answer.setAnswers(newInputTextViewHolder.et_value.getText().toString());
                                updateAnswer(updateBookingQuestions.getId(), answer);
                                onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                            }
                        } else {
                            newInputTextViewHolder.et_value.setHint("0.00");
                            answer.setAnswers(newInputTextViewHolder.et_value.getText().toString());
                            updateAnswer(updateBookingQuestions.getId(), answer);
                            onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                        }

                        // After every step the caret goes to the end of the new text and the
                        // required error is hidden, whatever value results.
                        newInputTextViewHolder.et_value.setSelection(newInputTextViewHolder.et_value.getText().toString().length());
                        newInputTextViewHolder.tv_error.setText("");
                        newInputTextViewHolder.tv_error.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            newInputTextViewHolder.tvPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        double amount = 0;
                        try {
                            if (!newInputTextViewHolder.et_value.getText().toString().equalsIgnoreCase("")) {
                                amount = (double) Utils.tokenizeNumber(newInputTextViewHolder.et_value.getText().toString().replace(",", ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Plus has no upper bound, and the amount == 0 branch is reached only when
                        // the parsed value was -1. "9" becomes "10", and a parsed 2.7 becomes "3".
                        // A value beyond the int range is shown as Integer.MAX_VALUE because of
                        // the cast.
                        amount = amount + 1;

                        if (amount == 0) {
                            newInputTextViewHolder.et_value.setText("0");
                            answer.setAnswers(newInputTextViewHolder.et_value.getText().toString());
                            updateAnswer(updateBookingQuestions.getId(), answer);
                            onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                        } else {
                            String amount3 = String.format(Locale.US, "%d", (int) amount);
                            newInputTextViewHolder.et_value.setText(amount3);

                            answer.setAnswers(newInputTextViewHolder.et_value.getText().toString());
                            updateAnswer(updateBookingQuestions.getId(), answer);
                            onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                        }
                        newInputTextViewHolder.et_value.setSelection(newInputTextViewHolder.et_value.getText().toString().length());
                        newInputTextViewHolder.tv_error.setText("");
                        newInputTextViewHolder.tv_error.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long text row, also used for unknown or null types. It fills the field, saves on focus loss
     * and uses the keyboard listener in the same way as the plain text row, but with a multi-line
     * field.
     */
    private void prepareLongText(final UpdateBookingQuestions updateBookingQuestions, final LongTextViewHolder longTextViewHolder, int position) {
        final UpdateBookingAnswer answer = new UpdateBookingAnswer();
        answer.setId((int) (System.currentTimeMillis() & 0xfffffff));
        answer.setQuestion_id(updateBookingQuestions.getId());
        answer.setQuestion_type(UpdateBookingAnswer.QuestionType.text);
        longTextViewHolder.tvTitle.setText(updateBookingQuestions.getQuestion_text());
        if (answerHashMap != null && !answerHashMap.isEmpty()) {
            UpdateBookingAnswer updateBookingAnswer = answerHashMap.get(updateBookingQuestions.getId());
            if (!String.valueOf(updateBookingQuestions.getId()).equalsIgnoreCase(String.valueOf(updateBookingAnswer != null ? updateBookingAnswer.getQuestion_id() : null))) {
                longTextViewHolder.etValueLong.setText("");
            } else {
                longTextViewHolder.etValueLong.setText(updateBookingAnswer != null ? updateBookingAnswer.getAnswers() : null);
            }

        }
        checkMandatoryQuestionsEditText(updateBookingQuestions.getId(), longTextViewHolder.til_edit_long, null);
        longTextViewHolder.etValueLong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    try {
                        answer.setAnswers(longTextViewHolder.etValueLong.getText().toString());
                        updateAnswer(updateBookingQuestions.getId(), answer);
                        onCheckAnswerAndChangeMandatory(updateBookingQuestions.getId(), answer, updateBookingQuestions.getMandatory());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            }
        });

        KeyboardVisibilityEvent.setEventListener(MainApplication.sLastActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    longTextViewHolder.tvTitle.setFocusableInTouchMode(true);
                    longTextViewHolder.tvTitle.setFocusable(true);
                    longTextViewHolder.tvTitle.requestFocus();
                }
            }
        });
        prepareUploadImages(updateBookingQuestions, position, longTextViewHolder.ll_upload_photos, longTextViewHolder.tv_add_images, longTextViewHolder.tv_error_msg_upload_image, longTextViewHolder.rl_upload_images);
        setFormTitle(updateBookingQuestions, longTextViewHolder.tv_form_title);

    }

    /**
     * Draws the chosen button as selected, with white text on the selected background, and the
     * other as unselected, with gray text and a gray border. A selected value of true means yes.
     */
    private void setEnableButton(TextView tv_yes, TextView tv_no, boolean selected) {
        try {

            if (selected) {
                tv_no.setSelected(false);
                tv_no.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666));
                tv_no.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_gray_border));
                tv_yes.setSelected(true);
                tv_yes.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
                tv_yes.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_bule_selected));

            } else {
                tv_yes.setSelected(false);
                tv_yes.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.color_gray_666));
                tv_yes.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_gray_border));
                tv_no.setSelected(true);
                tv_no.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.white));
                tv_no.setBackground(ContextCompat.getDrawable(MainApplication.getContext(), R.drawable.btn_bule_selected));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the form title above a question only when the title is non-blank. Otherwise the title
     * is cleared and hidden, so a recycled holder does not keep another question's title.
     */
    private void setFormTitle(UpdateBookingQuestions updateBookingQuestions, TextView tv_form_title) {
        if (updateBookingQuestions.getmFormTitle() != null && !updateBookingQuestions.getmFormTitle().equalsIgnoreCase("")) {
            tv_form_title.setVisibility(View.VISIBLE);
            tv_form_title.setText(updateBookingQuestions.getmFormTitle());
        } else {
            tv_form_title.setText("");
            tv_form_title.setVisibility(View.GONE);
        }

    }

    /**
     * Called after the user answers. For a mandatory question with non-blank answer text, it
     * removes the first copy of its id from the mandatory list. This method only removes ids, so
     * clearing an answer afterwards does not put the id back. Both mandatory and the answer text
     * must be non-null, since one is unboxed and the other trimmed.
     */
    private void onCheckAnswerAndChangeMandatory(Integer id, UpdateBookingAnswer answer, Boolean mandatory) {
        if (mandatory) {
            if (!answer.getAnswers().trim().equalsIgnoreCase("")) {
                int position = mandatoryQuestions.indexOf("" + id);
                if (position != -1) {
                    if (mandatoryQuestions != null && !mandatoryQuestions.isEmpty())
                        mandatoryQuestions.remove(position);
                }

            }
        }
    }

    /**
     * Used by rows with a plain error label. A listed id is removed once its stored answer is
     * neither empty nor "[]", and the label is cleared; otherwise the label shows the red required
     * text. If the id is not listed, or the list is null or empty, the label is cleared. With a
     * null answer map and a listed id the label is left as it was.
     */
    private void checkMandatoryQuestions(int id, TextView tv_error_msg) {
        if (mandatoryQuestions != null && !mandatoryQuestions.isEmpty()) {
            if (mandatoryQuestions.contains("" + id)) {
                if (answerHashMap != null) {
                    UpdateBookingAnswer answer = answerHashMap.get(id);
                    if (answer != null && answer.getAnswers() != null && !answer.getAnswers().equalsIgnoreCase("") && !answer.getAnswers().equalsIgnoreCase("[]")) {
                        int position = mandatoryQuestions.indexOf("" + id);
                        tv_error_msg.setText("");
                        // Removal also happens during binding, so scrolling past an answered row
                        // is enough to drop its id.
                        mandatoryQuestions.remove(position);
                    } else {
                        tv_error_msg.setTextColor(ContextCompat.getColor(context, R.color.color_material_red_600));
                        tv_error_msg.setText(MainApplication.sLastActivity.getString(R.string.field_is_required));
                    }
                }


            } else {
                tv_error_msg.setText("");
            }
        } else {
            tv_error_msg.setText("");
        }
    }

    /**
     * The same rule applied to text rows, except that only an empty answer counts as missing. The
     * error goes to whichever of the two targets is non-null: the TextInputLayout for the plain
     * and long rows, or the tv_error view for the stepper row.
     */
    private void checkMandatoryQuestionsEditText(int id, TextInputLayout textInputLayout, TextView tv_field_error) {
        try {

            if (mandatoryQuestions != null && !mandatoryQuestions.isEmpty()) {
                if (mandatoryQuestions.contains("" + id)) {
                    if (answerHashMap != null) {
                        UpdateBookingAnswer answer = answerHashMap.get(id);
                        if (answer != null && answer.getAnswers() != null && !answer.getAnswers().equalsIgnoreCase("")) {
                            int position = mandatoryQuestions.indexOf("" + id);
                            mandatoryQuestions.remove(position);

                            if (textInputLayout != null)
                                textInputLayout.setError("");

                            if (tv_field_error != null)
                                tv_field_error.setVisibility(View.GONE);

                        } else {
                            if (textInputLayout != null) {
                                textInputLayout.setErrorEnabled(true);
                                textInputLayout.setError(MainApplication.sLastActivity.getString(R.string.field_is_required));
                            }

                            if (tv_field_error != null) {
                                tv_field_error.setVisibility(View.VISIBLE);
                                tv_field_error.setText(MainApplication.sLastActivity.getString(R.string.field_is_required));
                            }
                        }
                    }


                } else {
                    if (textInputLayout != null)
                        textInputLayout.setError("");

                    if (tv_field_error != null)
                        tv_field_error.setVisibility(View.GONE);
                }

            } else {
                if (textInputLayout != null)
                    textInputLayout.setError("");

                if (tv_field_error != null)
                    tv_field_error.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the answer under its question id in the host's map, replacing any earlier answer. It
     * then rebuilds the host's answer list from the map's values, so the list holds one answer per
     * question in HashMap order, which is unspecified. With any other context nothing is stored.
     */
    public void updateAnswer(Integer question_id, UpdateBookingAnswer answer) {
        if (context instanceof ContractorRatingActivity) {
            ((ContractorRatingActivity) context).updateBookingAnswerHashMap.put(question_id, answer);
            ((ContractorRatingActivity) context).updateBookingAnswerList.clear();
            ((ContractorRatingActivity) context).updateBookingAnswerList.addAll(((ContractorRatingActivity) context).updateBookingAnswerHashMap.values());
        } else if (context instanceof MakeBookingActivity) {
            // Targets the first FormsFragment, found by the same scan as in the constructor.
            for (int i = 0; i < ((MakeBookingActivity) context).adapter.getCount(); i++) {
                if (((MakeBookingActivity) context).adapter.getItem(i) instanceof FormsFragment) {
                    FormsFragment formsFragment = (FormsFragment) ((MakeBookingActivity) context).adapter.getItem(i);
                    formsFragment.updateBookingAnswerHashMap.put(question_id, answer);
                    formsFragment.updateBookingAnswerList.clear();
                    formsFragment.updateBookingAnswerList.addAll(formsFragment.updateBookingAnswerHashMap.values());
                    break;
                }
            }
        }


    }

    /**
     * Callback from the nested dropdown adapters, carrying the chosen option.
     */
    interface DropdownSelected {
        void isSelected(UpdateBookingOptions optionsItem);
    }

    /**
     * Callback from the nested multiselect adapters, carrying the selection state that
     * prepareMulti reads as keyed by option index.
     */
    interface MultiItemSelected {
        void isSelected(SparseBooleanArray sparseBooleanArray);
    }

    /**
     * Holds the views of the plain text row; the price label in its layout is hidden when the
     * holder is built.
     */
    private class InputTextViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitleEdit;
        private final TextView tv_attribute_price;
        EditText et_value;
        ViewGroup rl_root;
        ViewGroup ll_upload_photos;
        private final TextView tv_add_images;
        RecyclerView rl_upload_images;
        private final TextView tv_error_msg_upload_image;
        private final TextView tv_form_title;
        TextInputLayout til_edit;

        private InputTextViewHolder(View itemView) {
            super(itemView);
            tvTitleEdit = itemView.findViewById(R.id.tv_title);
            tv_attribute_price = itemView.findViewById(R.id.tv_attribute_price);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            et_value = itemView.findViewById(R.id.et_value);
            rl_root = itemView.findViewById(R.id.rl_root);
            til_edit = itemView.findViewById(R.id.til_dynamic_edit);
            tv_attribute_price.setVisibility(View.GONE);

        }
    }

    /**
     * Holder of the long text row; the field is given at least two lines and the price label is
     * hidden.
     */
    private class LongTextViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tv_attribute_price_long;
        ViewGroup rv_root;
        TextInputLayout til_edit_long;
        EditText etValueLong;
        ViewGroup ll_upload_photos;
        private final TextView tv_add_images;
        RecyclerView rl_upload_images;
        private final TextView tv_error_msg_upload_image;
        private final TextView tv_form_title;

        private LongTextViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tv_attribute_price_long = itemView.findViewById(R.id.tv_attribute_price_long);
            rv_root = itemView.findViewById(R.id.rv_root);
            til_edit_long = itemView.findViewById(R.id.til_dynamic_edit_long);
            etValueLong = itemView.findViewById(R.id.et_value_long);
            etValueLong.setMinLines(2);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            tv_attribute_price_long.setVisibility(View.GONE);
        }
    }

    /**
     * Holder of the yes/no row; tv_yes and tv_no are the two answer buttons that setEnableButton
     * styles.
     */
    private class CheckboxViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleCheck;
        TextView tv_yes;
        TextView tv_no;
        ViewGroup rl_root;
        ViewGroup ll_upload_photos;
        TextView tv_add_images;
        RecyclerView rl_upload_images;
        TextView tv_error_msg_upload_image;
        TextView tv_form_title;
        TextView tv_error_msg;

        private CheckboxViewHolder(View itemView) {
            super(itemView);
            tvTitleCheck = itemView.findViewById(R.id.tv_title);
            tv_yes = itemView.findViewById(R.id.tv_yes);
            tv_no = itemView.findViewById(R.id.tv_no);
            rl_root = itemView.findViewById(R.id.rl_root);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            tv_error_msg = itemView.findViewById(R.id.tv_error_msg);

        }
    }

    /**
     * Looks up ll_time, tv_time and lbl_to in the shared time layout. The lbl_to label is hidden,
     * so the question text shows through tv_title.
     */
    private class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleTime;
        LinearLayout llTime;
        TextView lblTime;
        TextView tv_time;
        TextView tv_error_msg;
        ViewGroup rl_root;
        ViewGroup ll_upload_photos;
        TextView tv_add_images;
        RecyclerView rl_upload_images;
        TextView tv_error_msg_upload_image;
        TextView tv_form_title;

        private TimeViewHolder(View itemView) {
            super(itemView);
            tvTitleTime = itemView.findViewById(R.id.tv_title);
            llTime = itemView.findViewById(R.id.ll_time);
            lblTime = itemView.findViewById(R.id.lbl_to);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_error_msg = itemView.findViewById(R.id.tv_error_msg);
            rl_root = itemView.findViewById(R.id.rl_root);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            lblTime.setVisibility(View.GONE);

        }
    }

    /**
     * Reads the same layout as TimeViewHolder. tv_Date is the tv_time view and llDate is the
     * tappable ll_time container.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitleDate;
        LinearLayout llDate;
        TextView lblDate;
        TextView tv_Date;
        TextView tv_error_msg;
        ViewGroup rl_root;
        ViewGroup ll_upload_photos;
        TextView tv_add_images;
        RecyclerView rl_upload_images;
        TextView tv_error_msg_upload_image;
        TextView tv_form_title;

        private DateViewHolder(View itemView) {
            super(itemView);
            tvTitleDate = itemView.findViewById(R.id.tv_title);
            llDate = itemView.findViewById(R.id.ll_time);
            lblDate = itemView.findViewById(R.id.lbl_to);
            tv_Date = itemView.findViewById(R.id.tv_time);
            tv_error_msg = itemView.findViewById(R.id.tv_error_msg);
            rl_root = itemView.findViewById(R.id.rl_root);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            lblDate.setVisibility(View.GONE);

        }
    }

    /**
     * When the holder is built, the nested option list is marked fixed-size and joined to the
     * adapter's shared view pool; this is not repeated on each bind.
     */
    private class EnumDropdownViewHolder extends RecyclerView.ViewHolder {
        RecyclerView lv_dropdown;
        TextView tv_title;
        ViewGroup ll_root;
        TextView tv_error_msg;
        ViewGroup ll_upload_photos;
        TextView tv_add_images;
        RecyclerView rl_upload_images;
        TextView tv_error_msg_upload_image;
        TextView tv_form_title;

        private EnumDropdownViewHolder(View itemView) {
            super(itemView);
            lv_dropdown = itemView.findViewById(R.id.lv_dropdown);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_root = itemView.findViewById(R.id.ll_root);
            tv_error_msg = itemView.findViewById(R.id.tv_error_msg);
            tv_title.setVisibility(View.VISIBLE);
            lv_dropdown.setHasFixedSize(true);
            lv_dropdown.setRecycledViewPool(viewPool);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
        }
    }

    /**
     * Holder of the multiselect row; its nested option list joins the same shared pool as the
     * dropdown rows.
     */
    private class SetMultiselectViewHolder extends RecyclerView.ViewHolder {
        RecyclerView lv_multi;
        TextView tv_error_msg;
        TextView tvTitle;
        ViewGroup ll_root;
        ViewGroup ll_upload_photos;
        TextView tv_add_images;
        RecyclerView rl_upload_images;
        TextView tv_error_msg_upload_image;
        TextView tv_form_title;

        private SetMultiselectViewHolder(View itemView) {
            super(itemView);
            lv_multi = itemView.findViewById(R.id.lv_multi);
            tv_error_msg = itemView.findViewById(R.id.tv_error_msg);
            lv_multi.setHasFixedSize(true);
            lv_multi.setRecycledViewPool(viewPool);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ll_root = itemView.findViewById(R.id.ll_root);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);

        }
    }

    /**
     * Holder of the stepper row; its container background is set to white from
     * MainApplication.sContext when the holder is created.
     */
    private class NewInputTextViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_label;
        private final IconTextView tvMin;
        private final IconTextView tvPlus;
        private final EditText et_value;
        private final TextView tv_title;
        private final TextView tv_error;
        private final LinearLayout ll_value;
        ConstraintLayout llContainer;
        private final TextView tv_form_title;
        ViewGroup ll_upload_photos;
        private final TextView tv_add_images;
        RecyclerView rl_upload_images;
        private final TextView tv_error_msg_upload_image;

        private NewInputTextViewHolder(View itemView) {
            super(itemView);

            tv_label = itemView.findViewById(R.id.tv_label);
            tvMin = itemView.findViewById(R.id.tv_min);
            tvPlus = itemView.findViewById(R.id.tv_plus);
            et_value = itemView.findViewById(R.id.et_value);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_error = itemView.findViewById(R.id.tv_error);
            ll_value = itemView.findViewById(R.id.ll_value);
            llContainer = itemView.findViewById(R.id.llContainer);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            llContainer.setBackgroundColor(ContextCompat.getColor(MainApplication.sContext, R.color.color_white));

            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);

            ll_value.setFocusable(true);
            // A tap anywhere on the value area moves focus into the field, puts the caret at the
            // end, and opens the keyboard.
            ll_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ll_value.clearFocus();
                        et_value.requestFocus();
                        et_value.setSelection(et_value.getText().toString().length());
                        Utils.showMyKeyboard(et_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Holder of the signature row: the add/edit button, the preview image, the required label and
     * the shared photo views.
     */
    private class SignatureViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_error_msg;
        Button btn_add_signature;
        TextView tv_form_title;
        ViewGroup rl_root;
        ViewGroup ll_upload_photos;
        TextView tv_add_images;
        RecyclerView rl_upload_images;
        TextView tv_error_msg_upload_image;
        ImageView iv_signature;

        private SignatureViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_error_msg = itemView.findViewById(R.id.tv_error_msg);
            btn_add_signature = itemView.findViewById(R.id.btn_add_signature);
            tv_form_title = itemView.findViewById(R.id.tv_form_title);
            rl_root = itemView.findViewById(R.id.rl_root);
            ll_upload_photos = itemView.findViewById(R.id.ll_upload_photos);
            tv_add_images = itemView.findViewById(R.id.tv_add_images);
            rl_upload_images = itemView.findViewById(R.id.rl_upload_images);
            tv_error_msg_upload_image = itemView.findViewById(R.id.tv_error_msg_upload_image);
            iv_signature = itemView.findViewById(R.id.iv_signature);
        }
    }


}

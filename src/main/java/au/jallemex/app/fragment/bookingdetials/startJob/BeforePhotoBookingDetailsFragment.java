/*
 * Runs the photo step of a job and the questions of its forms. Photos are kept in the static
 * imgList, which each new instance clears. A gallery pick and its crop share the request code
 * PICK_PHOTO: the first result starts CropImageActivity, and the second, marked by the cropping
 * flag, adds the cropped photo. Requests start on the activity, so results reach this fragment
 * only when the host passes them to onActivityResult. Camera results (368) add photos to the step
 * or to a question, and answer results (6666) update the adapter. saveImages, sendAnswerOnline and
 * saveAnswerOffline send the step's photos and the host's answers online or store them for a later
 * sync.
 */
package au.jallemex.app.fragment.bookingdetials.startJob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.activity.bookingDetails.FinishJobBookingDetailsActivity;
import au.jallemex.app.adapter.bookingdetails.UpdateBookingQuestionsAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.camera.CropImageActivity;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.AnswerAttachment;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ImageOffline;
import au.jallemex.app.db.table.UpdateBookingAnswer;
import au.jallemex.app.db.table.UpdateBookingQuestions;
import au.jallemex.app.interfaces.OnUploadCallBack;
import au.jallemex.app.models.ImageRequestObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo step of a job ("before" photos when it starts, "after" photos when it finishes) with
 * the questions of its forms. A photo is picked from the gallery and cropped (CropImageActivity);
 * question rows take photos and signatures through the question adapter, whose results the host
 * screen hands on to onActivityResult. saveImages uploads the step's photos to the booking.
 */
public class BeforePhotoBookingDetailsFragment extends Fragment {
    /** The photos of the step being done. */
    public static ArrayList<ImageRequestObject> imgList = new ArrayList<>();
    /**
     * Used for both the gallery pick and the crop; the cropping flag tells the two results apart.
     */
    private static final int PICK_PHOTO = 200;
    public String Status = "";
    /**
     * Null until setQuestion runs with a view and a FinishJobBookingDetailsActivity host.
     */
    public UpdateBookingQuestionsAdapter updateBookingQuestionsAdapter;
    private int bookingId;
    /**
     * Chooses both the title and the upload type, "before" or "after".
     */
    private boolean isBefore;
    /** Set while the picked photo is being cropped, so the next result is the cropped photo. */
    private boolean cropping;
    /**
     * In that host, this refers to the host's own mQuestions list, so attachments added here are
     * seen by the host as well.
     */
    private ArrayList<UpdateBookingQuestions> questions = new ArrayList<>();
    private LinearLayout llPhotos;
    private TextView tvPhotosTitle;
    private RecyclerView rvQuestions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static list outlives instances, so each new step starts without photos.
        imgList.clear();
        if (getArguments() != null) {
            bookingId = getArguments().getInt("booking_id");
            Status = getArguments().getString("status", "");
            isBefore = getArguments().getBoolean("is_before", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_photo, container, false);
        tvPhotosTitle = view.findViewById(R.id.tv_photos_title);
        tvPhotosTitle.setText(isBefore ? R.string.finish_job_before_photos : R.string.finish_job_after_photos);
        llPhotos = view.findViewById(R.id.ll_photos);
        rvQuestions = view.findViewById(R.id.rv_questions);
        rvQuestions.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turns off nested scrolling so the question list moves with the page instead of scrolling
        // on its own.
        rvQuestions.setNestedScrollingEnabled(false);
        view.findViewById(R.id.tv_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // The result arrives at the activity with code 200 and reaches onActivityResult
                // only if the host forwards it.
                requireActivity().startActivityForResult(pick, PICK_PHOTO);
            }
        });
        showPhotos();
        if (getActivity() instanceof FinishJobBookingDetailsActivity) {
            questions = ((FinishJobBookingDetailsActivity) getActivity()).mQuestions;
        }
        setQuestion(questions);
        setColors(Status);
        return view;
    }

    private void showPhotos() {
        if (llPhotos == null) {
            return;
        }
        llPhotos.removeAllViews();
        // Each photo is shown as a square thumbnail of this size, cropped to fill it.
        int size = getResources().getDimensionPixelSize(R.dimen.finish_job_photo_size);
        for (ImageRequestObject image : imgList) {
            ImageView photo = new ImageView(getActivity());
            photo.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Gallery results store content URIs and camera results store file paths; both are
            // parsed the same way here.
            photo.setImageURI(Uri.parse(image.getPath()));
            llPhotos.addView(photo);
        }
    }

    /** Shows the questions of the step's forms, answered into the host's answer map. */
    public void setQuestion(ArrayList<UpdateBookingQuestions> list) {
        // Null becomes an empty list, so the camera handling can check positions against it
        // without a null check.
        questions = list == null ? new ArrayList<UpdateBookingQuestions>() : list;
        if (rvQuestions == null || !(getActivity() instanceof FinishJobBookingDetailsActivity)) {
            return;
        }
        updateBookingQuestionsAdapter = new UpdateBookingQuestionsAdapter(getActivity(), (FinishJobBookingDetailsActivity) getActivity(), questions);
        rvQuestions.setAdapter(updateBookingQuestionsAdapter);
    }

    public void setColors(String status) {
        Status = status;
        if (tvPhotosTitle != null) {
            tvPhotosTitle.setTextColor(AllowedBookingStatus.getColorByStatus(status));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO) {
            // A cancel, or a result with no data, resets the flag, so the next pick starts a crop
            // again.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                cropping = false;
            } else if (cropping) {
                cropping = false;
                // The cropped image's URI is what gets stored and later uploaded.
                imgList.add(new ImageRequestObject(data.getData().toString()));
                showPhotos();
            } else {
                cropping = true;
                Intent crop = new Intent(getActivity(), CropImageActivity.class);
                crop.putExtra("uri", data.getData().toString());
                requireActivity().startActivityForResult(crop, PICK_PHOTO);
            }
        } else if (requestCode == 368 && data != null) {
            addCameraPhotos(data);
        } else if (requestCode == 6666 && resultCode == Activity.RESULT_OK && data != null) {
            UpdateBookingAnswer answer = data.getParcelableExtra("updateBookingAnswer");
            if (answer != null && updateBookingQuestionsAdapter != null) {
                updateBookingQuestionsAdapter.updateAnswer(answer.getQuestion_id(), answer);
                // With no position extra this becomes -1.
                updateBookingQuestionsAdapter.notifyItemChanged(data.getIntExtra("position_in_adapter", -1));
            }
        }
    }

    /**
     * Camera photos: those taken for a question go to that question's answer, the others are
     * photos of the step.
     */
    private void addCameraPhotos(Intent data) {
        // Takes a list of images when present, or else falls back to a single file path.
        ArrayList<String> files = data.getStringArrayListExtra("images");
        if (files == null || files.isEmpty()) {
            files = new ArrayList<>();
            String path = data.getStringExtra("file_path_arg");
            if (path != null && !path.isEmpty()) {
                files.add(path);
            }
        }
        // A question id of 0 marks step photos; any other id adds the files to the answers of the
        // question at the given position.
        int questionId = data.getIntExtra("QuestionsId", 0);
        int position = data.getIntExtra("QuestionsPosition", -1);
        if (questionId == 0) {
            for (String file : files) {
                imgList.add(new ImageRequestObject(file));
            }
            showPhotos();
        } else if (position >= 0 && position < questions.size()) {
            for (String file : files) {
                AnswerAttachment attachment = new AnswerAttachment();
                attachment.setCompressed_file(file);
                attachment.setAnswer_id(questionId);
                questions.get(position).getAnswer_attachment().add(attachment);
            }
            if (updateBookingQuestionsAdapter != null) {
                updateBookingQuestionsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uploads the step's photos to the booking (kept for the next sync when offline); true when
     * the flow may go on.
     */
    public boolean saveImages() {
        // With no photos, there is nothing to upload and the flow goes on.
        if (imgList.isEmpty()) {
            return true;
        }
        final ArrayList<String> paths = new ArrayList<>();
        for (ImageRequestObject image : imgList) {
            paths.add(image.getPath());
        }
        // When offline, each photo is queued as an ImageOffline row for this booking.
        if (!MainApplication.isConnected) {
            for (String path : paths) {
                ImageOffline imageOffline = new ImageOffline();
                imageOffline.setImagePath(path);
                imageOffline.setBooking(bookingId);
                imageOffline.save();
            }
            return true;
        }
        final String type = isBefore ? "before" : "after";
        // The upload is asynchronous; the callbacks run later, after this method has already
        // returned.
        RequestWrapper.uploadInputStream(requireActivity().getApplicationContext(), paths, type, "jpg", Constants.IMAGE_ATTACHMENT, true, new OnUploadCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(final ArrayList<String> uploadedPaths) {
                // Linking the uploaded files to the booking runs on its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestWrapper.contractorUploadPhotoNew("" + bookingId, "", type, "", uploadedPaths, 0);
                    }
                }).start();
            }

            @Override
            public void onFailed() {
                // After a failed upload, every photo of the step is queued offline, just as when
                // there is no connection.
                for (String path : paths) {
                    ImageOffline imageOffline = new ImageOffline();
                    imageOffline.setImagePath(path);
                    imageOffline.setBooking(bookingId);
                    imageOffline.save();
                }
            }
        });
        // Returns true without waiting for the upload to finish.
        return true;
    }

    /** The answers given in this step, as the server takes them. */
    public JSONArray sendAnswerOnline() {
        if (!(getActivity() instanceof FinishJobBookingDetailsActivity)) {
            return new JSONArray();
        }
        // The answers come from the host's list rather than from this fragment.
        return Utils.getAnswersToSave(((FinishJobBookingDetailsActivity) getActivity()).updateBookingAnswerList);
    }

    /**
     * Replaces the booking's stored answers with this step's, and keeps the questions' photos for
     * the next sync.
     */
    public void saveAnswerOffline() {
        if (!(getActivity() instanceof FinishJobBookingDetailsActivity)) {
            return;
        }
        List<UpdateBookingAnswer> answers = ((FinishJobBookingDetailsActivity) getActivity()).updateBookingAnswerList;
        Booking booking = Booking.getByID(bookingId);
        // With no booking or no answers, the answers already stored stay as they are.
        if (booking == null || answers.isEmpty()) {
            return;
        }
        // The stored answers are deleted and then written again, one row per answer given.
        UpdateBookingAnswer.delete(bookingId);
        for (UpdateBookingAnswer given : answers) {
            UpdateBookingAnswer answer = new UpdateBookingAnswer();
            // The id keeps the low 28 bits of System.nanoTime, so it always falls between 0 and
            // 268435455 and is never negative.
            answer.setId((int) (System.nanoTime() & 0xfffffff));
            answer.setAnswers(given.getAnswers());
            answer.setBooking(booking);
            answer.setQuestion_id(given.getQuestion_id());
            answer.setQuestion_type(given.getQuestion_type());
            answer.save();
        }
        // Each attachment's compressed file is queued with its question's id, so the sync can
        // attach it to that question.
        for (UpdateBookingQuestions question : questions) {
            if (question.getAnswer_attachment() == null) {
                continue;
            }
            for (AnswerAttachment attachment : question.getAnswer_attachment()) {
                ImageOffline imageOffline = new ImageOffline();
                imageOffline.setImagePath(attachment.getCompressed_file());
                imageOffline.setBooking(bookingId);
                imageOffline.setQuestion_id(question.getId());
                imageOffline.save();
            }
        }
    }
}

/*
 * Asks the customer to confirm deleting a discussion comment and then sends the delete request.
 * newInstance hands the discussion type and object to setDialogInfo, which casts the object to the
 * result type that matches the type. onCreateView reads the customer credentials, sets the prompt
 * and links Yes to one of two delete methods chosen by type. Each delete method sends a form body
 * on a new thread; on success it tells the host activity, which is registered in onAttach when it
 * implements DiscussionDeletable, and dismisses the dialog; otherwise it shows an error.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.DeleteDiscussionResponse;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.interfaces.DiscussionDeletable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.FormBody;

public class DialogDiscussionConfirmDelete extends DialogFragment {
    private TextView Yes;
    private ProgressBar progressBar3;
    private String accessToken;
    private int customerId;
    /**
     * Set only when the host activity implements DiscussionDeletable; it is called with the
     * deleted object after a successful delete.
     */
    private DiscussionDeletable deleteListener;
    /**
     * Stays null when the dialog is created without newInstance, for example after the system
     * re-creates it, because nothing is stored in the fragment arguments.
     */
    private Utils.DiscussionType type;
    /**
     * Set only for customer_discussion; discussion below is set only for complaint and booking.
     */
    private ChatWithOfficeResultObject chatWithOfficeResultObject;
    private BookingDiscussionResultObject discussion;
    private boolean imageFlag;

    public DialogDiscussionConfirmDelete() {
        // Empty constructor required for dialog fragment.
    }

    public static DialogDiscussionConfirmDelete newInstance(Utils.DiscussionType type, Object discussionObject, boolean imageFlag) {
        DialogDiscussionConfirmDelete dialogDiscussionConfirmDelete = new DialogDiscussionConfirmDelete();
        dialogDiscussionConfirmDelete.setDialogInfo(type, discussionObject, imageFlag);
        return dialogDiscussionConfirmDelete;
    }

    /**
     * type must be non-null, because a switch on null throws; the object must match the type or
     * the cast throws ClassCastException.
     */
    public void setDialogInfo(Utils.DiscussionType type, Object discussionObject, boolean imageFlag) {
        this.type = type;
        this.imageFlag = imageFlag;
        switch (type) {
            case complaint:
            case booking:
                discussion = (BookingDiscussionResultObject) discussionObject;
                break;
            case customer_discussion:
                chatWithOfficeResultObject = (ChatWithOfficeResultObject) discussionObject;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View v = getActivity().getLayoutInflater().inflate(R.layout.general_confirm_dialog, container, false);
        try {
            // The credentials are read each time the view is created; customer_id defaults to 0
            // and access_code defaults to an empty string.
            SharedPreferences shared = getActivity().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
            accessToken = (shared.getString("access_code", ""));
            customerId = (shared.getInt("customer_id", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView subTitle = v.findViewById(R.id.subTitle);
        Yes = v.findViewById(R.id.Yes);
        TextView No = v.findViewById(R.id.No);
        progressBar3 = v.findViewById(R.id.progressBar3);

        String sub = getResources().getString(R.string.Delete_item);
        Yes.setText(R.string.delete);

        // When imageFlag is true, the note that the comment contains an image is put in front of
        // the delete question, separated by a space.
        subTitle.setText(imageFlag ? getResources().getString(R.string.this_comment_contains_image) + " " + sub : sub);


        No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no type there is nothing to delete, so the dialog just closes.
                if (type == null) {
                    dismissAllowingStateLoss();
                    return;
                }
                switch (type) {
                    // Complaint and booking entries share the booking delete request.
                    case complaint:
                    case booking:
                        deleteDiscussionBooking(discussion);
                        break;
                    case customer_discussion:

                        deleteDiscussionChatWithOffice(chatWithOfficeResultObject);
                        break;
                }

            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads register the host the same way, so the listener is set whichever
        // one the platform calls.
        if (context instanceof DiscussionDeletable) {
            deleteListener = (DiscussionDeletable) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DiscussionDeletable) {
            deleteListener = (DiscussionDeletable) activity;
        }
    }

    /**
     * Shows the progress ring on the Yes button, then sends the delete request with the customer
     * credentials, the android os flag and s3 set to 1.
     */
    public void deleteDiscussionBooking(BookingDiscussionResultObject discussion) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MsgWrapper.showRingProgress(progressBar3, Yes);
                    DeleteDiscussionResponse deleteDiscussionResponse;
                    FormBody.Builder formBody = new FormBody.Builder();
                    // Sends the booking constant as type for both complaint and booking entries.
                    formBody.add("type", (Utils.DiscussionType.booking) + "");
                    formBody.add("discussion_id", discussion.getDiscussion_id() + "");
                    formBody.add("customer_id", customerId + "");
                    formBody.add("access_token", accessToken);
                    formBody.add("user_role", "customer");
                    formBody.add("os", "android").add("s3","1");

                    deleteDiscussionResponse = RequestWrapper.deleteCustomerDiscussion(formBody);


                    // Success needs a non-null response that is both authorized and successful;
                    // only then is the listener told and the dialog dismissed, otherwise a
                    // failed-to-delete error is shown.
                    if (deleteDiscussionResponse != null && deleteDiscussionResponse.getAuthrezed() && deleteDiscussionResponse.getResult()) {
                        deleteListener.Delete(discussion);
                        dismissAllowingStateLoss();
                    } else
                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error), MainApplication.sLastActivity.getString(R.string.failed_to_delete_comment));
                    MsgWrapper.dismissRingProgress(progressBar3, Yes);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after the catch, so the Yes button comes back even when the request throws.
                MsgWrapper.dismissRingProgress(progressBar3, Yes);
            }
        }).start();
    }

    /**
     * Follows the same steps as the booking delete but uses the chat-with-office request with no
     * type field, and exceptions are also sent to Crashlytics.
     */
    public void deleteDiscussionChatWithOffice(ChatWithOfficeResultObject discussion) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MsgWrapper.showRingProgress(progressBar3, Yes);
                    DeleteDiscussionResponse deleteDiscussionResponse;

                    FormBody.Builder formBody = new FormBody.Builder();
                    formBody.add("discussion_id", discussion.getDiscussion_id() + "");
                    formBody.add("customer_id", customerId + "");
                    formBody.add("access_token", accessToken);
                    formBody.add("user_role", "customer");
                    formBody.add("os", "android").add("s3","1");


                    deleteDiscussionResponse = RequestWrapper.deleteCustomerChatWithOffice(formBody);


                    if (deleteDiscussionResponse != null && deleteDiscussionResponse.getAuthrezed() && deleteDiscussionResponse.getResult()) {
                        deleteListener.Delete(discussion);
                        dismissAllowingStateLoss();
                    } else
                        MsgWrapper.MsgshowErrorDialog(MainApplication.sLastActivity.getString(R.string.Error), MainApplication.sLastActivity.getString(R.string.failed_to_delete_comment));
                    MsgWrapper.dismissRingProgress(progressBar3, Yes);


                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                MsgWrapper.dismissRingProgress(progressBar3, Yes);


            }
        }).start();
    }
}

package au.jallemex.app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.interfaces.DiscussionDeletable;

/**
 * Asks the field worker to confirm deleting a discussion message. Delete hands the message and
 * this dialog to the host screen (DiscussionDeletable), which sends the request, shows its
 * progress in place of the Delete button (pb_confirm, tvOk) and dismisses the dialog.
 */
public class DialogDiscussionConfirmDelete extends DialogFragment {

    public ProgressBar pb_confirm;
    public TextView tvOk;
    private BookingDiscussionResultObject discussion;
    private boolean imageFlag;

    public DialogDiscussionConfirmDelete() {
        // Empty constructor required for dialog fragment.
    }

    /**
     * imageFlag adds a warning that the message holds photos. The message is held in a field, so
     * it does not survive the fragment being re-created.
     */
    public static DialogDiscussionConfirmDelete newInstance(BookingDiscussionResultObject discussion, boolean imageFlag) {
        DialogDiscussionConfirmDelete dialog = new DialogDiscussionConfirmDelete();
        dialog.discussion = discussion;
        dialog.imageFlag = imageFlag;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.general_confirm_dialog, container, false);
        TextView subTitle = v.findViewById(R.id.subTitle);
        TextView no = v.findViewById(R.id.No);
        tvOk = v.findViewById(R.id.Yes);
        pb_confirm = v.findViewById(R.id.progressBar3);

        String sub = getString(R.string.Delete_item);
        subTitle.setText(imageFlag ? getString(R.string.this_comment_contains_image) + " " + sub : sub);
        tvOk.setText(R.string.delete);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discussion != null && getActivity() instanceof DiscussionDeletable)
                    ((DiscussionDeletable) getActivity()).Delete(discussion, DialogDiscussionConfirmDelete.this);
                else
                    dismissAllowingStateLoss();
            }
        });
        return v;
    }
}

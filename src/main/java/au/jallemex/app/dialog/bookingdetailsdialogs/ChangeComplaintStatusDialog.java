/*
 * Builds a spinner of complaint statuses from AllowedBookingStatus, leaving out the complaint's
 * current one, and on Save posts the chosen name with the complaint id on a background thread. The
 * complaint must be set through newInstance before onCreateView fills the list. The statuses list
 * feeds the spinner and also maps the selected position back to a name. A success response writes
 * the status to the complaint, stores it, tells a ComplaintCallBack host and closes the dialog;
 * any other response shows its message in the error line.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Complaint;
import au.jallemex.app.interfaces.ComplaintCallBack;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Lets the field worker move a complaint to another of the company's complaint statuses. The
 * change is sent to the server, stored on the complaint, and the host screen restyles itself
 * through ComplaintCallBack.
 */
public class ChangeComplaintStatusDialog extends DialogFragment {

    /**
     * Set only by newInstance, not through fragment arguments, so the code below allows for it
     * being null.
     */
    private Complaint complaint;
    private final ArrayList<String> statuses = new ArrayList<>();
    private TextView tvError, tvSave;
    private ProgressBar pbSave;

    public static ChangeComplaintStatusDialog newInstance(Complaint complaint, boolean cancelable) {
        ChangeComplaintStatusDialog dialog = new ChangeComplaintStatusDialog();
        dialog.complaint = complaint;
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_change_complaint_status, container, false);
        final Spinner spStatus = v.findViewById(R.id.sp_status);
        tvError = v.findViewById(R.id.tv_error);
        tvSave = v.findViewById(R.id.tv_save);
        pbSave = v.findViewById(R.id.pb_save);

        // Names are compared ignoring case, so the current status is dropped however it is cased.
        // With statuses Open, Resolved and Closed and a complaint at "resolved", the spinner
        // offers Open and Closed. With no complaint every name is kept.
        for (AllowedBookingStatus status : AllowedBookingStatus.getByType("complaint"))
            if (complaint == null || !status.getName().equalsIgnoreCase(complaint.getNew_complaint_status()))
                statuses.add(status.getName());
        spStatus.setAdapter(new ArrayAdapter<>(v.getContext(), R.layout.simple_spinner_item, statuses));

        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list, for example when the only complaint status is the current one, or
                // a missing complaint shows the prompt instead of sending.
                if (complaint == null || statuses.isEmpty()) {
                    tvError.setText(R.string.please_select_complaint_status);
                    tvError.setVisibility(View.VISIBLE);
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    tvError.setVisibility(View.GONE);
                    save(statuses.get(spStatus.getSelectedItemPosition()));
                }
            }
        });
        return v;
    }

    private void save(final String status) {
        // Replaces the Save label with progress; both the normal path and the exception path
        // restore it.
        MsgWrapper.showRingProgress(pbSave, tvSave);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody.Builder body = new FormBody.Builder()
                            .add("complaint_id", "" + complaint.getId())
                            .add("status", status);
                    final MsgResponse response = RequestWrapper.changeComplaintStatus(body);
                    MsgWrapper.dismissRingProgress(pbSave, tvSave);
                    // A null response or a fragment no longer attached ends the save with no
                    // message shown.
                    if (response == null || getActivity() == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getType() == Utils.MessageType.success) {
                                // The local copy changes only after the server reports success, so
                                // a refused change leaves the stored status as it was.
                                complaint.setNew_complaint_status(status);
                                complaint.createOrupdate();
                                // Hosts that don't implement ComplaintCallBack only see the dialog
                                // close.
                                if (getActivity() instanceof ComplaintCallBack)
                                    ((ComplaintCallBack) getActivity()).RefreshComplaint(complaint);
                                dismissAllowingStateLoss();
                            } else {
                                tvError.setText(response.getMsg());
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception is reported to Crashlytics and only resets the Save button; no
                    // error text appears.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pbSave, tvSave);
                }
            }
        }).start();
    }
}

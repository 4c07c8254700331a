/*
 * Fills the box from the arguments. On save it trims the text and checks it in order, first for
 * emptiness and then for a connection, showing each problem in the error line, and only then hands
 * the number to the activity. The fields are public so the receiving activity can drive the ring,
 * the error line and the close; this dialog never dismisses itself after a save.
 */
package au.jallemex.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;

/**
 * Asks for a new invoice number, starting from the current one (argument "inv_num"), and hands it to
 * the host activity, an EditInvNumDialogCallback, which sends it and drives this dialog's progress
 * ring (progressBar3 over tv_save), its error line (tv_error) and its dismissal.
 */
public class EditInvNumDialog extends DialogFragment {
    public ProgressBar progressBar3;
    public TextView tv_save;
    public TextView tv_error;
    private EditText et_invoice_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window lets the layout's own background show in place of the default
            // dialog background.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_edit_inv_num, container, false);
        et_invoice_num = view.findViewById(R.id.et_invoice_num);
        tv_error = view.findViewById(R.id.tv_error);
        tv_save = view.findViewById(R.id.tv_save);
        progressBar3 = view.findViewById(R.id.progressBar3);
        // Without arguments the box starts empty.
        if (getArguments() != null) {
            et_invoice_num.setText(getArguments().getString("inv_num", ""));
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invNum = et_invoice_num.getText().toString().trim();
                if (invNum.isEmpty()) {
                    tv_error.setText(R.string.invoice_number_required);
                    tv_error.setVisibility(View.VISIBLE);
                } else if (!MainApplication.isConnected) {
                    tv_error.setText(R.string.msg_internet_is_offline);
                    tv_error.setVisibility(View.VISIBLE);
                } else if (getActivity() instanceof EditInvNumDialogCallback) {
                    // An earlier error is hidden before the number is handed over, so only the
                    // receiver's own messages remain.
                    tv_error.setVisibility(View.GONE);
                    ((EditInvNumDialogCallback) getActivity()).returnInvoiceNum(invNum, EditInvNumDialog.this);
                }
            }
        });
        return view;
    }
}

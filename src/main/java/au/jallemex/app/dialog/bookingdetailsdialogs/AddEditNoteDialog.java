/*
 * Edits the booking's note. getInstance stores the booking and the callback in fields. The dialog
 * starts from the booking's current note, and Save or Skip each close it before calling the
 * callback. It cannot be cancelled, so it closes only through those two buttons.
 */
package au.jallemex.app.dialog.bookingdetailsdialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.interfaces.GeneralCallbackString;

/**
 * Asks for the booking's note, starting from the note it has; Save hands the text to the callback
 * (onSuccess), Skip reports onFail.
 */
public class AddEditNoteDialog extends DialogFragment {
    private Booking booking;
    private GeneralCallbackString callback;

    public static AddEditNoteDialog getInstance(Booking booking, GeneralCallbackString callback) {
        AddEditNoteDialog dialog = new AddEditNoteDialog();
        dialog.booking = booking;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is set only by getInstance; without it there is nothing to report to, so
        // the dialog closes straight away.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_edit_note, null);
        final EditText etNote = view.findViewById(R.id.et_note);
        // With no booking or no note, the field starts empty.
        if (booking != null && booking.getWhy() != null) {
            etNote.setText(booking.getWhy());
        }
        view.findViewById(R.id.tv_note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    // The text is trimmed, and an empty note is still reported through onSuccess
                    // as "".
                    callback.onSuccess(etNote.getText().toString().trim());
                }
            }
        });
        view.findViewById(R.id.tv_note_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
        // Back presses and touches outside are ignored, so the only ways out are Save or Skip.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity()).setTitle(R.string.note_title).setView(view).create();
    }
}

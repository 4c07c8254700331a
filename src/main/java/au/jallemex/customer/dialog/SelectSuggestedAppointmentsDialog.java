/*
 * Centered full-screen dialog that lists suggested appointment times through
 * SelectSuggestedAppointmentsAdapter. onCreateDialog inflates the layout, fills the list and
 * builds a plain Dialog on MainApplication.sLastActivity. That dialog has no title, fills the
 * screen and uses the DialogAnimation style. onCreateView only adjusts the window and leaves the
 * content to that dialog.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingTimeSuggestions;
import au.jallemex.customer.adapter.SelectSuggestedAppointmentsAdapter;

import java.util.ArrayList;
import java.util.Date;

public class SelectSuggestedAppointmentsDialog extends DialogFragment {
    public static DialogFragment getInstance() {
        SelectSuggestedAppointmentsDialog dialog = new SelectSuggestedAppointmentsDialog();
        dialog.setData();
        return dialog;
    }

    public void setData() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment creates its dialog before onCreateView, so getDialog returns the Dialog
        // built in onCreateDialog; its window is made transparent so that only the content view is
        // drawn.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Returns the superclass view; the visible content is the view set on the dialog window in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with no parent because it becomes the window's content below rather than part
        // of an existing view tree.
        View contentView = View.inflate(getActivity(), R.layout.dialog_select_suggested_appointments, null);
        RecyclerView rv_select_suggested_appointments = contentView.findViewById(R.id.rv_select_suggested_appointments);
        // The list gets exactly three entries, each with both from and to set to the current time
        // at the moment it is built.
        ArrayList<BookingTimeSuggestions> bookingTimeSuggestions = new ArrayList<>();
        rv_select_suggested_appointments.setNestedScrollingEnabled(false);
        rv_select_suggested_appointments.setLayoutManager(new LinearLayoutManager(MainApplication.sLastActivity));
        // Draws a divider line between the vertically stacked rows.
        rv_select_suggested_appointments.addItemDecoration(new DividerItemDecoration(rv_select_suggested_appointments.getContext(), DividerItemDecoration.VERTICAL));
        BookingTimeSuggestions bookingTimeSuggestions1 = new BookingTimeSuggestions();
        bookingTimeSuggestions1.setFrom(new Date());
        bookingTimeSuggestions1.setTo(new Date());
        bookingTimeSuggestions.add(bookingTimeSuggestions1);

        BookingTimeSuggestions bookingTimeSuggestions2 = new BookingTimeSuggestions();
        bookingTimeSuggestions2.setFrom(new Date());
        bookingTimeSuggestions2.setTo(new Date());
        bookingTimeSuggestions.add(bookingTimeSuggestions2);

        BookingTimeSuggestions bookingTimeSuggestions3 = new BookingTimeSuggestions();
        bookingTimeSuggestions3.setFrom(new Date());
        bookingTimeSuggestions3.setTo(new Date());
        bookingTimeSuggestions.add(bookingTimeSuggestions3);

        rv_select_suggested_appointments.setAdapter(new SelectSuggestedAppointmentsAdapter(bookingTimeSuggestions));

        // Built on sLastActivity rather than on getActivity, which is used only for the inflation
        // above.
        Dialog dialog = new Dialog(MainApplication.sLastActivity);

        if (dialog.getWindow() != null) {
            // Android requires requestFeature before content is set on a window, which is why the
            // title is removed before setContentView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // MATCH_PARENT in both directions makes the dialog fill the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Enter and exit animations come from the DialogAnimation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

        return dialog;
    }


}

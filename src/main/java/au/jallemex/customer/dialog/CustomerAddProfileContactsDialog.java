/*
 * Offers the same mobile, phone and email bottom sheet, but hands the result to the host activity
 * through the OnAddContact callback instead of a target fragment. onAttach captures the host as
 * the listener. Each choice then passes a new ContactDetail of the picked type, built with the
 * same fixed remaining arguments in all three handlers, and dismisses the sheet. The host activity
 * has to implement OnAddContact for the clicks to reach it.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.db.ContactDetail;
import au.jallemex.customer.interfaces.OnAddContact;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CustomerAddProfileContactsDialog extends BottomSheetDialogFragment {

    /**
     * Set from the host in onAttach; it stays null when the host does not implement OnAddContact.
     */
    private OnAddContact mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Reuses the add-contact layout and its row ids, so both sheets look identical.
        View rootView = MainApplication.sLastActivity.getLayoutInflater().
                inflate(R.layout.customer_add_contact_dialog, container, false);
        ViewGroup addMobileLayout = rootView.findViewById(R.id.customer_add_contact_dialog_llMobile);
        ViewGroup addPhoneLayout = rootView.findViewById(R.id.customer_add_contact_dialog_llPhone);
        ViewGroup addEmailLayout = rootView.findViewById(R.id.customer_add_contact_dialog_llEmail);


        addMobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismissing, so the host receives the new entry
                // while the sheet is still attached.
                mListener.onAddContact(new ContactDetail(ContactDetail.Type.MOBILE, 10, true, "", 0, "", false));
                dismissAllowingStateLoss();
            }
        });
        addPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAddContact(new ContactDetail(ContactDetail.Type.PHONE, 10, true, "", 0, "", false));
                dismissAllowingStateLoss();
            }
        });
        addEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAddContact(new ContactDetail(ContactDetail.Type.EMAIL, 10, true, "", 0, "", false));
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface only produces a printed stack trace here,
        // and mListener is left unset.
        try {
            mListener = (OnAddContact) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The older Activity overload of onAttach performs the same cast.
        super.onAttach(activity);
        try {
            mListener = (OnAddContact) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a bottom sheet with three choices, mobile, phone and email, and reports the picked contact
 * type back to the fragment that opened it. Each click builds an Intent that carries the matching
 * ContactDetail.Type under the extra "key". It then calls the target fragment's onActivityResult
 * directly, with the target request code and RESULT_OK, and dismisses the sheet. The caller must
 * register with setTargetFragment before showing the sheet; otherwise a choice only closes it.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.db.ContactDetail;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CustomerAddContactDialog extends BottomSheetDialogFragment {

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // A transparent window background lets the sheet layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The layout is inflated with attachToRoot false, because onCreateView must return a view
        // that the framework attaches itself.
        View rootView = MainApplication.sLastActivity.getLayoutInflater().
                inflate(R.layout.customer_add_contact_dialog, container, false);
        ViewGroup addMobileLayout = rootView.findViewById(R.id.customer_add_contact_dialog_llMobile);
        ViewGroup addPhoneLayout = rootView.findViewById(R.id.customer_add_contact_dialog_llPhone);
        ViewGroup addEmailLayout = rootView.findViewById(R.id.customer_add_contact_dialog_llEmail);

        addMobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key", ContactDetail.Type.MOBILE);
                // With no target set, nobody is notified, but the sheet still closes below.
                if (getTargetFragment() != null) {
                    // Calling onActivityResult by hand delivers the choice synchronously. The
                    // receiver tells this sheet apart by the request code it registered and reads
                    // the type from "key".
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                dismissAllowingStateLoss();
            }
        });
        addPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key", ContactDetail.Type.PHONE);
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                dismissAllowingStateLoss();
            }
        });
        addEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key", ContactDetail.Type.EMAIL);
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                }
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }
}

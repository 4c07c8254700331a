/*
 * Builds a plain AlertDialog list from the companies field, labelling each row with the company
 * name and the role in brackets. The tapped company's id and role go to the host activity on a new
 * thread. getInstance is the only place the list is set. The list is not saved in the arguments,
 * so a re-created dialog falls back to the empty list and shows no rows.
 */
package au.jallemex.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.interfaces.OnSelectedCompany;

import java.util.ArrayList;

/**
 * Lists the companies where the email has an account (multi-company brand app); the one tapped,
 * with the account the user has there, goes to the screen (OnSelectedCompany), off the main
 * thread because the screen logs in from it.
 */
public class DialogSelectCompany extends DialogFragment {

    public static DialogFragment getInstance(ArrayList<CompaniesResult> companies) {
        DialogSelectCompany dialog = new DialogSelectCompany();
        dialog.companies = companies;
        return dialog;
    }

    private ArrayList<CompaniesResult> companies = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row i is companies[i], so the tap position indexes straight back into the list. Example:
        // a company named X with role Y reads "X (Y)".
        String[] names = new String[companies.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = companies.get(i).getCompany_name() + " (" + companies.get(i).getUser_role() + ")";
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.choose_company)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final CompaniesResult company = companies.get(which);
                        // A host that does not implement OnSelectedCompany ignores the tap; the
                        // list still closes, because tapping a setItems row dismisses the dialog.
                        if (getActivity() instanceof OnSelectedCompany) {
                            final OnSelectedCompany onSelectedCompany = (OnSelectedCompany) getActivity();
                            // The activity is captured before the thread starts, and its handler
                            // runs off the main thread, so any UI work there has to be posted
                            // back.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    onSelectedCompany.onSelectedCompany(company.getCompany_id(), company.getUser_role());
                                }
                            }).start();
                        }
                    }
                })
                .create();
    }
}

package au.jallemex.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.interfaces.OnSelectAccount;

import java.util.ArrayList;

/**
 * Lists the accounts that one email has in the company (Customer, Fieldworker, Subworker, Account
 * Admin...); the one tapped goes to the screen (OnSelectAccount), to log in with it or, when the
 * dialog was opened to reset a password, to reset that account's password.
 */
public class MultipleRolesInSameCompanyDialog extends DialogFragment {

    public static MultipleRolesInSameCompanyDialog newInstance(ArrayList<String> accountTypes, String workersNameSingular, boolean isResetPassword, String email) {
        Bundle args = new Bundle();
        args.putStringArrayList("account_types", accountTypes);
        args.putString("workers_name_singular", workersNameSingular);
        args.putBoolean("is_reset_password", isResetPassword);
        args.putString("email", email);
        MultipleRolesInSameCompanyDialog dialog = new MultipleRolesInSameCompanyDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<String> accountTypes = requireArguments().getStringArrayList("account_types");
        final boolean isResetPassword = requireArguments().getBoolean("is_reset_password");
        final String email = requireArguments().getString("email");
        String workersName = requireArguments().getString("workers_name_singular");
        String[] names = new String[accountTypes.size()];
        for (int i = 0; i < names.length; i++) {
            // The company's own word for a field worker is shown in place of "Fieldworker".
            boolean fieldworker = accountTypes.get(i).equalsIgnoreCase("Fieldworker") && workersName != null && !workersName.isEmpty();
            names[i] = fieldworker ? workersName : accountTypes.get(i);
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.choose_account)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof OnSelectAccount) {
                            OnSelectAccount onSelectAccount = (OnSelectAccount) getActivity();
                            if (isResetPassword) {
                                onSelectAccount.selectAccountForResetPassword(accountTypes.get(which), email);
                            } else {
                                onSelectAccount.selectAccount(accountTypes.get(which));
                            }
                        }
                    }
                })
                .create();
    }
}

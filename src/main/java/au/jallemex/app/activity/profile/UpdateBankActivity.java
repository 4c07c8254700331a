/*
 * Fills three fields from the held profile's contractor info and checks them on save. It then
 * posts them through RequestWrapper.EditBankInfo on a background thread and applies the reply on
 * the UI thread. Values are trimmed once, and the same strings go to the server and, after
 * success, into the held profile. A reply other than success keeps the screen open with a
 * snackbar.
 */
package au.jallemex.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.singleton.ProfileSignelton;

import okhttp3.FormBody;

/**
 * Edits the field worker's bank account. All three fields are required, as the profile shows an
 * account only when it has all three. On success the held profile takes the new values and the
 * screen closes with result 1 and the server's message under "msg".
 */
public class UpdateBankActivity extends BaseActivity {

    /**
     * Looked up in onCreate and read again on every save, so each request carries the current
     * text.
     */
    private EditText ed_account_name, ed_bsb, ed_account_number;
    private TextView tv_save;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bank);
        setTitle(R.string.profile_bank_details);
        ed_account_name = findViewById(R.id.ed_account_name);
        ed_bsb = findViewById(R.id.ed_bsb);
        ed_account_number = findViewById(R.id.ed_account_number);
        tv_save = findViewById(R.id.tv_save);
        pb_loading = findViewById(R.id.pb_loading);

        // With no loaded profile or no contractor info, the three fields keep the layout's
        // content.
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        if (profileResponse != null && profileResponse.getContractorInfo() != null) {
            ed_account_name.setText(profileResponse.getContractorInfo().getAcount_name());
            ed_bsb.setText(profileResponse.getContractorInfo().getBsb());
            ed_account_number.setText(profileResponse.getContractorInfo().getAccount_number());
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The trimmed values are kept as finals, so the background request and the cache update after
     * success both use the strings checked here.
     */
    private void save() {
        final String accountName = ed_account_name.getText().toString().trim();
        final String bsb = ed_bsb.getText().toString().trim();
        final String accountNumber = ed_account_number.getText().toString().trim();
        // The loop visits all three fields before returning, so every empty one is marked, not
        // just the first. For example, an empty BSB and an empty account number both get an error.
        boolean valid = true;
        for (EditText field : new EditText[]{ed_account_name, ed_bsb, ed_account_number}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.field_is_required));
                valid = false;
            }
        }
        if (!valid)
            return;
        // Offline is reported only once the form is valid.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        Utils.hideMyKeyboard(tv_save);
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        // The request blocks, so it runs on its own thread; views and the held profile are only
        // touched inside the runOnUiThread block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MsgTypeResponse response = RequestWrapper.EditBankInfo(new FormBody.Builder()
                        .add("account_name", accountName)
                        .add("bsb", bsb)
                        .add("account_number", accountNumber));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first, so the button is restored whether the response is null,
                        // a failure or a success.
                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                        // A null response has had its message shown by RequestWrapper.
                        if (response == null)
                            return;
                        // On failure the snackbar shows the server's text and the typed values
                        // stay for another attempt.
                        if (response.getType() == Utils.MessageType.success) {
                            ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                            // Without a loaded profile the cache is left alone, but the screen
                            // still closes with the result.
                            if (profileResponse != null && profileResponse.getContractorInfo() != null) {
                                profileResponse.getContractorInfo().setAcount_name(accountName);
                                profileResponse.getContractorInfo().setBsb(bsb);
                                profileResponse.getContractorInfo().setAccount_number(accountNumber);
                            }
                            // ProfileActivity passes this result on to its fragment.
                            setResult(1, new Intent().putExtra("msg", response.getMsg()));
                            finish();
                        } else
                            MsgWrapper.showSnackBar(tv_save, response.getMsg());
                    }
                });
            }
        }).start();
    }
}

/*
 * On Continue, sends each filled field to the server in turn on a background thread: the bio
 * through editBio, the radius through updateContractorProfile. Back on the main thread, it moves
 * on only if every filled field was saved. Moving on clears the stored user's new-user flag and
 * opens ContractorDashBoardNew. With both fields empty it moves on without any request.
 */
package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.User;

/**
 * The first screen of a new field worker: greets the worker, who sets the bio and the travel
 * radius of the profile (each sent when filled in), then goes on to the dashboard.
 */
public class SetupProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_profile);
        setTitle(R.string.set_up_profile);
        if (MainApplication.getLoginUser() != null) {
            ((TextView) findViewById(R.id.tv_user_name)).setText(MainApplication.getLoginUser().getUsername());
        }
        final EditText edBio = findViewById(R.id.ed_bio);
        final EditText edTravelRadius = findViewById(R.id.ed_travel_radius);
        final Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String bio = edBio.getText().toString().trim();
                final String travelRadius = edTravelRadius.getText().toString().trim();
                if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                    return;
                }
                // Disabled while the requests run so repeated taps don't send them twice;
                // re-enabled on every outcome.
                btnContinue.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final MsgTypeResponse bioResponse = bio.isEmpty() ? null : RequestWrapper.editBio(bio);
                        // The radius is sent even when the bio was refused, since both calls run
                        // before either answer is checked.
                        final MsgTypeResponse radiusResponse = travelRadius.isEmpty() ? null : RequestWrapper.updateContractorProfile(travelRadius);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnContinue.setEnabled(true);
                                // && binds tighter than ||, so this stops when a filled bio or a
                                // filled radius was not saved. Short-circuiting means a refused
                                // bio shows only its own dialog, and saved is never called for an
                                // empty field. E.g. an empty bio and a radius of 25 that the
                                // server accepts go on.
                                if (!bio.isEmpty() && !saved(bioResponse) || !travelRadius.isEmpty() && !saved(radiusResponse)) {
                                    return;
                                }
                                User user = MainApplication.getLoginUser();
                                if (user != null) {
                                    // Cleared and stored through User.updateUser only after the
                                    // saves succeed, so a failed setup leaves the flag set.
                                    user.setNew_user(false);
                                    User.updateUser(user);
                                }
                                startActivity(new Intent(SetupProfileActivity.this, ContractorDashBoardNew.class));
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /** Whether the server saved it; else its refusal is shown (a failed call has shown its own message). */
    private boolean saved(MsgTypeResponse response) {
        // A null response shows nothing here and counts as not saved.
        if (response != null && response.getType() != Utils.MessageType.success) {
            MsgWrapper.MsgshowErrorDialog(getString(R.string.Error), response.getMsg());
        }
        return response != null && response.getType() == Utils.MessageType.success;
    }
}

/*
 * Fills an edit form from the contractor info in the profile held by ProfileSignelton. On save it
 * trims and checks the input, then posts it as a form through RequestWrapper.EditBusinessInfo on a
 * background thread and handles the reply back on the UI thread. The held profile object is
 * changed in place only after the server reports success, so the form and the cached profile stay
 * apart until then. While the request runs, the ring progress is shown through pb_loading and
 * tv_save, and it is dismissed before the reply is read.
 */
package au.jallemex.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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
 * Edits the field worker's business: business name (required), ABN, ACN and whether it is
 * registered for GST, with the labels of the logged-in user's country. On success the held profile
 * takes the new values and the screen closes with result 1 and the server's message under "msg".
 */
public class UpdateAccountActivity extends BaseActivity {

    /**
     * Found once in onCreate; save reads them again on each tap, so whatever the user has typed by
     * then is what gets sent.
     */
    private EditText ed_business_name, ed_abn, ed_acn;
    private CheckBox cb_gst;
    private TextView tv_save;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_account);
        setTitle(R.string.profile_business_info);
        ed_business_name = findViewById(R.id.ed_business_name);
        ed_abn = findViewById(R.id.ed_abn);
        ed_acn = findViewById(R.id.ed_acn);
        cb_gst = findViewById(R.id.cb_gst);
        tv_save = findViewById(R.id.tv_save);
        pb_loading = findViewById(R.id.pb_loading);

        // With no logged-in user, the hints and the checkbox text keep whatever the layout gives
        // them.
        if (MainApplication.getLoginUser() != null) {
            ed_abn.setHint(MainApplication.getLoginUser().getAbn_abbreviation());
            ed_acn.setHint(MainApplication.getLoginUser().getAcn_abbreviation());
            cb_gst.setText(MainApplication.getLoginUser().getVatName());
        }
        // With no loaded profile or no contractor info, the fields keep the layout's content and
        // the box keeps its layout state.
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        if (profileResponse != null && profileResponse.getContractorInfo() != null) {
            ed_business_name.setText(profileResponse.getContractorInfo().getBusinessName());
            ed_abn.setText(profileResponse.getContractorInfo().getAbn());
            ed_acn.setText(profileResponse.getContractorInfo().getAcn());
            cb_gst.setChecked(profileResponse.getContractorInfo().getGst());
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Only the business name is required, so ABN and ACN may go out as empty strings. The values
     * are captured as finals before the thread starts, so the request and the later cache update
     * use the same snapshot even if the user edits the form in the meantime.
     */
    private void save() {
        final String businessName = ed_business_name.getText().toString().trim();
        final String abn = ed_abn.getText().toString().trim();
        final String acn = ed_acn.getText().toString().trim();
        final boolean gst = cb_gst.isChecked();
        if (businessName.isEmpty()) {
            ed_business_name.setError(getString(R.string.field_is_required));
            return;
        }
        // Connectivity is checked after validation, so a missing name is flagged even when
        // offline.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        Utils.hideMyKeyboard(tv_save);
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        // The blocking network call runs off the UI thread. Its result comes back through
        // runOnUiThread, because views and the held profile are touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The gst flag goes out as "1" when checked and "0" otherwise.
                final MsgTypeResponse response = RequestWrapper.EditBusinessInfo(new FormBody.Builder()
                        .add("business_name", businessName)
                        .add("abn", abn)
                        .add("acn", acn)
                        .add("gst", gst ? "1" : "0"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before any branch, so the save button comes back on the null,
                        // failure and success paths alike.
                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                        // A null response has had its message shown by RequestWrapper.
                        if (response == null)
                            return;
                        // Any type other than success leaves the screen open with the server's
                        // message in a snackbar, so the user can correct the form and try again.
                        if (response.getType() == Utils.MessageType.success) {
                            ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                            // If the profile was never loaded, only the cache update is skipped;
                            // the result is still set and the screen still closes.
                            if (profileResponse != null && profileResponse.getContractorInfo() != null) {
                                profileResponse.getContractorInfo().setBusinessName(businessName);
                                profileResponse.getContractorInfo().setAbn(abn);
                                profileResponse.getContractorInfo().setAcn(acn);
                                profileResponse.getContractorInfo().setGst(gst);
                            }
                            // ProfileActivity hands this result on to its fragment, which can show
                            // the message.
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

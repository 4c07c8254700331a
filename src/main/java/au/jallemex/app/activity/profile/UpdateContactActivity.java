/*
 * Keeps three parallel tables, so index i means the same item everywhere: KEYS holds the form
 * names, FIELDS the view ids and fields the found EditTexts. That shared index ties together
 * loading from the held user profile, validation, the post through
 * RequestWrapper.editAddressAndContact and the write-back after success. Values are read once on
 * save and shared by the request thread and the UI callback.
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
import au.jallemex.app.api.respone.profile.MsgProfileResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.singleton.ProfileSignelton;

import okhttp3.FormBody;

/**
 * Edits the field worker's address and first email and mobile (both required). On success the
 * held profile takes the new values and the screen closes with result 1 and the server's message
 * under "msg".
 */
public class UpdateContactActivity extends BaseActivity {

    /**
     * KEYS and FIELDS must keep the same length and order. Index 6, for example, is "email1",
     * R.id.ed_email and setEmail1. Email and mobile must stay last, because save checks only the
     * last two indices.
     */
    private static final String[] KEYS = {"unit_lot_number", "street_number", "street_address", "suburb", "state", "postcode", "email1", "mobile1"};
    private static final int[] FIELDS = {R.id.ed_unit_lot_number, R.id.ed_street_number, R.id.ed_street_address, R.id.ed_suburb,
            R.id.ed_state, R.id.ed_postcode, R.id.ed_email, R.id.ed_mobile};

    /**
     * Sized from FIELDS, so adding an id there also needs a key in KEYS, a value in onCreate's
     * array and a setter after success.
     */
    private final EditText[] fields = new EditText[FIELDS.length];
    private TextView tv_save;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_contact);
        setTitle(R.string.profile_contact_details);
        // Fills fields slot by slot from the ids, in FIELDS order.
        for (int i = 0; i < FIELDS.length; i++)
            fields[i] = findViewById(FIELDS[i]);
        tv_save = findViewById(R.id.tv_save);
        pb_loading = findViewById(R.id.pb_loading);

        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
            ProfileResponse.UserProfileObject user = profileResponse.getUserProfileObject();
            // Listed in FIELDS order, so values[5], the postcode, lands in ed_postcode.
            String[] values = {user.getUnit_lot_number(), user.getStreet_number(), user.getStreet_address(), user.getSuburb(),
                    user.getState(), user.getPostcode(), user.getEmail1(), user.getMobile1()};
            for (int i = 0; i < FIELDS.length; i++)
                fields[i].setText(values[i]);
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Each field is read and trimmed once into values; the later steps all index into this one
     * array.
     */
    private void save() {
        final String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++)
            values[i] = fields[i].getText().toString().trim();
        boolean valid = true;
        // Starts at FIELDS.length - 2, so with eight entries only indices 6 and 7, email and
        // mobile, are checked; the address fields may be sent empty.
        for (int i = FIELDS.length - 2; i < FIELDS.length; i++) {
            if (values[i].isEmpty()) {
                fields[i].setError(getString(R.string.field_is_required));
                valid = false;
            }
        }
        if (!valid)
            return;
        // Offline is reported only after both required fields pass.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        Utils.hideMyKeyboard(tv_save);
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One pair per key, in KEYS order; empty address strings are still sent, as empty
                // values.
                FormBody.Builder builder = new FormBody.Builder();
                for (int i = 0; i < KEYS.length; i++)
                    builder.add(KEYS[i], values[i]);
                final MsgProfileResponse response = RequestWrapper.editAddressAndContact(builder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the null check, so the button comes back on every path.
                        MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                        // A null response has had its message shown by RequestWrapper.
                        if (response == null)
                            return;
                        // On failure the form stays open, with the server's message in a snackbar.
                        if (response.getType() == Utils.MessageType.success) {
                            ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
                            if (profileResponse != null && profileResponse.getUserProfileObject() != null) {
                                ProfileResponse.UserProfileObject user = profileResponse.getUserProfileObject();
                                // The fixed indices follow the order of KEYS, so reordering either
                                // table would send values to the wrong setters here.
                                user.setUnit_lot_number(values[0]);
                                user.setStreet_number(values[1]);
                                user.setStreet_address(values[2]);
                                user.setSuburb(values[3]);
                                user.setState(values[4]);
                                user.setPostcode(values[5]);
                                user.setEmail1(values[6]);
                                user.setMobile1(values[7]);
                            }
                            // ProfileActivity forwards this result to its fragment.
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

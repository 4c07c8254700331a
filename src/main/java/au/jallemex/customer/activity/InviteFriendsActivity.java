/*
 * The share button starts disabled and is enabled only after a worker thread has the referral code
 * and the UI thread has built the invitation into message, so a tap never shares a null text. When
 * offline, or when the request fails or returns no code, the button stays disabled and the
 * invitation text is never set.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerGetReferralCodeResponse;

/**
 * Inviting friends to the company's app (extra "customer_name"): the invitation with the
 * customer's referral code (generate-referral-code), shared through the apps of the device once
 * the code has come.
 */
public class InviteFriendsActivity extends CustomerBaseActivity {
    /**
     * Written on the UI thread once the code arrives, and read by the share click.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_invite_friends);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.invite_friends_title);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View tv_share = findViewById(R.id.tv_share);
        // Disabled until message is set.
        tv_share.setEnabled(false);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, getString(R.string.invite_friends_title)));
            }
        });
        // The listeners are set before this offline return, but the button stays disabled.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        String name = getIntent().getStringExtra("customer_name");
        // A missing name becomes an empty string in the invitation.
        final String customerName = name == null ? "" : name;
        SharedPreferences settings = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CustomerGetReferralCodeResponse response = RequestWrapper.getReferralCodeForCustomer(customerId, accessToken);
                // A null response or code just ends the thread, with no message shown.
                if (response == null || response.getReferral_code() == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The invitation string gets three values: the customer's name, the
                        // referral code and the app's package name.
                        message = getString(R.string.invite_friends_message, customerName, response.getReferral_code(), getPackageName());
                        ((TextView) findViewById(R.id.tv_invite_message)).setText(message);
                        tv_share.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}

package au.jallemex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.octopuspro.app.R;

/**
 * Inviting friends to the company's app (extra "customer_name"): the invitation, shared through
 * the apps of the device.
 */
public class InviteFriendsActivity extends CustomerBaseActivity {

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
        String name = getIntent().getStringExtra("customer_name");
        final String message = getString(R.string.invite_friends_message, name == null ? "" : name, getPackageName());
        ((TextView) findViewById(R.id.tv_invite_message)).setText(message);
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, getString(R.string.invite_friends_title)));
            }
        });
    }
}

package au.jallemex.app.twilio;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;

/**
 * The in-app call screen (Twilio Voice is a telephony service and is not rebuilt): it shows whom
 * the call is to (extras "customer_Name" and "phoneNumber") and ends with the hang-up button.
 */
public class ClientActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("customer_Name"));
        ((TextView) findViewById(R.id.tv_phone)).setText(getIntent().getStringExtra("phoneNumber"));
        findViewById(R.id.tv_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

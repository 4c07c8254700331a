package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.app.MainApplication;

/**
 * The first screen of a new field worker: greets the worker and goes on to the dashboard.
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
        Button btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetupProfileActivity.this, ContractorDashBoardNew.class));
                finish();
            }
        });
    }
}

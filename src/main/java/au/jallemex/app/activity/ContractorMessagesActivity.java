package au.jallemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.jallemex.app.R;

/**
 * The field worker's inbox of messages with the office, opened from the contractor notifications;
 * in its plainest form it shows its title over an empty list.
 */
public class ContractorMessagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.messages);
        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
    }
}

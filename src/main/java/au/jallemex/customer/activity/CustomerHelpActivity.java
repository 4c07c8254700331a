/*
 * Hosts SupportAndFeedbackFragment in fl_container_help under a toolbar titled with the FAQ
 * string, with the search icon hidden and the back button delegating to onBackPressed. The
 * customer_id taken from the extras, 0 when absent, is passed into the fragment.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.customer.fragment.menu.SupportAndFeedbackFragment;

import com.joanzapata.iconify.widget.IconTextView;

public class CustomerHelpActivity extends CustomerBaseActivity {
    Toolbar myToolbar;
    TextView tvBack;
    TextView ta_back;
    IconTextView ta_search;
    int customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_help);

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        tvBack =  findViewById(R.id.tv_back);
        ta_back = (TextView) findViewById(R.id.ta_back);
        ta_search = (IconTextView) findViewById(R.id.ta_search);

        setSupportActionBar(myToolbar);
        ta_search.setVisibility(View.GONE);
        tvBack.setText(getResources().getString(R.string.faq));

        //Back button action.
        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customer_id = bundle.getInt("customer_id");
        }

        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores the existing fragment, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container_help, SupportAndFeedbackFragment.newInstance(this, customer_id), "SupportAndFeedbackFragment")
                    .commit();
        }
    }
}

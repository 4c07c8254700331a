/*
 * Lists the company's business addresses for a guest customer. A background thread fetches them;
 * if the response, its business type, its address object or its list is null, or the list is
 * empty, the activity simply finishes. Otherwise the list is handed to the adapter on the UI
 * thread. Both the back text and the back key just finish the activity.
 */
package au.jallemex.customer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.customer.adapter.CustomerSelectBusinessAddressAdapter;
import au.jallemex.customer.response.CompanyBusinessAddress;

import java.util.ArrayList;
import java.util.List;

public class CustomerSelectBusinessAddressActivity extends BaseActivity {
    Toolbar myToolbar;
    RecyclerView rv_addresses;
    TextView tv_text;

    /**
     * Replaced as a whole by the fetched list on the UI thread; until then it is empty and no
     * adapter is set.
     */
    List<BusinessAddress> allBusinessAddress = new ArrayList<>();
    TextView tvBack;
    ProgressBar progressbar;
    LinearLayout ll_error;
    TextView tv_add;
    RelativeLayout rl_container_select_address;
    CustomerSelectBusinessAddressAdapter selectBusinessAddressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_business_address);

        rv_addresses = findViewById(R.id.rv_addresses);
        myToolbar = findViewById(R.id.my_toolbar);
        tv_text = findViewById(R.id.tv_text);
        progressbar = findViewById(R.id.progressbar);

        tvBack = findViewById(R.id.ta_back);
        tv_add = findViewById(R.id.tv_add);
        // The add action is hidden, so this screen only lets the user choose from existing
        // addresses.
        tv_add.setVisibility(View.GONE);

        rl_container_select_address = findViewById(R.id.rl_container_select_address);
        ll_error = findViewById(R.id.ll_error);
        tv_text.setText(getString(R.string.select_address));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_addresses.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the list scrolls as a single view inside its
        // container.
        rv_addresses.setNestedScrollingEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on a plain background thread so the network call stays off the
                // main thread.
                final CompanyBusinessAddress response = RequestWrapper.getCompanyBusinessAddressCustomerGuest();
                if (response == null || response.getBusiness_type() == null || response.getBusiness_addressObject() == null
                        || response.getBusiness_addressObject().getBusiness_address() == null
                        || response.getBusiness_addressObject().getBusiness_address().size() <= 0
                ) {
                    // finish is called directly from the background thread when there is nothing
                    // to show.
                    CustomerSelectBusinessAddressActivity.this.finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allBusinessAddress = response.getBusiness_addressObject().getBusiness_address();

                            selectBusinessAddressAdapter = new CustomerSelectBusinessAddressAdapter(CustomerSelectBusinessAddressActivity.this, allBusinessAddress);
                            rv_addresses.setAdapter(selectBusinessAddressAdapter);

                        }
                    });
                }


            }
        }).start();

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerSelectBusinessAddressActivity.this.onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

}

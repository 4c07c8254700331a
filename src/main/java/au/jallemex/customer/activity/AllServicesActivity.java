/*
 * Shows the services of one category in a RecyclerView. onCreate reads the category id and name
 * and the isAddEdit mode from the intent, sets the title and calls getServices. That method posts
 * the access token, company id and category id from a background thread and turns any failure into
 * an empty list. Back on the UI thread it builds an AllServicesAdapter, which also receives this
 * screen and the category id, so what happens on a tap is handled inside the adapter.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.adapter.AllServicesAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The services of a category (extras category_id and category_name) for a new quote; a tap opens
 * the service's details. isAddEdit (from the extra of that name) tells the service screens whether
 * a booking is being added or edited; isShownReturningOrNewCustomerDialog is reset when a customer
 * signs in, so the "returning or new customer" question is asked again.
 */
public class AllServicesActivity extends CustomerBaseActivity {

    /**
     * Static, so the flag lives on across instances of this screen and is read and reset from
     * elsewhere by class name.
     */
    public static boolean isShownReturningOrNewCustomerDialog = false;
    /**
     * Public so that the service screens reached from here can read this screen's mode.
     */
    public int isAddEdit;
    RecyclerView rv_services;
    ProgressBar pb_loading;
    TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_all_services);
        isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
        // A missing extra gives category 0, which is still sent to the server as "0".
        int category_id = getIntent().getIntExtra("category_id", 0);
        String category_name = getIntent().getStringExtra("category_name");

        TextView tvBack = findViewById(R.id.tv_back);
        // Without a category name the title falls back to the generic "all services" label.
        tvBack.setText(category_name != null ? category_name : getString(R.string.all_services));
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rv_services = findViewById(R.id.rv_services);
        pb_loading = findViewById(R.id.pb_loading);
        tv_no_data = findViewById(R.id.tv_no_data);
        rv_services.setLayoutManager(new LinearLayoutManager(this));
        getServices(category_id);
    }

    /**
     * The category id is final so the request thread and the UI callback can both use it.
     */
    private void getServices(final int category_id) {
        // When offline nothing is requested and the list stays empty, with no "no data" text.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        pb_loading.setVisibility(View.VISIBLE);
        // The access token comes from the customer preferences, defaulting to an empty string when
        // the customer is not signed in.
        final String access_token = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServicesByCategoryIDResponse response = null;
                try {
                    FormBody.Builder formBuilder = new FormBody.Builder()
                            .add("access_token", access_token)
                            .add("company_id", Constants.COMPANY_ID)
                            .add("category_id", category_id + "")
                            .add("os", "android")
                            .add("s3", "1");
                    response = RequestWrapper.getServicesByCategoryID(formBuilder, false);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // A null reply or a null services list becomes an empty list, which shows the "no
                // data" text.
                final ArrayList<ServiceCategoryObject> services =
                        response != null && response.getServices() != null ? response.getServices() : new ArrayList<>();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_loading.setVisibility(View.GONE);
                        tv_no_data.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
                        // The adapter is built only after the reply arrives, so the list is empty
                        // until then.
                        rv_services.setAdapter(new AllServicesAdapter(services, AllServicesActivity.this, category_id, false));
                    }
                });
            }
        }).start();
    }
}

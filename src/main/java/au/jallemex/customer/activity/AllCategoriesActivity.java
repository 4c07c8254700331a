/*
 * Lists the company's service categories by name and hands the chosen one to AllServicesActivity.
 * onCreate reads the two mode extras and then calls getCategories. That method posts the
 * customer's access token and the company id from a background thread and turns any failure or
 * missing reply into an empty list. showCategories then fills the list on the UI thread and wires
 * the tap, which passes on the category's id and name together with both extras unchanged.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * The company's service categories; a tap opens the category's services. Opened for a guest's
 * browsing (extra isBrowseService) or for a new booking (extra isAddEdit), both passed on.
 */
public class AllCategoriesActivity extends CustomerBaseActivity {

    ListView lv_categories;
    ProgressBar pb_loading;
    TextView tv_no_data;
    /**
     * Both flags are only carried through to the services screen and are never read here.
     */
    boolean isBrowseService;
    int isAddEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_all_categories);
        lv_categories = findViewById(R.id.lv_categories);
        pb_loading = findViewById(R.id.pb_loading);
        tv_no_data = findViewById(R.id.tv_no_data);
        TextView tvBack = findViewById(R.id.tv_back);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        tvBack.setText(getString(R.string.all_categories));
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        isBrowseService = getIntent().getBooleanExtra("isBrowseService", false);
        // The extra defaults to 0 when absent, for example when browsing as a guest.
        isAddEdit = getIntent().getIntExtra("isAddEdit", 0);
        getCategories();
    }

    private void getCategories() {
        // When offline the progress bar is never shown and the list stays empty until the screen
        // is opened again.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        pb_loading.setVisibility(View.VISIBLE);
        // The token is read on the UI thread, before the request thread starts.
        final String access_token = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CategoriesServicesResponse response = null;
                try {
                    FormBody.Builder formBuilder = new FormBody.Builder()
                            .add("access_token", access_token)
                            .add("company_id", Constants.COMPANY_ID)
                            .add("os", "android")
                            .add("s3", "1");
                    // The network call must stay off the UI thread; Android refuses network access
                    // on the main thread.
                    response = RequestWrapper.getServicesCategories(formBuilder, false);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // A null reply or a null category list both become an empty list, so
                // showCategories never has to check for null.
                final ArrayList<CategoriesServicesResponse.Category> categories =
                        response != null && response.getCategories() != null ? response.getCategories() : new ArrayList<>();
                // Views may only be touched on the UI thread, so the result is handed back here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCategories(categories);
                    }
                });
            }
        }).start();
    }

    private void showCategories(final ArrayList<CategoriesServicesResponse.Category> categories) {
        pb_loading.setVisibility(View.GONE);
        // An empty list shows the "no data" text in place of rows.
        tv_no_data.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
        // The names are built in the same order as categories, so a row's position indexes the
        // matching category on tap.
        ArrayList<String> names = new ArrayList<>();
        for (CategoriesServicesResponse.Category category : categories) {
            names.add(category.getCategory_name());
        }
        lv_categories.setAdapter(new ArrayAdapter<>(this, R.layout.simple_selectable_list_item, names));
        lv_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllCategoriesActivity.this, AllServicesActivity.class);
                // The click reads from the same list given to the adapter, so position 2 opens the
                // third category's id and name.
                intent.putExtra("category_id", categories.get(position).getCategory_id());
                intent.putExtra("category_name", categories.get(position).getCategory_name());
                intent.putExtra("isAddEdit", isAddEdit);
                intent.putExtra("isBrowseService", isBrowseService);
                startActivity(intent);
            }
        });
    }
}

/*
 * Shows the customer's terms and conditions in a WebView. The text is fetched through
 * RequestWrapper on a background thread, using the access token from the CUSTOMER_SETTING
 * preferences and a customer id from the launching intent. onCreate binds the views, reads both
 * values and starts the fetch. The worker thread then hands every UI change back to the main
 * thread through showProgress, dismissProgress, showErrorView or a direct no-data branch. Three
 * panels take turns on screen: the loader, the content container and the error view, whose
 * try-again button repeats the fetch. MainApplication.sLastActivity, set to this screen in
 * onResume, is used to reach the UI thread and string resources.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.response.CustomerTermsAndConditionsResponse;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

public class TermsAndConditionsActivity extends CustomerBaseActivity {


    Toolbar myToolbar;
    WebView wv_term_and_conditions;
    TextView tvBack;
    TextView ta_back;
    IconTextView ta_search;
    LinearLayout ll_no_data_help;
    LinearLayout ll_container_help;
    LinearLayout ll_pb_loading_help;
    /**
     * Read from CUSTOMER_SETTING under the key access_code, so it is an empty string when nothing
     * is stored; it is sent as is with every fetch.
     */
    String access_token;

    /**
     * -1 means the id has not been read from the intent yet; it stays -1 when the intent has no
     * extras, and is then passed to the request unchanged.
     */
    int customer_id=-1;

    //Error View
    LinearLayout ll_error;
    ImageView img_error_icon;
    TextView tv_error_msg;
    TextView tv_error_description;
    Button btn_try_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_terms_and_conditions);


        myToolbar = findViewById(R.id.my_toolbar);
        tvBack = findViewById(R.id.tv_back);
        ta_back = findViewById(R.id.ta_back);
        ta_search = findViewById(R.id.ta_search);
        wv_term_and_conditions = findViewById(R.id.wv_term_and_conditions);

        ll_no_data_help = findViewById(R.id.ll_no_data_help);
        ll_container_help = findViewById(R.id.ll_container_help);
        ll_pb_loading_help = findViewById(R.id.ll_pb_loading_help);

        //Error View
        ll_error=findViewById(R.id.ll_error);
        img_error_icon=findViewById(R.id.img_error_icon);
        tv_error_msg=findViewById(R.id.tv_error_msg);
        tv_error_description=findViewById(R.id.tv_error_description);
        btn_try_again=findViewById(R.id.btn_try_again);

        SharedPreferences customer_setting = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        access_token = customer_setting.getString("access_code", "");

        setSupportActionBar(myToolbar);
        ta_search.setVisibility(View.GONE);

        tvBack.setText(getResources().getString(R.string.terms_and_conditions));

        // Disabling the view first keeps a second quick tap from calling onBackPressed again,
        // since a disabled view gets no clicks.
        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ta_back.setEnabled(false);
                onBackPressed();
                CustomerUtils.enableClick(ta_back);

            }
        });

        // This is always true on first creation because the field starts at -1. getInt returns 0
        // when the extras exist but lack customer_id, so that case sends 0, while no extras at all
        // sends -1.
        if (customer_id==-1) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                customer_id = bundle.getInt("customer_id");
            }
        }
        // The fetch starts only after the token and id are set, because the worker thread reads
        // both fields.
        getTermsAndConditions();

    }


    /**
     * Runs the request on a new thread when MainApplication.isConnected is true; otherwise it
     * shows the no-connection error at once on the calling thread. There are four outcomes: the
     * HTML in the WebView, the no-data panel for a blank result, the server error view for a null
     * or unauthorised response, and the same server error view for any exception.
     */
    private void getTermsAndConditions() {
        if(MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // This only posts to the UI thread, so the loader may appear after the
                        // request has begun. Later posts from this thread queue behind it, which
                        // keeps the order show, then hide.
                        showProgress();
                        final CustomerTermsAndConditionsResponse customerTermsAndConditions = RequestWrapper.getTermsAndConditions(access_token, customer_id);
                        if (customerTermsAndConditions != null && (customerTermsAndConditions.getAuthrezed())) {
                            // A result that is only whitespace counts as no data. A null result
                            // makes trim throw, which lands in the catch below and shows the
                            // server error view.
                            if (!customerTermsAndConditions.getResult().trim().equalsIgnoreCase("")) {
                                dismissProgress();
                                // WebView calls must run on the main thread, and runOnUiThread on
                                // whichever activity sLastActivity holds still runs there. When it
                                // is null, the container is already visible but nothing is loaded
                                // into it.
                                if (MainApplication.sLastActivity != null)
                                    MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            wv_term_and_conditions.getSettings().setDefaultFontSize(15);
                                            if (customerTermsAndConditions.getResult() != null) {
                                                // The result is treated as an HTML fragment and
                                                // wrapped in a body with a white background before
                                                // loading.
                                                String html = "<body style=\"background-color:#ffffff;\" color: #696d6e;>" + customerTermsAndConditions.getResult() + "</body>";
                                                wv_term_and_conditions.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                                            }
                                        }
                                    });
                            } else {

                                // Hides the loader directly instead of calling dismissProgress,
                                // which would make the container visible again; the no-data panel
                                // is shown in its place.
                                TermsAndConditionsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            ll_pb_loading_help.setVisibility(View.GONE);
                                            ll_container_help.setVisibility(View.GONE);
                                            ll_no_data_help.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }

                                    }
                                });
                            }
                        } else {
                            // Reached both for a null response and for one whose getAuthrezed() is
                            // false; both get the same server error message.
                            dismissProgress();
                            // Show Error View
                            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_server_error_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.Server_error), MainApplication.sLastActivity.getString(R.string.try_again_later));
                        }
                    } catch (Exception e) {
                        // Any exception here is logged, the loader is hidden and the server error
                        // view is shown.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        dismissProgress();
                        if (MainApplication.sLastActivity != null)
                            showErrorView(VectorDrawableCompat.create(getResources(), R.drawable.ic_server_error_gray_64dp, null), getString(R.string.Server_error), getString(R.string.try_again_later));
                    }


                }
            }).start();
        } else {
            //No Internet
            showErrorView(VectorDrawableCompat.create(MainApplication.getContext().getResources(), R.drawable.ic_no_connection_gray_64dp, null), MainApplication.sLastActivity.getString(R.string.No_Connection), MainApplication.sLastActivity.getString(R.string.check_internet_connection_and_click_try_again));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every method here reaches the UI thread or strings through sLastActivity. onResume runs
        // after onCreate, so while the first fetch is in flight sLastActivity may still hold the
        // previous screen or be null.
        MainApplication.sLastActivity = this;
    }

    /**
     * Swaps the content container for the error panel and fills in its icon and text, setting a
     * new try-again listener on each call. A tap while MainApplication.isConnected is false does
     * nothing and the error stays shown; otherwise the tap restores the container and repeats the
     * fetch.
     */
    private void showErrorView(final Drawable icon, final String error_title, final String error_description) {
        MainApplication.sLastActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    ll_container_help.setVisibility(View.GONE);
                    ll_error.setVisibility(View.VISIBLE);
                    img_error_icon.setImageDrawable(icon);
                    tv_error_msg.setText(error_title);
                    tv_error_description.setText(error_description);
                    btn_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainApplication.isConnected) {
                                ll_error.setVisibility(View.GONE);
                                ll_container_help.setVisibility(View.VISIBLE);
                                getTermsAndConditions();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Posts to the UI thread so the worker in getTermsAndConditions can call it directly; it hides
     * the container while the loader shows.
     */
    private void showProgress() {
        TermsAndConditionsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    ll_container_help.setVisibility(View.GONE);
                    ll_pb_loading_help.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }

    /**
     * Does the reverse of showProgress: the container comes back and the loader is hidden, also
     * posted to the UI thread.
     */
    private void dismissProgress() {
        TermsAndConditionsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    ll_container_help.setVisibility(View.VISIBLE);
                    ll_pb_loading_help.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
    }


    /**
     * Adds nothing to the parent's back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




}

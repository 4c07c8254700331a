/*
 * Full-screen dialog that shows the FAQs for one service, chosen by service_id. onCreate restores
 * service_id from saved state. onCreateDialog builds the views on a plain Dialog from
 * MainApplication.sLastActivity and starts getFirstPageFAQ. That method requests the FAQs on a
 * background thread and posts the list, the no-data panel and the loading panel back through
 * sLastActivity's UI thread. A back icon dismisses the dialog.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.adapter.FAQListAdapter;
import au.jallemex.customer.response.CustomerFaqs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

public class ServicesFAQsDialog extends DialogFragment {
    private IconTextView itvBack;
    /**
     * ll_no_data_faqs replaces the list when the FAQ list is empty or null; ll_pb_loading_fag
     * covers the request while it runs.
     */
    ViewGroup ll_no_data_faqs, ll_pb_loading_fag;
    /**
     * Set by setData on a new instance and by onCreate from saved state on a recreated one; read
     * on the worker thread in getFirstPageFAQ.
     */
    int service_id;

    RecyclerView rvFaqQuestions;

    /**
     * The framework re-creates fragments through a public no-argument constructor; service_id then
     * comes from saved state.
     */
    public ServicesFAQsDialog() {
    }

    /**
     * service_id goes through a setter and is kept in the saved state for recreated instances.
     */
    public static DialogFragment getInstance(int service_id) {
        ServicesFAQsDialog servicesFAQsDialog = new ServicesFAQsDialog();
        servicesFAQsDialog.setData(service_id);
        return servicesFAQsDialog;
    }

    public void setData(int service_id) {
        this.service_id = service_id;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The visible content comes from the Dialog built in onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            service_id = savedInstanceState.getInt("service_id", service_id);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("service_id", service_id);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // All views are found here, before the fetch starts, because the work that getFirstPageFAQ
        // posts writes to them.
        View contentView = View.inflate(getActivity(), R.layout.dialog_services_faqs, null);
        itvBack = contentView.findViewById(R.id.fragment_services_faqs_itvBack);
        ll_pb_loading_fag = contentView.findViewById(R.id.ll_pb_loading_fag);
        ll_no_data_faqs = contentView.findViewById(R.id.ll_no_data_faqs);
        rvFaqQuestions = contentView.findViewById(R.id.rv_faq_questions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainApplication.sLastActivity, RecyclerView.VERTICAL, false);
        rvFaqQuestions.setLayoutManager(linearLayoutManager);
        // Runs on every onCreateDialog, so the FAQs are fetched again each time the dialog is
        // created.
        getFirstPageFAQ();

        itvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        Dialog dialog = new Dialog(MainApplication.sLastActivity);


        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // The title must be removed before setContentView below, since Android rejects
            // requestFeature after content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void getFirstPageFAQ() {
        // When offline, only the no-connection message is shown; the loading panel never appears.
        if (MainApplication.isConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Shows the loading panel before the blocking request; dismissProgress at the
                    // end hides it again.
                    showProgress();
                    CustomerFaqs customerFaqs = RequestWrapper.getServiceFAQs(service_id);
                    // A null response skips both branches: the list and the no-data panel stay as
                    // they were, and only the loading panel is hidden.
                    if (customerFaqs != null) {
                        if (customerFaqs.getFaqs() != null && !customerFaqs.getFaqs().isEmpty()) {
                            // Nothing is posted if sLastActivity is null at this point.
                            if (MainApplication.sLastActivity != null)
                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!customerFaqs.getFaqs().isEmpty()) {
                                                FAQListAdapter adapter = new FAQListAdapter(MainApplication.sLastActivity, customerFaqs.getFaqs());

                                                rvFaqQuestions.setAdapter(adapter);

                                            } else {
                                                rvFaqQuestions.setVisibility(View.GONE);
                                                ll_no_data_faqs.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        } else
                            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        rvFaqQuestions.setVisibility(View.GONE);
                                        ll_no_data_faqs.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                }
                            });
                    }
                    // Both Runnables go to the same UI thread queue, so the loading panel is
                    // hidden after the result has been applied.
                    dismissProgress();
                }
            }).start();
        } else
            MsgWrapper.MsgNoInternetConnection();
    }

    /**
     * Each progress helper posts through sLastActivity and does nothing when it is null.
     */
    private void showProgress() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_pb_loading_fag.setVisibility(View.VISIBLE);
                }
            });
    }

    private void dismissProgress() {
        if (MainApplication.sLastActivity != null)
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_pb_loading_fag.setVisibility(View.GONE);
                }
            });
    }
}

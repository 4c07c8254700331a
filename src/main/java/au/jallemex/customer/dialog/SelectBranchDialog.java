/*
 * Bottom sheet that loads a list of companies for the stored customer access token and lets the
 * user pick one. newInstance passes in the host activity and a callback through setData.
 * onCreateView inflates the list, then getCompaniesList fetches the companies on a background
 * thread and posts progress and adapter changes back through the activity's UI thread. Tapping a
 * row passes the chosen company to the caller's callback and closes the sheet. An empty or failed
 * fetch calls onFailed instead.
 */
package au.jallemex.customer.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompaniesResponce;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.adapter.SelectBranchAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class SelectBranchDialog extends BottomSheetDialogFragment {

    /**
     * Host activity, set only by setData; every inflation and UI-thread post goes through it, so
     * the sheet cannot work without it.
     */
    AppCompatActivity activity;
    private View view;
    private OnSelectCallBack onSelectCallBack;
    /**
     * Read once in setData from the "access_code" key of the CUSTOMER_SETTING preferences; an
     * empty string if nothing was stored.
     */
    String access_token;
    RecyclerView rv_branch;
    ProgressBar pb_loading;

    /**
     * Dependencies are handed over through setData rather than fragment arguments, so they exist
     * only on this instance.
     */
    public static BottomSheetDialogFragment newInstance(AppCompatActivity activity, OnSelectCallBack onSelectCallBack) {
        SelectBranchDialog fragment = new SelectBranchDialog();
        fragment.setData(activity, onSelectCallBack);
        return fragment;
    }

    public void setData(AppCompatActivity activity, OnSelectCallBack onSelectCallBack) {
        this.activity = activity;
        this.onSelectCallBack = onSelectCallBack;
        access_token = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("access_code", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If setData was never called on this instance, there is no activity to inflate with or
        // post through, so the sheet closes itself and returns no view.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        view = activity.getLayoutInflater().inflate(R.layout.dialog_select_branch, container, false);
        rv_branch = view.findViewById(R.id.rv_branch);
        pb_loading = view.findViewById(R.id.pb_loading);
        rv_branch.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rv_branch.setNestedScrollingEnabled(false);
        // The fetch starts only after rv_branch and pb_loading are found, because setAdapter and
        // the progress helpers write to them.
        getCompaniesList();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the adapter on the UI thread because it is called from the worker thread in
     * getCompaniesList.
     */
    private void setAdapter(ArrayList<CompaniesResult> companiesResult) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The inner callback wraps the caller's callback: a selection is forwarded (when a
                // callback was given) and then the sheet is dismissed; onFailed coming from the
                // adapter is ignored here.
                SelectBranchAdapter selectBranchAdapter = new SelectBranchAdapter(activity, companiesResult, new OnSelectCallBack() {
                    @Override
                    public void onSelect(CompaniesResult companiesResult) {
                        if (onSelectCallBack!=null)
                            onSelectCallBack.onSelect(companiesResult);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
                rv_branch.setAdapter(selectBranchAdapter);
            }
        });
    }

    private void getCompaniesList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When offline, only the no-connection message is shown; the progress bar
                    // never appears and no callback fires.
                    if (MainApplication.isConnected) {
                        showProgress();
                        CompaniesResponce companiesResponce = RequestWrapper.getCompaniesListByParent(access_token);

                        // A null response, a null list and an empty list all count as failure, so
                        // the caller's onFailed runs and no adapter is set; for example, a
                        // response with zero companies leaves the sheet with an empty list.
                        if (companiesResponce != null && companiesResponce.getCompaniesResult() != null && !companiesResponce.getCompaniesResult().isEmpty()) {
                            setAdapter(companiesResponce.getCompaniesResult());
                        } else {
                            if (onSelectCallBack!=null)
                                onSelectCallBack.onFailed();
                        }
                        // Runs after both the success branch and the empty branch, swapping the
                        // spinner back for the list.
                        dismissProgress();
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } catch (Exception e) {
                    // Any exception from the request or the checks reports failure and hides the
                    // spinner, so the sheet does not stay in its loading state.
                    if (onSelectCallBack!=null)
                        onSelectCallBack.onFailed();
                    dismissProgress();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_loading.setVisibility(View.VISIBLE);
                rv_branch.setVisibility(View.GONE);
            }
        });
    }

    private void dismissProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_loading.setVisibility(View.GONE);
                rv_branch.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * onSelect receives the tapped company; onFailed signals that no companies could be loaded or
     * the request threw.
     */
    public interface OnSelectCallBack {
        void onSelect(CompaniesResult companiesResult);

        void onFailed();
    }
}

/*
 * Bottom sheet that lists the service packages handed in by the caller and lets the user pick one
 * through SelectServicePackagesAdapter. getInstance supplies all data through setData; nothing is
 * fetched here. A skip link closes the sheet without a choice, and it is hidden when from_service
 * is true.
 */
package au.jallemex.customer.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.ServicePackage;
import au.jallemex.app.interfaces.SelectServicePackagesCallBack;
import au.jallemex.customer.adapter.SelectServicePackagesAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class SelectServicePackagesDialog extends BottomSheetDialogFragment {

    Activity activity;
    ArrayList<ServicePackage> service_packages;
    SelectServicePackagesCallBack selectServicePackagesCallBack;
    /**
     * When true, the skip link is hidden in onCreateView; when false, it is shown.
     */
    private boolean from_service;

    public static BottomSheetDialogFragment getInstance(Activity activity, boolean from_service, ArrayList<ServicePackage> service_packages, SelectServicePackagesCallBack callback) {
        SelectServicePackagesDialog dialog = new SelectServicePackagesDialog();
        dialog.setData(activity, from_service, service_packages, callback);
        return dialog;
    }

    public void setData(Activity activity, boolean from_service, ArrayList<ServicePackage> service_packages, SelectServicePackagesCallBack selectServicePackagesCallBack) {
        this.activity = activity;
        this.service_packages = service_packages;
        this.selectServicePackagesCallBack = selectServicePackagesCallBack;
        this.from_service = from_service;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If setData has not run, there is no activity, package list or callback, so the sheet
        // closes and returns no view.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_select_service_packages, container, false);
        RecyclerView rv_service_packages = view.findViewById(R.id.rv_service_packages);
        TextView tv_skip = view.findViewById(R.id.tv_skip);

        if (from_service) {
            tv_skip.setVisibility(View.GONE);
        } else {
            tv_skip.setVisibility(View.VISIBLE);
        }
        rv_service_packages.setLayoutManager(new LinearLayoutManager(activity));
        rv_service_packages.setNestedScrollingEnabled(false);
        // The adapter receives the caller's callback and this dialog, so the adapter decides what
        // happens when a package is picked.
        rv_service_packages.setAdapter(new SelectServicePackagesAdapter(service_packages, activity, selectServicePackagesCallBack, SelectServicePackagesDialog.this));

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip closes the sheet without calling the callback.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

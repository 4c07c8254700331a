/*
 * Shows a list of service packages by name and hands the tapped package back to the caller. The
 * caller supplies the list, the activity used to inflate rows, a callback and the dialog that
 * hosts the list. A tap on a row's whole view calls the callback's onSuccess with that row's
 * package and then dismisses the dialog, so picking and closing happen together.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.ServicePackage;
import au.jallemex.app.interfaces.SelectServicePackagesCallBack;
import au.jallemex.customer.dialog.SelectServicePackagesDialog;

import java.util.ArrayList;

public class SelectServicePackagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<ServicePackage> servicePackages;
    Activity activity;
    SelectServicePackagesCallBack selectServicePackagesCallBack;
    SelectServicePackagesDialog selectServicePackagesDialog;

    /**
     * The list is kept as given, not copied, so the row count follows later changes to it once the
     * adapter is notified. The dialog passed here is the one closed after a pick.
     */
    public SelectServicePackagesAdapter(ArrayList<ServicePackage> servicePackages, Activity activity, SelectServicePackagesCallBack selectServicePackagesCallBack, SelectServicePackagesDialog selectServicePackagesDialog) {
        this.servicePackages = servicePackages;
        this.activity = activity;
        this.selectServicePackagesCallBack=selectServicePackagesCallBack;
        this.selectServicePackagesDialog=selectServicePackagesDialog;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.item_select_service_packages, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        // The position comes from the holder rather than from i, and the click listener captures
        // the package read for this bind.
        int position = holder.getAdapterPosition();
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ServicePackage servicePackage=servicePackages.get(position);
        itemViewHolder.tv_package_name.setText(servicePackage.getService_package_name());
        itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, a tap does nothing and the dialog stays open, because the
                // dismiss sits inside this check.
                if (selectServicePackagesCallBack!=null){
                    selectServicePackagesCallBack.onSuccess(servicePackage);
                    // dismissAllowingStateLoss lets the dialog close even after its state was
                    // saved, where a plain dismiss would throw.
                    selectServicePackagesDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicePackages.size();
    }


    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tv_package_name;
        ViewGroup ll_select_package;

        private ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv_package_name = itemView.findViewById(R.id.tv_package_name);
            ll_select_package = itemView.findViewById(R.id.ll_select_package);

        }
    }
}

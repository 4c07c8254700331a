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

/**
 * The packages of a service with what each holds (how many bookings, how often); a tap hands the
 * package to the callback and closes the dialog.
 */
public class ServicePackageDetailsAdapter extends RecyclerView.Adapter<ServicePackageDetailsAdapter.ViewHolder> {
    private final ArrayList<ServicePackage> servicePackages;
    private final Activity activity;
    private final SelectServicePackagesCallBack callBack;
    private final SelectServicePackagesDialog dialog;

    public ServicePackageDetailsAdapter(ArrayList<ServicePackage> servicePackages, Activity activity, SelectServicePackagesCallBack callBack, SelectServicePackagesDialog dialog) {
        this.servicePackages = servicePackages;
        this.activity = activity;
        this.callBack = callBack;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_select_service_packages, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ServicePackage servicePackage = servicePackages.get(position);
        holder.tv_package_name.setText(servicePackage.getService_package_name());
        holder.tv_package_details.setText(activity.getString(R.string.package_details, servicePackage.getNumber(),
                servicePackage.getFrequency(), servicePackage.getFrequency_duration()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onSuccess(servicePackage);
                }
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicePackages == null ? 0 : servicePackages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_package_name, tv_package_details;

        ViewHolder(View view) {
            super(view);
            tv_package_name = view.findViewById(R.id.tv_package_name);
            tv_package_details = view.findViewById(R.id.tv_package_details);
        }
    }
}

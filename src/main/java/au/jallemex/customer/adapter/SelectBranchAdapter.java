/*
 * Lists CompaniesResult branches by business name and reports the tapped branch through
 * onSelectCallBack, which may be null. The login mode is read from shared preferences at tap time.
 * If the customer is logged in as an account or for a booking and the branch belongs to a
 * different customer id, the selection is deferred: SwitchAccountDialog is shown first. In that
 * case onSelect fires only from the dialog's success callback, followed by a snackbar with the
 * result. Every other tap reports the branch at once.
 */
package au.jallemex.customer.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.app.Constants;
import au.jallemex.customer.dialog.SelectBranchDialog;
import au.jallemex.customer.dialog.SwitchAccountDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

import java.util.ArrayList;

public class SelectBranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    AppCompatActivity activity;
    ArrayList<CompaniesResult> companies;
    /**
     * May be null; each call on it is checked first.
     */
    SelectBranchDialog.OnSelectCallBack onSelectCallBack;

    public SelectBranchAdapter(AppCompatActivity activity, ArrayList<CompaniesResult> companies, SelectBranchDialog.OnSelectCallBack onSelectCallBack) {
        this.activity = activity;
        this.companies = companies;
        this.onSelectCallBack = onSelectCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectBranchAdapter.DetailsViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_select_branch, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The company is read here and captured by the listener, so a tap reports the branch that
        // was bound, even if positions shift later.
        int pos = holder.getAbsoluteAdapterPosition();
        SelectBranchAdapter.DetailsViewHolder mHolder = (SelectBranchAdapter.DetailsViewHolder) holder;
        CompaniesResult company = companies.get(pos);
        mHolder.tv_branch_name.setText(company.getCompany_business_name());

        mHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSharedPreferenceCustomerLoginAsAccount = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(activity);
                boolean isSharedPreferenceCustomerIsLoginAsBooking = CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsBooking(activity);
                // A missing id reads as 0. Example: with a stored id of 12, a branch whose
                // customer id is 15 goes through the switch dialog, while one with 12 is selected
                // directly.
                int customer_id = activity.getSharedPreferences("CUSTOMER_SETTING", 0).getInt("customer_id", 0);
                if (isSharedPreferenceCustomerLoginAsAccount || isSharedPreferenceCustomerIsLoginAsBooking) {
                    // a branch of another customer account needs a session switch first
                    if (company.getCustomer_id() != customer_id) {
                        Log.i("ssssssssssssssss", "onClick: " + Constants.COMPANY_ID + "----" + company.getCompany_id());
                        try {

                            // The dialog gets the branch's customer id, its company id as text and
                            // its business name.
                            DialogFragment customerSwitchAccountDialog = SwitchAccountDialog.newInstance(activity, company.getCustomer_id(), String.valueOf(company.getCompany_id()), company.getCompany_business_name(), new SwitchAccountDialog.OnSuccessCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    if (onSelectCallBack != null) {
                                        onSelectCallBack.onSelect(company);
                                    }
                                    try {
                                        // The snackbar is anchored to the tapped row; a failure
                                        // here is only logged, after onSelect has already run.
                                        MsgWrapper.showSnackBar(v, activity.getString(R.string.success_switch_session) + " " + result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            // No dialog is shown while the activity is finishing, and the tap then
                            // has no effect.
                            if (!activity.isFinishing()) {
                                FragmentManager fm = activity.getSupportFragmentManager();
                                Fragment oldFragmentDialog = fm.findFragmentByTag("SwitchAccountDialog");
                                // An open switch dialog under this tag blocks a second one, for
                                // example after a double tap.
                                if (oldFragmentDialog != null && oldFragmentDialog.isAdded()) {
                                    return;
                                }
                                if (oldFragmentDialog == null && !customerSwitchAccountDialog.isAdded() && !customerSwitchAccountDialog.isVisible()) {
                                    fm.executePendingTransactions();
                                    customerSwitchAccountDialog.show(fm, "SwitchAccountDialog");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (onSelectCallBack != null) {
                            onSelectCallBack.onSelect(company);
                        }
                    }

                } else {
                    // When neither login flag is set, the ids are not compared at all.
                    if (onSelectCallBack != null) {
                        onSelectCallBack.onSelect(company);
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return companies.size();
    }

    /**
     * Holds the row root, whose tap selects the branch, and the text that shows its name.
     */
    private class DetailsViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private View view_divider;
        private TextView tv_branch_name;

        private DetailsViewHolder(View view) {
            super(view);
            this.view = view;
            tv_branch_name = (TextView) view.findViewById(R.id.tv_branch_name);
            view_divider = (View) view.findViewById(R.id.view_divider);
        }
    }
}

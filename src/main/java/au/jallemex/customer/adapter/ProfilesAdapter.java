/*
 * Shows one row per business profile id, each labelled with the same business-profile string.
 * Tapping a row opens CustomerPersonalBusinessProfileActivity in edit mode for that id, using the
 * REQUEST_EDIT_BUSINESS_PROFILE request code. The result therefore comes back to the hosting
 * activity's onActivityResult. The tapped row is disabled right away; when offline, it is
 * re-enabled and a no-internet message is shown instead.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.CustomerPersonalBusinessProfileActivity;
import au.jallemex.customer.utils.CustomerUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and static so the host activity can match this request code when the edit screen
     * returns.
     */
    public static int REQUEST_EDIT_BUSINESS_PROFILE = 666;
    private ArrayList<Integer> profiles;
    Activity activity;

    public ProfilesAdapter(ArrayList<Integer> profiles, Activity mActivity) {
        this.profiles = profiles;
        this.activity = mActivity;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.customer_item_profiles, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {

        // The position is captured at bind time and used later by the click handler to pick the
        // profile id.
        final int pos = (int) holder.getAbsoluteAdapterPosition();
        final ItemViewHolder mHolder = (ItemViewHolder) holder;


        mHolder.tv_profile_name.setText(activity.getString(R.string.business_profile));


        mHolder.rl_add_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the connectivity check stops a second tap from starting another
                // activity while this one is handled.
                mHolder.rl_add_profile.setEnabled(false);
                if (MainApplication.isConnected) {


                    final Intent business_profile_intent_edit = new Intent(activity, CustomerPersonalBusinessProfileActivity.class);
                    business_profile_intent_edit.putExtra("isEditBusinessProfile", true);
                    // The Integer id is put as a Serializable extra under "business_profile_id",
                    // next to the "isEditBusinessProfile" flag the edit screen reads.
                    business_profile_intent_edit.putExtra("business_profile_id", (Serializable) profiles.get(pos));
                    activity.startActivityForResult(business_profile_intent_edit, REQUEST_EDIT_BUSINESS_PROFILE);
                    CustomerUtils.enableClick(mHolder.rl_add_profile);

                } else {
                    mHolder.rl_add_profile.setEnabled(true);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Field initializers run after super(itemView), so itemView is already set when these views
     * are looked up.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_profile_name = (TextView) itemView.findViewById(R.id.tv_profile_name);
        RelativeLayout rl_add_profile = (RelativeLayout) itemView.findViewById(R.id.rl_add_profile);

        private ItemViewHolder(View itemView) {
            super(itemView);
        }
    }


}

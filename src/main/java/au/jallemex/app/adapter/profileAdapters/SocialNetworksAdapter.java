/*
 * Lists the profile's social networks, one two-line row each, read by position from the list
 * passed in. Rows become tappable only when the hosting activity implements OnSocialNetworkClick,
 * and the adapter then reports the tapped network to it. Otherwise the rows are for display only.
 */
package au.jallemex.app.adapter.profileAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.api.respone.profile.ProfileResponse;

import java.util.ArrayList;

/**
 * The field worker's social networks on the profile: the network's name over its link.
 */
public class SocialNetworksAdapter extends RecyclerView.Adapter<SocialNetworksAdapter.SocialNetworkViewHolder> {

    private final ArrayList<ProfileResponse.SocialNetwork> socialNetworks;
    /**
     * The activity inflates the rows and, when it implements OnSocialNetworkClick, also receives
     * the taps.
     */
    private final Activity activity;

    /** Told of a tapped row, when the activity edits the networks. */
    public interface OnSocialNetworkClick {
        void onSocialNetworkClick(ProfileResponse.SocialNetwork socialNetwork);
    }

    public SocialNetworksAdapter(ArrayList<ProfileResponse.SocialNetwork> socialNetworks, Activity activity) {
        this.socialNetworks = socialNetworks;
        this.activity = activity;
    }

    @Override
    public SocialNetworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_social_network, parent, false);
        return new SocialNetworkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SocialNetworkViewHolder holder, int position) {
        ProfileResponse.SocialNetwork socialNetwork = socialNetworks.get(position);
        holder.tv_social_network_name.setText(socialNetwork.getName());
        holder.tv_social_network_url.setText(socialNetwork.getUrl());
        // The activity field is final, so this test gives the same answer for every row: either
        // all rows get a listener or none do.
        if (activity instanceof OnSocialNetworkClick) {
            // The listener captures the network bound at this moment. Binding again replaces the
            // listener, so a recycled row reports the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OnSocialNetworkClick) activity).onSocialNetworkClick(socialNetwork);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return socialNetworks.size();
    }

    /**
     * Finds the two text views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class SocialNetworkViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_social_network_name, tv_social_network_url;

        SocialNetworkViewHolder(View itemView) {
            super(itemView);
            tv_social_network_name = itemView.findViewById(R.id.tv_social_network_name);
            tv_social_network_url = itemView.findViewById(R.id.tv_social_network_url);
        }
    }
}

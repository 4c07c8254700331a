package au.jallemex.app.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.adapter.profileAdapters.SocialNetworksAdapter;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.singleton.ProfileSignelton;

/**
 * The field worker's social networks, as held in the profile.
 */
public class AddEditSocialNetworksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_social_networks);
        setTitle(R.string.profile_social_networks);
        RecyclerView rv_social_networks = findViewById(R.id.rv_social_networks);
        TextView tv_no_social_networks = findViewById(R.id.tv_no_social_networks);
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        if (profileResponse != null && profileResponse.getSocial_networks() != null && !profileResponse.getSocial_networks().isEmpty()) {
            rv_social_networks.setLayoutManager(new LinearLayoutManager(this));
            rv_social_networks.setAdapter(new SocialNetworksAdapter(profileResponse.getSocial_networks(), this));
            tv_no_social_networks.setVisibility(View.GONE);
        }
    }
}

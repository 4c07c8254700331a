package au.jallemex.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.fragment.profilefragments.MainProfileFragment;
import au.jallemex.app.interfaces.CallbackRefreshProfile;
import au.jallemex.app.singleton.ProfileSignelton;

import com.squareup.picasso.Picasso;

/**
 * The field worker's profile: avatar, name and how complete the profile is above
 * MainProfileFragment. The profile is loaded again when the screen opens, and the results of the
 * editors the fragment starts through this activity are handed on to the fragment.
 */
public class ProfileActivity extends BaseActivity implements CallbackRefreshProfile {

    /** While false, MainProfileFragment keeps its page pinned to the top. */
    public static boolean shouldScroll = true;

    private MainProfileFragment mainProfileFragment;
    private ImageView iv_avatar;
    private TextView tv_display_name, tv_profile_completeness;
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.profile_title);
        // The fragment resolves its colours and runs its UI work through sLastActivity.
        MainApplication.sLastActivity = this;
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_display_name = findViewById(R.id.tv_display_name);
        tv_profile_completeness = findViewById(R.id.tv_profile_completeness);

        if (MainApplication.getLoginUser() != null) {
            tv_display_name.setText(MainApplication.getLoginUser().getUsername());
            RefreshProfile(MainApplication.getLoginUser().getAvatar());
        }
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        if (profileResponse != null && profileResponse.getUserProfileObject() != null)
            RefreshCompleteness(profileResponse.getUserProfileObject().getProfileCompleteness());

        mainProfileFragment = new MainProfileFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_profile, mainProfileFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!loaded) {
            loaded = true;
            mainProfileFragment.updatedData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mainProfileFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void RefreshProfile(String avatar) {
        // Without an avatar the layout's placeholder stays.
        String link = Utils.getLink(RequestWrapper.PROTOCOL_PATH, avatar);
        if (link != null)
            Picasso.get().load(link).into(iv_avatar);
    }

    @Override
    public void RefreshCompleteness(int profileCompleteness) {
        tv_profile_completeness.setText(getString(R.string.profile_completeness, profileCompleteness));
    }
}

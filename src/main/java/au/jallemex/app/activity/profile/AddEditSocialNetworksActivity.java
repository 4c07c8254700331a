/*
 * Lists the held profile's social networks from ProfileSignelton and shares one form for adding,
 * editing and deleting them. Tapping a list row sets editing, fills the form and shows the delete
 * button, and save then posts with that row's id; without one it adds a network. Save and delete
 * each call the server on a worker thread and hand the outcome to done(). done() refreshes the
 * held profile before the UI thread closes the screen or shows the server's message.
 */
package au.jallemex.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.adapter.profileAdapters.SocialNetworksAdapter;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.profile.AddSocialNetworksResponse;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.singleton.ProfileSignelton;

import okhttp3.FormBody;

/**
 * The field worker's social networks: the form adds one, or edits or deletes the one tapped in the
 * list. On success the held profile's networks are read again from the server and the screen closes
 * with the server's message under "msg", so that the profile redraws them.
 */
public class AddEditSocialNetworksActivity extends BaseActivity implements SocialNetworksAdapter.OnSocialNetworkClick {
    private EditText ed_name, ed_url;
    private TextView tv_save, tv_delete;
    private ProgressBar pb_loading;
    /** The network being edited, or null when one is added. */
    private ProfileResponse.SocialNetwork editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_social_networks);
        setTitle(R.string.profile_social_networks);
        ed_name = findViewById(R.id.ed_name);
        ed_url = findViewById(R.id.ed_url);
        tv_save = findViewById(R.id.tv_save);
        tv_delete = findViewById(R.id.tv_delete);
        pb_loading = findViewById(R.id.pb_loading);
        RecyclerView rv_social_networks = findViewById(R.id.rv_social_networks);
        ProfileResponse profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        // The list and its adapter are set only when the held profile has at least one network;
        // otherwise the empty-list text stays visible.
        if (profileResponse != null && profileResponse.getSocial_networks() != null && !profileResponse.getSocial_networks().isEmpty()) {
            rv_social_networks.setLayoutManager(new LinearLayoutManager(this));
            rv_social_networks.setAdapter(new SocialNetworksAdapter(profileResponse.getSocial_networks(), this));
            findViewById(R.id.tv_no_social_networks).setVisibility(View.GONE);
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    @Override
    public void onSocialNetworkClick(ProfileResponse.SocialNetwork socialNetwork) {
        // editing stays set until the screen closes, so a later save updates this network rather
        // than adding one.
        editing = socialNetwork;
        ed_name.setText(socialNetwork.getName());
        ed_url.setText(socialNetwork.getUrl());
        tv_delete.setVisibility(View.VISIBLE);
    }

    private void save() {
        final String name = ed_name.getText().toString().trim();
        final String url = ed_url.getText().toString().trim();
        // The name is required, and the URL must match Patterns.WEB_URL, so an empty URL fails
        // too.
        if (name.isEmpty()) {
            ed_name.setError(getString(R.string.field_is_required));
            return;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            ed_url.setError(getString(R.string.profile_social_network_invalid_url));
            return;
        }
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // editing is read on the worker thread. When it is set, the added id makes the
                // request an edit.
                FormBody.Builder builder = new FormBody.Builder().add("name", name).add("url", url);
                if (editing != null) {
                    builder.add("id", "" + editing.getId());
                }
                AddSocialNetworksResponse response = RequestWrapper.addEditSocialNetworks(builder);
                done(response != null && response.getType() == Utils.MessageType.success, response == null ? null : response.getMsg());
            }
        }).start();
    }

    private void delete() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        // Delete also shows the progress ring in the save button's place.
        MsgWrapper.showRingProgress(pb_loading, tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // editing is set by this point: onSocialNetworkClick is the only place in this
                // class that makes tv_delete visible, and it sets editing first.
                MsgTypeResponse response = RequestWrapper.deleteSocialNetworks(editing.getId());
                done(response != null && response.getType() == Utils.MessageType.success, response == null ? null : response.getMsg());
            }
        }).start();
    }

    /** Runs on the worker thread: after a change, the held networks are read again and the screen closes. */
    private void done(final boolean success, final String msg) {
        if (success) {
            // A second request fetches the whole profile. Its failure does not undo the change,
            // which the screen still reports as a success.
            ProfileResponse fresh = RequestWrapper.getProfileData();
            ProfileResponse held = ProfileSignelton.INSTANCE.getProfileResponse();
            if (fresh != null && held != null && held.getSocial_networks() != null && fresh.getSocial_networks() != null) {
                // The held list is cleared and refilled in place, so any holder of that list
                // object, such as the adapter given it in onCreate, sees the new entries. If the
                // held profile or either list is missing, the fresh profile replaces the held one
                // instead.
                held.getSocial_networks().clear();
                held.getSocial_networks().addAll(fresh.getSocial_networks());
            } else if (fresh != null) {
                ProfileSignelton.INSTANCE.setProfileResponse(fresh);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ring is dismissed on the UI thread for both outcomes. A failure with no
                // server message leaves the form unchanged and shows nothing.
                MsgWrapper.dismissRingProgress(pb_loading, tv_save);
                if (success) {
                    setResult(RESULT_OK, new Intent().putExtra("msg", msg));
                    finish();
                } else if (msg != null) {
                    MsgWrapper.showSnackBar(tv_save, msg);
                }
            }
        });
    }
}

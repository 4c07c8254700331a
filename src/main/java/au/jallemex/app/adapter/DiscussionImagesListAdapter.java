/*
 * A RecyclerView adapter that binds each address in avatars to one square ImageView, loaded with
 * Picasso. The size comes from a dimension resource chosen by small. It is set both on the view's
 * layout params and in Picasso's resize at bind time, so both constructors share one item layout.
 */
package au.jallemex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Row of the avatars of the people in a discussion (or of a visit's workers); each item is an
 * avatar address. small gives the smaller avatars of the customer's visit rows.
 */
public class DiscussionImagesListAdapter extends RecyclerView.Adapter<DiscussionImagesListAdapter.AvatarHolder> {

    private final List<String> avatars;
    private final Context context;
    private final boolean small;

    /**
     * Uses the larger avatar size.
     */
    public DiscussionImagesListAdapter(List<String> avatars, Context context) {
        this(avatars, context, false);
    }

    public DiscussionImagesListAdapter(List<String> avatars, Context context, boolean small) {
        this.avatars = avatars;
        this.context = context;
        this.small = small;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.item_discussion_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        // Set on each bind, because recycled holders would otherwise keep their earlier size.
        int size = context.getResources().getDimensionPixelSize(small ? R.dimen.discussion_avatar_small : R.dimen.discussion_avatar);
        holder.avatar.getLayoutParams().width = size;
        holder.avatar.getLayoutParams().height = size;
        // Built from PROTOCOL_PATH plus SITE, whereas ProfileActivity passes PROTOCOL_PATH alone.
        // A null link shows the plain light gray fill.
        String link = Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE, avatars.get(position));
        // resize followed by centerCrop fills the square without stretching; light gray covers
        // both the loading and the failed states.
        if (link != null)
            Picasso.get().load(link).placeholder(R.color.light_gray).error(R.color.light_gray).resize(size, size).centerCrop().into(holder.avatar);
        else
            holder.avatar.setImageResource(R.color.light_gray);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the row shows no items.
        return avatars != null ? avatars.size() : 0;
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;

        AvatarHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_avatar);
        }
    }
}

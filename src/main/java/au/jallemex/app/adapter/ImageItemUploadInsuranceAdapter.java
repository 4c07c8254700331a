package au.jallemex.app.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.activity.DiscussionBookingActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the photos chosen for the next message, each with a remove button; each item is the
 * photo file's path or "file://" address. A removed photo is also dropped from the screen's own list of chosen photos,
 * so that the next capture does not bring it back.
 */
public class ImageItemUploadInsuranceAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<String> paths;

    public ImageItemUploadInsuranceAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths != null ? paths : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_grid, parent, false);
        ImageView photo = view.findViewById(R.id.iv_photo);
        TextView remove = view.findViewById(R.id.tv_remove);
        final String path = paths.get(position);
        Picasso.get().load(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path)).resize(160, 160).centerCrop().into(photo);
        remove.setVisibility(View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paths.remove(path);
                if (activity instanceof DiscussionBookingActivity)
                    ((DiscussionBookingActivity) activity).imagePaths.remove(path);
                else if (activity instanceof ComplaintMessagesActivity)
                    ((ComplaintMessagesActivity) activity).imagePaths.remove(path);
                if (paths.isEmpty())
                    parent.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}

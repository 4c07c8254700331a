package au.jallemex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of the photo thumbnails that come with a notification or a discussion message; each item
 * is the photo's address (a server path, a full URL or a "file://" path).
 */
public class NotificationPhotoViewAdapter extends BaseAdapter {

    private final ArrayList<String> thumbnails;

    public NotificationPhotoViewAdapter(ArrayList<String> thumbnails) {
        // A null list becomes an empty grid.
        this.thumbnails = thumbnails != null ? thumbnails : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return thumbnails.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbnails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_grid, parent, false);
        ImageView photo = view.findViewById(R.id.iv_photo);
        String path = thumbnails.get(position);
        if (path != null && !path.startsWith("file://"))
            path = Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE, path);
        // A null path, or a null link from getLink, means nothing is loaded into the image.
        if (path != null)
            Picasso.get().load(path).resize(160, 160).centerCrop().placeholder(R.color.light_gray).into(photo);
        return view;
    }
}

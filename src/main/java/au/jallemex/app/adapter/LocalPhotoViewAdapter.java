/*
 * Shows each photo path as a 160 by 160 centre-cropped thumbnail loaded by Picasso. The list
 * passed in is kept as it is, not copied, and is shared with subclasses, which may change it and
 * then call notifyDataSetChanged.
 */
package au.jallemex.app.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.jallemex.app.R;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of photo files on the device, such as those of a message still being sent; each item is
 * the file's path or "file://" address.
 */
public class LocalPhotoViewAdapter extends BaseAdapter {

    /**
     * Protected so subclasses can remove photos from the same list the grid shows.
     */
    protected final ArrayList<String> paths;

    public LocalPhotoViewAdapter(ArrayList<String> paths) {
        // A null list becomes an empty grid.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_grid, parent, false);
        ImageView photo = view.findViewById(R.id.iv_photo);
        String path = paths.get(position);
        Picasso.get().load(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path)).resize(160, 160).centerCrop().into(photo);
        return view;
    }
}

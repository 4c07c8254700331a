package au.jallemex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import au.jallemex.app.R;

import java.util.ArrayList;

/**
 * Grid of the photos chosen for the next message, each with a remove button; each item is the
 * photo file's path or "file://" address. The screen reads the staged photos back from this grid,
 * so a removed photo is neither posted nor staged again by the next capture.
 */
public class ImageItemUploadInsuranceAdapter extends LocalPhotoViewAdapter {

    public ImageItemUploadInsuranceAdapter(Activity activity, ArrayList<String> paths) {
        super(paths);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View remove = view.findViewById(R.id.tv_remove);
        final String path = paths.get(position);
        remove.setVisibility(View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paths.remove(path);
                if (paths.isEmpty())
                    parent.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}

package au.jallemex.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import au.jallemex.app.R;
import au.jallemex.app.activity.ComplaintMessagesActivity;
import au.jallemex.app.activity.DiscussionBookingActivity;

import java.util.ArrayList;

/**
 * Grid of the photos chosen for the next message, each with a remove button; each item is the
 * photo file's path or "file://" address. A removed photo is also dropped from the screen's own list of chosen photos,
 * so that the next capture does not bring it back.
 */
public class ImageItemUploadInsuranceAdapter extends LocalPhotoViewAdapter {

    private final Activity activity;

    public ImageItemUploadInsuranceAdapter(Activity activity, ArrayList<String> paths) {
        super(paths);
        this.activity = activity;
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

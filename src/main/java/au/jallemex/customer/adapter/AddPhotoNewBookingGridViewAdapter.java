/*
 * Builds the photo grid for a new booking, driven by CustomerInstructionsFragment. Each cell loads
 * its image with Picasso: on Android 10 and later from the stored path string, on older versions
 * from a File built from that path. A mark icon appears only on images that are neither uploaded
 * nor tied to a service. Tapping a photo opens FullImageNewBookingActivity with that image's
 * details, started from the fragment with request code 123 so the fragment receives the result.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.octopuspro.app.R;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.FullImageNewBookingActivity;
import au.jallemex.customer.db.ImagesNewBooking;
import au.jallemex.customer.fragment.CustomerInstructionsFragment;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AddPhotoNewBookingGridViewAdapter extends BaseAdapter {
    /**
     * Despite its name, this holds a fragment, not a Context. It supplies the host activity for
     * the Intent and starts the viewer for a result.
     */
    private CustomerInstructionsFragment mContext;
    private ArrayList<ImagesNewBooking> imagesNewBookings;
    /**
     * Request code sent with the full-image screen. The fragment's result handling can match on
     * this value.
     */
    private final int REQUEST_INSTRUCTION = 123;
    private LayoutInflater inflater;

    public AddPhotoNewBookingGridViewAdapter(CustomerInstructionsFragment mContext, ArrayList<ImagesNewBooking> imagesNewBookings) {
        this.imagesNewBookings = imagesNewBookings;
        this.mContext = mContext;
        // The inflater comes from MainApplication.sLastActivity, not from the fragment, so that
        // static must already point to an activity when the adapter is built.
        inflater = (LayoutInflater) MainApplication.sLastActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return imagesNewBookings.size();
    }

    public Object getItem(int i) {
        return imagesNewBookings.get(i);
    }

    public long getItemId(int i) {
        return i;
    }


    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view and view tags are not used. Every call inflates a new cell and fills a
        // holder that lives only for this call.
        final ViewHolder holder = new ViewHolder();
        // With a null parent, the layout_* attributes on the XML root are not applied to the cell.
        view = inflater.inflate(R.layout.item_images, null);

        holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        holder.iv_mark = (ImageView) view.findViewById(R.id.iv_mark);
        // On Q and above the path string goes straight to Picasso. Below Q it is wrapped in a File
        // first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            Picasso.get()
                    .load(imagesNewBookings.get(i).getImage_Path())
                    .into(holder.iv_photo);
        }else {
            File file = new File(imagesNewBookings.get(i).getImage_Path());
            Picasso.get()
                    .load(file)
                    .into(holder.iv_photo);
        }
        // The mark shows only when is_upload() is false and service id is null. Either condition
        // alone hides it.
        if (imagesNewBookings.get(i).is_upload() || imagesNewBookings.get(i).getService_id() != null) {
            holder.iv_mark.setVisibility(View.GONE);
        } else {
            holder.iv_mark.setVisibility(View.VISIBLE);
        }

        holder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext.getActivity(), FullImageNewBookingActivity.class);
                // Sends the tapped index and the list size at click time, so the viewer knows the
                // image's position, for example 2 of 5.
                intent.putExtra("img_num", i);
                intent.putExtra("total_img", imagesNewBookings.size());

                // Calls toString() on the stored URI, so every image needs a non-null URI before
                // it can be tapped.
                intent.putExtra("img_URI", imagesNewBookings.get(i).getImage_uri().toString());
                intent.putExtra("img_path",imagesNewBookings.get(i).getImage_Path());
                intent.putExtra("img_comment", imagesNewBookings.get(i).getComment());
                intent.putExtra("img_type_name", imagesNewBookings.get(i).getType_name());
                intent.putExtra("img_service_name", imagesNewBookings.get(i).getServices_name());
                intent.putExtra("is_upload", imagesNewBookings.get(i).is_upload());


                // Starting through the fragment rather than its activity sends onActivityResult to
                // the fragment.
                mContext.startActivityForResult(intent, REQUEST_INSTRUCTION);
            }
        });
        return view;
    }


    public class ViewHolder {
        ImageView iv_photo;
        ImageView iv_mark;
    }

}

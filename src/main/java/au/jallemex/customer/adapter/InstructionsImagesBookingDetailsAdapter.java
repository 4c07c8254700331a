/*
 * Binds each Image of a booking to a thumbnail row. The path rules are left to
 * UpdateBookingQuestionsPhotoAdapter.load, so this screen and the question screens resolve photo
 * paths the same way.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Image;

import java.util.List;

/**
 * The photos of a booking on its details screen: those on the server by their thumbnail, those
 * just added on the device by their file.
 */
public class InstructionsImagesBookingDetailsAdapter extends RecyclerView.Adapter<InstructionsImagesBookingDetailsAdapter.ViewHolder> {
    private final List<Image> images;
    private final Activity activity;

    public InstructionsImagesBookingDetailsAdapter(List<Image> images, Activity activity, Booking booking) {
        this.images = images;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_instruction_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Image image = images.get(position);
        // isIslocal selects the device path; otherwise the thumbnail path is used. load fetches a
        // path from the server file location when it is neither an address nor an existing file,
        // and shows default_photo for a null or empty path.
        UpdateBookingQuestionsPhotoAdapter.load(image.isIslocal() ? image.getImagePath() : image.getThumbnailPath(), holder.iv_photo);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;

        ViewHolder(View view) {
            super(view);
            iv_photo = view.findViewById(R.id.iv_photo);
        }
    }
}

/*
 * Shows each string of a question's photo list as a thumbnail through the static load.
 * InstructionsImagesBookingDetailsAdapter also calls load, so both resolve photo paths with the
 * same checks in the same order.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos already attached to a question's answer, as thumbnails.
 */
public class UpdateBookingQuestionsPhotoAdapter extends RecyclerView.Adapter<UpdateBookingQuestionsPhotoAdapter.ViewHolder> {
    private final ArrayList<String> photos;
    private final Context context;

    public UpdateBookingQuestionsPhotoAdapter(ArrayList<String> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }

    /** Loads a photo given as an address ("http:", "file:", "content:"), a server path or a file path. */
    static void load(String path, ImageView into) {
        if (path == null || path.isEmpty()) {
            // Set directly, with no Picasso request, so a null or empty path shows default_photo
            // at once.
            into.setImageResource(R.drawable.default_photo);
        } else if (path.contains(":")) {
            Picasso.get().load(path).placeholder(R.drawable.default_photo).into(into);
        } else if (new File(path).exists()) {
            Picasso.get().load(new File(path)).placeholder(R.drawable.default_photo).into(into);
        } else {
            // Reached only for a path with no colon and no file on disk; for example,
            // "uploads/a.jpg" is joined to RequestWrapper.FILE_PATH by Utils.getLink and fetched
            // from the server.
            Picasso.get().load(Utils.getLink(RequestWrapper.FILE_PATH, path)).placeholder(R.drawable.default_photo).into(into);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_instruction_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        load(photos.get(position), holder.iv_photo);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;

        ViewHolder(View view) {
            super(view);
            iv_photo = view.findViewById(R.id.iv_photo);
        }
    }
}

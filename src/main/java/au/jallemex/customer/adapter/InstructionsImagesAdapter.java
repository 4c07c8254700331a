/*
 * Shows each entry of a list of image paths as a thumbnail row. For each path it picks between
 * loading it as an address and loading it as a file. The list is the caller's own instance, not a
 * copy, so later changes to it appear once the adapter is notified.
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

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of the photos taken for the booking's instructions, from their local paths (a plain
 * path or a "file:" / "content:" address).
 */
public class InstructionsImagesAdapter extends RecyclerView.Adapter<InstructionsImagesAdapter.ViewHolder> {
    private final ArrayList<String> imagePaths;
    private final Activity activity;

    public InstructionsImagesAdapter(ArrayList<String> imagePaths, Activity activity) {
        this.imagePaths = imagePaths;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_instruction_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = imagePaths.get(position);
        if (path.contains(":")) {
            Picasso.get().load(path).placeholder(R.drawable.ic_services).into(holder.iv_photo);
        } else {
            Picasso.get().load(new File(path)).placeholder(R.drawable.ic_services).into(holder.iv_photo);
        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_photo;

        ViewHolder(View view) {
            super(view);
            iv_photo = view.findViewById(R.id.iv_photo);
        }
    }
}

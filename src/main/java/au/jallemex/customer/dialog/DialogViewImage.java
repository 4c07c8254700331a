/*
 * Shows a title-less, full-screen dialog with a ViewPager that pages through the string list from
 * the arguments, one page for each entry. The adapter builds pages only as they are needed.
 * Entries at indices below videoListSize become WebViews that embed a video player iframe for that
 * id. The remaining entries become ImageViews that Picasso loads, either from a path joined to the
 * site base or from the entry used as a whole address. The pager opens at the given position, and
 * the close label dismisses the dialog.
 */
package au.jallemex.customer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen pages of images (and videos) opened at one of them. Arguments: "fullSizeImages",
 * "position", "videoListSize" (how many of the first entries are video ids) and "URL_TYPE" (0:
 * paths on the company's site, 1: whole addresses).
 */
public class DialogViewImage extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments are treated as an empty bundle, so every lookup below falls back to
        // its default instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A missing list becomes an empty one, so getCount returns 0 and the dialog shows no pages
        // rather than failing.
        final ArrayList<String> images = args.getStringArrayList("fullSizeImages") != null ? args.getStringArrayList("fullSizeImages") : new ArrayList<String>();
        // The default of 0 means every entry is treated as an image.
        final int videoListSize = args.getInt("videoListSize", 0);
        final int urlType = args.getInt("URL_TYPE", 0);

        View view = View.inflate(getActivity(), R.layout.dialog_view_image, null);
        ViewPager vp_images = view.findViewById(R.id.vp_images);
        vp_images.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page;
                // For example, with videoListSize 2 and five entries, positions 0 and 1 are videos
                // and positions 2 to 4 are images. A videoListSize larger than the list makes
                // every page a video.
                if (position < videoListSize) {
                    WebView video = new WebView(container.getContext());
                    // JavaScript must be on for the embedded player inside the iframe to run.
                    video.getSettings().setJavaScriptEnabled(true);
                    // htmlEncode escapes the id, so quotes or angle brackets in it cannot close
                    // the src attribute early.
                    video.loadData("<html><body style=\"margin: 0; padding: 0\"><iframe width=\"100%\" height=\"100%\" style=\"border:none\" src=\"https://www.youtube.com/embed/"
                            + TextUtils.htmlEncode(images.get(position)) + "\" allowfullscreen></iframe></body></html>", "text/html", "utf-8");
                    page = video;
                } else {
                    ImageView image = new ImageView(container.getContext());
                    // A urlType of 0 joins the site base and the entry through Utils.getLink; any
                    // other value uses the entry unchanged. The result can be null, and the else
                    // branch below handles that.
                    String url = urlType == 0 ? Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE, images.get(position)) : images.get(position);
                    if (url != null) {
                        // Whitespace is replaced by %20 so that addresses with spaces still load.
                        // The same drawable serves as both the placeholder and the error image.
                        Picasso.get().load(url.replaceAll("\\s", "%20")).placeholder(R.drawable.ic_services).error(R.drawable.ic_services).into(image);
                    } else {
                        image.setImageResource(R.drawable.ic_services);
                    }
                    page = image;
                }
                // The adapter must add the page to the container itself. The returned object is
                // that same view, which isViewFromObject matches by identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes exactly the view that instantiateItem added and returned for this
                // position.
                container.removeView((View) object);
            }
        });
        // This is set after the adapter so that the index refers to real pages; ViewPager clamps
        // an out-of-range position into the page range.
        vp_images.setCurrentItem(args.getInt("position", 0));
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allowing state loss lets the close button work even after the host has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });

        Dialog dialog = new Dialog(requireActivity());
        // requestFeature has to come before setContentView, because the platform rejects window
        // features requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The layout is set after the content so the dialog window fills the screen in both
        // directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}

/*
 * Pages through a service's media, treating the first videoListSize entries of the list as video
 * ids and the rest as image paths. Video pages embed a YouTube player in a WebView, and image
 * pages load the picture with Picasso. Tapping either kind opens DialogViewImage with the whole
 * list, the tapped position and the video count. Each page view is added to the container when
 * created and removed from it when destroyed. For example, with videoListSize 2 and five entries,
 * pages 0 and 1 are videos and pages 2 to 4 are images.
 */
package au.jallemex.customer.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.customer.activity.ServiceDetailsActivity;
import au.jallemex.customer.dialog.DialogViewImage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailsImageAdapter extends PagerAdapter {
    private ServiceDetailsActivity mActivity;
    public List<String> videosAndImages;
    int videoListSize;


    public ServiceDetailsImageAdapter(ServiceDetailsActivity activity, List<String> videosAndImages, int videoListSize) {
        this.mActivity = activity;
        this.videosAndImages = videosAndImages;
        this.videoListSize = videoListSize;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's key object is its own root view, as returned by instantiateItem.
        return view==object;
    }

    @Override
    public int getCount() {
       // A null or empty list still yields one page, which the image branch fills with the
       // ic_services drawable when videoListSize is 0.
       return(videosAndImages != null && !videosAndImages.isEmpty()) ? videosAndImages.size() : 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        View view;

        // The split relies on all videos coming before any images in the list.
        if (position < videoListSize) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item_video, container, false);
            View imageView = view.findViewById(R.id.view);
            WebView videoView = (WebView) view.findViewById(R.id.videoWebView);

            // JavaScript is turned on for the embedded player, and the entry is HTML-escaped
            // before it goes into the iframe's src attribute.
            videoView.getSettings().setJavaScriptEnabled(true); // enable javascript
            videoView.setWebChromeClient(new WebChromeClient() {});
            String video = "<html><body> <body style=\"margin: 0; padding: 0\"><iframe width=\"100%\" height=\"100%\" style=\"border:none\" style=\"outline:none\" src=\"https://www.youtube.com/embed/" + TextUtils.htmlEncode(videosAndImages.get(position)) + "\" frameBorder=\"0\" allowfullscreen></iframe></body></html>";
            videoView.loadData(video, "text/html", "utf-8");

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The list is copied into an ArrayList because Bundle.putStringArrayList
                        // takes only that type; a null list gives an empty one.
                        ArrayList<String> fullSizeImages = new ArrayList<>();
                        if (videosAndImages!=null){
                            fullSizeImages.addAll(videosAndImages);
                        }else {
                            fullSizeImages.addAll(new ArrayList<>());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("fullSizeImages", fullSizeImages);
                        bundle.putInt("position", position);
                        bundle.putInt("videoListSize", videoListSize);
                        bundle.putInt("URL_TYPE", 0);
                        DialogViewImage dialogViewImage = new DialogViewImage();
                        dialogViewImage.setArguments(bundle);
                        dialogViewImage.show(mActivity.getSupportFragmentManager(), "images");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            });

        } else {
            view = LayoutInflater.from(mActivity).inflate(R.layout.pager_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_pager_item);

            if (videosAndImages!=null && !videosAndImages.isEmpty()){

                // Utils.heightWidthImageForDetails supplies the target size. Picasso's resize
                // takes width first, so index 1 is used as the width and index 0 as the height
                // before the image is center-cropped.
                int[] heightWidth = Utils.heightWidthImageForDetails(mActivity);

                // Utils.getLink joins the entry to the site's protocol and host, and every
                // whitespace character is then replaced by %20.
                String url = (Utils.getLink(RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE,
                        videosAndImages.get(position)).replaceAll("\\s", "%20"));

                Picasso.get().load(url).placeholder(R.drawable.ic_services).error(R.drawable.ic_services)
                        .resize(heightWidth[1], heightWidth[0])
                        .centerCrop().into(imageView);
            }else {
                // With no entries, the pager's single page shows the ic_services drawable.
                Picasso.get().load(R.drawable.ic_services)
                        .placeholder(R.drawable.ic_services)
                        .error(R.drawable.ic_services)
                        .into(imageView);
            }


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<String> fullSizeImages = new ArrayList<>();
                        if (videosAndImages!=null){
                            fullSizeImages.addAll(videosAndImages);
                        }else {
                            fullSizeImages.addAll(new ArrayList<>());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("fullSizeImages", fullSizeImages);
                        bundle.putInt("position", position);
                        bundle.putInt("videoListSize", videoListSize);
                        bundle.putInt("URL_TYPE", 0);
                        DialogViewImage dialogViewImage = new DialogViewImage();
                        dialogViewImage.setArguments(bundle);
                        dialogViewImage.show(mActivity.getSupportFragmentManager(), "images");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });

        }

        // The page must be added to the container here, since the pager keeps only the returned
        // object and destroyItem removes this same view.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // The cast requires each page layout's root to be a RelativeLayout; any other root would
        // make this throw a ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}

/*
 * Gives a ViewPager one page per drawable resource id in the array. A page is inflated when the
 * pager asks for it and detached when the pager drops it. The inflated view itself is the key
 * handed back to the pager, which is why isViewFromObject compares by identity.
 */
package au.jallemex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import au.octopuspro.app.R;

/**
 * The onboarding pages: one full-screen picture each.
 */
public class CustomerOnboardingAdapter extends PagerAdapter {

    private final Context context;
    private final Integer[] images;

    public CustomerOnboardingAdapter(Context context, Integer[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching to the container and then added by hand, because PagerAdapter
        // expects instantiateItem itself to add the page.
        View page = LayoutInflater.from(context).inflate(R.layout.customer_item_onboarding, container, false);
        ImageView image = page.findViewById(R.id.iv_onboarding);
        image.setImageResource(images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView((View) object);
    }
}

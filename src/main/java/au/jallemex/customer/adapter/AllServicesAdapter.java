/*
 * Lists the services of one category in a RecyclerView. Each row shows the service name, an HTML
 * description, the first image, an optional minimum-price badge, and a count of how many times the
 * service is already in CustomerUtils.newBookingServicesList. The min-price switch and currency
 * symbol are read once from the CUSTOMER_SETTING preferences. Tapping a row recounts at that
 * moment. With no existing entries it opens ServiceDetailsActivity directly; otherwise a dialog
 * offers to add the service again or go to MakeBookingActivity. Counting also writes this
 * adapter's categoryId into matching booking entries, so binding changes shared state.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.AllServicesActivity;
import au.jallemex.customer.activity.MakeBookingActivity;
import au.jallemex.customer.activity.ServiceDetailsActivity;
import au.jallemex.customer.utils.CustomerUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AllServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ServiceCategoryObject> mDataSet;
    private Activity activity;
    /**
     * Picks one of two row layouts and swaps the colours of the min-price badge.
     */
    private boolean newServiceViewDisplayType;
    /**
     * Sent to ServiceDetailsActivity. getServiceCount also uses it to match booking entries and to
     * stamp them with this category.
     */
    private int categoryId;
    String currency_symbol;
    boolean show_service_min_price;

    public AllServicesAdapter(List<ServiceCategoryObject> mDataSet, Activity activity, int categoryId, boolean newServiceViewDisplayType) {
        this.mDataSet = mDataSet;
        this.activity = activity;
        this.categoryId = categoryId;
        this.newServiceViewDisplayType = newServiceViewDisplayType;

        // Preferences are read only here, so a setting changed while the adapter exists has no
        // effect until a new adapter is built.
        SharedPreferences prefScan = activity.getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        show_service_min_price = prefScan.getBoolean("show_service_min_price", false);
        currency_symbol = prefScan.getString("currency_symbol","");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(newServiceViewDisplayType){
            // Inflates from MainApplication.sLastActivity instead of the parent's context. The
            // flag fixes the layout for every row.
            view = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.customer_row_item_new_services, parent, false);
        }else {
            view = LayoutInflater.from(MainApplication.sLastActivity).inflate(R.layout.customer_row_item_services, parent, false);
        }
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ServiceCategoryObject contractorServices = mDataSet.get(position);

        ((ServiceViewHolder)holder).view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is taken at tap time, so it reflects any entries added after this row
                // was bound.
                if(getServiceCount(contractorServices) > 0) {
                    addExistingServiceDialog(contractorServices, ((ServiceViewHolder) holder));
                }else {
                    openAddQuote(contractorServices, ((ServiceViewHolder) holder));
                }
            }
        });

        ((ServiceViewHolder)holder).tv_service_name.setText(contractorServices.getContractor_service_name());
        // A null description hides the text. Clearing it to "" also removes stale text left on a
        // recycled holder.
        if (contractorServices.getDescription() != null) {
            ((ServiceViewHolder) holder).tv_service_details.setText(CustomerUtils.fromHtml(contractorServices.getDescription()));
            ((ServiceViewHolder) holder).tv_service_details.setVisibility(View.VISIBLE);
        } else {
            ((ServiceViewHolder) holder).tv_service_details.setText("");
            ((ServiceViewHolder) holder).tv_service_details.setVisibility(View.GONE);
        }

        try {
            // The image is shown only when the list exists, is non-empty, and its first element is
            // non-null and non-empty. Otherwise the ImageView is hidden.
            if (contractorServices.getImages() != null && !contractorServices.getImages().isEmpty()
                    && contractorServices.getImages().get(0) != null && !contractorServices.getImages().get(0).isEmpty() && !contractorServices.getImages().get(0).equalsIgnoreCase("")) {
                //set height, width of image
                int[] dimens = CustomerUtils.heightWidthImage(activity);
                String imgURL;
                imgURL = RequestWrapper.PROTOCOL_PATH + RequestWrapper.SITE;
                // Joins the protocol-and-site base with the image path through Utils.getLink.
                imgURL = Utils.getLink(imgURL , contractorServices.getImages().get(0));
                // Replaces each whitespace character, such as a space, tab or newline, with %20.
                // For example, "img/my photo.jpg" becomes "img/my%20photo.jpg".
                imgURL = imgURL.replaceAll("\\s", "%20");

                // Picasso's resize takes width then height, so dimens[1] is the width and
                // dimens[0] the height. centerCrop requires resize to have been called first. The
                // placeholder shows while loading or after a failure.
                Picasso.get()
                        .load(imgURL)
                        .resize(dimens[1], dimens[0])
                        .centerCrop()
                        .placeholder(R.drawable.ic_services)
                        .into(((ServiceViewHolder) holder).iv_image);
                ((ServiceViewHolder) holder).iv_image.setVisibility(View.VISIBLE);
            } else {
                ((ServiceViewHolder) holder).iv_image.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            int serviceCount = getServiceCount(contractorServices);
            // A count of zero hides the badge. Otherwise it shows the count, for example "2".
            if (serviceCount == 0) {
                ((ServiceViewHolder)holder).tv_quote_number.setVisibility(View.GONE);
            } else {
                String quoteNumber = "" + serviceCount;
                ((ServiceViewHolder)holder).tv_quote_number.setVisibility(View.VISIBLE);
                ((ServiceViewHolder)holder).tv_quote_number.setText(quoteNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The price badge appears only when the preference is on and the minimum price is
            // non-zero. The text is the "from" string, the currency symbol passed through
            // fromHtml, and the price formatted by CustomerUtils.precision.
            if (show_service_min_price && contractorServices.getMin_price() != 0) {
                ((ServiceViewHolder) holder).tv_service_min_price.setVisibility(View.VISIBLE);

                String price = activity.getString(R.string.from) + " " + CustomerUtils.fromHtml(currency_symbol) + CustomerUtils.precision.format(contractorServices.getMin_price());
                ((ServiceViewHolder) holder).tv_service_min_price.setText(price);

                int whiteColor      = ContextCompat.getColor(activity, R.color.color_white);
                int primaryColor    = ContextCompat.getColor(activity, R.color.colorPrimary);

                // The new layout gets a white oval with primary-colour text. The old layout gets a
                // primary oval with white text.
                int ovalColor = whiteColor;
                int textColor = primaryColor;
                if(!newServiceViewDisplayType) {
                    ovalColor = primaryColor;
                    textColor = whiteColor;
                }

                Utils.setOval(ovalColor,((ServiceViewHolder) holder).tv_service_min_price,activity);
                ((ServiceViewHolder) holder).tv_service_min_price.setTextColor(textColor);
            }else {
                ((ServiceViewHolder) holder).tv_service_min_price.setVisibility(View.GONE);
                ((ServiceViewHolder) holder).tv_service_min_price.setTextColor(ContextCompat.getColor(activity, R.color.color_white));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView reuses a holder only for the
        // same position. onCreateViewHolder receives the position as viewType and ignores it.
        return position;
    }

    private void openAddQuote(ServiceCategoryObject contractorServices, ServiceViewHolder holder) {
        // Only an AllServicesActivity host does anything, because isAddEdit is read from it. Any
        // other host makes the tap a no-op.
        if (activity != null && activity instanceof AllServicesActivity) {
            // The row is disabled so it takes no click events while the details screen launches.
            // It is then passed to CustomerUtils.enableClick.
            holder.view.setEnabled(false);
            Intent i = new Intent(activity, ServiceDetailsActivity.class);
            i.putExtra("service", contractorServices);
            i.putExtra("category_id", categoryId);
            i.putExtra("isAddEdit", ((AllServicesActivity)activity).isAddEdit);
            activity.startActivity(i);
            CustomerUtils.enableClick(holder.view);
        }
    }

    /**
     * Counts booking entries with this service's id whose category is 0 or equals this categoryId,
     * and stamps categoryId onto each match. A match is not counted when UnfinishedQuote maps this
     * service id to that entry's index. Example: entries [s5 cat0, s5 cat2, s5 cat3], categoryId
     * 2, UnfinishedQuote {5→1}. Entry 0 matches, is stamped 2 and counted; entry 1 matches but is
     * its unfinished index; entry 2 does not match. The result is 1.
     */
    private int getServiceCount(ServiceCategoryObject contractorServices){
        int serviceNumber = 0;
        for (int i = 0; i < CustomerUtils.newBookingServicesList.size(); i++) {
            boolean sameCat = false;
            if(CustomerUtils.newBookingServicesList.get(i).getCategoryID() == 0 || categoryId == CustomerUtils.newBookingServicesList.get(i).getCategoryID()){
                sameCat = true;
            }

            if (CustomerUtils.newBookingServicesList.get(i).getServiceID() == contractorServices.getService_id() && sameCat) {
                CustomerUtils.newBookingServicesList.get(i).setCategoryID(categoryId);
                Integer index = CustomerUtils.UnfinishedQuote.get(contractorServices.getService_id());
                // The null check runs first because index != i unboxes the Integer, and unboxing
                // null would throw.
                if (index == null || index != i) {
                    serviceNumber = serviceNumber + 1;
                }
            }
        }
        return serviceNumber;
    }

    /**
     * Caches the row's child views. The row view itself is kept for the click listener and for
     * enabling and disabling it.
     */
    private class ServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView           iv_image            ;
        TextView            tv_service_min_price;
        TextView            tv_service_name     ;
        TextView            tv_service_details  ;
        TextView            tv_quote_number     ;
        View view;

        private ServiceViewHolder(View view) {
            super(view);
            this.view = view;
            iv_image            = (ImageView)view.findViewById(R.id.iv_image);
            tv_service_name     = (TextView)view.findViewById(R.id.tv_service_name);
            tv_service_details  = (TextView) view.findViewById(R.id.tv_service_details);
            tv_quote_number     = (TextView) view.findViewById(R.id.tv_quote_number);
            tv_service_min_price= (TextView) view.findViewById(R.id.tv_service_min_price);
        }
    }

    /**
     * Builds the dialog for a service that is already in the booking. "Yes" opens the details
     * screen to add it again. "No" opens MakeBookingActivity with isAddEdit 0. Touching outside
     * does not close the dialog.
     */
    private void addExistingServiceDialog(ServiceCategoryObject contractorServices, ServiceViewHolder holder) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                // requestFeature must run before setContentView, or the window rejects it.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.add_existing_service_dialog);

            TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
            TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);

            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddQuote(contractorServices, holder);
                    dialog.dismiss();
                }
            });

            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainApplication.sLastActivity, MakeBookingActivity.class);
                    intent.putExtra("isAddEdit", 0);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing())
                dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            openAddQuote(contractorServices, holder);
        }

    }
}

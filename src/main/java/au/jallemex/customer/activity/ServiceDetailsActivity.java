/*
 * Shows one bookable service and adds it to the booking being built. onCreate fills the name,
 * description and images from the passed service. getDetails then loads details and a rate for the
 * booking's address on a worker thread into the details and rate fields. showDetails reads those
 * fields on the UI thread, and Add stays disabled until it runs. addService and openBooking use
 * the same fields to pick a package and a rate, append the service to CustomerUtils' shared
 * booking list, and replace this screen with the booking wizard.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.api.respone.ServicePackage;
import au.jallemex.app.api.respone.ServiceRatesResponse;
import au.jallemex.app.api.respone.ServicesDetailsResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.entities.NewBooking;
import au.jallemex.app.entities.NewBookingServices;
import au.jallemex.app.interfaces.SelectServicePackagesCallBack;
import au.jallemex.customer.adapter.ServiceDetailsImageAdapter;
import au.jallemex.customer.dialog.SelectServicePackagesDialog;
import au.jallemex.customer.dialog.ServicesFAQsDialog;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * A service the customer may book (extra "service", from its category "category_id"): its videos
 * and images, description, price at the booking's address and FAQs. Add puts it in the booking
 * being made, with a package when the service has some, and opens the booking wizard (extra
 * "isAddEdit" passed on).
 */
public class ServiceDetailsActivity extends CustomerBaseActivity {
    /**
     * Read from the extra with no null check; every method here uses it.
     */
    private ServiceCategoryObject service;
    private int categoryId;
    private int isAddEdit;
    /**
     * Null until the load finishes, or if the request returned nothing; readers then fall back to
     * the service's own data.
     */
    private ServicesDetailsResponse details;
    /**
     * Null when there is no usable rate at the booking's address; price and rate then come from
     * the service's minimum price.
     */
    private ServiceRatesResponse rate;

    private ViewPager vp_service_images;
    private TextView tv_service_price, tv_add_service;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_service_details);
        service = (ServiceCategoryObject) getIntent().getSerializableExtra("service");
        categoryId = getIntent().getIntExtra("category_id", 0);
        // Passed unchanged to the booking wizard.
        isAddEdit = getIntent().getIntExtra("isAddEdit", 0);

        ((TextView) findViewById(R.id.tv_back)).setText(service.getContractor_service_name());
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vp_service_images = findViewById(R.id.vp_service_images);
        tv_service_price = findViewById(R.id.tv_service_price);
        tv_add_service = findViewById(R.id.tv_add_service);
        pb_loading = findViewById(R.id.pb_loading);
        ((TextView) findViewById(R.id.tv_service_name)).setText(service.getContractor_service_name());
        if (service.getDescription() != null) {
            ((TextView) findViewById(R.id.tv_service_details)).setText(CustomerUtils.fromHtml(service.getDescription()));
        }
        // Images only at first, with no leading videos; showDetails may replace this adapter.
        vp_service_images.setAdapter(new ServiceDetailsImageAdapter(this, service.getImages(), 0));

        findViewById(R.id.tv_faqs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServicesFAQsDialog.getInstance(service.getService_id()).show(getSupportFragmentManager(), "ServicesFAQsDialog");
            }
        });
        tv_add_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addService();
            }
        });
        getDetails();
    }

    /** The service's videos, packages and questions, and its rate at the booking's address. */
    private void getDetails() {
        // Offline, nothing loads and Add stays enabled, so a booking can still be made with the
        // fallback price and no questions or packages.
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        pb_loading.setVisibility(View.VISIBLE);
        // Blocked until showDetails, so Add cannot act on a half-loaded details or rate.
        tv_add_service.setEnabled(false);
        // The rate lookup uses the state, suburb, postcode and coordinates already set on the
        // shared booking being made.
        final NewBooking newBooking = CustomerUtils.newBooking;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder form = new FormBody.Builder()
                        .add("service_id", "" + service.getService_id())
                        .add("company_id", Constants.COMPANY_ID)
                        .add("os", "android")
                        .add("s3", "1");
                details = RequestWrapper.getServicesDetails(form, false);
                ServiceRatesResponse rates = RequestWrapper.getServiceRates(service.getService_id(), newBooking.getBookingState(), newBooking.getBookingSubUrb(),
                        newBooking.getBookingPostCode(), newBooking.getBookingLatitude(), newBooking.getBookingLongitude());
                // a service without a rate there (no rate id) is priced at its lowest price
                rate = rates != null && rates.getRate_id() != 0 ? rates : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDetails();
                    }
                });
            }
        }).start();
    }

    private void showDetails() {
        pb_loading.setVisibility(View.GONE);
        tv_add_service.setEnabled(true);
        // Without videos, the images-only adapter set in onCreate is kept.
        if (details != null && details.getVideos() != null && !details.getVideos().isEmpty()) {
            ArrayList<String> videosAndImages = new ArrayList<>(details.getVideos());
            if (service.getImages() != null) {
                videosAndImages.addAll(service.getImages());
            }
            // Videos come first, then images, and the count of videos marks where the images
            // start. For example, 2 videos and 3 images give 5 pages, and indices 0 and 1 are the
            // videos.
            vp_service_images.setAdapter(new ServiceDetailsImageAdapter(this, videosAndImages, details.getVideos().size()));
        }
        // The stored symbol may be HTML-encoded, so it is decoded; it defaults to no symbol.
        String currency = CustomerUtils.fromHtml(getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE).getString("currency_symbol", "")).toString();
        if (rate != null) {
            // Shows the higher of price and minimum. For example, a price of 40 with a minimum of
            // 60 shows 60. A free rate shows the free text instead of any number.
            tv_service_price.setText(rate.isIs_free() ? getString(R.string.free) : currency + CustomerUtils.precision5.format(Math.max(rate.getPrice(), rate.getMin_price())));
        } else if (service.getMin_price() != 0) {
            // With neither a rate nor a minimum price, the price text from the layout is left
            // unchanged.
            tv_service_price.setText(getString(R.string.from) + " " + currency + CustomerUtils.precision5.format(service.getMin_price()));
        }
    }

    /** A service with packages is booked as one of them. */
    private void addService() {
        // The booking opens only from onSuccess, after the chosen package has been stored on the
        // shared booking.
        if (details != null && details.getService_packages() != null && !details.getService_packages().isEmpty()) {
            SelectServicePackagesDialog.getInstance(this, true, details.getService_packages(), new SelectServicePackagesCallBack() {
                @Override
                public void onSuccess(ServicePackage servicePackage) {
                    CustomerUtils.newBooking.setServicePackage(servicePackage);
                    openBooking();
                }
            }).show(getSupportFragmentManager(), "SelectServicePackagesDialog");
        } else {
            openBooking();
        }
    }

    private void openBooking() {
        SharedPreferences prefs = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        // Questions come from the loaded details and are null when details never arrived.
        NewBookingServices bookingService = new NewBookingServices(service.getService_id(), service.getContractor_service_name(), categoryId,
                details != null ? details.getQuestions() : null);
        if (rate != null) {
            bookingService.setRate(rate.getRate_id(), rate.getPrice(), rate.getMin_price(), rate.getEstimate_hours(), rate.isIs_free(),
                    rate.getTax_rate(), prefs.getBoolean("include_tax", false));
        } else {
            // Fallback rate: id 0, price and minimum both equal to the service's minimum price, 0
            // hours, not free, and no tax rate.
            bookingService.setRate(0, service.getMin_price(), service.getMin_price(), 0, false, null, prefs.getBoolean("include_tax", false));
        }
        // Appended to the shared list of services for the booking being made.
        CustomerUtils.newBookingServicesList.add(bookingService);
        Intent intent = new Intent(this, MakeBookingActivity.class);
        intent.putExtra("isAddEdit", isAddEdit);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so leaving the wizard does not return
        // here.
        finish();
    }
}

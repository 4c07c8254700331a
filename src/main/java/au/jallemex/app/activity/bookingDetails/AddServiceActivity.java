/*
 * Fills two spinners in a chain and prices the chosen service for the booking's location. load
 * fetches the categories. Setting a spinner's adapter makes Android select its first row, so
 * picking a category fetches its services and picking a service fetches its rate. Each request
 * runs on its own thread and its result is applied on the main thread. The rate fills the
 * inherited price and tax fields, and Save hands the picked service's id and name to the inherited
 * save with 0 as its first argument.
 */
package au.jallemex.app.activity.bookingDetails;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CategoriesServicesResponse;
import au.jallemex.app.api.respone.ServiceCategoryObject;
import au.jallemex.app.api.respone.ServiceRatesResponse;
import au.jallemex.app.api.respone.ServicesByCategoryIDResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Adds a service to a booking (extra bookingId): the worker picks a category and one of its services,
 * whose rate at the booking's address gives the unit price, sets the quantity and saves the line on
 * the booking (closing with RESULT_OK and "bookingId").
 */
public class AddServiceActivity extends EditServiceActivity {
    /**
     * Category rows in spinner order, filled once; a spinner position indexes them.
     */
    private final ArrayList<CategoriesServicesResponse.Category> categories = new ArrayList<>();
    /**
     * Services of the current category in spinner order; replaced on every category pick.
     */
    private final ArrayList<ServiceCategoryObject> services = new ArrayList<>();
    private Spinner sp_category, sp_service;
    /**
     * Supplies state, suburb, postcode and coordinates for the rate lookup.
     */
    private Booking booking;

    @Override
    protected void load() {
        bookingId = getIntent().getIntExtra("bookingId", 0);
        booking = Booking.getByID(bookingId);
        // Without a stored booking the screen closes before any listener or request is set up.
        if (booking == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.billing_add_service) + " " + booking.getBooking_num());
        sp_category = findViewById(R.id.sp_category);
        sp_service = findViewById(R.id.sp_service);
        et_quantity.setText("1");
        sp_category.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadServices(categories.get(position).getCategory_id());
            }
        });
        sp_service.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadRate(services.get(position));
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no services loaded there is no row to read, so the hint is shown instead of
                // saving.
                if (services.isEmpty()) {
                    tv_error.setText(R.string.select_service_hint);
                    tv_error.setVisibility(View.VISIBLE);
                    return;
                }
                ServiceCategoryObject service = services.get(sp_service.getSelectedItemPosition());
                save(0, service.getService_id(), service.getContractor_service_name());
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CategoriesServicesResponse response = RequestWrapper.getServicesCategories(form(), true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed category fetch leaves both spinners empty, so Save only shows
                        // the hint.
                        if (response != null && response.getCategories() != null) {
                            categories.addAll(response.getCategories());
                            ArrayList<String> names = new ArrayList<>();
                            for (CategoriesServicesResponse.Category category : categories) {
                                names.add(category.getCategory_name());
                            }
                            sp_category.setAdapter(new ArrayAdapter<>(AddServiceActivity.this, R.layout.simple_selectable_list_item, names));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A fresh builder per call keeps the category_id added by loadServices out of other requests.
     * The logged-in user's token is read directly, so a user must be logged in.
     */
    private FormBody.Builder form() {
        return new FormBody.Builder()
                .add("access_token", MainApplication.getLoginUser().getAccess_token())
                .add("company_id", Constants.COMPANY_ID)
                .add("os", "android")
                .add("s3", "1");
    }

    private void loadServices(final int categoryId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ServicesByCategoryIDResponse response = RequestWrapper.getServicesByCategoryID(form().add("category_id", "" + categoryId), true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when the fetch fails, so Save cannot pick a service left
                        // over from the previous category.
                        services.clear();
                        ArrayList<String> names = new ArrayList<>();
                        if (response != null && response.getServices() != null) {
                            services.addAll(response.getServices());
                            for (ServiceCategoryObject service : services) {
                                names.add(service.getContractor_service_name());
                            }
                        }
                        // A non-empty adapter selects its first service and so starts loadRate for
                        // it. An empty one selects nothing, and the price keeps its last value.
                        sp_service.setAdapter(new ArrayAdapter<>(AddServiceActivity.this, R.layout.simple_selectable_list_item, names));
                    }
                });
            }
        }).start();
    }

    /** The unit price is the service's rate at the booking's address, else its lowest price; kept while the service is picked. */
    private void loadRate(final ServiceCategoryObject service) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ServiceRatesResponse rate = RequestWrapper.getServiceRates(service.getService_id(), booking.getState(), booking.getSuburb(),
                        booking.getPostcode(), booking.getLat(), booking.getLon());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rate answers can arrive out of order when the worker switches services
                        // quickly. An answer is applied only when its service still sits at the
                        // selected position.
                        if (services.indexOf(service) != sp_service.getSelectedItemPosition()) {
                            return; // an answer for a service picked before
                        }
                        boolean found = rate != null && rate.getRate_id() != 0; // "Not found" parses as a rate of 0
                        et_price.setText(Utils.precision.format(found ? rate.getPrice() : service.getMin_price()));
                        // Tax id and value fall back to 0 when no rate or no tax rate came back,
                        // so a previous service's tax is not kept.
                        taxRateId = found && rate.getTax_rate() != null ? rate.getTax_rate().getTaxRateId() : 0;
                        taxValue = found && rate.getTax_rate() != null ? rate.getTax_rate().getTaxRateValue() : 0;
                    }
                });
            }
        }).start();
    }

    /** A selection listener that ignores an empty selection. */
    private abstract static class Selected implements AdapterView.OnItemSelectedListener {
        /**
         * Selecting nothing needs no action, so subclasses implement only onItemSelected.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}

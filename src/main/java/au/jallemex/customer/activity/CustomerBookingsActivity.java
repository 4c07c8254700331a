/*
 * Shows a paged list of a customer's bookings: either those with the to-schedule status or the
 * repeated bookings of one parent booking, chosen by the "status" launch extra. onCreate reads the
 * extras and the stored access token, attaches an endless-scroll listener and requests page 1.
 * getBooking runs each request on a new thread, with showProgress before it and dismissProgress
 * after it, and hands any non-empty result to setBookings. bookingsListTemp holds only the latest
 * page and decides whether scrolling may fetch more. bookings keeps every page received and is the
 * same list the adapter displays.
 */
package au.jallemex.customer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.RepeatBookingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.interfaces.IEndlessLastRecyclerView;
import au.jallemex.customer.adapter.CustomerBookingsAdapter;
import au.jallemex.customer.response.CustomerGetAllBookingResponse;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

public class CustomerBookingsActivity extends CustomerBaseActivity {

    RecyclerView rv_bookings;
    String status, accessToken;
    int customerId,parent_id;

    TextView tv_title;
    CustomerBookingsAdapter bookingsRepeatedAdapter;
    ArrayList<Booking> bookingsListTemp = new ArrayList<>(); //To check if no more items need to be request from server, usually case the list on server is less than 20
    /**
     * All pages received so far, in order; on page 1 the adapter is built on this very list, so
     * later appends show up after notifyDataSetChanged.
     */
    ArrayList<Booking> bookings = new ArrayList<>();
    ViewGroup ll_progress;
    ProgressBar pb_load_more;

    private String brand_app;
    /**
     * Status filter for to_schedule requests; onCreate sets it only in that branch, so it stays
     * null for recurring bookings, where getBooking never reads it.
     */
    String status_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_bookings);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        TextView ta_back = findViewById(R.id.ta_back);
        rv_bookings = findViewById(R.id.rv_bookings);
        tv_title = findViewById(R.id.tv_title);
        ll_progress = findViewById(R.id.ll_progress);
        pb_load_more = findViewById(R.id.pb_load_more);

        //Read the launch extras
        if (getIntent() != null) {
            // Must be present: onCreate and getBooking both call equalsIgnoreCase on it. parent_id
            // defaults to 0 when absent.
            status = getIntent().getStringExtra("status");
            parent_id = getIntent().getIntExtra("parent_id", 0);
        }

        // The package name is sent with every booking request as brand_app.
        brand_app = MainApplication.getContext().getPackageName();

        setSupportActionBar(myToolbar);

        CustomerUtils.setHardwareAcceleratedON(getWindow());

        SharedPreferences customerSetting = getSharedPreferences("CUSTOMER_SETTING", MODE_PRIVATE);
        // Fall back to an empty token and customer id 0 when nothing has been saved.
        accessToken = customerSetting.getString("access_code","");
        customerId = customerSetting.getInt("customer_id",0);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_bookings.setLayoutManager(layoutManager);

        // Only these two values lead to a request; any other status leaves the title unchanged,
        // and getBooking then only toggles the progress views.
        if (status.equalsIgnoreCase("to_schedule")) {
            status_id = "178";
            tv_title.setText(getString(R.string.untranslatable_statustabs_to_schedule));
        } else if (status.equalsIgnoreCase("view_recurring_bookings")) {
            tv_title.setText(getString(R.string.related_bookings));
        }

        ta_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_bookings.setNestedScrollingEnabled(false);

        rv_bookings.addOnScrollListener(new IEndlessLastRecyclerView(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                //check if not is connection then stop get any thing from server
                if (!MainApplication.isConnected) {
                    return;
                }
                //check if not has another inform then stop loading
                if (bookingsListTemp.size() < 20) {
                    return;
                }
                getBooking(current_page + 1,status_id);
            }
        });

        // Page 1 takes the full-screen progress path and creates the adapter in setBookings.
        getBooking(1,status_id);
    }

    private void getBooking(final int page, final String status_id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showProgress(page);
                    //clear the fList
                    bookingsListTemp.clear();

                    // Index of the last booking before this page is appended. With 20 bookings it
                    // is 19, and after page 2 arrives setBookings scrolls there. On page 1 it is
                    // -1 and is not used.
                    int recentBookingPos = bookings.size() - 1;

                    if (status.equalsIgnoreCase("to_schedule")) {
                        CustomerGetAllBookingResponse response =
                                RequestWrapper.getCustomerBookingsByStatus(
                                        page+"", accessToken, customerId+"", status_id, brand_app);

                        if (response != null && response.getResult() != null && response.getResult().getResult() != null
                                && !response.getResult().getResult().isEmpty()) {
                            // The result is copied into a new ArrayList because setBookings takes
                            // that type.
                            setBookings(new ArrayList<>(response.getResult().getResult()), page, recentBookingPos);
                        }
                    } else if (status.equalsIgnoreCase("view_recurring_bookings")) {
                        RepeatBookingResponse repeatBookingResponse =
                                RequestWrapper.getRepeatedBookingsByParentID(
                                        parent_id,
                                        "customer",
                                        accessToken, page+"", brand_app);

                        if (repeatBookingResponse != null && repeatBookingResponse.getRepeated_bookings() != null && !repeatBookingResponse.getRepeated_bookings().isEmpty()) {
                            setBookings(repeatBookingResponse.getRepeated_bookings(), page, recentBookingPos);
                        }
                    }


                    // Runs whether or not data came back, so the progress view is hidden after an
                    // empty page too.
                    dismissProgress(page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Appends a page to the temp list on the calling worker thread, then appends it to the bookings
     * list and updates the view on the UI thread. The adapter holds the bookings list itself, not a copy.
     */
    private void setBookings(final ArrayList<Booking> bookingNew, final int page, final int recentBookingPos) {
        // Recording this page's size here is what lets the next onLoadMore call tell whether the
        // page was full.
        bookingsListTemp.addAll(bookingNew);

        // This block runs in the UI
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    bookings.addAll(bookingNew);
                    if (!bookings.isEmpty()) {
                        // Page 1 attaches a new adapter over bookings. Later pages only notify it,
                        // because the appended items are already in the shared list.
                        if (page == 1) {
                            //init adapter
                            bookingsRepeatedAdapter = new CustomerBookingsAdapter(bookings, CustomerBookingsActivity.this);
                            rv_bookings.setAdapter(bookingsRepeatedAdapter);
                        } else if (page > 1) {
                            bookingsRepeatedAdapter.notifyDataSetChanged();
                            if (rv_bookings.getLayoutManager() != null) {
                                // Keeps the view at the boundary between the old items and the new
                                // page instead of jumping.
                                rv_bookings.getLayoutManager().scrollToPosition(recentBookingPos);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Page 1 hides the list behind the full-screen progress layout; later pages show only the
     * small load-more bar and keep the list visible.
     */
    private void showProgress(final int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (page == 1) {
                        ll_progress.setVisibility(View.VISIBLE);
                        rv_bookings.setVisibility(View.GONE);
                    } else if (page > 1) {
                        pb_load_more.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reverses showProgress for the same page value, so page 1 brings the list back into view.
     */
    private void dismissProgress(final int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (page == 1) {
                        ll_progress.setVisibility(View.GONE);
                        rv_bookings.setVisibility(View.VISIBLE);
                    } else if (page > 1) {
                        pb_load_more.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

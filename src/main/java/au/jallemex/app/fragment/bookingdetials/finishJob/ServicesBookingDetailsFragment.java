/*
 * Holds the booking's services and the GST or VAT percentage for the finish-job step. onCreate
 * loads the services from the stored booking, but only while the list is empty. It takes the rate
 * from the booking's VAT percentage, or else from the logged-in user's VAT value, unless a user
 * edit was already recorded. afterViews redraws one row per service, and each row's Edit link
 * hands the service and a copy of the list to the host through FinishJobCallBack. The host reads
 * the rate with getGSTValue and isGSTUpdated, and passes it back with
 * setDataServicesAndProductsAndGST.
 */
package au.jallemex.app.fragment.bookingdetials.finishJob;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jallemex.app.R;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.AllowedBookingStatus;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingService;
import au.jallemex.app.interfaces.FinishJobCallBack;

import java.util.ArrayList;

/**
 * Step two of finishing a job: the booking's services, each with its quantity and total and an
 * Edit link (handled by the host screen), and the GST or VAT percentage to charge.
 */
public class ServicesBookingDetailsFragment extends Fragment {
    /** The services as they are being finished; the host reads and replaces them. */
    public ArrayList<BookingService> bookingServices = new ArrayList<>();
    /**
     * A percentage; a blank field makes it 0.
     */
    private float gst;
    /**
     * Set by a user edit in the field or by the host's setter. While it is true, onCreate no
     * longer loads the rate from the booking or the user.
     */
    private boolean gstUpdated;
    private String status = "";
    private LinearLayout llServices;
    private EditText etGst;
    private TextView tvServicesTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        status = getArguments().getString("Status", "");
        Booking booking = Booking.getByID(getArguments().getInt("booking_id"));
        // A list the host has already filled or replaced is not loaded again on recreation.
        if (booking != null && bookingServices.isEmpty() && booking.getBookingService() != null) {
            bookingServices.addAll(booking.getBookingService());
        }
        if (!gstUpdated) {
            if (booking != null && booking.getVat_percentage() != null) {
                // The booking's own rate wins; the user's VAT value is used only when the booking
                // has none.
                gst = booking.getVat_percentage();
            } else if (MainApplication.getLoginUser() != null) {
                gst = (float) MainApplication.getLoginUser().getVatValue();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish_services, container, false);
        llServices = view.findViewById(R.id.ll_services);
        etGst = view.findViewById(R.id.et_gst);
        tvServicesTitle = view.findViewById(R.id.tv_services_title);
        TextView tvGstLabel = view.findViewById(R.id.tv_gst_label);
        // The label takes the user's tax name when one is set; otherwise the layout's text stays.
        if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getVatName() != null) {
            tvGstLabel.setText(getString(R.string.finish_job_tax_percentage, MainApplication.getLoginUser().getVatName()));
        }
        // Runs before the watcher is attached, so the first fill of the field does not count as a
        // user edit.
        afterViews();
        etGst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // A value that cannot be parsed, such as ".", keeps the previous rate and
                    // leaves the flag as it was.
                    gst = s.toString().trim().isEmpty() ? 0 : Float.parseFloat(s.toString().trim());
                    gstUpdated = true;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        setColor(status);
        return view;
    }

    /** Lists the services and shows the tax percentage. */
    public void afterViews() {
        // The host may call this before the view exists or after the fragment has left; it then
        // does nothing.
        if (llServices == null || getActivity() == null) {
            return;
        }
        // Clearing first lets repeated calls rebuild the rows without duplicating them.
        llServices.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final BookingService service : bookingServices) {
            if (service == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.row_finish_job_service, llServices, false);
            ((TextView) row.findViewById(R.id.tv_service_name)).setText(service.getService_name());
            ((TextView) row.findViewById(R.id.tv_service_quantity)).setText(getString(R.string.finish_job_quantity, service.getQuantity()));
            ((TextView) row.findViewById(R.id.tv_service_total)).setText(Utils.setCurrency() + Utils.precision.format(service.getTotal()));
            row.findViewById(R.id.tv_edit_service).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof FinishJobCallBack) {
                        // a copy: the host refills bookingServices from it
                        ((FinishJobCallBack) getActivity()).openEditServices(service, new ArrayList<>(bookingServices));
                    }
                }
            });
            llServices.addView(row);
        }
        // The field is rewritten only when its text differs from the formatted rate.
        String shown = Utils.precision5.format(gst);
        if (!etGst.getText().toString().equals(shown)) {
            // setText fires the watcher, which sets gstUpdated; saving and restoring the flag
            // keeps this redraw from counting as a user edit. The watcher still re-parses the
            // shown text into gst.
            boolean updated = gstUpdated;
            etGst.setText(shown);
            gstUpdated = updated;
        }
    }

    public float getGSTValue() {
        return gst;
    }

    public boolean isGSTUpdated() {
        return gstUpdated;
    }

    /** Keeps the tax the user set when the step is shown again; a tax nobody set leaves the step's own. */
    public void setDataServicesAndProductsAndGST(float gst, boolean isGSTUpdated) {
        // With false, the step keeps the rate it loaded itself.
        if (isGSTUpdated) {
            this.gst = gst;
            this.gstUpdated = true;
        }
    }

    /**
     * Stored so that onCreateView can apply it when the title does not exist yet.
     */
    public void setColor(String status) {
        this.status = status;
        if (tvServicesTitle != null) {
            tvServicesTitle.setTextColor(AllowedBookingStatus.getColorByStatus(status));
        }
    }
}

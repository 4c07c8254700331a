package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.bookingDetails.ContactBookingDetailsActivity;
import au.jallemex.app.activity.bookingDetails.FinishJobBookingDetailsActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.EditInvoiceNumResposne;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.BookingMultipleDays;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.dialog.bookingdetailsdialogs.ChangeStatusBookingDetailsDialog;
import au.jallemex.app.fragment.bookingdetials.BillingFragment;
import au.jallemex.app.interfaces.BookingDetailsAddEditActionsCallBack;
import au.jallemex.app.interfaces.GeneralCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;

/**
 * The field worker's booking details: the stored booking given by the "bookingID" extra, which the
 * booking's screens (billing and the others) read from here. It lists the booking's customer and
 * contacts (each opens its contact card) and hosts the billing tab when the field worker may see
 * billing; dialogs that change the booking or its invoice number report back here. Its actions
 * change the booking's status, finish the job of the visit it shows (today's open visit, else the
 * booking's base visit) and open the booking's discussion.
 */
public class BookingDetailesActivityNew extends BaseActivity implements BookingDetailsAddEditActionsCallBack, EditInvNumDialogCallback {
    private static final int CONTACT_REQUEST_CODE = 5;
    private static final int FINISH_JOB_REQUEST_CODE = 6;
    private static final int JOB_REQUEST_CODE = 7;

    public Booking booking;
    private BookingMultipleDays visit;
    private BillingFragment billingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details_new);
        setTitle(R.string.booking_details);
        booking = Booking.getByID(getIntent().getIntExtra("bookingID", 0));
        TextView tvBookingNum = findViewById(R.id.tv_booking_num);
        if (booking == null) {
            tvBookingNum.setText(R.string.booking_not_found);
            return;
        }
        tvBookingNum.setText(booking.getBooking_num());
        ((TextView) findViewById(R.id.tv_status)).setText(booking.getStatus());
        ArrayList<BookingMultipleDays> today = BookingMultipleDays.getTodayDatesWithAction(booking.getId());
        visit = today.isEmpty() ? BookingMultipleDays.getByID(0, true, booking.getId()) : today.get(0);
        Date start = visit != null && visit.getDateStart() != null ? visit.getDateStart() : booking.getBooking_start();
        if (start != null) {
            ((TextView) findViewById(R.id.tv_booking_start)).setText(Utils.getDateTimeFormat().format(start));
        }
        ((TextView) findViewById(R.id.tv_address)).setText(booking.getBooking_address());
        if (booking.isJob_request()) {
            // a job request is answered on its own screen, with its repeated bookings
            View tvAcceptDecline = findViewById(R.id.tv_accept_decline);
            tvAcceptDecline.setVisibility(View.VISIBLE);
            tvAcceptDecline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(BookingDetailesActivityNew.this, JobRequestRepeatedBookingsActivity.class).putExtra("parent_id", booking.getId()), JOB_REQUEST_CODE);
                }
            });
        }
        showContacts();
        findViewById(R.id.tv_change_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeStatusBookingDetailsDialog();
            }
        });
        findViewById(R.id.tv_finish_job).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookingDetailesActivityNew.this, FinishJobBookingDetailsActivity.class);
                intent.putExtra("Status", getString(R.string.booking_stauts_captial_letters_completed));
                intent.putExtra("booking_id", booking.getId());
                intent.putExtra("booking_multi_id", visit != null ? visit.getId() : -1);
                intent.putExtra("is_base", visit == null || visit.is_base());
                startActivityForResult(intent, FINISH_JOB_REQUEST_CODE);
            }
        });
        findViewById(R.id.tv_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionBookingActivity.openDiscussion(BookingDetailesActivityNew.this, booking.getId(), "booking");
            }
        });
        if (MainApplication.getLoginUser() == null || MainApplication.getLoginUser().isShow_billing_info_for_fieldworker()) {
            billingFragment = BillingFragment.newInstance(booking.getId());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_billing, billingFragment).commit();
        }
    }

    /** One row for the customer and one per contact; a tap opens its contact card. */
    private void showContacts() {
        LinearLayout ll_contacts = findViewById(R.id.ll_contacts);
        ll_contacts.removeAllViews();
        if (booking.getCustomer() == null) {
            return;
        }
        addContactRow(ll_contacts, booking.getCustomer().getName(), -1);
        if (booking.getCustomer().getCustomerContacts() != null) {
            for (CustomerContact contact : new ArrayList<>(booking.getCustomer().getCustomerContacts())) {
                addContactRow(ll_contacts, contact.getFirst_name() + " " + contact.getLast_name(), contact.getId());
            }
        }
    }

    private void addContactRow(LinearLayout ll_contacts, String name, final int contactId) {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.simple_selectable_list_item, ll_contacts, false);
        row.setText(name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookingDetailesActivityNew.this, ContactBookingDetailsActivity.class);
                intent.putExtra("booking_id", booking.getId());
                intent.putExtra("customer_id", booking.getCustomer().getId());
                intent.putExtra("customer_contact_id", contactId);
                startActivityForResult(intent, CONTACT_REQUEST_CODE);
            }
        });
        ll_contacts.addView(row);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == CONTACT_REQUEST_CODE || requestCode == FINISH_JOB_REQUEST_CODE || requestCode == JOB_REQUEST_CODE) && resultCode == RESULT_OK) {
            refreshBooking(Booking.getByID(booking.getId()));
        }
    }

    /** The status change the billing tab asks for when the booking awaits an update. */
    public void openChangeStatusBookingDetailsDialog() {
        ChangeStatusBookingDetailsDialog.getInstance(booking.getId(), new GeneralCallback() {
            @Override
            public void onSuccess() {
                refreshBooking(Booking.getByID(booking.getId()));
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(int user_role) {

            }
        }).show(getSupportFragmentManager(), "ChangeStatusDialog");
    }

    @Override
    public void refreshBooking(Booking booking) {
        // an answered request is no longer offered; a declined one (gone) closes back to the dashboard
        findViewById(R.id.tv_accept_decline).setVisibility(booking != null && booking.isJob_request() ? View.VISIBLE : View.GONE);
        if (booking == null) {
            finish();
            return;
        }
        this.booking = booking;
        ((TextView) findViewById(R.id.tv_status)).setText(booking.getStatus());
        showContacts();
        if (billingFragment != null) {
            billingFragment.refreshBooking(booking);
        }
    }

    @Override
    public void refreshBookingContacts(CustomerContact contact) {
        showContacts();
    }

    @Override
    public void refreshBookingServices() {
        if (billingFragment != null) {
            billingFragment.refreshBookingServices(Booking.getByID(booking.getId()));
        }
    }

    /**
     * Sends the invoice number typed in EditInvNumDialog. The server answers with the booking, which
     * is saved and shown; its error goes into the dialog.
     */
    @Override
    public void returnInvoiceNum(final String invNum, final EditInvNumDialog dialog) {
        MsgWrapper.showRingProgress(dialog.progressBar3, dialog.tv_save);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final EditInvoiceNumResposne response = RequestWrapper.getEditInvoiceNum(invNum, booking.getInvoices().getId());
                    MsgWrapper.dismissRingProgress(dialog.progressBar3, dialog.tv_save);
                    if (response == null) {
                        return;
                    }
                    if (response.getType() == Utils.MessageType.success && response.getResultAllBookingObject() != null) {
                        Booking.saveBookings(response.getResultAllBookingObject().getBookings());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getType() == Utils.MessageType.error) {
                                dialog.tv_error.setText(response.getMessage());
                                dialog.tv_error.setVisibility(View.VISIBLE);
                                return;
                            }
                            refreshBooking(Booking.getByID(booking.getId()));
                            dialog.dismissAllowingStateLoss();
                        }
                    });
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(dialog.progressBar3, dialog.tv_save);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

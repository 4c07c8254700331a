/*
 * Loads either the customer (contact id -1) or one of its contacts into a shared form and checks
 * it. On a tap it sends the form from a background thread with one of three requests: customer
 * edit, contact edit or contact delete. The record the server returns replaces the local copy
 * through Customer.saveCustomers or customerContactDao. The UI thread sets the result and closes
 * only after the server reports success. customer_contact_id, fixed in onCreate, decides both
 * which fields are filled and which request save() sends, and the customer must load or the screen
 * closes before any listener is set.
 */
package au.jallemex.app.activity.bookingDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.bookingDetails.AddEditCustomerContactResponse;
import au.jallemex.app.api.respone.newbooking.SearchCustomerResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.Customer;
import au.jallemex.app.db.table.CustomerContact;
import au.jallemex.app.interfaces.EditBookingCallBack;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Edits a booking's customer (customer_contact_id -1: name, email, numbers and address) or one of
 * the customer's contacts (name, email, numbers; a contact can also be deleted). Extras booking_id,
 * customer_id, customer_contact_id. The record the server saves is stored, and the screen returns
 * RESULT_OK with its id as "contact_id" ("isDelete" true when the contact was deleted). A customer
 * edit also tells EditBookingCallBack's listener that the booking's address may have changed.
 */
public class EditContactBookingDetailsActivity extends BaseActivity {
    /**
     * One form serves both modes. The address block is made visible only in customer mode, and
     * save() always reads all four address fields but sends them only for the customer.
     */
    private EditText et_first_name, et_last_name, et_email1, et_mobile1, et_phone1;
    private EditText et_street_address, et_suburb, et_postcode, et_state;
    private TextView tv_error, tv_save;
    private ProgressBar pb_save;
    /**
     * customer_contact_id -1 means the customer itself is edited; any other value names a contact
     * of customer_id.
     */
    private int booking_id, customer_id, customer_contact_id;
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_email1 = findViewById(R.id.et_email1);
        et_mobile1 = findViewById(R.id.et_mobile1);
        et_phone1 = findViewById(R.id.et_phone1);
        et_street_address = findViewById(R.id.et_street_address);
        et_suburb = findViewById(R.id.et_suburb);
        et_postcode = findViewById(R.id.et_postcode);
        et_state = findViewById(R.id.et_state);
        tv_error = findViewById(R.id.tv_error);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pb_save);
        booking_id = getIntent().getIntExtra("booking_id", 0);
        customer_id = getIntent().getIntExtra("customer_id", 0);
        // The default of -1 means a missing extra opens the customer, not a contact.
        customer_contact_id = getIntent().getIntExtra("customer_contact_id", -1);
        customer = Customer.getCustomerByID(customer_id);
        // Without a local customer row the screen closes at once. The contact save also needs this
        // object to link the saved contact to it.
        if (customer == null) {
            finish();
            return;
        }
        if (customer_contact_id == -1) {
            et_first_name.setText(customer.getFirst_name1());
            et_last_name.setText(customer.getLast_name1());
            et_email1.setText(customer.getEmail1());
            et_mobile1.setText(customer.getMobile1());
            et_phone1.setText(customer.getPhone1());
            et_street_address.setText(customer.getStreet_address());
            et_suburb.setText(customer.getSuburb());
            et_postcode.setText(customer.getPostcode());
            et_state.setText(customer.getState());
            findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
        } else {
            // A contact id with no local row leaves the fields empty, yet save and delete stay
            // available and post that id to the server.
            CustomerContact contact = CustomerContact.getCustomerContactByID(customer_contact_id);
            if (contact != null) {
                et_first_name.setText(contact.getFirst_name());
                et_last_name.setText(contact.getLast_name());
                et_email1.setText(contact.getEmail1());
                et_mobile1.setText(contact.getMobile1());
                et_phone1.setText(contact.getPhone1());
            }
            // Delete skips the form checks below and only checks connectivity, since the delete
            // request sends none of the typed values.
            TextView tv_delete = findViewById(R.id.tv_delete);
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainApplication.isConnected) {
                        save(true);
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                }
            });
        }
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, in this order: first name is required, email
                // is optional but must pass Utils.isValidEmail when given, then connectivity. For
                // example, a blank name with a bad email marks only the name.
                String email = text(et_email1);
                if (text(et_first_name).isEmpty()) {
                    et_first_name.setError(getString(R.string.field_is_required));
                } else if (!email.isEmpty() && !Utils.isValidEmail(email)) {
                    et_email1.setError(getString(R.string.invalid_email_address));
                } else if (!MainApplication.isConnected) {
                    MsgWrapper.MsgNoInternetConnection();
                } else {
                    save(false);
                }
            }
        });
    }

    /**
     * The text is trimmed, so a name of only spaces counts as empty.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void save(final boolean delete) {
        // Clears any earlier server error and swaps the save button for a progress ring until the
        // request ends.
        tv_error.setVisibility(View.GONE);
        MsgWrapper.showRingProgress(pb_save, tv_save);
        // Field values are read here on the UI thread, before the worker thread starts, and
        // captured as finals for it.
        final String firstName = text(et_first_name), lastName = text(et_last_name), email = text(et_email1);
        final String mobile = text(et_mobile1), phone = text(et_phone1);
        final String street = text(et_street_address), suburb = text(et_suburb), postcode = text(et_postcode), state = text(et_state);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // type stays null when the server gives no response, and the result step
                    // treats that as a failure. savedId stays 0 for a delete.
                    Utils.MessageType type = null;
                    String msg = null;
                    int savedId = 0;
                    if (delete) {
                        MsgTypeResponse response = RequestWrapper.deleteCustomerContact(customer_contact_id);
                        if (response != null) {
                            type = response.getType();
                            msg = response.getMsg();
                            if (type == Utils.MessageType.success) {
                                // The local contact row is removed only after the server reports
                                // success, so a failed delete leaves local data unchanged.
                                MainApplication.customerContactDao.deleteById(customer_contact_id);
                            }
                        }
                    } else if (customer_contact_id == -1) {
                        // The customer edit sends the login token, the booking id and the address
                        // along with the customer's first set of names and numbers.
                        FormBody.Builder post = new FormBody.Builder()
                                .add("access_token", MainApplication.getLoginUser().getAccess_token())
                                .add("customer_id", "" + customer_id)
                                .add("booking_id", "" + booking_id)
                                .add("first_name1", firstName).add("last_name1", lastName)
                                .add("email1", email).add("mobile1", mobile).add("phone1", phone)
                                .add("street_address", street).add("suburb", suburb)
                                .add("postcode", postcode).add("state", state);
                        SearchCustomerResponse response = RequestWrapper.editCustomer(post);
                        if (response != null) {
                            type = response.getType();
                            msg = response.getMsg();
                            // The server's copy of the customer replaces the local one through the
                            // list-taking saveCustomers, and its id becomes the returned
                            // contact_id.
                            if (type == Utils.MessageType.success && response.getCustomer() != null) {
                                ArrayList<Customer> customers = new ArrayList<>();
                                customers.add(response.getCustomer());
                                Customer.saveCustomers(customers);
                                savedId = response.getCustomer().getId();
                            }
                        }
                    } else {
                        // The contact edit posts the existing contact id with the customer id. Its
                        // field names differ from the customer request, for example first_name
                        // rather than first_name1.
                        FormBody.Builder post = new FormBody.Builder()
                                .add("contact_id", "" + customer_contact_id)
                                .add("customer_id", "" + customer_id)
                                .add("first_name", firstName).add("last_name", lastName)
                                .add("email1", email).add("mobile1", mobile).add("phone1", phone);
                        AddEditCustomerContactResponse response = RequestWrapper.addEditCustomerContact(post);
                        if (response != null) {
                            type = response.getType();
                            msg = response.getMsg();
                            if (type == Utils.MessageType.success && response.getContact() != null) {
                                // The returned contact is linked to the loaded customer before
                                // createOrUpdate, so its stored row keeps that customer.
                                response.getContact().setCustomer(customer);
                                MainApplication.customerContactDao.createOrUpdate(response.getContact());
                                savedId = response.getContact().getId();
                            }
                        }
                    }
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    // Results are copied into finals so the UI-thread Runnable can read them.
                    final boolean done = type == Utils.MessageType.success;
                    final String message = msg;
                    final int contactId = savedId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the server's message, if any, is shown and the form stays
                            // open for another try. With no response nothing is shown.
                            if (!done) {
                                if (message != null) {
                                    tv_error.setText(message);
                                    tv_error.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            // Only a customer edit can change the address, so only then is the
                            // booking re-read from the store and passed to EditBookingCallBack's
                            // listener. A missing booking skips the call.
                            if (customer_contact_id == -1) {
                                Booking booking = Booking.getByID(booking_id);
                                if (booking != null) {
                                    EditBookingCallBack.getInstance().onSuccessEditAddress(booking);
                                }
                            }
                            // The caller gets contact_id and isDelete. For example, deleting
                            // contact 12 returns contact_id 0, because savedId is never set on a
                            // delete, and isDelete true.
                            Intent data = new Intent();
                            data.putExtra("contact_id", contactId);
                            data.putExtra("isDelete", delete);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // On an exception the error goes to Crashlytics and the button comes back. No
                    // result is set and the screen stays open.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    MsgWrapper.dismissRingProgress(pb_save, tv_save);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

/*
 * Screen where a customer signs in with a contact value and a booking number. Both fields are
 * prefilled either from intent extras or from the private "customer_login_by_booking" preferences,
 * and GenericTextWatcher keeps the login button enabled only while both fields hold text. Tapping
 * login goes straight to loginCustomer, or, for the multi-company package, first through
 * SelectBranchDialog, which writes the chosen company into static Constants fields. loginCustomer
 * sends the request on a background thread and parses the JSON with gson. On success it saves or
 * clears the remembered credentials, opens MenuItemsAsBookingActivity with the first booking's
 * customer and stores session details; on failure it shows an error on tin_booking_number through
 * runOnUiThread.
 */
package au.jallemex.customer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.api.respone.GetAllBookingResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.Booking;
import au.jallemex.app.dialog.ResetPasswordByVerificationDialog;
import au.jallemex.customer.dialog.SelectBranchDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

public class LoginWithBookingNumber extends CustomerBaseActivity {

    EditText ed_phone_num;
    EditText ed_booking_num;
    TextView btn_login;
    TextInputLayout tin_booking_number;
    /**
     * Both start as "", but getStringExtra returns null when an extra is absent, so onCreate can
     * leave either one null; the prefill code checks for that.
     */
    String bokNo = "", email = "";
    /**
     * Read from the "from_login" extra, defaulting to false. When true, the fields are filled from
     * saved preferences instead of from the intent extras.
     */
    private boolean is_from_login = false;
    ProgressBar pb_login;
    /**
     * Written by loginCustomer under the keys "customer_email" and "customer_booking_num", and
     * read back in onCreate when is_from_login is set.
     */
    private SharedPreferences preferences;
    AppCompatCheckBox cbRememberMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login_with_booking_number);
        ed_phone_num = findViewById(R.id.ed_phone_num);
        ed_booking_num = findViewById(R.id.ed_booking_num);
        btn_login = findViewById(R.id.btn_login);
        TextView tv_forget_password = findViewById(R.id.tv_forget_password);
        IconTextView tvBack = findViewById(R.id.tv_back);
        tin_booking_number = findViewById(R.id.tin_booking_number);
        pb_login = findViewById(R.id.pb_login);
        cbRememberMe = findViewById(R.id.remember_me);
        Intent intent = getIntent();
        // getStringExtra is called only on a non-null intent; otherwise bokNo and email keep their
        // "" defaults.
        if (intent != null) {
            bokNo = intent.getStringExtra("bokNo");
            email = intent.getStringExtra("email");
            is_from_login = intent.getBooleanExtra("from_login", false);
        }


        preferences = getSharedPreferences("customer_login_by_booking", MODE_PRIVATE);


        // The saved values replace any extras. getString falls back to "", so a first launch with
        // nothing saved shows empty fields. The checkbox is checked in both branches, so a
        // successful login saves the credentials unless the user unticks it.
        if (is_from_login) {
            email = preferences.getString("customer_email", "");
            bokNo = preferences.getString("customer_booking_num", "");
            ed_phone_num.setText(email);
            ed_booking_num.setText(bokNo);
            cbRememberMe.setChecked(true);
        } else {
            // Null extras become empty text, so the field checks further down never read a null.
            if (email != null)
                ed_phone_num.setText(email);
            else
                ed_phone_num.setText("");
            if (bokNo != null)
                ed_booking_num.setText(bokNo);
            else
                ed_booking_num.setText("");
            cbRememberMe.setChecked(true);
        }


        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // The link is disabled while the dialog is built and shown, then re-enabled in
                    // the same click handler.
                    tv_forget_password.setEnabled(false);


                        try {
                            // The flag is true for every package other than the multi-company
                            // brand. It is passed to the reset dialog together with the contact
                            // currently typed in ed_phone_num.
                            boolean type = !getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY);
                            ResetPasswordByVerificationDialog.getInstance(ed_phone_num.getText().toString(), type, LoginWithBookingNumber.this, new ResetPasswordByVerificationDialog.ChangePasswordCallback() {
                                @Override
                                public void onChange(String massage) {
                                    MsgWrapper.showSnackBar(tv_forget_password, massage);
                                }
                            }).show(getSupportFragmentManager(), "ResetPasswordByVerificationDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }


                    tv_forget_password.setEnabled(true);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }


            }

        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // loginCustomer returns as soon as its thread starts, so the setEnabled(true)
                    // further down runs before the request finishes, not after it.
                    btn_login.setEnabled(false);
                    CustomerUtils.hideMyKeyboard(btn_login);


                    // Called before every attempt, including attempts that stop at the offline
                    // check.
                    CustomerUtils.resetBooking();
                    // When this flag is false, no request is made and only the no-connection
                    // message is shown.
                    if (MainApplication.isConnected) {
                        // The contact is trimmed, but the booking number is passed untrimmed on
                        // both paths, and it is also saved untrimmed.
                        String s = ed_phone_num.getText().toString().trim();

                        // For the multi-company package the branch must be chosen first; the login
                        // happens inside the dialog's onSelect callback.
                        if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                            openSelectBranchPopUp(s);

                        } else {
                            loginCustomer(s, ed_booking_num.getText().toString());

                        }


                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                    btn_login.setEnabled(true);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }


            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginWithBookingNumber.this.finish();
            }
        });
        // After trim, isEmpty and equals("") test the same thing. The watcher below checks raw
        // length instead, so a field holding "  " counts as empty here, but it enables the button
        // once the user types, provided the other field has text.
        if (ed_phone_num.getText().toString().trim().isEmpty() || ed_phone_num.getText().toString().trim().equals("")
                || ed_booking_num.getText().toString().trim().isEmpty() || ed_booking_num.getText().toString().trim().equals(""))
            btn_login.setEnabled(false);
        else
            btn_login.setEnabled(true);
        // Both fields share one watcher class; each instance keeps its field so afterTextChanged
        // can tell them apart by id.
        ed_phone_num.addTextChangedListener(new GenericTextWatcher(ed_phone_num));
        ed_booking_num.addTextChangedListener(new GenericTextWatcher(ed_booking_num));
    }

    /**
     * The dialog is created and shown on the UI thread. onSelect stores the company id as text (""
     * + 12 gives "12"), plus the name and country code, in static Constants before logging in with
     * the given contact. onFailed does nothing.
     */
    private void openSelectBranchPopUp(String phoneNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogFragment fragment = SelectBranchDialog.newInstance(LoginWithBookingNumber.this, new SelectBranchDialog.OnSelectCallBack() {
                        @Override
                        public void onSelect(CompaniesResult companiesResult) {
                            Constants.COMPANY_ID = "" + companiesResult.getCompany_id();
                            Constants.COMPANY_NAME = companiesResult.getCompany_name();
                            Constants.COUNTRY_NAME_CODE = companiesResult.getCountry_code();
                            loginCustomer(phoneNumber, ed_booking_num.getText().toString());

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                    // Nothing is shown while the activity is finishing. If a fragment tagged
                    // "SelectBranchDialog" is already added, the method returns, so repeated taps
                    // do not stack copies of the dialog.
                    if (!isFinishing()) {
                        FragmentManager manager = getSupportFragmentManager();
                        Fragment prevFrag = manager.findFragmentByTag("SelectBranchDialog");
                        if (prevFrag != null && prevFrag.isAdded()) {
                            return;
                        }

                        if (prevFrag == null && !fragment.isAdded() && !fragment.isVisible()) {
                            // Pending fragment transactions are flushed before the new dialog is
                            // shown under the same tag that the check above looks up.
                            manager.executePendingTransactions();
                            fragment.show(manager, "SelectBranchDialog");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * All of the work runs on a new Thread. The error helpers below therefore post their view
     * changes with runOnUiThread, and any exception is recorded to Crashlytics and ends in the
     * generic server-error message.
     */
    private void loginCustomer(String customer_contact, String booking_num) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgWrapper.showRingProgress(pb_login, btn_login);

                try {
                    // The raw string is kept because it is forwarded unchanged as the
                    // "bookingString" extra.
                    String data_obj = RequestWrapper.getCustomerLoginReturnStringResponce(customer_contact, booking_num);

                    GetAllBookingResponse response = null;
                    // A parse failure is only printed. response stays null, and this is reported
                    // as a server error by the outer else branch.
                    try {
                        response = MainApplication.gson.fromJson(data_obj, GetAllBookingResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (response != null) {
                        if (response.getAuthrezed()) {
                            // When remember-me is checked, the trimmed contact and the raw booking
                            // number are saved. When it is unchecked, clear() removes every key in
                            // this preferences file.
                            SharedPreferences.Editor editor = preferences.edit();
                            if (cbRememberMe.isChecked()) {
                                editor.putString("customer_email", ed_phone_num.getText().toString().trim());
                                editor.putString("customer_booking_num", ed_booking_num.getText().toString());
                                editor.apply();
                            } else {
                                editor.clear();
                                editor.apply();
                            }

                            // Only the first booking is used. With an empty list nothing
                            // navigates, but setError(false) still runs and the progress indicator
                            // is dismissed at the end.
                            ArrayList<Booking> bookings = response.getResultAllBookingObject().getBookings();

                            if (bookings.size() > 0) {

                                Booking booking = bookings.get(0);

                                if (booking != null) {


                                    int customer_id = 0;
                                    String customer_avatar = "";


                                    // If the booking has no customer, the session is stored with
                                    // id 0 and an empty avatar.
                                    if (booking.getCustomer() != null) {
                                        customer_id = booking.getCustomer().getId();
                                        customer_avatar = booking.getCustomer().getCustomer_avatar();
                                    }


                                    Intent newActivity = new Intent(LoginWithBookingNumber.this, MenuItemsAsBookingActivity.class);
                                    // Above API 23 (M), the new task clears the old one through
                                    // intent flags; at 23 or below, finishAffinity is called after
                                    // startActivity instead.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    }
                                    newActivity.putExtra("customer", booking.getCustomer());
                                    newActivity.putExtra("bookingString", data_obj);
                                    startActivity(newActivity);
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                                        LoginWithBookingNumber.this.finishAffinity();
                                    // Session details and login flags are written after
                                    // startActivity has been called, using the access token from
                                    // the response.
                                    CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(LoginWithBookingNumber.this, response.getAccessToken(), customer_id, customer_avatar, "", 1, false);
                                    MenuItemsActivity.getFlags();
                                    CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(LoginWithBookingNumber.this, false, true);
                                    CustomerUtils.newBooking.setIs_guest_user(false);
                                    Constants.setCompanyName();
                                    MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();


                                }
                            }
                            // Reached for every authorized response, whether or not a booking was
                            // found.
                            setError(false);
                        } else {
                            MsgWrapper.dismissRingProgress(pb_login, btn_login);
                            setError(true);
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_login, btn_login);
                        setErrorServerError(true);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_login, btn_login);
                    MsgWrapper.MsgServerErrors();

                }
                // Runs on every path that reaches the end of run, including those that already
                // dismissed the indicator above.
                MsgWrapper.dismissRingProgress(pb_login, btn_login);
            }
        }).start();
    }

    /**
     * Only called with true in this class. It puts the try_again_later message on the
     * booking-number field; false only turns the error off.
     */
    private void setErrorServerError(boolean show) {

        try {
            if (show) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tin_booking_number.setErrorEnabled(true);
                            tin_booking_number.setError(getString(R.string.try_again_later));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tin_booking_number.setErrorEnabled(false);
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Called with true for an unauthorized response, which shows log_in_details_dont_match, and
     * with false after an authorized one, which hides the error.
     */
    private void setError(boolean show) {
        try {
            if (show) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tin_booking_number.setErrorEnabled(true);
                            tin_booking_number.setError(getString(R.string.log_in_details_dont_match));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tin_booking_number.setErrorEnabled(false);
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only afterTextChanged acts. The button is enabled exactly when both fields have length above
     * zero; each branch checks its own field first, but both reach the same result. For example,
     * with "a" as the contact and "" as the booking number, the button is disabled.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            // The id comes from the view passed to the constructor, so an instance attached to any
            // other view changes nothing.
            int id = view.getId();
            if (id == R.id.ed_phone_num) {
                if (ed_phone_num.getText().toString().length() <= 0) {
                    btn_login.setEnabled(false);
                } else if (ed_booking_num.getText().toString().length() <= 0) {
                    btn_login.setEnabled(false);
                } else {
                    btn_login.setEnabled(true);
                }
            } else if (id == R.id.ed_booking_num) {
                if (ed_booking_num.getText().toString().length() <= 0) {
                    btn_login.setEnabled(false);
                } else if (ed_phone_num.getText().toString().length() <= 0) {
                    btn_login.setEnabled(false);
                } else {
                    btn_login.setEnabled(true);
                }
            }
        }

        /**
         * Left empty; the state is only evaluated once the edit has been applied.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }


}

/*
 * Shows the entry screen, which offers login, guest browsing and a language picker. On a first
 * launch it sends the user to onboarding instead: a private preference flag that defaults to true
 * is switched off, and the activity finishes before any buttons are wired. On later launches,
 * guest browsing resets the stored customer state, marks the booking as a guest booking and copies
 * the current address into it. It then either shows a branch picker (which writes the chosen
 * company into static Constants) or opens the category list directly. A language pick stores the
 * locale and restarts the task, except for the first callback that setup triggers.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BookingAddress;
import au.jallemex.customer.dialog.SelectBranchDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.TimeZone;

public class CustomerLoginNewActivity extends CustomerBaseActivity {

    Button tv_login, tv_browse;
    Spinner sp_lang;
    String[] lang;
    /**
     * Set to false by the first setNewLocale call, which comes from the spinner's own selection
     * during setLang; only calls after that restart the activity.
     */
    private boolean isSpinnerInitial = true;
    ProgressBar pb_lang,pb_browse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login_new);
        CustomerUtils.setHardwareAcceleratedON(getWindow());
        tv_login = findViewById(R.id.tv_login);
        tv_browse = findViewById(R.id.tv_browse);
        sp_lang = findViewById(R.id.sp_lang);
        pb_lang=findViewById(R.id.pb_lang);
        pb_browse=findViewById(R.id.pb_browse);

        Typeface typeface_medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        tv_login.setTypeface(typeface_medium);
        tv_browse.setTypeface(typeface_medium);
        // setLang runs before the onboarding check, so the spinner is filled and selected even
        // when this activity is about to finish.
        setLang();

        //show onBoarding
        final SharedPreferences preferences = getSharedPreferences("customer_app_on_boarding", Context.MODE_PRIVATE);
        // A fresh install has no key, so the default true sends it to onboarding; the flag is
        // written false before finishing so this redirect happens once per install.
        if (preferences.getBoolean("show_customer_app_on_boarding", true)) {
            Intent in = new Intent(this, CustomerOnboardingActivity.class);
            startActivity(in);

            preferences.edit().putBoolean("show_customer_app_on_boarding", false).apply();
            finish();
            // Returning here skips clearing the address and wiring the buttons, since the activity
            // is already finishing.
            return;
        }

        // Runs on every create that gets past onboarding, so each visit to this screen starts with
        // no stored customer address and the first-time offer flag set to false.
        CustomerSharedPreferenceConstant.clearSharedPreferenceCustomerAddress(this);
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerFirstTimeOffer(this, false);

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button is disabled before LoginActivity starts so a quick double tap
                    // cannot launch it twice; turning it back on is left to
                    // CustomerUtils.enableClick.
                    tv_login.setEnabled(false);
                    Intent in = new Intent(CustomerLoginNewActivity.this, LoginActivity.class);
                    startActivity(in);
                    CustomerUtils.enableClick(tv_login);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        tv_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When the static connectivity flag is false, only the no-internet message is
                    // shown and no customer data is cleared.
                    if (MainApplication.isConnected) {
                        // Settings and booking are reset first, then login is stored as false and
                        // the booking flagged as guest, so the guest flag is written after the
                        // reset.
                        clearCustomerData();
                        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(CustomerLoginNewActivity.this, false, false);
                        CustomerUtils.newBooking.setIs_guest_user(true);

                        // For Guest Customer

                        BookingAddress bookingAddress = CustomerUtils.getCurrentAddress(CustomerLoginNewActivity.this);
                        // A null booking address is replaced by an empty string, and the eighth
                        // argument is always passed as an empty string; every other field is
                        // passed through as read.
                        CustomerUtils.setNewBookingAddress(
                                bookingAddress.getBooking_address() != null ? bookingAddress.getBooking_address() : "",
                                bookingAddress.getUnit_lot_number(),
                                bookingAddress.getState(),
                                bookingAddress.getPostcode(),
                                bookingAddress.getStreet_address(),
                                bookingAddress.getStreet_number(),
                                bookingAddress.getSuburb(),
                                "",
                                bookingAddress.getCountry_code(),
                                bookingAddress.getLat(),
                                bookingAddress.getLon()
                        );

                        // Only the build whose trimmed package name equals BRAND_APP_MULTI_COMPANY
                        // asks for a branch; other builds open categories with whatever company
                        // values Constants already holds.
                        if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                            openSelectBranchPopUp();
                        } else {
                            openCategories();
                        }

                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Selecting a branch overwrites the static COMPANY_ID (as text, so id 12 becomes "12"),
     * COMPANY_NAME and COUNTRY_NAME_CODE before opening categories; on failure categories open
     * with those values unchanged.
     */
    private void openSelectBranchPopUp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogFragment selectBranchDialog = SelectBranchDialog.newInstance(
                            CustomerLoginNewActivity.this,
                            new SelectBranchDialog.OnSelectCallBack() {
                                @Override
                                public void onSelect(CompaniesResult result) {
                                    Constants.COMPANY_ID = result.getCompany_id() + "";
                                    Constants.COMPANY_NAME = result.getCompany_name();
                                    Constants.COUNTRY_NAME_CODE = result.getCountry_code();
                                    openCategories();
                                }

                                @Override
                                public void onFailed() {
                                    openCategories();

                                }
                            }
                    );

                    // The dialog is shown only while the activity is alive and no fragment tagged
                    // "SelectBranchDialog" exists, so repeated taps do not stack dialogs; a tagged
                    // fragment that exists but is not added also results in nothing being shown.
                    if (!isFinishing()) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment prevFrag = fragmentManager.findFragmentByTag("SelectBranchDialog");

                        if (prevFrag != null && prevFrag.isAdded()) {
                            return;
                        }

                        if (prevFrag == null && !selectBranchDialog.isAdded() && !selectBranchDialog.isVisible()) {

                            // Pending fragment transactions are flushed so the show below is
                            // committed after them.
                            fragmentManager.executePendingTransactions();
                            selectBranchDialog.show(fragmentManager, "SelectBranchDialog");

                        }
                    }

                } catch (Exception e) {
                    // On any error the user still reaches the categories, and the browse button is
                    // restored in case progress was showing.
                    e.printStackTrace();
                    openCategories();
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Hides the browse button behind its progress bar; dismissProgress reverses this. Both post to
     * the UI thread, so they can be called from any thread.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_browse.setVisibility(View.VISIBLE);
                tv_browse.setVisibility(View.GONE);
            }
        });
    }

    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_browse.setVisibility(View.GONE);
                tv_browse.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts AllCategoriesActivity with isBrowseService set to true; this screen is not finished,
     * so back returns here.
     */
    private void openCategories() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(CustomerLoginNewActivity.this, AllCategoriesActivity.class);
                in.putExtra("isBrowseService", true);
                startActivity(in);
            }
        });
    }

    /**
     * Clears the stored settings through MainApplication.sLastActivity rather than this activity,
     * then resets the whole booking.
     */
    private void clearCustomerData() {
        CustomerSharedPreferenceConstant.clearSharedPreferenceCustomerSettings(MainApplication.sLastActivity);
        CustomerUtils.resetCompleteBookingWithCustomer();

        // reset timezone
        TimeZone.setDefault(null);
    }

    /**
     * Tints the spinner background black, fills it with the supported display names and selects
     * the entry matching the saved language; getIndex falls back to the first entry when there is
     * no match.
     */
    private void setLang() {
        try {
            sp_lang.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lang = LocaleManager.LocaleDefDisplay.SUPPORTED_Display_LOCALES;
        ArrayAdapter ad = new ArrayAdapter<>(this, R.layout.simple_spinner_item, lang);
        sp_lang.setAdapter(ad);


        String language = LocaleManager.getLanguagePref(this);
        sp_lang.setSelection(getIndex(sp_lang, LocaleManager.getDisplayLanguage(language)));

        sp_lang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Maps the four known display names to locale codes; any other name leaves the
                // locale alone and also leaves isSpinnerInitial unchanged.
                String spinner_val = lang[position];
                Log.i("ssss", "onItemSelected: " + spinner_val);
                if (spinner_val.equalsIgnoreCase("English")) {
                    setNewLocale(CustomerLoginNewActivity.this, "en");
                } else if (spinner_val.equalsIgnoreCase("Français")) {
                    setNewLocale(CustomerLoginNewActivity.this, "fr");
                } else if (spinner_val.equalsIgnoreCase("Dansk")) {
                    setNewLocale(CustomerLoginNewActivity.this, "da");
                } else if (spinner_val.equalsIgnoreCase("العربية")) {
                    setNewLocale(CustomerLoginNewActivity.this, "ar");
                }
                // The selected view may be null; the cast assumes the item layout's root is a
                // TextView, and a failure is only logged.
                if (arg1 != null) {
                    try {
                        ((TextView) arg1).setTextColor(ContextCompat.getColor(CustomerLoginNewActivity.this, R.color.black));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Saves the locale, then relaunches this activity's own intent with NEW_TASK and CLEAR_TASK so
     * the whole task is rebuilt in the new language. Every caller passes this activity as
     * mContextWrapper.
     */
    private void setNewLocale(AppCompatActivity mContextWrapper, @LocaleManager.LocaleDef String language) {
        // the first selection comes from the initial spinner setup and must not restart the activity
        if (isSpinnerInitial) {
            isSpinnerInitial = false;
        } else {
            LocaleManager.setNewLocale(this, language);
            Intent intent = mContextWrapper.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    // custom method to get index from Spinner Item
    private int getIndex(Spinner spnr, String item) {
        // Compares each item's toString case-insensitively and returns the first match; an empty
        // spinner or no match gives 0, so an unknown saved language shows the first entry.
        int i = 0;
        for (int index = 0; index < spnr.getCount(); index++) {
            if (spnr.getItemAtPosition(index).toString().equalsIgnoreCase(item)) {
                i = index;
                return i;
            }
        }
        return i;
    }
}

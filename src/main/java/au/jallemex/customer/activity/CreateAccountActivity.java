/*
 * Registers a new customer account by email form, Google sign-in or Facebook login, and sends
 * every path to the same sign-up request on a background thread. Intent extras prefill the form,
 * and provider callbacks overwrite the shared name, email and provider id fields before calling
 * getCustomerSignUp. Email sign-ups end on the login screen, while provider sign-ups go on to log
 * the customer in and open the menu screen. A server report of a matching worker account opens a
 * dialog that can resend the request with confirm_create_customer set to 1. showProgress and
 * dismissProgress keep isSaving in step with the spinner so that back navigation is held during a
 * request.
 */
package au.jallemex.customer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.utils.CustomerUtils;
import au.jallemex.office.activity.OfficeUserActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends CustomerBaseActivity {

    private final String TAG = "CreateAccountActivity";
    /**
     * Request code for the Google sign-in intent; onActivityResult routes only this code to
     * handleSignInResult and passes every other result to the Facebook callback manager.
     */
    private final int RC_SIGN_IN = 100;
    /**
     * Values for customerSignUpMethod; they decide which provider id, if any, is added to the
     * sign-up and login forms, and 1 (email) is also tested directly in getCustomerSignUp.
     */
    private final int SIGN_UP_VIA_EMAIL = 1;
    private final int SIGN_UP_VIA_GOOGLE = 2;
    private final int SIGN_UP_VIA_FACEBOOK = 3;
    TextView tvHi;
    TextView tvTopNote;
    EditText etFirstName;
    EditText etLastName;
    TextInputEditText etMobile;
    EditText etEmail;
    EditText etPassword;
    TextInputLayout tilFirstName;
    TextInputLayout tilLastName;
    TextInputLayout tilMobile;
    TextInputLayout tilEmail;
    TextInputLayout tilPassword;
    TextView btnSignUp;
    TextView tvSignUpWithFB;
    int customerID;
    ProgressBar pb_SignUp;
    String firstName;
    String lastName;
    String email;
    String mobile;
    String id;
    /**
     * Extra naming the screen that opened this one; the value "Booking" locks a prefilled email
     * and disables both social sign-up buttons.
     */
    String SignUpLocation;
    CallbackManager callbackManager;
    LoginButton btnSignUpWithFB;
    SignInButton btnSignUpWithGoogle;
    RelativeLayout rlSignUpViaFacebook;
    ImageView ivBack;
    Toolbar toolbar;
    /**
     * Starts as email and is changed only by the Google and Facebook success callbacks, so after
     * one provider attempt later submits still carry that provider's id.
     */
    private int customerSignUpMethod = SIGN_UP_VIA_EMAIL;
    private GoogleSignInClient mGoogleApiClient;
    private String googleID;
    private String facebookID;
    public static String accessToken;
    /**
     * True from showProgress until dismissProgress; onBackPressed reads it to refuse leaving while
     * a request runs.
     */
    boolean isSaving = false;
    private AccessTokenTracker accessTokenTracker;
    CountryCodePicker ccp_number;
    /**
     * Empty string means the mobile number is sent without a dialing code; otherwise it holds the
     * picker's numeric code, for example "61" for code +61.
     */
    private String country_code;
    ViewGroup ll_country_code;
    TextView tv_add_country_code_mobile1;
    /**
     * Sent as confirm_create_customer; 0 on the first request and set to 1 only when the user
     * chooses to create a customer account despite an existing worker account with the same email.
     */
    int confirm_create_customer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_create_account);

        toolbar = findViewById(R.id.customer_activity_create_account_toolbar);
        ivBack = findViewById(R.id.customer_activity_create_account_tvBack);
        tvHi = findViewById(R.id.customer_activity_create_account_tvHi);
        tvTopNote = findViewById(R.id.customer_activity_create_account_tvTopNote);
        etFirstName = findViewById(R.id.customer_activity_create_account_etFirstName);
        etLastName = findViewById(R.id.customer_activity_create_account_etLastName);
        etMobile = findViewById(R.id.customer_activity_create_account_etMobile);
        etEmail = findViewById(R.id.customer_activity_create_account_etEmail);
        etPassword = findViewById(R.id.customer_activity_create_account_etPassword);
        tilFirstName = findViewById(R.id.customer_activity_create_account_tilFirstName);
        tilLastName = findViewById(R.id.customer_activity_create_account_tilLastName);
        tilMobile = findViewById(R.id.customer_activity_create_account_tilMobile);
        tilEmail = findViewById(R.id.customer_activity_create_account_tilEmail);
        tilPassword = findViewById(R.id.customer_activity_create_account_tilPassword);
        btnSignUp = findViewById(R.id.customer_activity_create_account_btnSignUp);
        btnSignUpWithFB = findViewById(R.id.customer_activity_create_account_btnSignUpWithFacebook);
        btnSignUpWithGoogle = findViewById(R.id.customer_activity_create_account_btnSignUpWithGoogle);
        tvSignUpWithFB = findViewById(R.id.customer_activity_create_account_tvSignUpWithFacebook);
        rlSignUpViaFacebook = findViewById(R.id.rl_sign_up_via_facebook);
        ccp_number = findViewById(R.id.ccp_number);
        pb_SignUp = findViewById(R.id.pb_SignUp);
        ll_country_code = findViewById(R.id.ll_country_code);
        tv_add_country_code_mobile1 = findViewById(R.id.tv_add_country_code_mobile1);
        setSupportActionBar(toolbar);

        // Every extra is optional; a missing string extra leaves its field null, which the prefill
        // checks below treat as nothing to show, and customerID defaults to 0.
        if (getIntent() != null) {
            try {
                email = getIntent().getStringExtra("email");
                mobile = getIntent().getStringExtra("mobile");
                firstName = getIntent().getStringExtra("firstName");
                lastName = getIntent().getStringExtra("lastName");
                id = getIntent().getStringExtra("id");
                SignUpLocation = getIntent().getStringExtra("SignUpLocation");
                customerID = getIntent().getIntExtra("customerID", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must exist before the Facebook button registers its callback, and onActivityResult
        // forwards non-Google results to it.
        callbackManager = CallbackManager.Factory.create();

        // The profile, id and email scopes supply the id and names read in handleSignInResult; the
        // id token is requested for the server OAuth client id held in resources.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestId()
                .requestEmail()
                .requestIdToken(getString(R.string.backend_server_oauth_client_id))
                .build();

        mGoogleApiClient = GoogleSignIn.getClient(CreateAccountActivity.this, gso);

        // Keeps country_code equal to the picker whenever the user picks a different country.
        ccp_number.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                country_code = "" + ccp_number.getSelectedCountryCodeAsInt();
            }
        });

        // The greeting is built only when a non-empty first name arrived, e.g. a first name of
        // "Ann" gives the greeting string followed by " Ann,".
        if (firstName != null && firstName.length() > 0) {
            etFirstName.setText(firstName);
            String hi = String.format("%s %s,", MainApplication.sLastActivity.getString(R.string.create_account_hi), firstName);
            tvHi.setText(hi);
        }

        if (lastName != null) {
            etLastName.setText(lastName);
        }

        // If the helper splits the stored number into two parts, the first is used as the dialing
        // code and the second as the local number, and the picker is shown; with a single part the
        // whole value goes into the field and no code is used.
        if (mobile != null) {
            String[] mobiles = CustomerUtils.fixViewMobilePhoneNumber(mobile);
            if (mobiles.length > 1) {
                etMobile.setText(mobiles[1]);
                // trimPlus is applied before setCountryForPhoneCode; country_code is then read
                // back from the picker so it matches what the picker accepted.
                ccp_number.setCountryForPhoneCode(CustomerUtils.trimPlus(mobiles[0]));
                country_code = "" + ccp_number.getSelectedCountryCodeAsInt();
                ll_country_code.setVisibility(View.VISIBLE);
                tv_add_country_code_mobile1.setText(getText(R.string.hide_country_code));
            } else {
                etMobile.setText(mobiles[0]);
                country_code = "";
                ll_country_code.setVisibility(View.GONE);
                tv_add_country_code_mobile1.setText(getText(R.string.add_country_code));
            }
        }

        if (email != null) {
            etEmail.setText(email);
        }

        // Booking flow: an email passed in is kept fixed, and social sign-up is switched off so
        // the account is created from the form.
        if (SignUpLocation != null && !SignUpLocation.isEmpty() && SignUpLocation.equals("Booking")) {
            if (email != null && !email.equals("")) {
                etEmail.setEnabled(false);
            }
            btnSignUpWithGoogle.setEnabled(false);
            btnSignUpWithFB.setEnabled(false);
            rlSignUpViaFacebook.setEnabled(false);
        }

        // The Google SignInButton has no text setter of its own, so its inner TextView is
        // relabelled.
        setGooglePlusButtonText(btnSignUpWithGoogle, getString(R.string.sign_up_with_google));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Email-form submit; the button is disabled for the click, then the typed names and email
        // overwrite any prefilled or provider values before validation.
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSignUp.setEnabled(false);
                email = etEmail.getText().toString();
                firstName = etFirstName.getText().toString();
                lastName = etLastName.getText().toString();

                // Sign-up is sent only when every field passes and the device is online; otherwise
                // the errors shown by validateForm or the offline message are all that happen.
                if (validateForm()) {
                    CustomerUtils.hideMyKeyboard(v);
                    if (MainApplication.isConnected) {
                        getCustomerSignUp();
                    } else {
                        MsgWrapper.MsgNoInternetConnection();
                    }
                }
                // Runs whether or not the form passed, so a failed validation never leaves the
                // button locked; getCustomerSignUp disables it again on its own thread.
                CustomerUtils.enableClick(btnSignUp);
            }
        });

        btnSignUpWithGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.isConnected) {
                    if (mGoogleApiClient != null) {
                        // Signing out first clears any account kept from an earlier attempt, so
                        // each tap starts a fresh Google sign-in.
                        mGoogleApiClient.signOut();
                    }
                    btnSignUpWithGoogle.setEnabled(false);
                    Intent signInIntent = mGoogleApiClient.getSignInIntent();
                    // The result comes back in onActivityResult under RC_SIGN_IN and is handled by
                    // handleSignInResult.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                    CustomerUtils.enableClick(btnSignUpWithGoogle);
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        });

        // Email and public_profile are the permissions the Graph request below needs for the id,
        // names and email fields.
        btnSignUpWithFB.setPermissions(Arrays.asList("email", "public_profile"));
        btnSignUpWithFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request;
                // After login, a Graph "me" request fetches the user's profile; its callback fills
                // the shared fields and starts sign-up.
                request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile ends the attempt and re-enables the custom Facebook row
                        // so the user can retry.
                        if (object == null) {
                            rlSignUpViaFacebook.setEnabled(true);
                            return;
                        }
                        try {
                            facebookID = object.getString("id");
                            customerSignUpMethod = SIGN_UP_VIA_FACEBOOK;
                            // A failure while reading the email is handled here and does not stop
                            // sign-up; the names are still read and the request is still sent with
                            // whatever email the field already held.
                            try {
                                if (object.has("email")) {
                                    email = object.getString("email");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                rlSignUpViaFacebook.setEnabled(true);
                                if (accessTokenTracker != null) {
                                    accessTokenTracker.stopTracking();
                                }
                                // The tracker logs the user out of Facebook when the current
                                // access token becomes null; any earlier tracker is stopped first
                                // so only one remains, and onDestroy stops the last one.
                                accessTokenTracker = new AccessTokenTracker() {
                                    @Override
                                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                                        if (currentAccessToken == null) {
                                            LoginManager.getInstance().logOut();
                                        }
                                    }
                                };
                            }
                            // A present but empty name keeps the earlier value; a missing name key
                            // throws JSONException and jumps to the catch below, so sign-up is not
                            // sent.
                            String first_name = object.getString("first_name");
                            if (first_name != null && first_name.length() > 0) {
                                firstName = object.getString("first_name");
                            }
                            String last_name = object.getString("last_name");
                            if (last_name != null && last_name.length() > 0) {
                                lastName = object.getString("last_name");
                            }
                            // Sign-up is sent with SIGN_UP_VIA_FACEBOOK already set, so the
                            // request carries facebook_uid.
                            if (MainApplication.isConnected) {
                                getCustomerSignUp();
                            } else {
                                MsgWrapper.MsgNoInternetConnection();
                            }
                        } catch (JSONException e) {
                            // Any JSON failure re-enables the Facebook row and sets up the logout
                            // tracker; no sign-up request is sent on this path.
                            rlSignUpViaFacebook.setEnabled(true);
                            if (accessTokenTracker != null) {
                                accessTokenTracker.stopTracking();
                            }
                            accessTokenTracker = new AccessTokenTracker() {
                                @Override
                                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                                    if (currentAccessToken == null) {
                                        LoginManager.getInstance().logOut();
                                    }
                                }
                            };
                            e.printStackTrace();
                        }
                    }
                });
                // Restricts the Graph response to the four fields read in the callback above.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            // Errors are logged, the Facebook row is re-enabled and the logout tracker is set up;
            // cancel does nothing.
            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "FacebookError" + exception);
                rlSignUpViaFacebook.setEnabled(true);
                if (accessTokenTracker != null) {
                    accessTokenTracker.stopTracking();
                }
                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        if (currentAccessToken == null) {
                            LoginManager.getInstance().logOut();
                        }
                    }
                };
            }
        });

        // The visible Facebook row forwards its click to the SDK LoginButton, which starts the
        // real login flow.
        rlSignUpViaFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlSignUpViaFacebook.setEnabled(false);
                btnSignUpWithFB.performClick();
                CustomerUtils.enableClick(rlSignUpViaFacebook);
            }
        });

        //Hides or shows the country code picker when tv_add_country_code_mobile1 is clicked
        tv_add_country_code_mobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOrShowCountryCode();
            }
        });
    }

    /**
     * For hiding or showing country code based on the clicked textview
     */
    private void hideOrShowCountryCode() {
        // The label text is the toggle state: when it reads the hide text the picker is hidden and
        // country_code cleared, otherwise the picker is shown with the default code from
        // Constants.
        if (tv_add_country_code_mobile1.getText().toString().equalsIgnoreCase(getString(R.string.hide_country_code))) {
            ll_country_code.setVisibility(View.GONE);
            tv_add_country_code_mobile1.setText(getText(R.string.add_country_code));
            country_code = "";
        } else {
            ll_country_code.setVisibility(View.VISIBLE);
            tv_add_country_code_mobile1.setText(getText(R.string.hide_country_code));
            // Links the picker to the mobile field each time the picker is shown.
            ccp_number.registerPhoneNumberTextView(etMobile);
            ccp_number.setCountryForPhoneCode(CustomerUtils.trimPlus(Constants.COUNTRY_CODE));
            // country_code is read back from the picker rather than from the constant, so it holds
            // digits only.
            country_code = "" + ccp_number.getSelectedCountryCodeAsInt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Success switches the method to Google before the account fields are read, so any later
     * request sends google_uid.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                customerSignUpMethod = SIGN_UP_VIA_GOOGLE;
                // Only non-empty account values overwrite the shared fields, so a Google account
                // without a family name keeps whatever lastName already held.
                if (account != null) {
                    googleID = account.getId();
                    if (account.getEmail() != null && !account.getEmail().isEmpty()) {
                        email = account.getEmail();
                    }
                    if (account.getGivenName() != null && !account.getGivenName().isEmpty()) {
                        firstName = account.getGivenName();
                    }
                    if (account.getFamilyName() != null && !account.getFamilyName().isEmpty()) {
                        lastName = account.getFamilyName();
                    }
                }
                // The mobile number and password still come from the form fields inside
                // getCustomerSignUp.
                if (MainApplication.isConnected) {
                    getCustomerSignUp();
                } else {
                    MsgWrapper.MsgNoInternetConnection();
                }
            } else {
                // A failed sign-in signs the Google client out and shows an error dialog; any
                // exception from the task is recorded to Crashlytics.
                Log.i("Signed out", "Signed out");
                mGoogleApiClient.signOut();
                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.login_error), getString(R.string.login_via_google_error_body));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only the first TextView child is changed; if none is found the button keeps its default
     * label.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Checks every field rather than stopping at the first failure, so all errors show at once;
     * e.g. all fields filled but password "1234" returns false with only the password error set.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (etFirstName.getText().length() <= 0) {
            tilFirstName.setError(getString(R.string.required));
            valid = false;
        } else {
            tilFirstName.setErrorEnabled(false);
        }
        if (etLastName.getText().length() <= 0) {
            tilLastName.setError(getString(R.string.required));
            valid = false;
        } else {
            tilLastName.setErrorEnabled(false);
        }
        if (etMobile.getText().length() == 0) {
            tilMobile.setError(getString(R.string.required));
            valid = false;
        } else {
            tilMobile.setErrorEnabled(false);
        }
        // An empty email shows the required error; otherwise the format check in CustomerUtils
        // decides between clearing the error and showing the invalid-email message.
        if (etEmail.getText().length() == 0) {
            tilEmail.setError(getString(R.string.required));
            valid = false;
        } else {
            if (CustomerUtils.isValidEmail(etEmail.getText().toString())) {
                tilEmail.setErrorEnabled(false);
            } else {
                tilEmail.setError(getString(R.string.customerContactFragment_email_valid_error));
                valid = false;
            }
        }
        if (etPassword.getText().length() == 0) {
            tilPassword.setError(getString(R.string.required));
            valid = false;
        } else {
            // Passwords of length 1 to 4 fail with the minimum-length message; length 5 or more
            // passes.
            if (etPassword.getText().length() < 5) {
                tilPassword.setError(getString(R.string.at_least_5_characters));
                valid = false;
            } else {
                tilPassword.setErrorEnabled(false);
            }
        }
        return valid;
    }

    /**
     * Posts the sign-up form on a new thread and routes the answer to the worker-account dialog,
     * the login screen, loginCustomer or the error display.
     */
    public void getCustomerSignUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs before the request so the button is disabled and isSaving is true while
                    // the request is in flight.
                    changeSubmitButtonState(false);
                    showProgress();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // Null names and email are sent as empty strings; the password is always read
                    // from the field, even for provider sign-ups.
                    formBuilder.add("first_name", firstName != null ? firstName : "");
                    formBuilder.add("last_name", lastName != null ? lastName : "");
                    formBuilder.add("password", etPassword.getText().toString());
                    formBuilder.add("email", email != null ? email : "");
                    // country_code and the typed number are combined by CustomerUtils, so an empty
                    // country_code sends the number without a code.
                    formBuilder.add("mobile1", CustomerUtils.saveMobileNumber(country_code, etMobile.getText().toString()));
                    formBuilder.add("confirm_create_customer", confirm_create_customer + "");
                    // Depending on sign up method the corresponding unique id is added to formBuilder
                    switch (customerSignUpMethod) {
                        // The email method matches neither case and adds no provider id.
                        case SIGN_UP_VIA_GOOGLE:
                            formBuilder.add("google_uid", googleID);
                            break;
                        case SIGN_UP_VIA_FACEBOOK:
                            formBuilder.add("facebook_uid", facebookID);
                            break;
                    }

                    // A null response skips every branch and falls through to re-enable the
                    // button.
                    CustomerSignUpResponse customerSignUpResponse = RequestWrapper.signUpCustomer(formBuilder);
                    if (customerSignUpResponse != null) {
                        if (customerSignUpResponse.isThere_is_contractor_with_same_email()) {// A worker already exists with the same email as the one entered for the customer
                            // The dialog can resend this request with confirm_create_customer set
                            // to 1; the spinner is still dismissed below.
                            showYouHaveFieldworkerAccountWithSameEmail(customerSignUpResponse.getThere_is_contractor_with_same_email_msg(), customerSignUpResponse.getWorkers_name_singular());
                        } else {
                            if (customerSignUpResponse.getType() != null) {
                                switch (customerSignUpResponse.getType()) {
                                    case success:
                                        // Compares with the email value; Google and Facebook
                                        // sign-ups instead log in with their provider id.
                                        if (customerSignUpMethod == 1) {
                                            // Email sign-up: the customer is redirected to the Login Activity
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        dismissProgress();
                                                        Intent intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
                                                        // Above API 23 the new task flags clear the back
                                                        // stack; at 23 or below finishAffinity closes this
                                                        // task's activities after the start.
                                                        if (Build.VERSION.SDK_INT > 23) {
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        }
                                                        intent.putExtra("isLoggingUsingCreateAccount", true);
                                                        intent.putExtra("createAccountMsg", customerSignUpResponse.getMsg());
                                                        // Passes the typed email and server message so the
                                                        // login screen can show the message and prefill the
                                                        // email.
                                                        intent.putExtra("createdEmail", etEmail.getText().toString());
                                                        startActivity(intent);
                                                        if (android.os.Build.VERSION.SDK_INT <= 23) {
                                                            finishAffinity();
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            });
                                        } else {
                                            // The return skips the dismissProgress and button
                                            // reset below, so the spinner stays up while
                                            // loginCustomer runs.
                                            loginCustomer();
                                            return;
                                        }
                                        break;
                                    case error:
                                        dismissProgress();
                                        // Contact number errors are shown on the mobile field,
                                        // using the server's mobile1 text when present and a
                                        // generic invalid-number message otherwise.
                                        if (customerSignUpResponse.getContact_numbers() != null) {
                                            if (MainApplication.sLastActivity != null) {
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tilMobile.setErrorEnabled(true);

                                                        if (customerSignUpResponse.getContact_numbers() != null && customerSignUpResponse.getContact_numbers().getMobile1() != null) {
                                                            tilMobile.setError(customerSignUpResponse.getContact_numbers().getMobile1());
                                                        } else {
                                                            tilMobile.setError(getString(R.string.invalid_number));
                                                        }
                                                    }
                                                });
                                            }

                                        } else {
                                            // A blank error text keeps the error area's height
                                            // while the server message appears in a dialog
                                            // instead.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tilMobile.setErrorEnabled(false);
                                                    tilMobile.setError(" ");
                                                }
                                            });
                                            // Appending "" turns a null message into the text
                                            // "null" instead of passing null to the dialog.
                                            String errorMsg = customerSignUpResponse.getMsg() + "";
                                            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.Error), errorMsg);
                                        }

                                        break;
                                }
                            }
                        }
                    }
                    // Reached after success by email, after any error and after the worker-account
                    // dialog is shown, putting the button and spinner back in their idle state.
                    dismissProgress();
                    changeSubmitButtonState(true);

                } catch (Exception e) {
                    // Any exception, including a failed request, is recorded to Crashlytics and
                    // the button and spinner are reset.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    changeSubmitButtonState(true);
                    dismissProgress();
                }
            }
        }).start();
    }

    /**
     * To show dialog for new or workers login
     */
    private void showYouHaveFieldworkerAccountWithSameEmail(String msg, String workers_name_singular) {
        // The dialog is built on the last activity that the application recorded; if that is null
        // nothing is shown.
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The positive label is the login text followed by the worker name from
                        // the server; that button only dismisses the dialog.
                        String btn_btnPositiveText = getString(R.string.login_as) + " " + workers_name_singular;
                        new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.confirm))
                                .setMessage(msg)
                                .setPositiveButton(btn_btnPositiveText.toUpperCase(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.create_a_customer_account).toUpperCase(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set before the resend so the server receives
                                        // confirm_create_customer=1 and this answer is not asked
                                        // for again.
                                        confirm_create_customer = 1;
                                        getCustomerSignUp();//onclick create customer
                                    }
                                })
                                .create()
                                .show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Logs in with the provider id just used for sign-up; it is only called after a successful
     * Google or Facebook sign-up.
     */
    public void loginCustomer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clears booking data before the spinner is shown; when offline the spinner is
                // dismissed again with the no-connection message.
                CustomerUtils.resetBooking();
                changeSubmitButtonState(false);
                showProgress();
                if (MainApplication.isConnected) {
                    try {
                        String json;
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        // The form carries only the company id and the provider uid; no email or
                        // password is sent.
                        formBuilder.add("company_id", "" + Constants.COMPANY_ID);

                        // Depending on sign up method the corresponding unique id is added to formBuilder
                        switch (customerSignUpMethod) {
                            case SIGN_UP_VIA_GOOGLE:
                                formBuilder.add("google_uid", googleID);
                                break;
                            case SIGN_UP_VIA_FACEBOOK:
                                formBuilder.add("facebook_uid", facebookID);
                                break;
                        }

                        // The raw response is passed on as a string for loginCustomerProcess to
                        // parse.
                        json = RequestWrapper.loginCustomer(formBuilder);

                        loginCustomerProcess(json);

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        dismissProgress();
                        changeSubmitButtonState(true);
                    }
                } else {
                    dismissProgress();
                    changeSubmitButtonState(true);
                    MsgWrapper.MsgNoInternetConnection();
                }
            }
        }).start();
    }

    /**
     * Runs on loginCustomer's worker thread and ends every signed-in session before parsing, so
     * after it runs the device is left signed out or signed in as the new customer.
     */
    private void loginCustomerProcess(String json) {
        try {
            //Resets data from the booking procedure
            CustomerUtils.resetBooking();
            //Signs out office user
            Utils.logOutUserWithoutRestart();
            //Signs out customer without restart
            CustomerUtils.customerLogoutWithoutRestart();
            OfficeUserActivity.unregisterDeviceFromReceivingCalls();
            // Gson returns null for a null string, which leads to the server-error branch below.
            CustomerLoginResponse result = MainApplication.gson.fromJson(json, CustomerLoginResponse.class);

            if (result != null) {
                // Authorized: the login data is stored through LoginActivity and the menu screen
                // replaces the stack, using the same API 23 split as the email path.
                if (result.getAuthrezed()) {
                    // ------- set Preference Data that customer login  --------
                    LoginActivity.setPreferenceData(this, result);
                    Intent intent = new Intent(CreateAccountActivity.this, MenuItemsActivity.class);
                    intent.putExtra("isLoggingUsingCreateAccount", true);
                    if (Build.VERSION.SDK_INT > 23) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    startActivity(intent);
                    if (android.os.Build.VERSION.SDK_INT <= 23) {
                        finishAffinity();
                    }
                } else {
                    //--------- set error Message From Server --------------
                    if (result.getMsg() != null) {
                        // The server message is shown only if present; in either case the button
                        // and spinner are reset.
                        Snackbar.make(ivBack, result.getMsg(), Snackbar.LENGTH_LONG).show();
                    }
                    dismissProgress();
                    changeSubmitButtonState(true);
                }
            } else {
                // No parsable result shows a try-again message under the password field.
                setServerError();
                dismissProgress();
                changeSubmitButtonState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            changeSubmitButtonState(true);
        }
    }

    /**
     * isSaving is set at once on the calling thread, while the view change is posted through the
     * last recorded activity; when that activity is null only the flag changes.
     */
    private void showProgress() {
        isSaving = true;
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_SignUp.setVisibility(View.VISIBLE);
                        btnSignUp.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Mirror of showProgress: clears isSaving and swaps the spinner back to the sign-up button.
     */
    private void dismissProgress() {
        isSaving = false;
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pb_SignUp.setVisibility(View.GONE);
                        btnSignUp.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts the change to this activity's UI thread, so it can be called from the request threads.
     */
    private void changeSubmitButtonState(final boolean isEnable) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnSignUp.setEnabled(isEnable);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the logout tracker that any Facebook failure may have set up, so it stops
        // listening once this screen is destroyed.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //Leaving is blocked while a sign-up request is in progress
        if (isSaving) {
            // While isSaving is true only a wait message is shown; otherwise the
            // returning-or-new-customer dialog flag in AllServicesActivity is reset before
            // closing.
            Snackbar.make(ivBack, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
        } else {
            AllServicesActivity.isShownReturningOrNewCustomerDialog = false;
            finish();
        }
    }

    // ------------------- setServerError -----------
    public void setServerError() {
        // Turns error display on for both email and password but sets text only on the password
        // field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tilEmail.setErrorEnabled(true);
                    tilPassword.setErrorEnabled(true);
                    tilPassword.setError(getString(R.string.try_again_later));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the message as a long Snackbar anchored on the password field, posted to the UI
     * thread.
     */
    public void setError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Snackbar.make(tilPassword, msg, Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Runs the sign-in screen for customers, fieldworkers, subworkers and office users, using email
 * and password, Google or Facebook, and also the automatic re-logins that intent extras ask for
 * when switching accounts. onCreate reads the extras and any remembered credentials, wires the
 * buttons and may start a login at once. An email login goes through doLogin on a worker thread.
 * doLogin first tries a user already stored on the device, then the server: a company check when
 * the package is BRAND_APP_MULTI_COMPANY, or a direct login to Constants.COMPANY_ID otherwise. The
 * role the server returns selects loginCustomerProcess, loginFieldworkerProcess or
 * loginOfficeUser, and each of these stores the session and opens the next screen. The Google and
 * Facebook callbacks fill mLoginMethod, the social ids and the profile fields, which loginCustomer
 * and customerSignUp read afterwards.
 */
package au.jallemex.customer.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BookingDetailesActivityNew;
import au.jallemex.app.activity.ContractorDashBoardNew;
import au.jallemex.app.activity.HelloActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.CompaniesResult;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.api.respone.MsgTypeResponse;
import au.jallemex.app.api.respone.customer.CustomerLoginResponse;
import au.jallemex.app.api.respone.customer.CustomerSignUpResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.db.table.BusinessAddress;
import au.jallemex.app.db.table.User;
import au.jallemex.app.dialog.DialogSelectCompany;
import au.jallemex.app.dialog.MultipleRolesInSameCompanyDialog;
import au.jallemex.app.dialog.ResetPasswordByVerificationDialog;
import au.jallemex.app.interfaces.OnSelectAccount;
import au.jallemex.app.interfaces.OnSelectedCompany;
import au.jallemex.customer.dialog.SelectBranchDialog;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CustomerBaseActivity implements OnSelectAccount, OnSelectedCompany {
    /**
     * Device ANDROID_ID, sent as the device id with every server login. loginBrandAppWithUserRole
     * reads it again before its request.
     */
    String udId;
    EditText ed_email, ed_password;
    AppCompatCheckBox cbRememberMe;
    TextView tv_forget_password, btn_login, btn_signUp, btn_login_with_booking_number, tv_or, tv_message_for_user;
    RelativeLayout rlLoginViaFacebook;
    SignInButton btn_login_with_google;
    LoginButton btnLoginWithFB;
    CallbackManager callbackManager;
    ProgressBar pb_login;
    /**
     * Request code for the Google sign-in intent. onActivityResult sends every other request code
     * to the Facebook callbackManager.
     */
    private final int RC_SIGN_IN = 100;
    private GoogleSignInClient mGoogleApiClient;
    /**
     * Profile data and social ids taken from the Google or Facebook callbacks. customerSignUp
     * sends them, with null names and email replaced by empty strings, when a social account has
     * no customer record yet.
     */
    private String mEmail, mFirstName, mLastName, facebookID, googleID;
    /**
     * Chooses which credentials loginCustomer and customerSignUp put in the form. It starts as
     * email, the social callbacks set it to Google or Facebook, and selectAccount sets it back to
     * email.
     */
    private int mLoginMethod = 1;
    private final int LOGIN_VIA_EMAIL = 1;
    private final int LOGIN_VIA_GOOGLE = 2;
    private final int LOGIN_VIA_FACEBOOK = 3;
    /**
     * Set from extras when arriving from account creation. The flag is passed on to
     * MenuItemsActivity only when the typed email exactly equals createdEmail.
     */
    boolean isLoggingUsingCreateAccount = false;
    String createdEmail;
    private boolean isFromSignUp;
    /**
     * Set when a booking flow asks the user to sign in to an existing account.
     * existing_account_type ("normal", "google" or "facebook") decides which sign-in options stay
     * visible, and msg_from_existing_account is shown above them.
     */
    String createAccountMsg, existing_account_type, msg_from_existing_account;
    boolean from_make_booking_using_existing_account;
    TextInputLayout tin_username, tin_password;
    /**
     * Kept as a field so that hideCreateAccountDialog can close the mismatched-email dialog after
     * a successful booking-mode login.
     */
    Dialog createNewAccountDialog;
    TextView tv_back;
    ViewGroup ll_not_member, ll_login_normal_account;
    /**
     * Outcome of the time-zone dialog. It is true only after the server accepts the device time
     * zone, and in that case openDownloadDataActivity schedules an app restart.
     */
    private boolean isSuccess = false;
    /**
     * Switch-account flags taken from intent extras. Each one sets off an automatic login near the
     * end of onCreate, using the credentials that onCreate reads.
     */
    private boolean switchAccount = false;
    private boolean switchToOffice = false;
    private boolean switchFromCustomerToContractor = false;
    private boolean switchToCustomer = false;
    /**
     * Booking to open after a login with a stored local user. 0, the default when the extra is
     * missing, means no booking.
     */
    int bookingID;
    /**
     * Mirrors the time-zone dialog checkbox. While it is true, either dialog button stores the
     * never-ask-again preference.
     */
    private boolean isNeverAskMeChecked;
    /**
     * The "universal_login_data" preference file. It holds the remembered username and password
     * that saveUserInPreference writes or clears.
     */
    private SharedPreferences preferences;
    /**
     * The single Facebook AccessTokenTracker kept alive. replaceTokenTracker stops the old one
     * before storing a new one.
     */
    private AccessTokenTracker tokenTracker;

    public static final int REQUEST_CODE_LOGINACTIVITY = 2002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_login);

        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_password = (EditText) findViewById(R.id.ed_password);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        cbRememberMe = (AppCompatCheckBox) findViewById(R.id.remember_me);
        btn_login = (TextView) findViewById(R.id.btn_login);
        pb_login = (ProgressBar) findViewById(R.id.pb_login);
        btn_login_with_booking_number = (TextView) findViewById(R.id.btn_login_with_booking_number);
        btnLoginWithFB = (LoginButton) findViewById(R.id.btn_login_with_facebook);
        rlLoginViaFacebook = (RelativeLayout) findViewById(R.id.rl_login_via_facebook);
        btn_login_with_google = (SignInButton) findViewById(R.id.btn_login_with_google);
        tin_username = (TextInputLayout) findViewById(R.id.tin_username);
        tin_password = (TextInputLayout) findViewById(R.id.tin_password);
        tv_back = (TextView) findViewById(R.id.tv_back);
        btn_signUp = (TextView) findViewById(R.id.btn_signUp);
        ll_not_member = findViewById(R.id.ll_not_member);
        tv_or = findViewById(R.id.tv_or);
        ll_login_normal_account = findViewById(R.id.ll_login_normal_account);
        tv_message_for_user = findViewById(R.id.tv_message_for_user);

        // The same file that saveUserInPreference writes, so ticking Remember me makes the next
        // launch prefill both fields.
        preferences = getSharedPreferences("universal_login_data", MODE_PRIVATE);

        udId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // Reads every mode flag from the launching intent. A missing boolean extra gives false and
        // a missing bookingID gives 0.
        if (getIntent() != null) {
            from_make_booking_using_existing_account = getIntent().getBooleanExtra("from_make_booking_using_existing_account", false);
            existing_account_type = getIntent().getStringExtra("existing_account_type");
            msg_from_existing_account = getIntent().getStringExtra("msg_from_existing_account");
            isFromSignUp = getIntent().getBooleanExtra("isFromSignUp", false);
            isLoggingUsingCreateAccount = getIntent().getBooleanExtra("isLoggingUsingCreateAccount", false);
            createAccountMsg = getIntent().getStringExtra("createAccountMsg");
            createdEmail = getIntent().getStringExtra("createdEmail");
            bookingID = getIntent().getIntExtra("bookingID", 0);
            switchAccount = getIntent().getBooleanExtra("switchAccount", false);
            switchToOffice = getIntent().getBooleanExtra("switchToOffice", false);
            switchFromCustomerToContractor = getIntent().getBooleanExtra("switchFromCustomerToContractor", false);
            switchToCustomer = getIntent().getBooleanExtra("switchToCustomer", false);
        }
        try {
            // A stored login user whose id is not -1 goes straight to the contractor dashboard.
            // finish() does not stop this method, so the rest of onCreate still runs. An exception
            // while reading the user is logged, and the login screen is built as normal.
            if (MainApplication.getLoginUser() != null && MainApplication.getLoginUser().getUser_id() != -1) {
                Intent intent = new Intent(LoginActivity.this, ContractorDashBoardNew.class);
                intent.putExtra("notFirstVisit", false);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        String username, password;
        // In the three switch modes the credentials come from the "email" and "password" extras of
        // the launching intent. In every other case they come from the remembered preferences,
        // which default to empty strings.
        if (switchFromCustomerToContractor || switchToCustomer || switchToOffice) {
            if (getIntent() != null) {
                username = getIntent().getStringExtra("email");
                password = getIntent().getStringExtra("password");
            } else {
                username = preferences.getString("username", "");
                password = preferences.getString("password", "");
            }
        } else {
            username = preferences.getString("username", "");
            password = preferences.getString("password", "");
        }

        // Fills both fields and ticks Remember me only when the username and the password are
        // non-blank after trimming. For example, a stored username with an empty password leaves
        // the form empty.
        if (username != null && !username.trim().equalsIgnoreCase("") && !password.trim().equalsIgnoreCase("")) {
            ed_email.setText(username);
            ed_password.setText(password);
            cbRememberMe.setChecked(true);
        }

        // Shows in a snackbar the message passed in by the account creation screen, if there is
        // one.
        if (createAccountMsg != null && !createAccountMsg.equalsIgnoreCase("")) {
            Snackbar.make(cbRememberMe, createAccountMsg, Snackbar.LENGTH_LONG).show();
        }

        // This manager receives the Facebook login results that onActivityResult forwards, which
        // then reach the FacebookCallback registered below.
        callbackManager = CallbackManager.Factory.create();
        // Asks Google for profile, id and email, plus an ID token issued for the backend client id
        // stored in resources.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile().requestId()
                .requestEmail()
                .requestIdToken(getString(R.string.backend_server_oauth_client_id))
                .build();

        mGoogleApiClient = GoogleSignIn.getClient(this, gso);

        // Replaces the default label of the Google button through its first TextView child.
        setGooglePlusButtonText(btn_login_with_google, getString(R.string.log_in_with_google));

        // Clears the AllServicesActivity flag on leaving, so that its returning-or-new-customer
        // dialog can show again. onBackPressed does the same.
        tv_back.setOnClickListener(v -> {
            finish();
            AllServicesActivity.isShownReturningOrNewCustomerDialog = false;
        });

        // In normal mode doLogin runs only when shouldShowRequestNotificationPermission returns
        // false. Otherwise onRequestPermissionsResult calls doLogin for request code 55 once
        // nothing was denied. In booking mode it logs in straight as a customer of the current
        // company.
        btn_login.setOnClickListener(v -> {
            if (!from_make_booking_using_existing_account) {
                if (!CheckAndRequestPermission.shouldShowRequestNotificationPermission(this)) doLogin();
            } else {
                loginCustomer(Constants.COMPANY_ID);
            }
        });

        btn_login_with_booking_number.setOnClickListener(v -> {
            // Disabled so that repeated taps cannot open several screens. onResume enables it
            // again when the user comes back.
            btn_login_with_booking_number.setEnabled(false);
            Intent intent = new Intent(LoginActivity.this, LoginWithBookingNumber.class);
            intent.putExtra("from_login", true);
            startActivity(intent);
        });

        tv_forget_password.setOnClickListener(v -> {
            try {
                // The reset dialog is told the app is universal when the package name differs from
                // BRAND_APP_MULTI_COMPANY. It is prefilled with the typed email, and its result
                // message is shown in a snackbar.
                boolean isUniversalApp = !getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY);
                ResetPasswordByVerificationDialog.getInstance(ed_email.getText().toString(), isUniversalApp, this, new ResetPasswordByVerificationDialog.ChangePasswordCallback() {
                    @Override
                    public void onChange(String msg) {
                        MsgWrapper.showSnackBar(tv_forget_password, msg);
                    }
                }).show(getSupportFragmentManager(), "ResetPasswordByVerificationDialog");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });

        btn_login_with_google.setEnabled(true);
        btn_login_with_google.setOnClickListener(v -> {
            // The multi-company package first asks for a branch. openSelectBranchPopUp then calls
            // signUpAction whether or not a branch was chosen.
            if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                openSelectBranchPopUp("google");
            } else {
                signUpAction("google");
            }
        });

        // Requests only the email and public_profile permissions. The Graph request below reads
        // the profile fields these allow.
        btnLoginWithFB.setPermissions(Arrays.asList("email", "public_profile"));
        btnLoginWithFB.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login still needs the profile, so a Graph "me" request
                // runs asynchronously. The login continues only inside its completion callback.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A null object means the Graph call returned no data. The
                                // Facebook row is enabled again and no login is tried.
                                if (object == null) {
                                    rlLoginViaFacebook.setEnabled(true);
                                    return;
                                }
                                try {
                                    // Email is optional in the Graph result. When it is absent,
                                    // mEmail keeps whatever value it already had, which may be
                                    // null.
                                    if (object.has("email")) {
                                        mEmail = object.getString("email");
                                    }
                                } catch (Exception e) {
                                    rlLoginViaFacebook.setEnabled(true);
                                    // Installs a tracker that logs out of Facebook when the token
                                    // becomes null. replaceTokenTracker stops any tracker
                                    // installed earlier.
                                    AccessTokenTracker tracker = new AccessTokenTracker() {
                                        protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                                            if (newToken == null)
                                                LoginManager.getInstance().logOut();
                                        }
                                    };
                                    replaceTokenTracker(tracker);
                                }

                                try {
                                    // first_name, last_name and id are required. If any one is
                                    // missing, a JSONException goes to the catch below and no
                                    // login is made.
                                    mFirstName = object.getString("first_name");
                                    mLastName = object.getString("last_name");
                                    facebookID = object.getString("id");
                                    mLoginMethod = LOGIN_VIA_FACEBOOK;

                                    Intent intent = getIntent();
                                    String userEmail = intent.getStringExtra("email");

                                    if (from_make_booking_using_existing_account && mEmail != null && !mEmail.equalsIgnoreCase(userEmail)) {
                                        showCreateNewAccountDialog();
                                    } else {
                                        loginCustomer(Constants.COMPANY_ID);
                                    }
                                } catch (JSONException e) {
                                    rlLoginViaFacebook.setEnabled(true);
                                    AccessTokenTracker tracker = new AccessTokenTracker() {
                                        protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                                            if (newToken == null)
                                                LoginManager.getInstance().logOut();
                                        }
                                    };
                                    replaceTokenTracker(tracker);
                                    e.printStackTrace();

                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
                // Enabled again as soon as the request is queued, before its response arrives.
                rlLoginViaFacebook.setEnabled(true);
            }

            @Override
            public void onCancel() {
                rlLoginViaFacebook.setEnabled(true);
                AccessTokenTracker tracker = new AccessTokenTracker() {
                    protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                        if (newToken == null)
                            LoginManager.getInstance().logOut();
                    }
                };
                replaceTokenTracker(tracker);
            }

            @Override
            public void onError(FacebookException error) {
                rlLoginViaFacebook.setEnabled(true);
                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.login_error), getString(R.string.login_via_facebook_error_body));
                error.printStackTrace();
            }
        });

        // The visible Facebook row. signUpAction triggers the hidden LoginButton programmatically
        // when a connection is available.
        rlLoginViaFacebook.setOnClickListener(v -> {
            if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                openSelectBranchPopUp("facebook");
            } else {
                signUpAction("facebook");
            }
        });

        btn_signUp.setOnClickListener(view -> {
            try {
                if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                    openSelectBranchPopUp("normal");
                } else {
                    signUpAction("normal");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        // Sets the starting login button state from the prefilled fields, ignoring whitespace. The
        // watchers added below keep the state up to date while the user types.
        if (ed_email.getText().toString().trim().isEmpty() || ed_email.getText().toString().trim().equals("") ||
                ed_password.getText().toString().trim().isEmpty() || ed_password.getText().toString().trim().equals("")) {
            btn_login.setEnabled(false);
        } else {
            btn_login.setEnabled(true);
        }

        ed_email.addTextChangedListener(new GenericTextWatcher(ed_email));
        ed_password.addTextChangedListener(new GenericTextWatcher(ed_password));

        // Automatic logins for the switch modes, using the credentials filled in above.
        // switchAccount and switchToOffice use the company check on a worker thread in the
        // multi-company package. Elsewhere they go through selectAccount with the Fieldworker or
        // Office_user role.
        if (switchAccount) {
            if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                new Thread(() -> loginWithCheckCompany(ed_email.getText().toString().trim(), ed_password.getText().toString(), udId)).start();
            } else {
                selectAccount("Fieldworker");
            }
        } else if (switchToOffice) {
            if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                // Marks the app as connected before the company check, because
                // loginWithCheckCompany does nothing but show the no-connection error while the
                // flag is false.
                MainApplication.isConnected = true;
                new Thread(() -> loginWithCheckCompany(ed_email.getText().toString().trim(), ed_password.getText().toString(), udId)).start();
            } else {
                selectAccount("Office_user");
            }
        } else if (switchFromCustomerToContractor) {
            // Runs only when the package name is not that literal. It logs in as Fieldworker with
            // the switch credentials on a worker thread and keeps the progress ring showing for
            // the whole request.
            if (!getPackageName().trim().equals("au.octopuspro.app")) {
                new Thread(() -> {
                    MsgWrapper.showRingProgress(pb_login, btn_login, LoginActivity.this);
                    loginBrandAppWithUserRole(username, password, true, "Fieldworker");
                    MsgWrapper.dismissRingProgress(pb_login, btn_login, LoginActivity.this);
                }).start();
            }
        } else if (switchToCustomer) {
            // mLoginMethod still holds its email default here, so the email and password prefilled
            // from the extras are sent.
            loginCustomer(Constants.COMPANY_ID);
        }

        if (isFromSignUp) {
            MsgWrapper.MsgshowSuccessDialog(getString(R.string.successfully_registered));
        }

        // Runs last because it may clear the password and hide views that were set up above.
        customizeWhenReturnFromCheckAnExistingAccount();
    }

    /**
     * In booking mode it hides the sign-up row and the "or" divider, shows any message passed in,
     * and keeps only the sign-in option of the existing account's type. "normal" keeps the email
     * form, fills in the extra email and clears the password. "google" keeps only Google, and
     * "facebook" keeps only Facebook. Any other value changes nothing more. A null type throws
     * inside the try, so the changes already made stay in place.
     */
    private void customizeWhenReturnFromCheckAnExistingAccount() {
        try {
            if (from_make_booking_using_existing_account) {
                ll_not_member.setVisibility(View.GONE);
                tv_or.setVisibility(View.GONE);
                if (msg_from_existing_account != null && !msg_from_existing_account.equalsIgnoreCase("")) {
                    tv_message_for_user.setVisibility(View.VISIBLE);
                    tv_message_for_user.setText(msg_from_existing_account);
                }
                if (existing_account_type.equalsIgnoreCase("normal")) {
                    rlLoginViaFacebook.setVisibility(View.GONE);
                    btnLoginWithFB.setVisibility(View.GONE);
                    btn_login_with_google.setVisibility(View.GONE);
                    String email = getIntent().getStringExtra("email");
                    if (email != null && !email.equalsIgnoreCase("")) {
                        ed_email.setText(email);
                    }
                    ed_password.setText("");
                } else if (existing_account_type.equalsIgnoreCase("google")) {
                    ll_login_normal_account.setVisibility(View.GONE);
                    rlLoginViaFacebook.setVisibility(View.GONE);
                    btnLoginWithFB.setVisibility(View.GONE);
                } else if (existing_account_type.equalsIgnoreCase("facebook")) {
                    ll_login_normal_account.setVisibility(View.GONE);
                    btn_login_with_google.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on a worker thread. The email is trimmed and the password is not. A blank password
     * only shows the field error. A user already stored on the device with the same email and
     * password logs in without the server. Otherwise the server login runs, depending on the
     * package.
     */
    public void doLogin() {
        new Thread(() -> {
            String getEmail = ed_email.getText().toString().trim();
            String getPassword = ed_password.getText().toString();
            if (ed_password.getText().toString().trim().equals("")) {
                validationPassword();
            } else if (User.isUserPresent(getEmail, getPassword)) {
                MainApplication.setLoginUser(User.getByUsernameAndPassword(getEmail, getPassword));

                Constants.setCompanyName();

                MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();

                if (bookingID != 0) {
                    Intent intent = new Intent(LoginActivity.this, BookingDetailesActivityNew.class);
                    intent.putExtra("bookingID", bookingID);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, ContractorDashBoardNew.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("notFirstVisit", false);
                    intent.putExtra("bookingID", bookingID);
                    startActivity(intent);
                }
            } else {
                // The multi-company package asks the server which companies the user belongs to.
                // Every other package logs in directly to Constants.COMPANY_ID.
                if (getPackageName().trim().equals(Constants.BRAND_APP_MULTI_COMPANY)) {
                    loginWithCheckCompany(getEmail, getPassword, udId);
                } else {
                    loginDirectWithCompanyId(getEmail, getPassword, udId);
                }
            }
        }).start();
    }

    /**
     * Blocking role-specific login to Constants.COMPANY_ID, so it must run on a worker thread. It
     * acts only while a LoginActivity is the last activity. The customer session is cleared right
     * after the request, whatever the result. An authorised office_user goes to loginOfficeUser,
     * and a fieldworker or subworker goes to loginFieldworkerProcess. Any other authorised role
     * does nothing.
     */
    private void loginBrandAppWithUserRole(String username, String password, boolean isSwitchAccount, String userRole) {
        if (username != null && !username.equalsIgnoreCase("") && password != null && !password.equalsIgnoreCase("")) {
            if (MainApplication.sLastActivity instanceof LoginActivity) {
                LoginResponse loginResponse = null;
                udId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                loginResponse = RequestWrapper.getLogin(username, password, udId, Integer.parseInt(Constants.COMPANY_ID), userRole);
                CustomerUtils.customerLogoutWithoutRestart();

                if (loginResponse != null) {
                    if (loginResponse.getAuthrezed() != null && loginResponse.getAuthrezed()) {
                        if (loginResponse.getUser_role().equalsIgnoreCase("office_user")) {
                            if (loginResponse.getUser_role() != null && loginResponse.getUser_role().equalsIgnoreCase("office_user")) {
                                loginOfficeUser(loginResponse, loginResponse.has_another_user_role());
                            } else {
                                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                            }
                        } else if (loginResponse.getUser_role().equalsIgnoreCase("fieldworker") || loginResponse.getUser_role().equalsIgnoreCase("Subworker")) {
                            loginFieldworkerProcess(loginResponse, username, password);
                        }
                    } else if (loginResponse.getAuthrezed() != null && !loginResponse.getAuthrezed()) {
                        accessDenied(loginResponse);
                    } else {
                        MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                    }
                } else {
                    MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                }
            }
        } else {
            // Empty or null credentials never reach the server. The snackbar asks for both fields.
            MsgWrapper.showSnackBar(ed_email, getString(R.string.user_name_and_password_required));
        }
    }

    /**
     * Single-company login that runs on a worker thread. It calls unRegistrationGcm, then sends
     * one request covering every role in Constants.COMPANY_ID, customers included. The raw JSON is
     * parsed as a LoginResponse, and the same raw string goes to loginCustomerProcess for a
     * customer. Any exception hides the progress ring and is reported to Crashlytics.
     */
    private void loginDirectWithCompanyId(String username, String password, String deviceId) {
        String response;
        LoginResponse loginResponse;
        try {
            if (MainApplication.isConnected) {
                MsgWrapper.showRingProgress(pb_login, btn_login);

                RequestWrapper.unRegistrationGcm();

                response = RequestWrapper.multipleRolesInSameCompanyWithCustomer(username, password, deviceId, Integer.parseInt(Constants.COMPANY_ID));
                loginResponse = MainApplication.gson.fromJson(response, LoginResponse.class);

                if (loginResponse != null) {
                    if (loginResponse.getAuthrezed()) {
                        // "multi" means the account has several roles in this company. A non-empty
                        // list of account types opens a picker, and this activity, as
                        // OnSelectAccount, handles the chosen type in selectAccount. An empty list
                        // shows nothing.
                        if (loginResponse.getUser_role().equalsIgnoreCase("multi")) {
                            if (loginResponse.getAccount_types() != null && !loginResponse.getAccount_types().isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            MultipleRolesInSameCompanyDialog.newInstance(loginResponse.getAccount_types(), loginResponse.getWorkers_name_singular(), false, null).show(getSupportFragmentManager(), "MultipleRolesInSameCompanyDialog");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            // Roles are compared ignoring case. A role other than office_user,
                            // fieldworker, subworker or customer gets no handling and no message.
                            if (loginResponse.getUser_role().equalsIgnoreCase("office_user")) {
                                loginOfficeUser(loginResponse, loginResponse.has_another_user_role());
                            } else if (loginResponse.getUser_role().equalsIgnoreCase("fieldworker") || loginResponse.getUser_role().equalsIgnoreCase("subworker")) {
                                loginFieldworkerProcess(loginResponse, username, password);
                            } else if (loginResponse.getUser_role().equalsIgnoreCase("customer")) {
                                loginCustomerProcess(response);
                            }
                        }
                    } else {
                        if (!loginResponse.getAuthrezed()) {
                            accessDenied(loginResponse);
                        }
                    }
                    MsgWrapper.dismissRingProgress(pb_login, btn_login);
                }
                // Also hides the progress ring when the response could not be parsed, so the ring
                // is not left spinning.
                MsgWrapper.dismissRingProgress(pb_login, btn_login);
            } else {
                NoInternetConnection();
            }

        } catch (Exception e) {
            MsgWrapper.dismissRingProgress(pb_login, btn_login);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Multi-company login. It needs a non-empty username and password, and otherwise shows a
     * snackbar. The server checks the user across companies. A response with no company list means
     * the server already resolved one account. A response with a list opens DialogSelectCompany,
     * and this activity, as OnSelectedCompany, continues in onSelectedCompany.
     */
    private void loginWithCheckCompany(String username, String password, String deviceId) {
        if (username != null && !username.equalsIgnoreCase("") && password != null && !password.equalsIgnoreCase("")) {
            if (MainApplication.isConnected) {
                MsgWrapper.showRingProgress(pb_login, btn_login, this);
                try {
                    RequestWrapper.unRegistrationGcm();

                    String response = RequestWrapper.getCheckUserInMultiCompaniesWithCustomer(username, password, deviceId);

                    // Handling stops if another screen has come to the front during the request.
                    // The customer session is cleared before the response is acted on.
                    if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof LoginActivity) {
                        CustomerUtils.customerLogoutWithoutRestart();

                        LoginResponse loginResponse = MainApplication.gson.fromJson(response, LoginResponse.class);

                        if (loginResponse != null && loginResponse.getAuthrezed()) {
                            if (loginResponse.getCompanyResults() == null) {
                                // When the company is already resolved, a result object means a
                                // customer or fieldworker account, and customer is checked by
                                // role. No result object means only office_user is accepted, and
                                // anything else gets the generic error.
                                if (loginResponse.getResultObject() != null) {
                                    if (loginResponse.getUser_role().equalsIgnoreCase("customer")) {
                                        loginCustomerProcess(response);
                                    } else {
                                        loginFieldworkerProcess(loginResponse, username, password);
                                    }
                                } else {
                                    if (loginResponse.getUser_role() != null && loginResponse.getUser_role().equalsIgnoreCase("office_user")) {
                                        loginOfficeUser(loginResponse, loginResponse.has_another_user_role());
                                    } else {
                                        MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                                    }
                                }
                            } else {
                                // The company picker must be shown on the UI thread. It is skipped
                                // while the activity finishes, or when a fragment tagged
                                // "DialogSelectCompany" already exists, so repeated logins cannot
                                // stack pickers.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DialogFragment dialog = DialogSelectCompany.getInstance(loginResponse.getCompanyResults());
                                            if (!isFinishing()) {
                                                FragmentManager fragmentManager = getSupportFragmentManager();
                                                Fragment fragment = fragmentManager.findFragmentByTag("DialogSelectCompany");
                                                if ((fragment != null) && fragment.isAdded()) return;
                                                if (fragment == null && !dialog.isAdded() && !dialog.isVisible()) {
                                                    fragmentManager.executePendingTransactions();
                                                    dialog.show(fragmentManager, "DialogSelectCompany");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            if (loginResponse != null) {
                                if (!loginResponse.getAuthrezed()) {
                                    accessDenied(loginResponse);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MsgWrapper.MsgWrongFromServer();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
            } else {
                NoInternetConnection();
            }
        } else {
            MsgWrapper.showSnackBar(ed_email, getString(R.string.user_name_and_password_required));
            MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
        }
    }

    /**
     * Creates the local fieldworker or subworker user from a successful response. A blocked value
     * other than 0 shows the blocked dialog and stores nothing. Otherwise it saves Remember me,
     * unregisters office call receipt, calls User.deleteUserFromDataBase, copies the account,
     * company, currency and format settings, and checks the time zone before
     * openDownloadDataActivity stores the user.
     */
    private void loginFieldworkerProcess(LoginResponse loginResponse, String username, String password) {
        if (loginResponse.getResultObject().getBlocked() == 0) {
            saveUserInPreference();

            OfficeUserActivity.unregisterDeviceFromReceivingCalls();

            User.deleteUserFromDataBase();

            User user = new User();
            user.setEmail(username);
            user.setPassword(password);
            user.setAccess_token(loginResponse.getResultObject().getAccess_token());
            user.setUser_id(loginResponse.getResultObject().getUser_id());
            user.setActive_status(loginResponse.getResultObject().getActive_status());
            user.setAvatar(loginResponse.getResultObject().getAvatar());
            user.setUsername(loginResponse.getResultObject().getDisplay_name());
            user.setLat(loginResponse.getResultObject().getLat());
            user.setLon(loginResponse.getResultObject().getLon());
            user.setContractorRate(loginResponse.getResultObject().getContractor_rate());
            // The status label is read from the last activity's resources, so the stored value is
            // in the app's current language.
            user.setStatus(MainApplication.sLastActivity.getResources().getString(R.string.online));
            user.setCompany_id(loginResponse.getResultObject().getCompany().getCompany_id());
            user.setCompany_name(loginResponse.getResultObject().getCompany().getCompany_name());
            user.setCompany_mobile1(loginResponse.getResultObject().getCompany().getCompany_mobile1());
            user.setCompany_mobile2(loginResponse.getResultObject().getCompany().getCompany_mobile2());
            user.setCompany_mobile3(loginResponse.getResultObject().getCompany().getCompany_mobile3());
            user.setCompany_phone1(loginResponse.getResultObject().getCompany().getCompany_phone1());
            user.setCompany_logo(loginResponse.getResultObject().getCompany().getCompany_logo());
            user.setCallOutFee(loginResponse.getResultObject().getCompany().getCall_out_fee());
            user.setCancellation_fee(loginResponse.getResultObject().getCompany().getCancellation_fee());
            user.setCompany_trading_name(loginResponse.getResultObject().getCompany().getCompany_trading_name());
            user.setIs_use_twilio_account(loginResponse.getResultObject().getCompany().is_use_twilio_account());
            user.setShow_property_type(loginResponse.getResultObject().getCompany().isShow_property_type());

            user.setCurrency_id(loginResponse.getResultObject().getCurrency().getCurrency_id());

            // The currency symbol falls back to the acronym when it is null or blank. For example,
            // symbol "" and acronym "AUD" store "AUD" as the symbol. The acronym itself is set
            // only when it is non-blank.
            String currency_acronym = loginResponse.getResultObject().getCurrency().getCurrency_acronym();
            String currency_symbol = loginResponse.getResultObject().getCurrency().getCurrency_symbol();
            if (currency_symbol == null || currency_symbol.trim().equalsIgnoreCase("")) {
                user.setCurrency_symbol(currency_acronym);
            } else {
                user.setCurrency_symbol(currency_symbol);
            }
            if (currency_acronym != null && !currency_acronym.trim().equalsIgnoreCase("")) {
                user.setCurrency_acronym(currency_acronym);
            }

            user.setCurrency_name(loginResponse.getResultObject().getCurrency().getCurrency_name());
            user.setCurrency_fontAwsome(loginResponse.getResultObject().getCurrency().getCurrency_fontAwsome());

            user.setTime_format(loginResponse.getResultObject().getDateTime_format().getTime_format());
            user.setDate_format(loginResponse.getResultObject().getDateTime_format().getDate_format());
            // The unicode value is wrapped as an HTML hex entity. For example, "24" becomes
            // "&#x24;".
            user.setCurrency_unicode("&#x" + loginResponse.getResultObject().getCurrency().getCurrency_unicode() + ";");
            user.setCountryId(loginResponse.getResultObject().getCompany().getCountryId());

            user.setPublicAPIKey(loginResponse.getResultObject().getPublicAPIKey());
            user.setApiLoginId(loginResponse.getResultObject().getApiLoginId());
            user.setPayment_gateway(loginResponse.getResultObject().getCompany().getPayment_gateway());
            user.setGateway_payment_id(loginResponse.getResultObject().getCompany().getGateway_payment_id());

            user.setVatName(loginResponse.getResultObject().getVatName());
            user.setVatValue(loginResponse.getResultObject().getVatValue());
            user.setAcn_abbreviation(loginResponse.getResultObject().getAcn_abbreviation());
            user.setAbn_abbreviation(loginResponse.getResultObject().getAbn_abbreviation());
            user.setCountry_code(loginResponse.getResultObject().getCountry_code());

            user.setCountry_key(loginResponse.getResultObject().getCountry_key());
            user.setCountry_name(loginResponse.getResultObject().getCompany().getCountry_name());
            user.setUser_time_zone(loginResponse.getResultObject().getTimezone());
            user.setAssignment_method_message(loginResponse.getResultObject().getAssignment_method_message());
            user.setDistance_unit(loginResponse.getResultObject().getDistance_unit());

            user.setWorkingType(loginResponse.getResultObject().getWork_type());
            user.setActivate_leave_now_alarm(loginResponse.getResultObject().getCompany().isActivate_leave_now_alarm());
            user.setEnable_previous_day_alarm(loginResponse.getResultObject().getCompany().isEnable_previous_day_alarm());
            user.setActivate_auto_checkin_checkout(loginResponse.getResultObject().getCompany().isActivate_auto_checkin_checkout());
            user.setActivate_accept_reject_alarm(loginResponse.getResultObject().getCompany().isActivate_accept_reject_alarm());
            user.setShow_customer_number(loginResponse.getResultObject().getCompany().getShow_customer_number_in_app());
            user.setInclude_tax(loginResponse.getResultObject().getCompany().isInclude_tax());
            user.setHide_full_address_in_app(loginResponse.getResultObject().getCompany().getHide_full_address_in_app());
            user.setRequest_access_in_app(loginResponse.getResultObject().getCompany().getRequest_access_in_app());
            user.setBusiness_type(loginResponse.getResultObject().getCompany().getBusiness_type());
            user.setShow_fieldworker_share(loginResponse.getResultObject().isShow_fieldworker_share());
            user.setShow_billing_info_for_fieldworker(loginResponse.getResultObject().isShow_billing_info_for_fieldworker());
            user.setIs_universal_user(loginResponse.getResultObject().isUniversal_login());
            // The response's has_another_user_role value is stored in two fields,
            // has_another_user_role and is_office_user.
            user.setHas_another_user_role(loginResponse.has_another_user_role());
            user.setActivate_today_process(loginResponse.getResultObject().getCompany().isActivate_today_process());
            user.setNew_user(loginResponse.getResultObject().isStep_indicator());
            user.setShow_free_parking(loginResponse.getResultObject().isShow_free_parking());
            user.setService_always_accepted(loginResponse.getResultObject().getCompany().isService_always_accepted());
            user.setSend_fieldworker_location_every(loginResponse.getResultObject().getSend_fieldworker_location_every());
            user.setSend_fieldworker_location_time_unit(loginResponse.getResultObject().getSend_fieldworker_location_time_unit());
            user.setUser_role(loginResponse.getUser_role());
            user.setIs_office_user(loginResponse.has_another_user_role());

            // Business addresses are saved only when the list is present and non-empty.
            if (loginResponse.getResultObject().getBusinessAddresses() != null && !loginResponse.getResultObject().getBusinessAddresses().isEmpty()) {
                BusinessAddress.saveBusinessAddress(loginResponse.getResultObject().getBusinessAddresses());
            }

            // Stores the new access token alongside the FCM registration id that is already saved.
            SharedPreferenceConstant.setSharedPreferenceRegistrationIDAndAcessToken(loginResponse.getResultObject().getAccess_token(), SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
            user.setLanguage(LocaleManager.getLanguagePref(this));
            // Posts to the main looper because the caller is a worker thread, and the dialog and
            // the later activity start must run on the UI thread.
            new Handler(MainApplication.getContext().getMainLooper()).post(() -> {
                // setDefault(null) makes the next getDefault read the system zone again. This
                // captures the device's real zone even when the app has set its own default, and
                // the app default is then restored.
                final TimeZone currentTimeZone = TimeZone.getDefault();
                TimeZone.setDefault(null);
                MainApplication.deviceTimeZone = TimeZone.getDefault();
                TimeZone.setDefault(currentTimeZone);

                // The dialog appears only when the user has a zone and the device zone id differs,
                // ignoring case. For example, user "Australia/Sydney" on a device in
                // "Australia/Perth" sees the dialog. A match goes straight on with isSuccess
                // false.
                if (user.getUser_time_zone() != null && MainApplication.deviceTimeZone != null && MainApplication.deviceTimeZone.getID() != null && !MainApplication.deviceTimeZone.getID().equalsIgnoreCase(user.getUser_time_zone())) {
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(MainApplication.sLastActivity);
                    View view = View.inflate(MainApplication.sLastActivity, R.layout.dialog_with_never_ask_me_again_and_vertical_btns, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvTitle);
                    TextView tvMsg = (TextView) view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvMsg);
                    TextView btnYes = (TextView) view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnYes);
                    TextView btnNo = (TextView) view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_btnNo);
                    TextView tvHint = (TextView) view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_tvHint);
                    CheckBox checkBox = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_btns_checkbox);
                    ProgressBar pbLoading = view.findViewById(R.id.dialog_with_never_ask_me_again_and_vertical_pbLoading);

                    final AlertDialog dialog = deleteDialog.create();
                    dialog.setView(view);
                    // It cannot be cancelled, so the user has to pick a button, and both buttons
                    // continue to openDownloadDataActivity.
                    dialog.setCancelable(false);

                    tvTitle.setText(R.string.diff_time_zone_title);
                    tvMsg.setText(R.string.diff_time_zone_msg);
                    btnYes.setText(getString(R.string.diff_time_zone_yes));
                    btnNo.setText(getString(R.string.diff_time_zone_no));

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disables both buttons and swaps Yes for the spinner so the request
                            // cannot be sent twice.
                            btnYes.setEnabled(false);
                            btnYes.setVisibility(View.GONE);
                            pbLoading.setVisibility(View.VISIBLE);
                            btnNo.setEnabled(false);

                            // The never-ask-again choice is stored before the request, so it is
                            // kept whether or not the server accepts the zone.
                            if (isNeverAskMeChecked)
                                SharedPreferenceConstant.setSharedPreferenceDiffTimeZone("is_diff_zone_never_ask_again", true, MainApplication.sLastActivity);

                            if (MainApplication.isConnected) {
                                new Thread(() -> {
                                    // Applies the same default-reset trick, so the request carries
                                    // the device's zone id and not the app's default.
                                    TimeZone default_timeZone = TimeZone.getDefault();
                                    TimeZone.setDefault(null);

                                    MsgTypeResponse response = RequestWrapper.changeUserTimeZone(TimeZone.getDefault().getID(), loginResponse.getResultObject().getAccess_token());
                                    TimeZone.setDefault(default_timeZone);

                                    MainApplication.sLastActivity.runOnUiThread(() -> {
                                        try {
                                            if (response != null && response.isAuthrezed()) {
                                                // Success updates the user's zone, the app default
                                                // zone and the date format, asks for a restart and
                                                // sets isSuccess to true. An error shows the server
                                                // message. Any other type leaves isSuccess as it
                                                // was.
                                                switch (response.getType()) {
                                                    case success:
                                                        user.setUser_time_zone(MainApplication.deviceTimeZone.getID());
                                                        MsgWrapper.showSnackBar(ed_email, response.getMsg());
                                                        MainApplication.setDefaultTimeZoneFromUser(MainApplication.deviceTimeZone.getID());
                                                        MainApplication.setDateFormat();
                                                        Toast.makeText(MainApplication.sLastActivity, R.string.diff_time_zone_restart_msg, Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                        isSuccess = true;
                                                        break;
                                                    case error:
                                                        isSuccess = false;
                                                        MsgWrapper.showSnackBar(ed_email, response.getMsg());
                                                        dialog.dismiss();
                                                        break;
                                                }
                                            } else {
                                                isSuccess = false;
                                                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                                            }
                                            MsgWrapper.dismissRingProgress(pb_login, btn_login);
                                        } catch (Exception e) {
                                            isSuccess = false;
                                            e.printStackTrace();
                                            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                                        }
                                        // Whatever the result, the dialog closes and the login
                                        // continues to openDownloadDataActivity.
                                        dialog.cancel();
                                        openDownloadDataActivity(user, username, password);
                                    });
                                }).start();
                            } else {
                                // Offline, the zone is left unchanged, no restart is scheduled,
                                // and the login goes on.
                                isSuccess = false;
                                MsgWrapper.MsgNoInternetConnection();
                                openDownloadDataActivity(user, username, password);
                                dialog.dismiss();
                            }
                        }
                    });

                    // Declining keeps the user's zone and never restarts the app. The
                    // never-ask-again choice is stored when it is ticked.
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isNeverAskMeChecked)
                                SharedPreferenceConstant.setSharedPreferenceDiffTimeZone("is_diff_zone_never_ask_again", true, MainApplication.sLastActivity);
                            isSuccess = false;
                            dialog.dismiss();
                            openDownloadDataActivity(user, username, password);
                        }
                    });

                    // Only records the checkbox state. The buttons read it when they are clicked.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        isNeverAskMeChecked = isChecked;
                        if (isChecked) {
                            tvHint.setVisibility(View.GONE);
                        } else {
                            tvHint.setVisibility(View.GONE);
                        }
                    });

                    checkBox.setText(getString(R.string.diff_time_zone_never_ask_again));

                    dialog.show();
                } else {
                    isSuccess = false;
                    openDownloadDataActivity(user, username, password);
                }
            });
        } else {
            MsgWrapper.MsgshowBlockedDialog(getResources().getString(R.string.blocked_user_msg_title), getResources().getString(R.string.blocked_user_msg_subtitle));
        }
    }

    /**
     * Saves the user with createOrUpdate and reloads it by username and password. If either step
     * throws a SQLException, the in-memory user is used instead. The result becomes the login
     * user. When isSuccess is true a restart is also scheduled. In every case the company name is
     * set, calls are registered and HelloActivity opens.
     */
    private void openDownloadDataActivity(User user, String username, String password) {
        try {
            MainApplication.userDao.createOrUpdate(user);
            user = User.getByUsernameAndPassword(username, password);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        MainApplication.setLoginUser(user);

        if (isSuccess) {
            // The Handler binds to the calling thread's looper, and each caller shown runs on the
            // main thread. After 3500 ms it relaunches the app so the new time zone applies.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.putExtra("isLogin", true);
                    }
                    int mPendingIntentId = 0;
                    // Request id 0 with FLAG_CANCEL_CURRENT replaces any earlier restart intent.
                    // FLAG_MUTABLE states mutability explicitly, which recent Android versions
                    // require.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(LoginActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
                    AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (mgr != null) {
                        // An RTC alarm one second from now starts the launch intent, with its
                        // isLogin extra, after the process ends.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                    }
                    // Ends the process at once. The alarm set above brings the app back with a
                    // fresh start.
                    System.exit(2);
                }
            }, 3500);
        }

        Constants.setCompanyName();

        MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();
        Intent intent = new Intent(LoginActivity.this, HelloActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Handles only request code 55. With no denial the login runs. A denial with never-ask
     * selected opens a dialog pointing to Settings. A plain denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 55) {
            if (!CheckAndRequestPermission.isFoundPermissionDenied(grantResults)) {
                doLogin();
            } else if (CheckAndRequestPermission.isNeverAskSelected(permissions, this)) {
                CheckAndRequestPermission.requestPermissionWithSettingsActionDialog(this, getString(R.string.msgWrapper_grant_notifcations_only_access_click_on_setting));
            }
        }
    }

    /**
     * Office user login. It clears old office data, stores whether another role exists, saves
     * Remember me, stores the mobile_id from the response URL and registers for call invites with
     * the response token. It then opens the office screen with the typed credentials for later
     * switching and finishes this one.
     */
    private void loginOfficeUser(LoginResponse response, boolean second) {
        SharedPreferenceConstant.clearOfficeData(this);
        saveSwitchAccountPreferences(second);
        saveUserInPreference();
        saveMobileId(RequestWrapper.FILE_PATH + response.getUrl());
        MainApplication.registerForCallInvites(response.getTwilio_token(), this);

        Intent intent = new Intent(this, OfficeUserActivity.class);
        // Adds hide=1 with "&", which expects the URL built from FILE_PATH and getUrl to already
        // have a query string, the same query saveMobileId reads.
        intent.putExtra("url", RequestWrapper.FILE_PATH + response.getUrl() + "&hide=1");
        intent.putExtra("email", ed_email.getText().toString().trim());
        intent.putExtra("password", ed_password.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * "is_switch_account" in "office_user_preference" records whether the office user also has
     * another role.
     */
    private void saveSwitchAccountPreferences(boolean second) {
        SharedPreferences preferences = getSharedPreferences("office_user_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_switch_account", second);
        editor.apply();
    }

    /**
     * Reads mobile_id from the URL's query parameters. A malformed URL is only logged, and no
     * mobile id is stored.
     */
    private void saveMobileId(String url) {
        try {
            String mobile_id = Utils.getParameterByName(Utils.getParameters((new URL(url)).getQuery()), "mobile_id");
            SharedPreferenceConstant.setMobileId(this, mobile_id);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remember me ticked stores the trimmed email and the untrimmed password. Unticked clears the
     * whole "universal_login_data" file.
     */
    private void saveUserInPreference() {
        // for save value
        if (cbRememberMe.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("username", ed_email.getText().toString().trim());
            editor.putString("password", ed_password.getText().toString());
            editor.apply();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    /* *
     * Validation Password
     * */
    public void validationPassword() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tin_password.setErrorEnabled(true);
                tin_password.setError(getResources().getString(R.string.password_required));
            }
        });
    }

    /**
     * Checks in order. First the same-email fieldworker prompt. Then a message with a verification
     * link, which shows the not-verified dialog using msg2 and the link text. Then a message alone
     * in an error dialog. With no message, it shows the generic unexpected-error text.
     */
    private void accessDenied(LoginResponse loginResponse) {
        if (loginResponse.isThere_is_contractor_with_same_email()) {
            showYouHaveFieldworkerAccountWithSameEmail(loginResponse.getThere_is_contractor_with_same_email_msg(), loginResponse.getWorkers_name_singular());
        } else {
            if (loginResponse.getMsg() != null) {
                if (loginResponse.getLink_for_verification() != null && !loginResponse.getLink_for_verification().equalsIgnoreCase("")) {
                    MsgWrapper.showNotVerifiedUserDialog(MainApplication.sLastActivity, getResources().getString(R.string.access_denied_msg_title), loginResponse.getMsg2(), loginResponse.getLink_for_verification(), loginResponse.getLink_text());
                } else {
                    MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), loginResponse.getMsg());
                }
            } else {
                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
            }
        }
    }

    /**
     * Built on the last activity's UI thread, since callers are worker threads. "Login as <worker
     * name>" only dismisses the dialog. "Continue as customer" logs in as a customer of the
     * current company. Both labels are upper-cased.
     */
    private void showYouHaveFieldworkerAccountWithSameEmail(String msg, String workers_name_singular) {
        if (MainApplication.sLastActivity != null) {
            MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String loginAsMsg = getString(R.string.login_as) + " " + workers_name_singular;
                        new AlertDialog.Builder(MainApplication.sLastActivity)
                                .setTitle(getString(R.string.confirm))
                                .setMessage(msg)
                                .setPositiveButton(loginAsMsg.toUpperCase(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.continue_as_customer).toUpperCase(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loginCustomer(Constants.COMPANY_ID);
                                    }
                                }).create()
                                .show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /** No internet connection **/
    public void NoInternetConnection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tin_password.setErrorEnabled(true);
                tin_password.setError(getResources().getString(R.string.No_Internet_Connection));
            }
        });
    }


    /**
     * Customer login
     */
    public void loginCustomer(String company_id_select) {
        new Thread(() -> {
            MsgWrapper.showRingProgress(pb_login, btn_login, LoginActivity.this);
            if (MainApplication.isConnected) {
                try {
                    FormBody.Builder form = new FormBody.Builder();
                    form.add("company_id", company_id_select);
                    // An unknown method adds no credentials, so only the company id and flags are
                    // sent.
                    switch (mLoginMethod) {
                        case LOGIN_VIA_EMAIL:
                            form.add("password", ed_password.getText().toString());
                            form.add("email", ed_email.getText().toString().trim());
                            break;

                        case LOGIN_VIA_GOOGLE:
                            form.add("google_uid", googleID);
                            break;

                        case LOGIN_VIA_FACEBOOK:
                            form.add("facebook_uid", facebookID);
                            break;
                        default:
                            break;
                    }

                    if (from_make_booking_using_existing_account) {
                        form.add("booking_id", "" + CustomerUtils.newBooking.getEstimate_id());
                    }

                    form.add("ignore_check_fieldworkers", "1");

                    String loginJSONResponse = RequestWrapper.loginCustomer(form);

                    loginCustomerProcess(loginJSONResponse);
                } catch (Exception e) {
                    // A failed request shows the generic error and enables the login button again.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                    MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_login.setEnabled(true);
                        }
                    });
                }
            } else {
                MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                MsgWrapper.MsgNoInternetConnection();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_login.setEnabled(true);
                    }
                });
            }
            // Runs after every branch, so the login button always ends up enabled and the ring
            // hidden once the thread finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_login.setEnabled(true);
                }
            });
            MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
        }).start();
    }


    /**
     * Static so that other screens can store a customer login the same way. It saves the token,
     * customer id, two empty strings, the booking count and the universal flag. It then refreshes
     * the MenuItemsActivity flags, marks the customer as logged in, marks the booking as
     * non-guest, and sets the company name and call registration.
     */
    public static void setPreferenceData(Activity activity, CustomerLoginResponse customerLoginResponse) {
        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerDetails(
                activity, customerLoginResponse.getResultObject().getAccess_token(),
                customerLoginResponse.getResultObject().getCustomer_id(),
                "",
                "",
                customerLoginResponse.getResultObject().getBooking_count(),
                customerLoginResponse.getResultObject().isUniversal_login());

        MenuItemsActivity.getFlags();

        CustomerSharedPreferenceConstant.setSharedPreferenceCustomerLogin(activity, true, false);
        CustomerUtils.newBooking.setIs_guest_user(false);
        Constants.setCompanyName();
        MainApplication.retrieveTwilioAccessTokenAndRegisterForReceivingCalls();

    }


    /**
     * Acts only while connected and while a LoginActivity is the last activity. An authorised
     * reply outside booking mode logs out every other session, resets the booking, stores the
     * customer and opens the menu. In booking mode it attaches the customer to the booking and
     * finishes back to it.
     */
    private void loginCustomerProcess(String loginJSONResponse) {
        if (MainApplication.isConnected) {
            try {
                CustomerLoginResponse response = MainApplication.gson.fromJson(loginJSONResponse, CustomerLoginResponse.class);
                if (MainApplication.sLastActivity != null && MainApplication.sLastActivity instanceof LoginActivity) {
                    if (response != null) {
                        if (response.getAuthrezed()) {
                            if (!from_make_booking_using_existing_account) {
                                Utils.logOutUserWithoutRestart();
                                CustomerUtils.customerLogoutWithoutRestart();
                                CustomerUtils.resetBooking();
                                saveUserInPreference();

                                OfficeUserActivity.unregisterDeviceFromReceivingCalls();

                                setPreferenceData(this, response);
                                MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                                Intent intent = new Intent(LoginActivity.this, MenuItemsActivity.class);
                                // The create-account flag is passed on only when the typed email
                                // equals createdEmail exactly, case included.
                                if (createdEmail != null && ed_email != null && ed_email.getText() != null && createdEmail.equals(ed_email.getText().toString())) {
                                    intent.putExtra("isLoggingUsingCreateAccount", isLoggingUsingCreateAccount);
                                }

                                // Above API 23 the menu starts in a cleared new task. On API 23
                                // and below, finishAffinity closes the old stack after the start.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                }

                                startActivity(intent);

                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                    finishAffinity();
                                }
                            } else {
                                hideCreateAccountDialog();
                                setPreferenceData(this, response);

                                // The pending booking takes this customer's id and token, and the
                                // contacts when the reply includes them, before returning to the
                                // booking flow.
                                CustomerUtils.newBooking.setCustomer_id(response.getResultObject().getCustomer_id());
                                CustomerUtils.newBooking.setAccessToken(response.getResultObject().getAccess_token());
                                if (response.getCustomerObject() != null) {
                                    CustomerUtils.setCustomerContacts(response.getCustomerObject());

                                }
                                finish();
                            }
                        } else {
                            // An unauthorised email login shows the server message. For a social
                            // login, a reply that is neither active nor available means no
                            // customer exists yet, so it signs one up. For example, active false
                            // and available false leads to customerSignUp, while either one true
                            // shows the message.
                            if (mLoginMethod == LOGIN_VIA_EMAIL) {
                                MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                                Snackbar.make(cbRememberMe, response.getMsg(), Snackbar.LENGTH_LONG).show();
                            } else {
                                if (!response.isActive() && !response.isAvailable()) {
                                    if (MainApplication.isConnected) {
                                        customerSignUp();
                                    } else {
                                        MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                                        MsgWrapper.MsgNoInternetConnection();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn_login.setEnabled(true);
                                            }
                                        });
                                    }

                                } else {
                                    Snackbar.make(cbRememberMe, response.getMsg(), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                        // A reply that could not be parsed shows the server-error text, but only
                        // for email logins.
                        if (mLoginMethod == LOGIN_VIA_EMAIL) {
                            setErrorServer();
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_login.setEnabled(true);
                    }
                });
            }

        } else {
            MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
            MsgWrapper.MsgNoInternetConnection();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_login.setEnabled(true);
                }
            });
        }

        // Runs after every path, so the button ends enabled and the ring hidden even after a
        // successful navigation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_login.setEnabled(true);
            }
        });

        MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
    }

    /**
     * Closes the mismatched-email dialog on the UI thread. Errors from a dialog that is no longer
     * attached are only logged.
     */
    private void hideCreateAccountDialog() {
        if (createNewAccountDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        createNewAccountDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Register new customer
     */
    public void customerSignUp() {
        try {
            FormBody.Builder form = new FormBody.Builder();
            form.add("first_name", mFirstName == null ? "" : mFirstName);
            form.add("last_name", mLastName == null ? "" : mLastName);
            form.add("password", "");
            form.add("email", mEmail == null ? "" : mEmail);
            form.add("mobile1", "");
            // Only the social methods add an id. The email method sends just the profile fields.
            switch (mLoginMethod) {

                case LOGIN_VIA_GOOGLE:
                    form.add("google_uid", googleID);
                    break;

                case LOGIN_VIA_FACEBOOK:
                    form.add("facebook_uid", facebookID);
                    break;
                default:
                    break;
            }

            CustomerSignUpResponse customerSignUpResponse = RequestWrapper.signUpCustomer(form);
            if (customerSignUpResponse != null && customerSignUpResponse.getType() != null) {
                switch (customerSignUpResponse.getType()) {
                    case success:
                        loginCustomer(Constants.COMPANY_ID);
                        break;
                    case error:
                        MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
                        setErrorServer();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_login.setEnabled(true);
                            }
                        });
                        break;
                }
            } else {
                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
        }
    }

    /**
     * Shown when the social email differs from the booking's email. Yes continues the login with
     * the social account, and No only closes the dialog. Built on the UI thread and kept open when
     * touched outside.
     */
    private void showCreateNewAccountDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    createNewAccountDialog = new Dialog(LoginActivity.this);
                    createNewAccountDialog.setCanceledOnTouchOutside(false);

                    if (createNewAccountDialog.getWindow() != null) {
                        // The no-title feature must be requested before setContentView, or the
                        // window throws.
                        createNewAccountDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }

                    createNewAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    createNewAccountDialog.setContentView(R.layout.general_confirm_dialog);

                    TextView subTitle = (TextView) createNewAccountDialog.findViewById(R.id.subTitle);
                    TextView Yes = (TextView) createNewAccountDialog.findViewById(R.id.Yes);
                    TextView noButton = (TextView) createNewAccountDialog.findViewById(R.id.No);
                    ProgressBar progressBar3 = (ProgressBar) createNewAccountDialog.findViewById(R.id.progressBar3);

                    LinearLayout layout = createNewAccountDialog.findViewById(R.id.ll_general_container);

                    // Gives the dialog container full width with no margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);

                    layout.setLayoutParams(params);

                    subTitle.setText(getString(R.string.select_different_existing_email));

                    Yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MainApplication.isConnected) {
                                new Thread(() -> {
                                    try {
                                        // Shows the spinner on Yes. loginCustomer starts its own
                                        // thread for the actual request.
                                        MsgWrapper.showRingProgress(progressBar3, Yes);
                                        loginCustomer(Constants.COMPANY_ID);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }).start();
                            } else {
                                MsgWrapper.dismissRingProgress(pb_login, btn_login, LoginActivity.this);
                                MsgWrapper.MsgNoInternetConnection();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            btn_login.setEnabled(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });


                    noButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                createNewAccountDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        if (!createNewAccountDialog.isShowing())
                            createNewAccountDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Server not working properly
     */
    public void setErrorServer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tin_username.setErrorEnabled(true);
                    tin_password.setErrorEnabled(true);
                    tin_password.setError(getString(R.string.try_again_later));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Dialog that asks for an email and requests a password reset. An empty or invalid email only
     * shows a field error. The request runs on a worker thread. A reply that lists account types
     * hands the entered email, held in mNewPassword, to the role picker in reset mode. Otherwise
     * the server message appears on the given view.
     */
    public void changePasswordDialog(final Activity activity, String email, final View view) {
        try {
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
            View dialogView = View.inflate(activity, R.layout.customer_dialog_reset_password, null);

            final TextInputLayout tin_current_email = (TextInputLayout) dialogView.findViewById(R.id.tin_current_email);
            final EditText ed_current_email = (EditText) dialogView.findViewById(R.id.ed_current_email);
            final TextView tv_save = (TextView) dialogView.findViewById(R.id.tv_save);
            final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
            final ProgressBar pb_loading = (ProgressBar) dialogView.findViewById(R.id.pb_loading);

            final AlertDialog dialog = deleteDialog.create();
            dialog.setView(dialogView);
            // Setting data
            if (email != null) {
                ed_current_email.setText(email);
            }

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerUtils.hideMyKeyboard(v);
                    dialog.dismiss();
                }
            });

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ed_current_email.getText().toString().trim().equalsIgnoreCase("")) {
                        if (CustomerUtils.isValidEmail(ed_current_email.getText().toString())) {
                            tin_current_email.setError(null);
                            tin_current_email.setErrorEnabled(false);

                            final String mNewPassword = ed_current_email.getText().toString();

                            if (MainApplication.isConnected) {
                                new Thread(() -> {
                                    try {
                                        MsgWrapper.showRingProgress(pb_loading, tv_save);
                                        LoginResponse msgTypeResponse = RequestWrapper.resetPasswordUniversalLogin(mNewPassword);
                                        if (msgTypeResponse != null) {
                                            if (msgTypeResponse.getAccount_types() != null && !msgTypeResponse.getAccount_types().isEmpty()) {
                                                MainApplication.sLastActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                        MultipleRolesInSameCompanyDialog.newInstance(msgTypeResponse.getAccount_types(), msgTypeResponse.getWorkers_name_singular(), true, mNewPassword).show(getSupportFragmentManager(), "MultipleRolesInSameCompanyDialog");
                                                    }
                                                });
                                            } else {
                                                // Both branches dismiss the dialog and show the same
                                                // message, so the success text only changes the
                                                // order of the two steps.
                                                if (msgTypeResponse.getMsg().equalsIgnoreCase( MainApplication.sLastActivity.getString(R.string.sent_successfully))) {
                                                    MsgWrapper.showSnackbar(view, msgTypeResponse.getMsg(), 4);
                                                    dialog.dismiss();
                                                } else {
                                                    dialog.dismiss();
                                                    MsgWrapper.showSnackbar(view, msgTypeResponse.getMsg(), 4);
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }

                                }).start();

                            } else {
                                MsgWrapper.MsgNoInternetConnection();
                            }
                            CustomerUtils.hideMyKeyboard(v);
                        } else {
                            tin_current_email.setErrorEnabled(true);
                            tin_current_email.setError(activity.getResources().getString(R.string.invalid_email_address));
                        }
                    } else {
                        tin_current_email.setError(activity.getResources().getString(R.string.email_is_empty));
                        tin_current_email.setErrorEnabled(true);
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Enables the login button only when both fields have at least one character. Unlike onCreate
     * and onResume, whitespace counts here. For example, email "a" with an empty password stays
     * disabled.
     */
    private class GenericTextWatcher implements TextWatcher {
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each case checks its own field first, then the other field. Both cases reach the
            // same result.
            switch (view.getId()) {
                case R.id.ed_email:
                    if (ed_email.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else if (ed_password.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else {
                        btn_login.setEnabled(true);
                    }
                    break;

                case R.id.ed_password:
                    if (ed_password.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else if (ed_email.getText().toString().length() <= 0) {
                        btn_login.setEnabled(false);
                    } else {
                        btn_login.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Google sign-in results are handled here. Every other request code goes to the Facebook
     * callbackManager, which fires the FacebookCallback registered in onCreate. The Google button
     * is enabled again either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            btn_login_with_google.setEnabled(true);
        } else {
            btn_login_with_google.setEnabled(true);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Success copies the id, names and email, switches to the Google method and, like Facebook,
     * opens the dialog when the booking email differs. Failure signs the client out and shows the
     * Google error.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> result) {
        if (result.isSuccessful()) {

            GoogleSignInAccount googleSignInAccount = result.getResult();

            googleID = googleSignInAccount != null ? googleSignInAccount.getId() : null;
            mFirstName = googleSignInAccount != null ? googleSignInAccount.getGivenName() : null;
            mLastName = googleSignInAccount != null ? googleSignInAccount.getFamilyName() : null;
            try {
                mEmail = googleSignInAccount != null ? googleSignInAccount.getEmail() : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLoginMethod = LOGIN_VIA_GOOGLE;
            Intent intent = getIntent();
            String userEmail = intent.getStringExtra("email");
            if (from_make_booking_using_existing_account && mEmail != null && !mEmail.equalsIgnoreCase(userEmail)) {
                showCreateNewAccountDialog();
            } else {
                loginCustomer(Constants.COMPANY_ID);
            }
        } else {

            btn_login_with_google.setEnabled(true);
            mGoogleApiClient.signOut();
            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.login_error), getString(R.string.login_via_google_error_body));
        }
    }

    /**
     * Enables again the buttons that were disabled when tapped before leaving, and recomputes the
     * login button from the trimmed fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            btn_login_with_booking_number.setEnabled(true);
            btnLoginWithFB.setEnabled(true);

            if (ed_email.getText().toString().trim().isEmpty() || ed_email.getText().toString().trim().equals("") ||
                    ed_password.getText().toString().trim().isEmpty() || ed_password.getText().toString().trim().equals("")) {
                btn_login.setEnabled(false);
            } else {
                btn_login.setEnabled(true);
            }
            btn_login_with_google.setEnabled(true);
            rlLoginViaFacebook.setEnabled(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Only the first TextView child gets the text. A button with no TextView child keeps its
     * default label.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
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
     * "Account Admin" is sent as office_user and every type is lower-cased. The message is shown
     * whatever its text, and a null reply only hides the ring.
     */
    @Override
    public void selectAccountForResetPassword(String accountType, String email_reset_password) {
        if (accountType.equalsIgnoreCase("Account Admin")) {
            accountType = "office_user";
        }
        final String finalAccount_type = accountType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MsgWrapper.showRingProgress(pb_login, btn_login, LoginActivity.this);
                MsgTypeResponse msgTypeResponse = RequestWrapper.resetPasswordByAccount(email_reset_password, finalAccount_type.toLowerCase());
                if (msgTypeResponse != null) {
                    if (msgTypeResponse.getMsg().equalsIgnoreCase( MainApplication.sLastActivity.getString(R.string.sent_successfully))) {
                        MsgWrapper.showSnackBar(btn_login, msgTypeResponse.getMsg());
                    } else {
                        MsgWrapper.showSnackBar(btn_login, msgTypeResponse.getMsg());
                    }
                }
                MsgWrapper.dismissRingProgress(pb_login, btn_login, LoginActivity.this);
            }
        }).start();
    }

    @Override
    public void selectAccount(String account_type) {
        String getEmail = ed_email.getText().toString().trim();
        String getPassword = ed_password.getText().toString();
        CustomerUtils.hideMyKeyboard(btn_login);
        btn_login.setEnabled(false);
        mLoginMethod = LOGIN_VIA_EMAIL;
        new Thread(() -> {
            MsgWrapper.showRingProgress(pb_login, btn_login, this);

            if (account_type.equalsIgnoreCase("Customer")) {
                loginCustomer(Constants.COMPANY_ID);
                return;
            }

            String loginAs = "Office_user";
            if (account_type.equalsIgnoreCase("Fieldworker")) {
                loginAs = "Fieldworker";
            } else if (account_type.equalsIgnoreCase("Subworker")) {
                loginAs = "Subworker";
            }

            loginBrandAppWithUserRole(getEmail, getPassword, true, loginAs);
            MsgWrapper.dismissRingProgress(pb_login, btn_login, this);
        }).start();
    }

    /**
     * A customer choice logs in to that company id as a string. Other types make a blocking
     * request on the calling thread for the chosen company and type. A result object means a
     * fieldworker or subworker account. Without one, only office_user is accepted.
     */
    @Override
    public void onSelectedCompany(int company_id, String account_type) {
        if (account_type.equalsIgnoreCase("customer")) {
            loginCustomer(String.valueOf(company_id));
        } else {
            String getEmail = ed_email.getText().toString().trim();
            String getPassword = ed_password.getText().toString();
            LoginResponse loginResponse = null;
            MsgWrapper.showRingProgress(pb_login, btn_login);
            loginResponse = RequestWrapper.getLogin(getEmail, getPassword, udId, company_id, account_type);

            if (loginResponse != null) {
                if (loginResponse.getAuthrezed()) {
                    if (loginResponse.getResultObject() != null) {
                        // Fieldworker / Subworker
                        loginFieldworkerProcess(loginResponse, getEmail, getPassword);
                    } else {
                        // Office User
                        if (loginResponse.getUser_role() != null && loginResponse.getUser_role().equalsIgnoreCase("office_user")) {
                            loginOfficeUser(loginResponse, loginResponse.has_another_user_role());
                        } else {
                            MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
                        }
                    }

                } else {
                    if (!loginResponse.getAuthrezed()) {
                        accessDenied(loginResponse);
                    }
                }
            } else {
                MsgWrapper.MsgshowErrorDialog(getResources().getString(R.string.access_denied_msg_title), getString(R.string.unexpected_error_login));
            }
            MsgWrapper.dismissRingProgress(pb_login, btn_login);
        }
    }

    /**
     * Shows the branch picker on the UI thread, at most once by its tag. Picking a branch replaces
     * the global company id, name and country code. A failed pick, or an error while showing the
     * picker, continues without changing them.
     */
    private void openSelectBranchPopUp(String account_type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogFragment dialog = SelectBranchDialog.newInstance(LoginActivity.this, new SelectBranchDialog.OnSelectCallBack() {
                        @Override
                        public void onSelect(CompaniesResult companiesResult) {
                            Constants.COMPANY_ID = "" + companiesResult.getCompany_id();
                            Constants.COMPANY_NAME = companiesResult.getCompany_name();
                            Constants.COUNTRY_NAME_CODE = companiesResult.getCountry_code();

                            signUpAction(account_type);
                        }

                        @Override
                        public void onFailed() {

                            signUpAction(account_type);
                        }
                    });
                    if (!isFinishing()) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("SelectBranchDialog");
                        if ((fragment != null) && fragment.isAdded()) return;
                        if (fragment == null && !dialog.isAdded() && !dialog.isVisible()) {
                            fragmentManager.executePendingTransactions();
                            dialog.show(fragmentManager, "SelectBranchDialog");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    signUpAction(account_type);
                }
            }
        });

    }

    /**
     * "normal" opens account creation. "facebook" and "google" start those sign-ins only when
     * connected, and show the offline message otherwise. Any other value does nothing.
     */
    private void signUpAction(String account_type) {
        if (account_type.equalsIgnoreCase("normal")) {
            // Disabled while the screen opens. CustomerUtils.enableClick is then given the button.
            btn_signUp.setEnabled(false);
            Intent intent = new Intent(MainApplication.sLastActivity, CreateAccountActivity.class);
            startActivity(intent);
            CustomerUtils.enableClick(btn_signUp);
        } else if (account_type.equalsIgnoreCase("facebook")) {
            rlLoginViaFacebook.setEnabled(false);
            CustomerUtils.hideMyKeyboard(btn_login);
            if (MainApplication.isConnected) {
                // Triggers the hidden Facebook LoginButton programmatically, so its registered
                // callback handles the result.
                btnLoginWithFB.performClick();
            } else {
                rlLoginViaFacebook.setEnabled(true);
                MsgWrapper.MsgNoInternetConnection();
            }
        } else if (account_type.equalsIgnoreCase("google")) {
            CustomerUtils.hideMyKeyboard(btn_login);
            if (MainApplication.isConnected) {
                if (mGoogleApiClient != null) {
                    // Signing out first clears the last chosen account, so the sign-in intent
                    // shows the account choice again.
                    mGoogleApiClient.signOut();
                }
                btn_login_with_google.setEnabled(false);
                startActivityForResult(mGoogleApiClient.getSignInIntent(), RC_SIGN_IN);
            } else {
                MsgWrapper.MsgNoInternetConnection();
            }
        }
    }

    /**
     * Stops the current tracker before replacing it. Passing null just stops and clears it.
     */
    private void replaceTokenTracker(AccessTokenTracker tracker) {
        if (tokenTracker != null) {
            tokenTracker.stopTracking();
        }
        tokenTracker = tracker;
    }

    @Override
    protected void onDestroy() {
        // Stops the Facebook tracker before the activity is destroyed, so it does not outlive the
        // screen.
        replaceTokenTracker(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AllServicesActivity.isShownReturningOrNewCustomerDialog = false;
    }
}

package au.jallemex.office.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.jallemex.app.R;
import au.jallemex.app.Utils.SharedPreferenceConstant;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.LoginResponse;
import au.jallemex.app.app.Constants;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.LoginActivity;

/**
 * The office user's portal: the web page given by the "url" extra. The page last visited is kept
 * (office_user_preference.last_url_visited) so that the next start opens it again. An office user
 * who also has a customer or field worker account can switch to it; logging out forgets the office user.
 */
public class OfficeUserActivity extends BaseActivity {

    private static final int MENU_SWITCH_ACCOUNT = 1;
    private static final int MENU_LOG_OUT = 2;

    private WebView wvOffice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_user);
        setTitle(R.string.office_portal);
        wvOffice = findViewById(R.id.wv_office);
        wvOffice.getSettings().setJavaScriptEnabled(true);
        wvOffice.getSettings().setDomStorageEnabled(true);
        wvOffice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone and mail links go to the dialer and the mail app; pages stay in the portal.
                if (url.startsWith("tel:") || url.startsWith("mailto:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                saveLastUrl(url);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            saveLastUrl(url);
            wvOffice.loadUrl(url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestWrapper.postGcmRegistrationIDOfficeUser(SharedPreferenceConstant.getSharedPreferenceFCMRegistrationID());
            }
        }).start();
    }

    private void saveLastUrl(String url) {
        preferences().edit().putString("last_url_visited", url).apply();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(SharedPreferenceConstant.OFFICE_USER_PREFERENCE, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (preferences().getBoolean("is_switch_account", false)) {
            menu.add(Menu.NONE, MENU_SWITCH_ACCOUNT, Menu.NONE, R.string.switch_account);
        }
        menu.add(Menu.NONE, MENU_LOG_OUT, Menu.NONE, R.string.log_out);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SWITCH_ACCOUNT || item.getItemId() == MENU_LOG_OUT) {
            boolean switchAccount = item.getItemId() == MENU_SWITCH_ACCOUNT;
            // the office user's login, as signed in, else as remembered (after a restart)
            SharedPreferences remembered = getSharedPreferences("universal_login_data", MODE_PRIVATE);
            String email = getIntent().hasExtra("email") ? getIntent().getStringExtra("email") : remembered.getString("username", "");
            String password = getIntent().hasExtra("password") ? getIntent().getStringExtra("password") : remembered.getString("password", "");
            String udId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            new Thread(() -> {
                // LoginActivity signs the same person in as the customer, if the email has one, else as the field worker
                String switchTo = null;
                if (switchAccount) {
                    LoginResponse roles = MainApplication.gson.fromJson(RequestWrapper.multipleRolesInSameCompanyWithCustomer(email, password, udId, Integer.parseInt(Constants.COMPANY_ID)), LoginResponse.class);
                    switchTo = roles != null && roles.getAccount_types() != null && roles.getAccount_types().contains("Customer") ? "switchToCustomer" : "switchFromCustomerToContractor";
                }
                String extra = switchTo;
                runOnUiThread(() -> {
                    unregisterDeviceFromReceivingCalls();
                    SharedPreferenceConstant.clearOfficeData(this);
                    Intent intent = new Intent(this, LoginActivity.class);
                    if (extra != null) {
                        intent.putExtra(extra, true).putExtra("email", email).putExtra("password", password);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                });
            }).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (wvOffice.canGoBack()) {
            wvOffice.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops incoming calls for the office user, when another account signs in on the device.
     */
    public static void unregisterDeviceFromReceivingCalls() {
        MainApplication.twilioAccessToken = null;
    }
}

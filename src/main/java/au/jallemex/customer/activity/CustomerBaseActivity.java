package au.jallemex.customer.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.app.MainApplication;

/**
 * Base of the customer's screens: the chosen language, and MainApplication.sLastActivity, which
 * background work uses to reach the screen on show.
 */
public class CustomerBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }
}

package au.jallemex.customer.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.app.MainApplication;

/**
 * Base of the customer's screens: the chosen language, and MainApplication.sLastActivity, which
 * background work uses to reach the screen on show (from its creation on, as work that a screen
 * starts in onCreate, such as LoginActivity's account switch, looks for that screen).
 */
public class CustomerBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.sLastActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }
}

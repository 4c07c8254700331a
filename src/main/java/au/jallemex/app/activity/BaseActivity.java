package au.jallemex.app.activity;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import au.jallemex.app.Utils.LocaleManager;
import au.jallemex.app.app.MainApplication;

/**
 * Base of the field worker's screens: the chosen language, the screen's content root (rootView) and
 * MainApplication.sLastActivity, which background work uses to reach the screen on show.
 */
public class BaseActivity extends AppCompatActivity {

    /** The content area holding the screen's layout, set by setContentView. */
    protected View rootView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootView = findViewById(android.R.id.content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.sLastActivity = this;
    }
}

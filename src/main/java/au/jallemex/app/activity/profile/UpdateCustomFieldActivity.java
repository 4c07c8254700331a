package au.jallemex.app.activity.profile;

import android.os.Bundle;

import au.jallemex.app.R;
import au.jallemex.app.activity.BaseActivity;

/**
 * The field worker's custom fields. The profile opens it only when the company defines none for
 * field workers, so it just says so.
 */
public class UpdateCustomFieldActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_custom_field);
        setTitle(R.string.profile_custom_fields);
    }
}

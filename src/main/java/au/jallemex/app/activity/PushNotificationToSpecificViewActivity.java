package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;

import au.jallemex.app.Utils.Utils;

/**
 * Opens the screen a notification or a link points at: the booking given by the "bookingID" extra
 * (a String, whatever the "type"), then closes.
 */
public class PushNotificationToSpecificViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BookingDetailesActivityNew.class);
        intent.putExtra("bookingID", Utils.ParseInteger(getIntent().getStringExtra("bookingID")));
        startActivity(intent);
        finish();
    }
}

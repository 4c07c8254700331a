package au.jallemex.app.activity;

import android.content.Intent;
import android.os.Bundle;

import au.jallemex.customer.activity.CustomerLoginNewActivity;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.utils.CustomerSharedPreferenceConstant;

/**
 * The start of customers and logged-out users: a customer signed in with an account goes to the
 * customer's home, anyone else to the entry screen (sign in, browse as a guest, language).
 */
public class MainActivityNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CustomerSharedPreferenceConstant.getSharedPreferenceCustomerLoginAsAccount(this)) {
            startActivity(new Intent(this, MenuItemsActivity.class));
        } else {
            startActivity(new Intent(this, CustomerLoginNewActivity.class));
        }
        finish();
    }
}

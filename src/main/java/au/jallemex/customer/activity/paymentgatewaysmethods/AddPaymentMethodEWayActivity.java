package au.jallemex.customer.activity.paymentgatewaysmethods;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.customer.activity.CustomerBaseActivity;
import au.jallemex.customer.fragment.AddCardFragment;

/**
 * Adds a card to the customer's profile with the company's eWAY gateway (extras "contact_type",
 * "business_name"): the add-card form, which closes the screen with result 33 and the saved
 * "payment_method". The other gateways' screens give their own form.
 */
public class AddPaymentMethodEWayActivity extends CustomerBaseActivity {

    private AddCardFragment addCardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_add_payment_method);
        ((TextView) findViewById(R.id.tv_back)).setText(R.string.add_payment_method);
        findViewById(R.id.ta_search).setVisibility(View.GONE);
        findViewById(R.id.ta_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addCardFragment = addCardFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_add_payment_method, addCardFragment).commit();
    }

    /** The gateway's add-card form. */
    protected AddCardFragment addCardFragment() {
        return new AddCardFragment();
    }

    @Override
    public void onBackPressed() {
        if (addCardFragment.isSaving) {
            MsgWrapper.showSnackBar(addCardFragment.tvSave, getString(R.string.please_wait));
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts the customer's payment screens (receipt, invoice, add card, edit card) in one container,
 * picking the screen from the fragmentType intent extra and the add/edit fragment pair from
 * gateway_payment_id in the CUSTOMER_SETTING preferences. onCreate copies the card details from
 * the intent into public fields, builds the fragments, then calls openFragment. Each open method
 * sets fragmentIndex and title before handing its fragment to replaceFragment, which updates the
 * header views and commits the transaction. The back key and the ll_remove view show a please-wait
 * Snackbar while the add or edit fragment reports work in progress. The update methods close the
 * activity with result code 2 and a type extra describing the change.
 */
package au.jallemex.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.octopuspro.app.R;
import au.jallemex.app.api.respone.customer.AddCustomerBillingResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.fragment.AddCardFragment;
import au.jallemex.customer.fragment.EditCardFragment;
import au.jallemex.customer.fragment.InvoiceFragment;
import au.jallemex.customer.fragment.PaymentReceiptFargment;
import au.jallemex.customer.fragment.editpaymentgatewaysmethods.EditPaymentMethodAuthorizeNetFragment;
import au.jallemex.customer.fragment.editpaymentgatewaysmethods.EditPaymentMethodStripeFragment;
import au.jallemex.customer.fragment.editpaymentgatewaysmethods.EditPaymentMethodWePayFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodAuthorizeNetFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodStripeFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodWePayFragment;
import au.jallemex.customer.fragment.paymentgatewaysmethods.AddPaymentMethodWebViewFragment;
import au.jallemex.customer.utils.CustomerUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;

public class PaymentDetailsActivity extends CustomerBaseActivity {

    TextView tvTitle, tvCard;
    String card = "";
    /**
     * Read from preferences in onCreate and read again by the back and remove handlers, which cast
     * the add and edit fragments to the classes chosen for this same value.
     */
    int gateway_payment_id;

    public PaymentReceiptFargment paymentReceiptFargment;
    /**
     * Declared as Fragment because its concrete class depends on gateway_payment_id. For values
     * other than 3, 5, 6 and 8 it is an AddPaymentMethodWebViewFragment, the same class as
     * addCardFragment.
     */
    public Fragment editCardFragment;
    public Fragment addCardFragment;
    public InvoiceFragment invoiceFragment;

    public String maskedCard;
    public String expiryMonth;
    public String expiryYear;
    public String cardTitle;
    public String business_name;
    public String cardHolder;
    public String cardType;
    public String colorStatus;
    public int payment_type_id;
    public int methodId;
    /**
     * Kept as the raw Serializable from the "payment" extra; no cast happens here.
     */
    public Serializable payment;
    public boolean from_make_booking;

    FragmentManager manager;
    /**
     * Header text set by each open method and read by replaceFragment, possibly inside the delayed
     * runnable, so it must be assigned before replaceFragment is called.
     */
    String title;

    /**
     * Index of the screen last opened: 1 receipt, 2 edit card, 3 invoice, 4 add card, 0 before
     * any.
     */
    int fragmentIndex = 0;
    /**
     * The previous fragmentIndex, saved by each open method. replaceFragment uses it to tell
     * whether a receipt is being opened straight after the invoice.
     */
    int prefFragmentIndex = 0;
    Animation fade_in;
    Animation fade_out;

    SharedPreferences preferences;
    /**
     * Chooses the first screen in openFragment and decides which in-progress flag the back and
     * remove handlers honour: 4 checks isSaving, 2 checks isEditDelete.
     */
    int fragmentType;
    LinearLayout llRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_payment_details);

        llRemove = (LinearLayout) findViewById(R.id.ll_remove);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvCard = (TextView) findViewById(R.id.tv_card);

        // A missing extra keeps its default: 0 for the ints, false for from_make_booking, null for
        // the strings and payment. A fragmentType of 0 opens no fragment at all.
        if (getIntent() != null) {
            try {
                fragmentType = getIntent().getIntExtra("fragmentType", 0);
                expiryMonth = getIntent().getStringExtra("expiryMonth");
                expiryYear = getIntent().getStringExtra("expiryYear");
                maskedCard = getIntent().getStringExtra("maskedCard");
                cardTitle = getIntent().getStringExtra("cardTitle");
                business_name = getIntent().getStringExtra("business_name");
                cardHolder = getIntent().getStringExtra("cardHolder");
                cardType = getIntent().getStringExtra("cardType");
                colorStatus = getIntent().getStringExtra("colorStatus");
                payment_type_id = getIntent().getIntExtra("payment_type_id", 0);
                methodId = getIntent().getIntExtra("methodId", 0);
                payment = getIntent().getSerializableExtra("payment");
                from_make_booking = getIntent().getBooleanExtra("from_make_booking", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        CustomerUtils.setHardwareAcceleratedON(PaymentDetailsActivity.this.getWindow());

        preferences = getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);

        paymentReceiptFargment = new PaymentReceiptFargment();
        invoiceFragment = new InvoiceFragment();

        try {
            gateway_payment_id = preferences.getInt("gateway_payment_id", 0);

            // Each branch builds a matching add/edit pair. For example, a stored 5 yields
            // AddPaymentMethodStripeFragment plus EditPaymentMethodStripeFragment, and a missing
            // key (0) falls to the web-view branch.
            if (gateway_payment_id == 3) {
                addCardFragment = new AddCardFragment();
                editCardFragment = new EditCardFragment();
            } else if (gateway_payment_id == 5) {
                addCardFragment = new AddPaymentMethodStripeFragment();
                editCardFragment = new EditPaymentMethodStripeFragment();
            } else if (gateway_payment_id == 6) {
                addCardFragment = new AddPaymentMethodWePayFragment();
                editCardFragment = new EditPaymentMethodWePayFragment();
            } else if (gateway_payment_id == 8) {
                addCardFragment = new AddPaymentMethodAuthorizeNetFragment();
                editCardFragment = new EditPaymentMethodAuthorizeNetFragment();
            } else {
                addCardFragment = new AddPaymentMethodWebViewFragment();
                editCardFragment = new AddPaymentMethodWebViewFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same guard as onBackPressed, except that when nothing is in progress the activity
        // finishes at once rather than popping the back stack.
        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    boolean isSaving = false;
                    boolean isEditDelete = false;
                    TextView tvSave = null;
                    TextView tvSaveEdit = null;

                    // These casts only hold because onCreate built the fragments from the same
                    // gateway_payment_id, so the two values must stay in step.
                    if (PaymentDetailsActivity.this.gateway_payment_id == 5) {
                        isSaving = ((AddPaymentMethodStripeFragment) addCardFragment).isSaving;
                        tvSave = ((AddPaymentMethodStripeFragment) addCardFragment).tvSave;
                        isEditDelete = ((EditPaymentMethodStripeFragment) editCardFragment).isEditDelete;
                        tvSaveEdit = ((EditPaymentMethodStripeFragment) editCardFragment).tvSave;
                    } else if (PaymentDetailsActivity.this.gateway_payment_id == 6) {
                        isSaving = ((AddPaymentMethodWePayFragment) addCardFragment).isSaving;
                        tvSave = ((AddPaymentMethodWePayFragment) addCardFragment).tvSave;
                        isEditDelete = ((EditPaymentMethodWePayFragment) editCardFragment).isEditDelete;
                        tvSaveEdit = ((EditPaymentMethodWePayFragment) editCardFragment).tvSave;
                    } else if (PaymentDetailsActivity.this.gateway_payment_id == 8) {
                        isSaving = ((AddPaymentMethodAuthorizeNetFragment) addCardFragment).isSaving;
                        tvSave = ((AddPaymentMethodAuthorizeNetFragment) addCardFragment).tvSave;
                        isEditDelete = ((EditPaymentMethodAuthorizeNetFragment) editCardFragment).isEditDelete;
                        tvSaveEdit = ((EditPaymentMethodAuthorizeNetFragment) editCardFragment).tvSave;
                    } else if(PaymentDetailsActivity.this.gateway_payment_id == 3){
                        isSaving = ((AddCardFragment) addCardFragment).isSaving;
                        tvSave = ((AddCardFragment) addCardFragment).tvSave;
                        isEditDelete = ((EditCardFragment) editCardFragment).isEditDelete;
                        tvSaveEdit = ((EditCardFragment) editCardFragment).tvSave;
                    } else {
                        finish();
                    }

                    // The please-wait Snackbar is anchored on the in-progress fragment's save
                    // view. Any other combination of fragmentType and flag closes the screen.
                    if (fragmentType == 4 && addCardFragment != null && isSaving) {
                        Snackbar.make(tvSave, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    } else if (fragmentType == 2 && editCardFragment != null && isEditDelete) {
                        Snackbar.make(tvSaveEdit, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });

        // Animation
        fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow);
        fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow_custom);

        openFragment();
    }

    /**
     * Values outside 1–4, including the default 0, leave the container empty and leave manager
     * unset.
     */
    public void openFragment() {
        switch (fragmentType) {

            case 1:
                openPaymentReceiptFragment();
                break;

            case 2:
                openEditCardFragment();
                break;
            case 3:
                openInvoiceFragment();
                break;
            case 4:
                openAddCardFragment();
                break;
            default:
                break;
        }
    }

    public void openPaymentReceiptFragment() {
        try {
            // Saving the old index first lets replaceFragment see, for example, a
            // prefFragmentIndex of 3 when the receipt is opened from the invoice.
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = 1;
            title = getResources().getString(R.string.payment_receipt);
            replaceFragment(paymentReceiptFargment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openEditCardFragment() {
        try {
            prefFragmentIndex = fragmentIndex;
            fragmentIndex = 2;
            title = getResources().getString(R.string.edit_card);
            String s = "";
            try {
                if (maskedCard != null && !maskedCard.isEmpty()) {
                    // Keeps the last four characters, so a 16-character masked number ending in
                    // 4242 gives "4242". A string shorter than four characters throws, the inner
                    // catch handles it, and s stays empty.
                    s = maskedCard.substring(maskedCard.length() - 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With cardTitle "Visa" and s "4242" this builds "(Visa***4242)", which
            // replaceFragment shows in tvCard only for EditCardFragment. A null cardTitle is
            // concatenated as the text "null".
            card = "(" + cardTitle + "***" + s + ")";
            replaceFragment(editCardFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the receipt and edit methods, this one has no try block. replaceFragment catches its
     * own exceptions, but the resource lookup here is unguarded.
     */
    public void openInvoiceFragment() {
        prefFragmentIndex = fragmentIndex;
        fragmentIndex = 3;
        title = getResources().getString(R.string.customer_invoice);
        replaceFragment(invoiceFragment);
    }

    /**
     * addCardFragment stays null only if construction in onCreate threw. replaceFragment would
     * then throw on isAdded, and its catch block would record the exception.
     */
    public void openAddCardFragment() {
        prefFragmentIndex = fragmentIndex;
        fragmentIndex = 4;
        title = getResources().getString(R.string.add_credit_card);
        replaceFragment(addCardFragment);
    }

    @Override
    public void onBackPressed() {
        try {
            boolean isSaving = false;
            boolean isEditDelete = false;
            TextView tvSave = null;
            TextView tvSaveEdit = null;

            // Reads the in-progress state exactly as the ll_remove listener does, so changes to
            // one should be mirrored in the other.
            if (this.gateway_payment_id == 5) {
                isSaving = ((AddPaymentMethodStripeFragment) addCardFragment).isSaving;
                tvSave = ((AddPaymentMethodStripeFragment) addCardFragment).tvSave;
                isEditDelete = ((EditPaymentMethodStripeFragment) editCardFragment).isEditDelete;
                tvSaveEdit = ((EditPaymentMethodStripeFragment) editCardFragment).tvSave;

            } else if (this.gateway_payment_id == 6) {
                isSaving = ((AddPaymentMethodWePayFragment) addCardFragment).isSaving;
                tvSave = ((AddPaymentMethodWePayFragment) addCardFragment).tvSave;
                isEditDelete = ((EditPaymentMethodWePayFragment) editCardFragment).isEditDelete;
                tvSaveEdit = ((EditPaymentMethodWePayFragment) editCardFragment).tvSave;
            } else if (gateway_payment_id == 8) {
                isSaving = ((AddPaymentMethodAuthorizeNetFragment) addCardFragment).isSaving;
                tvSave = ((AddPaymentMethodAuthorizeNetFragment) addCardFragment).tvSave;
                isEditDelete = ((EditPaymentMethodAuthorizeNetFragment) editCardFragment).isEditDelete;
                tvSaveEdit = ((EditPaymentMethodAuthorizeNetFragment) editCardFragment).tvSave;
            } else if(gateway_payment_id == 3){
                isSaving = ((AddCardFragment) addCardFragment).isSaving;
                tvSave = ((AddCardFragment) addCardFragment).tvSave;
                isEditDelete = ((EditCardFragment) editCardFragment).isEditDelete;
                tvSaveEdit = ((EditCardFragment) editCardFragment).tvSave;
            } else {
                finish();
            }

            if (fragmentType == 4 && addCardFragment != null && isSaving) {
                Snackbar.make(tvSave, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();

            } else if (fragmentType == 2 && editCardFragment != null && isEditDelete) {
                Snackbar.make(tvSaveEdit, MainApplication.sLastActivity.getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();

            } else {
                // With a single entry left, popping would leave the container blank, so the
                // activity finishes instead. manager is assigned only in replaceFragment, so a
                // screen opened with no fragment reaches the catch block here.
                if (manager.getBackStackEntryCount() == 1) {
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(state, outPersistentState);
    }

    /**
     * Shows a fragment under its class name as both tag and back-stack name, so each fragment
     * class occupies at most one back-stack entry.
     */
    public void replaceFragment(final Fragment fragment) {
        try {
            // Re-opening a fragment that is already attached is a no-op; the header is left
            // untouched.
            if (fragment.isAdded()) {
                return;
            }

            String backStateName = fragment.getClass().getName();
            manager = getSupportFragmentManager();

            // If an entry with this class name is on the back stack, everything above it is popped
            // and that fragment becomes current again. In that case no new transaction is built
            // and the title is not updated.
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

            final FragmentTransaction ft;
            // A new transaction is built only when the fragment was neither popped back nor found
            // by tag.
            if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null) {
                ft = manager.beginTransaction();
                ft.setCustomAnimations(R.anim.fragment_slide_in,
                        R.anim.fragment_slide_out,
                        R.anim.fragment_slide_in,
                        R.anim.fragment_slide_out);

                // The invoice, and a receipt opened straight after the invoice, take the delayed
                // path. That path pops the current top entry first, and then adds the new fragment
                // on top instead of replacing the old one.
                if (fragment instanceof InvoiceFragment || (fragment instanceof PaymentReceiptFargment && prefFragmentIndex == 3)) {
                    manager.popBackStack();

                    tvTitle.startAnimation(fade_out);
                    // Waits 1250 ms while the title fades out, then swaps the title and commits.
                    // The transaction was begun before the delay and is committed inside the
                    // runnable, using the title value current when it runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvTitle.setText(title);
                            tvTitle.startAnimation(fade_in);
                            tvCard.setVisibility(View.GONE);
                            ft.add(R.id.frame_payment_details, fragment, fragment.getClass().getName());
                            ft.addToBackStack(fragment.getClass().getName());
                            ft.commitAllowingStateLoss();
                        }
                    }, 1250);

                } else {
                    tvTitle.setText(title);
                    tvTitle.startAnimation(fade_in);
                    tvCard.setVisibility(View.GONE);

                    // Only the EditCardFragment class (gateway 3) shows the card summary. The
                    // other edit fragment classes leave tvCard hidden.
                    if (fragment instanceof EditCardFragment) {
                        tvCard.setText(card);
                        tvCard.setVisibility(View.VISIBLE);
                        tvCard.startAnimation(fade_in);
                    }

                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state has been saved.
                    ft.replace(R.id.frame_payment_details, fragment, fragment.getClass().getName());
                    ft.addToBackStack(fragment.getClass().getName());
                    ft.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other code takes the please-wait string from MainApplication.sLastActivity, so it is
        // pointed at this activity whenever it comes to the front.
        MainApplication.sLastActivity = PaymentDetailsActivity.this;
    }

    /**
     * Returns the edited billing response to the caller with type 1, then closes. The caller tells
     * the three outcomes apart by the type extra, because all three use result code 2.
     */
    public void updateEditedList(AddCustomerBillingResponse billingResponse) {
        Intent intent = new Intent();
        intent.putExtra("billing_response", billingResponse);
        intent.putExtra("type", 1);
        setResult(2, intent);
        finish();
    }

    /**
     * Type 3 carries no payload; it only tells the caller that the selected payment method
     * changed.
     */
    public void updateSelectedPaymentMethod() {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        setResult(2, intent);
        finish();
    }

    /**
     * Type 2 passes back the deleted method's id under "id" and the server message under "msg".
     */
    public void updatedeletedList(int methodId, String deleteMessage) {
        Intent intent = new Intent();
        intent.putExtra("id", methodId);
        intent.putExtra("type", 2);
        intent.putExtra("msg", deleteMessage);
        setResult(2, intent);
        finish();
    }
}

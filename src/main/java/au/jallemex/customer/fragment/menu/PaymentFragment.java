/*
 * Shows two lists filled by two requests made one after the other on one worker thread: the saved
 * cards, without deleted ones and with the default card marked, and the first page of payments
 * with invoice number and amount. A card tap passes the card's fields to PaymentDetailsActivity
 * for a result, and the add link opens it for a result too; any returning result runs the whole
 * fetch again. The methods and payments fields are rebuilt in the same order as their rows, so
 * list positions index them directly.
 */
package au.jallemex.customer.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import au.octopuspro.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.api.respone.customer.CustomerPayment;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethod;
import au.jallemex.app.api.respone.customer.CustomerPaymentMethodsResponse;
import au.jallemex.app.api.respone.customer.CustomerPaymentsResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.customer.activity.MenuItemsActivity;
import au.jallemex.customer.activity.PaymentDetailsActivity;
import au.jallemex.customer.adapter.DefaultPaymentAdapter;
import au.jallemex.customer.utils.CustomerUtils;

import java.util.ArrayList;

/**
 * The customer's saved cards (get-customer-payments-methods) and payments (get-customer-payments,
 * first page). A card opens in the payment details screen to be edited, made the default or
 * deleted, "add" opens its add-card form, and the list is fetched again when they close; a payment
 * opens its invoice.
 */
public class PaymentFragment extends Fragment {

    /**
     * lv_items holds the payments and lv_methods the saved cards; only lv_items gets an empty
     * view.
     */
    private ListView lv_items, lv_methods;
    private final ArrayList<CustomerPayment> payments = new ArrayList<>();
    private final ArrayList<CustomerPaymentMethod> methods = new ArrayList<>();

    public static PaymentFragment newInstance(MenuItemsActivity activity) {
        return new PaymentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_fragment_payment, container, false);
        lv_items = view.findViewById(R.id.lv_items);
        lv_methods = view.findViewById(R.id.lv_methods);
        // The layout's empty view gets the no-payments text and covers only the payments list, so
        // having no cards shows nothing in its place.
        TextView tv_empty = view.findViewById(R.id.tv_empty);
        tv_empty.setText(R.string.home_no_payments);
        lv_items.setEmptyView(tv_empty);
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
                // A payment is opened without a result, so viewing it never triggers a reload.
                intent.putExtra("fragmentType", 3);
                intent.putExtra("payment", payments.get(position));
                startActivity(intent);
            }
        });
        lv_methods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerPaymentMethod method = methods.get(position);
                Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
                intent.putExtra("fragmentType", 2);
                // The card is passed as separate fields, so the details screen sees the values
                // from this list's last fetch.
                intent.putExtra("methodId", method.getId());
                intent.putExtra("maskedCard", method.getMasked_card());
                intent.putExtra("cardTitle", method.getCard_title());
                intent.putExtra("cardHolder", method.getCard_holder());
                intent.putExtra("cardType", method.getCard_type());
                intent.putExtra("expiryMonth", method.getExpiry_month());
                intent.putExtra("expiryYear", method.getExpiry_year());
                intent.putExtra("payment_type_id", method.getPayment_type_id());
                // Request code 2 is not checked on return; onActivityResult reloads for any code.
                startActivityForResult(intent, 2);
            }
        });
        view.findViewById(R.id.tv_add_payment_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), PaymentDetailsActivity.class).putExtra("fragmentType", 4), 4);
            }
        });
        getPayments();
        return view;
    }

    /** A card was added, changed, made the default or deleted. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on every returning result, whatever its request or result code, and repeats both
        // requests.
        getPayments();
    }

    private void getPayments() {
        if (!MainApplication.isConnected) {
            MsgWrapper.MsgNoInternetConnection();
            return;
        }
        SharedPreferences settings = requireContext().getSharedPreferences("CUSTOMER_SETTING", Context.MODE_PRIVATE);
        final String accessToken = settings.getString("access_code", "");
        final int customerId = settings.getInt("customer_id", 0);
        // The currency symbol is read once per fetch and put before each amount; with none saved
        // the amounts show bare.
        final String currency = settings.getString("currency_symbol", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both calls finish before the single UI update, so the two lists change together;
                // if one returns null its list is emptied while the other still shows.
                final CustomerPaymentMethodsResponse methodsResponse = RequestWrapper.getCustomerPaymentMethods(accessToken, customerId, 0);
                final CustomerPaymentsResponse response = RequestWrapper.getCustomerPayments(customerId, accessToken, 1);
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the fragment is detached getContext() is null; the adapters and
                        // strings below need it, so nothing is updated.
                        if (getContext() == null) {
                            return;
                        }
                        methods.clear();
                        ArrayList<String> cards = new ArrayList<>();
                        if (methodsResponse != null && methodsResponse.getCustomer_payment_methods() != null) {
                            for (CustomerPaymentMethod method : methodsResponse.getCustomer_payment_methods()) {
                                // Deleted cards are left out of both methods and the rows, keeping
                                // the two aligned by position.
                                if (!method.getIsDeleted()) {
                                    methods.add(method);
                                    // The card whose id equals the response's default id gets a
                                    // space and the cpay_default_card text after its
                                    // DefaultPaymentAdapter.cardText; every other card shows that
                                    // text alone.
                                    cards.add(DefaultPaymentAdapter.cardText(getContext(), method)
                                            + (method.getId() == methodsResponse.getDefault_payment_method_id() ? " " + getString(R.string.cpay_default_card) : ""));
                                }
                            }
                        }
                        lv_methods.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_selectable_list_item, cards));
                        // Payments are cleared before the null check, so a failed request empties
                        // the list and brings up the empty view.
                        payments.clear();
                        if (response != null && response.getPayments() != null) {
                            payments.addAll(response.getPayments());
                        }
                        ArrayList<String> rows = new ArrayList<>();
                        for (CustomerPayment payment : payments) {
                            // A row is home_invoice_number filled with the invoice number, then on
                            // a second line the currency symbol followed by the amount as
                            // formatted by CustomerUtils.precision.
                            rows.add(getString(R.string.home_invoice_number, payment.getInvoice_num()) + "\n" + currency + CustomerUtils.precision.format(payment.getAmount()));
                        }
                        lv_items.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_selectable_list_item, rows));
                    }
                });
            }
        }).start();
    }
}

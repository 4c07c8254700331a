/*
 * Builds a picker from the numbers in the fragment arguments and, on a tap, opens the phone dialer
 * with that number after starting a background post that records the call. onCreateView fills the
 * numbers list through the static numbers helper, then either closes at once when the list is
 * empty or shows its entries. The click handler indexes back into the same list, so list order and
 * adapter order match. The callback is held only in a field set by the one-argument constructor,
 * so the no-argument constructor leaves it null and the empty case then just dismisses.
 */
package au.jallemex.app.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.jallemex.app.R;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.interfaces.GeneralCallbackString;

import java.util.ArrayList;

import okhttp3.FormBody;

/**
 * Calls a booking's customer or contact through the phone dialer. The arguments carry the numbers
 * (phone1, mobile1..3), customer_id, customer_contact_id, customer_Name and the item the call is
 * about (item_id, item_type). The call is logged on the server. With no number to call, the
 * callback's onSuccess is told and the dialog closes.
 */
public class CallToCustomerDialog extends DialogFragment {
    /**
     * Set only through the one-argument constructor; it is not part of the arguments, so a
     * re-created fragment has none.
     */
    private GeneralCallbackString callback;
    /**
     * The adapter shows this same list, so a tap's position indexes it directly.
     */
    private final ArrayList<String> numbers = new ArrayList<>();

    public CallToCustomerDialog() {
    }

    public CallToCustomerDialog(GeneralCallbackString callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_call_to_customer, container, false);
        // A missing Bundle is treated as empty, so every getString below falls back to its default
        // or null, and numbers() returns an empty list.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.tv_customer_name)).setText(args.getString("customer_Name", ""));
        numbers.addAll(numbers(args));
        // With nothing to dial, the callback receives an empty string and the dialog closes before
        // the list is wired. dismissAllowingStateLoss lets this happen even after state has been
        // saved.
        if (numbers.isEmpty()) {
            if (callback != null) {
                callback.onSuccess("");
            }
            dismissAllowingStateLoss();
            return view;
        }
        ListView lv_numbers = view.findViewById(R.id.lv_numbers);
        lv_numbers.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.simple_selectable_list_item, numbers));
        lv_numbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                call(args, numbers.get(position));
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /** The customer's distinct numbers in the arguments (mobile1..3, phone1), in that order. */
    static ArrayList<String> numbers(Bundle args) {
        ArrayList<String> numbers = new ArrayList<>();
        // Key order fixes display order. Example: mobile1 " 0400 ", mobile2 "0400" and phone1 ""
        // give ["0400"]. The duplicate is caught because trimmed values are compared, and the
        // blank is skipped.
        for (String key : new String[]{"mobile1", "mobile2", "mobile3", "phone1"}) {
            String number = args.getString(key);
            if (number != null && !number.trim().isEmpty() && !numbers.contains(number.trim())) {
                numbers.add(number.trim());
            }
        }
        return numbers;
    }

    private void call(final Bundle args, final String number) {
        // Logging needs a connection and a logged-in user for the access token. Without either,
        // the dialer still opens and nothing is posted.
        if (MainApplication.isConnected && MainApplication.getLoginUser() != null) {
            final FormBody.Builder post = new FormBody.Builder()
                    .add("access_token", MainApplication.getLoginUser().getAccess_token())
                    .add("user_role", "contractor")
                    .add("customer_id", "" + args.getInt("customer_id"))
                    .add("phone", number)
                    .add("item_id", "" + args.getInt("item_id"))
                    .add("item_type", "" + args.getString("item_type"));
            // -1 is the sentinel for no contact, so customer_contact_id is sent only when a
            // contact was given; a stored 0 would still be sent.
            if (args.getInt("customer_contact_id", -1) != -1) {
                post.add("customer_contact_id", "" + args.getInt("customer_contact_id"));
            }
            // The post runs on its own thread and is not awaited, so the dialer opens immediately
            // and the post's result is not used here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestWrapper.saveCallLog(post.build());
                }
            }).start();
        }
        // ACTION_DIAL fills the number into the dialer without placing the call, so no call
        // permission is involved.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        dismiss();
    }
}

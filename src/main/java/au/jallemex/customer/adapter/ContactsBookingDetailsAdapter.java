/*
 * Shows each booking contact as one multi-line text in the platform's simple list item, so the
 * ViewHolder needs only the text1 view. Each bind builds that text fresh from the contact's name
 * and up to five optional details.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.app.db.table.CustomerContact;

import java.util.List;

/**
 * The contacts of a booking on its details screen: name, then each e-mail and number it has.
 */
public class ContactsBookingDetailsAdapter extends RecyclerView.Adapter<ContactsBookingDetailsAdapter.ViewHolder> {
    private final List<CustomerContact> contacts;
    private final Activity activity;

    public ContactsBookingDetailsAdapter(List<CustomerContact> contacts, Activity activity) {
        this.contacts = contacts;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.simple_selectable_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomerContact contact = contacts.get(position);
        // A missing first or last name becomes an empty string and the joined name is trimmed, so
        // a contact with only a last name gets no leading space. With neither name, the text
        // starts empty.
        StringBuilder text = new StringBuilder(((contact.getFirst_name() == null ? "" : contact.getFirst_name()) + " "
                + (contact.getLast_name() == null ? "" : contact.getLast_name())).trim());
        // The order is fixed: three emails, then the mobile, then the phone, each on its own line.
        for (String detail : new String[]{contact.getEmail1(), contact.getEmail2(), contact.getEmail3(), contact.getMobile1(), contact.getPhone1()}) {
            // Null or blank details are skipped so that no empty lines appear. A contact with no
            // name therefore starts with a newline before its first detail.
            if (detail != null && !detail.trim().isEmpty()) {
                text.append("\n").append(detail);
            }
        }
        holder.tv_contact.setText(text);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_contact;

        ViewHolder(View view) {
            super(view);
            tv_contact = view.findViewById(android.R.id.text1);
        }
    }
}

/*
 * Edits a shared list of ContactDetail entries in place. Each row's TextWatcher writes typing
 * straight back into its entry, and the delete link removes the entry from that same list, so the
 * list always holds the current edited state. The count helpers scan that list by type on every
 * call, so they reflect edits and removals made so far. Rows are recycled, so each bind detaches
 * the previous watcher, loads the new value and then attaches a fresh watcher tied to the new
 * entry.
 */
package au.jallemex.customer.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.octopuspro.app.R;
import au.jallemex.customer.db.ContactDetail;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * The contact rows of the personal profile (mobiles, phones, then emails), each edited in place;
 * a row can be removed, except the primary email the customer signs in with.
 */
public class CustomerAddProfileContactsAdapter extends RecyclerView.Adapter<CustomerAddProfileContactsAdapter.ViewHolder> {
    private final Activity activity;
    private final List<ContactDetail> contacts;
    private final String primaryEmail;

    public CustomerAddProfileContactsAdapter(Activity activity, List<ContactDetail> contacts, String primaryEmail) {
        this.activity = activity;
        this.contacts = contacts;
        this.primaryEmail = primaryEmail;
    }

    /**
     * A linear scan over the whole list. It returns 0 for an empty list or for a type with no
     * entries.
     */
    private int count(ContactDetail.Type type) {
        int count = 0;
        for (ContactDetail contact : contacts) {
            if (contact.getType() == type) {
                count++;
            }
        }
        return count;
    }

    public int getMobileCount() {
        return count(ContactDetail.Type.MOBILE);
    }

    public int getPhoneCount() {
        return count(ContactDetail.Type.PHONE);
    }

    public int getEmailCount() {
        return count(ContactDetail.Type.EMAIL);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.customer_item_profile_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ContactDetail contact = contacts.get(position);
        // This must come before setText below. Otherwise the old watcher, still tied to the entry
        // this recycled row showed before, would copy the new value into that other entry.
        holder.ed_contact.removeTextChangedListener(holder.watcher);
        // Any type other than MOBILE and PHONE gets the email hint and the email keyboard.
        switch (contact.getType()) {
            case MOBILE:
                holder.til_customer_contact.setHint(activity.getString(R.string.mobile));
                holder.ed_contact.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case PHONE:
                holder.til_customer_contact.setHint(activity.getString(R.string.contact_phone));
                holder.ed_contact.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                holder.til_customer_contact.setHint(activity.getString(R.string.email));
                holder.ed_contact.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
        // The value is loaded while no watcher is attached, so filling the box does not echo back
        // into the entry.
        holder.ed_contact.setText(contact.getValue());
        // Clears any error state left from the entry this recycled row showed before.
        holder.til_customer_contact.setErrorEnabled(false);
        holder.tv_customer_contact_error.setVisibility(View.INVISIBLE);
        // The primary email is matched case-insensitively against the entry's current value. A
        // null or empty primary email makes no row primary, so every row gets a delete link.
        // Because the match uses the current value, a row whose text has been changed stops
        // counting as primary at its next bind.
        boolean primary = contact.getType() == ContactDetail.Type.EMAIL && primaryEmail != null
                && !primaryEmail.isEmpty() && primaryEmail.equalsIgnoreCase(contact.getValue());
        holder.tv_delete_contact.setVisibility(primary ? View.GONE : View.VISIBLE);
        // The watcher captures this bind's entry, so every change to the text updates that entry.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contact.setValue(s.toString());
            }
        };
        holder.ed_contact.addTextChangedListener(holder.watcher);
        holder.tv_delete_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the first entry equal to this one (List.remove(Object)), then refreshes
                // every row because the positions after it shift.
                contacts.remove(contact);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextInputLayout til_customer_contact;
        EditText ed_contact;
        TextView tv_customer_contact_error, tv_delete_contact;
        /**
         * Holds the watcher attached at the last bind, so the next bind can detach it.
         */
        TextWatcher watcher;

        ViewHolder(View itemView) {
            super(itemView);
            til_customer_contact = itemView.findViewById(R.id.til_customer_contact);
            ed_contact = itemView.findViewById(R.id.ed_contact);
            tv_customer_contact_error = itemView.findViewById(R.id.tv_customer_contact_error);
            tv_delete_contact = itemView.findViewById(R.id.tv_delete_contact);
        }
    }
}

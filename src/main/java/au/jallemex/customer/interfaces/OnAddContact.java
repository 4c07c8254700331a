package au.jallemex.customer.interfaces;

import au.jallemex.customer.db.ContactDetail;

/** A contact (mobile, phone or email) was added in the add-contact dialog. */
public interface OnAddContact {
    void onAddContact(ContactDetail model);
}

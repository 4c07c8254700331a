package au.jallemex.customer.interfaces;

import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.api.respone.customer.ChatWithOfficeResultObject;

/** Told by DialogDiscussionConfirmDelete which comment it deleted, so the host can drop it from its list. */
public interface DiscussionDeletable {
    void Delete(BookingDiscussionResultObject discussion);

    void Delete(ChatWithOfficeResultObject chatWithOffice);
}

package au.jallemex.app.interfaces;

import au.jallemex.app.api.respone.BookingDiscussionResultObject;
import au.jallemex.app.db.table.ContractorDiscussion;
import au.jallemex.app.dialog.DialogDiscussionConfirmDelete;

/**
 * A screen whose discussion messages can be deleted: DialogDiscussionConfirmDelete hands the
 * confirmed message and itself back, so the screen can show progress on it and dismiss it.
 */
public interface DiscussionDeletable {

    void Delete(BookingDiscussionResultObject discussion, DialogDiscussionConfirmDelete dialog);

    void Delete(ContractorDiscussion discussion, DialogDiscussionConfirmDelete dialog);
}

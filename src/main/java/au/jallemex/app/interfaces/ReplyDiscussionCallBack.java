package au.jallemex.app.interfaces;

import au.jallemex.app.api.respone.AddReplyBookingDiscussion;
import au.jallemex.app.api.respone.BookingDiscussionResponse;
import au.jallemex.app.db.table.ContractorDiscussion;

/**
 * A discussion screen told by its list adapter that a reply was posted under the message at
 * item_position, so that it can add the reply to its list.
 */
public interface ReplyDiscussionCallBack {

    void RefreshReplyDiscussion(BookingDiscussionResponse discussion);

    void RefreshReplyDiscussion(ContractorDiscussion reply, int item_position);

    void RefreshReplyDiscussion(AddReplyBookingDiscussion reply, int item_position);
}

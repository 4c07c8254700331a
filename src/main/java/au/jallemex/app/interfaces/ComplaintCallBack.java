package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.Complaint;

/**
 * Told when a complaint changed (its status), so that the screen showing it restyles itself.
 */
public interface ComplaintCallBack {

    void RefreshComplaint(Complaint complaint);
}

package au.jallemex.app.interfaces;

import au.jallemex.app.db.table.BookingService;

import java.util.List;

/**
 * The finish-job screen as seen by its steps: the services step asks it to edit a service.
 */
public interface FinishJobCallBack {
    void openEditServices(BookingService editBookingService, List<BookingService> mBookingService);
}

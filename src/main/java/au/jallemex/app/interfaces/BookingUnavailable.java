package au.jallemex.app.interfaces;

import java.util.Date;

/**
 * An entry that takes time in a field worker's calendar (a booking, an estimate or an
 * unavailability): its kind and its start and end.
 */
public interface BookingUnavailable {

    String getTag();

    boolean isBooking();

    boolean isEstimate();

    void setStartDateBU(Date date);

    void setEndDateBU(Date date);

    Date getStartDateBU();

    Date getEndDateBU();
}

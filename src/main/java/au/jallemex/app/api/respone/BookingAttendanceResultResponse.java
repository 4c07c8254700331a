package au.jallemex.app.api.respone;

/**
 * Response of check-in-out: whether the attendance was stored, and its server id.
 */
public class BookingAttendanceResultResponse {

    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * The stored attendance: success (null when not sent) and the server's attendance id as text.
     */
    public static class ResultObject {

        private Boolean success;
        private String bookingAttendanceId;

        public Boolean getSuccess() {
            return success;
        }

        public String getBookingAttendanceId() {
            return bookingAttendanceId;
        }
    }
}

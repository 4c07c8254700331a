package au.jallemex.app.api.respone.bookingDetails;

import java.util.ArrayList;

/**
 * Response of get-today-process: for the booking, its visit's job status (1 on the way, 2 arrived,
 * 3 started, 4 and 5 finished) with its time, the messages sent to the customer about the field
 * worker's coming, and the check-ins and check-outs.
 */
public class TodayProcessTimelineResponse {
    private ArrayList<Process> result;

    public ArrayList<Process> getResult() {
        return result;
    }

    public static class Process {
        private int scheduled_visit_job_status;
        private String job_status_time;
        private ArrayList<Message> messages;
        private ArrayList<Attendance> attendances;

        public int getScheduled_visit_job_status() {
            return scheduled_visit_job_status;
        }

        public String getJob_status_time() {
            return job_status_time;
        }

        public ArrayList<Message> getMessages() {
            return messages;
        }

        public ArrayList<Attendance> getAttendances() {
            return attendances;
        }
    }

    public static class Message {
        private String estimated_time_arrival;

        public String getEstimated_time_arrival() {
            return estimated_time_arrival;
        }
    }

    public static class Attendance {
        private String check_in_time;
        private String check_out_time;

        public String getCheck_in_time() {
            return check_in_time;
        }

        public String getCheck_out_time() {
            return check_out_time;
        }
    }
}

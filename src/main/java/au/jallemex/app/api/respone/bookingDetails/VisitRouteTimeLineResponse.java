package au.jallemex.app.api.respone.bookingDetails;

import java.util.ArrayList;

/**
 * Response of get-booking-visit-timeline: the places the field worker of a visit has been, oldest
 * first.
 */
public class VisitRouteTimeLineResponse {
    private ArrayList<RoutePoint> route;

    public ArrayList<RoutePoint> getRoute() {
        return route;
    }

    public static class RoutePoint {
        private String display_name;
        private double lat;
        private double lon;
        private String created;

        public String getDisplay_name() {
            return display_name;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getCreated() {
            return created;
        }
    }
}

package au.jallemex.customer.response;

/**
 * Response of get-address-from-coordinate: the place the server finds at a latitude/longitude.
 */
public class CustomerCityResponse {

    private City cities;

    public City getCities() {
        return cities;
    }

    /**
     * The place found; only its state is read.
     */
    public static class City {

        private String state;

        public String getState() {
            return state;
        }
    }
}

package au.jallemex.app.api.respone.customer;

/**
 * Response of get-customer-forms and get-customer-rate.
 */
public class CustomerRatingResponse {

    /**
     * One rating of the response.
     */
    public static class CustomerRatingArrayResponse {

        /**
         * A rating tag (such as punctuality) with the rate given to it.
         */
        public static class CustomerRateTagsArrayResponse {

            private int id;
            private String name;
            private float rate;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public float getRate() {
                return rate;
            }

            public void setRate(float rate) {
                this.rate = rate;
            }
        }
    }
}

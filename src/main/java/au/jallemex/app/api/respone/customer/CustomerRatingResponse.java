package au.jallemex.app.api.respone.customer;

import au.jallemex.app.db.table.UpdateBookingQuestions;

import java.util.ArrayList;

/**
 * Response of get-customer-forms and get-customer-rate: the ratings (or forms) under resultObject.
 */
public class CustomerRatingResponse {

    private ArrayList<CustomerRatingArrayResponse> resultObject;

    public ArrayList<CustomerRatingArrayResponse> getResultObject() {
        return resultObject;
    }

    /**
     * One rating of the response (a form for get-customer-forms): the rating tags and the
     * questions to answer.
     */
    public static class CustomerRatingArrayResponse {
        private ArrayList<CustomerRateTagsArrayResponse> tags;
        private ArrayList<UpdateBookingQuestions> questions;

        public ArrayList<CustomerRateTagsArrayResponse> getTags() {
            return tags;
        }

        public ArrayList<UpdateBookingQuestions> getQuestions() {
            return questions;
        }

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

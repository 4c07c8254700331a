package au.jallemex.customer.response;

import java.util.ArrayList;

/**
 * Response of get-faqs and get-all-general-faqs: a list of questions with their answers.
 */
public class CustomerFaqs {

    private ArrayList<Faq> faqs;

    public ArrayList<Faq> getFaqs() {
        return faqs;
    }

    /**
     * One question and its answer.
     */
    public static class Faq {

        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}

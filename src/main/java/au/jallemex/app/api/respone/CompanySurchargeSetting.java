package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;

import java.util.ArrayList;

/**
 * Response of get-company-surcharge-setting-values: the message type and the surcharge per card name.
 */
public class CompanySurchargeSetting {

    private Utils.MessageType type;
    private Result result;

    public Utils.MessageType getType() {
        return type;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The surcharge values, one per card name ("default" for any other card).
     */
    public static class Result {

        private ArrayList<SurchargeValues> surcharge_values;

        public ArrayList<SurchargeValues> getSurcharge_values() {
            return surcharge_values;
        }
    }
}

package au.jallemex.app.api.respone;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.CompanyTipValues;

import java.util.ArrayList;

/**
 * Response of get-company-tip-setting-values: the message type, the tip choices the company
 * offers and the tax rate charged on a tip.
 */
public class CompanyTipSettings {

    private Utils.MessageType type;
    private Result result;

    public Utils.MessageType getType() {
        return type;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The tip choices (an amount, or a percentage of the payment) and the tip's tax rate.
     */
    public static class Result {

        private ArrayList<CompanyTipValues> company_tip_values;
        private double tip_tax_rate;

        public ArrayList<CompanyTipValues> getCompany_tip_values() {
            return company_tip_values;
        }

        public double getTip_tax_rate() {
            return tip_tax_rate;
        }
    }
}

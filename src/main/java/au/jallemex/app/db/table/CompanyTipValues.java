/*
 * One tip choice of the company's tip settings (an amount and whether it is a fixed amount or a
 * percentage), as picked on the payment screens and handed back by the tip dialog. Gson fills it
 * from the tips response; it also maps the "company_tip_values" table.
 */
package au.jallemex.app.db.table;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "company_tip_values")
public class CompanyTipValues {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    @SerializedName("tip_amount")
    @DatabaseField(columnName = "tip_amount")
    private double tip_amount;

    /**
     * "fixed" or "percentage"; the payment screens append it to the amount they send.
     */
    @SerializedName("tip_type")
    @DatabaseField(columnName = "tip_type")
    private String tip_type;

    public CompanyTipValues() {
    }

    public CompanyTipValues(double tip_amount, String tip_type) {
        this.tip_amount = tip_amount;
        this.tip_type = tip_type;
    }

    public double getTip_amount() {
        return tip_amount;
    }

    public String getTip_type() {
        return tip_type;
    }
}

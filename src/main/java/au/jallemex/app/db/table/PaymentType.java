/*
 * A payment type of the company (cash, card...), fetched at start-up and kept in
 * "payment_type"; Booking looks up a payment's type name here when the payment lacks one.
 */
package au.jallemex.app.db.table;

import au.jallemex.app.app.MainApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;

@DatabaseTable(tableName = "payment_type")
public class PaymentType {

    @SerializedName("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer id = 0;

    @SerializedName("payment_type")
    @DatabaseField(columnName = "payment_type")
    private String payment_type;

    public PaymentType() {
    }

    public Integer getId() {
        return id;
    }

    public String getPayment_type() {
        return payment_type;
    }

    /**
     * Replaces the stored payment types with the given list.
     */
    public static void savePaymentType(ArrayList<PaymentType> items) {
        try {
            MainApplication.paymentTypeDao.deleteBuilder().delete();
            if (items == null)
                return;
            for (PaymentType item : items) {
                if (item != null)
                    MainApplication.paymentTypeDao.createOrUpdate(item);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The name of the payment type with this id, or null when it is not stored.
     */
    public static String getPaymentTypeByID(int paymentTypeId) {
        try {
            PaymentType paymentType = MainApplication.paymentTypeDao.queryForId(paymentTypeId);
            if (paymentType != null)
                return paymentType.payment_type;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}

package au.jallemex.app.api.respone;

import au.jallemex.app.db.table.Booking;
import au.jallemex.app.db.table.ServicesProducts;

import com.google.gson.annotations.SerializedName;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Response of receive-data-from-android and the booking saving requests, filled by RequestWrapper from
 * the body: IsSuccess, the bookings from "Msg" (or "old_booking" on failure), the raw "Msg" object on
 * failure, and the products saved per service.
 */
public class SaveBookingOFResponse {

    @SerializedName("IsSuccess")
    private Boolean isSuccess;
    private transient JSONObject msgObject;
    private Result result;
    private ArrayList<ServiceProductsSaveBooking> service_products;

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public JSONObject getMsgObject() {
        return msgObject;
    }

    public void setMsgObject(JSONObject msgObject) {
        this.msgObject = msgObject;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public ArrayList<ServiceProductsSaveBooking> getService_products() {
        return service_products;
    }

    public void setService_products(ArrayList<ServiceProductsSaveBooking> service_products) {
        this.service_products = service_products;
    }

    /**
     * The saved (or the server's) bookings.
     */
    public static class Result {

        private ArrayList<Booking> bookings;

        public ArrayList<Booking> getBookings() {
            return bookings;
        }
    }

    /**
     * The products saved for one service.
     */
    public static class ServiceProductsSaveBooking {

        private int service_id;
        private ArrayList<ServicesProducts> products;

        public int getService_id() {
            return service_id;
        }

        public ArrayList<ServicesProducts> getProducts() {
            return products;
        }
    }
}

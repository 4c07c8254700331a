package au.jallemex.app.api.respone.bookingDetails;

import au.jallemex.app.Utils.Utils;
import au.jallemex.app.db.table.BookingContractorPayment;

import java.util.ArrayList;

/**
 * Response of booking-contractor-payment: the field worker's share of a booking and the payments
 * made against it.
 */
public class BookingContractorPaymentResponse {

    private Utils.MessageType type;
    private ContractorShare contractorShare;

    public Utils.MessageType getType() {
        return type;
    }

    public ContractorShare getContractorShare() {
        return contractorShare;
    }

    /**
     * The share amount and the payments to the field worker for the booking.
     */
    public static class ContractorShare {

        private double contractor_share;
        private ArrayList<BookingContractorPayment> contractor_payments;

        public double getContractor_share() {
            return contractor_share;
        }

        public ArrayList<BookingContractorPayment> getContractor_payments() {
            return contractor_payments;
        }
    }
}

// Stand-in for the eWAY Rapid Android SDK (not served by the registry). encryptValues seals the
// card number and CVN for the trip to the gateway (the sealing is an encoding only this stand-in
// opens); submitPayment checks the card as the gateway would and answers with an access code, or
// with error codes that userMessage turns into readable messages. Nothing is charged here; the
// merchant's backend completes the payment with the access code. The error codes are this
// stand-in's own list (MESSAGES).
package com.ewaypayments.sdk.android;

import android.util.Base64;

import com.ewaypayments.sdk.android.beans.CardDetails;
import com.ewaypayments.sdk.android.beans.NVPair;
import com.ewaypayments.sdk.android.beans.Payment;
import com.ewaypayments.sdk.android.beans.Transaction;
import com.ewaypayments.sdk.android.entities.EncryptItemsResponse;
import com.ewaypayments.sdk.android.entities.SubmitPayResponse;
import com.ewaypayments.sdk.android.entities.UserMessageResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.payments.CardCheck;

public class RapidAPI {
    /** The merchant's public key for encryption; set by the app before any call. */
    public static String PublicAPIKey;
    /** "Production" or "Sandbox". */
    public static String RapidEndpoint;

    private static final String SEALED = "rapid-enc:";

    private static final Map<String, String> MESSAGES = new LinkedHashMap<>();

    static {
        MESSAGES.put("V6010", "Invalid transaction: the customer, card or payment is missing");
        MESSAGES.put("V6011", "Invalid payment total amount");
        MESSAGES.put("V6021", "Cardholder name is required");
        MESSAGES.put("V6022", "Card number is required");
        MESSAGES.put("V6110", "Invalid card number");
        MESSAGES.put("V6101", "Invalid card expiry month");
        MESSAGES.put("V6102", "Invalid card expiry year");
        MESSAGES.put("V6100", "The card has expired");
        MESSAGES.put("V6106", "Invalid card CVN");
        MESSAGES.put("V6200", "A value to encrypt is missing");
    }

    private static void checkConfiguration() throws RapidConfigurationException {
        if (PublicAPIKey == null || PublicAPIKey.trim().isEmpty()) {
            throw new RapidConfigurationException("The public API key is not set");
        }
        if (!"Production".equalsIgnoreCase(RapidEndpoint) && !"Sandbox".equalsIgnoreCase(RapidEndpoint)) {
            throw new RapidConfigurationException("The Rapid endpoint must be Production or Sandbox, not " + RapidEndpoint);
        }
    }

    /** Seals each value; the answer keeps the order and names of the pairs sent. */
    public static EncryptItemsResponse encryptValues(ArrayList<NVPair> values) throws RapidConfigurationException {
        checkConfiguration();
        List<NVPair> items = new ArrayList<>();
        for (NVPair pair : values) {
            if (pair.getValue() == null) {
                return new EncryptItemsResponse(null, "V6200");
            }
            items.add(new NVPair(pair.getName(), SEALED
                    + Base64.encodeToString(pair.getValue().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        }
        return new EncryptItemsResponse(items, null);
    }

    private static String open(String value) {
        if (value != null && value.startsWith(SEALED)) {
            return new String(Base64.decode(value.substring(SEALED.length()), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        return value;
    }

    /** Checks the transaction and its card; answers with an access code or the error codes. */
    public static SubmitPayResponse submitPayment(Transaction transaction) throws RapidConfigurationException {
        checkConfiguration();
        Payment payment = transaction.getPayment();
        if (transaction.getCustomer() == null || transaction.getCustomer().getCardDetails() == null || payment == null) {
            return new SubmitPayResponse(null, null, "V6010");
        }
        CardDetails card = transaction.getCustomer().getCardDetails();
        String number = open(card.getNumber());
        String cvn = open(card.getCVN());
        List<String> errors = new ArrayList<>();
        if (payment.getTotalAmount() <= 0) {
            errors.add("V6011");
        }
        CardCheck.Problem problem = CardCheck.check(number, card.getExpiryMonth(), card.getExpiryYear(), cvn, card.getName(), true);
        if (problem != null) {
            errors.add(code(problem));
        }
        if (!errors.isEmpty()) {
            return new SubmitPayResponse(null, null, String.join(",", errors));
        }
        String accessCode = CardCheck.token("ac_", number, card.getExpiryMonth(), card.getExpiryYear(), cvn, card.getName(),
                String.valueOf(payment.getTotalAmount()), payment.getInvoiceReference(), PublicAPIKey);
        return new SubmitPayResponse(accessCode, "Accepted", null);
    }

    private static String code(CardCheck.Problem problem) {
        switch (problem) {
            case NUMBER_MISSING:
                return "V6022";
            case NUMBER_INVALID:
                return "V6110";
            case EXPIRY_MONTH_INVALID:
                return "V6101";
            case EXPIRY_YEAR_INVALID:
                return "V6102";
            case EXPIRED:
                return "V6100";
            case CVC_INVALID:
                return "V6106";
            default:
                return "V6021";
        }
    }

    /** One readable message per comma-separated code; the messages are English whatever the language. */
    public static UserMessageResponse userMessage(String language, String errors) {
        List<String> messages = new ArrayList<>();
        if (errors != null) {
            for (String code : errors.split(",")) {
                code = code.trim();
                if (!code.isEmpty()) {
                    messages.add(MESSAGES.containsKey(code) ? MESSAGES.get(code) : code);
                }
            }
        }
        return new UserMessageResponse(messages);
    }
}

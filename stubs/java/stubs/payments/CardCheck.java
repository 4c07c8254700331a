// Shared by the payment gateway stand-ins (Stripe, WePay, eWAY in stubs/java): the card checks a
// gateway makes before it issues a token, and the token made from the card. Not outside code
// itself; no charge is made here, that is the backend's.
package stubs.payments;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;

public final class CardCheck {

    /** What is wrong with a card; each stand-in reports it in its own API's words. */
    public enum Problem {
        NUMBER_MISSING, NUMBER_INVALID, EXPIRY_MONTH_INVALID, EXPIRY_YEAR_INVALID, EXPIRED, CVC_INVALID, NAME_MISSING
    }

    private CardCheck() {
    }

    /** The card number without the spaces a user may type between the groups. */
    public static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\s", "");
    }

    /** The brand from the number's leading digits, "unknown" when none matches. */
    public static String brand(String digits) {
        if (digits.matches("4\\d*")) return "visa";
        if (digits.matches("(5[1-5]|2[2-7])\\d*")) return "mastercard";
        if (digits.matches("3[47]\\d*")) return "amex";
        if (digits.matches("3(0[0-5]|[689])\\d*")) return "diners";
        if (digits.matches("(6011|64[4-9]|65)\\d*")) return "discover";
        if (digits.matches("35\\d*")) return "jcb";
        if (digits.matches("62\\d*")) return "unionpay";
        return "unknown";
    }

    /** The lengths each brand issues; other numbers may have 12 to 19 digits. */
    static boolean lengthFits(String brand, int length) {
        switch (brand) {
            case "visa":
                return length == 13 || length == 16 || length == 19;
            case "mastercard":
                return length == 16;
            case "amex":
                return length == 15;
            case "diners":
                return length >= 14 && length <= 19;
            case "discover":
            case "jcb":
            case "unionpay":
                return length >= 16 && length <= 19;
            default:
                return length >= 12 && length <= 19;
        }
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A two-digit year is taken in this century: "27" is 2027. */
    public static int fullYear(int year) {
        return year < 100 ? 2000 + year : year;
    }

    private static int parse(String value) {
        String v = value == null ? "" : value.trim();
        return v.matches("\\d{1,4}") ? Integer.parseInt(v) : -1;
    }

    /**
     * Checks the card as a gateway does: number present, digits only, Luhn, a length the brand
     * issues, month 1-12, a year and month not past, a CVC of 3 or 4 digits, and the cardholder's
     * name when the API takes one. Returns null when the card passes.
     */
    public static Problem check(String number, String month, String year, String cvc, String name, boolean nameRequired) {
        String digits = digits(number);
        if (digits.isEmpty()) return Problem.NUMBER_MISSING;
        if (!digits.matches("\\d+") || !lengthFits(brand(digits), digits.length()) || !luhn(digits)) {
            return Problem.NUMBER_INVALID;
        }
        int m = parse(month);
        if (m < 1 || m > 12) return Problem.EXPIRY_MONTH_INVALID;
        int y = parse(year);
        if (y < 0) return Problem.EXPIRY_YEAR_INVALID;
        y = fullYear(y);
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (y < thisYear || (y == thisYear && m < now.get(Calendar.MONTH) + 1)) return Problem.EXPIRED;
        if (cvc == null || !cvc.trim().matches("\\d{3,4}")) return Problem.CVC_INVALID;
        if (nameRequired && (name == null || name.trim().isEmpty())) return Problem.NAME_MISSING;
        return null;
    }

    /**
     * A token made from the card: prefix, brand, last four digits and a hash of the card fields
     * and the merchant key, e.g. "tok_visa4242_1f3a9c0b7d2e".
     */
    public static String token(String prefix, String number, String... fields) {
        String digits = digits(number);
        StringBuilder all = new StringBuilder(digits);
        for (String field : fields) {
            all.append('|').append(field);
        }
        StringBuilder hex = new StringBuilder();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(all.toString().getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 6; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            hex.append(Integer.toHexString(all.toString().hashCode()));
        }
        return prefix + brand(digits) + digits.substring(digits.length() - 4) + "_" + hex;
    }
}

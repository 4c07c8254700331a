// Shared by the sign-in stand-ins (Google Sign-In and Facebook Login in stubs/java): the account
// that signs in, from the settings jallemex.signin.account (an email) and jallemex.signin.name
// (optional display name). Not outside code itself.
package stubs.signin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class SignInSetting {

    private SignInSetting() {
    }

    /** The email of the account that signs in; "" when none is named (the user cancels). */
    public static String email() {
        return System.getProperty("jallemex.signin.account", "").trim();
    }

    /** jallemex.signin.name, else the email's part before '@'. */
    public static String name(String email) {
        String name = System.getProperty("jallemex.signin.name", "").trim();
        if (name.isEmpty()) {
            name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
        return name;
    }

    /** The name's first word. */
    public static String givenName(String name) {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /** The rest of the name after its first word; null when there is none. */
    public static String familyName(String name) {
        int space = name.indexOf(' ');
        return space < 0 ? null : name.substring(space + 1).trim();
    }

    /** A number made from the email, the same for each sign-in. */
    public static String userId(String email) {
        return String.valueOf(UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
    }
}

package au.jallemex.app.interfaces;

/**
 * Implemented by the screen that hosts the profile: told the new avatar and completeness when the
 * profile is loaded again or changed.
 */
public interface CallbackRefreshProfile {

    void RefreshProfile(String avatar);

    void RefreshCompleteness(int profileCompleteness);
}

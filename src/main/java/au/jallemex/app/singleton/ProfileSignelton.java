package au.jallemex.app.singleton;

import au.jallemex.app.api.respone.profile.ProfileResponse;

/**
 * Holds the field worker's profile as last fetched, shared by the sync screen and the profile.
 */
public enum ProfileSignelton {
    INSTANCE;

    private ProfileResponse profileResponse;

    public ProfileResponse getProfileResponse() {
        return profileResponse;
    }

    public void setProfileResponse(ProfileResponse profileResponse) {
        this.profileResponse = profileResponse;
    }
}

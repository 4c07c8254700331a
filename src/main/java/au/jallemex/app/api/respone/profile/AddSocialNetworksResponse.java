package au.jallemex.app.api.respone.profile;

import au.jallemex.app.Utils.Utils;

/**
 * Response of add-edit-social-networks: the outcome and the server's message.
 */
public class AddSocialNetworksResponse {

    private Utils.MessageType type;
    private String msg;

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}

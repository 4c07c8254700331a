package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

import java.util.ArrayList;

/**
 * Generic message response: the flag, success and type, a message under "msg" or "message", a
 * list of messages (number checks), and for check-app-version the update type and store link.
 */
public class MsgResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private Boolean authrezed;
    private boolean success;
    private Utils.MessageType type;
    private String msg;
    private String message;
    private ArrayList<String> messages;
    private boolean is_valid;
    private String update_type;
    private String storeLink;

    public Boolean getAuthrezed() {
        return authrezed;
    }

    public boolean isSuccess() {
        return success;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public boolean isIs_valid() {
        return is_valid;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public String getStoreLink() {
        return storeLink;
    }
}

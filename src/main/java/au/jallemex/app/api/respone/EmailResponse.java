package au.jallemex.app.api.respone;

import com.google.gson.annotations.JsonAdapter;
import au.jallemex.app.api.adapters.NumberToBooleanAdapter;

import au.jallemex.app.Utils.Utils;

/**
 * Response of get-email-content and the send-form and booking-preview requests: the e-mail the user
 * may edit before it is sent, or an error message.
 */
public class EmailResponse {

    @JsonAdapter(NumberToBooleanAdapter.class)
    private boolean authrezed;
    private Utils.MessageType type;
    private String msg;
    private ResultObject resultObject;

    public boolean getAuthrezed() {
        return authrezed;
    }

    public Utils.MessageType getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * The prepared e-mail: recipients, subject, body and the attached file's name and full path.
     */
    public static class ResultObject {

        private String to;
        private String cc;
        private String subject;
        private String body;
        private String attachment;
        private String attachment_full_path;

        public String getTo() {
            return to;
        }

        public String getCc() {
            return cc;
        }

        public String getSubject() {
            return subject;
        }

        public String getBody() {
            return body;
        }

        public String getAttachment() {
            return attachment;
        }

        public String getAttachment_full_path() {
            return attachment_full_path;
        }
    }
}

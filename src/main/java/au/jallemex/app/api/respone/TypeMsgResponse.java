package au.jallemex.app.api.respone;

/**
 * Response of contractor/email-estimate: the prepared e-mail.
 */
public class TypeMsgResponse {

    private EmailResponse.ResultObject resultObject;

    public EmailResponse.ResultObject getResultObject() {
        return resultObject;
    }
}

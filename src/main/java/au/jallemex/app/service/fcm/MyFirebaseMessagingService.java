package au.jallemex.app.service.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that receives the app's push messages. Push delivery (Firebase Cloud Messaging) is
 * not part of this build, so no message reaches it; it keeps the push titles that the
 * notification list routes on.
 */
public class MyFirebaseMessagingService extends Service {

    /** Title of the push and notification sent when the contractor's agreement changed. */
    public static final String CONTRACTOR_AGREEMENT_CHANGE = "contractor agreement change";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Reports whether the active network is connected, using the application context.
 */
package au.jallemex.app.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.jallemex.app.app.MainApplication;

/**
 * Tells whether the device has a connected network right now.
 */
public class ConnectionDetector {

    public static boolean isOnline() {
        Context context = MainApplication.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the context is null, or there is no ConnectivityManager or active network, it counts
        // as offline and returns false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}

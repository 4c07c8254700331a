/*
 * Listens to the GPS and network providers that are on when the service starts and posts each
 * reported position to the server. Delivery happens on the main looper, and every send runs on a
 * fresh thread. Each start drops any earlier listening and registers again. The service stops
 * itself at once without location permission, and at the next fix after logout. onDestroy
 * unregisters the listener.
 */
package au.jallemex.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import au.jallemex.app.Utils.CheckAndRequestPermission;
import au.jallemex.app.api.RequestWrapper;
import au.jallemex.app.app.MainApplication;

import okhttp3.FormBody;

/**
 * Tracks the field worker while a visit is on: each new position is sent to the server, which
 * shows it to the office and the customer. Runs until it is stopped (the job is finished, the visit
 * declined or deleted) or nobody is logged in.
 */
public class TrackingServiceNew extends Service implements LocationListener {

    /**
     * A provider reports only after both a minute has passed and the device has moved 50 m since
     * the last report.
     */
    private static final long MIN_TIME_MILLIS = 60 * 1000L;
    private static final float MIN_DISTANCE_METERS = 50;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // START_NOT_STICKY keeps a service that could never track from being recreated.
        if (locationManager == null || !CheckAndRequestPermission.hasLocationPermission()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Clears any earlier registration, so each start listens only to the providers enabled
        // now.
        locationManager.removeUpdates(this);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Callbacks arrive on the main thread, which is why onLocationChanged sends on its
                // own thread.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this, Looper.getMainLooper());
            }
        }
        // Sticky, so the system recreates the service if it is killed. onStartCommand does not
        // read the intent, so a null one is fine.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Logout is noticed only when a fix arrives, not at the moment it happens.
        if (MainApplication.getLoginUser() == null) {
            stopSelf();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestWrapper.sendContractorLocation(new FormBody.Builder()
                        .add("lat", String.valueOf(location.getLatitude()))
                        .add("lon", String.valueOf(location.getLongitude())));
            }
        }).start();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Null when onStartCommand never ran.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}

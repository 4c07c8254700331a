package au.jallemex.app.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import au.jallemex.app.R;
import au.jallemex.app.Utils.CheckAndRequestPermission;

/**
 * The device's position at the moment it is made: the freshest last-known fix of the GPS or the
 * network provider (0, 0 when there is none or location access is not granted). When location is
 * switched off, enablingGPS asks the user to turn it on in the settings.
 */
public class GPSTracker {
    private final Context context;
    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        readLocation();
    }

    @SuppressWarnings("MissingPermission")
    private void readLocation() {
        if (locationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            canGetLocation = true;
            if (CheckAndRequestPermission.hasLocationPermission()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * Asks to switch location on; Settings opens the device's location settings.
     */
    public void enablingGPS() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

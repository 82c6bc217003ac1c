/*
 * Registers itself in onCreate as the listener for both the GPS and the network provider, but only
 * when fine location is already granted, and unregisters in onDestroy. Each fix in between goes to
 * BaseActivity.updatelocation as two decimal strings.
 */
package com.eldevan.circle.locator.gps.tracker;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.core.app.ActivityCompat;

/**
 * Shares the location while it runs: every new fix is stored in "MyPref" and sent to the
 * location API for the stored user id.
 */
public class LocationUpdaterService extends Service implements LocationListener {

    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without fine-location permission no updates are requested, so the service stays idle; it
        // never asks for the permission itself.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and zero distance deliver every fix either provider reports, so
            // the same position can arrive from both providers.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Double.toString turns 48.5 into "48.5", the string form that is stored and sent.
        BaseActivity.updatelocation(this, Double.toString(location.getLatitude()), Double.toString(location.getLongitude()));
    }

    @Override
    public void onDestroy() {
        // Stops the location manager calling back into a destroyed service; if onCreate registered
        // nothing, removing is a no-op.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service works only when it is started.
        return null;
    }
}

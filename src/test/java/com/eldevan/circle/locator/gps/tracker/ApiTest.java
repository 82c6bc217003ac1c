/*
 * Base for Robolectric tests that run the app against a local LocationApiServer. Each test gets a
 * fresh server, and the location.api.url property points BaseActivity.apiUrl at it. Helpers grant
 * permission, fake a position, read "MyPref" and pump the main looper, so that Retrofit answers
 * and map callbacks run inside the test.
 */
package com.eldevan.circle.locator.gps.tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import locationapi.LocationApiServer;

/** Runs the app against the location API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {

    final Application app = RuntimeEnvironment.getApplication();
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    LocationApiServer server;

    @Before
    public void startServer() throws IOException {
        server = new LocationApiServer();
        // BaseActivity builds a new Retrofit client and reads this property on every call, so it
        // must be set before any call. A fresh server per test starts with no records.
        System.setProperty("location.api.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, since the API answers from another thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms each round, about 5 s in all. Each round idles the
        // main looper so that Retrofit callbacks posted there can run; on timeout the final assert
        // fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Grants the location permission and gives the device its last known position. */
    void locate(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers get the same fix, so the position is the same whichever provider is read.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(lat, lng));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(lat, lng));
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync only posts its callback, so the looper is idled to run it; without this,
        // map[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}

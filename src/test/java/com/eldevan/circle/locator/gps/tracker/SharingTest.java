/*
 * Drives MainActivity and LocationUpdaterService against the local API: permission handling,
 * starting sharing, cancelling it by button or by the notification action, and the service's
 * sending of each fix. Shared helpers open the screen with "KEY" true, fake a position and press
 * the share button, and check every sign of a stopped share.
 */
package com.eldevan.circle.locator.gps.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** MainActivity as the home screen opens it, and LocationUpdaterService. */
public class SharingTest extends ApiTest {

    MainActivity openShareScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY", true)).setup().get();
        // Runs work that MainActivity posted to the main thread during setup, such as the map
        // callback, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    MainActivity startSharing() {
        // locate grants permission and sets 12.5, 77.25; the later click is what starts sharing.
        locate(12.5, 77.25);
        MainActivity activity = openShareScreen();
        activity.findViewById(R.id.floatingbutton).performClick();
        return activity;
    }

    void assertSharingStopped(MainActivity activity) {
        // Stopped means all four: the service stopped, no active notification, the share button
        // visible again and the cancel button gone.
        assertEquals(LocationUpdaterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications.getActiveNotifications().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingbutton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.floatingbuttoncancelservice).getVisibility());
    }

    @Test
    public void mapMarksMyPositionOncePermissionIsGranted() {
        locate(12.5, 77.25);
        // Denied after locate, which grants, so the screen opens without permission and has to
        // request it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = openShareScreen();
        assertEquals(MainActivity.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(map(activity).markers.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric delivers no permission answer by itself, so the test calls the result
        // callback as the system would.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(activity);
        assertEquals("i am here", map.markers.get(0).getTitle());
        assertEquals(12.5, map.markers.get(0).getPosition().latitude, 0);
        // The camera is checked at the fix with zoom 13, as recorded on the GoogleMap.
        assertEquals(77.25, map.cameraTarget.longitude, 0);
        assertEquals(13f, map.cameraZoom, 0);
    }

    @Test
    public void launchWithoutExtrasShowsMapWithoutButtons() {
        locate(12.5, 77.25);
        // Without the "KEY" extra the share button stays hidden, yet the map still marks the
        // position.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.floatingbutton).getVisibility());
        assertEquals("i am here", map(activity).markers.get(0).getTitle());
    }

    @Test
    public void shareButtonStartsSharing() throws Exception {
        MainActivity activity = startSharing();
        assertEquals(LocationUpdaterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The id is stored only once the POST answer is handled on the main looper, so the test
        // waits for it.
        waitFor(() -> prefs().contains("u_id"));
        JsonObject record = server.records(prefs().getString("u_id", null)).get(0);
        assertEquals("12.5", record.get("lat").getAsString());
        assertEquals("77.25", prefs().getString("lng", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingbuttoncancelservice).getVisibility());
        Notification notification = shadowOf(notifications).getNotification(2871);
        assertEquals("Location Sharing is On", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cancel", notification.actions[0].title);
        assertEquals(logcat.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unreachableApiIsToastedAndNoIdStored() throws Exception {
        // With the server stopped the POST cannot connect, so the failure is toasted as a
        // ConnectException text and no u_id is stored.
        server.stop();
        startSharing();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertFalse(prefs().contains("u_id"));
    }

    @Test
    public void serviceSendsEachNewFixUntilStopped() throws Exception {
        locate(12.5, 77.25);
        // The service sends for the stored u_id, so it is set first; commit writes before the
        // service is created.
        prefs().edit().putString("u_id", "me").commit();
        ServiceController<LocationUpdaterService> service = Robolectric.buildService(LocationUpdaterService.class).create();

        // The service registered in create() because locate granted the permission, so this fix
        // reaches onLocationChanged.
        shadowOf(locationManager).simulateLocation(location(48.5, 11.25));
        waitFor(() -> !server.records("me").isEmpty());
        // Records come newest first; 11.25 arrives as the string "11.25".
        assertEquals("11.25", server.records("me").get(0).get("lng").getAsString());
        assertEquals("48.5", prefs().getString("lat", null));

        service.destroy();
        // onDestroy's removeUpdates must leave no listener registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void reopeningWhileSharingSendsLocationAndSharesLink() throws Exception {
        locate(35.5, 139.75);
        prefs().edit().putString("u_id", "me").commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdaterService.class);
        // Reports LocationUpdaterService as running, so the screen opens in its already-sharing
        // state.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        MainActivity activity = openShareScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingbuttoncancelservice).getVisibility());
        waitFor(() -> !server.records("me").isEmpty());
        assertEquals("35.5", server.records("me").get(0).get("lat").getAsString());

        // While sharing, the share button opens a chooser whose text ends with the link for the
        // stored id "me".
        activity.findViewById(R.id.floatingbutton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("www.placeshare.example/me"));
    }

    @Test
    public void cancelButtonStopsSharing() {
        MainActivity activity = startSharing();
        activity.findViewById(R.id.floatingbuttoncancelservice).performClick();
        assertEquals("Location sharing cancel", ShadowToast.getTextOfLatestToast());
        assertSharingStopped(activity);
    }

    @Test
    public void notificationCancelActionStopsSharing() {
        startSharing();
        Notification notification = shadowOf(notifications).getNotification(2871);
        // The saved intent of the notification's Cancel action, launched as an activity, must stop
        // sharing just as the button does.
        Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertSharingStopped(Robolectric.buildActivity(MainActivity.class, cancel).setup().get());
    }
}

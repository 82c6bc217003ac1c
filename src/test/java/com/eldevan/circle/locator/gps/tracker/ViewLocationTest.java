package com.eldevan.circle.locator.gps.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ViewLocation opened by a shared link, or for the stored user id. */
public class ViewLocationTest extends ApiTest {

    static Intent link(String uid) {
        // The manifest must route this link form to ViewLocation; the last path segment is the
        // user id.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.placeshare.example/" + uid));
    }

    LatLng markerOnceLoaded(ViewLocation activity) throws InterruptedException {
        GoogleMap map = map(activity);
        // Markers appear only after the API answer is handled on the main looper, so the map can
        // still be empty at first.
        waitFor(() -> !map.markers.isEmpty());
        return map.markers.get(0).getPosition();
    }

    @Test
    public void linkShowsFriendsNewestLocation() throws Exception {
        locate(12.5, 77.25);
        prefs().edit().putString("u_id", "friend").commit();
        // Two PUTs under "friend", each awaited so that their order is fixed; the second, 3.5 and
        // 4.5, is the newest and must be the one shown.
        BaseActivity.updatelocation(app, "1.5", "2.5");
        waitFor(() -> server.records("friend").size() == 1);
        BaseActivity.updatelocation(app, "3.5", "4.5");
        waitFor(() -> server.records("friend").size() == 2);
        // Own id switched so that the viewer is not "friend".
        prefs().edit().putString("u_id", "me").commit();

        assertEquals(ViewLocation.class.getName(), app.getPackageManager().resolveActivity(link("friend"), 0).activityInfo.name);
        ViewLocation activity = Robolectric.buildActivity(ViewLocation.class, link("friend")).setup().get();
        LatLng marker = markerOnceLoaded(activity);
        assertEquals(3.5, marker.latitude, 0);
        assertEquals(4.5, marker.longitude, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void withoutRecordsUploadsStoredLocationAndReloads() throws Exception {
        locate(12.5, 77.25);
        // "me" has no records yet, so the viewer uploads the stored 5.5 and 6.5 once and then
        // shows them.
        prefs().edit().putString("u_id", "me").putString("lat", "5.5").putString("lng", "6.5").commit();

        LatLng marker = markerOnceLoaded(Robolectric.buildActivity(ViewLocation.class).setup().get());
        assertEquals(5.5, marker.latitude, 0);
        assertEquals(6.5, marker.longitude, 0);
        assertEquals(1, server.records("me").size());
    }

    @Test
    public void linkLoadsOncePermissionIsGrantedWithoutOwnLocation() throws Exception {
        // No locate here: permission stays ungranted and there is no last fix, yet the link must
        // still load after the grant.
        prefs().edit().putString("u_id", "friend").commit();
        BaseActivity.updatelocation(app, "1.5", "2.5");
        waitFor(() -> server.records("friend").size() == 1);

        ViewLocation activity = Robolectric.buildActivity(ViewLocation.class, link("friend")).setup().get();
        assertEquals(ViewLocation.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(ViewLocation.REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1.5, markerOnceLoaded(activity).latitude, 0);
    }

    @Test
    public void linkWithoutRecordsUploadsStoredLocationOnce() throws Exception {
        locate(12.5, 77.25);
        prefs().edit().putString("u_id", "me").putString("lat", "5.5").putString("lng", "6.5").commit();

        ViewLocation activity = Robolectric.buildActivity(ViewLocation.class, link("nobody")).setup().get();
        waitFor(() -> server.records("me").size() == 1);
        // Pumps about 0.5 s more so that a repeated upload would show up; the count must stay at
        // 1.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.records("me").size());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void cancelActionStopsSharingAndBackLeaves() {
        locate(12.5, 77.25);
        // This first ViewLocation is opened only to get the sharing notification it posts.
        Robolectric.buildActivity(ViewLocation.class).setup();
        Notification notification = shadowOf(notifications).getNotification(2871);
        Intent cancel = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        ViewLocation activity = Robolectric.buildActivity(ViewLocation.class, cancel).setup().get();
        assertEquals(LocationUpdaterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications.getActiveNotifications().length);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Shows a user's most recent stored location on a Google map and manages the ongoing "sharing"
 * notification. onCreate checks how the screen was opened: from the notification's Cancel action
 * it clears notifications and stops LocationUpdaterService, and with no extras it posts the
 * notification. A path segment from a data URI can replace the stored user id. Control then runs
 * from the permission check to the last known device location, then the async map, then a Retrofit
 * query whose first entry becomes the marker. If the server returns nothing, dontcrash uploads the
 * stored coordinates and reruns the chain once. Back press shows an interstitial ad when one has
 * loaded.
 */
package com.eldevan.circle.locator.gps.tracker;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ViewLocation extends BaseActivity implements OnMapReadyCallback{

    /**
     * Created in onCreate before fetchLastLocation runs, so it is never null when the task is
     * requested.
     */
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set only when the last known location is non-null, otherwise stays null; the map query below
     * does not depend on it.
     */
    Location currentLocation;
    public static final int REQUEST_CODE = 101;
    /**
     * The last path segment of the launching data URI, used instead of the stored user id while
     * check is true.
     */
    String id;
    Double lat;
    Double lng;
    String latt, lonn;
    ProgressBar progressBar;
    boolean check = false;
    /**
     * Set true when opened from the Cancel action and reset to false once a server response with a
     * body arrives.
     */
    boolean status = false;
    /**
     * Guards dontcrash so the upload-and-reload happens at most once per activity instance,
     * breaking the cycle of empty result, upload, refetch, empty result.
     */
    boolean uploaded = false;
    private final String CHANNEL_ID = "Friends Locator";

    /**
     * Used to post the notification, to detect whether it is already active, and as the value of
     * the package-name extra that onCreate checks for.
     */
    private final int NOTIFICATION_ID = 2871;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_location);
        showInterstitialAd();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            String keys2Value = this.getIntent().getExtras().getString("keys2");
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Both conditions match only the intent built for the Cancel action in
            // displayNotification, which carries the package-name extra and keys2 set to
            // "openapp2".
            if (this.getIntent() != null && this.getIntent().hasExtra(this.getPackageName()) && keys2Value.equals("openapp2")) {
                nm.cancelAll();
                status = keys2Value.equals("openapp2");
                Intent i = new Intent(this, LocationUpdaterService.class);
                stopService(i);
            }
        } else {
            // Reached on launches with no extras; displayNotification itself skips posting when
            // the notification is already active.
            displayNotification();
        }

        Uri data = getIntent().getData();

        if (data != null) {
            List<String> parts = data.getPathSegments();
            // For a path of /u/abc123 the segments are [u, abc123], so id becomes abc123.
            id = parts.get(parts.size() - 1);
            check = true;
        }
        progressBar = findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(ViewLocation.this);
        fetchLastLocation();

    }

    public void fetchLastLocation() {


        progressBar.setVisibility(View.VISIBLE);
        // Without permission the method asks for it and returns; onRequestPermissionsResult calls
        // back here on grant, so the map loads only after permission is given.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            return;
        }
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                progressBar.setVisibility(View.VISIBLE);

                if (location != null) {
                    currentLocation = location;
                }
                // The map is requested even when location is null, because onMapReady loads
                // coordinates from the server, not from the device.
                SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
                supportMapFragment.getMapAsync(ViewLocation.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because a single permission is requested; on denial the
        // progress bar stays visible and no map is loaded.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchLastLocation();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {

            progressBar.setVisibility(View.VISIBLE);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl())
                    .addConverterFactory(GsonConverterFactory.create()).build();

            Jsonplaceholder jsonplaceholder = retrofit.create(Jsonplaceholder.class);
            // The link's id takes precedence; otherwise the stored u_id is used, or "Not Found" if
            // none was saved.
            if (check) {
                uid = id;
            } else {
                SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                uid = prefs.getString("u_id", "Not Found");
            }

            // Only index 0 of the returned list is read below, so the first entry is the location
            // shown.
            Call<Example> call = jsonplaceholder.getposts(uid, 0L, 50L);
            call.enqueue(new Callback<Example>() {
                @Override
                public void onResponse(Call<Example> call, Response<Example> response) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (response.body() != null) {
                        List<LocationDatum> locationData = response.body().getLocationData();

                        try {
                            progressBar.setVisibility(View.GONE);
                            status = false;
                            if (locationData.size() != 0) {
                                // Coordinates arrive as strings; a non-numeric value throws
                                // NumberFormatException, which the catch below shows as a toast.
                                lat = Double.parseDouble(locationData.get(0).getLat());
                                lng = Double.parseDouble(locationData.get(0).getLng());
                                LatLng latLng = new LatLng(lat, lng);
                                MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("i am here");
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                // This zoom-13 animation follows the plain move, so the camera
                                // ends centred on the point at zoom 13.
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                                googleMap.addMarker(markerOptions);

                            } else {

                                // An empty list falls back to the locally stored lat/lng strings
                                // ("Not Found" when absent) and hands them to dontcrash for
                                // upload.
                                SharedPreferences prefs = ViewLocation.this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                                String latt = prefs.getString("lat", "Not Found");
                                String lonn = prefs.getString("lng", "Not Found");
                                dontcrash(latt, lonn);
                            }

                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null body, for example from an error status, takes the same fallback
                        // as an empty list.
                        SharedPreferences prefs = ViewLocation.this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                        String latt = prefs.getString("lat", "Not Found");
                        String lonn = prefs.getString("lng", "Not Found");
                        dontcrash(latt, lonn);
                    }

                }

                @Override
                public void onFailure(Call<Example> call, Throwable t) {

                    // On a network failure only a toast appears and the progress bar stays
                    // visible.
                    Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
                }
            });


        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

        }
    }

    // Uploads the locally stored location when the server has none, then reloads it, once.
    public void dontcrash(String latitude, String longitude) {
        if (uploaded) return;
        // The flag is set before the request, so a failed upload is not retried on later calls
        // either.
        uploaded = true;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Jsonplaceholder jsonplaceholder = retrofit.create(Jsonplaceholder.class);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The upload always goes under the stored u_id, even when check is true and the screen is
        // showing a linked id.
        uid = prefs.getString("u_id", "Not Found");

        Call<PutData> call = jsonplaceholder.putdata(new GetLocation(uid, latitude, longitude));
        call.enqueue(new Callback<PutData>() {
            @Override
            public void onResponse(Call<PutData> call, Response<PutData> response) {

                try {
                    if (response.body() != null) {
                        // A successful upload reruns the whole chain, ending in onMapReady
                        // querying the server again; if the list is still empty, the uploaded flag
                        // stops a second upload.
                        fetchLastLocation();
                    }


                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PutData> call, Throwable t) {

                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void displayNotification() {


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        String notify = "not exist";
        // Scans every active notification for this ID, so a notification that is already showing
        // is not posted again.
        for (StatusBarNotification notification : notifications) {
            if (notification.getId() == NOTIFICATION_ID) {
                notify = "exist";
            }
        }

        // Only post the sharing notification if it is not already showing
        if (notify.equals("not exist")) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            // The builder starts without a channel; the channel is attached in the Android O
            // branch below.
            NotificationCompat.Builder b = new NotificationCompat.Builder(this);

            b.setSmallIcon(R.drawable.bg);
            b.setStyle(inboxStyle);
            b.setContentTitle("Location Sharing is On");
            b.setOngoing(true);

            b.setDefaults(Notification.DEFAULT_ALL);
            b.setAutoCancel(false);
            b.setSound(alarmSound);
            b.setDefaults(Notification.DEFAULT_SOUND);

            b.setSmallIcon(R.mipmap.ic_launcher);

            b.setContentText("Tap Cancel to Stop Location Sharing");
            // The Cancel action reopens this activity with keys2 and the package-name extra, which
            // onCreate matches to cancel notifications and stop the service.
            Intent resultIntent = new Intent(this, ViewLocation.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This second setFlags call replaces the first, so the intent carries only
            // FLAG_ACTIVITY_CLEAR_TOP.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("keys2", "openapp2");
            resultIntent.putExtra(this.getPackageName(), NOTIFICATION_ID);
            // Both PendingIntents use request code 0 but target different activity classes, so
            // they stay distinct and FLAG_UPDATE_CURRENT only refreshes each one's extras.
            PendingIntent stopIntent = PendingIntent.getActivity(this, 0,
                    resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            // Tapping the notification body opens logcat with ACTION_MAIN and a keys extra of
            // "openapp".
            Intent intent = new Intent(this, logcat.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(this.getPackageName(), NOTIFICATION_ID);
            intent.putExtra("keys", "openapp");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            b.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", stopIntent);

            b.setContentIntent(pendingIntent);

            // The notification is posted here and again after the channel block with the same ID,
            // so the second post replaces this one.
            notificationManager.notify(NOTIFICATION_ID, b.build());

            // From Android O on, a high-importance channel is created and the builder is bound to
            // it before the final notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
                b.setChannelId(CHANNEL_ID);
                b.setDefaults(Notification.DEFAULT_SOUND);
                b.setSound(alarmSound);
                notificationManager.createNotificationChannel(notificationChannel);

            }
            notificationManager.notify(NOTIFICATION_ID, b.build());
        }
    }

    private InterstitialAd interstitialAd;

    /**
     * Loading starts in onCreate so the ad has time to become ready before the user presses back.
     */
    private void showInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    @Override
    public void onBackPressed() {


        // When an ad is ready it is shown and the activity finishes once the ad closes; otherwise
        // back behaves normally.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
        } else {

            super.onBackPressed();
        }
    }

}

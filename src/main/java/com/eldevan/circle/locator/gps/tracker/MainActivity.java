/*
 * Shows the device's last known position on a map and lets the user start or stop
 * LocationUpdaterService. onCreate reads the launch extras to pick which buttons show. A relaunch
 * from the notification's Cancel action stops the service, while a KEY launch checks whether the
 * service is already running and, if so, pushes the network fix through updatelocation.
 * fetchLastLocation gets fine-location permission, retrying from onRequestPermissionsResult, then
 * loads the map, and onMapReady stores the position in latitude, longitude, latt and lonn. onClick
 * later sends those strings through createposts or shares a link, and posts one ongoing
 * notification.
 */
package com.eldevan.circle.locator.gps.tracker;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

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

public class MainActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Assigned at the end of onCreate; fetchLastLocation, also reached later from
     * onRequestPermissionsResult, relies on it being set.
     */
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Ties the permission request in fetchLastLocation to the matching branch in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * Only ever assigned a non-null fix, right before getMapAsync, so onMapReady can read it
     * without a null check.
     */
    Location currentLocation;
    /**
     * Static, so the last written coordinates are shared by every instance of this activity;
     * written by the running-service branch of onCreate and by onMapReady.
     */
    public static  double latitude,longitude;
    Button floatingbutton,floatingbuttoncancelservice;
    boolean state  = false;
    /**
     * message stays false unless the launch intent carries "KEY" true.
     */
    Boolean visible = false,services = false,message = false;
    /**
     * Channel id registered on Android O and later inside displayNotification.
     */
    private final String CHANNEL_ID = "Friends Locator";
    /**
     * Identifies the sharing notification: displayNotification looks for it among active
     * notifications, and both notification intents carry it under the package-name key that
     * onCreate checks.
     */
    private final int NOTIFICATION_ID = 2871;
    /**
     * Activity-private preferences from getPreferences, a different file from the "MyPref"
     * preferences read in onClick.
     */
    SharedPreferences sharedPref;
    /**
     * String forms of latitude and longitude; null until onMapReady or the running-service branch
     * of onCreate sets them, and passed as they are to createposts and updatelocation.
     */
    String latt,lonn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        floatingbutton = findViewById(R.id.floatingbutton);
        floatingbutton.setOnClickListener(this);

        floatingbuttoncancelservice = findViewById(R.id.floatingbuttoncancelservice);
        floatingbuttoncancelservice.setOnClickListener(this);

        //get values  from shared preference
        sharedPref = getPreferences(MODE_PRIVATE);
        sharedPref.edit().commit();

        // getExtras is null for a plain launch; message and keys then keep their defaults and the
        // else branch below hides both buttons.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            message = extras.getBoolean("KEY");
        }

        String keys = "";
        //from notification
        if(extras!=null){
            // keys2 is "openapp2" when the launch comes from the Cancel action built in
            // displayNotification, which also stores NOTIFICATION_ID under the package-name key
            // tested next.
            String keys2 = extras.getString("keys2");
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if(getIntent()!=null && getIntent().hasExtra(getPackageName()) && keys2.equals("openapp2")){
                message = false;
                // location sharing state here
                notificationManager.cancelAll();

                // Stopping the service here is what lets the notification's Cancel action end
                // sharing; keys then records that the share button should be offered again.
                stopService(new Intent(MainActivity.this, LocationUpdaterService.class));
                keys = "openapp";

            }
        }

        // Either a KEY launch or a cancel relaunch shows the share button; the cancel button is
        // only made visible further down, when the service is found running.
        if(message || keys.equals("openapp")){
            floatingbutton.setVisibility(View.VISIBLE);

            // servicess are running or not
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Matches running services against LocationUpdaterService by class name; sharing is
            // treated as active only when it is found and message is true, so a cancel relaunch
            // never enters the inner branch.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationUpdaterService.class.getName().equals(service.service.getClassName())) {

                    if (message) {
                        // service is running.
                        this.services = true;
                        floatingbuttoncancelservice.setVisibility(View.VISIBLE);
                        try{
                            final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                            // Either fine or coarse permission is enough for getLastKnownLocation;
                            // with neither, onCreate returns at this point.
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // Uses the network provider's cached fix rather than the fused client,
                            // so updatelocation gets a position without waiting for the map
                            // callback.
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            latt = Double.toString(latitude);
                            lonn = Double.toString(longitude);

                            // updatelocation is inherited and receives the same string forms that
                            // createposts is given later from onClick.
                            updatelocation(latt,lonn);
                        }catch(Exception ex){
                            // Any failure in this block, from the location lookup or
                            // updatelocation, is only reported as a short toast, and onCreate
                            // carries on to the map setup.
                            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }

        }else{
            // Without KEY or a cancel relaunch neither button is offered.
            floatingbuttoncancelservice.setVisibility(View.GONE);
            floatingbutton.setVisibility(View.GONE);
        }

        // map for showing your current location
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // The client must be assigned before this call, since fetchLastLocation uses it once
        // permission is held.
        fetchLastLocation();

    }

    public void fetchLastLocation(){
        // Only fine location is requested; when it is missing the method stops here and runs again
        // from onRequestPermissionsResult once granted.
        if(ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_CODE);
            return;
        }
        // getLastLocation can succeed with a null location when no fix is cached; the map is then
        // not loaded and currentLocation keeps its old value.
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location location) {
                if(location!=null){
                    currentLocation = location;
                    // getMapAsync calls back onMapReady on this activity, which is why
                    // currentLocation is assigned first.
                    SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
                    supportMapFragment.getMapAsync(MainActivity.this);
                }
            }
        });
    }
    // map ready
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        LatLng latLng = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
            // Overwrites the static coordinates and their string forms, so later presses of the
            // share button send the map position rather than the network fix from onCreate.
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        latt = Double.toString(latitude);
        lonn = Double.toString(longitude);

        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("i am here");
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        // The first animation only pans; this one, issued right after, moves to the same point at
        // zoom level 13.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,13f));
        googleMap.addMarker(markerOptions);
    }

    // map permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty grantResults means the request was interrupted; nothing is retried
                // then, and a denial likewise leaves the map unloaded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchLastLocation();
                }
                break;
        }
    }

        public double latlon(){
            return 0.0;
        }

    // service listener
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.floatingbutton:

                // The service is started on every press, before checking whether a post was
                // already made.
                startService(new Intent(this, LocationUpdaterService.class));
                visible = true;
                // services is false until the first successful createposts, or until onCreate
                // finds the service running with KEY true; while false the current latt and lonn
                // are posted, afterwards a link is shared instead.
                if(!services) {

                        try {
                            createposts(this.latt, this.lonn);
                            // Set only after createposts returns without throwing, so a failed
                            // post leaves the next press trying createposts again.
                            services = true;
                            floatingbuttoncancelservice.setVisibility(View.VISIBLE);

                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                        }
                } else {
                    // share the location link
                    //get values  from shared preference
                    SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    sharedPref.edit();
                    // Falls back to "", so no link is shared when no id is stored.
                    uid = sharedPref.getString("u_id", "");
                    if(!uid.isEmpty()) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.setType("text/plain");
                        // The shared text ends with the stored uid appended to a fixed address, so
                        // each user's link differs only in that suffix.
                        String shareBody = "Hey check out my Location at: https://play.google.com/store/apps/details?id=com.eldevan.circle.locator.gps.tracker\n If installed just click on: www.placeshare.example/" + uid;
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share Link Using");
                        startActivity(shareIntent);
                    }
                }
                // Runs on every press of the share button; displayNotification itself skips
                // posting while the sharing notification is still active.
                displayNotification(v);


                break;

            case R.id.floatingbuttoncancelservice:
                // Does the same as the notification's Cancel action: stop the service, reset both
                // flags, swap the buttons back and clear notifications.
                stopService(new Intent(MainActivity.this, LocationUpdaterService.class));

                visible = false;
                services = false;
                // Passing false shows the share button and hides the cancel button.
                cancelsharing(visible);

                Toast toast = Toast.makeText(this, "Location sharing cancel", Toast.LENGTH_SHORT);
                toast.show();

                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only
                // NOTIFICATION_ID.
                notificationManager.cancelAll();

                break;
        }
    }

    // on Cancel
    public void cancelsharing(boolean check){
        // true shows only the cancel button and false only the share button; the one call in
        // onClick passes visible, which has just been set to false.
        if(check){
                floatingbutton.setVisibility(View.GONE);
                floatingbuttoncancelservice.setVisibility(View.VISIBLE);
        }else{
            floatingbutton.setVisibility(View.VISIBLE);
            floatingbuttoncancelservice.setVisibility(View.GONE);
        }
    }

    // to display custom notification
    public void displayNotification(View view){
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only this app's posted notifications are listed; finding NOTIFICATION_ID among them
        // means sharing is already shown, so nothing is posted again.
        StatusBarNotification[] activeNotification = notificationManager.getActiveNotifications();
        String notify = "not exist";
        for(StatusBarNotification notif: activeNotification){
            if(notif.getId() == NOTIFICATION_ID){
                // sharing notification is already shown
                notify = "exist";
            }
        }

        if(notify.equals("not exist")) {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            final NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.drawable.bg);
            notification.setStyle(inboxStyle);
            notification.setContentTitle("Location Sharing is On");
            notification.setOngoing(true);
            notification.setDefaults(Notification.DEFAULT_ALL);
            notification.setAutoCancel(false);
            notification.setSound(defaultSoundUri);
            // setDefaults replaces the earlier value, so DEFAULT_SOUND overrides DEFAULT_ALL;
            // likewise the mipmap icon set next replaces the drawable icon.
            notification.setDefaults(Notification.DEFAULT_SOUND);
            notification.setSmallIcon(R.mipmap.ic_launcher);
            notification.setContentText("Tap Cancel to Stop Location Sharing");
            Intent cancelIntent = new Intent(this, MainActivity.class);
            cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // setFlags replaces rather than adds, so only FLAG_ACTIVITY_CLEAR_TOP remains on this
            // intent; the same happens on the logcat intent below.
            cancelIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cancelIntent.putExtra("keys2", "openapp2");
            cancelIntent.putExtra(getPackageName(), NOTIFICATION_ID);
            // Both PendingIntents use request code 0 but target different activities, so they do
            // not overwrite each other; FLAG_UPDATE_CURRENT refreshes the extras of an existing
            // matching one.
            PendingIntent cancelPendingIntent = PendingIntent.getActivity(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Tapping the notification body opens logcat with keys set to "openapp"; only the
            // Cancel action carries keys2 for onCreate to act on.
            Intent intent = new Intent(this, logcat.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(getPackageName(), NOTIFICATION_ID);
            intent.putExtra("keys", "openapp");
            PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            notification.addAction(android.R.drawable.ic_menu_close_clear_cancel,"Cancel" , cancelPendingIntent);
            notification.setContentIntent(pendingIntent);
            notificationManager.notify(NOTIFICATION_ID, notification.build());

            // On Android O and later the channel is created and the builder given its id, and the
            // notify below re-posts under the same NOTIFICATION_ID, replacing the first post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"NOTIFICATION_CHANNEL_NAME",NotificationManager.IMPORTANCE_HIGH);
                notification.setChannelId(CHANNEL_ID);
                notification.setDefaults(Notification.DEFAULT_SOUND);
                notification.setSound(defaultSoundUri);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(NOTIFICATION_ID,notification.build());
        }

    }
}

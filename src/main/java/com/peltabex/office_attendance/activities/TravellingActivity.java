/*
 * Shows a map that follows the user while they are travelling and reports their position as they
 * move. A toggle switches travel mode. Turning it on starts GPSTrackerJustForLatLong, posts an
 * ongoing notification, locks the map, stores "isTravelling" in the "TravellingData" preferences
 * and requests location updates. Turning it off clears those preferences, cancels notifications
 * and stops updates. Each location fix goes to the listener, which may store the point as
 * "travelling_lat"/"travelling_lng" and pass it to AttendanceTracker.ignoreLocation. The toggle
 * handlers, onMapReady and updateMarker all use the map field, which is null until onMapReady
 * runs.
 */
package com.peltabex.office_attendance.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceTracker;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * While travel mode is on, back and pause both keep the user on this screen until the toggle is
 * switched off.
 */
public class TravellingActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Starts checked when the "isTravelling" key exists; whether it is true or false does not
     * matter.
     */
    JellyToggleButton jellyButton;
    ImageView settingsImage;
    /**
     * Holds "isTravelling", the last sent position and the two values saved in the settings
     * dialog. Turning the toggle off clears every key in this file, including the settings.
     */
    SharedPreferences prefs;
    /**
     * A single editor is shared by all handlers, so edits left pending by one handler are written
     * by the next commit.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Stays null until travel mode starts or onMapReady finds it already on. The null checks
     * before removeUpdates depend on this.
     */
    LocationManager locationManager;
    NotificationManager notificationManager;
    /**
     * At most one position marker is kept; the old one is removed before a new one is added.
     */
    Marker marker;
    /**
     * Default minimum distance, in metres, between two sent positions. Replaced in onCreate when
     * the user_detail row has live_track "1", and when the settings dialog is saved.
     */
    double minDistance = 1000;
    /**
     * A fix is sent only when its reported accuracy in metres is below this value. The settings
     * dialog accepts values strictly between 10 and 40.
     */
    double maxAccuracy = 30;

    /**
     * The same id is used to post the notification and to look it up in isNotificationShown.
     */
    int notificationId = 111111;
    CharSequence channelName = "OFFICE_CHANNEL";
    /**
     * Sets the channel importance on API 26 and higher; the builder priority set in
     * showNotification only has an effect below that level.
     */
    int importance = NotificationManager.IMPORTANCE_LOW;
    /**
     * Set once a position is expected. onBackPressed uses it to choose between a toast and
     * relaunching the activity.
     */
    boolean hasPosition = false;
    /**
     * Assigned in onMapReady. Code that reaches it earlier throws, which the location listener
     * catches.
     */
    GoogleMap map;

    /**
     * Returns NaN for unparseable text. Every comparison with NaN is false, so bad input fails the
     * range checks in the settings dialog.
     */
    private double parseOrNaN(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Returns the full display height in pixels. It is used as the peek height so the settings
     * sheet opens fully expanded.
     */
    private int getScreenHeight() {
        android.view.Display display = ((android.view.WindowManager)getApplicationContext().getSystemService(getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay();
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        display.getMetrics(metrics);
        int height = metrics.heightPixels;
        return height;
    }

    /**
     * prefs is assigned further down. The settings click handler reads it only when tapped, which
     * happens after onCreate has finished.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the map is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.travelling_map);
        settingsImage = (ImageView) findViewById(R.id.imgViewSetting);
        settingsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomSheetDialog dialog = new BottomSheetDialog(TravellingActivity.this, R.style.BottomSheetDialogStyle);
                View sheetView = getLayoutInflater().inflate(R.layout.bottom_up_layout_for_travelling_setting, null);

                // The sheet cannot be dismissed by tapping outside; only Cancel or a valid Set
                // closes it.
                dialog.setCancelable(false);
                dialog.setContentView(sheetView);
                // sheetView has a parent only after setContentView, so this call must follow it.
                BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
                behavior.setPeekHeight(getScreenHeight());
                dialog.show();

                final Button set, cancel;
                set = (Button) dialog.findViewById(R.id.btnSet);
                cancel = (Button) dialog.findViewById(R.id.btnCancel);

                final EditText accuracy = (EditText) dialog.findViewById(R.id.edtAccuracy);
                final EditText distance = (EditText) dialog.findViewById(R.id.edtDistance);

                // Prefills the fields with the saved strings, or with the current values such as
                // "1000.0" when nothing is saved.
                distance.setText(prefs.getString("min_distance", String.valueOf(minDistance)));
                accuracy.setText(prefs.getString("max_accuracy", String.valueOf(maxAccuracy)));

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both bounds are exclusive, so 500 and 3000 are rejected, while 1200 with
                        // 25 is accepted. Distance is checked first, so when both values are out
                        // of range only the distance message appears.
                        if (parseOrNaN(distance.getText().toString()) > 500 && parseOrNaN(distance.getText().toString()) < 3000) {

                            if(parseOrNaN(accuracy.getText().toString()) > 10 && parseOrNaN(accuracy.getText().toString()) < 40){
                                prefsEditor.putString("min_distance", distance.getText().toString().trim());
                                prefsEditor.putString("max_accuracy", accuracy.getText().toString().trim());
                                // Updates the live fields so the next fix uses the new limits. The
                                // saved strings only prefill this dialog; onCreate takes its
                                // values from the defaults and user_detail.
                                minDistance = Double.valueOf(distance.getText().toString().trim());
                                maxAccuracy = Double.valueOf(accuracy.getText().toString().trim());
                                prefsEditor.commit();
                                prefsEditor.apply();
                                dialog.dismiss();
                                Toast.makeText(TravellingActivity.this, "Setting build up", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(TravellingActivity.this, "Accuracy Should less than 40 greater than 10", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(TravellingActivity.this, "Distance Should less than 3000 greater than 500", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Private preferences file shared by all handlers of this activity.
        prefs = getSharedPreferences("TravellingData", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        jellyButton = findViewById(R.id.jellyButtonForYesNo);
        // Runs before the state listener is attached, so restoring the toggle does not repeat the
        // start steps in that listener.
        if (prefs.contains("isTravelling")) {
            jellyButton.setChecked(true);
        }

        // Live tracking thresholds configured for the user override the defaults
        AttendanceDbHelper dbHelper = new AttendanceDbHelper(MyApplication.getInstance());
        // Only the live_track columns are read below.
        Cursor cursor = dbHelper.runQuery("select home_latitude, home_longitude, live_track, live_track_accuracy, live_track_distance," +
                "home_track_distance from user_detail");
        // Acts as a check of the first row only, because of the break. With an empty table
        // moveToFirst returns false and the defaults stay.
        while (cursor.moveToFirst()) {
            // Overrides apply only when live_track is "1", and only for non-empty values. For
            // example, a live_track_distance of "800" sets minDistance to 800.
            if (cursor.getString(cursor.getColumnIndex("live_track")) != null) {
                if(cursor.getString(cursor.getColumnIndex("live_track")).equals("1")){
                    if(cursor.getString(cursor.getColumnIndex("live_track_distance")) != null && !cursor.getString(cursor.getColumnIndex("live_track_distance")).equals("")){
                        minDistance = Double.valueOf(cursor.getString(cursor.getColumnIndex("live_track_distance")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("live_track_accuracy")) != null && !cursor.getString(cursor.getColumnIndex("live_track_accuracy")).equals("")){
                        maxAccuracy = Double.valueOf(cursor.getString(cursor.getColumnIndex("live_track_accuracy")));
                    }
                }
            }
            break;
        }
        cursor.close();

        jellyButton.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float v, State state, JellyToggleButton view) {
                // Left means travel mode is off. clear() also removes the saved position, so the
                // next trip's first fix is sent without a distance check.
                if (state.equals(State.LEFT)) {
                    map.getUiSettings().setAllGesturesEnabled(true);
                    notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    map.clear();
                    prefsEditor.clear();
                    prefsEditor.commit();
                    // Returns to the built-in my-location layer in place of the custom marker.
                    map.setMyLocationEnabled(true);
                    if (locationManager != null)
                        locationManager.removeUpdates(locationListener);
                }

                // Right means travel mode is on. On API 26 and higher the service must be started
                // as a foreground service.
                if (state.equals(State.RIGHT)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(TravellingActivity.this, GPSTrackerJustForLatLong.class));
                    } else {
                        startService(new Intent(TravellingActivity.this, GPSTrackerJustForLatLong.class));
                    }
                    map.getUiSettings().setAllGesturesEnabled(false);
                    prefsEditor.putBoolean("isTravelling", true);
                    prefsEditor.commit();
                    showNotification();
                    updateMarker();
                    map.setMyLocationEnabled(false);
                    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    // Prefers GPS and falls back to network, asking for a fix every 3000 ms or
                    // every 1 m. If neither provider is enabled, no updates are requested.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, locationListener);
                    } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
                    }
                }
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        // The map is delivered asynchronously to onMapReady, after which map is usable.
        mapFragment.getMapAsync(this);
    }

    /**
     * Returns the distance in metres from the stored travel point to the given point. With no
     * stored point it measures the point against itself and returns 0.
     */
    public double distanceFromSaved(double lat2, double lng2) {

        Location locationA = new Location("locationA");
        // An empty saved latitude is treated like a missing one.
        if(!prefs.contains("travelling_lat") || prefs.getString("travelling_lat", "").equals("")){
            locationA.setLatitude(lat2);
            locationA.setLongitude(lng2);
        }else{
            locationA.setLatitude(Double.valueOf(prefs.getString("travelling_lat", "0.0")));
            locationA.setLongitude(Double.valueOf(prefs.getString("travelling_lng", "0.0")));
        }

        Location locationB = new Location("locationA");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);
        // US symbols force a dot separator so Double.valueOf can parse the text. The value is
        // rounded to two decimals, for example 1234.5678 becomes 1234.57.
        DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        double distance = Double.valueOf(df.format(locationA.distanceTo(locationB)));

        return distance;
    }

    /**
     * Builds an ongoing notification that opens CheckPermission and posts it only when
     * isNotificationShown finds none with notificationId.
     */
    public void showNotification() {
        notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(MyApplication.getInstance(), CheckPermission.class);
        // FLAG_UPDATE_CURRENT keeps this PendingIntent usable for every tap.
        PendingIntent pendingIntentVar = PendingIntent.getActivity(MyApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        NotificationCompat.Builder notificationBuilder;
        // API 26 and higher need a channel, created with the id from office_channel_id, before the
        // builder can use it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(MyApplication.getInstance().getResources()
                    .getString(R.string.office_channel_id), channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            if (null != notificationManager) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance(), MyApplication.getInstance()
                    .getResources().getString(R.string.office_channel_id));
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentTitle(MyApplication.getInstance().getResources().getString(R.string.gps_tacking_title)   );
            notificationBuilder.setSmallIcon(R.mipmap.app_icon);
            notificationBuilder.setContentText("Welcome in TimeKompas. You are travelling now.");
            notificationBuilder.setOngoing(true);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setContentIntent(pendingIntentVar);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            notificationBuilder = new NotificationCompat.Builder(MyApplication.getInstance())
                    .setContentTitle(MyApplication.getInstance().getResources().getString(R.string.gps_tacking_title))
                    .setStyle(bigTextStyle)
                    .setOngoing(true)
                    .setContentText("Welcome in TimeKompas. You are travelling now.")
                    .setContentIntent(pendingIntentVar)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // Above API 22 the app icon is used. Older versions get a separate icon tinted with
            // the primary colour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                notificationBuilder.setSmallIcon(R.mipmap.app_icon);
            } else {
                notificationBuilder.setColor(androidx.core.content.ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary));
                notificationBuilder.setSmallIcon(R.drawable.lollipop_icon_new);
            }
        }

        // Below API 23 the check always returns false, so the notification is posted again under
        // the same id and replaces the earlier one.
        if (!isNotificationShown()) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Sets up the map and, if travel mode was already on when the activity started, restores the
     * locked view and location updates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);

        if (prefs.contains("isTravelling")) {
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, locationListener);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1, locationListener);
            }

            // Only the last GPS fix is used, even when updates come from the network provider.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            map.setMyLocationEnabled(false);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.traveling_icon);
            // Set before any fix is known, so back shows the toast even if the marker is not
            // placed.
            hasPosition = true;

            // getLastKnownLocation returns null when there is no GPS fix. The resulting exception
            // is caught and no marker is placed until the listener gets a fix.
            try {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                LatLng ltln = new LatLng(latitude, longitude);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(ltln);
                markerOptions.title("Current Position");
                markerOptions.icon(icon);

                if (marker != null) {
                    marker.remove();
                }

                marker = map.addMarker(markerOptions);
                // Zoom 18 is above the 16 the listener requires before it sends a fix.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(ltln, 18.0f);
                map.animateCamera(update);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Outside travel mode the map is fully interactive and shows the built-in location
            // layer.
            map.getUiSettings().setAllGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Holds the latest fix. updateMarker treats 0 in either coordinate as no position yet.
     */
    double latitude = 0.0, longitude = 0.0;
    // Sends the position once the user moved far enough and the fix is accurate enough
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                hasPosition = true;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (prefs.contains("isTravelling")) {
                    float zoom = map.getCameraPosition().zoom;
                    // The first fix of a trip has no saved point, so it is sent when only the zoom
                    // and accuracy checks pass.
                    if(prefs.contains("travelling_lat")){
                        if(distanceFromSaved(latitude, longitude) > minDistance && map.getCameraPosition().zoom > 16 && location.getAccuracy() < maxAccuracy){
                            Toast.makeText(TravellingActivity.this, "Location sent", Toast.LENGTH_SHORT).show();
                            prefsEditor.putString("travelling_lat", String.valueOf(latitude));
                            prefsEditor.putString("travelling_lng", String.valueOf(longitude));
                            prefsEditor.commit();
                            prefsEditor.apply();
                            Toast.makeText(TravellingActivity.this, "Location sent"+location.getAccuracy(), Toast.LENGTH_SHORT).show();
                            AttendanceTracker tracker = new AttendanceTracker(2, MyApplication.getInstance());
                            // Reads back the strings just committed, so the tracker receives the
                            // same text that was stored.
                            tracker.ignoreLocation(prefs.getString("travelling_lat", ""), prefs.getString("travelling_lng", ""), location.getProvider(), String.valueOf(location.getAccuracy()));
                        }
                    }else{
                        if(map.getCameraPosition().zoom > 16 && location.getAccuracy() < maxAccuracy){
                            Toast.makeText(TravellingActivity.this, "Location sent", Toast.LENGTH_SHORT).show();
                            prefsEditor.putString("travelling_lat", String.valueOf(latitude));
                            prefsEditor.putString("travelling_lng", String.valueOf(longitude));
                            prefsEditor.commit();
                            prefsEditor.apply();
                            Toast.makeText(TravellingActivity.this, "Location sent", Toast.LENGTH_SHORT).show();
                            AttendanceTracker tracker = new AttendanceTracker(2, MyApplication.getInstance());
                            tracker.ignoreLocation(prefs.getString("travelling_lat", ""), prefs.getString("travelling_lng", ""), location.getProvider(), String.valueOf(location.getAccuracy()));
                        }
                    }
                }
                // Runs for every fix, whether or not it was sent, moving the marker and camera.
                updateMarker();
            }catch (Exception e){
                Toast.makeText(TravellingActivity.this, "Map Preparing...", Toast.LENGTH_SHORT).show();
            }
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
    };

    /**
     * Moves the single marker to the latest position and zooms to 18. It also re-enables zoom
     * controls every time it runs.
     */
    public void updateMarker() {
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        // A fix lying exactly on the equator or prime meridian also takes the else branch.
        if (latitude != 0 && longitude != 0) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.traveling_icon);
            hasPosition = true;
            LatLng ll = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(ll);
            markerOptions.title("Current Position");
            markerOptions.icon(icon);

            if (marker != null) {
                marker.remove();
            }

            marker = map.addMarker(markerOptions);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18.0f);
            map.animateCamera(update);
        } else {
            // With no position, copies the camera centre into the fields, so the next call places
            // the marker there.
            latitude = map.getCameraPosition().target.latitude;
            longitude = map.getCameraPosition().target.longitude;
        }
    }

    /**
     * Reports whether a notification with notificationId is active. Below API 23 the array stays
     * empty, and any exception yields false.
     */
    public boolean isNotificationShown() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = new StatusBarNotification[0];
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                notifications = notificationManager.getActiveNotifications();
            }

            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == notificationId) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops location updates this activity requested.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * In travel mode with a position, a toast keeps the user here. Without a position, the
     * activity restarts in a fresh task. In all other cases back works normally.
     */
    @Override
    public void onBackPressed() {
        if (prefs.contains("isTravelling")) {
            if(prefs.getBoolean("isTravelling", false)){
                if(hasPosition){
                    Toast.makeText(this, "Please set No if you want to do other task?", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(this, TravellingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }else{
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }
    }

    /**
     * While travel mode is on, every pause relaunches this activity, so leaving the screen brings
     * it back until the toggle is switched off.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (prefs.contains("isTravelling")) {
            if(prefs.getBoolean("isTravelling", false)){
                startActivity(new Intent(this, TravellingActivity.class));
                Toast.makeText(this, "Please set No if you want to do other task?", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

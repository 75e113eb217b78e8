package com.peltabex.office_attendance.model_classes;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.RestartServiceWhileKill;
import com.peltabex.office_attendance.activities.CheckPermission;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that tracks location during working hours for users with live_track "1". Two kinds of
 * instance exist: the one the system creates through the no-arg constructor, whose context stays
 * null, and helpers made with the Context constructor, which register as the LocationListener.
 * lastLocation is static and shared by both.
 */
public class GPSTracker extends Service implements LocationListener {
    SharedPreferences preferences;

    private static RequestQueue requestQueue;
    private StringRequest syncRequest;

    // helper registered for location updates by the last onStartCommand
    private static GPSTracker locationHelper;

    NotificationManager notificationManager;
    int channelImportance = NotificationManager.IMPORTANCE_LOW;
    /**
     * Both ids are matched by isGpsNotificationShown and isWorkingNotificationShown, so the two
     * values must differ.
     */
    int gpsNotificationId = 112;
    int workingNotificationId = 123456;

    CharSequence channelName = "OFFICE_CHANNEL";


    Context context;
    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // flag for GPS status
    boolean locationAvailable = false;

    // The minimum distance to change Updates in meters
    private static long minDistance = 1; // 1 meters

    // The minimum time between updates in milliseconds
    private static long minTime = 1000 * 5; // 5 seconds

    private static long minAccuracy = 20; // 20 meters

    // Declaring a Location Manager
    protected LocationManager locationManager;

    // Latitude
    public double latitude;

    // Longitude
    public double longitude;

    // Is GPS Functional or closed
    boolean gpsStatus = false;

    // Check internet connection
    boolean internetConnected = false;

    // used to check either location is being processes one by another or not
    boolean processingLocation = false;

    // provider can be network or gps
    private String provider;

    // used to update last location shared preference
    protected static Location lastLocation;

    String batteryLevel = "";

    /**
     * Used only below Lollipop; the sticky battery broadcast updates batteryLevel when it is
     * delivered.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "level" is the raw value, with -1 when the extra is missing. It equals a percentage
            // only when the broadcast's scale is 100.
            batteryLevel = String.valueOf(intent.getIntExtra("level", -1));
        }
    };

    // variable to check service is running or not
    public boolean running = false;

    /**
     * The system needs this constructor to create the service.
     */
    public GPSTracker() {
    }

    /**
     * Registers this object for location updates and may open the welcome page immediately.
     */
    public GPSTracker(Context context) {
        this.context = context;
        updateLastLocation();
        showWelcomeIfDue();

    }

    /**
     * @return The {@link RequestQueue} instance that can be used to queue HTTP requests.
     */
    private RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be created when it is accessed for the first time
        if (requestQueue == null) {
            // Uses the application context so the queue does not keep this service or a helper
            // alive.
            requestQueue = Volley.newRequestQueue(MyApplication.getInstance());
        }
        return requestQueue;
    }

    /**
     * Returns the distance in metres from the saved live_lat/live_lng preferences to (lat, lng).
     * With no saved live_lat, or an empty one, both points are equal and the result is 0. If
     * live_lat is present but live_lng is missing, longitude 0.0 is used.
     */
    public double calculateDistance(double lat, double lng) {

        Location locationA = new Location("locationA");

        if (!new PrefsManager(MyApplication.getInstance())
                .getPreferences().contains("live_lat") || new PrefsManager(MyApplication.getInstance()).getPreferences()
                .getString("live_lat", "").equals("")) {
            locationA.setLatitude(lat);
            locationA.setLongitude(lng);
        } else {
            locationA.setLatitude(Double.valueOf(new PrefsManager(MyApplication.getInstance())
                    .getPreferences().getString("live_lat", "0.0")));
            locationA.setLongitude(Double.valueOf(new PrefsManager(MyApplication.getInstance())
                    .getPreferences().getString("live_lng", "0.0")));
        }

        // The provider name on either point does not affect distanceTo. The pattern rounds to two
        // decimals and has no grouping: 123.456 m becomes 123.46, and 1234.5 m stays 1234.5.
        Location locationB = new Location("locationA");
        locationB.setLatitude(lat);
        locationB.setLongitude(lng);

        // format with a dot as decimal separator so that it can be parsed back
        return Double.valueOf(new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US))
                .format(locationA.distanceTo(locationB)));

    }

    /**
     * This function read current battery level
     *
     * @return battery level in percent
     */
    public String readBatteryLevel() {

        // The capacity property is already a percentage. Below Lollipop the method returns
        // whatever the receiver last wrote, which starts as "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) MyApplication.getInstance().getSystemService(BATTERY_SERVICE);
            batteryLevel = String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryIntent = MyApplication.getInstance().registerReceiver(null, iFilter);
            if (batteryIntent != null) {
                batteryReceiver.onReceive(MyApplication.getInstance(), batteryIntent);
            }
        }

        return batteryLevel;
    }

    /**
     * It will send live location data to the tracking api, or store it offline without internet.
     *
     * @param lat latitude
     * @param lng longitude
     */
    public void sendLocationData(final String lat, final String lng, String provider, final String accuracy, final String directDistance) {

        // "0" marks the gps provider; every other provider, network included, becomes "1". Only
        // the offline record stores this value.
        String gpsOrNetwork = "1";

        if (provider.equals("gps")) {
            gpsOrNetwork = "0";
        }

        // A latitude of "0.0", "0" or "" counts as no location. Nothing is posted or stored, and
        // setLocationCheckEnabled is not called on this path.
        if (lat.equals("0.0") || lat.equals("0") || lat.equals("")) {
            return;
        }

        // When online, queued offline rows start uploading before this location is posted. The two
        // requests run independently, so the server may receive this location before older ones.
        if (new DeviceStateHelper().isNetworkAvailable()) {

            // upload pending offline records first
            syncOfflineRecords();

            // cancel pending requests tagged with this service
            getRequestQueue().cancelAll(this);

            final String offlineGpsOrNetwork = gpsOrNetwork;

            // post the location to the live tracking api
            syncRequest = new StringRequest(Request.Method.POST, ApiUrls.uploadLiveLatLngUrl, new Response.Listener<String>() {


                @Override
                public void onResponse(String response) {

                    // Only a non-null response re-enables the location check here. The error
                    // listener re-enables it and stores a failed post offline when allowed.
                    if (response != null) {
                        Toast.makeText(MyApplication.getInstance(), "Sync...", Toast.LENGTH_SHORT).show();

                        // enable location check again after successful reques.
                        new DeviceStateHelper().setLocationCheckEnabled(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    storeOffline(lat, lng, offlineGpsOrNetwork, accuracy, directDistance);
                }
            }) {


                // This runs when Volley builds the request body, so emp_id is read from the
                // database at that moment. The provider is not part of the online post.
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("lat", lat);
                    params.put("lng", lng);
                    params.put("emp_id", getEmployeeId());
                    params.put("accuracy", accuracy);
                    params.put("direct_distance", directDistance);

                    return params;
                }
            };

            getRequestQueue().add(syncRequest);

        } else {
            storeOffline(lat, lng, gpsOrNetwork, accuracy, directDistance);
        }
    }

    /** Used when a location can't be posted: with no network, or when its post fails. */
    private void storeOffline(String lat, String lng, String gpsOrNetwork, String accuracy, String directDistance) {
        // enable location check again
        new DeviceStateHelper().setLocationCheckEnabled(true);
        // insert record in local database and sync it later...
        if (new PrefsManager(MyApplication.getInstance()).isOfflineLiveTrackAllowed().equals("1")) {
            // Offline rows are kept only when offline tracking is allowed ("1"); otherwise the
            // location is dropped.
            ContentValues liveTrackRecord = new ContentValues();
            liveTrackRecord.put("lat", lat);
            liveTrackRecord.put("lng", lng);
            liveTrackRecord.put("isGPSOrNetwork", gpsOrNetwork);
            liveTrackRecord.put("accuracy", accuracy);
            liveTrackRecord.put("direct_distance", directDistance);
            // The timestamp is in device local time. Locale.US keeps the digits ASCII so the
            // text parses the same on every device.
            liveTrackRecord.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            new AttendanceDbHelper(MyApplication.getInstance()).upsertRecords(liveTrackRecord, "offline_live_track_record", null);
        }
    }

    /**
     * Each success deletes the row just sent (when id is not empty), then sends the first
     * remaining row of gps_and_other_status. Queued rows therefore drain one request at a time
     * until the table is empty or a request fails. A live call passes an empty id and deletes
     * nothing, but it still starts the drain.
     */
    public void sendGpsStatus(final boolean gpsStatus, final String internetConnected,
                              final String battery, final String deviceTime, final String id) {

        AttendanceApiTask gpsStatusTask = new AttendanceApiTask(MyApplication.getInstance(), 94) {

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                JSONObject res = null;
                if (response != null) {
                    try {
                        res = new JSONObject(response);
                        if (res.getString("status").equals("true")) {

                            // delete the row
                            if (!id.equals("")) {
                                new AttendanceDbHelper(MyApplication.getInstance()).getWritableDatabase().execSQL("delete from gps_and_other_status where id = " + id);
                            }

                            // get next next row
                            Cursor cursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select * from gps_and_other_status");

                            if (cursor.moveToFirst()) {

                                // read the data from cursor and send to server
                                sendGpsStatus(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("gps_status"))),
                                        cursor.getString(cursor.getColumnIndex("internet")),
                                        cursor.getString(cursor.getColumnIndex("battery")),
                                        cursor.getString(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("id")));

                            }
                            cursor.close();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        };
        gpsStatusTask.execute(getEmployeeId(), String.valueOf(gpsStatus),
                (internetConnected), (battery), (deviceTime));
    }


    /**
     * This function updates the gps and internet conectivity status on server.
     */
    public void updateGpsStatus() {

        Cursor cursor = new AttendanceDbHelper(MyApplication.getInstance())
                .runQuery("select home_latitude, home_longitude, live_track, live_track_distance,home_track_distance from user_detail");

        if (!cursor.moveToFirst() || cursor.getString(cursor.getColumnIndex("live_track")) == null
                || !cursor.getString(cursor.getColumnIndex("live_track")).equals("1")) {
            return;
        } else {

            Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select standard_punch_in_time," +
                    "standard_punch_out_time   from user_detail");

            // cancel the working notification outside working hours
            if (userCursor.moveToFirst()) {


                if (userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time")) != null) {
                    try {
                        Date currentTime = Calendar.getInstance().getTime();
                        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                                userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time"));

                        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                                userCursor.getString(userCursor.getColumnIndex("standard_punch_out_time"));

                        Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
                        Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end);

                        // after() and before() make both ends exclusive. With punch-in 09:00:00, a
                        // check at exactly 09:00:00 counts as outside.
                        if (currentTime.after(startTime) && currentTime.before(endTime)) {
                            // inside working hours, keep the notification
                        } else {

                            // delete notification
                            if (isWorkingNotificationShown()) {
                                ((NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE))
                                        .cancel(workingNotificationId);
                            }
                        }
                    } catch (Exception startEx) {
                        startEx.printStackTrace();
                    }
                }
            } else {
                // reset session if no record found for current day
                new PrefsManager(MyApplication.getInstance()).resetTodaySession();
            }
        }
        // check gps enabled or not
        if (isGpsEnabled()) {
            gpsStatus = true;
        } else {
            gpsStatus = false;
        }

        // check interner connectivity
        if (new DeviceStateHelper().isNetworkAvailable()) {
            internetConnected = true;
        } else {
            internetConnected = false;
        }


        // if gps or internet conectivity status is different then we send status to server
        if (new PrefsManager(MyApplication.getInstance()).isGpsOn() != gpsStatus
                || new PrefsManager(MyApplication.getInstance()).isNetworkOn() != internetConnected) {

            // The new state is saved before sending, so a status whose upload fails is not sent
            // again for the same state. Only offline rows are kept for later.
            new PrefsManager(MyApplication.getInstance()).setGpsAndNetworkState(gpsStatus, internetConnected);

            // read battery information and send to server
            String batteryLevel = readBatteryLevel();

            // Online, internet is sent as "1" with an empty deviceTime and id. Offline, the row is
            // queued with "0" and the device time, and the next successful sendGpsStatus uploads
            // it.
            if (new DeviceStateHelper().isNetworkAvailable()) {
                // send info to server
                sendGpsStatus(gpsStatus, "1", batteryLevel, "", "");

            } else {

                String deviceTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

                ContentValues gpsRecord = new ContentValues();
                gpsRecord.put("gps_status", String.valueOf(gpsStatus));
                gpsRecord.put("internet", "0");
                gpsRecord.put("battery", batteryLevel);
                gpsRecord.put("emp_id", getEmployeeId());
                gpsRecord.put("time", deviceTime);
                try {
                    new AttendanceDbHelper(MyApplication.getInstance()).insertRow(gpsRecord,
                            "gps_and_other_status");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * This function read the employee id
     *
     * @return employee id, or an empty string if no user is stored
     */
    public String getEmployeeId() {

        // Only the first user_detail row is read; an empty table gives "".
        Cursor cursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select emp_id from user_detail");

        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("emp_id"));
            } else {
                return "";
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * This function will check, 5 mins are remaining in work start or not.
     * If remaining then we will open wellcome page.
     */
    public void showWelcomeIfDue() {

        // check pref isset or not, and welcome page will be shown or not
        if (new PrefsManager(MyApplication.getInstance()).getPreferences().contains("welcome_page_show_or_not") &&
                new PrefsManager(MyApplication.getInstance()).getPreferences().getString("welcome_page_show_or_not", "0")
                        .equals("1")) {

            //get start and end time of current user from database
            Cursor cursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select standard_punch_in_time," +
                    "standard_punch_out_time   from user_detail");

            if (cursor.moveToFirst()) {


                if (cursor.getString(cursor.getColumnIndex("standard_punch_in_time")) != null) {
                    try {
                        Date currentTime = Calendar.getInstance().getTime();
                        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                                cursor.getString(cursor.getColumnIndex("standard_punch_in_time"));


                        Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);

                        // comparing start time and current time in minutes
                        long diff = startTime.getTime() - currentTime.getTime();
                        long diffMinutes = diff / (60 * 1000);

                        // diff is truncated to whole minutes, so any check from 5:00 to 5:59
                        // before punch-in gives 5. For example, 5 min 59 s is 359000 ms / 60000 =
                        // 5, while 6 min 0 s gives 6. Repeated calls inside that minute can open
                        // the page more than once.
                        if (diffMinutes == 5 && !isAppInForeground()) {

                            // App in background so open the welcome page
                            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
                            intent.setClassName("com.peltabex.office_attendance", "com.peltabex.office_attendance.activities.WelcomePage");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getInstance().startActivity(intent);
                        }
                    } catch (Exception startEx) {
                        startEx.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * This function will check app in running or in background.
     *
     * @return true if a task of this app is running
     */
    public boolean isAppInForeground() {

        // Any listed task whose base activity belongs to this package counts, not just the one in
        // front. Newer Android versions return only the caller's own tasks from getRunningTasks.
        List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) MyApplication.getInstance()
                .getSystemService(ACTIVITY_SERVICE)).getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; i < taskInfo.size(); i++) {
            if (MyApplication.getInstance().getPackageName().equalsIgnoreCase(taskInfo.get(i).baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Function to read the last known location and request location updates
     */

    @SuppressLint("MissingPermission")
    public Location updateLastLocation() {

        // GPS is preferred over network when both are enabled. The chosen provider sends updates
        // every 5 s or every 1 m. This needs the context from the Context constructor; without it,
        // or without location permission, the exception is caught and the static lastLocation is
        // returned unchanged.
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);


            // best provider and its last known location
            Criteria criteria = new Criteria();
            // With enabledOnly false, getBestProvider may name a disabled provider. Its last
            // location is kept only when neither GPS nor network is enabled.
            provider = locationManager.getBestProvider(criteria, false);
            lastLocation = locationManager.getLastKnownLocation(provider);

            // getting GPS status
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (gpsEnabled) {
                this.locationAvailable = true;
                // get location from GPS Provider
                if (locationManager != null) {

                    String locationProvider = LocationManager.GPS_PROVIDER;
                    lastLocation = locationManager.getLastKnownLocation(locationProvider);

                    locationManager.requestLocationUpdates(
                            locationProvider,
                            minTime,
                            minDistance,
                            this);

                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();

                        // The broadcast carries no extras. The coordinates exist only in this
                        // object's fields and in the static lastLocation.
                        context.sendBroadcast(new Intent("location"));
                    }
                }
            } else if (networkEnabled) {
                // only the network provider is enabled
                this.locationAvailable = true;

                // get location from Network Provider
                if (locationManager != null) {

                    String locationProvider = LocationManager.NETWORK_PROVIDER;
                    lastLocation = locationManager.getLastKnownLocation(locationProvider);

                    locationManager.requestLocationUpdates(
                            locationProvider,
                            minTime,
                            minDistance,
                            this);

                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();

                        context.sendBroadcast(new Intent("location"));
                    }
                }
            } else {

                this.locationAvailable = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastLocation;
    }

    /**
     * Function to check last location is mock or not
     * @return true if the last location comes from a mock provider
     */
    public boolean isMockLocation() {
        try {
            // The nested checks add up to SDK_INT > 18. Older versions always get false, and a
            // null lastLocation throws into the catch and also gives false.
            if (Build.VERSION.SDK_INT > 16) {

                if (Build.VERSION.SDK_INT > 17) {

                    if (Build.VERSION.SDK_INT > 18) {
                        return lastLocation.isFromMockProvider();

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Function to check gps notification already shown or not
     * @return true if the gps notification is active
     */
    public boolean isGpsNotificationShown() {
        try {
            NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(
                    NOTIFICATION_SERVICE);


            StatusBarNotification[] currentNotifications = new StatusBarNotification[0];
            // getActiveNotifications exists from Android M. Below it the array stays empty and
            // this returns false, so the notification can be posted again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                currentNotifications = notificationManager.getActiveNotifications();
            }
            for (StatusBarNotification notification : currentNotifications) {


                if (notification.getId() == gpsNotificationId) {

                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Function to show fake location error
     */
    public void showFakeLocationError() {

        Toast.makeText(context, context.getResources().getString(R.string.fake_location_error),
                Toast.LENGTH_SHORT).show();

    }

    /**
     * This function tells the minutes since last location update
     * @return minutes since the saved "time" preference
     */
    public long minutesSinceLastUpdate() {
        Date timeAfter;
        try {
            timeAfter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(new PrefsManager(MyApplication.getInstance()).
                            getPreferences().getString("time", ""));
        } catch (Exception e) {
            timeAfter = new Date();
        }

        // Whole minutes, truncated: "time" 10:00:00 and now 10:02:59 is 179 s, giving 2. A missing
        // or unparseable value makes timeAfter equal now, so the result is 0. A value in the
        // future gives a negative count.
        Long diffTime = (new Date().getTime() - timeAfter.getTime()) / (60 * 1000);

        return diffTime;
    }

    /**
     * Function to show the notification in status bar if gps is not turned ON
     */
    public void showLocationSettingsNotification() {
        //set up the notification
        notificationManager =
                (NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);

        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = MyApplication.getInstance().getResources().
                    getString(R.string.office_channel_id);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    channelImportance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);

            if (notificationManager != null) {
                // Creating a channel with an id that already exists does not add a second channel.
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance(),
                    MyApplication.getInstance().getResources().getString(R.string.office_channel_id));

            mBuilder.setStyle(bigText);
            mBuilder.setContentTitle(MyApplication.getInstance().getResources().getString(R.string.gps_tacking_title));
            mBuilder.setSmallIcon(R.mipmap.app_icon);
            mBuilder.setContentText("Please on your GPS in high accuracy mode");
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            // On Android O and later the channel importance, here IMPORTANCE_LOW, decides how the
            // notification appears; PRIORITY_MAX only takes effect below O.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            notificationManager.notify(gpsNotificationId, mBuilder.build());

        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance())
                    .setContentTitle(MyApplication.getInstance().getResources().getString(R.string.gps_tacking_title))
                    .setStyle(bigText)
                    .setContentText("Please on your GPS in high accuracy mode")
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

            // API 23 and later use the app icon; API 22 and below get a drawable tinted with the
            // primary colour.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                mBuilder.setSmallIcon(R.mipmap.app_icon);

            } else {

                mBuilder.setColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary));
                mBuilder.setSmallIcon(R.drawable.lollipop_icon_new);
            }

            notificationManager.notify(gpsNotificationId, mBuilder.build());
        }


    }

    /**
     * Posts a plain notification for versions below O; it does not make the service foreground.
     */
    public void showWorkingNotification() {
        //set up the notification
        notificationManager =
                (NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);

        Intent i = new Intent(MyApplication.getInstance(), CheckPermission.class);
        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, i,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance())
                .setContentTitle(MyApplication.getInstance().getResources().getString(R.string.gps_tacking_title))
                .setStyle(bigText)
                .setContentText("Welcome in TimeKompas. Your work is ON")
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            mBuilder.setSmallIcon(R.mipmap.app_icon);

        } else {

            mBuilder.setColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary));
            mBuilder.setSmallIcon(R.drawable.lollipop_icon_new);
        }

        notificationManager.notify(workingNotificationId, mBuilder.build());

    }

    public boolean isWorkingNotificationShown() {
        try {
            NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(
                    NOTIFICATION_SERVICE);


            StatusBarNotification[] currentNotifications = new StatusBarNotification[0];
            // As above: below Android M this always returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                currentNotifications = notificationManager.getActiveNotifications();
            }
            for (StatusBarNotification notification : currentNotifications) {


                if (notification.getId() == workingNotificationId) {

                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * With no user row, the session is reset. If live_track is anything other than "1", the method
     * returns without stopping anything, and a null punch-in time leaves the service as it is.
     * Inside working hours the service goes foreground unless the working notification is already
     * active; outside them it stops and the notification is cancelled.
     */
    public void manageForegroundService() {

        //get start and end time of current user from database
        Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select standard_punch_in_time," +
                "standard_punch_out_time, live_track   from user_detail");

        if (!userCursor.moveToFirst()) {
            // reset session if no record found for current day
            new PrefsManager(MyApplication.getInstance()).resetTodaySession();
            return;
        } else {
            // check live tracking is allowed for this user or not

            if (userCursor.getString(userCursor.getColumnIndex("live_track")) == null
                    || !userCursor.getString(userCursor.getColumnIndex("live_track")).equals("1")) {

                return;
            }

            // start or stop the service by working hours
            if (userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time")) != null) {
                try {
                    Date currentTime = Calendar.getInstance().getTime();
                    String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                            userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time"));

                    String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                            userCursor.getString(userCursor.getColumnIndex("standard_punch_out_time"));

                    Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
                    Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end);

                    if (currentTime.after(startTime) && currentTime.before(endTime)) {
                        // start tracking service

                        if (!isWorkingNotificationShown()) {

                            startForegroundNotification();
                        }
                    } else {
                        // stop tracking service
                        stopForeground(true);
                        stopSelf();
                        ((NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE))
                                .cancel(workingNotificationId);

                    }
                } catch (Exception startEx) {
                    startEx.printStackTrace();
                }
            }
        }
    }

    /**
     * On O and later the service is promoted to foreground with no working-hours check. Below O,
     * startForeground is never called: a plain notification is posted inside working hours, and
     * the service stops outside them. Nothing happens when the working notification is already
     * active.
     */
    public void startForegroundNotification() {
        //set up the notification

        Intent i = new Intent(MyApplication.getInstance(), CheckPermission.class);
        PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getInstance(), 0, i, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();


        // This channel id is used only by this builder.
        String channelId = "WorkingChannel";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getInstance(), channelId);
        mBuilder.setContentTitle(MyApplication.getInstance().getResources().getString(R.string.app_name));
        mBuilder.setContentText("Welcome in TimeKompas. Your work is ON");
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        mBuilder.setStyle(bigText);
        mBuilder.setContentIntent(contentIntent);

        final Notification notification = mBuilder.build();

        if (!isWorkingNotificationShown()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(workingNotificationId, notification);
            } else {

                //get start and end time of current user from database
                Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select standard_punch_in_time," +
                        "standard_punch_out_time, live_track   from user_detail");

                if (!userCursor.moveToFirst()) {
                    return;
                } else {
                    // check live tracking is allowed for this user or not

                    if (userCursor.getString(userCursor.getColumnIndex("live_track")) == null
                            || !userCursor.getString(userCursor.getColumnIndex("live_track")).equals("1")) {


                        return;
                    }

                    // show or cancel the working notification by working hours
                    if (userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time")) != null) {
                        try {
                            Date currentTime = Calendar.getInstance().getTime();
                            String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                                    userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time"));

                            String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                                    userCursor.getString(userCursor.getColumnIndex("standard_punch_out_time"));

                            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
                            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end);

                            if (currentTime.after(startTime) && currentTime.before(endTime)) {
                                // start tracking service

                                showWorkingNotification();

                            } else {
                                // stop tracking service
                                stopSelf();

                                ((NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE))
                                        .cancel(workingNotificationId);
                            }
                        } catch (Exception startEx) {
                        }
                    }
                }

            }
        }
    }


    /**
     * This is a started service only; binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * The service goes foreground as soon as it is created, before onStartCommand runs.
     */
    @Override
    public void onCreate() {
        // show foreground notification
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        preferences = getSharedPreferences("TravellingData",
                MODE_PRIVATE);


        // The shared location-check flag is set back to true whenever the service is destroyed or
        // its task is removed.
        DeviceStateHelper.locationCheckEnabled = true;

        try {
            // The receiver may not be registered, so unregistering can throw. The
            // catch keeps the rest of onDestroy running.
            unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //get start and end time of current user from database
        Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select live_track, live_track_distance," +
                "standard_punch_in_time, standard_punch_out_time from user_detail");

        try {
            //check live track enabled or not
            if (userCursor.moveToFirst() && userCursor.getString(userCursor.getColumnIndex("live_track")) != null
                    && userCursor.getString(userCursor.getColumnIndex("live_track")).equals("1")) {

                // restart or stop the service by working hours
                if (userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time")) != null) {

                    // Punch-in and punch-out are appended to today's date and must be "HH:mm:ss".
                    // A shift whose end is earlier than its start never counts as inside. A parse
                    // error drops into the empty catch, and then nothing is restarted or stopped.
                    Date currentTime = Calendar.getInstance().getTime();
                    String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                            userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time"));

                    String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                            userCursor.getString(userCursor.getColumnIndex("standard_punch_out_time"));

                    Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
                    Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end);

                    // Inside working hours the service is restarted by an alarm three seconds
                    // later: destroyed at 10:00:00 gives an RTC_WAKEUP alarm for 10:00:03. The
                    // PendingIntent always uses request code 0 and the same intent, so a newer
                    // alarm replaces an older pending one.
                    if (currentTime.after(startTime) && currentTime.before(endTime)) {

                        //Restart Service again in 3 sec interval
                        Intent broadcastIntent = new Intent(MyApplication.getInstance(), RestartServiceWhileKill.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, broadcastIntent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.add(Calendar.SECOND, 3);
                        alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

                    } else {
                        // stop tracking service
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {


        // keep the latest location
        lastLocation = newLocation;

        latitude = lastLocation.getLatitude();
        longitude = lastLocation.getLongitude();

        context.sendBroadcast(new Intent("location"));
        provider = newLocation.getProvider();

        // The flag is set before the database reads and cleared on the paths that send a location,
        // hold it back by the distance and time filter, reject a mock location, or return because
        // live tracking is off.
        if (!processingLocation) {

            if (lastLocation != null) {
                processingLocation = true;
            } else {
                return;
            }


            //get live track and distance from db
            Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance())
                    .runQuery("select live_track_accuracy, home_latitude, home_longitude, live_track, " +
                            "live_track_distance,home_track_distance from user_detail");

            //check live track enabled or not
            if (!userCursor.moveToFirst() || userCursor.getString(userCursor.getColumnIndex("live_track")) == null
                    || !userCursor.getString(userCursor.getColumnIndex("live_track")).equals("1")) {

                userCursor.close();
                processingLocation = false;
                return;

            }


            // Without todays_date the location is sent at once with distance "0.0", skipping the
            // distance and time tests.
            if (!new PrefsManager(MyApplication.getInstance()).getPreferences().contains("todays_date")) {
                processingLocation = false;
                userCursor.close();
                // save location in pref
                new PrefsManager(MyApplication.getInstance()).saveLastLocation(Double.valueOf(latitude),
                        Double.valueOf(longitude), new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                format(new Date()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                                format(new Date()));

                // send the first location of the day
                sendLocationData(String.valueOf(latitude), String.valueOf(longitude), newLocation.getProvider(),
                        String.valueOf(newLocation.getAccuracy()), "0.0");


                return;
            }

            // calculate direct distance of current location and last location
            double directDistance = calculateDistance(latitude, longitude);

            // 3 already meets the diffMinutes >= 3 test below, so without a "time" preference the
            // location is always sent. With a saved time of 10:00:00, a location at 10:03:00 is
            // sent whatever the distance. At 10:02:30 it must be more than liveDistance metres
            // away.
            long diffMinutes = 3;

            // if first in then we can not get time, so we are setting 3 here and start tracking
            if (new PrefsManager(MyApplication.getInstance()).getPreferences().contains("time")) {
                diffMinutes = minutesSinceLastUpdate();
            }

            Double liveDistance;

            if (userCursor.getString(userCursor.getColumnIndex("live_track_distance")) == null
                    || userCursor.getString(userCursor.getColumnIndex("live_track_distance")).equals("")) {
                // A null or empty live_track_distance falls back to 500 m. Any other non-numeric
                // text makes Double.valueOf throw, and nothing in this method catches it.
                liveDistance = 500.0;
            } else {
                liveDistance = Double.valueOf(
                        userCursor.getString(userCursor.getColumnIndex("live_track_distance")));
            }
            userCursor.close();

            // check distance is greator then the userCursor distance or not if yes then make entry in live tracking
            if (directDistance > liveDistance || diffMinutes >= 3) {

                // The location is saved before the mock check, so a mock location is saved as
                // well.
                new PrefsManager(MyApplication.getInstance()).saveLastLocation(latitude,
                        longitude, new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                format(new Date()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                                format(new Date()));

                // dont send updated location, because of it is a mock location
                if (isMockLocation()) {
                    // not be processing anymore
                    processingLocation = false;
                    DeviceStateHelper.locationCheckEnabled = true;
                    showFakeLocationError();
                } else {
                    processingLocation = false;
                    // save location in pref
                    new PrefsManager(MyApplication.getInstance()).saveLastLocation(Double.valueOf(latitude),
                            Double.valueOf(longitude), new SimpleDateFormat("yyyy-MM-dd", Locale.US).
                                    format(new Date()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
                                    format(new Date()));


                    // The distance goes out with at most two decimals, as produced by
                    // calculateDistance, e.g. "123.46".
                    sendLocationData(String.valueOf(latitude), String.valueOf(longitude), newLocation.getProvider(),
                            String.valueOf(newLocation.getAccuracy()), String.valueOf(directDistance));
                }
            } else {
                processingLocation = false;
            }
        }

    }


    @Override
    public void onProviderDisabled(String provider) {

        // check gps or network status
        updateGpsStatus();

        Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select live_track," +
                " standard_punch_in_time,standard_punch_out_time " +
                ", ifnull(live_track_accuracy,'100') as live_track_accuracy from user_detail");


        //check live track enabled or not
        if (!userCursor.moveToFirst() || userCursor.getString(userCursor.getColumnIndex("live_track")) == null
                || !userCursor.getString(userCursor.getColumnIndex("live_track")).equals("1")
                || userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time")) == null) {

            return;
        }

        try {
            Date currentTime = Calendar.getInstance().getTime();
            String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                    userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time"));

            String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                    userCursor.getString(userCursor.getColumnIndex("standard_punch_out_time"));

            Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
            Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end);

            // The settings notification is posted only inside working hours, and not again while
            // it is still active (M and later).
            if (currentTime.after(startTime) && currentTime.before(endTime)) {
                if (!isGpsNotificationShown()) {
                    showLocationSettingsNotification();
                }
            }
        } catch (Exception startEx) {

        }

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Any enabled provider, not only GPS, cancels the settings notification.
        if (isGpsNotificationShown()) {

            NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance()
                    .getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(gpsNotificationId);
        }

        // check gps or network status
        updateGpsStatus();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helper built here, not the service itself, is the object registered for location
        // updates, because only the Context constructor sets the context that updateLastLocation
        // and onLocationChanged use. Its constructor already calls updateLastLocation. This second
        // call uses the same listener, so LocationManager replaces the earlier request instead of
        // adding one.
        if (locationHelper != null && locationHelper.locationManager != null) {
            locationHelper.locationManager.removeUpdates(locationHelper);
        }
        GPSTracker gpsTracker = new GPSTracker(GPSTracker.this);
        gpsTracker.updateLastLocation();
        locationHelper = gpsTracker;

        // This runs before startForegroundNotification so that outside working hours the service
        // is stopped and the working notification cancelled first. startForegroundNotification
        // still executes afterwards in the same call.
        manageForegroundService();

        // show foreground notification
        startForegroundNotification();

        // START_STICKY asks the system to recreate the service after it is killed. The restart
        // delivers a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Applies the same restart rule as onDestroy when the app is removed from recent tasks.
        super.onTaskRemoved(rootIntent);
        preferences = getSharedPreferences("TravellingData",
                MODE_PRIVATE);


        DeviceStateHelper.locationCheckEnabled = true;

        //get start and end time of current user from database
        Cursor userCursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select live_track, live_track_distance," +
                "standard_punch_in_time, standard_punch_out_time from user_detail");

        try {
            //check live track enabled or not
            if (userCursor.moveToFirst() && userCursor.getString(userCursor.getColumnIndex("live_track")) != null
                    && userCursor.getString(userCursor.getColumnIndex("live_track")).equals("1")) {

                // restart or stop the service by working hours
                if (userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time")) != null) {

                    Date currentTime = Calendar.getInstance().getTime();
                    String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                            userCursor.getString(userCursor.getColumnIndex("standard_punch_in_time"));

                    String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " " +
                            userCursor.getString(userCursor.getColumnIndex("standard_punch_out_time"));

                    Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
                    Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(end);

                    if (currentTime.after(startTime) && currentTime.before(endTime)) {

                        //Restart Service again in 3 sec interval
                        Intent broadcastIntent = new Intent(MyApplication.getInstance(), RestartServiceWhileKill.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 0, broadcastIntent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.add(Calendar.SECOND, 3);
                        alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

                    } else {
                        // stop tracking service
                        stopForeground(true);
                        stopSelf();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * This function sync all offline live track record
     */
    public void syncOfflineRecords() {

        // fetch all records from offline_live_track_record table
        final Cursor cursor = new AttendanceDbHelper(MyApplication.getInstance()).runQuery("select accuracy, id, lat, lng , created_at, isGPSOrNetwork," +
                " direct_distance from offline_live_track_record where offline_live_track_record.upload_at=''  or  upload_at is null");


        // upload the first pending record
        if (cursor.moveToFirst()) {

            // Uploads one row per request. On a "true" status the row is deleted and the method
            // calls itself for the next row; any failure stops the chain and leaves the remaining
            // rows for the next call. The query has no ORDER BY, so rows go in whatever order
            // SQLite returns them.
            AttendanceApiTask gpsStatusTask = new AttendanceApiTask(MyApplication.getInstance(), 138) {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    JSONObject res = null;
                    if (response != null) {
                        try {
                            res = new JSONObject(response);
                            if (res.getString("status").equals("true")) {

                                // delete row from record table
                                new AttendanceDbHelper(MyApplication.getInstance()).
                                        deleteLiveTrackRecord(cursor.getString(cursor.getColumnIndex("id")));

                                // send next request to update next record
                                syncOfflineRecords();
                            }
                        } catch (Exception e) {
                        }

                    }
                    cursor.close();
                }
            };
            // Values are passed positionally: lat, lng, created_at, isGPSOrNetwork, accuracy,
            // direct_distance; emp_id is not among them. The row id is read from this same cursor
            // when the response arrives.
            gpsStatusTask.execute(cursor.getString(cursor.getColumnIndex("lat")), cursor.getString(cursor.getColumnIndex("lng")),
                    cursor.getString(cursor.getColumnIndex("created_at")), cursor.getString(cursor.getColumnIndex("isGPSOrNetwork"))
                    , cursor.getString(cursor.getColumnIndex("accuracy")), cursor.getString(cursor.getColumnIndex("direct_distance")));

        } else {
            cursor.close();
        }
    }

    /**
     * Function to check GPS is enabled or disabled
     *
     * @return GPS state (true or false)
     */
    public boolean isGpsEnabled() {

        final LocationManager manager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts. A device with network location alone reports false, so
        // updateGpsStatus records gpsStatus as false.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        }

        return true;

    }
}

package com.peltabex.office_attendance.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.fragments.ProfileFragment;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.java_classes.MovableFloatingActionButton;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import com.peltabex.office_attendance.model_classes.GPSTracker;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.thefinestartist.finestwebview.FinestWebView;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Drawer_Activity extends AppCompatActivity {
    /**
     * Holds the latest created instance in a static field.
     */
    static Drawer_Activity instance;
    public static String categoryId = "";
    public static String officeId = "";
    public static DrawerLayout drawerLayout;

    LinearLayout contentLayout, drawerMenuLayout;
    NestedScrollView bottomMenuScrollView;
    TextView dateText;
    TextView latitudeView, longitudeView;
    TextView titleText, subtitleText, detailText;
    TextView addressView;
    TextView attendanceCountView;
    Handler blinkHandler;
    MovableFloatingActionButton floatingButton, trackingFab;
    PrefsManager officeSettings;
    ActionBarDrawerToggle drawerToggle;
    private AlertDialog alertDialog;
    Toolbar toolbar;
    RotateAnimation rotateAnimation;
    DecimalFormat decimalFormat;
    ImageView photoView;
    Button actionButton;
    ImageButton menuButton;
    Animation fadeAnimation;
    Bitmap photoBitmap;
    boolean isFirstLoad = true;
    List<Address> addresses = new ArrayList<>();

    public static String tkcId = "", officeName = "", menuMode = "0";
    public static String empId = "";
    public static String isHeadOfficeAdmin = "";

    TextView addressText, accuracyText2;
    ImageView logoImage, profileImage;
    AttendanceDbHelper databaseHelper;
    public static String landmarkShow = "";

    /**
     * Refreshes the pending upload badge on each broadcast. It is unregistered in onPause.
     */
    BroadcastReceiver offlineCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineBadge();
        }
    };
    /**
     * Shows the city name carried in the "cityName" extra.
     */
    BroadcastReceiver cityNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addressText.setText("Current Location : " + intent.getStringExtra("cityName"));
        }
    };
    /**
     * The notification id cancelled when outside working hours.
     */
    int notificationId = 123456;
    String designationId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer);

        instance = this;

        // initializing database helper and views
        databaseHelper = new AttendanceDbHelper(this);
        initViews();

        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);
        toolbar.setTitleTextColor(Color.WHITE);

        // Crash reports go to DCIM/crashReports on external storage. The mkdirs result is not
        // checked.
        File sd = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/crashReports");
        if (!sd.exists()) {
            sd.mkdirs();
        }

        addressText =(TextView)findViewById(R.id.txtAddress);

        accuracyText2 = (TextView)findViewById(R.id.txtAccuracy);
        drawerMenuLayout = (LinearLayout)findViewById(R.id.drawer_online);
        bottomMenuScrollView = (NestedScrollView)findViewById(R.id.MainMenuOnline);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String dateStr = dateFormat.format(new Date());
        dateText.setText(dateStr);

        contentLayout = (LinearLayout)findViewById(R.id.lnrForDashBoard);

        startService(new Intent(this, ServiceToGetJustLatLng.class));

        // starts or stops background location tracking
        if (isWithinWorkingHours()) {
            // From API 26 a service started from the background must be a foreground service. It
            // has to call startForeground soon after starting.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, GPSTracker.class));
            } else {
                startService(new Intent(this, GPSTracker.class));
            }
            trackingFab.setVisibility(View.VISIBLE);
        } else {
            // Outside working hours the tracking notification and all others are cleared, the
            // tracking button is hidden and the tracker service is stopped.
            if (isNotificationActive()) {
                NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
            try {
                ((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

            } catch (Exception e) {
                e.printStackTrace();
            }

            trackingFab.setVisibility(View.GONE);
            stopService(new Intent(this, GPSTracker.class));
        }

        // Adds up the rows still waiting for upload (empty in_upload_date) across the three
        // attendance tables. For example 2 selfie + 0 group + 1 colleague rows gives "3". Empty
        // tables each count 0, so the sum is "0".
        String attendanceCountQuery = "select sum(t1.value1) as attendanceCount from (select  count(id) as value1  from selfi_attendance_table where in_upload_date = '' union all   select count(id) as value1 from group_photo_attendance_final where in_upload_date = '' union all  select count(id) as value1 from colligue_attendance_table where in_upload_date = '') as t1 ";
        // onCreate runs on the UI thread, so runOnUiThread runs each runnable below at once. That
        // means cursor c is still readable inside them.
        final Cursor c = new AttendanceDbHelper(this).runQuery(attendanceCountQuery);
        if (c.moveToFirst()) {
            // The total is compared as the text "0". Any other value starts the upload service and
            // shows the badge.
            if (!c.getString(c.getColumnIndex("attendanceCount")).equals("0")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
                        startBlinking();
                        attendanceCountView.setVisibility(View.VISIBLE);
                        attendanceCountView.setText(c.getString(c.getColumnIndex("attendanceCount")));
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
                            // Stops the badge blinking. Exceptions are swallowed so the badge
                            // still hides below.
                            blinkHandler.removeCallbacks(null);
                            blinkHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                        }
                        attendanceCountView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            attendanceCountView.setVisibility(View.GONE);
            stopService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
        }

        Cursor cursor = null;
        try {
            String query = "select ofc_landmark_show,designation_id, ifnull(office_license_type,'') as office_license_type from user_detail";
            cursor = databaseHelper.runQuery(query);
            if (cursor.moveToFirst()){
                // Stored in a public static field, so it outlives this activity instance and keeps
                // the last value read.
                landmarkShow = cursor.getString(cursor.getColumnIndex("ofc_landmark_show"));
                if(cursor.getString(cursor.getColumnIndex("designation_id")).equals("1") && cursor.getString(cursor.getColumnIndex("office_license_type")).equals("1")){
                    menuButton.setVisibility(View.GONE);
                } else {
                menuButton.setVisibility(View.GONE);
                }
            }

        } catch (Exception s) {
            // Rethrowing lets the failure end onCreate, but the finally block still closes the
            // cursor first.
            throw s;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boundAnimation(menuButton);
                // After the bounce starts, the worker thread waits 500 ms and then posts back to
                // the UI thread. Fragment transactions and views may only be touched there.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.a();
                                        fragmentTransaction.a(R.anim.enter_from_left, R.anim.enter_from_right);
                                        fragmentTransaction.b(R.id.drawer_layout, new ProfileFragment());
                                        fragmentTransaction.a((String) null).c();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                });
                thread.start();
            }
        });

        // The subscription dialog shows only when the subscription is inactive and the stored
        // primary value is "1".
        if (!isSubscriptionActive()) {
            PrefsManager settings = new PrefsManager(Drawer_Activity.this);
            String allowPaidSubscription = settings.getPrimaryValue();
            if (allowPaidSubscription.equals("1")) {
                alertDialog = createSubscriptionDialog();
                alertDialog.show();
            }
        }

        fetchLicenceType();

            DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
            // Offline data is synced only while a network is available.
            if (deviceStateHelper.isNetworkAvailable()) {
                new OfflineSyncTask().execute(new String[0]);
            }

        // Tapping the profile image starts the location service and fades the image.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocationService();
                profileImage.startAnimation(fadeAnimation);
            }
        });

        // click listeners set
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boundAnimation(logoImage);
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (hasLocation()) {

                                            DeviceStateHelper d1 = new DeviceStateHelper();
                                            if (d1.isNetworkAvailable()) {

                                                // Stays 0.0,0.0 when the user row has no latitude,
                                                // so the destination becomes "0.0,0.0".
                                                Double dest1 = 0.0;
                                                Double dest2 = 0.0;

                                                Cursor cursor1 = databaseHelper.runQuery("select " +
                                                        "ifnull(user_detail.lat,'') as lat, " +
                                                        "ifnull(user_detail.lng,'') as lng " +
                                                        "from user_detail limit 1");
                                                if (cursor1.moveToFirst()) {
                                                    // Only lat is checked for empty. If lat is set and
                                                    // lng is empty, parsing lng throws and the catch
                                                    // below drops the click without a message.
                                                    if(!cursor1.getString(cursor1.getColumnIndex("lat")).equals("")){
                                                        dest1 = Double.valueOf(cursor1.getString(cursor1.getColumnIndex("lat")));
                                                        dest2 = Double.valueOf(cursor1.getString(cursor1.getColumnIndex("lng")));
                                                    }

                                                }

                                                String source = latitudeView.getText().toString().trim() + "," + longitudeView.getText().toString().trim();
                                                // Double concatenation gives text like "12.5,77.25".
                                                // Source is the text shown in the two coordinate
                                                // views, trimmed.
                                                String dest = dest1 + "," + dest2;

                                                String url = "http://maps.google.com/maps?saddr=" + source + "&daddr=" + dest;
                                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                                // Limits the intent to the maps app package. If that
                                                // app is absent, startActivity throws and the catch
                                                // below ignores the tap.
                                                intent.setPackage("com.google.android.apps.maps");
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Location not available", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }
                    }
                });
                thread.start();
            }
        });

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Checks run in this order: network time on, GPS on, a fix present. Then, after
                // the delay, the mock location setting, mock apps, and camera permission.
                DeviceTimeSettings d1 = new DeviceTimeSettings(Drawer_Activity.this);
                if (d1.isAutoTimeEnabled()) {
                    if (!isGpsEnabled()) {
                        GPSTrackerJustForLatLong obj = new GPSTrackerJustForLatLong(Drawer_Activity.this);
                        obj.showSettingsAlert();
                    } else {
                        if (hasLocation() == true) {

                            boundAnimation(v);
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    boolean isMockLocationOn = new GPSTrackerJustForLatLong(Drawer_Activity.this).isMockLocation();
                                                    if (isMockLocationOn) {
                                                        Toast.makeText(Drawer_Activity.this, getResources().getString(R.string.fake_location_error), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        boolean has = hasMockLocationApp(Drawer_Activity.this);
                                                        if (!has) {

                                                            // Camera needs a runtime grant only from API 23.
                                                            // Below that it is granted at install, so submission
                                                            // goes straight ahead.
                                                            if (Build.VERSION.SDK_INT >= 23) {
                                                                if (androidx.core.content.a_2.b(Drawer_Activity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                                    requestCameraPermission();
                                                                } else {
                                                                    checkLocationThenSubmit("main");
                                                                }
                                                            } else {
                                                                checkLocationThenSubmit("main");
                                                            }
                                                        } else {
                                                            Toast.makeText(Drawer_Activity.this, getResources().getString(R.string.fake_location_error), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        });
                                    } catch (Exception ignored) {

                                    }
                                }
                            });

                            thread.start();
                        } else {
                            Toast.makeText(Drawer_Activity.this, "Please wait till getting your location", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(Drawer_Activity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the floating button, but without the network time check and the camera
        // permission check.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!isGpsEnabled()) {
                    GPSTrackerJustForLatLong obj = new GPSTrackerJustForLatLong(Drawer_Activity.this);
                    obj.showSettingsAlert();
                } else {

                    if (hasLocation() == true) {
                        boundAnimation(v);
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                boolean isMockLocationOn = new GPSTrackerJustForLatLong(Drawer_Activity.this).isMockLocation();
                                                if (isMockLocationOn) {
                                                    Toast.makeText(Drawer_Activity.this, getResources().getString(R.string.fake_location_error), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    boolean has = hasMockLocationApp(Drawer_Activity.this);
                                                    if (!has) {
                                                        checkLocationThenSubmit("main");
                                                    } else {
                                                        Toast.makeText(Drawer_Activity.this, getResources().getString(R.string.fake_location_error), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        thread.start();
                    } else {
                        Toast.makeText(Drawer_Activity.this, "Please wait till getting your location", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        loadTodayAttendance();

        try {
            String designationQuery = "select designation_id from user_detail";
            Cursor cursor2 = databaseHelper.runQuery(designationQuery);
            if (cursor2.moveToFirst()) {
                String companyService = cursor2.getString(cursor2.getColumnIndex("designation_id"));
                // contains matches any id with the digit 1, such as "1", "10" or "21", not only
                // "1".
                if (companyService.contains("1")) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception ignored) {
        }

        // Opens profile editing.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Drawer_Activity.this, UpdateProfile.class);
                startActivity(i);
            }
        });

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local string holds a query and hides the static tkcId inside this listener.
                String tkcId = "select tkcid, ofc_name from user_detail";
                Cursor cursor2 = databaseHelper.runQuery(tkcId);
                if (cursor2.moveToFirst()) {
                    String tkcIdFinal = cursor2.getString(cursor2.getColumnIndex("tkcid"));
                    String ofcName = cursor2.getString(cursor2.getColumnIndex("ofc_name"));
                    String timeKompas = "Selfie Based Attendance And Payroll System/Work Force Management \n (Website : " + getResources().getString(R.string.website) + ") \n\n";
                    String msg = timeKompas + " Your Time Kompas Id is " + tkcIdFinal + " of "+ofcName + " Please use this to register your self https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/text");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Time Kompas Id");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                }
            }
        });

        /***drawer opening and closures*/
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                try {
                    if (rotateAnimation != null){
                        rotateAnimation.cancel();
                        rotateAnimation.reset();
                        profileImage.clearAnimation();
                    }
                } catch (Exception ignored) {
                }
                // The home item toggles the left drawer. Returning false lets the activity's own
                // menu handling run as well.
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (drawerLayout.g(Gravity.LEFT)) {
                        drawerLayout.f(Gravity.LEFT);
                    } else {
                        drawerLayout.e(Gravity.LEFT);
                    }
                }
                return false;
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Syncs the toggle icon with the drawer state. It is repeated in onPostCreate after state
        // restore.
        drawerToggle.syncState();

        setupDrawerItems();

        // Up to nine fraction digits and no trailing zeros. For example 12.34 prints "12.34" and
        // 77.123456789123 prints "77.123456789".
        decimalFormat = new DecimalFormat("###.#########");

        // Opens the configured web page in an in-app browser.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FinestWebView.Builder(Drawer_Activity.this).a(getResources().getString(R.string.time_kompas)).b(getResources().getString(R.string.time_kompas_url));
            }
        });

        try {
            // Fills the public static fields other screens read. With no user row they keep their
            // previous values, which are "" on a fresh process.
            String ofcId = "select ofc_name, plan_status,tkcid,is_head_ofc_admin,emp_id,office_id,user_id,designation_id,ofc_category_id from user_detail";
            Cursor cursor_designation = databaseHelper.runQuery(ofcId);
            if (cursor_designation.moveToFirst()) {
                empId = cursor_designation.getString(cursor_designation.getColumnIndex("emp_id"));
                officeId = cursor_designation.getString(cursor_designation.getColumnIndex("office_id"));
                designationId = cursor_designation.getString(cursor_designation.getColumnIndex("designation_id"));
                categoryId = cursor_designation.getString(cursor_designation.getColumnIndex("ofc_category_id"));
                isHeadOfficeAdmin = cursor_designation.getString(cursor_designation.getColumnIndex("is_head_ofc_admin"));
                tkcId = cursor_designation.getString(cursor_designation.getColumnIndex("tkcid"));
                officeName = cursor_designation.getString(cursor_designation.getColumnIndex("ofc_name"));
                menuMode = cursor_designation.getString(cursor_designation.getColumnIndex("plan_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        officeSettings = new PrefsManager(Drawer_Activity.this);
        // "ofc_id" loads office menus and "ofc_cat_id" loads category menus. Any other value loads
        // neither.
        String catForMenu = officeSettings.getMenuCategoryType();

        if (catForMenu.equals("ofc_id")) {
            loadOfficeWiseMenus();
        } else if (catForMenu.equals("ofc_cat_id")) {
            loadMenus();
        }

        // The expiry notice is fetched at most once per day. A row created with today's yyyy-MM-dd
        // date skips the network call.
        Cursor cur = databaseHelper.runQuery("select  * from Plan_Expire_Notification where created_date='" + (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "'"));
        if (!cur.moveToFirst()) {
            DeviceStateHelper helper = new DeviceStateHelper();
            if (helper.isNetworkAvailable()) {
                fetchPlanExpiryNotifications();
            } else {
                Toast.makeText(this, "Internet Not Available", Toast.LENGTH_SHORT).show();
            }
        }

            checkSubscription();

        fetchOfferPoster();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending blink callback so none runs after destroy.
        try{
            blinkHandler.removeCallbacks(null);
            blinkHandler.removeCallbacksAndMessages(null);
        } catch (Exception e){}
        // unregisterReceiver throws for a receiver that is not registered. Each call has its own
        // try so one failure does not skip the rest.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(statusReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(cityNameReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first. A true result means the item is fully handled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.notification) {
            Intent i = new Intent(Drawer_Activity.this, MyNotifications.class);
            startActivity(i);
        } else if (item.getItemId() == R.id.rate_app) {
            rateApp();
        } else if (item.getItemId() == R.id.share_app) {
            shareApp();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver is unregistered in its own try, because one already unregistered would
        // throw.
        try {
            if (refreshReceiver != null)
                unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        try {
            if (offlineCountReceiver != null)
                unregisterReceiver(offlineCountReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the drawer indicator matches a drawer reopened from saved
        // state.
        drawerToggle.syncState();
    }

}

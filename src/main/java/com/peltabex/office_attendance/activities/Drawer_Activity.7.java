package com.peltabex.office_attendance.activities;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.MovableFloatingActionButton;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.LocationItem;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class Drawer_Activity extends AppCompatActivity {
    ImageButton menuButton;
    Toolbar toolbar;
    LinearLayout contentLayout;
    ImageView profileImage,logoImage;
    TextView titleText, timeText, dateView, addressView, averageView;

    public static DrawerLayout drawerLayout;
    ArrayList<LocationItem> drawerMenuItems;
    ArrayList<LocationItem> dashboardMenuItems;
    ArrayList<LocationItem> bottomMenuItems;
    MovableFloatingActionButton floatingButton;
    ActionBarDrawerToggle drawerToggle;
    Button actionButton;
    Animation fadeAnimation;
    public static String menuMode="0";
    public static String landmarkShow="";
    JSONArray menuJsonArray;
    JSONObject menuJsonObject;
    AttendanceDbHelper databaseHelper;
    boolean isFirstTime = true;
    boolean isLocationReady = false;
    public static  String reportText = "";

    String designationId="";
    String walkId = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 101 is treated as the camera permission: a grant continues straight into
        // the "main" submit, and a denial or an empty result shows the camera permission dialog.
        if(requestCode == 101){
            // Checking whether user granted the permission or not.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                checkLocationThenSubmit("main");
            }else{
                showCameraPermissionDialog("Camera");
            }
        }
    }
    /**
     * The id that isNotificationActive looks for among the status bar notifications.
     */
    int notificationId = 123456;
    @Override
    protected void onResume() {
        super.onResume();
        startLocationService();
        menuButton.setClickable(true);
        actionButton.setClickable(true);
        floatingButton.setClickable(true);
        logoImage.setClickable(true);
        registerReceiver(locationUpdateReceiver, new IntentFilter("Update_Location_API"));
        registerReceiver(proButtonReceiver, new IntentFilter("visible_gone_pro_button")   );
        registerReceiver(cityNameReceiver, new IntentFilter("city_name"));
        // The settings prompt appears only when the tracker reports that no location can be
        // obtained.
        if(!new GPSTrackerJustForLatLong(Drawer_Activity.this).canGetLocation()) new GPSTrackerJustForLatLong(Drawer_Activity.this).showSettingsAlert();
        // Offline records are synced only while a network is available. Otherwise they wait for a
        // later resume.
        if (new DeviceStateHelper().isNetworkAvailable())
            new OfflineSyncTask().execute();
        updateLocationDisplay();
        loadTodayAttendance();

        // Registered after loadTodayAttendance, so only count changes broadcast from here on
        // refresh the badge.
        registerReceiver(offlineCountReceiver, new IntentFilter("UpdateOfflineAttendanceCount"));
    }
    BroadcastReceiver offlineCountReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineBadge();
        }
    };

    public void showLogoutDialog(){
        final com.d.a.a.a.c_2 dialog = com.d.a.a.a.c_2.a(this);
        dialog.a(com.d.a.a.a.b_2.RotateBottom).a("Logout").a(Color.WHITE).b("Do you want to logout ?")
                .c(getResources().getColor(R.color.colorAccentTrans)).c("OK").d("CANCEL").b(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).a(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing user_detail removes the rows that getCurrentUserId and shareApp read.
                // finishAffinity then closes every activity in this task, so back navigation
                // cannot return to the logged-in screens.
                databaseHelper.clearTable("user_detail");
                Toast.makeText(Drawer_Activity.this,"You have successfully logout",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Drawer_Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
                finishAffinity();
            }
        }).b(false).show();
    }

    /**
     * Shares the share_msg stored for the user. Nothing happens when user_detail has no row, and
     * any failure is swallowed without a message.
     */
    public void shareApp()
    {
        try {
            Cursor userCursor = databaseHelper.runQuery("select share_msg from user_detail");
            if(userCursor.moveToFirst()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/text");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, userCursor.getString(userCursor.getColumnIndex("share_msg")));
                startActivity(Intent.createChooser(shareIntent, "Share Via..."));
            }
        } catch (Exception e) {}
    }

    public boolean isFaceDetectorAvailable() {
        com.google.android.gms.vision.a.c_2.a_2 builder = new com.google.android.gms.vision.a.c_2.a_2(this);
        builder.a(true);
        builder.a(1);
        builder.c(1);
        com.google.android.gms.vision.a.c_2 mDetector = builder.a();
        return mDetector.b();
    }

    /**
     * Reads the user_id of the user_detail row with the highest id. Returns "" when the table is
     * empty or the query throws, so callers must treat "" as no logged-in user.
     */
    public String getCurrentUserId(){
        try{
            Cursor userCursor = databaseHelper.runQuery("select user_detail.user_id from user_detail where user_detail.id  = (select max(id) from user_detail)");
            if(userCursor.moveToFirst())
                return userCursor.getString(userCursor.getColumnIndex("user_id"));
        }catch(Exception e){
            return "";
        }
        return "";
    }
    /**
     * Checks run in this order: GPS enabled, a location already obtained, then mock-location
     * checks after a short delay. Only when all of them pass is the "collegue" submit started.
     */
    public void show_collegue_attendance(View v){
        if(isGpsEnabled()){
            if(hasLocation()){
                boundAnimation(v);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 500 ms sleep runs on a worker thread so the UI thread is not
                            // blocked while the animation started above plays. The checks then hop
                            // back to the UI thread because they show toasts.
                            Thread.sleep(500);
                            Drawer_Activity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try{
                                        // Both a mocked current fix and an installed mock-location
                                        // app are rejected with the same message.
                                        if(new GPSTrackerJustForLatLong(Drawer_Activity.this).isMockLocation()){
                                            Toast.makeText(Drawer_Activity.this,getResources().getString(R.string.fake_location_error),Toast.LENGTH_SHORT).show();
                                        }else{
                                            if(hasMockLocationApp(Drawer_Activity.this)){
                                                Toast.makeText(Drawer_Activity.this,getResources().getString(R.string.fake_location_error),Toast.LENGTH_SHORT).show();
                                            }else{
                                                checkLocationThenSubmit("collegue");
                                            }
                                        }
                                    }catch (Exception e){}
                                }
                            });
                        }catch (Exception e){

                        }
                    }
                });
                t.start();


            }else{
                Toast.makeText(Drawer_Activity.this,"Please wait till getting your location",Toast.LENGTH_SHORT).show();
            }

        }else{
            new GPSTrackerJustForLatLong(Drawer_Activity.this).showSettingsAlert();
        }
    }
    /**
     * Returns false when a notification with notificationId is currently shown, and true
     * otherwise. Below API 23 (M) the active list cannot be queried, so the array stays empty and
     * the result is always true.
     */
    public boolean isNotificationActive(){
        boolean notify = true;
        NotificationManager notificationManager =
                (NotificationManager)MyApplication.getInstance().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = new StatusBarNotification[0];
        // getActiveNotifications only exists from API 23.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activeNotifications = notificationManager.getActiveNotifications();
        }
        for(StatusBarNotification statusBarNotification : activeNotifications){
            if(statusBarNotification.getId() == notificationId){
                notify = false;
                break;
            }
        }
        return notify;
    }

    BroadcastReceiver cityNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the "cityName" extra is absent, string concatenation shows the text "null".
            String cityName = intent.getStringExtra("cityName");
            addressText.setText("Current Location : "+cityName);
        }
    };

    /**
     * Builds the drawer, dashboard and bottom menus from menu_generator, in menu_order. Each row
     * is first copied into a JSON object keyed by column name, with SQL NULL stored as "".
     */
    public void loadMenus(){
        Cursor menuCursor = null;
        try{
            menuCursor = databaseHelper.runQuery("Select id as menu_id,menu_name,menu_type,user_type,ofc_category_id,icon_name,menu_bg_color,redirect_page from menu_generator order by menu_order");
            if(menuCursor.getCount()>0){
                menuJsonArray = new JSONArray();
                menuJsonObject= new JSONObject();
                menuCursor.moveToFirst();
                while(!menuCursor.isAfterLast()){
                    int numColumns = menuCursor.getColumnCount();
                    JSONObject menuJsonItem = new JSONObject();
                    for (int i = 0; i < numColumns; i++) {
                        if(menuCursor.getColumnName(i)!=null){
                            try {
                                if(menuCursor.getString(i)!=null){
                                    Log.d("TAG_NAME",  menuCursor.getString(i));
                                    menuJsonItem.put(menuCursor.getColumnName(i), menuCursor.getString(i));
                                }else{
                                    menuJsonItem.put(menuCursor.getColumnName(i), "");
                                }
                            } catch (Exception e) {
                                Log.d("TAG_NAME", e.getMessage());
                            }
                        }
                    }
                    menuJsonArray.put(menuJsonItem);
                    menuCursor.moveToNext();
                }
            }
        }finally{
            if(menuCursor != null){
                menuCursor.close();
            }
        }
        try{
            if(menuJsonArray.length()>0){
                drawerMenuItems = new ArrayList<>();
                dashboardMenuItems = new ArrayList<>();
                bottomMenuItems = new ArrayList<>();
                for(int i = 0;i<menuJsonArray.length();i++){
                    JSONObject efObject = menuJsonArray.getJSONObject(i);
                    // A row is used only when designationId equals one of the comma-separated
                    // user_type values. Its menu_type list then decides which menus it joins, so
                    // one row can appear in several menus. For example, user_type "3,5" with
                    // designationId "5" and menu_type "1,3" puts the item in both the drawer and
                    // the bottom menu. If a designation is listed twice in user_type, the item is
                    // added twice.
                    String[] userTypeArray = efObject.getString("user_type").split(",");
                    if(userTypeArray.length>0){
                        for(int userTypeIterator = 0;userTypeIterator < userTypeArray.length;userTypeIterator++){
                            if(designationId.equals(userTypeArray[userTypeIterator])){
                                String[] menuTypeArray = efObject.getString("menu_type").split(",");
                                if(menuTypeArray.length>0){
                                    for(int menuTypeIterator = 0;menuTypeIterator < menuTypeArray.length;menuTypeIterator++){
                                        // Menu type "1" is drawer, "2" is dashboard and "3" is
                                        // bottom. Any other value is ignored.
                                        if(menuTypeArray[menuTypeIterator].equals("1")){
                                            if(menuMode.equals("1")){
                                                drawerMenuItems.add(new LocationItem(efObject.getString("menu_name"),efObject.getString("menu_id"),efObject.getString("redirect_page"),menuTypeArray[menuTypeIterator],efObject.getString("icon_name"),efObject.getString("ofc_category_id")));
                                            }else {
                                                // Menus 39 and 40 stay out of the drawer unless
                                                // menuMode is "1".
                                                if (efObject.getString("menu_id").equals("39") || efObject.getString("menu_id").equals("40")) {
                                                    // Do nothing
                                                } else {
                                                    drawerMenuItems.add(new LocationItem(efObject.getString("menu_name"), efObject.getString("menu_id"), efObject.getString("redirect_page"), menuTypeArray[menuTypeIterator], efObject.getString("icon_name"), efObject.getString("ofc_category_id")));
                                                }
                                            }
                                        }else if(menuTypeArray[menuTypeIterator].equals("2")){
                                            dashboardMenuItems.add(new LocationItem(efObject.getString("menu_name"),efObject.getString("menu_id"),efObject.getString("redirect_page"),menuTypeArray[menuTypeIterator],efObject.getString("icon_name"),efObject.getString("ofc_category_id")));
                                        }else if(menuTypeArray[menuTypeIterator].equals("3")){
                                            // Menu 23 joins the bottom menu only when landmarkShow
                                            // is "1".
                                            if(efObject.getString("menu_id").equals("23")){
                                                if(landmarkShow.equals("1")){
                                                    bottomMenuItems.add(new LocationItem(efObject.getString("menu_name"),efObject.getString("menu_id"),efObject.getString("redirect_page"),menuTypeArray[menuTypeIterator],efObject.getString("icon_name"),efObject.getString("ofc_category_id")));
                                                }
                                            }else{
                                                bottomMenuItems.add(new LocationItem(efObject.getString("menu_name"),efObject.getString("menu_id"),efObject.getString("redirect_page"),menuTypeArray[menuTypeIterator],efObject.getString("icon_name"),efObject.getString("ofc_category_id")));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs only after all three lists have been rebuilt from scratch. Any exception
                // while building skips this call.
                setupMenus();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void loadOfficeWiseMenus(){
        Cursor menuCursor = null;
        try{
            try{
                // Each row holds comma-separated lists for the three menus, paired by position:
                // entry p of bottom_menu_id goes with entry p of bottom_menu_name,
                // bottom_redirect_page and bottom_icon_name.
                menuCursor = databaseHelper.runQuery("Select drawer_menu_id,drawer_menu_name,drawer_menu_bg_color,drawer_redirect_page,drawer_icon_name,dashboard_menu_id,dashboard_menu_name,dashboard_menu_bg_color,dashboard_redirect_page,dashboard_icon_name,bottom_menu_id,bottom_menu_name,bottom_menu_bg_color,bottom_redirect_page,bottom_icon_name from menu_generator_office_wise");
                if(menuCursor.getCount()>0){
                    menuJsonArray = new JSONArray();
                    menuJsonObject= new JSONObject();
                    menuCursor.moveToFirst();
                    while(!menuCursor.isAfterLast()){
                        int numColumns = menuCursor.getColumnCount();
                        JSONObject efObject = new JSONObject();
                        for (int i = 0; i < numColumns; i++) {
                            if(menuCursor.getColumnName(i)!=null){
                                try {
                                    if(menuCursor.getString(i)!=null){
                                        Log.d("TAG_NAME",  menuCursor.getString(i));
                                        efObject.put(menuCursor.getColumnName(i), menuCursor.getString(i));
                                    }else{
                                        efObject.put(menuCursor.getColumnName(i), "");
                                    }
                                } catch (Exception e) {
                                    Log.d("TAG_NAME", e.getMessage());
                                }
                            }
                        }
                        menuJsonArray.put(efObject);
                        menuCursor.moveToNext();
                    }
                }
            }
            finally{
                // The cursor is closed here, before the menu lists are built from the JSON copy.
                if(menuCursor != null)
                    menuCursor.close();
            }
            if(menuJsonArray.length()>0){
                drawerMenuItems = new ArrayList<>();
                dashboardMenuItems = new ArrayList<>();
                bottomMenuItems = new ArrayList<>();
                for(int i = 0;i<menuJsonArray.length();i++){
                    JSONObject efObject = menuJsonArray.getJSONObject(i);
                    // String.split drops trailing empty entries. For example, "a,b,".split(",")
                    // gives two elements, not three. The name, redirect and icon lists must have
                    // at least as many entries as the id list. A shorter one throws inside the
                    // loop, the outer catch takes over, and setupMenus is not reached.
                    String[] bottomMenuIdArray = efObject.getString("bottom_menu_id").split(",");
                    String[] bottomMenuNameArray = efObject.getString("bottom_menu_name").split(",");
                    String[] bottomRedirectArray = efObject.getString("bottom_redirect_page").split(",");
                    String[] bottomMenuIconArray = efObject.getString("bottom_icon_name").split(",");
                    if(bottomMenuIdArray.length>0){
                        for(int p = 0;p < bottomMenuIdArray.length;p++){

                            // Empty entries become "". Items built here get no category id, and
                            // their menu type is fixed by the column they came from: "3" for
                            // bottom, "2" for dashboard and "1" for drawer.
                            String redirectValue="";
                            if(bottomRedirectArray[p].equals("") || TextUtils.isEmpty(bottomRedirectArray[p]) || bottomRedirectArray[p] == null){
                                redirectValue = "";
                            }else{
                                redirectValue = bottomRedirectArray[p];
                            }
                            String iconValue="";
                            if(bottomMenuIconArray[p].equals("") || TextUtils.isEmpty(bottomMenuIconArray[p]) || bottomMenuIconArray[p] == null){
                                iconValue = "";
                            }else{
                                iconValue = bottomMenuIconArray[p];
                            }
                            // Bottom menu 23 is shown only when landmarkShow is "1".
                            if(bottomMenuIdArray[p].equals("23")){
                                if(landmarkShow.equals("1")){
                                    bottomMenuItems.add(new LocationItem(bottomMenuNameArray[p],bottomMenuIdArray[p],redirectValue,"3",iconValue,""));
                                }
                            }else{
                                bottomMenuItems.add(new LocationItem(bottomMenuNameArray[p],bottomMenuIdArray[p],redirectValue,"3",iconValue,""));
                            }
                        }
                    }

                    String[] dashboardMenuIdArray = efObject.getString("dashboard_menu_id").split(",");
                    String[] dashboardMenuNameArray = efObject.getString("dashboard_menu_name").split(",");
                    String[] dashboardRedirectArray = efObject.getString("dashboard_redirect_page").split(",");
                    String[] dashboardMenuIconArray = efObject.getString("dashboard_icon_name").split(",");
                    if(dashboardMenuIdArray.length>0){
                        for(int j = 0;j < dashboardMenuIdArray.length;j++){
                            String redirectValue="";
                            if(dashboardRedirectArray[j].equals("") || TextUtils.isEmpty(dashboardRedirectArray[j]) || dashboardRedirectArray[j] == null){
                                redirectValue = "";
                            }else{
                                redirectValue = dashboardRedirectArray[j];
                            }
                            String iconValue="";
                            if(dashboardMenuIconArray[j].equals("") || TextUtils.isEmpty(dashboardMenuIconArray[j]) || dashboardMenuIconArray[j] == null){
                                iconValue = "";
                            }else{
                                iconValue = dashboardMenuIconArray[j];
                            }

                            // Dashboard entries are added without any id filter.
                            dashboardMenuItems.add(new LocationItem(dashboardMenuNameArray[j],dashboardMenuIdArray[j],redirectValue,"2",iconValue,""));
                        }
                    }
                    String[] drawerMenuIdArray = efObject.getString("drawer_menu_id").split(",");
                    String[] drawerMenuNameArray = efObject.getString("drawer_menu_name").split(",");
                    String[] drawerRedirectArray = efObject.getString("drawer_redirect_page").split(",");
                    String[] drawerMenuIconArray = efObject.getString("drawer_icon_name").split(",");
                    if(drawerMenuIdArray.length>0){
                        for(int k = 0;k < drawerMenuIdArray.length;k++){
                            String redirectValue="";
                            if(drawerRedirectArray[k].equals("") || TextUtils.isEmpty(drawerRedirectArray[k]) || drawerRedirectArray[k] == null){
                                redirectValue = "";
                            }else{
                                redirectValue = drawerRedirectArray[k];
                            }
                            String iconValue="";
                            if(drawerMenuIconArray[k].equals("") || TextUtils.isEmpty(drawerMenuIconArray[k]) || drawerMenuIconArray[k] == null){
                                iconValue = "";
                            }else{
                                iconValue = drawerMenuIconArray[k];
                            }
                            // Drawer menus 39 and 40 are shown only when menuMode is "1". Every
                            // other id is always added.
                            if(menuMode.equals("1")){
                                drawerMenuItems.add(new LocationItem(drawerMenuNameArray[k],drawerMenuIdArray[k],redirectValue,"1",iconValue,""));
                            }else {
                                if (drawerMenuIdArray[k].equals("39") || drawerMenuIdArray[k].equals("40")) {
                                    // Do nothing
                                } else {
                                    drawerMenuItems.add(new LocationItem(drawerMenuNameArray[k], drawerMenuIdArray[k], redirectValue, "1", iconValue, ""));
                                }
                            }
                        }
                    }
                }
                setupMenus();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}

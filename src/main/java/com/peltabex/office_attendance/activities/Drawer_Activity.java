package com.peltabex.office_attendance.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.a.a.a.o;
import com.a.a.a.p;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DrawerMenuAdapter;
import com.peltabex.office_attendance.adapters.MainMenuAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.GeocoderHelper;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.ImageProcessor;
import com.peltabex.office_attendance.java_classes.MovableFloatingActionButton;
import com.peltabex.office_attendance.model_classes.LocationItem;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.peltabex.office_attendance.model_classes.AttendanceItem;
import com.squareup.picasso.t;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drawer_Activity extends e_2 {
    // Opens the PDF returned by the server for the chosen month and year
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            // monthOfYear comes from DatePicker zero-based and is sent unchanged, so March is sent
            // as "2". dayOfMonth is not used, and only month and year reach the task.
            new AttendanceApiTask(Drawer_Activity.this, 107) {
                @Override
                protected void onPostExecute2(String result) {
                    super.onPostExecute2(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // A null response still closes the progress dialog but shows nothing.
                    if (response != null) {
                        try {
                            // The server must send "status" as the string "true". A missing
                            // "status", "url" or "msg" key throws JSONException, which is only
                            // printed, so the user sees no message.
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("true")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(object.getString("url")), "application/pdf");
                                startActivity(intent);
                            } else {
                                Toast.makeText(Drawer_Activity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(String.valueOf(monthOfYear), String.valueOf(year));
        }
    };
    static Drawer_Activity instance;
    Toolbar toolbar;
    public static DrawerLayout drawerLayout;
    TextView userNameText;
    TextView officeIdText;
    TextView officeNameView;
    TextView addressText;
    ImageView logoutImage;
    ImageButton menuButton;
    Spinner reasonSpinner;
    public static String firstSharedText = "";
    public static String secondSharedText = "";
    public static String thirdSharedText = "";
    public static String fourthSharedText = "";
    public static String fifthSharedText = "";
    public static String sixthSharedText = "";
    public static String seventhSharedText = "";
    public static String eighthSharedText = "";
    public static String ninthSharedText = "";
    public static String tenthSharedText = "";
    public static String eleventhSharedText = "";
    public static String twelfthSharedText = "";
    public static String thirteenthSharedText = "";
    public static String statusLabel = "";
    public static String officeName = "";
    /**
     * Written only by locationReceiver.
     */
    public static double currentLatitude;
    public static double currentLongitude;
    Button actionButton;
    TextView attendanceCountView;
    TextView dateText;
    TextView latitudeView;
    TextView longitudeView;
    TextView inTimeText;
    TextView outTimeText;
    TextView accuracyText;
    Button watchVideoButton;
    Button optionButton;
    MovableFloatingActionButton floatingButton;
    MovableFloatingActionButton trackingFab;
    LinearLayout drawerMenuLayout;
    public static Animation shakeAnimation;
    private o request;
    RotateAnimation rotateAnimation;
    DecimalFormat decimalFormat;
    LinearLayout punchTimeLayout;
    ArrayList<String> reasonLabels=new ArrayList<>();
    SimpleCursorAdapter remarkAdapter;
    ImageView showMapImage,photoView;
    ImageView refreshLocationImage;
    ImageView extraImageView, secondExtraImageView;
    String spinnerTextValue;
    String selectedValue;
    DrawerLayout drawer;
    androidx.appcompat.app.b_2 drawerToggle;
    JSONArray menuJsonArray;
    JSONObject menuJsonObject;
    RecyclerView bottomMenuRecyclerView;
    RecyclerView drawerMenuRecyclerView;
    DrawerMenuAdapter drawerMenuAdapter;
    MainMenuAdapter bottomMenuAdapter;
    private com.a.a.o requestQueue;
    public static String menuMode="0";
    ArrayList<LocationItem> drawerMenuItems;
    ArrayList<LocationItem> dashboardMenuItems;
    ArrayList<LocationItem> bottomMenuItems;
    ArrayList<LocationItem> filteredOptionItems;
    LinearLayout optionWrapperLayout;
    RelativeLayout optionOneLayout,optionTwoLayout,optionThreeLayout,optionFourLayout;
    RelativeLayout headerLayout;
    ImageView optionOneImage,optionTwoImage,optionThreeImage,optionFourImage;
    TextView optionOneText,optionTwoText,optionThreeText,optionFourText;
    NestedScrollView bottomMenuScrollView;
    Handler blinkHandler;
    PrefsManager officeSettings;
    Bitmap profileBitmap;
    Bitmap capturedBitmap;
    Animation refreshAnimation;
    Dialog activeDialog;
    private Uri imageUri;
    private AlertDialog alertDialog;
    private SparseArray<com.google.android.gms.vision.a.b_2> detectedItems;
    AttendanceDbHelper databaseHelper;

    ArrayList<Object> objectList = new ArrayList<>();
    /**
     * Flags start as "not busy, first load", and the notification dialog may be shown.
     */
    boolean isProcessing = false;
    boolean isFirstLoad = true;
    boolean isRefreshing = false;
    boolean canShowDialog = true;
    String photoPath = "";
    List<Address> addressList = new ArrayList<>();
    BroadcastReceiver offlineCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored; any broadcast triggers a recount.
            refreshOfflineBadge();
        }
    };
    public boolean isScreenActive = true;
    ArrayList<AttendanceItem> attendanceItems = new ArrayList<>();
    Calendar myCalendar = Calendar.getInstance();
    ArrayList<AttendanceEntry> attendanceEntries = new ArrayList<>();
    BroadcastReceiver designationReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first user_detail row is read. ifnull turns a missing licence type into '',
            // so equals() compares against a string rather than null.
            Cursor cursor= databaseHelper.runQuery("select designation_id, ifnull(office_license_type,'') as office_license_type from user_detail");
            if (cursor.moveToFirst()) {
                // The menu button shows only when designation_id and office_license_type are both
                // "1". With an empty table its visibility is left unchanged.
                if(cursor.getString(cursor.getColumnIndex("designation_id")).equals("1") && cursor.getString(cursor.getColumnIndex("office_license_type")).equals("1")){
                    menuButton.setVisibility(View.VISIBLE);
                }else menuButton.setVisibility(View.GONE);
            }
        }
    };
    int selectedShift=0;
    String deviceInfo="";
    File photoFile=null;
    public boolean checkedIn = false;
    public boolean canCheckIn = false;
    private boolean backPressedOnce = false;
    String accuracy="";
    BroadcastReceiver locationReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getFloatExtra("accuracy", 0)<10){
                accuracy="Poor ";
            }else{
                accuracy="Good ";
            }
            // A latitude of exactly 0 is taken as "no fix" and the whole update is skipped.
            // Longitude is not checked.
            if(intent.getDoubleExtra("lat",0)!=0) {
                latitudeView.setText(String.valueOf(intent.getDoubleExtra("lat",0)));
                longitudeView.setText(String.valueOf(intent.getDoubleExtra("lng",0)));
                accuracyText.setText(String.valueOf(intent.getFloatExtra("accuracy", 0))+" Mtr");
                // These static fields keep their last accepted fix, or 0.0 before any fix.
                // Submissions read them, so a submission before the first fix sends 0.0
                // coordinates.
                currentLatitude = intent.getDoubleExtra("lat", 0);
                currentLongitude = intent.getDoubleExtra("lng", 0);

                GeocoderHelper geocoderHelper=new GeocoderHelper();
                // Every accepted fix starts a new address lookup.
                geocoderHelper.lookupAddress(Drawer_Activity.this, intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
            }
        }
    };
    BroadcastReceiver cityNameReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "cityName" extra is concatenated as the text "null".
            addressText.setText("Current Location : "+intent.getStringExtra("cityName"));
        }
    };
    int notificationId=123456;
    CharSequence channelName="OFFICE_CHANNEL";
    int channelImportance=NotificationManager.IMPORTANCE_DEFAULT;
    String designationId="";
    String pendingClassName="";

    /**
     * Asks only when the camera permission is not yet granted. The result comes back with request
     * code 101.
     */
    private void requestCameraPermission() {
        if (androidx.core.content.a_2.b(this, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            androidx.core.app.a_2.a(this, Manifest.permission.CAMERA);
            androidx.core.app.a_2.a(this,
                    new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    /**
     * databaseHelper is created here, and designationReceiver and the video button read it. This
     * must run before those can fire, or they hit a null helper.
     */
    private void initViews(){
        blinkHandler=new Handler();
        attendanceCountView=findViewById(R.id.txtForOfflineDataCount);
        startBlinking();
        toolbar=findViewById(R.id.toolbar);
        drawerLayout=findViewById(R.id.drawer_layout);
        officeNameView=findViewById(R.id.txtViewOfficeName);
        logoutImage=findViewById(R.id.imgViewLogout);
        userNameText=findViewById(R.id.txtViewForUserOrShopName);
        officeIdText=findViewById(R.id.txtViewForUserOfficeID);
        menuButton=findViewById(R.id.btnPro);
        databaseHelper=new AttendanceDbHelper(this);
        dateText=findViewById(R.id.txtTodaysDate);
        actionButton=findViewById(R.id.btnPunchInOrOut);
        refreshLocationImage=findViewById(R.id.imgRefreshLocation);
        showMapImage=findViewById(R.id.imgViewShowMap);
        punchTimeLayout=findViewById(R.id.lnrPunchInOutTime);
        latitudeView=findViewById(R.id.txtLat);
        longitudeView=findViewById(R.id.txtLong);
        inTimeText=findViewById(R.id.txtInTime);
        outTimeText=findViewById(R.id.txtOutTime);
        photoView=findViewById(R.id.imageViewForProfilePic);
        watchVideoButton=findViewById(R.id.btnWatchVideoNew);
        floatingButton=findViewById(R.id.movableButton);
        trackingFab=findViewById(R.id.btnForSendLiveLocation);
        trackingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLiveLocation();
            }
        });

        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cursor cursor = databaseHelper.runQuery("select youtubelink from user_detail");

                // An empty user_detail table makes the button do nothing.
                if (cursor.moveToFirst()) {
                    // Prefer the YouTube app, fall back to any viewer
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Pinning the package targets the YouTube app. If it is absent, startActivity
                    // throws ActivityNotFoundException and the unpinned intent is tried.
                    intent.setPackage("com.google.android.youtube");
                    intent.setData(Uri.parse(cursor.getString(cursor.getColumnIndex("youtubelink"))));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndex("youtubelink"))));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(i);
                    }
                }
            }
        });
        logoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
    }

    /**
     * Not cancelable and with only a positive button, so YES is the only way out. The settings
     * screen returns with request code 5.
     */
    private AlertDialog createNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDatePickerDialogTheme);
        builder.setTitle("Time Kompas Notification");
        builder.setCancelable(false);
        builder.setMessage("Please on notification service for better app experience.");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 5);
            }
        });
        return builder.create();
    }
    /**
     * Returns true if any enabled notification listener belongs to this package. The match is by
     * package only, not by listener class.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        // A null or empty setting means no listeners are enabled, so the result is false.
        if (!TextUtils.isEmpty(flat)) {
            // The setting is a colon-separated list of flattened component names. Entries that do
            // not unflatten give null and are skipped.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void loadUserProfile(){
        Cursor cursor = databaseHelper.runQuery("select user_detail.photo, user_detail.name , ofc_name,  user_detail.mobile_number , user_detail.designation_id , user_detail.tkcid from user_detail");
        // Only the first user_detail row is used. With no row the header fields keep their layout
        // defaults.
        if (cursor.moveToFirst()) {
            if(cursor.getString(cursor.getColumnIndex("designation_id")).equals("1")){
                userNameText.setText(cursor.getString(cursor.getColumnIndex("name")));
                officeNameView.setText(cursor.getString(cursor.getColumnIndex("ofc_name")));
                officeIdText.setText("(Office Id : "+ cursor.getString(cursor.getColumnIndex("tkcid")) +")");

            }else {
                officeIdText.setText("(Office Id : "+ cursor.getString(cursor.getColumnIndex("tkcid")) +")");
                userNameText.setText(cursor.getString(cursor.getColumnIndex("name")));
                officeNameView.setText(cursor.getString(cursor.getColumnIndex("ofc_name")));
            }
            String imageUrl = cursor.getString(cursor.getColumnIndex("photo"));
            // The no-profile drawable is passed to both drawable calls, so it shows whenever the
            // photo URL cannot be displayed.
            t.b().a(imageUrl)
                    .b(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .a(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .a(new ImageProcessor()).a(photoView);
        }
    }

    private void openPlayStore(){
        // The market: scheme needs a store app. Without one, ActivityNotFoundException is caught
        // and a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built once on first use and reused afterwards. It is built from the application context
     * rather than the activity.
     */
    private com.a.a.o getRequestQueue(){
        if (requestQueue == null) {
            requestQueue = p.a(getApplicationContext());
        }
        return requestQueue;
    }

    // Submits a colleague's attendance; without a server response it is stored for offline upload
    private void submitColleagueRequest(DialogInterface dialog, String inTime, String date, String reasonID, String reasonText) {
        // Task 13 sends the photo file. Parameter order is mobile number, lat, lng, attendance
        // type "4", device info, in time, reason text, the intent's reason_id, then reasonID. Type
        // "4" matches the atten_type stored locally on success.
        new AttendanceApiTask(this,13,photoFile){
            @Override
            protected void onPostExecute2(String connection) {
                super.onPostExecute2(connection);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null) {

                    ContentValues cv;
                    // Only the exact string "true" counts as accepted. Any other response goes to
                    // the error branch with the server's message.
                    if (response.equals("true")) {
                        photoPath="";
                        deletePhotoFile();
                        cv=new ContentValues();
                        cv.put("coligue_mobile_number",getIntent().getStringExtra("mobile_number"));
                        cv.put("coligue_attendance_reason_id",getIntent().getStringExtra("reason_id"));
                        // Locale.US keeps digits and AM/PM in ASCII regardless of device language.
                        // For example, "hh:mm a" gives "09:05 PM" and "yyyy-MM-dd" gives
                        // "2024-03-07".
                        cv.put("date",new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                        cv.put("in_lat", currentLatitude);
                        cv.put("in_lng", currentLongitude);
                        cv.put("date_to_send_as_attend_time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date()));
                        cv.put("date_to_send_as_attend_out_time","");
                        cv.put("in_time",new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                        cv.put("atten_type","4");
                        cv.put("in_photo_path",photoPath);
                        cv.put("in_upload_date",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date()));
                        cv.put("remark_id",reasonID);
                        databaseHelper.upsertRecords(cv, "colligue_attendance_table", null);
                        Toast.makeText(Drawer_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }else {
                        photoPath="";
                        // When showDialog is not "Yes" this returns before dialog.dismiss(), so
                        // the caller's dialog stays open behind the toast.
                        if(!showDialog.equals("Yes")) {
                            Toast.makeText(Drawer_Activity.this, message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        showSubmissionError(message);
                    }
                    // Reached after a success or after the error dialog is shown, not on the
                    // toast-only failure path.
                    dialog.dismiss();

                } else {

                    // With no server response the record is saved locally and the offline upload
                    // service is started. The reason label is column 0 of the cursor row under the
                    // spinner's current selection.
                    saveColleagueAttendance(getIntent().getStringExtra("mobile_number"), String. valueOf(currentLatitude), String. valueOf(currentLongitude),  "1", getImei("first"),false, reasonID, ((Cursor)remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0));
                    PrefsManager pre = new PrefsManager(Drawer_Activity.this);
                    pre.setUploadingServiceRunning(false);
                    Intent intent = new Intent(Drawer_Activity.this.getBaseContext(), ServiceToUploadOfflineData.class);
                    startService(intent);
                    // Shown even though the data has only been queued locally, not yet sent.
                    Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                    // Cleared so the next submission does not reuse this photo.
                    imageUri=null;
                    photoPath="";
                }
            }
        }.execute(getIntent().getStringExtra("mobile_number"), String.valueOf(currentLatitude), String.valueOf(currentLongitude),  "4", deviceInfo, inTime,reasonText,getIntent().getStringExtra("reason_id"),reasonID);
    }
}

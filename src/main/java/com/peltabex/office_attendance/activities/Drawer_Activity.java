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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DrawerMenuAdapter;
import com.peltabex.office_attendance.adapters.MainMenuAdapter;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.CRM.GeocoderHelper;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.ImageProcessor;
import com.peltabex.office_attendance.java_classes.MovableFloatingActionButton;
import com.peltabex.office_attendance.model_classes.LocationItem;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.peltabex.office_attendance.model_classes.AttendanceItem;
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
import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.appcompat.app.AppCompatActivity;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.DeviceTimeSettings;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import com.peltabex.office_attendance.model_classes.GPSTrackerJustForLatLong;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltabex.office_attendance.camera.FaceTrackerActivity;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import java.util.HashMap;
import java.util.Map;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import com.android.volley.DefaultRetryPolicy;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.google.android.material.snackbar.Snackbar;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.peltabex.office_attendance.fragments.ProfileFragment;
import com.peltabex.office_attendance.model_classes.GPSTracker;
import com.thefinestartist.finestwebview.FinestWebView;
import android.content.IntentFilter;
import android.service.notification.StatusBarNotification;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.os.AsyncTask;
import com.android.volley.Request;
import com.squareup.picasso.Picasso;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity that hosts the navigation drawer and the selfie attendance dialog, sending attendance
 * online or saving it locally when there is no network.
 *
 * Attendance screen with a navigation drawer. It captures a stamped selfie, checks clock settings
 * and the location fix, and submits attendance either online or as offline data for a background
 * upload.
 *
 * Activity whose setupMenus fills a bottom list, a drawer list and up to four fixed dashboard
 * tiles from three lists of LocationItem.
 */
public class Drawer_Activity extends AppCompatActivity {
    // Opens the PDF returned by the server for the chosen month and year
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        // Runs after the user confirms the picker; the anonymous task below reports back on the
        // main thread through onPostExecute, so the toast and the viewer launch happen there.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the year and month are kept in myCalendar; dayOfMonth is ignored, so any day
            // picked inside the same month produces the same request.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            // AttendanceApiTask is selected by the integer 107 and gets month and year as strings.
            // monthOfYear comes from DatePicker counted from 0, so January is sent as "0" and
            // December as "11", not as 1 to 12.
            new AttendanceApiTask(Drawer_Activity.this, 107) {
                @Override
                protected void onPostExecute(String result) {
                    // The super call must run first, because response, progressDialog and the
                    // other members read below belong to AttendanceApiTask.
                    super.onPostExecute(result);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // A null response means the task got no reply; nothing is shown then, and the
                    // progress dialog has already been closed above.
                    if (response != null) {
                        try {
                            // The reply is expected to carry status, and either url (on "true") or
                            // msg (otherwise); a body that is not JSON or lacks those keys is
                            // caught below and only printed.
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("true")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // Setting the PDF MIME type together with the parsed url lets the
                                // system choose an app that can display PDF documents for the
                                // returned address.
                                intent.setDataAndType(Uri.parse(object.getString("url")), "application/pdf");
                                startActivity(intent);
                            } else {
                                // On any status other than "true" the server's msg text is shown
                                // as a short toast and no viewer is opened.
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
    /**
     * Assigned in onCreate to the activity being created; it is static, so it refers to the most
     * recently created instance until another one replaces it.
     */
    static Drawer_Activity instance;
    Toolbar toolbar;
    /**
     * Public and static, so it holds the drawer of the latest instance; onBackPressed looks the
     * view up again before using it.
     */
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
    /**
     * Filled in onCreate from user_detail.ofc_name; stays "" when user_detail has no row.
     */
    public static String officeName = "";
    /**
     * Written only by locationReceiver.
     * Static, so the stamping and submit paths read the same last fix. A latitude whose integer
     * part is "0" is treated as no fix when submitting.
     */
    public static double currentLatitude;
    /**
     * Written in the same receiver call as currentLatitude, so the pair always comes from one
     * broadcast.
     */
    public static double currentLongitude;
    /**
     * Punch button; boundAnimation makes it unclickable on press, and onResume or the NO and Okay
     * buttons of the range dialogs make it clickable again.
     */
    Button actionButton;
    TextView attendanceCountView;
    TextView dateText;
    TextView latitudeView;
    TextView longitudeView;
    TextView inTimeText;
    TextView outTimeText;
    Button watchVideoButton;
    Button optionButton;
    MovableFloatingActionButton floatingButton;
    MovableFloatingActionButton trackingFab;
    LinearLayout drawerMenuLayout;
    /**
     * Static and loaded in setupMenus only when the bottom menu has items, so it remains null
     * until then.
     */
    public static Animation shakeAnimation;
    private StringRequest request;
    RotateAnimation rotateAnimation;
    /**
     * Created in onCreate with the pattern "###.#########", which keeps up to nine fraction digits
     * and drops trailing zeros.
     */
    DecimalFormat decimalFormat;
    LinearLayout punchTimeLayout;
    ArrayList<String> reasonLabels=new ArrayList<>();
    /**
     * Adapter of the colleague dialog's reason spinner; kept as a field so the spinner listener
     * and the confirm handlers can read the selected row, whose column 0 is the reason_id.
     */
    SimpleCursorAdapter remarkAdapter;
    ImageView photoView;
    ImageView extraImageView, secondExtraImageView;
    String spinnerTextValue;
    DrawerLayout drawer;
    /**
     * Created in onCreate; onConfigurationChanged, onPostCreate and onOptionsItemSelected all
     * dereference it, so they depend on onCreate having finished that step.
     */
    ActionBarDrawerToggle drawerToggle;
    /**
     * Filled by loadMenus or loadOfficeWiseMenus with one JSONObject per table row, keyed by
     * column name, with NULL columns stored as empty strings.
     */
    JSONArray menuJsonArray;
    JSONObject menuJsonObject;
    RecyclerView bottomMenuRecyclerView;
    RecyclerView drawerMenuRecyclerView;
    DrawerMenuAdapter drawerMenuAdapter;
    MainMenuAdapter bottomMenuAdapter;
    /**
     * Created on first use by getRequestQueue and then reused for every Volley request in this
     * activity.
     */
    private RequestQueue requestQueue;
    /**
     * Set in onCreate from user_detail.plan_status; only when it equals "1" do drawer menu ids 39
     * and 40 reach the drawer list.
     */
    public static String menuMode="0";
    /**
     * The three lists are rebuilt by the menu loaders: drawer items have menu type 1, dashboard
     * items type 2 and bottom items type 3.
     */
    ArrayList<LocationItem> drawerMenuItems;
    ArrayList<LocationItem> dashboardMenuItems;
    ArrayList<LocationItem> bottomMenuItems;
    /**
     * Dashboard items that pass the category filter in setupMenus; positions 0 to 3 map to the
     * tiles relative1 to relative4, and further items are not shown.
     */
    ArrayList<LocationItem> filteredOptionItems;
    LinearLayout optionWrapperLayout;
    RelativeLayout optionOneLayout,optionTwoLayout,optionThreeLayout,optionFourLayout;
    RelativeLayout headerLayout;
    ImageView optionOneImage,optionTwoImage,optionThreeImage,optionFourImage;
    TextView optionOneText,optionTwoText,optionThreeText,optionFourText;
    NestedScrollView bottomMenuScrollView;
    /**
     * Drives the repeating blink of the offline count badge; created in initViews before
     * startBlinking posts to it, and cleared with removeCallbacksAndMessages(null) when the badge
     * hides or the activity is destroyed.
     */
    Handler blinkHandler;
    /**
     * Must be set before setupMenus. getMenuCategoryType decides which dashboard items reach the tiles.
     */
    PrefsManager officeSettings;
    Bitmap profileBitmap;
    Bitmap capturedBitmap;
    Animation refreshAnimation;
    Dialog activeDialog;
    /**
     * Read in onActivityResult for request code 2 as the photo to decode; set to null after
     * offline saves so a later result does not reuse it.
     */
    private Uri imageUri;
    private AlertDialog alertDialog;
    private SparseArray<com.google.android.gms.vision.face.Face> detectedItems;
    /**
     * Assigned in onCreate and again inside initViews; most local queries in this class go through
     * it.
     */
    AttendanceDbHelper databaseHelper;

    ArrayList<Object> objectList = new ArrayList<>();
    boolean isProcessing = false;
    boolean isFirstLoad = true;
    boolean isRefreshing = false;
    boolean canShowDialog = true;
    /**
     * Path of the captured photo file; stored as in_photo_path in attendance rows and used by
     * deletePhotoFile, and several success and offline paths reset it to "".
     */
    String photoPath = "";
    List<Address> addressList = new ArrayList<>();
    /**
     * Registered in onResume for the UpdateOfflineAttendanceCount action and unregistered in
     * onPause; each broadcast recounts the pending rows and updates the badge and the upload
     * service.
     */
    BroadcastReceiver offlineCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineBadge();
        }
    };
    public boolean isScreenActive = true;
    ArrayList<AttendanceItem> attendanceItems = new ArrayList<>();
    /**
     * Only its year and month are changed, by the date picker listener; other fields keep the time
     * of creation.
     */
    Calendar myCalendar = Calendar.getInstance();
    ArrayList<AttendanceEntry> attendanceEntries = new ArrayList<>();
    /**
     * Registered in onResume for visible_gone_pro_button and unregistered in onDestroy;
     * fetchLicenceType sends that action after storing the licence type.
     */
    BroadcastReceiver designationReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ifnull turns a NULL office_license_type into "", so the equality test below sees a
            // string rather than null for that column.
            Cursor cursor= databaseHelper.runQuery("select designation_id, ifnull(office_license_type,'') as office_license_type from user_detail");
            if (cursor.moveToFirst()) {
                // menuButton becomes visible only when designation_id is "1" and the licence type
                // is "1"; any other combination hides it.
                if(cursor.getString(cursor.getColumnIndex("designation_id")).equals("1") && cursor.getString(cursor.getColumnIndex("office_license_type")).equals("1")){
                    menuButton.setVisibility(View.VISIBLE);
                }else menuButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Shift position 1 to 5 chosen in the radio group, 0 when none; it is a field, so a choice
     * from an earlier dialog is still present when a new dialog opens.
     */
    int selectedShift=0;
    /**
     * Base64 text of the stamped JPEG written by stampAndEncodeImage; sent as the attendimage
     * parameter and passed to the API tasks.
     */
    String deviceInfo="";
    /**
     * Passed to AttendanceApiTask together with the own and colleague submissions.
     */
    File photoFile=null;
    /**
     * Set by loadTodayAttendance from today's row together with canCheckIn.
     */
    public boolean checkedIn = false;
    public boolean canCheckIn = false;
    /**
     * True for two seconds after the first back press; a second press inside that window lets the
     * activity close.
     */
    private boolean backPressedOnce = false;
    /**
     * Set by locationReceiver to "Good " or "Poor " (trailing space included) and quoted in the
     * range and accuracy dialogs; an intent without an accuracy extra reads as 0 and counts as
     * "Good ".
     */
    String accuracy="";
    BroadcastReceiver locationReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Strictly below 10 metres counts as good: 6.5 gives "Good ", while 10.0 and 25.3 give
            // "Poor ".
            if(intent.getFloatExtra("accuracy", 0)<10){
                accuracy="Good ";
            }else{
                accuracy="Poor ";
            }
            // A latitude of exactly 0 is treated as no fix, so the views and static coordinates
            // keep their previous values and no geocoding starts.
            if(intent.getDoubleExtra("lat",0)!=0) {
                // latitudeView's text is parsed later by hasLocation,
                // startAttendanceWithLocationCheck and the selfie dialog, so it must stay a plain
                // decimal number string.
                latitudeView.setText(String.valueOf(intent.getDoubleExtra("lat",0)));
                longitudeView.setText(String.valueOf(intent.getDoubleExtra("lng",0)));
                accuracyText2.setText(String.valueOf(intent.getFloatExtra("accuracy", 0))+" Mtr");
                // The static fields are what the stamp, the Volley parameters and the offline rows
                // use, while some online paths read the views; both are updated here together.
                currentLatitude = intent.getDoubleExtra("lat", 0);
                currentLongitude = intent.getDoubleExtra("lng", 0);

                // The geocoder result is not read here; addressText changes only when a city_name
                // broadcast reaches cityNameReceiver.
                GeocoderHelper geocoderHelper=new GeocoderHelper();
                geocoderHelper.geocode(Drawer_Activity.this, intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
            }
        }
    };
    /**
     * Registered for city_name in onResume and unregistered in onDestroy; example: cityName "Pune"
     * shows "Current Location : Pune".
     */
    BroadcastReceiver cityNameReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addressText.setText("Current Location : "+intent.getStringExtra("cityName"));
        }
    };
    /**
     * The notification id cancelled when outside working hours.
     * The id that isNotificationActive looks for among the status bar notifications.
     */
    int notificationId=123456;
    CharSequence channelName="OFFICE_CHANNEL";
    int channelImportance=NotificationManager.IMPORTANCE_DEFAULT;
    /**
     * Read from user_detail in onCreate; matched against each menu row's comma-separated
     * user_type, compared with "1" for admin-only tiles and the subscription link, and sent as
     * user_type in the poster request.
     */
    String designationId="";
    /**
     * Class name from the poster response; the poster's next button opens it at click time, so it
     * holds the value of the last row that had a non-empty class_name.
     */
    String pendingClassName="";

    /**
     * Static reply holders. The upload in showSelfieDialog reads its own task's response and
     * message instead, so nothing reads these.
     */
    public static String jsonResponse = "";
    public static String statusMessage = "";

    TextView titleText;

    /**
     * Set by loadTodayAttendance from user_detail.emp_id, or to "" when there is no user row; sent
     * as empid and stored as emp_id in selfie rows.
     */
    String employeeId;


    public static String lastResponse = "";

    /**
     * When false, both reason spinners query with reason_id != '1', so reason 1 cannot be chosen
     * and a remark is always required.
     */
    public boolean showAllReasons = true;

    ImageView logoImage;


    /**
     * accuracyText2 shows the accuracy in metres with a " Mtr" suffix, for example "4.5 Mtr", and
     * that text is forwarded to FaceTrackerActivity as accuracy.
     */
    TextView dateView,accuracyText2;
    public static String reasonText = "";


    /**
     * Set from is_head_ofc_admin in onCreate; "2" together with designation "1" sends users to the
     * subscription page instead of a blocking dialog.
     */
    public static String isHeadOfficeAdmin = "";
    /**
     * Shown in onCreate when designation_id contains "1"; a click opens the web page named by the
     * time_kompas_url string resource.
     */
    LinearLayout contentLayout;

    /**
     * Assigned in onCreate from user_detail and again by loadTodayAttendance; sent as ofc_id in
     * the plan reminder request.
     */
    public static String officeId = "";

    /**
     * Refresh icon bound to R.id.imgRefreshLocation; a click restarts the location service and
     * starts the rotate animation on it.
     */
    ImageView profileImage;

    Button submitButton;
    TextView timeText;


    ImageView selfImage;


    public static String responseText = "";
    private SparseArray<com.google.android.gms.vision.face.Face> faceDetections;
    private StringRequest attendanceRequest;

    /**
     * Full-size photo decoded from imageUri in onActivityResult before face detection.
     */
    Bitmap bitmap;

    /**
     * ofc_category_id from onCreate; in ofc_cat_id menu mode a dashboard item reaches a tile only
     * if its category list contains this value.
     */
    public static String categoryId = "";

    TextView subtitleText, detailText;
    Bitmap photoBitmap;
    List<Address> addresses = new ArrayList<>();

    /**
     * tkcId and empId come from user_detail in onCreate and are sent with the plan reminder and
     * poster requests.
     */
    public static String tkcId = "";
    public static String empId = "";

    /**
     * From ofc_landmark_show; menu id 23 is added to the bottom list only when this is "1".
     */
    public static String landmarkShow = "";

    TextView averageView;

    boolean isFirstTime = true;
    boolean isLocationReady = false;
    public static  String reportText = "";

    String walkId = "";

    // widget view
    RelativeLayout relative1, relative2, relative3, relative4;
    /**
     * Tile images and captions, looked up in setupMenus only when dashboardMenuItems is non-empty,
     * then filled from filteredOptionItems.
     */
    ImageView imageOptionOne, imageOptionTwo, imageOptionThree, imageOptionFour;
    TextView txtOptionOne, txtOptionTwo, txtOptionThree, txtOptionFour;
    TextView pageTitle;
    ImageView headerImage;
    ImageView headerIcon;

    // util
    public static String selectedValue = "";

    // lists

    // flexible variables
    boolean isReady = false;

    public static String sharedText = "";
    Button nextButton;
    ImageView closeImage;
    ImageView  backgroundImage;
    RelativeLayout relativeBg;
    /**
     * Poster dialog and its views are rebuilt for each poster row that has a photo, so these
     * fields refer to the last poster created.
     */
    Dialog posterDialog;
    boolean isVisible = true;

    /**
     * Asks for CAMERA with request code 101 only when it is not granted;
     * onRequestPermissionsResult continues with checkLocationThenSubmit("main") on a grant. The
     * rationale result is computed and discarded.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            // The returned boolean is not used, so no explanation is shown before the system
            // prompt.
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 101);
        }
    }

    /**
     * Must run after setContentView, since every lookup here needs the inflated layout; it also
     * creates blinkHandler before startBlinking posts to it.
     */
    private void initViews(){
        blinkHandler=new Handler();
        attendanceCountView=findViewById(R.id.txtForOfflineDataCount);
        // Needs blinkHandler and attendanceCountView set, which the two statements above
        // guarantee; the first blink happens 2.5 s later.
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
        profileImage=findViewById(R.id.imgRefreshLocation);
        logoImage=findViewById(R.id.imgViewShowMap);
        punchTimeLayout=findViewById(R.id.lnrPunchInOutTime);
        latitudeView=findViewById(R.id.txtLat);
        longitudeView=findViewById(R.id.txtLong);
        inTimeText=findViewById(R.id.txtInTime);
        outTimeText=findViewById(R.id.txtOutTime);
        photoView=findViewById(R.id.imageViewForProfilePic);
        watchVideoButton=findViewById(R.id.btnWatchVideoNew);
        floatingButton=findViewById(R.id.movableButton);
        trackingFab=findViewById(R.id.btnForSendLiveLocation);
        // Sends or stores the last known location right away, through saveCurrentLocation.
        trackingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCurrentLocation();
            }
        });

        watchVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads youtubelink from the first user_detail row; with no row the click does
                // nothing.
                Cursor cursor = databaseHelper.runQuery("select youtubelink from user_detail");

                if (cursor.moveToFirst()) {
                    // Prefer the YouTube app, fall back to any viewer
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.google.android.youtube");
                    intent.setData(Uri.parse(cursor.getString(cursor.getColumnIndex("youtubelink"))));
                    // A second intent with the same link and no package restriction, used when the
                    // package-restricted one finds no handler.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(cursor.getString(cursor.getColumnIndex("youtubelink"))));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(i);
                    }
                }
            }
        });
        // Logout asks for confirmation through showLogoutDialog before the user table is cleared.
        logoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        // Started on profileImage by the refresh click; startLocationService clears it, so the
        // next refresh or resume stops the spin.
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
    }

    /**
     * Non-cancelable dialog whose only button opens notification listener settings with request
     * code 5; onActivityResult checks again and shows a new dialog while access is still off.
     */
    private AlertDialog createNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDatePickerDialogTheme);
        builder.setTitle("Time Kompas Notification");
        builder.setCancelable(false);
        builder.setMessage("Please on notification service for better app experience.");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Request code 5 is what onActivityResult matches to re-check listener access when
                // the user returns.
                startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 5);
            }
        });
        return builder.create();
    }
    /**
     * Reads the colon-separated component list in the enabled_notification_listeners secure
     * setting and returns true if any entry belongs to this package. Example:
     * "a.b/.Svc:x.y/.Listener" gives true when the package is x.y; an empty or missing setting
     * gives false.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            // Each entry is a flattened component name of the form package/class, separated by
            // ':'.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that cannot be parsed give null and are skipped rather than failing the
                // scan.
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


    /**
     * Fills the header from the first user_detail row: name, office name and "(Office Id : …)",
     * then the photo. Both designation branches set the same three texts.
     */
    private void loadUserProfile(){
        Cursor cursor = databaseHelper.runQuery("select user_detail.photo, user_detail.name , ofc_name,  user_detail.mobile_number , user_detail.designation_id , user_detail.tkcid from user_detail");
        if (cursor.moveToFirst()) {
            // Example: tkcid "4512" shows "(Office Id : 4512)".
            if(cursor.getString(cursor.getColumnIndex("designation_id")).equals("1")){
                userNameText.setText(cursor.getString(cursor.getColumnIndex("name")));
                officeNameView.setText(cursor.getString(cursor.getColumnIndex("ofc_name")));
                officeIdText.setText("(Office Id : "+ cursor.getString(cursor.getColumnIndex("tkcid")) +")");

            }else {
                officeIdText.setText("(Office Id : "+ cursor.getString(cursor.getColumnIndex("tkcid")) +")");
                userNameText.setText(cursor.getString(cursor.getColumnIndex("name")));
                officeNameView.setText(cursor.getString(cursor.getColumnIndex("ofc_name")));
            }
            // The photo column holds a URL or path that Picasso loads asynchronously into
            // photoView.
            String imageUrl = cursor.getString(cursor.getColumnIndex("photo"));
            // The no-profile drawable is used both while loading and on failure, and
            // ImageProcessor transforms the loaded image before display.
            Picasso.get().load(imageUrl)
                    .error(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
                    .transform(new ImageProcessor()).into(photoView);
        }
    }

    /**
     * Opens this app's store page through the market scheme; when no app handles that scheme a
     * toast is shown instead of an exception.
     */
    private void openPlayStore(){
        // getPackageName keeps the link correct for any build variant of the app.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the Volley queue once on the application context and reuses it, so all requests here
     * share one queue that does not keep the activity alive.
     */
    private RequestQueue getRequestQueue(){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    // Submits a colleague's attendance; without a server response it is stored for offline upload
    private void submitColleagueRequest(DialogInterface dialog, String inTime, String date, String reasonID, String reasonText) {
        // Execute arguments, in order: colleague mobile from the intent, latitude, longitude, mode
        // "4", the Base64 photo, inTime, reasonText, the intent's reason_id and reasonID. Callers
        // pass the device id as inTime, the typed remark as reasonText and the spinner's reason_id
        // as reasonID.
        new AttendanceApiTask(this,13,photoFile){
            @Override
            protected void onPostExecute(String connection) {
                super.onPostExecute(connection);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // response and message come from the task; null means no reply, which leads to the
                // local save in the else branch.
                if (response != null) {

                    ContentValues cv;
                    // "true" means the server took the record; the local colleague row then gets
                    // atten_type "4" and a filled in_upload_date, so the pending count in
                    // refreshOfflineBadge does not include it.
                    if (response.equals("true")) {
                        photoPath="";
                        deletePhotoFile();
                        cv=new ContentValues();
                        cv.put("coligue_mobile_number",getIntent().getStringExtra("mobile_number"));
                        cv.put("coligue_attendance_reason_id",getIntent().getStringExtra("reason_id"));
                        cv.put("date",new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                        cv.put("in_lat", currentLatitude);
                        cv.put("in_lng", currentLongitude);
                        cv.put("date_to_send_as_attend_time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        cv.put("date_to_send_as_attend_out_time","");
                        cv.put("in_time",new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                        cv.put("atten_type","4");
                        cv.put("in_photo_path",photoPath);
                        cv.put("in_upload_date",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                        cv.put("remark_id",reasonID);
                        databaseHelper.upsertRecords(cv, "colligue_attendance_table", null);
                        Toast.makeText(Drawer_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }else {
                        photoPath="";
                        // showDialog comes from the task: "Yes" opens the blocking error dialog,
                        // anything else shows a long toast and returns before dialog.dismiss,
                        // leaving the selfie dialog open.
                        if(!showDialog.equals("Yes")) {
                            Toast.makeText(Drawer_Activity.this, message, Toast.LENGTH_LONG).show();
                            return;
                        }
                        showSubmissionError(message);
                    }
                    // Reached after acceptance or after the error dialog, closing the selfie
                    // dialog in both cases.
                    dialog.dismiss();

                } else {

                    // With no server response the record is saved locally and the offline upload
                    // service is started. The remark text and the reason id are stored with it.
                    saveColleagueAttendance(getIntent().getStringExtra("mobile_number"), String. valueOf(currentLatitude), String. valueOf(currentLongitude),  "1", getDeviceIdForSlot("first"),false, reasonText, reasonID);
                    // The upload flag is reset before ServiceToUploadOfflineData starts, as in
                    // each offline save path of this class.
                    PrefsManager pre = new PrefsManager(Drawer_Activity.this);
                    pre.setUploadingServiceRunning(false);
                    Intent intent = new Intent(Drawer_Activity.this.getBaseContext(), ServiceToUploadOfflineData.class);
                    startService(intent);
                    Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                    // Clearing imageUri and photoPath detaches the saved record from the next
                    // capture.
                    imageUri=null;
                    photoPath="";
                }
            }
        }.execute(getIntent().getStringExtra("mobile_number"), String.valueOf(currentLatitude), String.valueOf(currentLongitude),  "4", deviceInfo, inTime,reasonText,getIntent().getStringExtra("reason_id"),reasonID);
    }


    /**
     * Builds the own-attendance dialog: captured image, optional shift picker, reason spinner and
     * remark box. Confirm checks the clock settings, then sends through AttendanceApiTask when
     * there is network but no fix, asks before an offline save when there is no network, and
     * otherwise validates reason and shift and calls submitAttendance. Cancel deletes the photo
     * file.
     */
    private void showSelfieDialog(Bitmap bitmap, int selfiType) {

        // One-element array so the anonymous listeners can update the trimmed remark that the
        // confirm handlers read.
        final String remarkHolder[] = {""};
        final Dialog selfieDialog = new Dialog(this);
        selfieDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*
         * selfi_alert_dialog is a .xml which contain layout of dialogue
         * */
        selfieDialog.setContentView(R.layout.selfi_alert_dialog);
        // Not cancelable, so back presses and outside touches do not close it; only the buttons'
        // code does.
        selfieDialog.setCancelable(false);

        final LinearLayout lnfForShift = (LinearLayout) selfieDialog.findViewById(R.id.lnfForShift);

        /* RadioGroup rdGroupForShift is shown when the user has a shift */
        final RadioGroup rdGroupForShift = (RadioGroup) selfieDialog.findViewById(R.id.rdGroupForShift);

        // The checked radio id is turned into a position from 1 to 5; that position, not the
        // shift_id stored in the tag, is what selectedShift keeps.
        rdGroupForShift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            /*
                store the number of the selected shift
             */
                switch (checkedId) {
                    case R.id.rdBtnForFirstShift: {

                        selectedShift = 1;

                        break;

                    }
                    case R.id.rdBtnForSecondShift: {

                        selectedShift = 2;
                        break;
                    }
                    case R.id.rdBtnForThirdShift: {

                        selectedShift = 3;
                        break;
                    }
                    case R.id.rdBtnForFourthShift: {

                        selectedShift = 4;
                        break;
                    }
                    case R.id.rdBtnForFifthShift: {

                        selectedShift = 5;
                        break;
                    }

                }
            }
        });

        /*
         * get all shift radio buttons
         * */

        RadioButton rdBtnFirstShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForFirstShift);

        RadioButton rdBtnSecondShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForSecondShift);

        RadioButton rdBtnThirdShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForThirdShift);

        RadioButton rdBtnFourthShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForFourthShift);

        RadioButton rdBtnFifthShift = (RadioButton) lnfForShift.findViewById(R.id.rdBtnForFifthShift);

        /*
            show the shifts only if the current user has a shift
            * */
        Cursor userCursor = databaseHelper.runQuery("select shift from user_detail");
        // On a fresh cursor moveToNext lands on the first row; a shift value of "0" means the user
        // works without shifts, and the picker stays hidden.
        if (userCursor.moveToNext() && !userCursor.getString(userCursor.getColumnIndex("shift")).equals("0")) {

            // master_shift rows fill the radio buttons in table order: row 0 the first button, row
            // 4 the fifth; rows after the fifth are stepped through without a button.
            Cursor cursor2 = databaseHelper.runQuery("select * from master_shift");

            if (cursor2.moveToFirst()) {
                lnfForShift.setVisibility(View.VISIBLE);
                // count is the row index used to pick which radio button receives the current row.
                int count = 0;

                while (!cursor2.isAfterLast()) {
                    switch (count) {
                        case 0: {
                            rdBtnFirstShift.setVisibility(View.VISIBLE);
                            rdBtnFirstShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnFirstShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;
                        }
                        case 1: {
                            rdBtnSecondShift.setVisibility(View.VISIBLE);
                            rdBtnSecondShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnSecondShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;
                        }
                        case 2: {
                            rdBtnThirdShift.setVisibility(View.VISIBLE);
                            rdBtnThirdShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnThirdShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;
                        }
                        case 3: {
                            rdBtnFourthShift.setVisibility(View.VISIBLE);
                            rdBtnFourthShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnFourthShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));

                            break;
                        }
                        case 4: {
                            rdBtnFifthShift.setVisibility(View.VISIBLE);
                            rdBtnFifthShift.setText(cursor2.getString(cursor2.getColumnIndex("shift_name")));
                            rdBtnFifthShift.setTag(cursor2.getString(cursor2.getColumnIndex("shift_id")));
                            break;

                        }

                    }

                    // Move and count together so the next row goes to the next button.
                    cursor2.moveToNext();
                    count++;
                }
            }
        }

         /*
                get all views of selfi_alert_dialog.xml
         * */

        final ImageView selfiImage = (ImageView) selfieDialog.findViewById(R.id.selfiImage);
        Button btnPositive = (Button) selfieDialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) selfieDialog.findViewById(R.id.btnNegative);
        final EditText edtRemark = (EditText) selfieDialog.findViewById(R.id.edtRemark);
        final Spinner reasonSpin = (Spinner) selfieDialog.findViewById(R.id.reasonSpin);

        String query = "";
         /*
                show every reason when showAllReasons is true, else leave out reason 1
         * */
        if (showAllReasons) {

            query = " select " +
                    "master_attendance_remark.reason_id as _id, " +
                    "master_attendance_remark.remark_text from " +
                    " master_attendance_remark";
        } else {

            query = " select " +
                    "master_attendance_remark.reason_id as _id, " +
                    "master_attendance_remark.remark_text from " +
                    " master_attendance_remark where reason_id!='1'";
        }
        // The _id alias is required by SimpleCursorAdapter, and column 0 of every row is the
        // reason_id that the listeners compare with "1".
        final Cursor cursor = databaseHelper.runQuery(query);
        final SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
                this, android.R.layout.simple_spinner_item,
                cursor, new String[]{"remark_text"},
                new int[]{android.R.id.text1}, 0);

        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpin.setAdapter(dataAdapter);
        reasonSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // The adapter item at the spinner position is the cursor moved to that row, so
                // getString(0) is its reason_id.
                Cursor c = (Cursor) dataAdapter.getItem(reasonSpin
                        .getSelectedItemPosition());

                if (c.getString(0).equals("1")) {
                    edtRemark.setVisibility(View.GONE);
                } else {
                    edtRemark.setVisibility(View.VISIBLE);
                }
                // The remark is cleared on each selection, so text typed for a previous reason is
                // not submitted with the new one.
                edtRemark.setText("");

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        edtRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // onTextChanged sees the text after the edit, so remarkHolder holds the current
                // trimmed remark at every keystroke.
                remarkHolder[0] = edtRemark.getText().toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A null bitmap hides the image view and the dialog still works for a submission without a
        // preview.
        if (bitmap != null) {
            selfiImage.setImageBitmap(bitmap);

        } else {
            selfiImage.setVisibility(View.GONE);

        }

        btnPositive.setOnClickListener(new View.OnClickListener() {

            // The time check passes when automatic time zone is on or isIndiaTimeZone holds;
            // automatic time must then also be on, otherwise a toast asks for it and nothing is
            // sent or stored.
            @Override
            public void onClick(View v) {

             /* the device must use the network provided time zone and time */
                if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeZoneEnabled() || new DeviceTimeSettings(Drawer_Activity.this).isIndiaTimeZone()) {
                    // Only after both clock checks pass is a device id read and a submission path
                    // chosen.
                    if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeEnabled()) {

                        // Chooses the slot argument: "first" when the first slot yields a
                        // non-empty id, else "", which reads the second slot. From API 29 both
                        // calls return ANDROID_ID, so deviceId ends as ANDROID_ID.
                        String deviceId =getDeviceIdForSlot("first").equals("")?"":"first";
                        deviceId =getDeviceIdForSlot(deviceId);

                        // The integer part of the latitude text being "0" counts as no fix, as for
                        // "0.0" or "0.37"; together with the network test this branch covers no
                        // fix or no network.
                        if (String.valueOf(latitudeView.getText().toString().trim()).split("\\.")[0].equals("0") ||
                                !new DeviceStateHelper().isNetworkAvailable()
                                ) {
                            // With network but no fix, AttendanceApiTask code 8 gets the employee
                            // id, the view coordinates, mode "1", the Base64 photo, the device id
                            // and the trimmed remark; reason and shift are not checked on this
                            // path.
                            if (new DeviceStateHelper().isNetworkAvailable()) {
                                /* upload the attendance and keep a local copy when the server accepts it */
                                new AttendanceApiTask(Drawer_Activity.this, 8, photoFile) {
                                    // Handles the reply on the main thread after the task's own
                                    // super handling.
                                    @Override
                                    protected void onPostExecute(String result) {
                                        // The super call runs first so the inherited response,
                                        // message and showDialog members are in place before they
                                        // are read.
                                        super.onPostExecute(result);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // A null response returns after closing only the progress
                                        // dialog, leaving the selfie dialog open for another try.
                                        if (response == null) {
                                            return;
                                        }
                                        // response equal to "true" means the server accepted
                                        // the attendance; only then is a local copy written, as an
                                        // in record with an empty out time.
                                        if (response.equals("true")) {
                                            // Coordinates are stored as the view text, while the
                                            // static fields are used by the offline rows.
                                            ContentValues values = new ContentValues();
                                            values.put("emp_id", Drawer_Activity.this.employeeId);
                                            values.put("date",
                                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                            values.put("in_lat", Drawer_Activity.this.latitudeView.getText().toString().trim());
                                            values.put("in_lng", Drawer_Activity.this.longitudeView.getText().toString().trim());
                                            values.put("date_to_send_as_attend_time",
                                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                                                            .format(new Date()));
                                            values.put("date_to_send_as_attend_out_time", "");
                                            values.put("in_time",
                                                    new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                                            values.put("atten_type", "1");
                                            // photoPath is stored as in_photo_path so the row
                                            // points to the captured file.
                                            values.put("in_photo_path", Drawer_Activity.this.photoPath);
                                            values.put("in_upload_date",
                                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                                                            .format(new Date()));
                                            Drawer_Activity.this.databaseHelper.upsertRecords(values, "selfi_attendance_table", null);
                                            Toast.makeText(Drawer_Activity.this, message, Toast.LENGTH_LONG).show();
                                            // Reloads today's row so the in time and the check-in
                                            // flags reflect the new record.
                                            Drawer_Activity.this.loadTodayAttendance();
                                            selfieDialog.dismiss();
                                        } else if (showDialog.equals("Yes")) {
                                            Drawer_Activity.this.showSubmissionError(message);
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, message, Toast.LENGTH_LONG).show();
                                            selfieDialog.dismiss();
                                        }
                                    }

                                    // Forwards the Object-typed callback to the String handler
                                    // above, so the same logic runs whichever overload is called.
                                    @Override
                                    protected void onPostExecute(Object result) {
                                        onPostExecute((String) result);
                                    }
                                }.execute(new String[]{employeeId,
                                        String.valueOf(latitudeView.getText().toString().trim()),
                                        String.valueOf(longitudeView.getText().toString().trim()), "1",
                                        deviceInfo, deviceId, edtRemark.getText().toString().trim()});
                                // Returns so the no-network prompt below only appears when the
                                // network is down.
                                return;
                            }
                            // Without network the user confirms before anything is stored; NO
                            // closes the prompt and leaves the selfie dialog open.
                            final NiftyDialogBuilder confirmBuilder = NiftyDialogBuilder.getInstance(Drawer_Activity.this);
                            confirmBuilder
                                    .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                    .withEffect(Effectstype.RotateBottom)
                                    .withMessage("You don't have internet connection, Do you want to save offline data ?")
                                    .withMessageColor(-1)
                                    .withTitle((CharSequence) (null))
                                    .isCancelable(false)
                                    .withButton1Text("YES")
                                    .withButton2Text("NO")
                                    .setButton2Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            confirmBuilder.dismiss();
                                        }
                                    })
                                    .setButton1Click(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The prompt is dismissed first, so a return for a
                                            // missing remark leaves only the selfie dialog
                                            // visible.
                                            confirmBuilder.dismiss();
                                            // The selected reason is read at confirm time from the
                                            // adapter's cursor, with its reason_id in column 0.
                                            Cursor c = (Cursor) dataAdapter
                                                    .getItem(reasonSpin.getSelectedItemPosition());

                                        /*
                                        * reason 1 needs no remark
                                        * */
                                            if (c.getString(0).equals("1")) {

                                                // Reason 1 needs no remark, so it is saved without
                                                // checking the remark box.
                                                saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                            } else {

                                                // Any other reason needs typed text; returning here
                                                // keeps the selfie dialog open for the user to enter
                                                // it.
                                                if (edtRemark.getText().toString().equals("")) {
                                                    Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                                    // Nothing has been stored at this point, so the user
                                                    // can fill the remark and confirm again.
                                                    return;
                                                }

                                                saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                            }
                                            // Reloads today's state before the toast so the home
                                            // screen shows the stored in time.
                                            loadTodayAttendance();
                                            Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_LONG).show();
                                            selfieDialog.dismiss();
                                            // Clearing both values keeps the next capture from
                                            // reusing this photo.
                                            imageUri = null;
                                            photoPath = "";

                                        }
                                    }).show();

                        } else {
                            // Reached with a non-zero latitude and network at the earlier test;
                            // the network is tested again here, so a connection lost in between
                            // still leads to the offline prompt.
                            if (!new DeviceStateHelper().isNetworkAvailable()) {

                                // Same confirmation flow as the no-fix case above, storing through
                                // saveSelfieAttendance.
                                final NiftyDialogBuilder confirmBuilder = NiftyDialogBuilder.getInstance(Drawer_Activity.this);
                                confirmBuilder
                                        .withDialogColor(getResources().getColor(R.color.colorAccentTrans))
                                        .withEffect(Effectstype.RotateBottom)
                                        .withMessage("You don't have internet connection, Do you want to save offline data ?")
                                        .withMessageColor(-1)
                                        .withTitle((CharSequence) (null))
                                        .isCancelable(false)
                                        .withButton1Text("YES")
                                        .withButton2Text("NO")
                                        .setButton2Click(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                confirmBuilder.dismiss();
                                            }
                                        })
                                        .setButton1Click(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                confirmBuilder.dismiss();
                                                Cursor c = (Cursor) dataAdapter
                                                        .getItem(reasonSpin.getSelectedItemPosition());


                                                if (c.getString(0).equals("1")) {

                                                    saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                                } else {

                                                    if (edtRemark.getText().toString().equals("")) {
                                                        Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                                        return;
                                                    }

                                                    saveSelfieAttendance(remarkHolder[0], c.getString(0));

                                                }
                                                loadTodayAttendance();
                                                Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_LONG).show();
                                                selfieDialog.dismiss();
                                                imageUri = null;
                                                photoPath = "";

                                            }
                                        }).show();
                            } else {


                                // Online path with a fix: the reason row decides whether a remark
                                // is needed before submitAttendance.
                                Cursor c = (Cursor) dataAdapter
                                        .getItem(reasonSpin.getSelectedItemPosition());


                                if (c.getString(0).equals("1")) {

                                    // A visible shift panel means the user has shifts, so one must
                                    // be picked; selectedShift 0 stops the submit with a toast.
                                    if (lnfForShift.getVisibility() != View.GONE) {
                                        // selectedShift is the position set by the radio listener,
                                        // 1 to 5.
                                        if (selectedShift != 0) {

                                            // deviceId fills both device arguments;
                                            // sendOwnAttendance sends the second one as imei.
                                            submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Please select your shift", Toast.LENGTH_SHORT).show();

                                            return;
                                        }


                                    } else {
                                        // Without shifts the panel is hidden and selectedShift is
                                        // sent as is, normally 0.
                                        submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                    }

                                } else {

                                    // Non-1 reasons need text before any shift check; returning
                                    // keeps the dialog open.
                                    if (edtRemark.getText().toString().equals("")) {
                                        Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();
                                        return;

                                    }

                                    // Same shift rule as for reason 1.
                                    if (lnfForShift.getVisibility() != View.GONE) {

                                        if (selectedShift != 0) {
                                            submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Please select your shift", Toast.LENGTH_SHORT).show();
                                            return;
                                        }


                                    } else {
                                        submitAttendance(selfieDialog, deviceId, deviceId, c.getString(0), remarkHolder[0], selectedShift);
                                    }


                                }


                            }
                        }
                    } else {
                        // Automatic time is off: nothing is sent or stored.
                        Toast.makeText(Drawer_Activity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Neither automatic time zone nor isIndiaTimeZone holds: nothing is sent or
                    // stored.
                    Toast.makeText(Drawer_Activity.this, "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Cancel deletes the file at photoPath and closes the dialog without sending.
        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // deletePhotoFile does nothing when photoPath is empty or names no existing file.
                deletePhotoFile();
                selfieDialog.dismiss();
            }
        });

        // Shown on the main thread; the listeners above stay bound to this dialog's own views.
        selfieDialog.show();
    }


    /**
     * Returns true when some installed app is allowed the mock-location app op. On API 19 and
     * above each package is checked by uid and name: an explicit MODE_ALLOWED returns at once,
     * MODE_DEFAULT is rechecked with checkOp, and exceptions skip the package. API levels 18 and
     * below return false.
     */
    public static boolean hasMockLocationApp(Context context) {
        // The nested version tests together require API 19 or later before any package is checked.
        if (Build.VERSION.SDK_INT > 16) {
            if (Build.VERSION.SDK_INT > 17)
                if (Build.VERSION.SDK_INT > 18) {
                    // Raw list of every installed ApplicationInfo; each entry is cast below.
                    final List packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                    // This manager serves the MODE_DEFAULT recheck; a second manager is fetched
                    // per package inside the try.
                    AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    // Set by a MODE_DEFAULT package whose checkOp reports allowed; returned only
                    // when no package returned earlier.
                    boolean mockLocs = false;
                    for (Object packageInfo : packages) {
                        String packageName = ((ApplicationInfo) packageInfo).packageName;
                        // App-op checks take the uid together with the package name, so both are
                        // read from the entry.
                        int obj = ((ApplicationInfo) packageInfo).uid;
                        try {
                            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                            // checkOpNoThrow reports errors as a mode value instead of throwing,
                            // so unusual packages still give a result here.
                            int val = manager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, obj, packageName);
                            // MODE_DEFAULT means no explicit setting; checkOp is asked for the
                            // effective decision.
                            if (val == AppOpsManager.MODE_DEFAULT) {

                                // Unlike checkOpNoThrow, checkOp may throw; the catch then moves
                                // on to the next package, so mockLocs keeps what earlier packages set.
                                int mode = mAppOpsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION,
                                        obj, packageName);

                                // Example: no package explicitly allowed, one default package
                                // whose checkOp says allowed gives true after the loop.
                                if (mode == AppOpsManager.MODE_ALLOWED) {
                                    mockLocs = true;
                                }
                                // Moves on to the next package after the recheck, whatever it
                                // returned.
                                continue;
                            }

                            // a package with an explicit allowed mode decides the result
                            if (val == AppOpsManager.MODE_ALLOWED) {
                                // The first package with an explicit allowed mode ends the scan
                                // with true.
                                return true;
                            }

                        } catch (Exception e) {

                        }

                        // a failed check moves on to the next package
                        continue;
                    }

                    // False when no package matched either rule.
                    return mockLocs;
                }

            // Reached on API 17 and 18, where no check is made.
            return false;
        } else {
            return false;
        }
    }


    /**
     * Colleague version of the selfie dialog: same layout and reason rules, but it needs a fix in
     * currentLatitude, saves to colligue_attendance_table after an offline confirmation, or sends
     * through submitColleagueRequest when online. The colleague comes from the launching intent's
     * mobile_number and reason_id extras.
     */
    private void showColleagueSelfieDialog(Bitmap bitmapSelfiImage, int position) {
        // One-element array so the text listener can publish the trimmed remark to the confirm
        // handlers.
        final String[] remarkText = {""};
        final Dialog dialog = new Dialog(Drawer_Activity.this);
        // Feature 1 is Window.FEATURE_NO_TITLE, the same as in the own-attendance dialog.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.selfi_alert_dialog);
        // Not cancelable; only the buttons close it.
        dialog.setCancelable(false);
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Button actionButton = dialog.findViewById(R.id.btnPositive);
        Button btn_cancel = dialog.findViewById(R.id.btnNegative);
        ImageView selfiImage = dialog.findViewById(R.id.selfiImage);
        EditText remark = dialog.findViewById(R.id.edtRemark);
         // Assigned to the field so the spinner listener and the confirm handlers read the same
         // spinner.
         reasonSpinner = dialog.findViewById(R.id.reasonSpin);

        Cursor remarksCursor;

        // With showAllReasons false, reason 1 is left out, so every colleague entry needs a
        // remark.
        if(showAllReasons){
             remarksCursor = databaseHelper.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark");

        }else {

             remarksCursor = databaseHelper.runQuery(" select master_attendance_remark.reason_id as _id, master_attendance_remark.remark_text from  master_attendance_remark where reason_id!='1'");

        }
        // Field adapter over the remark cursor; rows expose _id (reason_id) and remark_text.
        remarkAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, remarksCursor, new String[]{"remark_text"}, new int[]{android.R.id.text1}, 0);

        remarkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        reasonSpinner.setAdapter(remarkAdapter);


        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reason 1 hides the remark box, other reasons show it; the text is reset on every
                // selection.
                Cursor cursor = (Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition());
                if (cursor.getString(0).equals("1")) {
                    remark.setVisibility(View.GONE);
                } else
                    remark.setVisibility(View.VISIBLE);
                remark.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Holds the trimmed remark after every change.
                remarkText[0] = remark.getText().toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A null bitmap hides the preview instead of showing an empty frame.
        if (bitmapSelfiImage != null)
            selfiImage.setImageBitmap(bitmapSelfiImage);
        else {
            selfiImage.setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same clock rules as the own dialog: automatic zone or isIndiaTimeZone, then
                // automatic time.
                if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeZoneEnabled() || new DeviceTimeSettings(Drawer_Activity.this).isIndiaTimeZone()) {
                    if (new DeviceTimeSettings(Drawer_Activity.this).isAutoTimeEnabled()) {
                        // Same slot choice as the own dialog; from API 29 the result is
                        // ANDROID_ID.
                        String deviceId = getDeviceIdForSlot(getDeviceIdForSlot("first").equals("") ? "" : "first");


                        // Tests the static currentLatitude: 0.4 gives "0.4", whose integer part
                        // "0" blocks with a toast, while 22.57 gives "22" and continues.
                        if (!String.valueOf(currentLatitude).split("\\.")[0].equals("0")) {

                        // Without network the user is asked before a local save; with network the
                        // request is sent.
                        if (!new DeviceStateHelper().isNetworkAvailable()) {
                            // AppCompat dialog with the app's picker theme; its buttons close it
                            // automatically after their handler runs.
                            androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(Drawer_Activity.this, R.style.MyDatePickerDialogTheme);
                            aBuilder.setMessage("You don't have internet connection, Do you want to save offline data ?");
                            aBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The reason is read again when YES is pressed.
                                    Cursor cursor = (Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition());
                                    // Reason 1 saves without a remark; other reasons need typed
                                    // text.
                                    if (cursor.getString(0).equals("1")) {
                                        // The offline record stores the reason_id, as the
                                        // online path sends.
                                        saveColleagueAttendance(getIntent().getStringExtra("mobile_number"), String.valueOf(currentLatitude), String.valueOf(currentLongitude), "1", deviceId, false, remarkText[0], cursor.getString(0));

                                        // The running flag is reset before
                                        // ServiceToUploadOfflineData starts.
                                        new PrefsManager(Drawer_Activity.this).setUploadingServiceRunning(false);
                                        startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));

                                        Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                        imageUri = null;
                                        photoPath = "";
                                    } else {
                                        // The box's current text is checked, while the saved
                                        // remark comes from remarkText.
                                        if (!remark.getText().toString().equals("")) {

                                            saveColleagueAttendance(getIntent().getStringExtra("mobile_number"), String.valueOf(currentLatitude), String.valueOf(currentLongitude), "1", deviceId, false, remarkText[0], cursor.getString(0));

                                            new PrefsManager(Drawer_Activity.this).setUploadingServiceRunning(false);
                                            startService(new Intent(getBaseContext(), ServiceToUploadOfflineData.class));

                                            Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                            imageUri = null;
                                            photoPath = "";
                                        } else {
                                            Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                            // Returns from the handler only; the prompt still
                                            // closes because builder buttons dismiss their dialog,
                                            // and the selfie dialog stays open.
                                            return;

                                        }
                                    }
                                }
                            });

                            // NO does nothing extra; the prompt closes and the selfie dialog
                            // stays.
                            aBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            aBuilder.create();
                            // show() builds and displays the prompt.
                            aBuilder.show();

                        } else {
                            // Online: reason 1 goes straight to submitColleagueRequest, other
                            // reasons need a remark first.
                            Cursor cursor = (Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition());

                            // reason_id "1" needs no text.
                            if (cursor.getString(0).equals("1")) {


                                // The reason_id is fetched from the adapter again at this moment
                                // and passed as reasonID, with the typed remark as reasonText.
                                submitColleagueRequest(dialog, deviceId, deviceId, ((Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0), remarkText[0]);


                            } else {
                                // The remark box must not be empty for reasons other than 1.
                                if (!remark.getText().toString().equals("")) {
                                    submitColleagueRequest(dialog, deviceId, deviceId, ((Cursor) remarkAdapter.getItem(reasonSpinner.getSelectedItemPosition())).getString(0), remarkText[0]);

                                } else {
                                    // Nothing is sent; the dialog stays open for the remark.
                                    Toast.makeText(Drawer_Activity.this, "Enter your reason", Toast.LENGTH_SHORT).show();

                                }

                            }
                        }
                        } else {
                            // No fix yet; the user can wait for a location broadcast and confirm
                            // again.
                            Toast.makeText(Drawer_Activity.this, "Your location is not getting properly.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Drawer_Activity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(Drawer_Activity.this, "Please on your network provided date time zone", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Cancel closes the dialog and clears photoPath.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // Clearing the path after dismiss keeps a later save from pointing at this photo.
                photoPath = "";
            }
        });
        dialog.show();
    }
    /**
     * Gate before the range check: GPS must be on and latitudeView must not read exactly "0.0".
     * Without GPS a toast and the settings alert appear. The type string, "main" or "collegue", is
     * passed through unchanged.
     */
    private void checkLocationThenSubmit(String attendaceTye) {
        DeviceTimeSettings deviceTimeSettings = new DeviceTimeSettings(Drawer_Activity.this);
        // isGpsEnabled of DeviceTimeSettings decides here, not this class's own isGpsEnabled.
        if (deviceTimeSettings.isGpsEnabled()) {
            // hasLocation compares the latitude text with "0.0".
            if (hasLocation()) {
                startAttendanceWithLocationCheck(attendaceTye);
            } else {
                Toast.makeText(Drawer_Activity.this, "Location not available", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Drawer_Activity.this, "Location not available", Toast.LENGTH_SHORT).show();
            // The settings alert lets the user turn location on and retry.
            GPSTrackerJustForLatLong gpsTrackerJustForLatLong=new GPSTrackerJustForLatLong(Drawer_Activity.this);
            gpsTrackerJustForLatLong.showSettingsAlert();
        }
    }
    /**
     * Shows the restriction message after the accuracy label; Okay makes the punch and floating
     * buttons clickable again after boundAnimation disabled them.
     */
    private void showLocationAccuracy( String accurcy2 ){


        // NiftyDialogBuilder.getInstance is used to get the dialog, then configured on each call.
        final NiftyDialogBuilder alert = NiftyDialogBuilder.getInstance(Drawer_Activity.this);
        alert.withEffect(Effectstype.SlideBottom);
        alert.withTitle((CharSequence) null);

        alert.withDialogColor(getResources().getColor(R.color.colorAccentTrans));
        // Example: accuracy "Poor " and restriction message M give "Location Accuracy :Poor . M".
        alert.withMessage("Location Accuracy :"  + accuracy + ". " + accurcy2);
        alert.withMessageColor(Color.WHITE);
        alert.withButton2Text("Okay");
        // Not cancelable, so the buttons are re-enabled only through Okay.
        alert.isCancelable(false);
        alert.setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the buttons that boundAnimation disabled on press.
                actionButton.setClickable(true);
                floatingButton.setClickable(true);

                alert.dismiss();


            }
        });
        alert.show();


    }


    /**
     * Decodes the image at path to about 100,000 pixels: a bounds pass, the smallest integer scale
     * whose square divides the pixel count below the target, a decode one step coarser than that,
     * and an exact resize to the target area at the original aspect ratio. Returns null on an IO
     * error.
     */
    private Bitmap loadScaledBitmap(String path) {
        // The path is wrapped in a file URI so the content resolver can open it.
        Uri imageUri = Uri.fromFile(new File(path));
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decode: no pixels are allocated, only outWidth and outHeight are filled.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            // The stream is closed and reopened below because the bounds pass has consumed it.
            in.close();


            // scale is a linear factor; the pixel count shrinks by scale squared.
            int scale = 1;
            // grow the sample size until the pixel count fits the target
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
                    100000) {
                // Example: 4000 x 3000 is 12,000,000 pixels; scale 10 gives 120,000, still above
                // 100,000, and scale 11 gives about 99,174, so the loop stops at 11.
                scale++;
            }
            // Logs the chosen scale and the original size under an empty tag.
            Log.d("", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            Bitmap b = null;
            in = getContentResolver().openInputStream(imageUri);
            // Scale 1 means the loop never ran, so the image already had at most 100,000 pixels.
            if (scale > 1) {
                // One step back keeps the decoded image above the target, here 11 becomes 10; the
                // decoder may round inSampleSize down to a power of two, which keeps it larger
                // still.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                // Example: with 10 the decoder uses 8, giving 500 x 375.
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d("", "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Solves width x height = 100,000 at the same aspect ratio: y = sqrt(100000 / (w /
                // h)) and x = y * w / h. For 500 x 375, y is about 273.9 and x about 365.1.
                double y = Math.sqrt(100000
                        / (((double) width) / height));
                // x keeps the original aspect because it scales the width by the same ratio as the
                // height.
                double x = (y / height) * width;

                // The casts truncate, so 365.1 x 273.9 becomes 365 x 273, about 99,645 pixels;
                // filtering is on for a smoother result.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x,
                        (int) y, true);
                // The intermediate is recycled once the scaled copy exists, freeing its pixels
                // early.
                b.recycle();
                b = scaledBitmap;

                // Asks the runtime to collect after the large intermediate is released.
                System.gc();
            } else {
                // Decoded as is, without resampling.
                b = BitmapFactory.decodeStream(in);
            }
            // Closes the second stream after decoding on either branch.
            in.close();
            Log.d("", "bitmap size - width: " + b.getWidth() + ", height: " +
                    b.getHeight());
            return b;
        } catch (IOException e) {
            Log.e("", e.getMessage(), e);
            return null;
        }
    }
    /**
     * Shown when CAMERA is denied; OK opens the system application settings list so the user can
     * grant the permission there.
     */
    private void showCameraPermissionDialog(String packageName) {
        androidx.appcompat.app.AlertDialog.Builder cameraDialog = new androidx.appcompat.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        cameraDialog.setTitle("Attention!");
        cameraDialog.setMessage("Dear user, you need to active CAMERA permission, go to your phone setting -> application manager -> permissions -> phone.");
        cameraDialog.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cameraDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the general application settings screen rather than this app's detail
                // page.
                Intent intent= new Intent("android.settings.APPLICATION_SETTINGS");
                startActivity(intent);
            }
        });
        cameraDialog.show();
    }


    /**
     * Timeouts of 10,000 ms for both connecting and reading, used by OfflineSyncTask's HTTP
     * client.
     */
    public static HttpParams createHttpParams()
    {
        HttpParams httpParams = new BasicHttpParams();
        // setConnectionTimeout limits the connect phase and setSoTimeout the wait between bytes.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        return httpParams;
    }


    /**
     * Forwards unchanged to sendOwnAttendance.
     */
    public void submitAttendance(DialogInterface dialog, String imei, String imsi, String remarkId, String remark, int flag) {

        sendOwnAttendance(dialog, imei, imsi, remarkId, remark, flag);

    }


    /**
     * Draws the current time and coordinates in red at the foot of a mutable copy, opens the own
     * or colleague dialog with it, then stores the JPEG as Base64 in deviceInfo. The dialog is
     * shown before deviceInfo is set, but both run in this call on the main thread, so deviceInfo
     * is filled before any dialog click is handled.
     */
    public void stampAndEncodeImage(Bitmap bitmap) {
        // Pattern day-month-year hour:minute:second in the default locale and time zone.
        String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        // The coordinates go on a second line, for example " \n 22.57, 88.36".
        dateTime += " \n " + currentLatitude + ", " + currentLongitude;
        // LINEAR_TEXT_FLAG lets the text scale smoothly at any size.
        TextPaint tp = new TextPaint(TextPaint.LINEAR_TEXT_FLAG);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(1);
        tp.setColor(Color.RED);
        // The size comes from the not_selected_tab dimension, in pixels for this screen density.
        tp.setTextSize(getResources().getDimension(R.dimen.not_selected_tab));
        // StaticLayout wraps at the bitmap width, so a long line breaks onto the next line instead
        // of being cut off.
        StaticLayout mTextLayout = new StaticLayout(dateTime, tp, bitmap.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // Create bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(bitmap);
        // copy gives a mutable ARGB_8888 bitmap; Canvas cannot draw on an immutable one.
        b = b.copy(Bitmap.Config.ARGB_8888, true);
        // The canvas draws straight into the copy b.
        Canvas c = new Canvas(b);
        c.save();
        // Moves the drawing origin to 60 px above the bottom so the stamp sits at the foot of the
        // photo.
        c.translate(0, c.getHeight() - 60);
        mTextLayout.draw(c);
        c.restore();
         // "myAttendance" goes to showSelfieDialog. Any other value goes to showColleagueSelfieDialog.
         if(getIntent().getStringExtra("atd_type").equals("myAttendance")){
             // The stamped copy is shown as the preview in the own-attendance dialog.
             showSelfieDialog(b,1);
         }else {
             showColleagueSelfieDialog(b,1);
         }

        // The same stamped copy is encoded after the dialog is built.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 JPEG, the least lossy setting.
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Flag 0 is Base64.DEFAULT, which breaks the output into lines of 76 characters.
        deviceInfo = Base64.encodeToString(stream.toByteArray(), 0);
    }


    ArrayList<Object> items = new ArrayList<>();


    /**
     * Compares the fix in the coordinate views with the work location in user_detail and with each
     * emp_landmarks row, using the distance preference in metres (default "50"). Inside range of
     * the work location the camera opens; outside, location_exception "1" opens it anyway, a
     * landmark in range opens it with that landmark, and otherwise restricted users see the
     * restriction message while others get a yes or no prompt.
     */
    public void startAttendanceWithLocationCheck(final String remark) {

        // These stay "", "0" and "0" when user_detail has no work location.
        String remark_message = "", restrictedAttendanceTaking = "0", exception = "0";

        // Only the first user_detail row is read; ifnull makes a missing lat or lng read as "".
        Cursor cursor = databaseHelper.runQuery("select location_exception, landmark_restricted, restrict_atd," +
                "restrict_msg, " +
                "ifnull(user_detail.lat,'') as lat,  ifnull(user_detail.lng,'') as lng from user_detail limit 1");

        // With no stored work location the target stays 0,0, so the distance is measured to that
        // point.
        double empLat = 0, empLng = 0;

        // Settings are read only when the row has a non-empty lat.
        if (cursor.moveToFirst() && !cursor.getString(cursor.getColumnIndex("lat")).equals("")) {
            exception = cursor.getString(cursor.getColumnIndex("location_exception"));
            restrictedAttendanceTaking = cursor.getString(cursor.getColumnIndex("landmark_restricted"));
            remark_message = cursor.getString(cursor.getColumnIndex("restrict_msg"));
            cursor.getString(cursor.getColumnIndex("restrict_atd"));
            // Double.valueOf parses the stored text, so lat and lng must hold plain decimal
            // numbers.
            empLat = Double.valueOf(cursor.getString(cursor.getColumnIndex("lat")));
            empLng = Double.valueOf(cursor.getString(cursor.getColumnIndex("lng")));
        }

        // The current position comes from the view text written by locationReceiver.
        Location locationA = new Location("locationA");
        locationA.setLatitude(Double.valueOf(latitudeView.getText().toString().trim()));
        locationA.setLongitude(Double.valueOf(longitudeView.getText().toString().trim()));

        // The provider name is only a label; it does not affect distanceTo.
        Location locationB = new Location("locationA");
        locationB.setLatitude(empLat);
        locationB.setLongitude(empLng);

        // distanceTo returns metres. Example: 0.001 degrees of latitude is about 111 m, which is
        // out of range with the default 50.
        double distance = locationA.distanceTo(locationB);

        // Built in advance but shown only for unrestricted users with no landmark in range.
        final NiftyDialogBuilder alertDialog = NiftyDialogBuilder.getInstance(Drawer_Activity.this);
        alertDialog.withEffect(Effectstype.SlideBottom);
        alertDialog.withTitle((CharSequence) null);
        alertDialog.withDialogColor(getResources().getColor(com.peltabex.office_attendance.R.color.colorAccentTrans));
        // The prompt names the current accuracy label before asking to go on.
        alertDialog.withMessage("Location Accuracy :" + accuracy + ". You are out of range from your defined work location. Do you still want to" +
                " submit" +
                " attendance?");
        alertDialog.withMessageColor(-1);
        alertDialog.withButton1Text("YES");
        alertDialog.withButton2Text("NO");
        alertDialog.isCancelable(false);

        // YES opens the camera with showWithInOffice false and no landmark.
        alertDialog.setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // FaceTrackerActivity gets the face-detector availability, brightness settings and
                // the current location texts as extras.
                Intent intent = new Intent(Drawer_Activity.this, FaceTrackerActivity.class);

                intent.putExtra("whichMethod", "");
                // isFaceDetectorAvailable builds a detector only to read isOperational.
                intent.putExtra("isFaceDetected", isFaceDetectorAvailable());
                intent.putExtra("isAutoBrightnessOn", getBrightnessMode());
                intent.putExtra("current_brightness", getScreenBrightness());
                // false marks this record as taken out of range.
                intent.putExtra("showWithInOffice", false);
                intent.putExtra("isFrontCamera", true);
                intent.putExtra("which", "drawer");
                intent.putExtra("goneCamera", "");
                intent.putExtra("lat", latitudeView.getText().toString().trim());
                intent.putExtra("lng", longitudeView.getText().toString().trim());
                intent.putExtra("location", addressText.getText().toString().trim());
                intent.putExtra("accuracy", accuracyText2.getText().toString().trim());
                intent.putExtra("landmark_id", "");
                intent.putExtra("landmark_name", "");

                startActivity(intent);
            }

        });

        // NO restores the punch and floating buttons and closes the prompt.
        alertDialog.setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButton.setClickable(true);
                floatingButton.setClickable(true);
                alertDialog.dismiss();
            }
        });

        // The preference is parsed on each call; a non-numeric value throws here.
        if (distance > Double.valueOf(new PrefsManager(this).getPreferences().getString("distance", "50"))) {

            // Landmarks are read in table order for both restriction modes.
            Cursor landmarkCursor = databaseHelper.runQuery("select * from emp_landmarks");
            // set once a landmark out of range has been passed while scanning
            boolean outOfRangeLandmarkSeen = false;
            // location_exception "1" skips all landmark checks and opens the camera as if in
            // range.
            if (exception.equals("1")) {

                // Opened with showWithInOffice true and no landmark.
                Intent intent = new Intent(Drawer_Activity.this, FaceTrackerActivity.class);

                intent.putExtra("whichMethod", "");
                intent.putExtra("showWithInOffice", true);
                intent.putExtra("isFaceDetected", isFaceDetectorAvailable());
                intent.putExtra("isAutoBrightnessOn", getBrightnessMode());
                intent.putExtra("current_brightness", getScreenBrightness());
                intent.putExtra("isFrontCamera", true);
                intent.putExtra("which", "drawer");
                intent.putExtra("goneCamera", "");
                intent.putExtra("lat", latitudeView.getText().toString().trim());
                intent.putExtra("lng", longitudeView.getText().toString().trim());
                intent.putExtra("location", addressText.getText().toString().trim());
                intent.putExtra("accuracy", accuracyText2.getText().toString().trim());
                intent.putExtra("landmark_id", "");
                intent.putExtra("landmark_name", "");

                startActivity(intent);

            } else if (restrictedAttendanceTaking.equals("1")) {
                // The first landmark within range opens the camera with its id and name and stops
                // the scan.
                if (landmarkCursor.moveToFirst()) {
                    while (!landmarkCursor.isAfterLast()) {
                        // Landmark lat and lng are parsed from text like the work location.
                        double landmark_lat = Double.valueOf(landmarkCursor.getString(landmarkCursor.getColumnIndex("lat")));
                        double landmark_lng = Double.valueOf(landmarkCursor.getString(landmarkCursor.getColumnIndex("lng")));
                        landmarkCursor.getString(landmarkCursor.getColumnIndex("restricted"));
                        String landmark_id = landmarkCursor.getString(landmarkCursor.getColumnIndex("landmark_id"));
                        String landmark_name = landmarkCursor.getString(landmarkCursor.getColumnIndex("landmark_name"));

                        Location landmarkLocation = new Location("locationA");
                        landmarkLocation.setLatitude(landmark_lat);
                        landmarkLocation.setLongitude(landmark_lng);

                        // Distance from the current position to this landmark, in metres.
                        double distance1 = locationA.distanceTo(landmarkLocation);
                        // The same distance preference applies to landmarks as to the work
                        // location.
                        if (distance1 <= Double.valueOf(new PrefsManager(this).getPreferences().getString("distance", "50"))) {

                            Intent intent = new Intent(Drawer_Activity.this, FaceTrackerActivity.class);

                            intent.putExtra("whichMethod", "");
                            intent.putExtra("showWithInOffice", true);
                            intent.putExtra("isFaceDetected", isFaceDetectorAvailable());
                            intent.putExtra("isAutoBrightnessOn", getBrightnessMode());
                            intent.putExtra("current_brightness", getScreenBrightness());
                            intent.putExtra("isFrontCamera", true);
                            intent.putExtra("which", "drawer");
                            intent.putExtra("goneCamera", "");
                            intent.putExtra("lat", latitudeView.getText().toString().trim());
                            intent.putExtra("lng", longitudeView.getText().toString().trim());
                            intent.putExtra("location", addressText.getText().toString().trim());
                            intent.putExtra("accuracy", accuracyText2.getText().toString().trim());
                            // The matched landmark's id and name travel with the capture.
                            intent.putExtra("landmark_id", landmark_id);
                            intent.putExtra("landmark_name", landmark_name);

                            startActivity(intent);

                            // break stops the scan at the first landmark in range.
                            break;
                        } else {
                            // Advance to the next landmark when this one is out of range.
                            landmarkCursor.moveToNext();
                            outOfRangeLandmarkSeen = true;
                        }
                    }
                    if (outOfRangeLandmarkSeen) {
                        // Restricted users get only the message; there is no option to submit
                        // anyway.
                        showLocationAccuracy(remark_message);
                    }
                } else {
                    // A restricted user with no landmarks gets the restriction message.
                    showLocationAccuracy(remark_message);
                }
            } else {
                // Unrestricted users: same scan, but a miss leads to the yes or no prompt instead
                // of a refusal.
                if (landmarkCursor.moveToFirst()) {
                    while (!landmarkCursor.isAfterLast()) {
                        double landmark_lat = Double.valueOf(landmarkCursor.getString(landmarkCursor.getColumnIndex("lat")));
                        double landmark_lng = Double.valueOf(landmarkCursor.getString(landmarkCursor.getColumnIndex("lng")));
                        landmarkCursor.getString(landmarkCursor.getColumnIndex("restricted"));
                        String landmark_id = landmarkCursor.getString(landmarkCursor.getColumnIndex("landmark_id"));
                        String landmark_name = landmarkCursor.getString(landmarkCursor.getColumnIndex("landmark_name"));

                        Location landmarkLocation = new Location("locationA");
                        landmarkLocation.setLatitude(landmark_lat);
                        landmarkLocation.setLongitude(landmark_lng);

                        double distance1 = locationA.distanceTo(landmarkLocation);
                        if (distance1 <= Double.valueOf(new PrefsManager(this).getPreferences().getString("distance", "50"))) {

                            Intent intent = new Intent(Drawer_Activity.this, FaceTrackerActivity.class);

                            intent.putExtra("whichMethod", "");
                            intent.putExtra("showWithInOffice", true);
                            intent.putExtra("isFaceDetected", isFaceDetectorAvailable());
                            intent.putExtra("isAutoBrightnessOn", getBrightnessMode());
                            intent.putExtra("current_brightness", getScreenBrightness());
                            intent.putExtra("isFrontCamera", true);
                            intent.putExtra("which", "drawer");
                            intent.putExtra("goneCamera", "");
                            intent.putExtra("lat", latitudeView.getText().toString().trim());
                            intent.putExtra("lng", longitudeView.getText().toString().trim());
                            intent.putExtra("location", addressText.getText().toString().trim());
                            intent.putExtra("accuracy", accuracyText2.getText().toString().trim());
                            intent.putExtra("landmark_id", landmark_id);
                            intent.putExtra("landmark_name", landmark_name);

                            startActivity(intent);

                            break;
                        } else {
                            landmarkCursor.moveToNext();
                            outOfRangeLandmarkSeen = true;
                        }
                    }
                    if (outOfRangeLandmarkSeen) {
                        // The prompt lets an unrestricted user submit outside every landmark.
                        alertDialog.show();
                    }
                } else {
                    // No landmarks at all: the same prompt.
                    alertDialog.show();
                }
            }

        } else {

            // Within range of the work location: camera opens with showWithInOffice true and no
            // landmark.
            Intent intent = new Intent(Drawer_Activity.this, FaceTrackerActivity.class);

            intent.putExtra("whichMethod", "");
            intent.putExtra("showWithInOffice", true);
            intent.putExtra("isFaceDetected", isFaceDetectorAvailable());
            intent.putExtra("isAutoBrightnessOn", getBrightnessMode());
            intent.putExtra("current_brightness", getScreenBrightness());
            intent.putExtra("isFrontCamera", true);
            intent.putExtra("which", "drawer");
            intent.putExtra("goneCamera", "");
            intent.putExtra("lat", latitudeView.getText().toString().trim());
            intent.putExtra("lng", longitudeView.getText().toString().trim());
            intent.putExtra("location", addressText.getText().toString().trim());
            intent.putExtra("accuracy", accuracyText2.getText().toString().trim());
            intent.putExtra("landmark_id", "");
            intent.putExtra("landmark_name", "");

            startActivity(intent);
        }
    }

    /**
     * Stores a selfie attendance row locally with atten_type "1" and an empty in_upload_date, then
     * starts the offline upload service. Coordinates come from the static currentLatitude and currentLongitude
     * fields, not from the coordinate views.
     */
    public void saveSelfieAttendance(String remark, String remark_id) {
        // The progress dialog wraps a synchronous write on this thread.
        final ProgressDialog progressDialog = new ProgressDialog(Drawer_Activity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // One pending row per call.
        ContentValues values = new ContentValues();
        // Coordinates are stored as text of the static values.
        values.put("in_lat", String.valueOf(currentLatitude));
        values.put("in_lng", String.valueOf(currentLongitude));
        values.put("date_to_send_as_attend_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        values.put("date_to_send_as_attend_out_time", "");
        values.put("emp_id", employeeId);
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        // atten_type "1" marks an own selfie record.
        values.put("atten_type", "1");
        values.put("in_photo_path", photoPath);
        // Empty in_upload_date marks the row as pending; refreshOfflineBadge and the count in
        // onCreate both look for exactly ''.
        values.put("in_upload_date", "");
        values.put("remark", remark);
        values.put("remark_id", remark_id);

        // The row goes to selfi_attendance_table through upsertRecords with a null third argument.
        databaseHelper.upsertRecords(values, "selfi_attendance_table", null);

        progressDialog.dismiss();

        // The flag is reset before the service starts, so the new row is pending when it runs.
        new PrefsManager(this).setUploadingServiceRunning(false);
        Intent intent = new Intent(this, ServiceToUploadOfflineData.class);
        startService(intent);
    }

    /**
     * Head-office type "2" users whose isAdmin is "1" go to ShowSubscriptionPage with the extend
     * and demo flags; everyone else gets a non-cancelable dialog whose OK ends the app's
     * activities with finishAffinity.
     */
    public void showPlanExpiredDialog(String isAdmin, String isExtendBoxShow, String isDemoSelected) {
        // admins of head office type "2" go to the subscription page instead of the blocking dialog
        if (isHeadOfficeAdmin.equals("2") && isAdmin.equals("1")) {
            // The bundle tells the subscription page how to show itself: back allowed and page
            // flag "1".
            Bundle bundle = new Bundle();
            Intent intent = new Intent(Drawer_Activity.this, ShowSubscriptionPage.class);
            bundle.putString("isExtendBoxShow", isExtendBoxShow);
            bundle.putString("back_flag", "1");
            bundle.putString("is_demo_selected", isDemoSelected);
            bundle.putString("page_flag", "1");
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }

        // Blocking dialog for non-admins and for admins of other head-office types.
        Dialog dialog = new Dialog(Drawer_Activity.this);
        dialog.setContentView(com.peltabex.office_attendance.R.layout.plan_expired_dialog_for_employees);
        // Full width, height wrapping the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        Button okButton = (Button) dialog.findViewById(com.peltabex.office_attendance.R.id.lnrOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
            }
        });
        dialog.show();
    }

    /**
     * Stores a pending colleague row with atten_type "4" and an empty in_upload_date, using the
     * static coordinates and the launching intent's mobile_number and reason_id, and the remark
     * and remark_id arguments. Callers start the upload service afterwards.
     */
    public void saveColleagueAttendance(String reasonId, String reason, String colleagueName, String colleagueMobile, String colleagueId, boolean withInOffice, String remark, String remark_id) {

        final ProgressDialog progressDialog = new ProgressDialog(Drawer_Activity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // One pending row in colligue_attendance_table.
        ContentValues values = new ContentValues();
        values.put("in_lat", currentLatitude);
        values.put("in_lng", currentLongitude);
        // The colleague's attendance reason comes from the intent, not from the spinner.
        values.put("coligue_attendance_reason_id", getIntent().getStringExtra("reason_id"));
        values.put("date_to_send_as_attend_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        values.put("date_to_send_as_attend_out_time", "");
        values.put("coligue_mobile_number", getIntent().getStringExtra("mobile_number"));
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        // atten_type "4" marks colleague records, matching submitColleagueRequest.
        values.put("atten_type", "4");
        values.put("in_photo_path", photoPath);
        // Empty upload date makes the row count as pending.
        values.put("in_upload_date", "");
        values.put("remark", remark);
        values.put("remark_id", remark_id);

        // Synchronous write; the progress dialog is closed right after.
        databaseHelper.upsertRecords(values, "colligue_attendance_table", null);

        progressDialog.dismiss();
    }

    /**
     * True only when live_track is "1" and now falls strictly between today's standard punch-in
     * and punch-out times. Example: in "09:00:00", out "18:00:00", now 12:30 gives true, while
     * exactly 09:00:00.000 gives false. An out time earlier than the in time never matches, and
     * any parse error gives false.
     */
    public boolean isWithinWorkingHours() {
        String startTime, endTime;
        // Uses its own helper on the application context rather than databaseHelper.
        Cursor user_detail_cursor = new AttendanceDbHelper(MyApplication.getInstance())
                .runQuery("select live_track, live_track_distance," +
                        "standard_punch_in_time, standard_punch_out_time from user_detail");
        try {
            // No user row returns false.
            if (user_detail_cursor.moveToFirst()) {
                // A NULL live_track counts as off.
                if (user_detail_cursor.getString(user_detail_cursor.getColumnIndex("live_track")) != null) {
                    if (user_detail_cursor.getString(user_detail_cursor.getColumnIndex("live_track")).equals("1")) {
                        if (user_detail_cursor.getString(user_detail_cursor.getColumnIndex("standard_punch_in_time")) != null) {
                            // Taken once and compared with both bounds.
                            Date currentTime = Calendar.getInstance().getTime();
                            // Today's date in Locale.US joined with the stored time, for example
                            // "… 09:00:00".
                            startTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                                    + " " + user_detail_cursor.getString(user_detail_cursor.getColumnIndex("standard_punch_in_time"));

                            endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                                    + " " + user_detail_cursor.getString(user_detail_cursor.getColumnIndex("standard_punch_out_time"));

                            // Both times must be HH:mm:ss; a value such as "09:00" fails to parse
                            // and returns false through the catch.
                            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(startTime);
                            Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime);
                            // after and before are strict, so the exact start and end instants are
                            // outside.
                            if (currentTime.after(date1) && currentTime.before(date2)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a NULL punch-out text that fails to parse, counts as
            // outside working hours.
            return false;
        }
        return false;
    }

    /**
     * Device id for slot 0 when slot is "first", otherwise slot 1. Below API 23 the first slot
     * uses getDeviceId() and the other gives "". From API 29 every branch falls through to the
     * ANDROID_ID secure setting. Reading device ids needs the phone state permission, and the lint
     * warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceIdForSlot(String slot) {
        // TelephonyManager gives the per-slot ids on API 23 to 28.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Any value other than "first", including "", selects the second slot.
        if (slot.equals("first")) {
            // Before API 23 there is no per-slot call, so the single id is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return telephonyManager.getDeviceId();
            }
            // Two-slot and one-slot phones make the same call on API 23 to 28.
            if (telephonyManager.getPhoneCount() == 2) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return telephonyManager.getDeviceId(0);
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return telephonyManager.getDeviceId(0);
            }
        } else {
            // No slot 1 lookup before API 23, so "" is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return "";
            }
            // Slot index 1 is asked even on one-slot phones on API 23 to 28.
            if (telephonyManager.getPhoneCount() == 2) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return telephonyManager.getDeviceId(1);
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return telephonyManager.getDeviceId(1);
            }
        }

        // device ids are not readable from Android 10 on
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Posts emp_id, ofc_id and tkc_id, stores each record in Plan_Expire_Notification with today's
     * created_date, shows the reminder for the first row created today, and then calls
     * deleteExpiredPlanNotifications with today's date. onCreate calls it only when no row exists
     * for today.
     */
    public void fetchPlanExpiryNotifications() {
        try {
            // Non-cancelable progress dialog, closed in both the success and error listeners.
            final ProgressDialog progressDialog = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            // Tints the indeterminate spinner; android.R.id.progress is the ProgressDialog's own
            // bar.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // Method 1 is Request.Method.POST, so getParams below becomes the form body.
            StringRequest request = new StringRequest(1, ApiUrls.getSubscriptionMyPlanReminderUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than "true" returns without storing or cleaning up.
                        if (!jsonObject.getString("status").equals("true")) {
                            return;
                        }
                        // Expected records are in the record array.
                        JSONArray jsonArray = jsonObject.getJSONArray("record");
                        if (jsonArray.length() > 0) {
                            // One ContentValues object is reused for all records; all four keys
                            // are set on every pass, so nothing carries over from the previous
                            // record.
                            ContentValues values = new ContentValues();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                try {
                                    // A to_date of "null" or empty is stored as ""; a missing key
                                    // throws and is caught, also giving "".
                                    values.put("expiry_date", !jsonObject1.getString("to_date").equals("null") && jsonObject1.getString("to_date").length() >= 1
                                            ? jsonObject1.getString("to_date") : "");
                                } catch (Exception ignored) {
                                    values.put("expiry_date", "");
                                }

                                try {
                                    // created_date is today in the default locale, matched by the
                                    // lookup below.
                                    values.put("created_date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                                } catch (Exception ignored) {
                                    values.put("created_date", "");
                                }

                                // isadmin of "null" or empty becomes "0".
                                values.put("isadmin", !jsonObject1.getString("isadmin").equals("null") && jsonObject1.getString("isadmin").length() >= 1
                                        ? jsonObject1.getString("isadmin") : "0");

                                // remain_days of "null" or empty becomes "", which
                                // showPlanReminder cannot parse, so that record shows no dialog.
                                if (!jsonObject1.getString("remain_days").equals("null") && jsonObject1.getString("remain_days").length() >= 1) {
                                    values.put("remain_days", jsonObject1.getString("remain_days"));
                                } else {
                                    values.put("remain_days", "");
                                }
                                // Each record is written with upsertRecords and a null third
                                // argument.
                                databaseHelper.upsertRecords(values, "Plan_Expire_Notification", null);
                            }
                            // Only rows created today are considered, and only the first is shown.
                            Cursor cur = databaseHelper.runQuery("select  * from Plan_Expire_Notification where created_date='" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "'");
                            if (cur.moveToFirst()) {
                                // isadmin is passed as planStatus, so "1" gets the subscribe
                                // wording and other values the contact-admin wording.
                                showPlanReminder(cur.getString(cur.getColumnIndex("remain_days")), "", cur.getString(cur.getColumnIndex("isadmin")));
                            }
                        }
                        // Cleanup runs whenever status is "true", even with an empty record list.
                        databaseHelper.deleteExpiredPlanNotifications(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog closes; nothing is stored, so
                    // the next onCreate asks again.
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Identifiers loaded in onCreate; they are "" if user_detail had no row.
                    Map<String, String> params = new HashMap<>();
                    params.put("emp_id", empId);
                    params.put("ofc_id", officeId);
                    params.put("tkc_id", tkcId);
                    return params;
                }
            };
            getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Volley POST of the own attendance to submitAttendanceNewUrl, built when the atd_type extra
     * is "myAttendance". A "true" status writes an uploaded row; a message containing "internal",
     * a null reply or a network error falls back to saveSelfieAttendance; other failures show the
     * message as a dialog or toast.
     */
    public void sendOwnAttendance(DialogInterface dialogOfImageOfficeId, String phoneIMEI,
                                  String ESN, String remarkId, String remark, int shiftNumber) {

        // Progress dialog with the upload icon, not cancelable, closed by the listeners.
        final ProgressDialog pd2 = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        pd2.setIcon(getResources().getDrawable(R.mipmap.upload_icon));
        pd2.setTitle("Attendance submitting");
        pd2.setMessage("Please wait...");
        pd2.setCancelable(false);
        pd2.show();

        // Cancels queued requests tagged with this activity.
        getRequestQueue().cancelAll(this);

        // Final copies let the listeners and getParams read the arguments later.
        final String finalESN = ESN;
        final String finalRemarkId = remarkId;
        final String finalRemark = remark;
        final ProgressDialog dialog = pd2;
        final ProgressDialog finalPd2 = pd2;

        final DialogInterface dialogOfImageOfficeIdFinal = dialogOfImageOfficeId;
        final int finalShiftNumber = shiftNumber;


        // The request is built only for the myAttendance type.
        if (getIntent().getStringExtra("atd_type").equals("myAttendance")) {

            // Method 1 is POST; getParams below supplies the form fields.
            attendanceRequest = new StringRequest(1, ApiUrls.submitAttendanceNewUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // Volley passes the body string; the null test guards the local fallback
                    // below.
                    if (response != null) {

                        try {

                            // The progress dialog is closed before parsing, so a parse error still
                            // removes it.
                            if (dialog.isShowing()) {

                                dialog.dismiss();
                            }

                            JSONObject jsonObject = new JSONObject(response);

                            // "true" means the server accepted the record.
                            if (jsonObject.getString("status").equals("true")) {

                                // The photo file is deleted only after acceptance.
                                deletePhotoFile();

                                ContentValues values = new ContentValues();
                                values.put("emp_id", employeeId);
                                values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                values.put("in_lat", latitudeView.getText().toString().trim());
                                values.put("in_lng", longitudeView.getText().toString().trim());
                                values.put("date_to_send_as_attend_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                values.put("date_to_send_as_attend_out_time", "");
                                values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                                values.put("atten_type", "1");
                                values.put("in_photo_path", photoPath);
                                // A filled in_upload_date marks the row as already sent, so it is
                                // not counted as pending.
                                values.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
                                values.put("remark_id", finalRemarkId);

                                databaseHelper.upsertRecords(values, "selfi_attendance_table", null);

                                Toast.makeText(Drawer_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                // Reloads the in time and the flags from the new row.
                                loadTodayAttendance();

                            } else {

                                // A message containing "internal" is saved locally like a lost
                                // connection.
                                if (jsonObject.getString("message").contains("internal")) {


                                    // The remark and reason captured at submit time are stored
                                    // with the pending row.
                                    saveSelfieAttendance(finalRemark, finalRemarkId);
                                    loadTodayAttendance();
                                    Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                    imageUri = null;
                                    photoPath = "";
                                    dialogOfImageOfficeIdFinal.dismiss();


                                } else if (jsonObject.getString("show_dialog").equals("Yes")) {

                                    // show_dialog "Yes" opens the blocking error dialog with the
                                    // server's message.
                                    showSubmissionError(jsonObject.getString("message"));

                                } else {

                                    Toast.makeText(Drawer_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                    dialogOfImageOfficeIdFinal.dismiss();
                                }
                            }

                            // The selfie dialog is closed after every parsed reply, including the
                            // error-dialog case.
                            dialogOfImageOfficeIdFinal.dismiss();

                            dialogOfImageOfficeIdFinal.dismiss();

                        } catch (Exception e) {
                            // A JSON error shows the exception as a toast; the selfie dialog stays
                            // open because the dismiss above was not reached.
                            Toast.makeText(Drawer_Activity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        // A null body is stored locally like a network failure.
                        saveSelfieAttendance(finalRemark, finalRemarkId);
                        loadTodayAttendance();
                        Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                        imageUri = null;
                        photoPath = "";
                        dialogOfImageOfficeIdFinal.dismiss();

                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error or timeout the progress dialog closes first.
                    if (finalPd2.isShowing()) {

                        finalPd2.dismiss();
                    }

                    dialogOfImageOfficeIdFinal.dismiss();

                    // After the timeout and retry, the record is kept locally with an empty upload
                    // date.
                    saveSelfieAttendance(finalRemark, finalRemarkId);
                    loadTodayAttendance();
                    Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                    imageUri = null;
                    photoPath = "";
                    dialogOfImageOfficeIdFinal.dismiss();
                    Toast.makeText(Drawer_Activity.this, String.valueOf(error), Toast.LENGTH_SHORT).show();

                }

            }) {

                @Override
                protected Map<String, String> getParams() {


                    // Stays "" if formatting fails.
                    String attendTime = "";

                    try {

                        // Taken when Volley builds the body, which is shortly after the click, not
                        // the time of the photo.
                        attendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());


                    } catch (Exception e) {
                    }

                    Map<String, String> params = new HashMap<>();

                    params.put("empid", employeeId);
                    // Sends the static coordinates; the local row stores the view text, and both
                    // come from the same receiver.
                    params.put("lat", String.valueOf(currentLatitude));
                    params.put("lon", String.valueOf(currentLongitude));
                    params.put("attendmode", "1");
                    params.put("attend_time", attendTime);
                    params.put("attendimage", deviceInfo);
                    // The second device-id argument is sent as imei.
                    params.put("imei", finalESN);
                    params.put("remark", finalRemark);

                    try {
                        // versionName of this package; if the lookup fails the field is left out.
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        params.put("app_version",  String.valueOf(pInfo.versionName));
                    } catch (Exception e) {
                    }

                    // created_by is the user_id of the newest user_detail row, or "".
                    params.put("created_by", getCurrentUserId());
                    params.put("remark_id", finalRemarkId);
                    // Shift position from the dialog, 0 when none was picked.
                    params.put("shift", String.valueOf(finalShiftNumber));

                    return params;
                }
            };
        }

        // 10,000 ms timeout with one retry and backoff multiplier 1.0, so the retry waits 10,000 +
        // 10,000 × 1.0 = 20,000 ms.
        attendanceRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Add the request to the RequestQueue.
        getRequestQueue().add(attendanceRequest);
    }

    /**
     * Stores the bitmap and runs the face detector on it once; faceDetections is replaced only
     * when the detector is operational.
     */
    public void detectFaces(Bitmap myBitmap) {

        // Kept in capturedBitmap for later use in this activity.
        capturedBitmap = myBitmap;

        com.google.android.gms.vision.face.FaceDetector detector = new com.google.android.gms.vision.face.FaceDetector.Builder(this)
                .setTrackingEnabled(true)
                .setLandmarkType(1)
                .setMode(1)
                .build();

        // A detector that is not operational leaves faceDetections unchanged.
        if (detector.isOperational()) {
            com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder().setBitmap(myBitmap).build();
            faceDetections = detector.detect(frame);
            // release frees the detector's native resources after the single frame.
            detector.release();
        }
    }

    /**
     * planStatus "1": 0 days shows the active-till text, a positive count "N days to go!", a
     * negative one "Expired", each with the subscribe message. Any other status shows the days or
     * "Expired" with the contact-admin message. Example: "3" gives "3 days to go!". Text that is
     * not a number throws and is caught, so no dialog shows.
     */
    void showPlanReminder(String remainingDays, String subscriptionName, String planStatus) {

        try {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.subscription_dialog_free_plan_reminder);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);

            Button buttonOk = dialog.findViewById(R.id.buttonOk);
            TextView txt_remaining_days = dialog.findViewById(R.id.txt_main);
            TextView txt_msg = dialog.findViewById(R.id.txt_msg);

            String msg;

            // "1" is the isadmin value stored from the server.
            if (planStatus.equals("1")) {

                // Integer.parseInt throws on "" or "null", ending in the catch.
                if (Integer.parseInt(remainingDays) == 0) {

                    txt_remaining_days.setText("Active till 11:59 AM");
                    msg = "Your Plan About to Expire. Please Subscribe New Plan.";

                } else if (Integer.parseInt(remainingDays) >= 0) {

                    // 0 was handled above, so this branch means 1 or more days.
                    txt_remaining_days.setText(remainingDays + " days to go!");
                    msg = "Your Plan About to Expire. Please Subscribe New Plan.";

                } else {

                    txt_remaining_days.setText("Expired");

                    msg = "Your Plan Has Been Expired. Please Subscribe New Plan.";
                }

            } else {

                // Non-admins see the count or "Expired" but always the contact-admin message.
                if (Integer.parseInt(remainingDays) >= 0) {

                    txt_remaining_days.setText(remainingDays + " days to go!");

                } else {

                    txt_remaining_days.setText("Expired");
                }

                // The message is the same for both non-admin cases.
                msg = "Please Contact to Your Admin For Subscribe New Plan.";
            }

            txt_msg.setText(msg);


            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // cancel closes the dialog.
                    dialog.cancel();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the view unclickable and plays the bounce; onResume and the dialog buttons make the
     * punch buttons clickable again.
     */
    public void boundAnimation(View view) {

        // Blocks repeated taps during the 500 ms delay that the click handlers wait.
        view.setClickable(false);

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        view.startAnimation(myAnim);

        // The interpolator is set on the same animation that was just started.
        myAnim.setInterpolator(new DampedCosineInterpolator(.1, 10));
    }

    /**
     * Reads the newest user_detail row, locks the drawer closed against swipes whenever a row
     * exists, and shows the expiry dialog when planExpiredOrNot is "" or "0".
     */
    public void checkSubscription() {

        // order by id desc limit 1 picks the newest user row.
        Cursor c = databaseHelper.runQuery("select is_demo_selected, planExpiredOrNot , should_show_extend_button, designation_id  from user_detail order by id desc limit 1");

        if (c.moveToFirst()) {

            // LOCK_MODE_LOCKED_CLOSED stops the drawer from opening by a swipe.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            // "" and "0" both count as expired.
            if (c.getString(c.getColumnIndex("planExpiredOrNot")).equals("") || c.getString(c.getColumnIndex("planExpiredOrNot")).equals("0")) {

                // designation_id is passed as isAdmin.
                showPlanExpiredDialog(c.getString(c.getColumnIndex("designation_id")), c.getString(c.getColumnIndex("should_show_extend_button")), c.getString(c.getColumnIndex("is_demo_selected")));
            }
        }
    }

    /**
     * Builds a new error dialog on each call; the OK button cancels it.
     */
    public void showSubmissionError(String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Attendance Submission Problem");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        // The new dialog has not been shown yet, so isShowing is false and the builder's show
        // runs.
        AlertDialog alertDialogError = alertDialogBuilder.create();

        // A just-created dialog is not showing, which leads to the show branch.
        if (alertDialogError.isShowing()) {

            alertDialogError.dismiss();

        } else {

            alertDialogBuilder.show();
        }
    }

    /**
     * Checks only the GPS provider; network location alone counts as off.
     */
    public boolean isGpsEnabled() {

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // isProviderEnabled reflects the system location switch for GPS.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            return false;
        }

        return true;
    }


    /**
     * The runnable reposts itself every 2500 ms, so the blink continues until
     * removeCallbacksAndMessages(null) clears the handler; refreshOfflineBadge clears it before
     * restarting to keep a single chain.
     */
    public void startBlinking() {

        // The first blink starts 2.5 s after the call.
        blinkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The animation is loaded each time and applied to the offline count view.
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(Drawer_Activity.this, R.anim.blink_animation);
                attendanceCountView.startAnimation(myFadeInAnimation);

                // repeats every 2.5 seconds
                blinkHandler.postDelayed(this, 2500);
            }
        }, 2500);
    }


    /**
     * Only the exact text "0.0" counts as no fix; any other text, such as "0.0001" or "", passes.
     */
    public boolean hasLocation() {

        // Compares the raw view text, so it depends on locationReceiver's String.valueOf output.
        return (!latitudeView.getText().toString().equals("0.0"));
    }

    /**
     * When online, runs task 39 and on status "true" copies licence_type from the first response
     * item into user_detail.office_license_type, then broadcasts visible_gone_pro_button for
     * designationReceiver. The reply is read from the static jsonResponse.
     */
    public void fetchLicenceType() {

        if (new DeviceStateHelper().isNetworkAvailable()) {

            // The task is selected by the integer 39 and takes no arguments.
            new com.peltabex.office_attendance.background_works.AttendanceApiTask(this, 39) {

                @Override
                protected void onPostExecute(String s) {

                    super.onPostExecute(s);

                    // jsonResponse is the static field of this class.
                    if (jsonResponse != null) {

                        try {

                            // A body that is not JSON is caught and ignored.
                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            if (jsonObject.getString("status").equals("true")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("response");

                                // The test passes for any array, including an empty one, in which
                                // case getJSONObject(0) throws into the ignored catch.
                                if (jsonArray.length() > -1) {

                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                                    ContentValues values = new ContentValues();

                                    // Only office_license_type is changed.
                                    values.put("office_license_type", jsonObject1.getString("licence_type"));

                                    databaseHelper.updateRows("user_detail", values, "");

                                    // The broadcast reaches designationReceiver while it is
                                    // registered, between onResume and onDestroy.
                                    sendBroadcast(new Intent("visible_gone_pro_button"));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

            }.execute();
        }
    }

    /**
     * Returns the system brightness mode, 1 for automatic and 0 for manual, or 0 when it cannot be
     * read; passed to FaceTrackerActivity as isAutoBrightnessOn.
     */
    public int getBrightnessMode() {

        int brightnessMode = 0;
        try {
            // Read from the system settings through this activity's content resolver.
            brightnessMode = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception ignored) {
        }
        return brightnessMode;
    }

    /**
     * versionName of this package, or "" when the lookup fails; OfflineSyncTask compares it with
     * the server value.
     */
    public String getAppVersion() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Sums pending rows, those with an empty in_upload_date, across the selfie, group photo and
     * colleague tables. Example: 2 + 0 + 1 shows "3", starts the upload service and restarts the
     * blink; 0 hides the badge and stops the service.
     */
    public void refreshOfflineBadge() {

        // Each count returns one row, so the sum over the three subqueries is a number.
        Cursor countCursor = databaseHelper.runQuery("select sum(t1.value1) as attendanceCount from " +
                "(select  count(id) as value1  from selfi_attendance_table where in_upload_date = '' " +
                "union all   select count(id) as value1 from group_photo_attendance_final where in_upload_date = '' " +
                "union all  select count(id) as value1 from colligue_attendance_table where in_upload_date = '') as t1 ");


        if (countCursor.moveToFirst()) {

            // Read into a final local before closing so the posted runnable can use it.
            final String attendanceCount = countCursor.getString(countCursor.getColumnIndex("attendanceCount"));
            countCursor.close();

            // "0" means nothing is pending.
            if (!attendanceCount.equals("0")) {

                // runOnUiThread runs the block at once on the main thread, where receivers
                // normally run, and posts it otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
                        // Clears any earlier blink chain before starting a new one.
                        blinkHandler.removeCallbacksAndMessages(null);
                        startBlinking();
                        attendanceCountView.setVisibility(View.VISIBLE);
                        attendanceCountView.setText(attendanceCount);
                    }
                });


            } else {

                // Nothing pending: stop the blink, hide the badge and stop the upload service.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            blinkHandler.removeCallbacks(null);
                            blinkHandler.removeCallbacksAndMessages(null);
                        } catch (Exception ignored) {
                        }
                        attendanceCountView.setVisibility(View.GONE);
                        // Stopping the service when nothing is pending.
                        stopService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
                    }
                });

            }

        } else {

            // No result row: hide the badge and stop the service.
            attendanceCountView.setVisibility(View.GONE);

            countCursor.close();
            stopService(new Intent(this, ServiceToUploadOfflineData.class));
        }
    }

    /**
     * Deletes the file at photoPath if it exists; an empty path names no existing file, so nothing
     * happens.
     */
    public void deletePhotoFile() {

        // Built from the current photoPath.
        File file = new File(photoPath);

        if (file.exists()) {

            file.delete();
        }
    }

    /**
     * Returns the system screen brightness, or 0 when the setting is missing; passed to
     * FaceTrackerActivity as current_brightness.
     */
    public int getScreenBrightness() {

        int screenBrightnessValue = 0;
        try {
            screenBrightnessValue = Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return screenBrightnessValue;
    }

    /**
     * Starts ServiceToGetJustLatLng again and stops the spin on the refresh icon; called from
     * onResume and from the refresh click.
     */
    public void startLocationService() {

        // Starting an already running service only delivers a new start command.
        startService(new Intent(this, ServiceToGetJustLatLng.class));

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
        }

        // Clears the animation started by the refresh click.
        profileImage.clearAnimation();
    }

    /**
     * This works out today's state from the local table. No in_time means the user can check in.
     * An in_time without an out_time means the user is checked in. When both are present, the user
     * can do neither. The row's times show on the home screen. Only the first row is read. If
     * there is no row, the two flags keep their old values but employeeId and officeId are reset
     * to empty.
     */
    public void loadTodayAttendance() {

        // Local names shadow the field; the field officeId is set from them at the end.
        String id = "", officeId = "";

        // The left join keeps the user row even without a record for today, so in_time and
        // out_time read "" through ifnull; the date is today in Locale.US yyyy-MM-dd.
        Cursor cursor = databaseHelper.runQuery("select user_detail.emp_id, user_detail.name, user_detail.office_id ," +
                "ifnull(selfi_attendance_table.in_time,'') as in_time," +
                " ifnull(selfi_attendance_table.out_time,'') as out_time ," +
                " ifnull(selfi_attendance_table.in_photo_path,'') as in_photo_path ," +
                " ifnull(selfi_attendance_table.out_photo_path,'') as out_photo_path " +
                "from user_detail left outer join selfi_attendance_table on selfi_attendance_table.emp_id= user_detail.emp_id" +
                " and selfi_attendance_table.date = '" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "'");


        // No user row leaves the texts and flags as they were.
        if (cursor.moveToFirst()) {

            id = cursor.getString(cursor.getColumnIndex("emp_id"));
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));
            // Example: in_time "09:15 AM" shows "In Time : 09:15 AM".
            inTimeText.setText("In Time : " + cursor.getString(cursor.getColumnIndex("in_time")));
            outTimeText.setText("Out Time : " + cursor.getString(cursor.getColumnIndex("out_time")));

            if (cursor.getString(cursor.getColumnIndex("in_time")).equals("")) {

                canCheckIn = true;

                checkedIn = false;

            } else {

                if (cursor.getString(cursor.getColumnIndex("out_time")).equals("")) {

                    canCheckIn = false;

                    checkedIn = true;

                } else {

                    canCheckIn = false;

                    checkedIn = false;
                }
            }

        }

        // The cursor is closed before the fields are set.
        cursor.close();
        // employeeId and this.officeId become "" when there was no user row.
        employeeId = id;
        this.officeId = officeId;
    }


    /**
     * Request 2 handles a camera result for imageUri; request 5 returns from notification listener
     * settings and asks again while access is still off.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Only request 2 is a photo result.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {

                // Without imageUri the capture error toast is shown.
                if (imageUri != null) {

                    try {

                        // getBitmap decodes the full-size image from the URI.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);


                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    // Face detection runs on the full-size bitmap, before scaling.
                    detectFaces(bitmap);


                    // more than one face in the picture: ignore it
                    if (faceDetections != null && faceDetections.size() > 1) {

                        // Returning here gives no message; with zero or one face the flow
                        // continues.
                        return;
                    }


                    // imageUri's path is used as a file path, so the flow needs a file-scheme URI.
                    Bitmap myBitmap2 = loadScaledBitmap(imageUri.getPath());

                    // A null result means the file could not be read.
                    if (myBitmap2 != null) {

                        stampAndEncodeImage(myBitmap2);

                        // Returning skips the error toast on success.
                        return;
                    }
                }

                // Reached when the result is OK but imageUri is null or scaling failed.
                Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 5) {

            // Request 5 is the return from notification listener settings.
            if (!isNotificationListenerEnabled()) {

                alertDialog = createNotificationDialog();

                alertDialog.show();
            }
        }
    }


    /**
     * With no fragments on the back stack: close an open drawer first, otherwise exit on a second
     * press within 2 seconds. With fragments, finish closes the activity instead of popping one.
     */
    @Override
    public void onBackPressed() {

        // A fragment such as ProfileFragment on the back stack makes back finish the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            // The drawer view is looked up again before use.
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // An open drawer consumes the press.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

                drawerLayout.closeDrawer(GravityCompat.START);

            } else {

                // Second press inside the window: normal back handling closes the activity.
                if (backPressedOnce) {

                    super.onBackPressed();

                } else {

                    // Opens the 2-second window for the second press.
                    backPressedOnce = true;

                    // Snackbar anchored to the content view, styled below.
                    Snackbar snackBarObj = Snackbar.make(findViewById(android.R.id.content), "Back press again for exit", Snackbar.LENGTH_LONG);

                    // get snackbar view and set its background
                    View view = snackBarObj.getView();
                    view.setBackground(getResources().getDrawable(R.drawable.main_background));

                    // get textview inside snackbar view
                    TextView textView = view.findViewById(R.id.snackbar_text);

                    // set text color of textview
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(20);

                    // set params for snackbar view
                    FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)view.getLayoutParams();
                    view.setLayoutParams(params);

                    snackBarObj.show();

                    // Resets the flag after 2000 ms, which bounds the double-press window.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }

        } else {

            // finish closes the activity rather than popping the fragment.
            finish();
        }
    }

    /**
     * Forwards configuration changes to the drawer toggle so its icon follows the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // drawerToggle must already exist, which onCreate ensures.
        drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Order matters: setContentView before initViews, initViews before the toolbar and listeners
     * that use its views, the user_detail reads before the menu loaders (designationId, menuMode,
     * categoryId, landmarkShow), and officeSettings before the loaders, which read it in
     * setupMenus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById.
        setContentView(R.layout.activity_drawer);

        // Makes this instance reachable through the static field.
        instance = this;

        // initializing database helper and views
        databaseHelper = new AttendanceDbHelper(this);
        // Binds most views and starts the first blink chain.
        initViews();

        toolbar.setTitle(R.string.app_name);
        // The toolbar becomes the action bar, which drawerToggle later drives.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        // Creates DCIM/crashReports on external storage if it is missing; the mkdirs result is not
        // checked.
        File sd = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/crashReports");
        if (!sd.exists()) {
            sd.mkdirs();
        }

        addressText =(TextView)findViewById(R.id.txtAddress);

        // Bound before the receivers in onResume write to them.
        accuracyText2 = (TextView)findViewById(R.id.txtAccuracy);
        drawerMenuLayout = (LinearLayout)findViewById(R.id.drawer_online);
        bottomMenuScrollView = (NestedScrollView)findViewById(R.id.MainMenuOnline);

        // Example: shows "05-Mar-…" style text for today, with English month names from Locale.US.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String dateStr = dateFormat.format(new Date());
        dateText.setText(dateStr);

        contentLayout = (LinearLayout)findViewById(R.id.lnrForDashBoard);

        // Location service starts here and again in every onResume.
        startService(new Intent(this, ServiceToGetJustLatLng.class));

        // starts or stops background location tracking
        if (isWithinWorkingHours()) {
            // From API 26 startForegroundService is used, which requires the service to call
            // startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, GPSTracker.class));
            } else {
                startService(new Intent(this, GPSTracker.class));
            }
            // The live location button appears only inside working hours.
            trackingFab.setVisibility(View.VISIBLE);
        } else {
            if (isNotificationActive()) {
                NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
            // Outside working hours all of the app's notifications are cleared and tracking stops.
            try {
                ((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The live location button is hidden outside working hours.
            trackingFab.setVisibility(View.GONE);
            stopService(new Intent(this, GPSTracker.class));
        }

        // Same pending-count query as refreshOfflineBadge.
        String attendanceCountQuery = "select sum(t1.value1) as attendanceCount from (select  count(id) as value1  from selfi_attendance_table where in_upload_date = '' union all   select count(id) as value1 from group_photo_attendance_final where in_upload_date = '' union all  select count(id) as value1 from colligue_attendance_table where in_upload_date = '') as t1 ";
        // Uses a separate helper instance; the cursor is read inside the block below, which runs
        // at once on the main thread.
        final Cursor c = new AttendanceDbHelper(this).runQuery(attendanceCountQuery);
        if (c.moveToFirst()) {
            // A non-zero count shows the badge and starts the upload service.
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
                            blinkHandler.removeCallbacks(null);
                            blinkHandler.removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                        }
                        attendanceCountView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // No result row hides the badge and stops the upload service.
            attendanceCountView.setVisibility(View.GONE);
            stopService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
        }

        // Declared outside the try so finally can close it.
        Cursor cursor = null;
        try {
            String query = "select ofc_landmark_show,designation_id, ifnull(office_license_type,'') as office_license_type from user_detail";
            cursor = databaseHelper.runQuery(query);
            if (cursor.moveToFirst()){
                // landmarkShow must be set before the menu loaders, which use it for menu id 23.
                landmarkShow = cursor.getString(cursor.getColumnIndex("ofc_landmark_show"));
                // Both branches hide menuButton here; designationReceiver can show it later after
                // fetchLicenceType.
                if(cursor.getString(cursor.getColumnIndex("designation_id")).equals("1") && cursor.getString(cursor.getColumnIndex("office_license_type")).equals("1")){
                    menuButton.setVisibility(View.GONE);
                } else {
                menuButton.setVisibility(View.GONE);
                }
            }

        } catch (Exception s) {
            // Rethrows, so a failed query stops onCreate; finally still closes the cursor.
            throw s;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Bounce, wait 500 ms on a worker thread, then on the main thread replace the
        // drawer_layout content with ProfileFragment on the back stack.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disables the button during the wait; onResume re-enables it.
                boundAnimation(menuButton);
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The delay lets the bounce play before the fragment appears.
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.enter_from_right);
                                        // Replaces everything inside drawer_layout with the
                                        // profile fragment.
                                        fragmentTransaction.replace(R.id.drawer_layout, new ProfileFragment());
                                        // The back stack entry makes onBackPressed finish the
                                        // activity.
                                        fragmentTransaction.addToBackStack((String) null).commit();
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

        // The notification-listener prompt shows only when no listener of this package is enabled
        // and the stored primary value (notification_pop_up_allowed) is "1".
        if (!isNotificationListenerEnabled()) {
            PrefsManager settings = new PrefsManager(Drawer_Activity.this);
            String allowPaidSubscription = settings.getPrimaryValue();
            if (allowPaidSubscription.equals("1")) {
                alertDialog = createNotificationDialog();
                alertDialog.show();
            }
        }

        // The reply arrives later and updates menuButton through designationReceiver.
        fetchLicenceType();

            DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
            // The version check runs here when online and again in every onResume.
            if (deviceStateHelper.isNetworkAvailable()) {
                new OfflineSyncTask().execute(new String[0]);
            }

        // Refresh: restarts the location service, then spins the icon.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier spin before starting a new one.
                startLocationService();
                profileImage.startAnimation(refreshAnimation);
            }
        });

        // click listeners set
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounce, wait 500 ms, then open directions from the current view coordinates to
                // the stored work location in the maps app.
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

                                                Double dest1 = 0.0;
                                                Double dest2 = 0.0;

                                                // ifnull makes missing lat or lng read as "".
                                                Cursor cursor1 = databaseHelper.runQuery("select " +
                                                        "ifnull(user_detail.lat,'') as lat, " +
                                                        "ifnull(user_detail.lng,'') as lng " +
                                                        "from user_detail limit 1");
                                                if (cursor1.moveToFirst()) {
                                                    // Without a stored work location the destination
                                                    // stays 0.0,0.0.
                                                    if(!cursor1.getString(cursor1.getColumnIndex("lat")).equals("")){
                                                        dest1 = Double.valueOf(cursor1.getString(cursor1.getColumnIndex("lat")));
                                                        dest2 = Double.valueOf(cursor1.getString(cursor1.getColumnIndex("lng")));
                                                    }

                                                }

                                                // Source is the view text, for example
                                                // "22.57,88.36".
                                                String source = latitudeView.getText().toString().trim() + "," + longitudeView.getText().toString().trim();
                                                String dest = dest1 + "," + dest2;

                                                // saddr and daddr set the route start and end.
                                                String url = "http://maps.google.com/maps?saddr=" + source + "&daddr=" + dest;
                                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                                // Restricted to the maps app package; if it is
                                                // missing, startActivity throws into the ignored
                                                // catch.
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

        // Checks automatic time, GPS and a fix, then after the bounce delay refuses mock locations
        // and mock-capable apps; on API 23 and later CAMERA must be granted before
        // checkLocationThenSubmit("main").
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                DeviceTimeSettings d1 = new DeviceTimeSettings(Drawer_Activity.this);
                // Automatic time is required before any location check.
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
                                                    // isMockLocation checks the current fix itself.
                                                    boolean isMockLocationOn = new GPSTrackerJustForLatLong(Drawer_Activity.this).isMockLocation();
                                                    if (isMockLocationOn) {
                                                        Toast.makeText(Drawer_Activity.this, getResources().getString(R.string.fake_location_error), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // Then installed apps allowed to mock location are
                                                        // checked.
                                                        boolean has = hasMockLocationApp(Drawer_Activity.this);
                                                        if (!has) {

                                                            // Runtime permissions exist from API 23; earlier
                                                            // versions grant CAMERA at install.
                                                            if (Build.VERSION.SDK_INT >= 23) {
                                                                if (ContextCompat.checkSelfPermission(Drawer_Activity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                                    // Without the grant the request goes out and
                                                                    // onRequestPermissionsResult resumes the punch for
                                                                    // code 101.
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
                            // No fix yet: the user waits for a location broadcast.
                            Toast.makeText(Drawer_Activity.this, "Please wait till getting your location", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(Drawer_Activity.this, "Please on your network provided date time", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the floating button but without the automatic-time and camera permission
        // checks.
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

        // Loads today's in and out times before the user can punch.
        loadTodayAttendance();

        try {
            // Only the first row's designation_id is read.
            String designationQuery = "select designation_id from user_detail";
            Cursor cursor2 = databaseHelper.runQuery(designationQuery);
            if (cursor2.moveToFirst()) {
                String companyService = cursor2.getString(cursor2.getColumnIndex("designation_id"));
                // contains, not equals, so "1", "11" and "21" all show the layout.
                if (companyService.contains("1")) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception ignored) {
        }

        // Tapping the photo opens UpdateProfile.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Drawer_Activity.this, UpdateProfile.class);
                startActivity(i);
            }
        });

        // Shares the office id and a registration link through the system chooser.
        officeIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tkcId = "select tkcid, ofc_name from user_detail";
                Cursor cursor2 = databaseHelper.runQuery(tkcId);
                if (cursor2.moveToFirst()) {
                    String tkcIdFinal = cursor2.getString(cursor2.getColumnIndex("tkcid"));
                    String ofcName = cursor2.getString(cursor2.getColumnIndex("ofc_name"));
                    // The website comes from the website string resource.
                    String timeKompas = "Selfie Based Attendance And Payroll System/Work Force Management \n (Website : " + getResources().getString(R.string.website) + ") \n\n";
                    String msg = timeKompas + " Your Time Kompas Id is " + tkcIdFinal + " of "+ofcName + " Please use this to register your self https://play.google.com/store/apps/details?id=" + getPackageName();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Time Kompas Id");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                }
                // The cursor is closed after the share intent is built.
                cursor2.close();
            }
        });

        /***drawer opening and closures*/
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            // This override runs on the toggle: it clears the refresh spin, toggles the drawer for
            // the home item itself and returns false, so the activity's handler continues.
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
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
                // Returning false lets onOptionsItemSelected check the menu items too.
                return false;
            }
        };
        // Registers the toggle for drawer open and close events.
        drawerLayout.setDrawerListener(drawerToggle);
        // Matches the toolbar icon to the drawer state.
        drawerToggle.syncState();

        // Shows the user header after the views are bound.
        loadUserProfile();

        // Up to nine fraction digits, trailing zeros dropped.
        decimalFormat = new DecimalFormat("###.#########");

        // Opens the web page in an in-app browser with the configured title.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FinestWebView.Builder(Drawer_Activity.this).titleDefault(getResources().getString(R.string.time_kompas)).show(getResources().getString(R.string.time_kompas_url));
            }
        });

        try {
            // One query loads the identifiers used by the menus, the reminder and the poster
            // requests.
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
                // plan_status becomes menuMode, which decides whether menu ids 39 and 40 appear in
                // the drawer.
                menuMode = cursor_designation.getString(cursor_designation.getColumnIndex("plan_status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same PrefsManager instance serves the mode choice here and the filter in setupMenus.
        officeSettings = new PrefsManager(Drawer_Activity.this);
        String catForMenu = officeSettings.getMenuCategoryType();

        // ofc_id reads menu_generator_office_wise, ofc_cat_id reads menu_generator; any other
        // value builds no menus.
        if (catForMenu.equals("ofc_id")) {
            loadOfficeWiseMenus();
        } else if (catForMenu.equals("ofc_cat_id")) {
            loadMenus();
        }

        // The reminder fetch runs only when no row was stored today, so a launch on the same day
        // after a successful fetch skips it.
        Cursor cur = databaseHelper.runQuery("select  * from Plan_Expire_Notification where created_date='" + (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "'"));
        if (!cur.moveToFirst()) {
            DeviceStateHelper helper = new DeviceStateHelper();
            if (helper.isNetworkAvailable()) {
                fetchPlanExpiryNotifications();
            } else {
                Toast.makeText(this, "Internet Not Available", Toast.LENGTH_SHORT).show();
            }
        }

            // Runs after the reminder check; the expiry dialog can appear over it.
            checkSubscription();

        // The poster request runs last, after the menus are built.
        fetchOfferPoster();
    }


    /**
     * Adds the notification, rate and share items handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each unregister is wrapped because unregistering a receiver that is not registered throws
     * IllegalArgumentException; locationReceiver has normally been removed already in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            blinkHandler.removeCallbacks(null);
            blinkHandler.removeCallbacksAndMessages(null);
        } catch (Exception e){}
        try {
            // locationReceiver, designationReceiver and cityNameReceiver are registered in
            // onResume.
            unregisterReceiver(locationReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(designationReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(cityNameReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * The toggle's override returns false, so home clicks also reach the item checks and then
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True only if the toggle itself handled the item.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.notification) {
            Intent i = new Intent(Drawer_Activity.this, MyNotifications.class);
            startActivity(i);
        } else if (item.getItemId() == R.id.rate_app) {
            openPlayStore();
        } else if (item.getItemId() == R.id.share_app) {
            shareApp();
        }

        // super handles any other item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the two receivers whose updates only matter while the screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The null test guards the field; the catch covers a receiver that was never registered.
        try {
            if (locationReceiver != null)
                unregisterReceiver(locationReceiver);
        } catch (Exception e) {
        }
        try {
            if (offlineCountReceiver != null)
                unregisterReceiver(offlineCountReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Syncs the toggle icon after state restore.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }


    /**
     * Only request code 101, the CAMERA request, is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant continues the punch; a denial shows the settings dialog.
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
     * Re-enables buttons disabled by boundAnimation, registers the receivers paired with onPause
     * and onDestroy, prompts for location settings, checks the version, pushes the last known
     * location and reloads today's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the location service on every resume.
        startLocationService();
        // Restores clickability removed by boundAnimation before the screen was left.
        menuButton.setClickable(true);
        actionButton.setClickable(true);
        floatingButton.setClickable(true);
        logoImage.setClickable(true);
        // Registered on each resume; onPause removes it.
        registerReceiver(locationReceiver, new IntentFilter("Update_Location_API"));
        registerReceiver(designationReceiver, new IntentFilter("visible_gone_pro_button")   );
        registerReceiver(cityNameReceiver, new IntentFilter("city_name"));
        // canGetLocation false shows the settings alert.
        if(!new GPSTrackerJustForLatLong(Drawer_Activity.this).canGetLocation()) new GPSTrackerJustForLatLong(Drawer_Activity.this).showSettingsAlert();
        // The version check runs on every resume when online.
        if (new DeviceStateHelper().isNetworkAvailable())
            new OfflineSyncTask().execute();
        // onResumeHook sends or stores the last known location.
        onResumeHook();
        // Reloads today's state.
        loadTodayAttendance();

        // Registered last so its first update sees the state loaded above.
        registerReceiver(offlineCountReceiver, new IntentFilter("UpdateOfflineAttendanceCount"));
    }

    /**
     * Confirms logout: OK clears user_detail, opens MainActivity and finishes this task's
     * activities; other tables are not changed here.
     */
    public void showLogoutDialog(){
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(this);
        dialog.withEffect(Effectstype.RotateBottom).withTitle("Logout").withTitleColor(Color.WHITE).withMessage("Do you want to logout ?")
                .withDialogColor(getResources().getColor(R.color.colorAccentTrans)).withButton1Text("OK").withButton2Text("CANCEL").setButton2Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }).setButton1Click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing user_detail removes the logged-in user.
                databaseHelper.clearTable("user_detail");
                Toast.makeText(Drawer_Activity.this,"You have successfully logout",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Drawer_Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // finishAffinity also closes the activities below this one in the task.
                finishAffinity();
            }
        }).isCancelable(false).show();
    }

    /**
     * Shares user_detail.share_msg as text with the app name as subject; errors are ignored.
     */
    public void shareApp()
    {
        try {
            Cursor userCursor = databaseHelper.runQuery("select share_msg from user_detail");
            if(userCursor.moveToFirst()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The text/text type limits the chooser to apps accepting that type.
                shareIntent.setType("text/text");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, userCursor.getString(userCursor.getColumnIndex("share_msg")));
                startActivity(Intent.createChooser(shareIntent, "Share Via..."));
            }
        } catch (Exception e) {}
    }

    /**
     * Builds a detector only to read isOperational.
     */
    public boolean isFaceDetectorAvailable() {
        com.google.android.gms.vision.face.FaceDetector.Builder builder = new com.google.android.gms.vision.face.FaceDetector.Builder(this);
        builder.setTrackingEnabled(true);
        builder.setLandmarkType(1);
        builder.setMode(1);
        com.google.android.gms.vision.face.FaceDetector mDetector = builder.build();
        // The result is passed to FaceTrackerActivity as isFaceDetected.
        return mDetector.isOperational();
    }

    /**
     * user_id of the highest-id user_detail row, or "" when there is none or on error.
     */
    public String getCurrentUserId(){
        try{
            // The subquery picks the newest row by id.
            Cursor userCursor = databaseHelper.runQuery("select user_detail.user_id from user_detail where user_detail.id  = (select max(id) from user_detail)");
            if(userCursor.moveToFirst())
                return userCursor.getString(userCursor.getColumnIndex("user_id"));
        }catch(Exception e){
            return "";
        }
        return "";
    }
    /**
     * Takes a View, the signature used by layout onClick handlers; same gates as the punch
     * buttons, then checkLocationThenSubmit("collegue").
     */
    public void show_collegue_attendance(View v){
        if(isGpsEnabled()){
            if(hasLocation()){
                // Disables the clicked view during the 500 ms delay.
                boundAnimation(v);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Drawer_Activity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try{
                                        if(new GPSTrackerJustForLatLong(Drawer_Activity.this).isMockLocation()){
                                            Toast.makeText(Drawer_Activity.this,getResources().getString(R.string.fake_location_error),Toast.LENGTH_SHORT).show();
                                        }else{
                                            if(hasMockLocationApp(Drawer_Activity.this)){
                                                Toast.makeText(Drawer_Activity.this,getResources().getString(R.string.fake_location_error),Toast.LENGTH_SHORT).show();
                                            }else{
                                                // The type string is passed on unchanged.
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
            // No GPS: show the settings alert.
            new GPSTrackerJustForLatLong(Drawer_Activity.this).showSettingsAlert();
        }
    }
    /**
     * Returns false when a notification with notificationId is showing and true otherwise; below
     * API 23 the list stays empty, so it returns true.
     */
    public boolean isNotificationActive(){
        boolean notify = true;
        NotificationManager notificationManager =
                (NotificationManager)MyApplication.getInstance().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Empty array keeps the loop valid on older versions.
        StatusBarNotification[] activeNotifications = new StatusBarNotification[0];
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activeNotifications = notificationManager.getActiveNotifications();
        }
        for(StatusBarNotification statusBarNotification : activeNotifications){
            // Matching id: the notification is present.
            if(statusBarNotification.getId() == notificationId){
                notify = false;
                break;
            }
        }
        return notify;
    }


    /**
     * Turns each menu_generator row (ordered by menu_order) into a JSONObject, then keeps rows
     * whose comma-separated user_type contains designationId and routes each listed menu_type: 1
     * drawer, 2 dashboard, 3 bottom. Example: user_type "1,3" and menu_type "2,3" with designation
     * "3" adds the item to both the dashboard and bottom lists.
     */
    public void loadMenus(){
        Cursor menuCursor = null;
        try{
            // id is aliased as menu_id, which the LocationItem constructor calls read.
            menuCursor = databaseHelper.runQuery("Select id as menu_id,menu_name,menu_type,user_type,ofc_category_id,icon_name,menu_bg_color,redirect_page from menu_generator order by menu_order");
            if(menuCursor.getCount()>0){
                menuJsonArray = new JSONArray();
                menuJsonObject= new JSONObject();
                menuCursor.moveToFirst();
                while(!menuCursor.isAfterLast()){
                    // Every column of the row becomes one JSON key.
                    int numColumns = menuCursor.getColumnCount();
                    JSONObject menuJsonItem = new JSONObject();
                    for (int i = 0; i < numColumns; i++) {
                        if(menuCursor.getColumnName(i)!=null){
                            try {
                                // NULL columns are stored as "" so later getString calls succeed.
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
                    // One JSON object per menu row.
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
            // Lists are rebuilt only when rows were read.
            if(menuJsonArray.length()>0){
                drawerMenuItems = new ArrayList<>();
                dashboardMenuItems = new ArrayList<>();
                bottomMenuItems = new ArrayList<>();
                for(int i = 0;i<menuJsonArray.length();i++){
                    JSONObject efObject = menuJsonArray.getJSONObject(i);
                    // Example: "1,2" splits into "1" and "2".
                    String[] userTypeArray = efObject.getString("user_type").split(",");
                    if(userTypeArray.length>0){
                        for(int userTypeIterator = 0;userTypeIterator < userTypeArray.length;userTypeIterator++){
                            // Exact match per token, so designation "1" does not match "11", and "
                            // 1" with a space does not match either.
                            if(designationId.equals(userTypeArray[userTypeIterator])){
                                // Each menu_type token adds one copy of the item to the matching
                                // list.
                                String[] menuTypeArray = efObject.getString("menu_type").split(",");
                                if(menuTypeArray.length>0){
                                    for(int menuTypeIterator = 0;menuTypeIterator < menuTypeArray.length;menuTypeIterator++){
                                        if(menuTypeArray[menuTypeIterator].equals("1")){
                                            // menuMode "1" includes every drawer item.
                                            if(menuMode.equals("1")){
                                                drawerMenuItems.add(new LocationItem(efObject.getString("menu_name"),efObject.getString("menu_id"),efObject.getString("redirect_page"),menuTypeArray[menuTypeIterator],efObject.getString("icon_name"),efObject.getString("ofc_category_id")));
                                            }else {
                                                // Other modes leave out menu ids 39 and 40.
                                                if (efObject.getString("menu_id").equals("39") || efObject.getString("menu_id").equals("40")) {
                                                    // Do nothing
                                                } else {
                                                    drawerMenuItems.add(new LocationItem(efObject.getString("menu_name"), efObject.getString("menu_id"), efObject.getString("redirect_page"), menuTypeArray[menuTypeIterator], efObject.getString("icon_name"), efObject.getString("ofc_category_id")));
                                                }
                                            }
                                        }else if(menuTypeArray[menuTypeIterator].equals("2")){
                                            // Dashboard items keep ofc_category_id for the filter
                                            // in setupMenus.
                                            dashboardMenuItems.add(new LocationItem(efObject.getString("menu_name"),efObject.getString("menu_id"),efObject.getString("redirect_page"),menuTypeArray[menuTypeIterator],efObject.getString("icon_name"),efObject.getString("ofc_category_id")));
                                        }else if(menuTypeArray[menuTypeIterator].equals("3")){
                                            // Menu id 23 depends on landmarkShow.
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
                // Builds the views from the new lists.
                setupMenus();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each row of menu_generator_office_wise holds, per area, parallel comma-separated lists: the
     * i-th id, name, redirect page and icon belong together. All four lists of an area need the
     * same number of entries; split drops trailing empty entries, so "a," gives one element and a
     * shorter list throws into the catch.
     */
    public void loadOfficeWiseMenus(){
        Cursor menuCursor = null;
        try{
            try{
                // Fifteen columns, five per area.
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
                if(menuCursor != null)
                    menuCursor.close();
            }
            // Lists are rebuilt only when rows were read.
            if(menuJsonArray.length()>0){
                drawerMenuItems = new ArrayList<>();
                dashboardMenuItems = new ArrayList<>();
                bottomMenuItems = new ArrayList<>();
                for(int i = 0;i<menuJsonArray.length();i++){
                    JSONObject efObject = menuJsonArray.getJSONObject(i);
                    // Example: ids "5,6" with names "A,B" pair 5 with A and 6 with B.
                    String[] bottomMenuIdArray = efObject.getString("bottom_menu_id").split(",");
                    String[] bottomMenuNameArray = efObject.getString("bottom_menu_name").split(",");
                    String[] bottomRedirectArray = efObject.getString("bottom_redirect_page").split(",");
                    String[] bottomMenuIconArray = efObject.getString("bottom_icon_name").split(",");
                    if(bottomMenuIdArray.length>0){
                        // p indexes all four bottom lists at once.
                        for(int p = 0;p < bottomMenuIdArray.length;p++){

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
                            // Menu id 23 depends on landmarkShow, as in loadMenus.
                            if(bottomMenuIdArray[p].equals("23")){
                                if(landmarkShow.equals("1")){
                                    bottomMenuItems.add(new LocationItem(bottomMenuNameArray[p],bottomMenuIdArray[p],redirectValue,"3",iconValue,""));
                                }
                            }else{
                                bottomMenuItems.add(new LocationItem(bottomMenuNameArray[p],bottomMenuIdArray[p],redirectValue,"3",iconValue,""));
                            }
                        }
                    }

                    // Dashboard lists are split and paired the same way.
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

                            // Office-wise items get fixed menu type "2" and no category ids.
                            dashboardMenuItems.add(new LocationItem(dashboardMenuNameArray[j],dashboardMenuIdArray[j],redirectValue,"2",iconValue,""));
                        }
                    }
                    // Drawer lists follow the same pairing.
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
                            // menuMode "1" includes every drawer item; other modes leave out ids
                            // 39 and 40.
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
                // Builds the views from the new lists.
                setupMenus();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Binds the bottom list to MainMenuAdapter and the drawer list to DrawerMenuAdapter when they
     * have items, then fills up to four dashboard tiles from dashboardMenuItems, filtered by
     * categoryId in ofc_cat_id mode. Tile clicks open the item's class through Class.forName, with
     * extras chosen by menu id.
     */
    public void setupMenus() {
        try {

            // setup bottom menu
            if (bottomMenuItems.size() > 0) {
                // The recycler is found only when there are bottom items.
                bottomMenuRecyclerView = findViewById(R.id.recyclerViewForItemListBottomMenu);
                LinearLayoutManager layoutManagerRequisition = new LinearLayoutManager(Drawer_Activity.this, LinearLayoutManager.VERTICAL, false);
                bottomMenuRecyclerView.setHasFixedSize(true);
                bottomMenuRecyclerView.setLayoutManager(layoutManagerRequisition);

                if (bottomMenuItems.size() > 0) {
                    shakeAnimation = AnimationUtils.loadAnimation(Drawer_Activity.this, R.anim.shake);
                    // shakeAnimation is loaded here, just before the adapter that may use it.
                    bottomMenuAdapter = new MainMenuAdapter(Drawer_Activity.this, bottomMenuItems);
                    bottomMenuRecyclerView.setAdapter(bottomMenuAdapter);
                } else {
                    bottomMenuRecyclerView.setAdapter(null);
                }

                // The scroll view shows when either list has items.
                if (dashboardMenuItems.size() > 0 || bottomMenuItems.size() > 0) {
                    bottomMenuScrollView.setVisibility(View.VISIBLE);
                } else {
                    bottomMenuScrollView.setVisibility(View.GONE);
                }
            }

            // setup drawer menu
            if (drawerMenuItems.size() > 0) {
                // The drawer recycler is found only when there are drawer items.
                drawerMenuRecyclerView = findViewById(R.id.recyclerViewFordrawermenu);
                LinearLayoutManager layoutManagerDrawer = new LinearLayoutManager(Drawer_Activity.this, LinearLayoutManager.VERTICAL, false);
                drawerMenuRecyclerView.setHasFixedSize(true);
                drawerMenuRecyclerView.setLayoutManager(layoutManagerDrawer);

                if (drawerMenuItems.size() > 0) {
                    // The drawer list container shows with the adapter.
                    drawerMenuLayout.setVisibility(View.VISIBLE);
                    drawerMenuAdapter = new DrawerMenuAdapter(Drawer_Activity.this, drawerMenuItems);
                    drawerMenuRecyclerView.setAdapter(drawerMenuAdapter);
                } else {
                    drawerMenuLayout.setVisibility(View.GONE);
                    drawerMenuRecyclerView.setAdapter(null);
                }
            }

            // setup dashboard option 1 to 4
            if (dashboardMenuItems.size() > 0) {
                // Tile views are found only when there are dashboard items.
                imageOptionOne = (ImageView) findViewById(R.id.imageOptionOne);
                imageOptionTwo = (ImageView) findViewById(R.id.imageOptionTwo);
                imageOptionThree = (ImageView) findViewById(R.id.imageOptionThree);
                imageOptionFour = (ImageView) findViewById(R.id.imageOptionFour);
                txtOptionOne = (TextView) findViewById(R.id.txtOptionOne);
                txtOptionTwo = (TextView) findViewById(R.id.txtOptionTwo);
                txtOptionThree = (TextView) findViewById(R.id.txtOptionThree);
                txtOptionFour = (TextView) findViewById(R.id.txtOptionFour);

                // Tile containers that receive the click listeners below.
                relative1 = (RelativeLayout) findViewById(R.id.relative1);
                relative2 = (RelativeLayout) findViewById(R.id.relative2);
                relative3 = (RelativeLayout) findViewById(R.id.relative3);
                relative4 = (RelativeLayout) findViewById(R.id.relative4);

                // Same visibility rule as above.
                if (dashboardMenuItems.size() > 0 || bottomMenuItems.size() > 0) {
                    bottomMenuScrollView.setVisibility(View.VISIBLE);
                } else {
                    bottomMenuScrollView.setVisibility(View.GONE);
                }

                // filter options by office or by office category
                if (dashboardMenuItems.size() > 0) {
                    // Rebuilt on each call.
                    filteredOptionItems = new ArrayList<>();

                    for (int i = 0; i < dashboardMenuItems.size(); i++) {
                        // ofc_id keeps every item; ofc_cat_id keeps items whose category list
                        // contains categoryId, once per matching token.
                        if (officeSettings.getMenuCategoryType().equals("ofc_id")) {
                            filteredOptionItems.add(new LocationItem(dashboardMenuItems.get(i).getName(), dashboardMenuItems.get(i).getMenuId(),
                                    dashboardMenuItems.get(i).getClassName(), "", dashboardMenuItems.get(i).getImageUrl(), ""));
                        } else if (officeSettings.getMenuCategoryType().equals("ofc_cat_id")) {
                            // Example: categories "2,5,2" with categoryId "2" adds the item twice,
                            // filling two tiles.
                            String[] categories = dashboardMenuItems.get(i).getCategoryIds().split(",");

                            if (categories.length > 0) {
                                for (int j = 0; j < categories.length; j++) {
                                    // Exact match on each token.
                                    if (categoryId.equals(categories[j])) {
                                        filteredOptionItems.add(new LocationItem(dashboardMenuItems.get(i).getName(), dashboardMenuItems.get(i).getMenuId(),
                                                dashboardMenuItems.get(i).getClassName(), "", dashboardMenuItems.get(i).getImageUrl(), ""));
                                    }
                                }
                            }
                        }
                    }

                    // set text and image of each option
                    if (filteredOptionItems.size() > 0) {
                        // Only positions 0 to 3 are drawn; further items are skipped.
                        for (int i = 0; i < filteredOptionItems.size(); i++) {
                            if (i == 0) {
                                // Tile captions follow the filtered order.
                                txtOptionOne.setText(filteredOptionItems.get(i).getName());

                                // option one image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    // Picasso load failures are handled by Picasso; the catch
                                    // covers only errors thrown here.
                                    try {
                                        Picasso.get().load(filteredOptionItems.get(i).getImageUrl()).into(imageOptionOne);
                                        // into returns before a network load finishes, so this
                                        // test sees what the view held before, unless the image
                                        // came from the memory cache; the default image is set
                                        // only when the view was empty.
                                        if (imageOptionOne.getDrawable() == null) {
                                            imageOptionOne.setImageResource(R.drawable.apply_leave_home);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionOne.setImageResource(R.drawable.apply_leave_home);
                                }
                            } else if (i == 1) {
                                // Tile two follows the same rules with its own default image.
                                txtOptionTwo.setText(filteredOptionItems.get(i).getName());

                                // option two image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        Picasso.get().load(filteredOptionItems.get(i).getImageUrl()).into(imageOptionTwo);
                                        if (imageOptionTwo.getDrawable() == null) {
                                            imageOptionTwo.setImageResource(R.drawable.target_n_task);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionTwo.setImageResource(R.drawable.target_n_task);
                                }
                            } else if (i == 2) {
                                txtOptionThree.setText(filteredOptionItems.get(i).getName());

                                // option three image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        Picasso.get().load(filteredOptionItems.get(i).getImageUrl()).into(imageOptionThree);
                                        if (imageOptionThree.getDrawable() == null) {
                                            imageOptionThree.setImageResource(R.drawable.route_planning);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionThree.setImageResource(R.drawable.route_planning);
                                }
                            } else if (i == 3) {
                                txtOptionFour.setText(filteredOptionItems.get(i).getName());

                                // option four image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        Picasso.get().load(filteredOptionItems.get(i).getImageUrl()).into(imageOptionFour);
                                        if (imageOptionFour.getDrawable() == null) {
                                            imageOptionFour.setImageResource(R.drawable.attendance_);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionFour.setImageResource(R.drawable.attendance_);
                                }
                            }
                        }
                    }
                }

                // for Option 1
                relative1.setOnClickListener(new View.OnClickListener() {
                    // Acts only on position 0; with no first item the click does nothing.
                    @Override
                    public void onClick(View view) {
                        try {
                            // The loop reaches only the index that belongs to this tile.
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    if (i == 0) {
                                        // The item's class name is a fully qualified name for
                                        // Class.forName.
                                        String className = filteredOptionItems.get(i).getClassName();

                                        // Menu id 13 adds whichPurpose sbmEntry, 10 shows a 1 s
                                        // progress dialog, 12 needs designation "1", 16 adds
                                        // streetSweeping, 19 and 22 add what and title, and other
                                        // ids open plainly. An empty class name opens nothing, and
                                        // an unknown one throws into the printed catch.
                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                // Class.forName resolves the class named by the menu
                                                // row.
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            // The screen opens while the progress dialog is shown.
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            // The progress dialog is dismissed after 1000 ms
                                            // whether or not the screen opened.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                // Only designation "1" may open this tile.
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                // Other designations get a toast and nothing opens.
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                // The opened screen reads whichPurpose.
                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                // what and title tell the opened screen which entry
                                                // mode to use.
                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            // Any other id opens the class without extras.
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Errors, including ClassNotFoundException, are printed.
                            ex.printStackTrace();
                        }
                    }
                });

                // For Option 2
                relative2.setOnClickListener(new View.OnClickListener() {
                    // Tile two: same rules as tile one, for position 1.
                    @Override
                    public void onClick(View view) {
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    // Position 1 only.
                                    if (i == 1) {
                                        String className = filteredOptionItems.get(i).getClassName();

                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // For Option 3
                relative3.setOnClickListener(new View.OnClickListener() {
                    // Tile three: same rules, for position 2.
                    @Override
                    public void onClick(View view) {
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    // Position 2 only.
                                    if (i == 2) {
                                        String className = filteredOptionItems.get(i).getClassName();

                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // For Option 4
                relative4.setOnClickListener(new View.OnClickListener() {
                    // Tile four: same rules, for position 3.
                    @Override
                    public void onClick(View view) {
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    // Position 3 only.
                                    if (i == 3) {
                                        String className = filteredOptionItems.get(i).getClassName();

                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // focus
                txtOptionOne.setFocusable(true);
            }
        } catch (Exception ex) {
            // Any error while building the menus is printed and the views stay as they were.
            ex.printStackTrace();
        }
    }


    /**
     * Called from onResume; sends or stores the last known location on each resume.
     */
    public void onResumeHook() {

        // Same action as the live location button.
        saveCurrentLocation();
    }

    /**
     * Reads the last known GPS fix, else the network fix, stores it with today's date through
     * PrefsManager.saveLastLocation, then syncs with task 129 when online or writes a row to
     * offline_live_track_record otherwise. isGPSOrNetwork is "0" for GPS and "1" for network.
     */
    public void saveCurrentLocation(){

        // Reads cached positions; no new fix is requested.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Both providers are read and GPS wins when both exist.
        Location locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Zeros stay only when neither provider has a fix.
        double lat = 0.0, lng = 0.0;
        String accuracy = "";
        String isGPSOrNetwork = "0";

        // No fix from either provider: a toast and nothing stored.
        if(locationGps == null && locationNetwork == null){
            Toast.makeText(Drawer_Activity.this, "Please on your gps", Toast.LENGTH_SHORT).show();
        }
        else{
            // GPS takes precedence.
            if (locationGps != null) {
                lat = locationGps.getLatitude();
                lng = locationGps.getLongitude();
                accuracy = String.valueOf(locationGps.getAccuracy());
                isGPSOrNetwork = "0";
            } else if (locationNetwork != null) {
                lat = locationNetwork.getLatitude();
                lng = locationNetwork.getLongitude();
                accuracy = String.valueOf(locationNetwork.getAccuracy());
                // "1" marks a network fix.
                isGPSOrNetwork = "1";
            }

            // Today's date and time in Locale.US for the saved location.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String todaysDate = sdf.format(new Date());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String todaysDateTime = sdf2.format(new Date());

            // The stored location is written before the sync.
            new PrefsManager(MyApplication.getInstance()).saveLastLocation(lat, lng, todaysDate, todaysDateTime);

            /////////////////////for sync if internet available/////////////////////////

            if (new DeviceStateHelper().isNetworkAvailable()) {
                // Task 129 sends live_lat and live_lng from preferences (default "0.0"), the
                // source flag and the accuracy.
                new AttendanceApiTask(Drawer_Activity.this, 129) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null response shows nothing.
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String status = jsonObj.getString("status");
                                // Only a "true" status shows the success toast.
                                if (status.equals("true")) {
                                    Toast.makeText(Drawer_Activity.this, "Sync successful", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }.execute(
                        new PrefsManager(MyApplication.getInstance()).getPreferences().getString("live_lat", "0.0"),
                        new PrefsManager(MyApplication.getInstance()).getPreferences().getString("live_lng", "0.0"),
                        isGPSOrNetwork, accuracy
                );

            } else {
                // no connection: keep the point in the local table for a later sync
                Toast.makeText(Drawer_Activity.this, "Location saved in offline", Toast.LENGTH_SHORT).show();
                // Local row for later sync.
                ContentValues cv = new ContentValues();
                cv.put("lat", lat);
                cv.put("lng", lng);
                cv.put("isGPSOrNetwork", isGPSOrNetwork);
                // byActivity "1" marks a point saved by this screen.
                cv.put("byActivity", "1");
                cv.put("accuracy", accuracy);
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String todaysDateTime3 = sdf3.format(new Date());
                // Creation time in Locale.US yyyy-MM-dd HH:mm:ss.
                cv.put("created_at", todaysDateTime3);
                // Written through upsertRecords with a null third argument.
                databaseHelper.upsertRecords(cv, "offline_live_track_record", null);
            }

        }
    }

    /**
     * Posts user_type and tkc_id; for each response row with a photo it builds a full-screen,
     * non-cancelable poster dialog with close and next buttons and loads the photo into it.
     * Several rows open several dialogs, and pendingClassName and the dialog fields end up holding
     * the last row's values.
     */
    public void fetchOfferPoster() {
        try {
            // POST request whose form fields come from getParams below.
            StringRequest formPostRequest = new StringRequest(
                    Request.Method.POST,
                    ApiUrls.offerPosterDetailsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.e("Ress", s);
                            try {
                                JSONObject Obj = new JSONObject(s);
                                String status = Obj.getString("status");
                                // Only status "true" produces posters.
                                if (status.equals("true")) {
                                    JSONArray jsonArray = Obj.getJSONArray("response");
                                    if (jsonArray.length() > 0) {
                                        // Each row may set the class name and show a poster.
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject obj1 = jsonArray.getJSONObject(j);
                                            // "null" or empty class names keep the previous value.
                                            if (!obj1.getString("class_name").equals("null") && obj1.getString("class_name").length() >= 1)
                                            {
                                                pendingClassName = obj1.getString("class_name");
                                            }
                                            // Rows without a photo show no poster.
                                            if (!obj1.getString("photo").equals("null") && obj1.getString("photo").length() >= 1){
                                            try {
                                                // Full-screen light theme without a title bar.
                                                posterDialog = new Dialog(Drawer_Activity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                                                posterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                posterDialog.setContentView(R.layout.subscription_offer_poster_dialog);
                                                // Not cancelable, so close and next are the only
                                                // ways out.
                                                posterDialog.setCancelable(false);
                                                nextButton = (Button)posterDialog.findViewById(R.id.btn_next);
                                                backgroundImage = (ImageView)posterDialog.findViewById(R.id.img_bg);
                                                closeImage = (ImageView)posterDialog.findViewById(R.id.img_close);
                                                relativeBg = (RelativeLayout)posterDialog.findViewById(R.id.relative_bg);


                                                // Close cancels the poster referenced by the field.
                                                closeImage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        posterDialog.cancel();
                                                    }
                                                });
                                                // Next opens the page named by pendingClassName at
                                                // click time.
                                                nextButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Navigate to the desired class/page
                                                        try {
                                                            // An empty class name shows "Page Not Found".
                                                            if (!pendingClassName.equals("")) {
                                                                // The subscription page needs head-office type "2"
                                                                // and designation "1".
                                                                if(pendingClassName.equals("com.peltabex.office_attendance.activities.ShowSubscriptionPage")){
                                                                    // Other head-office types are refused.
                                                                    if(isHeadOfficeAdmin.equals("2")){
                                                                        if (designationId.equals("1")) {
                                                                            Bundle bundle = new Bundle();
                                                                            Intent i2 = new Intent(Drawer_Activity.this, ShowSubscriptionPage.class);
                                                                            // Fixed flags for the poster route: no extend box,
                                                                            // back allowed, page flag "0".
                                                                            bundle.putString("isExtendBoxShow", "0");
                                                                            bundle.putString("back_flag", "1");
                                                                            bundle.putString("is_demo_selected", "0");
                                                                            bundle.putString("page_flag", "0");
                                                                            i2.putExtras(bundle);
                                                                            startActivity(i2);
                                                                        }else{
                                                                            Toast.makeText(Drawer_Activity.this, "You have no permission to use this link", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }else{
                                                                        Toast.makeText(Drawer_Activity.this, "You have no permission to use this link", Toast.LENGTH_SHORT).show();
                                                                    }

                                                                }
                                                                else{
                                                                    // Any other class name is resolved by Class.forName;
                                                                    // errors are printed.
                                                                    Class<?> targetClass = Class.forName(pendingClassName);
                                                                    Intent intent = new Intent(Drawer_Activity.this, targetClass);
                                                                    startActivity(intent);
                                                                }

                                                            }else
                                                            {
                                                                // No class name was given by the server.
                                                                Toast.makeText(Drawer_Activity.this, "Page Not Found", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Runs after the navigation attempt and cancels the
                                                        // poster held in the field.
                                                        posterDialog.cancel();
                                                    }
                                                });


                                                // Shown before the image arrives; Picasso fills it
                                                // asynchronously.
                                                posterDialog.show();
                                                // The photo URL from the row.
                                                String imageUrl = obj1.getString("photo");
                                                        // Use Picasso for image loading
                                                Picasso.get()
                                                                .load(imageUrl)
                                                                .into(backgroundImage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            }
                                        }
                                    }

                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network errors are ignored; no poster appears.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() {
                    // designationId and tkcId come from onCreate.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_type", designationId);
                    params.put("tkc_id", tkcId);

                    return params;
                }
            };
            // Added to the shared Volley queue.
            getRequestQueue().add(formPostRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to getAppVersionUrl with the legacy HTTP client and 10 s timeouts, reads the body,
     * returns its app_version or null, and on the main thread prompts for an update when it
     * differs from getAppVersion().
     */
    class OfflineSyncTask extends AsyncTask<String, String, String> {

        /**
         * Stays "" if the request or the read fails.
         */
        String responseBody = "";
        /**
         * Runs off the main thread; the return value goes to onPostExecute.
         */
        protected String doInBackground(String... arg0) {
            InputStream is = null;
            try {
                String test_url= ApiUrls.getAppVersionUrl;
                // The client uses the 10 s connect and read timeouts from createHttpParams.
                DefaultHttpClient httpClient = new DefaultHttpClient(createHttpParams());
                HttpPost httpPost = new HttpPost(test_url);
                // A POST without a body.
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();}
            catch(Exception e){

            }


            try{
                // If the request failed, is is null and the reader throws into the empty catch,
                // leaving responseBody "".
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined with newlines, which JSON parsing accepts.
                    sb.append(line + "\n");
                }
                is.close();
                // Full body as text.
                responseBody = sb.toString();

            }
            catch(Exception e){

            }

            try{
                // An empty or non-JSON body returns null, which onPostExecute ignores.
                JSONObject json_data = new JSONObject(responseBody);
                String var = json_data.getString("app_version");
                return var;
            }
            catch(Exception e){
                // null means no version could be read.
                return null;
            }
        }

        /**
         * Runs on the main thread and may show the update dialog.
         */
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);

            try{
                // null or empty results show nothing.
                if(resultData!=null && !resultData.isEmpty()){

                    // Plain string inequality: any mismatch, such as "2.1" here and "2.0" from the
                    // server, shows the prompt.
                    if(!String.valueOf(getAppVersion()).equals(resultData))
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Drawer_Activity.this, R.style.MyDatePickerDialogTheme);
                        // Not cancelable and with a single button, so it stays until the user
                        // chooses Update Now.
                        builder.setCancelable(false);

                        // Set the title and message.
                        builder.setTitle("Update Your App");
                        builder.setMessage("You are using an older version.\nPlease update your app.");
                        // Opens the store page for this package, then closes the dialog.
                        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A store web link with this package id.
                                Intent goToDetail = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                startActivity(goToDetail);
                                dialog.dismiss();
                            }
                        });
                        androidx.appcompat.app.AlertDialog vddialog = builder.create();
                        // Shown before the button colors are set, because getButton returns a view
                        // only after show.
                        vddialog.show();

                        // Fetch theme colors for buttons.
                        int positiveButtonBgColor = getResources().getColor(R.color.colorPrimary);
                        vddialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(positiveButtonBgColor);
                        vddialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveButtonBgColor);
                    }
                }
            }
            catch (Exception e){

            }

        }
    }

}

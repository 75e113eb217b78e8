package com.peltabex.office_attendance.activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DampedCosineInterpolator;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.google.android.material.snackbar.Snackbar;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class Drawer_Activity extends AppCompatActivity {

    public static DrawerLayout drawerLayout;
    public static double currentLatitude, currentLongitude;
    public static String menuMode = "0";
    ImageView profileImage;

    Button submitButton, actionButton;
    TextView dateText, addressText, timeText;

    String employeeId,officeId;



    ImageButton menuButton;


    ImageView selfImage;

    TextView latitudeView, longitudeView, dateView, accuracyText;

    Toolbar toolbar;
    LinearLayout contentLayout;

    AttendanceDbHelper databaseHelper;

    ArrayList<Object> items = new ArrayList<>();

    DrawerLayout navigationDrawer;
    ActionBarDrawerToggle drawerToggle;
    RotateAnimation rotateAnimation;
    ImageView photoView;
    Bitmap capturedBitmap;
    private Uri imageUri;
    String photoPath = "", deviceInfo = "";
    public static String responseText = "";
    TextView titleText,attendanceCountView;
    private SparseArray<com.google.android.gms.vision.a.b_2> faceDetections;
    public static String jsonResponse = "";
    public boolean checkedIn = false, canCheckIn = false;
    private AlertDialog alertDialog;
    private StringRequest attendanceRequest;


    public void submitAttendance2(DialogInterface dialogOfImageOfficeId, String phoneIMEI,
                                  String ESN, String remarkId, String remark, int shiftNumber) {

        final ProgressDialog pd2 = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        pd2.setIcon(getResources().getDrawable(R.mipmap.upload_icon));
        pd2.setTitle("Attendance submitting");
        pd2.setMessage("Please wait...");
        pd2.setCancelable(false);
        pd2.show();

        // Requests queued with this activity as their tag are cancelled before the new one is
        // added.
        getRequestQueue().cancelAll(this);

        final String finalESN = ESN;
        final String finalRemarkId = remarkId;
        final String finalRemark = remark;
        final ProgressDialog dialog = pd2;
        final ProgressDialog finalPd2 = pd2;

        final DialogInterface dialogOfImageOfficeIdFinal = dialogOfImageOfficeId;
        final int finalShiftNumber = shiftNumber;


        // The intent must carry an atd_type extra, because calling equals on a missing extra
        // throws here.
        if (getIntent().getStringExtra("atd_type").equals("myAttendance")) {

            attendanceRequest = new StringRequest(1, ApiUrls.submitAttendanceNewUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (response != null) {

                        try {

                            // The progress dialog is closed before parsing, so a malformed reply
                            // cannot leave it stuck on screen.
                            if (dialog.isShowing()) {

                                dialog.dismiss();
                            }

                            JSONObject jsonObject = new JSONObject(response);

                            // On success the row is stored with in_upload_date already filled. The
                            // pending count in refreshOfflineBadge only counts rows where
                            // in_upload_date is empty, so this row never shows up as waiting for
                            // upload.
                            if (jsonObject.getString("status").equals("true")) {

                                deletePhotoFile();

                                ContentValues values = new ContentValues();
                                values.put("emp_id", employeeId);
                                // The date column must use the same yyyy-MM-dd pattern that
                                // loadTodayAttendance joins on, or today's row will not be found.
                                values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                values.put("in_lat", latitudeView.getText().toString().trim());
                                values.put("in_lng", longitudeView.getText().toString().trim());
                                values.put("date_to_send_as_attend_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date()));
                                values.put("date_to_send_as_attend_out_time", "");
                                // A non-empty in_time is what loadTodayAttendance uses to switch
                                // into the checked-in state.
                                values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                                values.put("atten_type", "1");
                                values.put("in_photo_path", photoPath);
                                values.put("in_upload_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date()));
                                values.put("remark_id", finalRemarkId);

                                databaseHelper.insertRow(values, "selfi_attendance_table", null);

                                Toast.makeText(Drawer_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                loadTodayAttendance();

                            } else {

                                // A server message containing "internal" is handled like a network
                                // failure: the attendance is kept locally for the upload service
                                // to send later.
                                if (jsonObject.getString("message").contains("internal")) {


                                    saveSelfieAttendance(finalRemark, finalRemarkId);
                                    loadTodayAttendance();
                                    Toast.makeText(Drawer_Activity.this, "Offline Submission Successful, ", Toast.LENGTH_SHORT).show();
                                    imageUri = null;
                                    photoPath = "";
                                    dialogOfImageOfficeIdFinal.dismiss();


                                } else if (jsonObject.getString("show_dialog").equals("Yes")) {

                                    showSubmissionError(jsonObject.getString("message"));

                                } else {

                                    Toast.makeText(Drawer_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                    dialogOfImageOfficeIdFinal.dismiss();
                                }
                            }

                            dialogOfImageOfficeIdFinal.dismiss();

                            dialogOfImageOfficeIdFinal.dismiss();

                        } catch (Exception e) {
                        }
                    } else {

                        // A null response takes the same offline path as a network error.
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

                    // Every Volley error, including a timeout after the retry, saves the
                    // attendance offline and reports it to the user as a successful offline
                    // submission.
                    if (finalPd2.isShowing()) {

                        finalPd2.dismiss();
                    }

                    dialogOfImageOfficeIdFinal.dismiss();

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




                    String attendTime = "";

                    try {

                        // The time is taken when Volley builds the request body, not when the user
                        // tapped submit.
                        attendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date());


                    } catch (Exception e) {
                    }

                    Map<String, String> params = new HashMap<>();

                    params.put("empid", employeeId);
                    // The server receives the static coordinates. The local row stores the text
                    // shown in latitudeView and longitudeView, so the two can differ.
                    params.put("lat", String.valueOf(currentLatitude));
                    params.put("lon", String.valueOf(currentLongitude));
                    params.put("attendmode", "1");
                    params.put("attend_time", attendTime);
                    params.put("attendimage", deviceInfo);
                    params.put("imei", finalESN);
                    params.put("remark", finalRemark);

                    // If the version lookup fails, the request is sent without app_version.
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        params.put("app_version",  String.valueOf(pInfo.versionName));
                    } catch (Exception e) {
                    }

                    params.put("created_by", getCurrentUserId());
                    params.put("remark_id", finalRemarkId);
                    params.put("shift", String.valueOf(finalShiftNumber));

                    return params;
                }
            };
        }

        // Volley waits 10000 ms and then retries once with the timeout grown by the 1.0 multiplier
        // to 20000 ms. A dead server therefore reaches the error listener only after about 30
        // seconds, while the progress dialog stays up and cannot be cancelled.
        attendanceRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Add the request to the RequestQueue.
        getRequestQueue().add(attendanceRequest);
    }

    /**
     * The result is stored in faceDetections only when the check passes. Otherwise faceDetections
     * keeps whatever an earlier call left there.
     */
    public void detectFaces(Bitmap myBitmap) {

        capturedBitmap = myBitmap;

        com.google.android.gms.vision.a.c_2 detector = new com.google.android.gms.vision.a.c_2.a_2(this)
                .a(true)
                .a(1)
                .c(1)
                .a();

        if (detector.b()) {
            com.google.android.gms.vision.c_2 frame = new com.google.android.gms.vision.c_2.a_2().a(myBitmap).a();
            faceDetections = detector.a(frame);
            detector.a();
        }
    }

    /**
     * remainingDays must be an integer string, otherwise the exception is caught and no dialog
     * appears. When planStatus is "1" the user is asked to subscribe; any other status tells the
     * user to contact the admin.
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

            if (planStatus.equals("1")) {

                if (Integer.parseInt(remainingDays) == 0) {

                    txt_remaining_days.setText("Active till 11:59 AM");
                    msg = "Your Plan About to Expire. Please Subscribe New Plan.";

                } else if (Integer.parseInt(remainingDays) >= 0) {

                    txt_remaining_days.setText(remainingDays + " days to go!");
                    msg = "Your Plan About to Expire. Please Subscribe New Plan.";

                } else {

                    txt_remaining_days.setText("Expired");

                    msg = "Your Plan Has Been Expired. Please Subscribe New Plan.";
                }

            } else {

                if (Integer.parseInt(remainingDays) >= 0) {

                    txt_remaining_days.setText(remainingDays + " days to go!");

                } else {

                    txt_remaining_days.setText("Expired");
                }

                msg = "Please Contact to Your Admin For Subscribe New Plan.";
            }

            txt_msg.setText(msg);


            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.cancel();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is left unclickable, and nothing here turns clicking back on.
     */
    public void boundAnimation(View view) {

        view.setClickable(false);

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        view.startAnimation(myAnim);

        myAnim.setInterpolator(new DampedCosineInterpolator(.1, 10));
    }

    /**
     * Only the newest user_detail row is read. The drawer is locked closed whenever that row
     * exists. The expiry dialog is shown only when planExpiredOrNot is empty or "0".
     */
    public void checkSubscription() {

        Cursor c = databaseHelper.runQuery("select is_demo_selected, planExpiredOrNot , should_show_extend_button, designation_id  from user_detail order by id desc limit 1");

        if (c.moveToFirst()) {

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            if (c.getString(c.getColumnIndex("planExpiredOrNot")).equals("") || c.getString(c.getColumnIndex("planExpiredOrNot")).equals("0")) {

                showPlanExpiredDialog(c.getString(c.getColumnIndex("designation_id")), c.getString(c.getColumnIndex("should_show_extend_button")), c.getString(c.getColumnIndex("is_demo_selected")));
            }
        }
    }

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

        AlertDialog alertDialogError = alertDialogBuilder.create();

        if (alertDialogError.isShowing()) {

            alertDialogError.dismiss();

        } else {

            alertDialogBuilder.show();
        }
    }

    /**
     * Only the GPS provider is checked, so having network location alone still returns false.
     */
    public boolean isGpsEnabled() {

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            return false;
        }

        return true;
    }

    Handler blinkHandler;

    /**
     * Each call posts its own self-repeating runnable, so two calls give two overlapping blink
     * loops until the handler is cleared. blinkHandler must be set before this is called.
     */
    public void startBlinking() {

        blinkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Animation myFadeInAnimation = AnimationUtils.loadAnimation(Drawer_Activity.this, R.anim.blink_animation);
                attendanceCountView.startAnimation(myFadeInAnimation);

                // repeats every 2.5 seconds
                blinkHandler.postDelayed(this, 2500);
            }
        }, 2500);
    }


    /**
     * Only the exact text "0.0" counts as having no location. Any other text, including an empty
     * one, counts as a fix.
     */
    public boolean hasLocation() {

        return (!latitudeView.getText().toString().equals("0.0"));
    }

    /**
     * Request code 39 is handled by AttendanceApiTask. The reply is read from the static
     * jsonResponse, not from the parameter s. Only the first array element is used. The broadcast
     * lets listeners update the pro button.
     */
    public void fetchLicenceType() {

        if (new DeviceStateHelper().isNetworkAvailable()) {

            new com.peltabex.office_attendance.background_works.AttendanceApiTask(this, 39) {

                @Override
                protected void onPostExecute2(String s) {

                    super.onPostExecute2(s);

                    if (jsonResponse != null) {

                        try {

                            JSONObject jsonObject = new JSONObject(jsonResponse);

                            if (jsonObject.getString("status").equals("true")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("response");

                                if (jsonArray.length() > -1) {

                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                                    ContentValues values = new ContentValues();

                                    values.put("office_license_type", jsonObject1.getString("licence_type"));

                                    databaseHelper.updateRows("user_detail", values, "");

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
     * Returns 0 when the setting cannot be read, and 0 is also the value for manual brightness
     * mode, so the two cases look the same to callers.
     */
    public int getBrightnessMode() {

        int brightnessMode = 0;
        try {
            brightnessMode = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception ignored) {
        }
        return brightnessMode;
    }

    /**
     * Returns an empty string when the package lookup fails.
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
     * This adds up rows not yet uploaded from three tables. For example, 2 selfie rows, 1 group
     * row and 0 colleague rows give a badge of "3". When the total is non-zero, the upload service
     * and the blinking are started. UI changes are posted with runOnUiThread, so this method can
     * also be called from a background thread.
     */
    public void refreshOfflineBadge() {

        Cursor countCursor = new AttendanceDbHelper(Drawer_Activity.this).runQuery("select sum(t1.value1) as attendanceCount from " +
                "(select  count(id) as value1  from selfi_attendance_table where in_upload_date = '' " +
                "union all   select count(id) as value1 from group_photo_attendance_final where in_upload_date = '' " +
                "union all  select count(id) as value1 from colligue_attendance_table where in_upload_date = '') as t1 ");


        if (countCursor.moveToFirst()) {

            if (!countCursor.getString(countCursor.getColumnIndex("attendanceCount")).equals("0")) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
                        startBlinking();
                        attendanceCountView.setVisibility(View.VISIBLE);
                        attendanceCountView.setText(countCursor.getString(countCursor.getColumnIndex("attendanceCount")));
                    }
                });


            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Passing null to removeCallbacksAndMessages clears every runnable on
                            // blinkHandler, which ends the loop started by startBlinking.
                            blinkHandler.removeCallbacks(null);
                            blinkHandler.removeCallbacksAndMessages(null);
                        } catch (Exception ignored) {
                        }
                        attendanceCountView.setVisibility(View.GONE);
                        stopService(new Intent(Drawer_Activity.this, ServiceToUploadOfflineData.class));
                    }
                });

            }

        } else {

            attendanceCountView.setVisibility(View.GONE);

            stopService(new Intent(this, ServiceToUploadOfflineData.class));
        }
    }

    public void deletePhotoFile() {

        File file = new File(photoPath);

        if (file.exists()) {

            file.delete();
        }
    }

    /**
     * Returns 0 when the setting is missing.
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
     * The location service is started and the profile image's rotation is stopped. profileImage
     * must already be bound to its view.
     */
    public void startLocationService() {

        startService(new Intent(this, ServiceToGetJustLatLng.class));

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
        }

        profileImage.clearAnimation();
    }

    /**
     * This works out today's state from the local table. No in_time means the user can check in.
     * An in_time without an out_time means the user is checked in. When both are present, the user
     * can do neither. Only the first row is read. If there is no row, the two flags keep their old
     * values but employeeId and officeId are reset to empty.
     */
    public void loadTodayAttendance() {

        String id = "", officeId = "";

        Cursor cursor = databaseHelper.runQuery("select user_detail.emp_id, user_detail.name, user_detail.office_id ," +
                "ifnull(selfi_attendance_table.in_time,'') as in_time," +
                " ifnull(selfi_attendance_table.out_time,'') as out_time ," +
                " ifnull(selfi_attendance_table.in_photo_path,'') as in_photo_path ," +
                " ifnull(selfi_attendance_table.out_photo_path,'') as out_photo_path " +
                "from user_detail left outer join selfi_attendance_table on selfi_attendance_table.emp_id= user_detail.emp_id" +
                " and selfi_attendance_table.date = '" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "'");


        if (cursor.moveToFirst()) {

            id = cursor.getString(cursor.getColumnIndex("emp_id"));
            officeId = cursor.getString(cursor.getColumnIndex("office_id"));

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

        employeeId = id;
        this.officeId = officeId;
    }

    Bitmap bitmap;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {

                if (imageUri != null) {

                    try {

                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);


                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    detectFaces(bitmap);


                    // more than one face in the picture: ignore it
                    if (faceDetections != null && faceDetections.size() > 1) {

                        return;
                    }


                    Bitmap myBitmap2 = loadScaledBitmap(imageUri.getPath());

                    if (myBitmap2 != null) {

                        stampAndEncodeImage(myBitmap2);

                        return;
                    }
                }

                Toast.makeText(this, "Error while capturing Image", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == 5) {

            // Returning from settings with the setting still off brings the prompt back, and it
            // keeps coming back until the user enables it.
            if (!isSettingEnabled()) {

                alertDialog = buildSettingDialog();

                alertDialog.show();
            }
        }
    }

    private boolean backPressedOnce;

    /**
     * When fragments are on the back stack, the activity finishes instead of popping them.
     * Otherwise, the first press only shows a hint and a second press within 2000 ms exits.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            navigationDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            if (navigationDrawer.g(GravityCompat.START)) {

                navigationDrawer.f(GravityCompat.START);

            } else {

                if (backPressedOnce) {

                    super.onBackPressed();

                } else {

                    backPressedOnce = true;

                    Snackbar snackBarObj = Snackbar.make(findViewById(android.R.id.content), "Back press again for exit", Snackbar.LENGTH_LONG);

                    // get snackbar view and set its background
                    View view = snackBarObj.d();
                    view.setBackground(getResources().getDrawable(R.drawable.main_background));

                    // get textview inside snackbar view
                    TextView textView = view.findViewById(R.id.snackbar_text);

                    // set text color of textview
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(20);

                    // set params for snackbar view
                    FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)view.getLayoutParams();
                    view.setLayoutParams(params);

                    snackBarObj.e();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The flag resets after 2 seconds, so a slower second press shows the
                            // hint again instead of exiting.
                            backPressedOnce = false;
                        }
                    }, 2000);
                }
            }

        } else {

            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The drawer toggle has to be told about configuration changes such as rotation so its
        // indicator stays in sync.
        drawerToggle.onConfigurationChanged(newConfig);
    }

}

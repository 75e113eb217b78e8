package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.camera.FaceTrackerActivity;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.MovableFloatingActionButton;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class Drawer_Activity extends AppCompatActivity {

    Toolbar toolbar;

    public static DrawerLayout drawerLayout;

    MovableFloatingActionButton floatingButton;
    ArrayList<Object> items = new ArrayList<>();

    TextView titleText, accuracyText, dateView, addressText, accuracyText2;
    public static String isHeadOfficeAdmin = "";
    Button actionButton;
    LinearLayout contentLayout;
    androidx.appcompat.app.b_2 drawerToggle;
    public static double latitude, longitude;

    TextView latitudeView, longitudeView;
    public static String officeId = "";
    public static String statusText = "";
    public static String userTkcId = "";

    ImageButton menuButton;
    ImageView profileImage, logoImage;

    AttendanceDbHelper databaseHelper;
    String photoPath = "", accuracy = "";
    String employeeId;

    /**
     * Decides how attendance capture starts by comparing the current position with the work
     * location stored in user_detail and with the emp_landmarks rows. The range limit is the
     * "distance" preference, read as metres and defaulting to "50". Within range of the work
     * location, the face tracker opens with showWithInOffice true. Beyond it, location_exception
     * "1" still opens it the same way. Otherwise a landmark within range is required, and what
     * happens without one depends on landmark_restricted.
     */
    public void startAttendanceWithLocationCheck(final String remark) {

        String remark_message = "", restrictedAttendanceTaking = "0", exception = "0";

        Cursor cursor = databaseHelper.runQuery("select location_exception, landmark_restricted, restrict_atd," +
                "restrict_msg, " +
                "ifnull(user_detail.lat,'') as lat,  ifnull(user_detail.lng,'') as lng from user_detail limit 1");

        double empLat = 0, empLng = 0;

        // With no user_detail row or an empty stored lat, empLat and empLng stay 0 and both flags
        // stay "0". The distance is then measured to latitude 0, longitude 0, and the landmark
        // path without restriction is taken unless the device is near that point.
        if (cursor.moveToFirst() && !cursor.getString(cursor.getColumnIndex("lat")).equals("")) {
            exception = cursor.getString(cursor.getColumnIndex("location_exception"));
            restrictedAttendanceTaking = cursor.getString(cursor.getColumnIndex("landmark_restricted"));
            remark_message = cursor.getString(cursor.getColumnIndex("restrict_msg"));
            cursor.getString(cursor.getColumnIndex("restrict_atd"));
            empLat = Double.valueOf(cursor.getString(cursor.getColumnIndex("lat")));
            empLng = Double.valueOf(cursor.getString(cursor.getColumnIndex("lng")));
        }

        Location locationA = new Location("locationA");
        // Double.valueOf throws NumberFormatException on empty or non-numeric text, so both
        // coordinate views must already hold a number before this is called.
        locationA.setLatitude(Double.valueOf(latitudeView.getText().toString().trim()));
        locationA.setLongitude(Double.valueOf(longitudeView.getText().toString().trim()));

        Location locationB = new Location("locationA");
        locationB.setLatitude(empLat);
        locationB.setLongitude(empLng);

        // distanceTo gives metres. A difference of 0.001 degrees of latitude is about 111 m, which
        // is beyond the default limit of 50.
        double distance = locationA.distanceTo(locationB);

        final com.d.a.a.a.c_2 alertDialog = com.d.a.a.a.c_2.a(Drawer_Activity.this);
        alertDialog.a(com.d.a.a.a.b_2.SlideBottom);
        alertDialog.a((CharSequence) null);
        alertDialog.c(getResources().getColor(com.peltabex.office_attendance.R.color.colorAccentTrans));
        alertDialog.b("Location Accuracy :" + accuracy + ". You are out of range from your defined work location. Do you still want to" +
                " submit" +
                " attendance?");
        alertDialog.b(-1);
        alertDialog.c("YES");
        alertDialog.d("NO");
        alertDialog.b(false);

        // YES opens the face tracker with showWithInOffice false and empty landmark fields. This
        // is the only route that marks the capture as taken outside range.
        alertDialog.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                Intent intent = new Intent(Drawer_Activity.this, FaceTrackerActivity.class);

                intent.putExtra("whichMethod", "");
                intent.putExtra("isFaceDetected", isFaceDetectorAvailable());
                intent.putExtra("isAutoBrightnessOn", getBrightnessMode());
                intent.putExtra("current_brightness", getScreenBrightness());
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

        // NO makes actionButton and floatingButton clickable again, so another attempt can be
        // started after declining.
        alertDialog.b(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButton.setClickable(true);
                floatingButton.setClickable(true);
                alertDialog.dismiss();
            }
        });

        // A strict greater-than means a distance exactly equal to the limit counts as in range.
        // The landmark checks below use <=, which treats that boundary the same way. A non-numeric
        // "distance" preference throws NumberFormatException here.
        if (distance > Double.valueOf(new PrefsManager(this).getPreferences().getString("distance", "50"))) {

            Cursor landmarkCursor = databaseHelper.runQuery("select * from emp_landmarks");
            // set once a landmark out of range has been passed while scanning
            boolean outOfRangeLandmarkSeen = false;
            // location_exception "1" skips every range and landmark check once the work location
            // is out of range.
            if (exception.equals("1")) {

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
                if (landmarkCursor.moveToFirst()) {
                    // moveToNext is called only on a miss, so the scan advances only past
                    // landmarks that are out of range. The first landmark in range wins: its id
                    // and name go to the face tracker, and the break ends the scan.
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
                        showLocationAccuracy(remark_message);
                    }
                } else {
                    // An empty emp_landmarks table under restriction goes straight to the
                    // restriction message.
                    showLocationAccuracy(remark_message);
                }
            } else {
                // Without restriction the scan is the same, but a miss falls back to the YES/NO
                // dialog instead of blocking.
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
                        alertDialog.show();
                    }
                } else {
                    // With no landmarks stored, the user can only confirm or decline through the
                    // dialog.
                    alertDialog.show();
                }
            }

        } else {

            // In range of the work location, no landmark is looked up, and landmark_id and
            // landmark_name are sent empty.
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
     * starts the offline upload service. Coordinates come from the static latitude and longitude
     * fields, not from the coordinate views.
     */
    public void saveSelfieAttendance(String remark, String remark_id) {
        final ProgressDialog progressDialog = new ProgressDialog(Drawer_Activity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ContentValues values = new ContentValues();
        values.put("in_lat", String.valueOf(latitude));
        values.put("in_lng", String.valueOf(longitude));
        values.put("date_to_send_as_attend_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date()));
        values.put("date_to_send_as_attend_out_time", "");
        values.put("emp_id", employeeId);
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // in_time is a 12-hour clock with a marker, for example "02:05 PM". Locale.US keeps the
        // digits and AM/PM in ASCII on any device language.
        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        values.put("atten_type", "1");
        values.put("in_photo_path", photoPath);
        values.put("in_upload_date", "");
        values.put("remark", remark);
        values.put("remark_id", remark_id);

        databaseHelper.upsertRecords(values, "selfi_attendance_table", null);

        progressDialog.dismiss();

        // The uploading flag is cleared before startService runs.
        new PrefsManager(this).setUploadingServiceRunning(false);
        Intent intent = new Intent(this, ServiceToUploadOfflineData.class);
        startService(intent);
    }

    public void showPlanExpiredDialog(String isAdmin, String isExtendBoxShow, String isDemoSelected) {
        // admins of head office type "2" go to the subscription page instead of the blocking dialog
        if (isHeadOfficeAdmin.equals("2") && isAdmin.equals("1")) {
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

        // Non-admins, and admins of other head office types, get a dialog that cannot be
        // cancelled. Its OK button calls finishAffinity, which closes this activity and the ones
        // below it in the same task.
        Dialog dialog = new Dialog(Drawer_Activity.this);
        dialog.setContentView(com.peltabex.office_attendance.R.layout.plan_expired_dialog_for_employees);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        Button okButton = (Button) dialog.findViewById(com.peltabex.office_attendance.R.id.lnrOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        dialog.show();
    }

    /**
     * Stores a colleague attendance row locally with atten_type "4". Unlike saveSelfieAttendance,
     * no upload service is started here.
     */
    public void saveColleagueAttendance(String reasonId, String reason, String colleagueName, String colleagueMobile, String colleagueId, boolean withInOffice, String remark, String remark_id) {

        final ProgressDialog progressDialog = new ProgressDialog(Drawer_Activity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        ContentValues values = new ContentValues();
        values.put("in_lat", latitude);
        values.put("in_lng", longitude);
        values.put("coligue_attendance_reason_id", getIntent().getStringExtra("reason_id"));
        values.put("date_to_send_as_attend_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss", Locale.US).format(new Date()));
        values.put("date_to_send_as_attend_out_time", "");
        values.put("coligue_mobile_number", getIntent().getStringExtra("mobile_number"));
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        values.put("in_time", new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        values.put("atten_type", "4");
        values.put("in_photo_path", photoPath);
        values.put("in_upload_date", "");
        values.put("remark", remark);
        values.put("remark_id", remark_id);

        databaseHelper.upsertRecords(values, "colligue_attendance_table", null);

        progressDialog.dismiss();
    }

    /**
     * Returns true only when the first user_detail row has live_track "1", punch-in time is not
     * null, and now is strictly between today's punch-in and punch-out times. For example, with
     * "09:30:00" to "18:00:00", 18:00:00 exactly returns false. A punch-out earlier than punch-in
     * never returns true. Any parse failure returns false, including a null punch-out, which
     * becomes the text "null".
     */
    public boolean isWithinWorkingHours() {
        String startTime, endTime;
        Cursor user_detail_cursor = new AttendanceDbHelper(MyApplication.getInstance())
                .runQuery("select live_track, live_track_distance," +
                        "standard_punch_in_time, standard_punch_out_time from user_detail");
        try {
            if (user_detail_cursor.moveToFirst()) {
                if (user_detail_cursor.getString(user_detail_cursor.getColumnIndex("live_track")) != null) {
                    if (user_detail_cursor.getString(user_detail_cursor.getColumnIndex("live_track")).equals("1")) {
                        if (user_detail_cursor.getString(user_detail_cursor.getColumnIndex("standard_punch_in_time")) != null) {
                            Date currentTime = Calendar.getInstance().getTime();
                            startTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                                    + " " + user_detail_cursor.getString(user_detail_cursor.getColumnIndex("standard_punch_in_time"));

                            endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())
                                    + " " + user_detail_cursor.getString(user_detail_cursor.getColumnIndex("standard_punch_out_time"));

                            // Stored times must be in "HH:mm:ss" form to parse with this pattern.
                            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(startTime);
                            Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(endTime);
                            if (currentTime.after(date1) && currentTime.before(date2)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * "first" reads slot 0, and any other value reads slot 1. Below Android M only slot 0 can be
     * read, and the second slot returns "". The READ_PHONE_STATE permission must already be
     * granted, since getDeviceId throws SecurityException without it.
     */
    @SuppressLint("MissingPermission")
    public String getDeviceIdForSlot(String slot) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (slot.equals("first")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return telephonyManager.getDeviceId();
            }
            if (telephonyManager.getPhoneCount() == 2) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    return telephonyManager.getDeviceId(0);
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return telephonyManager.getDeviceId(0);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return "";
            }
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
     * Posts emp_id, ofc_id and tkc_id to the plan reminder endpoint. Each returned record is
     * stored in Plan_Expire_Notification with today's date, and a reminder is shown from the first
     * row created today.
     */
    public void fetchPlanExpiryNotifications() {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
            // Method 1 is Volley's POST, which sends the values from getParams as form fields.
            StringRequest request = new StringRequest(1, ApiUrls.getSubscriptionMyPlanReminderUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    Log.e("Ress", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status other than "true" returns before
                        // deleteExpiredPlanNotifications, so stored rows are left untouched.
                        if (!jsonObject.getString("status").equals("true")) {
                            return;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("record");
                        if (jsonArray.length() > 0) {
                            // One ContentValues is reused for every record. Every key is put again
                            // on each pass, so no value carries over from the previous record.
                            ContentValues values = new ContentValues();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                try {
                                    // org.json returns the text "null" for a JSON null. Both
                                    // "null" and an empty value are stored as "".
                                    values.put("expiry_date", !jsonObject1.getString("to_date").equals("null") && jsonObject1.getString("to_date").length() >= 1
                                            ? jsonObject1.getString("to_date") : "");
                                } catch (Exception ignored) {
                                    values.put("expiry_date", "");
                                }

                                try {
                                    values.put("created_date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                                } catch (Exception ignored) {
                                    values.put("created_date", "");
                                }

                                // A missing isadmin or remain_days key throws JSONException. The
                                // outer catch then stops the remaining records and skips the
                                // delete below.
                                values.put("isadmin", !jsonObject1.getString("isadmin").equals("null") && jsonObject1.getString("isadmin").length() >= 1
                                        ? jsonObject1.getString("isadmin") : "0");

                                if (!jsonObject1.getString("remain_days").equals("null") && jsonObject1.getString("remain_days").length() >= 1) {
                                    values.put("remain_days", jsonObject1.getString("remain_days"));
                                } else {
                                    values.put("remain_days", "");
                                }
                                databaseHelper.upsertRecords(values, "Plan_Expire_Notification", null);
                            }
                            // The date here must be built the same way as created_date above,
                            // which uses the default locale, or no row will match.
                            Cursor cur = databaseHelper.runQuery("select  * from Plan_Expire_Notification where created_date='" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "'");
                            if (cur.moveToFirst()) {
                                showPlanReminder(cur.getString(cur.getColumnIndex("remain_days")), "", cur.getString(cur.getColumnIndex("isadmin")));
                            }
                        }
                        // This runs with today's date even when the record array is empty.
                        databaseHelper.deleteExpiredPlanNotifications(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog is dismissed; nothing is stored
                    // or shown.
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("emp_id", statusText);
                    params.put("ofc_id", officeId);
                    params.put("tkc_id", userTkcId);
                    return params;
                }
            };
            Volley.newRequestQueue(this).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

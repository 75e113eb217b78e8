/*
 * Picks the screen that follows the launch screen and, when online, refreshes locally stored
 * settings from a server reply before moving on. onCreate starts the token and message services,
 * then calls routeToNextScreen. Offline, that method routes from the stored user_detail row;
 * online, it sends device info and calls initializeAppData. initializeAppData runs one of two
 * AttendanceApiTask requests depending on whether a user is logged in, and their onPostExecute
 * callbacks parse the JSON reply, write it to preferences and SQLite tables through the shared
 * database helper, then open the next activity after a one-second delay. The database and
 * progressBar fields must be set in onCreate before routing starts, because the routing and
 * callback code both use them.
 */
package com.peltabex.office_attendance.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.FirebaseClassess.FCMMessageReceiverService;
import com.peltabex.office_attendance.FirebaseClassess.TokenService;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.background_works.AttendanceTracker;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.FaceStorageConfig;
import com.peltabex.office_attendance.model_classes.FirstPageData;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.PrefsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Each field is set either in onCreate or inside a request callback, and is read later by code
 * running on the same screen instance.
 */
public class SplashActivity extends AppCompatActivity {
        /**
         * Opened in onCreate and used for the offline user_detail lookup, for every table write in
         * the logged-in callback and for the remark insert in the other callback.
         */
        AttendanceDbHelper database;
        ProgressBar progressBar;
        /**
         * Assigned only when a reply has status "true", to post the delayed screen switch; it
         * stays null until then.
         */
        Handler handler;
        /**
         * Menu arrays from the latest reply; they are kept as fields but are read only inside the
         * callback that sets them.
         */
        JSONArray officeMenuItems, categoryMenuItems;
        /**
         * The first-page (introduction) data handed to the next screen as "data_for_first_page".
         */
        ArrayList<FirstPageData> holidayList = new ArrayList<>();

        /**
         * Chooses the route from connectivity. Online, it reports device info and hands over to
         * initializeAppData, which picks the screen after the server replies. Offline, the choice
         * comes only from the stored user_detail row, and this method starts that screen and
         * finishes itself.
         */
        private void routeToNextScreen() {
            progressBar.setVisibility(View.INVISIBLE);

            if (new DeviceStateHelper().isNetworkAvailable()) {
                // Runs before the request in initializeAppData is started; the true argument is
                // passed unchanged to AttendanceTracker.
                new AttendanceTracker(1, SplashActivity.this).sendDeviceInfo(true);
                initializeAppData();
            } else {
                Intent intent;
                // Only the first row is read. An empty table means no user is stored locally, so
                // without network the only screen left to open is NoInternet.
                Cursor cur4 = database.runQuery("select * from user_detail");
                if (cur4.moveToFirst()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Only the exact string "Y" counts as logged in; any other value, such as "N",
                    // sends the user to MainActivity.
                    boolean isLoggedIn = cur4.getString(cur4.getColumnIndex("is_logined")).equals("Y");
                    if (isLoggedIn)
                        intent = new Intent(SplashActivity.this, Drawer_Activity.class);
                    else
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Turns off the transition animation and brings an existing instance of the
                    // target activity forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    intent = new Intent(SplashActivity.this, NoInternet.class);
                }

                // Closed before the switch so the cursor is not left open once this activity
                // finishes.
                cur4.close();
                startActivity(intent);
                finish();
            }
        }

        /**
         * Request code 42 is used for a logged-in user and 1 otherwise. Each anonymous subclass
         * overrides onPostExecute and reads the response field after the base class has handled
         * the result. A reply that fails to parse shows a toast in the first branch and is only
         * logged in the second; in both cases the splash screen stays open.
         */
        public void initializeAppData() {
            if (new DeviceStateHelper().hasLoggedInUser()) {
                // Logged-in branch: the reply carries settings, menus, landmarks, subordinates and
                // shifts, which are mirrored locally before Drawer_Activity opens.
                new AttendanceApiTask(this, 42) {
                    @Override
                    protected void onPostExecute(final String result) {
                        // super runs first, so the base class finishes handling the result before
                        // response is read below.
                        super.onPostExecute(result);
                        // The dialog belongs to the base task and is dismissed only if it is still
                        // showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressBar.setVisibility(View.INVISIBLE);

                        try {
                            // A null response falls back to the same user_detail routing as the
                            // offline path. The one difference is when no row is stored: with
                            // network present only a toast is shown and the screen stays, and
                            // NoInternet opens only when the network is also gone.
                            if (response == null) {
                                Cursor cur4 = database.runQuery("select * from user_detail");
                                if (cur4.moveToFirst()) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    boolean isLoggedIn = cur4.getString(cur4.getColumnIndex("is_logined")).equals("Y");
                                    if (isLoggedIn) {
                                        Intent intent = new Intent(SplashActivity.this, Drawer_Activity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    DeviceStateHelper helper = new DeviceStateHelper();
                                    if (helper.isNetworkAvailable()) {
                                        Toast.makeText(SplashActivity.this, "Problem to initialize app", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, NoInternet.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                // Closed on every branch, after the screen switch has been
                                // requested.
                                cur4.close();
                            } else {
                                // Every getString and getJSONArray below throws when its key is
                                // missing. The outer catch then shows the same toast as a status
                                // other than "true"; writes already done stay in place and no
                                // screen is opened.
                                JSONObject object = new JSONObject(response);
                                PrefsManager manager = new PrefsManager(SplashActivity.this);
                                // saveTripSummary receives the four values in this order; "lat"
                                // and "lng" are also written to user_detail further down.
                                manager.saveTripSummary(object.getString("distance_to_check"),
                                        object.getString("lat"),
                                        object.getString("lng"),
                                        object.getString("working_hour")
                                );
                                // Both arrays are read before any table write, so a missing key
                                // here reaches the outer catch with only the trip summary
                                // preference already saved.
                                JSONArray landmarksArray = object.getJSONArray("emp_landmarks");
                                JSONArray drawerData = object.getJSONArray("drawer_data");
                                // Only the first drawer_data entry is used; it supplies the
                                // category id, name, four activity labels and share message stored
                                // below. An empty drawer_data array throws here and ends in the
                                // outer catch.
                                JSONObject array = drawerData.getJSONObject(0);

                                //Storing value for notification
                                JSONObject notificationObject = object.getJSONObject("notification_allow");
                                // Both nested objects are read here and used below for
                                // compare-then-store of the two flags.
                                JSONObject isFaceDetectionObject = object.getJSONObject("is_face_detection");

                                //Offline Tracking Allowed or not
                                (new PrefsManager(MyApplication.getInstance())).getPreferences().edit().putString("is_offline_live_track_allowed", object.getString("is_offline_live_track_allowed")).commit();

                                // The stored value is compared with the server value and written
                                // only when they differ. Each call builds a new PrefsManager, so
                                // no manager instance is shared between the read and the write.
                                if (!new PrefsManager(SplashActivity.this).getPrimaryValue().equals(notificationObject.getString("notification_pop_up_allowed")))
                                    new PrefsManager(SplashActivity.this).setPrimaryValue(notificationObject.getString("notification_pop_up_allowed"));

                                // Same compare-then-write pattern, applied to the face detection
                                // flag, which is stored through the Copy accessors.
                                if (!new PrefsManager(SplashActivity.this).getPrimaryValueCopy().equals(isFaceDetectionObject.getString("isFaceDetectionAllowed")))
                                    new PrefsManager(SplashActivity.this).setPrimaryValueCopy(isFaceDetectionObject.getString("isFaceDetectionAllowed"));

                                //Storing value for live track tracking duration
                                (new PrefsManager(MyApplication.getInstance())).getPreferences().edit().putString("live_track_duration", object.getString("live_track_duration")).commit();

                                //Storing value for shift allowed or not
                                new PrefsManager(SplashActivity.this).putValueForKey(object.getString("is_shift_allowed"));

                                // Collects the user_detail columns. Several column names differ
                                // from their reply keys: designation_id takes isAdmin, office_id
                                // takes ofcid, standard_punch_in_time takes standard_punchin,
                                // is_head_ofc_admin takes ofc_category, and main_designation_id
                                // takes designation_id.
                                ContentValues values = new ContentValues();
                                values.put("lat", object.getString("lat"));
                                values.put("designation_id", object.getString("isAdmin"));
                                values.put("lng", object.getString("lng"));
                                values.put("live_track", object.getString("live_track"));
                                values.put("live_track_distance", object.getString("live_track_distance"));
                                values.put("shift", object.getString("shift"));
                                values.put("standard_punch_in_time", object.getString("standard_punchin"));
                                values.put("standard_punch_out_time", object.getString("standard_punchout"));
                                values.put("CRM", object.getString("CRM"));
                                values.put("home_longitude", object.getString("home_longitude"));
                                values.put("home_latitude", object.getString("home_latitude"));
                                values.put("home_track_distance", object.getString("home_track_distance"));
                                values.put("youtubelink", object.getString("youtubelink"));
                                values.put("live_track_accuracy", object.getString("live_track_accuracy"));
                                values.put("office_id", object.getString("ofcid"));
                                // These six columns come from the first drawer_data entry, not
                                // from the top-level object.
                                values.put("ofc_category_id", array.getString("id"));
                                values.put("ofc_category_name", array.getString("category"));
                                values.put("activity_one", array.getString("activity_one"));
                                values.put("activity_two", array.getString("activity_two"));
                                values.put("activity_three", array.getString("activity_three"));
                                values.put("activity_four", array.getString("activity_four"));
                                values.put("share_msg", array.getString("share_msg"));
                                values.put("restrict_atd", object.getString("restrict_atd"));
                                values.put("restrict_msg", object.getString("restrict_msg"));
                                values.put("payslip_on_off", object.getString("payslip_on_off"));
                                values.put("ofc_landmark_show", object.getString("ofc_landmark_show"));
                                values.put("landmark_dropdown", object.getString("landmark_dropdown"));

                                values.put("landmark_restricted", object.getString("landmark_restricted"));
                                values.put("location_exception", object.getString("location_exception"));
                                values.put("assigned_shift", object.getString("assigned_shift"));
                                values.put("planExpiredOrNot", object.getString("planExpiredOrNot"));
                                values.put("should_show_extend_button", object.getString("should_show_extend_button"));

                                values.put("is_demo_selected", object.getString("is_demo_selected"));
                                values.put("is_head_ofc_admin", object.getString("ofc_category"));
                                values.put("plan_status", object.getString("plan_status"));
                                values.put("leave_moduler_status", object.getString("leavemodulerstatus"));
                                values.put("main_designation_id", object.getString("designation_id"));

                                //welcomeMsgContent to show in welcome Page
                                if (object.has("welcomeMsgContent"))
                                    (new PrefsManager(MyApplication.getInstance())).getPreferences().edit().putString("welcome_msg_content", object.getString("welcomeMsgContent")).commit();

                                //welcome_page_show_or_not to show in welcome Page or not
                                if (object.has("welcome_page_show_or_not"))
                                    (new PrefsManager(MyApplication.getInstance())).getPreferences().edit().putString("welcome_page_show_or_not", object.getString("welcome_page_show_or_not")).commit();


                                // The row set is written only after every getString above has
                                // succeeded, so a missing key leaves user_detail untouched even
                                // though earlier preferences may already be updated.
                                database.updateRows("user_detail", values, "");

                                // Cleared before inserting, so landmarks no longer in the reply
                                // disappear locally; an empty array leaves the table empty.
                                database.clearTable("emp_landmarks");
                                if (null != landmarksArray && landmarksArray.length() > 0) {
                                    for (int i = 0; i < landmarksArray.length(); i++) {
                                        JSONObject landmarks = landmarksArray.getJSONObject(i);
                                        ContentValues values1 = new ContentValues();
                                        values1.put("landmark_id", landmarks.getString("landmark_id"));
                                        values1.put("lat", landmarks.getString("lat"));
                                        values1.put("lng", landmarks.getString("lng"));
                                        values1.put("restricted", landmarks.getString("restricted"));
                                        values1.put("landmark_name", landmarks.getString("landmark_name"));
                                        // Each landmark goes in as its own row, using the
                                        // single-row form of upsertRecords with a null array
                                        // argument, the same form used below for menus,
                                        // subordinates and shifts.
                                        database.upsertRecords(values1, "emp_landmarks", null);

                                    }
                                }

                                //updating menu
                                try {
                                    // Each menu block has its own try with an empty catch. A
                                    // missing menu key leaves the earlier menus as they were and
                                    // does not stop the rest of the callback, but a failure
                                    // part-way through the loop keeps only the rows already
                                    // written.
                                    categoryMenuItems = object.getJSONArray("menu_details_ofc_cat_id_wise");
                                    if (categoryMenuItems != null && !categoryMenuItems.equals("") && categoryMenuItems.length() > 0) {
                                        // Both menu tables are cleared and the menu type is
                                        // recorded as "ofc_cat_id". If the office-wise array below
                                        // is also non-empty, that block clears both tables again,
                                        // so its rows and its "ofc_id" type are what remain.
                                        database.clearTable("menu_generator");
                                        database.clearTable("menu_generator_office_wise");
                                        PrefsManager prefsManager2=new PrefsManager(SplashActivity.this);
                                        prefsManager2.setMenuCatType("ofc_cat_id");
                                        for (int i = 0; i < categoryMenuItems.length(); i++) {
                                            JSONObject menuObj = categoryMenuItems.getJSONObject(i);
                                            ContentValues values1 = new ContentValues();
                                            values1.put("id", menuObj.getString("menu_id"));
                                            values1.put("menu_name", menuObj.getString("menu_name"));
                                            values1.put("menu_type", menuObj.getString("menu_type"));
                                            values1.put("menu_bg_color", menuObj.getString("menu_bg_color"));
                                            values1.put("redirect_page", menuObj.getString("redirect_activity"));
                                            values1.put("icon_name", menuObj.getString("menu_icon"));
                                            values1.put("ofc_category_id", menuObj.getString("ofc_category_id"));
                                            values1.put("user_type", menuObj.getString("user_type"));
                                            // The position in the reply is stored as menu_order,
                                            // so the first three items get 0, 1 and 2 in server
                                            // order.
                                            values1.put("menu_order", i);

                                            database.upsertRecords(values1, "menu_generator", null);
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                                //inserting menu according to office wise
                                try {
                                    // Same clear-then-insert pattern for the office-wise menu;
                                    // each row holds a drawer, a dashboard and a bottom menu entry
                                    // together.
                                    officeMenuItems = object.getJSONArray("menu_details_ofc_id_wise");
                                    if (officeMenuItems != null && !officeMenuItems.equals("") && officeMenuItems.length() > 0) {

                                        database.clearTable("menu_generator");
                                        database.clearTable("menu_generator_office_wise");
                                        PrefsManager prefsManager2=new PrefsManager(SplashActivity.this);
                                        prefsManager2.setMenuCatType("ofc_id");
                                        for (int i = 0; i < officeMenuItems.length(); i++) {
                                            JSONObject menuObj = officeMenuItems.getJSONObject(i);
                                            ContentValues values1 = new ContentValues();
                                            values1.put("drawer_menu_id", menuObj.getString("drawer_menu"));
                                            values1.put("drawer_menu_name", menuObj.getString("drawer_menu_name"));
                                            values1.put("drawer_redirect_page", menuObj.getString("drawer_redirect_activity"));
                                            values1.put("drawer_icon_name", menuObj.getString("drawer_menu_icon"));
                                            values1.put("dashboard_menu_id", menuObj.getString("dashboard_menu"));
                                            values1.put("dashboard_menu_name", menuObj.getString("dashboard_menu_name"));
                                            values1.put("dashboard_redirect_page", menuObj.getString("dashboard_redirect_activity"));
                                            values1.put("dashboard_icon_name", menuObj.getString("dashboard_menu_icon"));
                                            values1.put("bottom_menu_id", menuObj.getString("bottom_menu"));
                                            values1.put("bottom_menu_name", menuObj.getString("bottom_menu_name"));
                                            values1.put("bottom_redirect_page", menuObj.getString("bottom_redirect_activity"));
                                            values1.put("bottom_icon_name", menuObj.getString("bottom_menu_icon"));


                                            database.upsertRecords(values1, "menu_generator_office_wise", null);
                                        }
                                    }
                                } catch (Exception ex) {

                                }

                                // The table is cleared only when the list has entries, so an empty
                                // list keeps the previous subordinates.
                                if (object.getJSONArray("sub_ordinate_list") != null) {
                                    JSONArray emp = object.getJSONArray("sub_ordinate_list");
                                    if (emp != null && emp.length() > 0) {
                                        database.clearTable("sub_ordinates");
                                        for (int i = 0; i < emp.length(); i++) {
                                            JSONObject employee = emp.getJSONObject(i);
                                            ContentValues values1 = new ContentValues();
                                            values1.put("sub_ord_photo_name", employee.getString("photo_name"));
                                            values1.put("sub_ord_first_name", employee.getString("fname"));
                                            values1.put("sub_ord_last_name", employee.getString("lname"));
                                            values1.put("sub_ord_mob_number", employee.getString("mobile_one"));
                                            FaceStorageConfig faceStorageConfig = new FaceStorageConfig();
                                            // Path of the first training image for this person;
                                            // photo_name "p7" gives trainingDir followed by
                                            // "p7/p7_0".
                                            values1.put("sub_ord_photo_path", faceStorageConfig.trainingDir + employee.getString("photo_name") + "/" + employee.getString("photo_name") + "_0");
                                            values1.put("emp_id", employee.getString("emp_id"));
                                            values1.put("ULB_Id", employee.getString("ulb_id"));
                                            values1.put("office_id", employee.getString("emp_ofcid"));
                                            values1.put("designation_name", employee.getString("designation_name"));
                                            values1.put("validate", employee.getString("validate"));
                                            try {
                                                // The table was just cleared, but this lookup still
                                                // matters when the list repeats an emp_id: the later
                                                // entry updates the earlier row instead of adding a
                                                // second one. The id is quoted with sqlEscapeString
                                                // before it is put into the query.
                                                String query1 = "select * from sub_ordinates where sub_ordinates.emp_id = " + DatabaseUtils.sqlEscapeString(employee.getString("emp_id"));
                                                Cursor cur1 = database.runQuery(query1);
                                                if (cur1.moveToFirst()) {
                                                    database.updateRows("sub_ordinates", values1, "sub_ordinates.emp_id = " + DatabaseUtils.sqlEscapeString(employee.getString("emp_id")));
                                                } else {
                                                    database.upsertRecords(values1, "sub_ordinates", null);
                                                }
                                                cur1.close();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }


                                // As with subordinates, master_shift is cleared only when the
                                // array has entries. An empty array runs the loop zero times, so
                                // the old shifts remain.
                                JSONArray shiftArray = object.getJSONArray("shift_data");
                                if (shiftArray.length() > 0) {
                                    database.clearTable("master_shift");
                                }
                                for (int i = 0; i < shiftArray.length(); i++) {
                                    JSONObject shiftObject = shiftArray.getJSONObject(i);
                                    ContentValues values1 = new ContentValues();
                                    values1.put("shift_id", shiftObject.getString("id"));
                                    values1.put("shift_name", shiftObject.getString("shift_name"));
                                    values1.put("shift_in", shiftObject.getString("shift_in"));
                                    values1.put("shift_out", shiftObject.getString("shift_out"));
                                    database.upsertRecords(values1, "master_shift", null);
                                }


                                // Status is checked only after all writes, so a reply whose status
                                // is not "true" still updates tables and preferences, but it shows
                                // a toast and opens no screen.
                                String status = object.getString("status");
                                if (status.equals("true")) {
                                    JSONArray array1 = object.getJSONArray("response");
                                    // The response array is passed on as its JSON text, together
                                    // with pages and two flags, in one FirstPageData added to
                                    // holidayList.
                                    String array2 = String.valueOf(array1);
                                    String pages = object.getString("pages");
                                    String skipButton = object.getString("isSkipButtonShow");
                                    String isShowAllTime = object.getString("isShowAllTime");
                                    final FirstPageData firstData = new FirstPageData(array2, pages, skipButton, isShowAllTime);
                                    holidayList.add(firstData);
                                    // Handler() binds to the looper of the thread running this
                                    // callback; the 1000 ms delay keeps the splash visible for one
                                    // second before Drawer_Activity opens with the list as an
                                    // extra.
                                    handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            Intent i = new Intent(SplashActivity.this, Drawer_Activity.class);
                                            i.putExtra("data_for_first_page", holidayList);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(i);
                                            finish();
                                        }
                                    };
                                    handler.postDelayed(r, 1000);
                                } else {
                                    Toast.makeText(SplashActivity.this, "Problem to initialize app", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SplashActivity.this, "Problem to initialize app", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            } else {
                // Request code 1 is used when no user is logged in; the reply provides attendance
                // remarks and introduction pages.
                new AttendanceApiTask(this, 1) {
                    @Override
                    protected void onPostExecute(final String result) {
                        super.onPostExecute(result);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressBar.setVisibility(View.INVISIBLE);

                        try {
                            // With no logged-in user there is no local row to fall back on, so a
                            // null response only shows a toast.
                            if (response == null) {
                                Toast.makeText(SplashActivity.this, "Problem to initialize app", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                // Any status other than "true" falls through with nothing shown,
                                // so the screen stays open; exceptions are only printed by the
                                // catch below.
                                if (status.equals("true")) {

                                    final JSONArray reasonArray = object.getJSONArray("attendanceReasonArray");
                                    if (reasonArray.length() > 0) {
                                        // The whole array is passed with null values, the bulk
                                        // form of upsertRecords. It is skipped when the array is
                                        // empty, and no clear runs here.
                                        database.upsertRecords(null, "master_attendance_remark", reasonArray);
                                    }

                                    JSONArray array1 = object.getJSONArray("response");
                                    String array2 = String.valueOf(array1);
                                    String pages = object.getString("pages");
                                    String skipButton = object.getString("isSkipButtonShow");
                                    String isShowAllTime = object.getString("isShowAllTime");
                                    final FirstPageData firstData = new FirstPageData(array2, pages, skipButton, isShowAllTime);
                                    holidayList.add(firstData);
                                    handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            // Opens Introduction_Activity without the no-animation
                                            // and reorder flags used on the logged-in path.
                                            Intent i = new Intent(SplashActivity.this, Introduction_Activity.class);
                                            i.putExtra("data_for_first_page", holidayList);
                                            startActivity(i);
                                            finish();
                                        }
                                    };
                                    handler.postDelayed(r, 1000);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_main);
            database = new AttendanceDbHelper(this);
            // Both services are started on every launch, whichever route follows.
            Intent intent = new Intent(this, TokenService.class);
            startService(intent);
            Intent intent1 = new Intent(this, FCMMessageReceiverService.class);
            startService(intent1);
            progressBar = (ProgressBar) findViewById(R.id.prgBarLoading);

            // Called last, after every field that the routing and callbacks read has been
            // assigned.
            routeToNextScreen();
        }
    }

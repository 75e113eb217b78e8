/*
 * Robolectric tests that drive the upload screen, the offline upload service, the colleague
 * attendance screen and the location service against the StandIn server, then check both the
 * server's store and the phone's own tables. Each test signs in an employee, seeds rows straight
 * into the local tables or the server store, builds the activity or service, clicks its views, and
 * waits with StandIn.await until the server or the screen reaches the expected state. setUp starts
 * the server and puts the phone in a state where attendance may be marked. The helpers below build
 * photos, pending rows, GPS fixes and the quick-menu route, and several tests share them. The
 * tests rely on data already on the server, such as the colleague looked up by 9876500003, who is
 * stored as employee 103.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.background_works.ServiceToGetJustLatLng;
import com.peltabex.office_attendance.background_works.ServiceToUploadOfflineData;
import com.peltabex.office_attendance.camera.FaceTrackerActivity;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.PrefsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandInServer;
import standin.Store;

/**
 * Attendance kept on the phone while offline, uploaded by hand from the upload screen with the
 * list of colleague punches the server refused; and the colleague attendance screen of the
 * dashboard's quick menu.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Started afresh in setUp for each test; tests read its store and its recorded requests to see
     * what the app actually sent.
     */
    private StandInServer server;
    private Application app;
    /**
     * Works on the phone's attendance tables: tests insert pending rows through it and query it to
     * check what stayed local.
     */
    private AttendanceDbHelper db;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so runtime permission checks in the screens find
        // these already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a phone that may mark attendance: automatic time, no mock locations
        ContentResolver resolver = app.getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME_ZONE, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // A fixed ANDROID_ID, so the device identifier the app reads is the same in every run.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "dev-1");
        // Mock location is also refused through the app-ops mode for this app's uid and package,
        // so a check through AppOpsManager agrees with the settings value above.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Opened after the settings, on the same application the screens and services use, so rows
        // inserted here are the rows they read.
        db = new AttendanceDbHelper(app);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks such as location updates
        // and dialog actions land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String now(String time) {
        // Joins Store.today() and the given time with a space, giving today's date followed by,
        // say, 09:40:00.000, the form the pending rows keep as their send time.
        return Store.today() + " " + time;
    }

    /** A photo as the camera screen leaves it on the phone. */
    private File photo(String name) throws Exception {
        // Written into the cache directory; the 120 by 160 grey bitmap compressed to JPEG at
        // quality 80 makes a real, decodable image file at that path.
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    private String colleagueProblem() {
        // ifnull turns a missing problem into an empty string, so an empty result covers both "no
        // refusal yet" and "no colleague row at all".
        Cursor c = db.runQuery("select ifnull(problem, '') from colligue_attendance_table");
        return c.moveToFirst() ? c.getString(0) : "";
    }

    private static void layout(View view) {
        // Measures and lays out the view at a fixed 1080 by 3000 size; a RecyclerView has no child
        // rows until it has been laid out, so getChildAt would return null without this.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 3000);
    }

    @Test
    public void offlinePunchesAndTrackAreUploadedByHandAndTheRefusedColleaguePunchIsListed() throws Exception {
        StandIn.signIn("102");
        // stored while the phone was offline: a selfie punch at the office, a punch for a colleague
        // whose number belongs to nobody, and a live-track point
        ContentValues selfie = new ContentValues();
        selfie.put("emp_id", "102");
        selfie.put("date", Store.today());
        selfie.put("in_time", "09:40 AM");
        // The send time keeps milliseconds, while the server keeps only 09:40:00, as the time
        // assertion further down shows.
        selfie.put("date_to_send_as_attend_time", now("09:40:00.000"));
        selfie.put("date_to_send_as_attend_out_time", "");
        selfie.put("in_lat", "28.6140");
        selfie.put("in_lng", "77.2091");
        selfie.put("atten_type", "1");
        selfie.put("in_photo_path", photo("selfie.jpg").getPath());
        selfie.put("in_upload_date", "");
        selfie.put("out_upload_date", "");
        selfie.put("remark", "");
        selfie.put("remark_id", "1");
        db.insertRow(selfie, "selfi_attendance_table");
        ContentValues colleague = new ContentValues();
        colleague.put("emp_id", "102");
        colleague.put("date", Store.today());
        colleague.put("in_time", "10:05 AM");
        // A number that belongs to no employee, so the server refuses this punch and its refusal
        // text is written back into the row's problem column.
        colleague.put("coligue_mobile_number", "9000000000");
        colleague.put("coligue_attendance_reason_id", "1");
        colleague.put("date_to_send_as_attend_time", now("10:05:00.000"));
        colleague.put("date_to_send_as_attend_out_time", "");
        colleague.put("in_lat", "28.6140");
        colleague.put("in_lng", "77.2091");
        // Type 4 is the colleague punch, unlike type 1 on the selfie row above.
        colleague.put("atten_type", "4");
        colleague.put("in_photo_path", photo("colleague.jpg").getPath());
        colleague.put("in_upload_date", "");
        colleague.put("remark", "");
        colleague.put("remark_id", "1");
        db.insertRow(colleague, "colligue_attendance_table");
        ContentValues point = new ContentValues();
        point.put("lat", "28.6200");
        point.put("lng", "77.2150");
        point.put("isGPSOrNetwork", "0");
        point.put("created_at", now("11:00:00"));
        point.put("accuracy", "10");
        point.put("byActivity", "0");
        point.put("upload_at", "");
        db.insertRow(point, "offline_live_track_record");

        // setup runs create, start and resume, so the three counters are already filled from the
        // three tables when they are read.
        Upload_Data upload = Robolectric.buildActivity(Upload_Data.class).setup().get();
        assertEquals("1", upload.txtDataSelfiAttedanceToUpload.getText().toString());
        assertEquals("1", upload.txtDataColigueToUpload.getText().toString());
        assertEquals("1", upload.txtLiveTrackRecord.getText().toString());

        upload.btnUploadData.performClick();
        // The wait ends once the colleague refusal is stored locally, which can only happen after
        // the server has replied to that punch.
        StandIn.await(() -> !colleagueProblem().isEmpty());
        List<JSONObject> punches = server.store.where("punches", "emp_id", "102");
        // Only the selfie punch reaches the server's punches; the refused colleague punch stores
        // nothing there, yet its counter also falls to 0 while its problem text stays on the row.
        assertEquals(1, punches.size());
        assertEquals("09:40:00", punches.get(0).getString("time"));
        assertEquals("in", punches.get(0).getString("type"));
        assertEquals("0", upload.txtDataSelfiAttedanceToUpload.getText().toString());
        assertEquals("0", upload.txtDataColigueToUpload.getText().toString());
        assertEquals("No employee of your office has the mobile number 9000000000", colleagueProblem());

        // the live track has its own button
        ((ViewGroup) upload.txtLiveTrackRecord.getParent()).getChildAt(2).performClick();
        StandIn.await(() -> upload.txtLiveTrackRecord.getText().toString().equals("0"));
        List<JSONObject> track = server.store.where("live_track", "emp_id", "102");
        assertEquals(1, track.size());
        // The server keeps the point's created_at time and tags the point as coming from the
        // offline store.
        assertEquals("11:00:00", track.get(0).getString("time"));
        assertEquals("offline", track.get(0).getString("source"));

        upload.showMessage.performClick();
        Intent problems = shadowOf(upload).getNextStartedActivity();
        assertEquals(showErrorMessagesOfAttendances.class.getName(), problems.getComponent().getClassName());
        showErrorMessagesOfAttendances list = Robolectric.buildActivity(showErrorMessagesOfAttendances.class, problems).setup().get();
        // Laid out by hand so the list has a real row view for the checks below.
        layout(list.recyclerView);
        assertEquals(1, list.recyclerView.getAdapter().getItemCount());
        View row = list.recyclerView.getChildAt(0);
        assertEquals("No employee of your office has the mobile number 9000000000",
                ((TextView) row.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("9000000000", ((TextView) row.findViewById(R.id.txtMobileNumber)).getText().toString());
    }

    /** A selfie punch stored while offline, waiting for upload. */
    private void pendingSelfie(String time, String photoPath, String remarkId) {
        // Unlike the first test's row, in_time, atten_type and out_upload_date are left unset; the
        // tests pass remarkId 1 for a punch at the office and 2 for another reason that needs a
        // remark.
        ContentValues selfie = new ContentValues();
        selfie.put("emp_id", "102");
        selfie.put("date", Store.today());
        selfie.put("date_to_send_as_attend_time", now(time));
        selfie.put("date_to_send_as_attend_out_time", "");
        selfie.put("in_lat", "28.6140");
        selfie.put("in_lng", "77.2091");
        selfie.put("in_photo_path", photoPath);
        selfie.put("in_upload_date", "");
        selfie.put("remark", "");
        selfie.put("remark_id", remarkId);
        db.insertRow(selfie, "selfi_attendance_table");
    }

    @Test
    public void aRefusedSelfiePunchIsSentOnceAndStaysPending() throws Exception {
        StandIn.signIn("102");
        // away from the office with no remark, which the server refuses
        pendingSelfie("09:40:00.000", photo("selfie.jpg").getPath(), "2");
        Upload_Data upload = Robolectric.buildActivity(Upload_Data.class).setup().get();

        upload.btnUploadData.performClick();
        // The toast carries the server's refusal text, so seeing it means the reply has been
        // handled.
        StandIn.await(() -> "Write a remark for your reason".equals(ShadowToast.getTextOfLatestToast()));
        // settled then waits for in-flight work to end, so a second send, if one came, would be
        // counted before the assertion.
        StandIn.await(StandIn::settled);
        assertEquals(1, selfieSends());
        assertEquals("1", upload.txtDataSelfiAttedanceToUpload.getText().toString());
    }

    @Test
    public void aSelfiePunchWhosePhotoIsGoneIsNotSentWithTheLastPhoto() throws Exception {
        StandIn.signIn("102");
        pendingSelfie("09:40:00.000", photo("selfie.jpg").getPath(), "1");
        // A path in the cache directory that photo() never wrote, so no file exists there.
        pendingSelfie("18:10:00.000", new File(app.getCacheDir(), "deleted.jpg").getPath(), "1");
        Upload_Data upload = Robolectric.buildActivity(Upload_Data.class).setup().get();

        ((ViewGroup) upload.txtDataSelfiAttedanceToUpload.getParent()).getChildAt(2).performClick();
        // Waits for both the counter reaching 0 and the server settling, so a late send of the
        // second row would still show up.
        StandIn.await(() -> upload.txtDataSelfiAttedanceToUpload.getText().toString().equals("0") && StandIn.settled());
        List<JSONObject> punches = server.store.where("punches", "emp_id", "102");
        // Only the 09:40 punch arrives, yet the counter reached 0, so the 18:10 row without a
        // photo leaves the pending count with no punch of its own on the server.
        assertEquals(1, punches.size());
        assertEquals("09:40:00", punches.get(0).getString("time"));
    }

    @Test
    public void uploadWithoutNetworkSendsNothing() {
        StandIn.signIn("102");
        ContentValues point = new ContentValues();
        point.put("lat", "28.6200");
        point.put("lng", "77.2150");
        point.put("created_at", now("11:00:00"));
        point.put("upload_at", "");
        db.insertRow(point, "offline_live_track_record");
        Upload_Data upload = Robolectric.buildActivity(Upload_Data.class).setup().get();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the screen is built, so the screen sees no connection only
        // at the moment of the click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((ViewGroup) upload.txtLiveTrackRecord.getParent()).getChildAt(2).performClick();
        // The toast is read straight after the click with no waiting; nothing reaches the server
        // and the count stays at 1.
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertEquals("1", upload.txtLiveTrackRecord.getText().toString());
        assertTrue(server.store.where("live_track", "emp_id", "102").isEmpty());
    }

    private long selfieSends() {
        // Counts every recorded request whose path ends with submit-attendance-new, whatever the
        // reply, so each repeat send adds one.
        return server.requests().stream().filter(r -> r.path.endsWith("submit-attendance-new")).count();
    }

    @Test
    public void aSelfiePunchThatTheServerRefusesIsSentOnceAndStaysQueued() throws Exception {
        StandIn.signIn("102");
        // kept offline with a reason other than "at office" but no remark, which the server refuses
        pendingSelfie("09:40:00.000", photo("refused.jpg").getPath(), "2");

        // Starts the background upload service by hand with start id 1, not through the upload
        // screen.
        Robolectric.buildService(ServiceToUploadOfflineData.class).create().startCommand(0, 1);
        PrefsManager prefs = new PrefsManager(app);
        // Stops either when a second send appears or when one send is done and the service has
        // cleared its running flag, so a repeat send fails the next assertion instead of timing
        // out.
        StandIn.await(() -> selfieSends() >= 2 || (selfieSends() == 1 && !prefs.isUploadingServiceRunning()));
        assertEquals(1, selfieSends());
        assertTrue(server.store.where("punches", "emp_id", "102").isEmpty());
        // The row's in_upload_date stays empty, so it is still queued for a later upload.
        assertEquals(1, db.runQuery("select id from selfi_attendance_table where in_upload_date = ''").getCount());
    }

    /** A GPS fix, reported to the screen by the location service as the system would run it. */
    private void at(double lat, double lng) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first so the shadow reports that provider as on when the fix is
        // simulated.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        // Both wall time and elapsed realtime are set to now, so the fix counts as current by
        // either clock.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        Intent started;
        Intent service = null;
        // Drains every started-service intent and keeps the last one aimed at
        // ServiceToGetJustLatLng; draining also keeps older intents from showing up in later
        // checks.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(ServiceToGetJustLatLng.class.getName())) service = started;
        }
        // Robolectric records startService calls without running them, so the service is built
        // from that intent and run by hand.
        Robolectric.buildService(ServiceToGetJustLatLng.class, service).create().startCommand(0, 1);
        // Lets the screen receive what the service posts back to it.
        idle();
    }

    /** Opens the dashboard's quick menu and taps the colleague attendance entry; returns that screen. */
    private Submit_Coligue_Attendance colleagueScreen() {
        DashBoard_Activity dashboard = Robolectric.buildActivity(DashBoard_Activity.class).setup().get();
        ViewGroup content = dashboard.findViewById(android.R.id.content);
        // The last child of the content frame is taken as the quick-menu button; clicking it adds
        // the menu's views to that same frame, which the loop below searches.
        content.getChildAt(content.getChildCount() - 1).performClick();
        idle();
        TextView entry = null;
        // Looks for a group whose first child is a TextView reading Colleague Attendance; the last
        // match wins, and entry stays null if none is found.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0 && ((ViewGroup) child).getChildAt(0) instanceof TextView
                    && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals("Colleague Attendance")) {
                entry = (TextView) ((ViewGroup) child).getChildAt(0);
            }
        }
        entry.performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Submit_Coligue_Attendance.class.getName(), next.getComponent().getClassName());
        Submit_Coligue_Attendance screen = Robolectric.buildActivity(Submit_Coligue_Attendance.class, next).setup().get();
        // Waits for the reason spinner to get its adapter, or ends at once when the server has no
        // colleague reasons, which the test without reasons needs.
        StandIn.await(() -> screen.reasonSpinner.getAdapter() != null || server.store.all("colleague_reasons").isEmpty());
        return screen;
    }

    @Test
    public void colleagueAttendanceFromTheQuickMenuLooksUpTheColleagueAndSubmitsTheCapturedPhoto() throws Exception {
        StandIn.signIn("102");
        // the attendance remarks, as the app's first start keeps them
        for (JSONObject remark : server.store.all("attendance_remarks")) {
            ContentValues row = new ContentValues();
            row.put("reason_id", remark.getString("id"));
            row.put("remark_text", remark.getString("remark"));
            db.insertRow(row, "master_attendance_remark");
        }
        Submit_Coligue_Attendance screen = colleagueScreen();
        assertEquals(3, screen.reasonSpinner.getAdapter().getCount());
        at(28.6140, 77.2091);
        // The fix's 28.6140 shows as 28.614 because turning the double into text drops the
        // trailing zero.
        assertEquals("28.614", screen.latitudeView.getText().toString());
        // Setting the text starts the lookup; isEmployeeFound becomes true once the server has
        // answered.
        screen.mobileNumberInput.setText("9876500003");
        StandIn.await(() -> screen.isEmployeeFound);
        assertEquals("Meena Joshi (Pune Branch)", screen.employeeNameView.getText().toString());

        // Meena's office is in Pune: the screen warns, then opens the camera for her
        screen.punchButton.performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog outOfRange = ShadowDialog.getLatestDialog();
        // Tapping YES accepts the out-of-range warning and leads to the camera intent checked
        // next.
        assertTrue(StandIn.click(outOfRange.getWindow().getDecorView(), "YES"));
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(FaceTrackerActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("coligue_attendance", camera.getStringExtra("which"));
        assertEquals("9876500003", camera.getStringExtra("mobile_number"));
        assertEquals("1", camera.getStringExtra("reason_id"));

        // the screen again with the captured photo, as the capture hands it back
        Intent withPhoto = new Intent(app, Submit_Coligue_Attendance.class).putExtra("hasPic", "yes")
                .putExtra("photoPath", photo("meena.jpg").getPath()).putExtra("lat", "28.614").putExtra("lng", "77.2091")
                .putExtra("mobile_number", "9876500003").putExtra("reason_id", "1").putExtra("showWithInOffice", false);
        Submit_Coligue_Attendance captured = Robolectric.buildActivity(Submit_Coligue_Attendance.class, withPhoto).setup().get();
        // With hasPic set to yes the screen opens the remark dialog straight away, so the latest
        // dialog is that one.
        Dialog selfie = ShadowDialog.getLatestDialog();
        Spinner remarks = selfie.findViewById(R.id.reasonSpin);
        // The spinner's items are cursor rows, and column 1 holds the remark text of the
        // preselected row.
        assertEquals("Client visit", ((Cursor) remarks.getSelectedItem()).getString(1));
        selfie.findViewById(R.id.btnPositive).performClick();
        // Submitting while the remark field is empty is refused with a toast and sends nothing.
        assertEquals("Enter your reason", ShadowToast.getTextOfLatestToast());
        ((EditText) selfie.findViewById(R.id.edtRemark)).setText("Her phone is at the repair shop");
        selfie.findViewById(R.id.btnPositive).performClick();
        // The punch is stored under the colleague's id 103, with mode 4 and the signed-in employee
        // 102 as the one who marked it.
        StandIn.await(() -> !server.store.where("punches", "emp_id", "103").isEmpty());
        JSONObject punch = server.store.first("punches", "emp_id", "103");
        assertEquals("4", punch.getString("mode"));
        assertEquals("102", punch.getString("marked_by"));
        assertEquals("Her phone is at the repair shop", punch.getString("remark"));
        StandIn.await(() -> !selfie.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Punch in marked for Meena Joshi"));
        // After success the number field on the screen that received the photo is emptied.
        assertEquals("", captured.mobileNumberInput.getText().toString());
    }

    @Test
    public void colleaguePunchSavedOfflineKeepsTheChosenRemarkAndClosesThePhoto() throws Exception {
        StandIn.signIn("102");
        for (JSONObject remark : server.store.all("attendance_remarks")) {
            ContentValues row = new ContentValues();
            row.put("reason_id", remark.getString("id"));
            row.put("remark_text", remark.getString("remark"));
            db.insertRow(row, "master_attendance_remark");
        }
        Intent withPhoto = new Intent(app, Submit_Coligue_Attendance.class).putExtra("hasPic", "yes")
                .putExtra("photoPath", photo("meena.jpg").getPath()).putExtra("lat", "28.614").putExtra("lng", "77.2091")
                .putExtra("mobile_number", "9876500003").putExtra("reason_id", "1").putExtra("showWithInOffice", false);
        Submit_Coligue_Attendance captured = Robolectric.buildActivity(Submit_Coligue_Attendance.class, withPhoto).setup().get();
        Dialog selfie = ShadowDialog.getLatestDialog();
        StandIn.await(() -> captured.reasonSpinner.getAdapter() != null);
        // The network is cut after the screen and dialog are up, so the submit takes the offline
        // path.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) selfie.findViewById(R.id.edtRemark)).setText("Her phone is at the repair shop");
        selfie.findViewById(R.id.btnPositive).performClick();
        // YES confirms saving the punch on the phone.
        assertTrue(StandIn.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES"));
        idle();
        // The toast text ends with a comma and a space, exactly as asserted.
        assertEquals("Offline Submission Successful, ", ShadowToast.getTextOfLatestToast());
        Cursor saved = db.runQuery("select remark_id from colligue_attendance_table");
        assertTrue(saved.moveToFirst());
        // remark_id 2 is stored although the intent carried reason_id 1, so the saved value comes
        // from the dialog's remark choice rather than from the intent.
        assertEquals("2", saved.getString(0));
        assertTrue(!selfie.isShowing());
    }

    @Test
    public void colleagueAttendanceWithoutTheReasonsOpensNoCamera() {
        // Emptied before sign-in, so the screen gets no reason list and colleagueScreen's wait
        // ends at once.
        server.store.delete("colleague_reasons");
        StandIn.signIn("102");
        Submit_Coligue_Attendance screen = colleagueScreen();
        at(28.6140, 77.2091);
        screen.mobileNumberInput.setText("9876500003");
        StandIn.await(() -> screen.isEmployeeFound);
        screen.punchButton.performClick();
        StandIn.await(() -> "Attendance reasons are not loaded, open this screen again".equals(ShadowToast.getTextOfLatestToast()));
        // No camera intent is started while the reasons are missing.
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }

    @Test
    public void colleagueAttendanceRefusesYourOwnNumberAndAnUnknownOne() {
        StandIn.signIn("102");
        Submit_Coligue_Attendance screen = colleagueScreen();
        // The signed-in employee's own number is rejected as soon as the text changes, with no
        // wait.
        screen.mobileNumberInput.setText("9876500002");
        assertEquals("This is your number. You can submit only selfie attendance", ShadowToast.getTextOfLatestToast());
        screen.mobileNumberInput.setText("9000000000");
        // The lookup of the unknown number is over once the progress bar is hidden.
        StandIn.await(() -> screen.progressBar.getVisibility() == View.GONE);
        at(28.6140, 77.2091);
        screen.punchButton.performClick();
        assertEquals("Mobile number is not registered", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
    }
}

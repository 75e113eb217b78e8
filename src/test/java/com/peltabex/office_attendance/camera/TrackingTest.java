/*
 * Tests the live location tracker that the home screen starts in working hours. workingHours edits
 * the tracked user's row before sign-in, trackingAtWork signs in, runs the started GPSTracker and
 * waits for its first point, and each Phone.at then feeds a new fix through the location manager.
 * Results are read from the live_track and device_status tables of the server store and from the
 * local tables that AttendanceDbHelper keeps while offline. The last tests cover the restart alarm
 * after onDestroy and the stop with a reminder page when the tracker starts before the shift.
 */
package com.peltabex.office_attendance.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.RestartServiceWhileKill;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.activities.CheckPermission;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.activities.WelcomePage;
import com.peltabex.office_attendance.background_works.MyLocationService;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.GPSTracker;
import com.peltabex.office_attendance.model_classes.PrefsManager;

import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Live tracking in working hours: the tracker service, its filter and offline queues, the status
 * of the phone, the location broadcasts, the reminder before the shift and the restart.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    /** The tracked user's (Ravi's) working hours on the server, which the app's start syncs. */
    private void workingHours(String from, String to) throws Exception {
        // Must run before phone.home, because the app reads the hours when it starts.
        phone.server.store.first("users", "emp_id", "102").put("standard_punchin", from).put("standard_punchout", to);
    }

    private List<JSONObject> points() {
        return phone.server.store.where("live_track", "emp_id", "102");
    }

    private List<JSONObject> statuses(String gps) {
        // gps_status is matched as the text "true" or "false".
        return phone.server.store.where("device_status", "emp_id", "102", "gps_status", gps);
    }

    private int waiting(String table) {
        // Each row is one item that is waiting locally to be sent.
        Cursor rows = new AttendanceDbHelper(phone.app).runQuery("select id from " + table);
        return rows.getCount();
    }

    /** The home screen in working hours, and the tracker that it starts. */
    private GPSTracker trackingAtWork() throws Exception {
        // Hours from 00:00:00 to 23:59:59 put almost any run time inside the shift.
        workingHours("00:00:00", "23:59:59");
        Drawer_Activity home = phone.home("102");
        // The live location button shows only inside working hours; the test before the shift
        // expects it gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnForSendLiveLocation).getVisibility());
        GPSTracker tracker = phone.run(GPSTracker.class);
        // The office fix is the first point, so later tests count from 1.
        phone.at(Phone.OFFICE_LAT, Phone.OFFICE_LNG, false);
        StandIn.await(() -> points().size() == 1);
        return tracker;
    }

    @Test
    public void inWorkingHoursTheTrackerSendsThePointsThatItsFilterLetsThrough() throws Exception {
        GPSTracker tracker = trackingAtWork();
        Notification working = shadowOf(tracker).getLastForegroundNotification();
        assertEquals("Welcome in TimeKompas. Your work is ON", shadowOf(working).getContentText().toString());

        phone.at(Phone.OFFICE_LAT + 0.001, Phone.OFFICE_LNG, false);  // 111 m within 3 minutes: held back
        phone.at(Phone.OFFICE_LAT + 0.02, Phone.OFFICE_LNG, false);   // 2.2 km: sent
        // Only the far fix makes a second point: 0.02 degrees of latitude is about 2.2 km.
        StandIn.await(() -> points().size() == 2);
        JSONObject far = points().get(1);
        assertEquals(String.valueOf(Phone.OFFICE_LAT + 0.02), far.getString("lat"));
        assertTrue(far.getString("distance"), Double.parseDouble(far.getString("distance")) > 2000);
        // "live" marks points sent as they come; points sent from the offline queue carry
        // "offline".
        assertEquals("live", far.getString("source"));
    }

    @Test
    public void aMockLocationIsRefusedAndNotSent() throws Exception {
        trackingAtWork();
        phone.at(Phone.OFFICE_LAT + 0.02, Phone.OFFICE_LNG, true);
        // The refusal toast is shown as soon as the mock fix arrives.
        assertTrue(ShadowToast.showedToast(phone.app.getString(R.string.fake_location_error)));
        StandIn.await(() -> true);
        // The mock fix added no point.
        assertEquals(1, points().size());
    }

    @Test
    public void afterAMockLocationTheNextRealPointIsSentAgain() throws Exception {
        trackingAtWork();
        phone.at(Phone.OFFICE_LAT + 0.02, Phone.OFFICE_LNG, true);
        // A real fix about 4.4 km from the office, which is sent as the second point.
        phone.at(Phone.OFFICE_LAT + 0.04, Phone.OFFICE_LNG, false);
        StandIn.await(() -> points().size() == 2);
        assertEquals(String.valueOf(Phone.OFFICE_LAT + 0.04), points().get(1).getString("lat"));
    }

    @Test
    public void pointsAndStatusesKeptOfflineAreSentWhenTheNetworkIsBack() throws Exception {
        trackingAtWork();
        // Turning GPS off yields one status row with gps_status "false".
        phone.gps(false);
        StandIn.await(() -> statuses("false").size() == 1);
        phone.gps(true);

        // While offline, the next fix and the GPS change are kept in the local tables instead of
        // being sent.
        phone.online(false);
        phone.at(Phone.OFFICE_LAT + 0.02, Phone.OFFICE_LNG, false);
        phone.gps(false);
        assertEquals(1, waiting("offline_live_track_record"));
        assertEquals(1, waiting("gps_and_other_status"));
        // The server still holds only the first point.
        assertEquals(1, points().size());

        phone.online(true);
        phone.gps(true);
        phone.at(Phone.OFFICE_LAT + 0.04, Phone.OFFICE_LNG, false);
        // Three points: the office, the one kept offline and the new one; both local tables must
        // be empty by then.
        StandIn.await(() -> points().size() == 3 && waiting("offline_live_track_record") == 0
                && waiting("gps_and_other_status") == 0);
        // Exactly one point came from the offline queue.
        assertEquals(1, phone.server.store.where("live_track", "emp_id", "102", "source", "offline").size());
        // The status kept offline reached the server with internet "0" and gps_status "false".
        JSONObject offline = phone.server.store.first("device_status", "emp_id", "102", "internet", "0");
        assertEquals("false", offline.getString("gps_status"));
    }

    @Test
    public void theFallbackLocationServiceReachesTheHomeScreen() {
        // With no last known fix, reopen does not wait for a latitude and the home screen keeps
        // "0.0".
        phone.noFix();
        Drawer_Activity home = phone.home("102");
        TextView latitude = home.findViewById(R.id.txtLat);
        assertEquals("0.0", latitude.getText().toString());
        phone.run(MyLocationService.class);
        phone.at(Phone.OFFICE_LAT, Phone.OFFICE_LNG, false);
        // Only after the fallback service runs does the next fix reach the home screen's latitude.
        StandIn.await(() -> latitude.getText().toString().equals(String.valueOf(Phone.OFFICE_LAT)));
    }

    @Test
    public void killedInWorkingHoursTheTrackerIsStartedAgain() throws Exception {
        GPSTracker tracker = trackingAtWork();
        // Destroying the tracker directly leaves an alarm whose PendingIntent targets
        // RestartServiceWhileKill.
        tracker.onDestroy();
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(RestartServiceWhileKill.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
        restart.send();
        StandIn.await(() -> true);
        // run asserts that the tracker was started again after the alarm fired.
        phone.run(GPSTracker.class);
    }

    @Test
    public void beforeTheShiftTheTrackerStopsAndTheReminderOpens() throws Exception {
        // 330 000 ms is 5.5 minutes ahead; the test is skipped when that time falls on the next
        // day.
        long start = System.currentTimeMillis() + 330_000;
        Assume.assumeTrue(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(start))
                .equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        // The shift starts in 5.5 minutes, so the home screen is opened before the hours and hides
        // the live location button.
        workingHours(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(start)), "23:59:59");
        Drawer_Activity home = phone.home("102");
        assertEquals(View.GONE, home.findViewById(R.id.btnForSendLiveLocation).getVisibility());
        // These preferences make the tracker open the reminder page with this text.
        new PrefsManager(phone.app).getPreferences().edit().putString("welcome_page_show_or_not", "1")
                .putString("welcome_msg_content", "Your shift starts in 5 minutes").commit();

        // the system restarts the tracker that it had running (it asked to be kept)
        GPSTracker tracker = Robolectric.buildService(GPSTracker.class).create().startCommand(0, 2).get();
        // Started with startId 2 before the shift, the tracker stops itself and starts the
        // reminder page.
        assertTrue(shadowOf(tracker).isStoppedBySelf());
        Intent reminder = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(WelcomePage.class.getName(), reminder.getComponent().getClassName());

        // Registers the default alarm sound with the shadow media player, 1000 ms long with no
        // preparation delay, so the page can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone.app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        WelcomePage page = Robolectric.buildActivity(WelcomePage.class, reminder).setup().get();
        assertEquals("Your shift starts in 5 minutes", ((TextView) page.findViewById(R.id.txtMatter)).getText().toString());
        page.findViewById(R.id.btnStart).performClick();
        // The start button leads back to the permission screen.
        assertEquals(CheckPermission.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Exercises the live-tracking screens against a StandIn server whose store setUp seeds with
 * employee 102's track points and device-status rows. The branch list checks branches, the per-row
 * phone status and the name search. The day-wise report and AllMapActivity turn the points into
 * per-day distances, map markers, polylines and a full-track list. TravellingActivity is fed
 * simulated GPS fixes and is expected to store only accurate fixes far enough apart, tagged
 * "travel". Shared helpers lay out RecyclerViews, idle the main looper and pick dates so rows and
 * callbacks exist before a test asserts on them.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.fragments.FullTrackFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;
import standin.Store;

/**
 * The tracking views: the live-tracked employees of a branch, an employee's distance per day and
 * the map of one day, and the travelling mode that sends the phone's positions.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingViewsTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Ravi's track of the last days, as his phone would have sent it
        point(-1, "10:00:00", "28.6200", "77.2150");
        point(-1, "11:30:00", "28.6300", "77.2250");
        point(-1, "13:00:00", "28.6250", "77.2300");
        point(-1, "16:00:00", "28.6145", "77.2095");
        point(-3, "10:00:00", "28.6140", "77.2091");
        point(-3, "11:00:00", "28.6340", "77.2091");
        // Yesterday's 12:10 status has GPS off, and today's has GPS on with 64% battery. The
        // branch list shows today's status.
        server.store.insert("device_status", new JSONObject().put("emp_id", "102").put("date", day(-1)).put("time", "12:10:00")
                .put("gps_status", "false").put("internet", "1").put("battery", "71"));
        server.store.insert("device_status", new JSONObject().put("emp_id", "102").put("date", day(0)).put("time", "08:55:00")
                .put("gps_status", "true").put("internet", "1").put("battery", "64"));
    }

    private static String day(int offset) {
        return Store.addDays(Store.today(), offset);
    }

    /**
     * Turns ISO yyyy-MM-dd into dd-MM-yyyy, the format the screens display.
     */
    private static String dmy(String iso) {
        return iso.substring(8, 10) + "-" + iso.substring(5, 7) + "-" + iso.substring(0, 4);
    }

    private void point(int dayOffset, String time, String lat, String lng) throws Exception {
        server.store.insert("live_track", new JSONObject().put("emp_id", "102").put("office_id", "1").put("date", day(dayOffset))
                .put("time", time).put("lat", lat).put("lng", lng).put("accuracy", "12").put("gps_or_network", "0")
                .put("distance", "").put("source", "live"));
    }

    private static void layout(View view) {
        // RecyclerView creates its child rows only during layout, so this fixed 1080 × 5000 pass
        // gives getChildAt rows to return.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as dialog callbacks and fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DayWiseReportOfLiveTrackRecordOfEmployee dayWise() {
        Intent intent = new Intent(app, DayWiseReportOfLiveTrackRecordOfEmployee.class).putExtra("emp_id", "102")
                .putExtra("emp_name", "Ravi Kumar");
        return Robolectric.buildActivity(DayWiseReportOfLiveTrackRecordOfEmployee.class, intent).setup().get();
    }

    private static void pickDate(TextView field, String iso) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the -1.
        picker.updateDate(Integer.parseInt(iso.substring(0, 4)), Integer.parseInt(iso.substring(5, 7)) - 1,
                Integer.parseInt(iso.substring(8, 10)));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback update the field before the test reads it.
        idle();
    }

    @Test
    public void branchListShowsTheTrackedEmployeesWithTheirPhoneStatusAndSearchesThem() throws Exception {
        // Asha, the admin, is tracked too, but her tracking window has ended
        JSONObject asha = server.store.first("users", "emp_id", "101");
        // The admin's tracking window ended two days ago.
        asha.put("live_track", "1").put("live_track_start", day(-20)).put("live_track_end", day(-2));
        StandIn.signIn("101");
        LiveTrackEmployeeRecordActivity screen = Robolectric.buildActivity(LiveTrackEmployeeRecordActivity.class).setup().get();
        StandIn.await(() -> screen.employeeList.getAdapter() != null);
        Spinner branches = screen.findViewById(R.id.spnForBranch);
        // The branch spinner lists two branches, with the head office first.
        assertEquals(2, branches.getAdapter().getCount());
        assertEquals("Head Office", branches.getAdapter().getItem(0));
        RecyclerView list = screen.employeeList;
        layout(list);
        // Both tracked employees are listed, including the admin whose window has ended.
        assertEquals(2, list.getAdapter().getItemCount());
        View ravi = list.getChildAt(1);
        assertEquals("Ravi Kumar", text(ravi, R.id.txtEmployeeName));
        assertEquals(dmy(day(-1)) + " to " + dmy(day(30)), text(ravi, R.id.txtStartDate));
        assertEquals("ON", text(ravi, R.id.txt_gps));
        assertEquals("ON", text(ravi, R.id.txt_internet));
        assertEquals("64%", text(ravi, R.id.txt_battery));
        // The first row, the admin's, shows GPS OFF.
        assertEquals("OFF", text(list.getChildAt(0), R.id.txt_gps));

        // the other branch has nobody tracked
        branches.setSelection(1);
        // For a branch with nobody tracked, the adapter is cleared and a dialog is shown.
        StandIn.await(() -> screen.employeeList.getAdapter() == null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        branches.setSelection(0);
        StandIn.await(() -> screen.employeeList.getAdapter() != null);

        // search: an empty name is refused, a name filters the list
        screen.searchButton.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Searching with an empty name shows a toast and does not filter.
        sheet.findViewById(R.id.btnSearch).performClick();
        assertEquals("Enter Employee Name", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.edtEmployeeName)).setText("ravi");
        sheet.findViewById(R.id.btnSearch).performClick();
        layout(list);
        // "ravi" matches one row, which opens that employee's day-wise report as 102.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.lnrForChild).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DayWiseReportOfLiveTrackRecordOfEmployee.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("emp_id"));
    }

    @Test
    public void distancePerDayOpensTheMapOfTheDayWithItsLiveTrack() {
        StandIn.signIn("101");
        DayWiseReportOfLiveTrackRecordOfEmployee screen = dayWise();
        // today has no track yet
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No live track of Ravi Kumar from " + dmy(day(0)) + " to " + dmy(day(0)), ShadowToast.getTextOfLatestToast());
        // Moving the from date four days back makes the range cover both seeded days.
        pickDate(screen.fromDateView, day(-4));
        screen.goButton.performClick();
        StandIn.await(() -> screen.recyclerView.getAdapter().getItemCount() == 2);
        layout(screen.recyclerView);
        // Days are listed newest first, so yesterday is row 0.
        View yesterday = screen.recyclerView.getChildAt(0);
        assertEquals(dmy(day(-1)), text(yesterday, R.id.txtDate));
        assertEquals("4.54 KM", text(yesterday, R.id.txtDistance));
        // The older day matches the 0.02° latitude gap seeded above.
        assertEquals("2.22 KM", text(screen.recyclerView.getChildAt(1), R.id.txtDistance));

        yesterday.findViewById(R.id.lnrForChild).performClick();
        Intent[] toMap = new Intent[1];
        StandIn.await(() -> (toMap[0] = shadowOf(screen).getNextStartedActivity()) != null);
        AllMapActivity map = Robolectric.buildActivity(AllMapActivity.class, toMap[0]).setup().get();
        GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapForTesting();
        StandIn.await(() -> map.fullTrackButton.getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", map.employeeNameText.getText().toString());
        // the office, then the four points joined leg by leg; the distance is the whole track's
        assertEquals(5, google.getMarkers().size());
        assertEquals(3, google.getPolylines().size());
        assertEquals("4.54 KM", map.distanceText.getText().toString());

        map.fullTrackButton.performClick();
        // Idling commits the fragment transaction started by the button.
        idle();
        FullTrackFragment full = (FullTrackFragment) map.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        RecyclerView track = full.getView().findViewById(R.id.recyclerViewForFullTrackDetail);
        layout(track);
        // The five rows match the four points plus the 12:10 status record.
        assertEquals(5, track.getAdapter().getItemCount());
        assertEquals("ONLINE", text(track.getChildAt(0), R.id.txtOnlineOrOffline));
        assertEquals("GPS", text(track.getChildAt(1), R.id.txtIsGPSORNET));
        // The third row is the GPS-off status, which falls between 11:30 and 13:00.
        assertEquals("GPS OFF", text(track.getChildAt(2), R.id.txtGpsStatus));
    }

    @Test
    public void fromDateAfterToDateIsRefused() {
        StandIn.signIn("101");
        DayWiseReportOfLiveTrackRecordOfEmployee screen = dayWise();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The to date is set three days back while the from date stays at today, so from is later
        // than to.
        pickDate(screen.toDateView, day(-3));
        int asked = server.requests().size();
        screen.goButton.performClick();
        assertEquals("Please select correct From and To date", ShadowToast.getTextOfLatestToast());
        // The unchanged request count shows the refusal happens before any request is sent.
        assertEquals(asked, server.requests().size());
    }

    /** A GPS fix a few seconds after the last one (the screen asks for fixes 3 s apart). */
    private static Location fix(double lat, double lng, float accuracy) {
        // Advancing the main looper 4 s keeps consecutive fixes more than the 3 s apart that the
        // screen asks for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void travellingModeSendsAPositionEachTimeThePhoneHasMovedFarEnough() throws Exception {
        StandIn.signIn("101");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TravellingActivity screen = Robolectric.buildActivity(TravellingActivity.class).setup().get();
        idle();
        // Switching tracking on posts one notification.
        screen.jellyButton.setChecked(true);
        idle();
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // the first fix only brings the map to the position; the next one is sent
        moveTo(locations, 28.6139, 77.2090, 8);
        moveTo(locations, 28.6140, 77.2091, 8);
        StandIn.await(() -> travelled().size() == 1);
        // 300 m on is too near; 1.2 km on is sent, but not a fix that is too inaccurate
        moveTo(locations, 28.6167, 77.2091, 8);
        // This fix is far enough, but its 60 m accuracy is too poor.
        moveTo(locations, 28.6250, 77.2091, 60);
        // This fix is 0.0112° past the stored fix at 28.6140, about 1.25 km, so it is stored.
        moveTo(locations, 28.6252, 77.2092, 8);
        StandIn.await(() -> travelled().size() == 2);
        List<JSONObject> sent = travelled();
        // The stored latitude has no trailing zero: 28.6140 became "28.614".
        assertEquals("28.614", sent.get(0).getString("lat"));
        assertEquals("28.6252", sent.get(1).getString("lat"));
        // A GPS-provider fix is stored with gps_or_network "0".
        assertEquals("0", sent.get(1).getString("gps_or_network"));
    }

    @Test
    public void travellingSettingsRefuseADistanceOutOfRange() {
        StandIn.signIn("101");
        TravellingActivity screen = Robolectric.buildActivity(TravellingActivity.class).setup().get();
        screen.settingsImage.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edtDistance)).setText("200");
        ((Button) sheet.findViewById(R.id.btnSet)).performClick();
        // 200 is outside the allowed range, so a toast appears and nothing is saved.
        assertEquals("Distance Should less than 3000 greater than 500", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.edtDistance)).setText("1500");
        ((Button) sheet.findViewById(R.id.btnSet)).performClick();
        // An in-range 1500 is stored in the screen's preferences under min_distance.
        assertEquals("1500", screen.prefs.getString("min_distance", ""));
    }

    @Test
    public void travellingSettingsRefuseAnEmptyDistance() {
        StandIn.signIn("101");
        TravellingActivity screen = Robolectric.buildActivity(TravellingActivity.class).setup().get();
        screen.settingsImage.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edtDistance)).setText("");
        ((Button) sheet.findViewById(R.id.btnSet)).performClick();
        // An empty distance gets the same range message as an out-of-range one.
        assertEquals("Distance Should less than 3000 greater than 500", ShadowToast.getTextOfLatestToast());
    }

    private static void moveTo(LocationManager locations, double lat, double lng, float accuracy) {
        // Idling after the simulated fix lets the listener run before the next fix arrives.
        shadowOf(locations).simulateLocation(fix(lat, lng, accuracy));
        idle();
    }

    private List<JSONObject> travelled() {
        // Only rows that user 101's travelling mode sent with source "travel" are counted, so the
        // seeded live rows are excluded.
        return server.store.where("live_track", "emp_id", "101", "source", "travel");
    }
}

/*
 * Drives the attendance report screen and the screens it opens, comparing what they show with rows
 * put in the StandIn server's store. setUp grants location and seeds employee 102's punches for
 * the last two days, plus two GPS status changes yesterday. day() and dmy() turn day offsets into
 * the store's yyyy-MM-dd dates and into the dd-MM-yyyy form the screens show. Several tests expect
 * a screen to stop partway, at a lookup under a blanked key, and check only what was done before
 * that point. The time-sheet test goes from a report row on to the map, its route and the full
 * track. The payslip test picks an issued month with the month-year picker.
 */
package com.peltabex.office_attendance.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;
import com.peltabex.office_attendance.fragments.FullTrackFragment;
import com.peltabex.office_attendance.fragments.TimeSheetFragment;
import com.peltabex.office_attendance.model_classes.AttendanceDay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import standin.StandInServer;
import standin.Store;

/**
 * The attendance report screen and what it opens: the report of a date range, the one-day views
 * (which stop at blanked keys), the time sheet of a day with its map and full track, and the payslip.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Its store is seeded in setUp, and its request log shows which API paths the screens called.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted up front, so no screen opened here meets a missing location
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Ravi's last days, as the attendance screens would have stored them
        punch("102", -1, "09:25:00", "in", "28.6140", "77.2091", "At office");
        punch("102", -1, "18:40:00", "out", "28.6250", "77.2190", "Client visit in Barakhamba");
        // The day before: in at 09:50 and out at 14:00, a late and short day that the report marks
        // below.
        punch("102", -2, "09:50:00", "in", "28.6140", "77.2091", "");
        punch("102", -2, "14:00:00", "out", "28.6139", "77.2090", "");
        // GPS went off at 12:10 and back on at 12:40 yesterday; these two rows are the full track
        // checked at the end of the time-sheet test.
        status("102", -1, "12:10:00", "false");
        status("102", -1, "12:40:00", "true");
    }

    private static String day(int offset) {
        // ISO date of today plus the offset (for example -1 for yesterday), taken from the store's
        // own clock so it matches its rows.
        return Store.addDays(Store.today(), offset);
    }

    private static String dmy(String iso) {
        // Reorders yyyy-MM-dd into dd-MM-yyyy by fixed positions: day from 8–9, month from 5–6,
        // year from 0–3. It expects exactly that ten-character form.
        return iso.substring(8, 10) + "-" + iso.substring(5, 7) + "-" + iso.substring(0, 4);
    }

    private void punch(String emp, int dayOffset, String time, String type, String lat, String lon, String remark) throws Exception {
        // A punch row in office 1 with mode "1"; only date, time, type, place and remark vary per
        // call.
        server.store.insert("punches", new JSONObject().put("emp_id", emp).put("office_id", "1").put("date", day(dayOffset))
                .put("time", time).put("type", type).put("mode", "1").put("lat", lat).put("lon", lon).put("remark", remark));
    }

    private void status(String emp, int dayOffset, String time, String gps) throws Exception {
        // A device status row. The tests use only its time and GPS flag; the internet and battery
        // values stay fixed.
        server.store.insert("device_status", new JSONObject().put("emp_id", emp).put("date", day(dayOffset)).put("time", time)
                .put("gps_status", gps).put("internet", "1").put("battery", "64"));
    }

    private boolean sent(String path) {
        // True if the server got any request with exactly this path, whatever its parameters or
        // order.
        return server.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    /** The report screen, opened with a value under its blanked extra key (without one it throws on open). */
    private My_Attendance_Report report(String blankedExtra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My_Attendance_Report.class).putExtra("", blankedExtra);
        return Robolectric.buildActivity(My_Attendance_Report.class, intent).setup().get();
    }

    private static void layout(View view) {
        // Measures and lays out at a fixed 1080×5000, tall enough for every row, so a RecyclerView
        // creates its children before getChildAt is used.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ownReportListsEachDayFromThePunchesThenStopsAtTheBlankedOfficeColumn() {
        StandIn.signIn("102");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My_Attendance_Report.class).putExtra("", "102");
        ActivityController<My_Attendance_Report> opened = Robolectric.buildActivity(My_Attendance_Report.class, intent);
        // the rows are shown; then filling the profile card reads user_detail under a blanked column
        // name and throws, which is where this job stops
        IllegalStateException stop = assertThrows(IllegalStateException.class, () -> {
            opened.setup();
            // The condition never holds, so the block ends only by an exception. assertThrows then
            // passes only if that exception is an IllegalStateException.
            StandIn.await(() -> false);
        });
        // A cursor column looked up by a name it lacks has index -1, which the message reports.
        // The message is passed so that any other failure is shown.
        assertTrue(stop.getMessage(), stop.getMessage().contains("col -1"));
        // The controller still holds the activity after the throw, so what was filled before it
        // can be read.
        My_Attendance_Report screen = opened.get();
        // The default range runs from fifteen days before today up to today.
        assertEquals(dmy(day(-15)) + " to " + dmy(day(0)), screen.fromToDateText.getText().toString());
        assertEquals("09:30", screen.punchInText.getText().toString());
        // The start time and minimum working hours are shown as plain text; the late mark below is
        // measured against 09:30.
        assertEquals("8", screen.minWorkingHourText.getText().toString());
        // Ravi joined five days ago: one row a day since then, oldest first
        assertEquals(6, screen.reportList.getAdapter().getItemCount());
        // Rows run from day -5 at index 0 to today at index 5, so index 4 is yesterday.
        AttendanceDay full = screen.attendanceRecords.get(4);
        assertEquals(dmy(day(-1)), full.getDate());
        assertEquals("P", full.getAbbr());
        assertEquals("09:25", full.getPunchIn());
        assertEquals("18:40", full.getPunchOut());
        // 09:25 to 18:40 is 9 h 15 min, shown as "09:15".
        assertEquals("09:15", full.getDuration());
        // Index 3 is day -2. In at 09:50 against the 09:30 start gives "Late by 20 min"; out at
        // 14:00 leaves 4 h 10 min, and the day is marked HD.
        AttendanceDay half = screen.attendanceRecords.get(3);
        assertEquals("HD", half.getAbbr());
        assertEquals("Late by 20 min", half.getRemark());
        // Day -3 has no punches: it is a weekly off if it fell on a Sunday (ISO day 7), otherwise
        // absent.
        boolean sunday = LocalDate.now().minusDays(3).getDayOfWeek().getValue() == 7;
        assertEquals(sunday ? "WO" : "A", screen.attendanceRecords.get(2).getAbbr());
        // Today, at index 5, carries no mark yet.
        assertEquals("-", screen.attendanceRecords.get(5).getAbbr());
    }

    @Test
    public void reportOfSomeoneOutsideYourTeamIsRefused() {
        StandIn.signIn("102");
        // Employee 103 is outside 102's team.
        My_Attendance_Report screen = report("103");
        StandIn.await(() -> screen.notFoundText.getVisibility() == View.VISIBLE);
        // No adapter is ever set and the list is hidden, rather than shown empty.
        assertNull(screen.reportList.getAdapter());
        assertEquals(View.GONE, screen.reportList.getVisibility());
    }

    @Test
    public void subordinateReportStopsAtTheBlankedOfficeNameOfTheEmployeeList() {
        StandIn.signIn("101");
        // With no employee named, the screen settles on its not-found text; this is the starting
        // point for the buttons used here.
        My_Attendance_Report screen = report("");
        StandIn.await(() -> screen.notFoundText.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btnEmployeeAttendance).performClick();
        // Waits until the employee list was requested and loading has finished, so the empty
        // result is final.
        StandIn.await(() -> sent("api/user/getofficeemployeelist") && screen.progressBar.getVisibility() == View.GONE);
        // the list arrived, but each employee is read with a blanked key: nothing to search in
        assertNull(screen.employeeSearchBox.getAdapter());
        assertTrue(screen.employees.isEmpty());
        // a typed name is cleared by the cross beside it
        screen.employeeSearchBox.setText("Ravi");
        screen.findViewById(R.id.imgViewForCancel).performClick();
        assertEquals("", screen.employeeSearchBox.getText().toString());
        // The cross clears the text and then hides itself.
        assertEquals(View.GONE, screen.findViewById(R.id.imgViewForCancel).getVisibility());
    }

    @Test
    public void oneDayReportsOfTheOfficeAndTheTeamStopAtBlankedKeys() {
        StandIn.signIn("101");
        My_Attendance_Report screen = report("");
        StandIn.await(() -> screen.notFoundText.getVisibility() == View.VISIBLE);
        // my subordinates: the office is read from user_detail under a blanked column, so no report is asked
        screen.findViewById(R.id.btnMySubordinates).performClick();
        StandIn.await(() -> true);
        // The one-day date row shows, yet the report request below is never made.
        assertEquals(View.VISIBLE, screen.oneDayDateLayout.getVisibility());
        assertFalse(sent("api/user/getonedayattendancereportofmysubordinates"));
        // all employees: the office list is read with a blanked key, so no office can be chosen
        screen.findViewById(R.id.btnAllEmployeeAttendance).performClick();
        // Waits for the office-list request and the end of loading before checking that no office
        // was taken from the reply.
        StandIn.await(() -> sent("api/user/getbranchofficelist") && screen.progressBar.getVisibility() == View.GONE);
        assertTrue(screen.offices.isEmpty());
        // Tapping the date with no office chosen is refused at once and sends no report request.
        screen.selectedDateText.performClick();
        assertEquals("Select Office First", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("api/user/getonedayattendancereport"));
    }

    @Test
    public void timeSheetOfADayShowsThePunchesOnTheMapWithTheDirectionsAndTheFullTrack() {
        StandIn.signIn("102");
        My_Attendance_Report screen = report("");
        StandIn.await(() -> screen.notFoundText.getVisibility() == View.VISIBLE);
        // what a tap on yesterday's row of the report opens
        TimeSheetFragment sheet = new TimeSheetFragment();
        Bundle args = new Bundle();
        // The arguments a tap on yesterday's report row passes; the date is in the report's
        // dd-MM-yyyy form.
        args.putInt("which", 3);
        args.putString("btnName", "self");
        args.putString("empid", "102");
        args.putString("abbr", "P");
        args.putString("full_for_abbr", "Present");
        args.putString("date", dmy(day(-1)));
        sheet.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists on the next line.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, sheet).commitNow();
        RecyclerView punches = sheet.getView().findViewById(R.id.recyclerViewForAttendanceReport);
        // The adapter is set once the day's punches arrive.
        StandIn.await(() -> punches.getAdapter() != null);
        layout(punches);
        // Yesterday's two punches from setUp, the in punch first.
        assertEquals(2, punches.getAdapter().getItemCount());
        View in = punches.getChildAt(0);
        assertEquals("In 09:25:00", text(in, R.id.txtAttendanceTime));
        // The text is passed as the message, so a mismatch shows what was written.
        assertTrue(text(in, R.id.txtDistance), text(in, R.id.txtDistance).contains("Near Main gate, New Delhi"));

        sheet.getView().findViewById(R.id.txtShowMap).performClick();
        // The map link starts AllMapActivity; building it from that same intent gives it whatever
        // the intent carries.
        Intent toMap = shadowOf(screen).getNextStartedActivity();
        assertEquals(AllMapActivity.class.getName(), toMap.getComponent().getClassName());
        AllMapActivity map = Robolectric.buildActivity(AllMapActivity.class, toMap).setup().get();
        // Reaches the GoogleMap held by the map fragment, to read its markers and lines.
        GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapForTesting();
        // The wait ends when the full-track button shows; markers, line and distance are checked
        // after it.
        StandIn.await(() -> map.fullTrackButton.getVisibility() == View.VISIBLE);
        // the office and the two punches, joined by the directions' line; the distance is the route's
        assertEquals(3, google.getMarkers().size());
        assertEquals("My Office", google.getMarkers().get(0).getTitle());
        assertEquals(1, google.getPolylines().size());
        assertTrue(sent("google/maps/api/directions/json"));
        // Distance and time come from the directions reply.
        assertEquals("1.6 KM", map.distanceText.getText().toString());
        assertEquals(" , 3 mins", map.durationText.getText().toString());

        // without the directions the distance leaves the leg out, and says so
        String directions = System.getProperty("google.api.base.url");
        System.setProperty("google.api.base.url", directions + "missing/");
        try {
            AllMapActivity unrouted = Robolectric.buildActivity(AllMapActivity.class, toMap).setup().get();
            StandIn.await(() -> unrouted.fullTrackButton.getVisibility() == View.VISIBLE);
            // With the only leg unrouted, the distance falls to "0M" and a toast explains why.
            assertEquals("0M", unrouted.distanceText.getText().toString());
            assertEquals("A part of the route could not be loaded, so the distance leaves it out", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally, so the rest of this test and later tests use the original
            // address even if an assertion fails.
            System.setProperty("google.api.base.url", directions);
        }

        // Uses the first map screen, whose route did load.
        map.fullTrackButton.performClick();
        // Idling the main looper runs the fragment transaction the button started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FullTrackFragment full = (FullTrackFragment) map.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        RecyclerView track = full.getView().findViewById(R.id.recyclerViewForFullTrackDetail);
        layout(track);
        // The two GPS changes from setUp, oldest first: off, then on.
        assertEquals(2, track.getAdapter().getItemCount());
        assertEquals("GPS OFF", text(track.getChildAt(0), R.id.txtGpsStatus));
        assertEquals("GPS ON", text(track.getChildAt(1), R.id.txtGpsStatus));
    }

    @Test
    public void payslipOfAnIssuedMonthShowsItsTotalsAndEachComponent() {
        StandIn.signIn("102");
        // The screen opens on the current month.
        My_Payslip slip = Robolectric.buildActivity(My_Payslip.class).setup().get();
        // this month's payslip is not issued yet
        StandIn.await(() -> slip.noFoundText.getVisibility() == View.VISIBLE && slip.progressBar.getVisibility() == View.GONE);
        assertTrue(slip.noFoundText.getText().toString(), slip.noFoundText.getText().toString().endsWith("is not ready yet"));
        // With no payslip the contact button shows; it is hidden again once a payslip is
        // displayed.
        assertEquals(View.VISIBLE, slip.contactButton.getVisibility());

        // the month of the issued payslip (home.json: Ravi, today-31)
        LocalDate issued = LocalDate.now().minusDays(31);
        slip.calendarImage.performClick();
        // Idle so the picker dialog fragment is shown before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) slip.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.picker_year)).setValue(issued.getYear());
        ((NumberPicker) dialog.findViewById(R.id.picker_month)).setValue(issued.getMonthValue());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> slip.detailLayout.getVisibility() == View.VISIBLE);
        // Net payable is earnings minus deductions: 26800.0 − 2360.0 = 24440.0.
        assertEquals("24440.0", slip.netPayableText.getText().toString());
        assertEquals("26800.0", slip.totalEarningText.getText().toString());
        assertEquals("2360.0", slip.totalDeductionText.getText().toString());
        // One row per pay component, Basic first.
        assertEquals(5, slip.allowancesLayout.getChildCount());
        LinearLayout first = (LinearLayout) slip.allowancesLayout.getChildAt(0);
        assertEquals("Basic", text(first, R.id.txtAllowanceName));
        assertEquals("18000.0", text(first, R.id.txtAllowanceValue));
        assertEquals(View.GONE, slip.contactButton.getVisibility());
    }
}

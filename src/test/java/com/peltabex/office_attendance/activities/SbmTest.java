/*
 * Drives three parts of the SBM flow and checks what the StandIn server stored or was sent. First,
 * visits to landmarks are recorded from a route's list or from a QR scan. Second, the records are
 * plotted on a map, with filters and a date choice. Third, the dashboard is shown with its ward,
 * route, employee and sweeping reports. Helpers imported from LandmarksTest do the taps, list
 * reads, location fix, photos and toasts. Visit tests sign in as employee 102 and open route 401
 * through marketRoad; map and dashboard tests sign in as 101.
 */
package com.peltabex.office_attendance.activities;

import static com.peltabex.office_attendance.activities.LandmarksTest.fix;
import static com.peltabex.office_attendance.activities.LandmarksTest.list;
import static com.peltabex.office_attendance.activities.LandmarksTest.row;
import static com.peltabex.office_attendance.activities.LandmarksTest.rows;
import static com.peltabex.office_attendance.activities.LandmarksTest.takePhoto;
import static com.peltabex.office_attendance.activities.LandmarksTest.tap;
import static com.peltabex.office_attendance.activities.LandmarksTest.text;
import static com.peltabex.office_attendance.activities.LandmarksTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import me.ydcool.lib.qrmodule.activity.QrScannerActivity;
import standin.StandInServer;
import standin.Store;

/** SBM visits to landmarks, the SBM records on the map, and the SBM dashboard with its reports. */
@RunWith(RobolectricTestRunner.class)
public class SbmTest {
    /**
     * Its store holds the seeded routes, landmarks and visits; its request log shows what the
     * screens sent.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // the screens' static lists start empty, as in a new process
        ShowLandmarks.landmarks.clear();
        Dashboard_Information_Details.landMarkList.clear();
        // Location and camera are granted for the capture and location steps.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /** The landmarks of Market road, as a tap on the route opens them. */
    private ActivityController<ShowLandmarks> marketRoad() {
        StandIn.signIn("102");
        // Set before the screen is built, as a tap on the route would leave them.
        ShowLandmarks.title = "Market road";
        ShowLandmarks.routeId = "401";
        ActivityController<ShowLandmarks> controller = Robolectric.buildActivity(ShowLandmarks.class).setup();
        // The route's three landmarks are listed before the controller is returned.
        StandIn.await(() -> rows(controller.get(), R.id.recyclerViewForLandmarks) == 3);
        return controller;
    }

    private JSONObject visitTo(String lmid) {
        // Today's visit stored for a landmark id, if there is one.
        return server.store.first("sbm_visits", "lmid", lmid, "date", Store.today());
    }

    // ---- 4. SBM visits ----

    @Test
    public void visitWithStampedPhotosAndRemarkIsRecordedAndShownAsDone() throws Exception {
        ActivityController<ShowLandmarks> landmarks = marketRoad();
        // Taps the second landmark, id 502.
        tap(list(landmarks.get(), R.id.recyclerViewForLandmarks), 1);
        Intent next = shadowOf(landmarks.get()).getNextStartedActivity();
        assertEquals(SBM.class.getName(), next.getComponent().getClassName());

        SBM screen = Robolectric.buildActivity(SBM.class, next).setup().get();
        // Waits until the office's five landmarks have loaded.
        StandIn.await(() -> screen.landmarks.size() == 5);
        screen.findViewById(R.id.imageViewCapture).performClick();
        // Capture is refused until a location fix exists.
        assertEquals("Refresh your location first", toast());
        // Fixes the location near the landmark. After this, submit checks the remark before the
        // photos.
        fix(28.6162, 77.2113);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter remark", toast());
        ((android.widget.EditText) screen.findViewById(R.id.edtRemark)).setText("Market swept and bins emptied");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Take a picture of landmark", toast());
        screen.findViewById(R.id.imageViewCapture).performClick(); // backed out of the camera
        // The camera returns cancelled, which must add no photo.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.imageViewCapture).performClick();
            takePhoto(screen);
        }
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.lnrForAddCamera)).getChildCount()); // the camera button and two photos
        screen.findViewById(R.id.btnSubmit).performClick();

        StandIn.await(screen::isFinishing);
        // The toast names the landmark visited.
        assertEquals("Work at Vegetable market is recorded", toast());
        JSONObject visit = visitTo("502");
        assertEquals("102", visit.optString("emp_id"));
        assertEquals("401", visit.optString("route_id"));
        assertEquals("Market swept and bins emptied", visit.optString("remark"));
        // The stored image list is comma-separated, one entry per photo.
        assertEquals(2, visit.optString("images").split(",").length);
        // Reads the images parameter of the first landmarkdatasubmit request as a JSON array.
        JSONArray sent = new JSONArray(server.requests().stream().filter(r -> r.path.endsWith("landmarkdatasubmit")).findFirst().get().p("images"));
        assertEquals(2, sent.length()); // exactly the photos taken, none empty
        // The cancelled capture left no empty entry.
        for (int i = 0; i < sent.length(); i++) assertFalse(sent.getJSONObject(i).optString("image").isEmpty());
        // Returning to the list makes it load the route again.
        landmarks.pause().stop().restart();
        // Waits for the second load of the route's landmarks and for its dialog to close.
        StandIn.await(() -> server.requests().stream().filter(r -> r.path.endsWith("getmysingleroutslandmark")).count() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        // Landmark 502, at index 1, is now done today; the one at index 2 still is not.
        assertEquals("1", ShowLandmarks.landmarks.get(1).getTodayStatus());
        assertEquals("0", ShowLandmarks.landmarks.get(2).getTodayStatus());
    }

    @Test
    public void visitByQrScanRecordsTheScannedLandmarkWithItsWaste() {
        ActivityController<ShowLandmarks> landmarks = marketRoad();
        landmarks.get().findViewById(R.id.btnScanQR).performClick();
        // The scan button starts the QR scanner for a result.
        Intent scanner = shadowOf(landmarks.get()).getNextStartedActivityForResult().intent;
        assertEquals(QrScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner's result is JSON with the landmark's address and id.
        shadowOf(landmarks.get()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"address\":\"Lake side\",\"id\":\"503\"}"));
        Intent next = shadowOf(landmarks.get()).getNextStartedActivity();
        assertEquals(SBM_entry_by_QR_scan.class.getName(), next.getComponent().getClassName());

        SBM_entry_by_QR_scan screen = Robolectric.buildActivity(SBM_entry_by_QR_scan.class, next).setup().get();
        // The address from the scan is shown as the landmark's label.
        assertEquals("Landmark-Lake side", text(screen, R.id.txt_landmark));
        StandIn.await(() -> screen.landmarks.size() == 5);
        fix(28.6175, 77.2128);
        screen.findViewById(R.id.imageViewCapture).performClick();
        takePhoto(screen);
        // Wet is tapped once and dry twice, so wet ends checked.
        screen.findViewById(R.id.imageView_wetwaste).performClick();
        screen.findViewById(R.id.imageView_drywaste).performClick();
        screen.findViewById(R.id.imageView_drywaste).performClick();
        assertTrue(((CheckBox) screen.findViewById(R.id.grid_item_checkbox_wet)).isChecked());
        ((android.widget.EditText) screen.findViewById(R.id.edtRemark)).setText("Wet waste lifted");
        screen.findViewById(R.id.btnSubmit).performClick();

        StandIn.await(screen::isFinishing);
        JSONObject visit = visitTo("503");
        assertEquals("1", visit.optString("work_type"));
        assertEquals("Wet waste lifted", visit.optString("remark"));
        // One photo taken, so one image is stored.
        assertEquals(1, visit.optString("images").split(",").length);
    }

    @Test
    public void visitToALandmarkOfAnotherOfficeIsRefused() {
        ActivityController<ShowLandmarks> landmarks = marketRoad();
        landmarks.get().findViewById(R.id.btnScanQR).performClick();
        Intent scanner = shadowOf(landmarks.get()).getNextStartedActivityForResult().intent;
        shadowOf(landmarks.get()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"address\":\"Elsewhere\",\"id\":\"9999\"}"));
        SBM_entry_by_QR_scan screen = Robolectric.buildActivity(SBM_entry_by_QR_scan.class,
                shadowOf(landmarks.get()).getNextStartedActivity()).setup().get();
        StandIn.await(() -> screen.landmarks.size() == 5);
        fix(28.6175, 77.2128);
        screen.findViewById(R.id.imageViewCapture).performClick();
        takePhoto(screen);
        ((android.widget.EditText) screen.findViewById(R.id.edtRemark)).setText("Done");
        screen.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> "This landmark is not of your office".equals(toast()));
        // The screen stays open for another try.
        assertFalse(screen.isFinishing());
        // Office 1 still has only its two seeded visits, so nothing was written.
        assertEquals(2, server.store.where("sbm_visits", "office_id", "1").size());
    }

    // ---- 5. SBM records on the map ----

    private GoogleMap map(Activity activity) {
        // Works only for SBM_Record_Plotting; any other activity fails the cast.
        return ((SupportMapFragment) ((SBM_Record_Plotting) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapForTesting();
    }

    @Test
    public void recordsOfARouteAreMarkedJoinedFilteredAndOpenTheirPhotos() {
        StandIn.signIn("101");
        SBM_Record_Plotting screen = Robolectric.buildActivity(SBM_Record_Plotting.class).setup().get();
        GoogleMap map = map(screen);
        // Waits for three markers and the two lines between them.
        StandIn.await(() -> map.getMarkers().size() == 3 && map.getPolylines().size() == 2);
        assertEquals("Bus stand, Connaught Place", map.getMarkers().get(0).getTitle());
        // The route spinner offers three entries.
        assertEquals(3, screen.routeSpinner.getAdapter().getCount());

        screen.findViewById(R.id.btnFilterMap).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.chkBoxGVP)).performClick();
        filter.findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getMarkers().size());

        Marker done = map.getMarkers().get(0);
        // The info window of a done record opens its photos.
        map.clickInfoWindow(done);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SBM_Record.class.getName(), next.getComponent().getClassName());
        SBM_Record record = Robolectric.buildActivity(SBM_Record.class, next).setup().get();
        ViewPager pager = record.findViewById(R.id.viewPagerForSBMRecord);
        // One record to page through, carrying two photos.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Ravi Kumar", text(record, R.id.txtForName));
        assertEquals(2, ((LinearLayout) record.findViewById(R.id.lnrForImage)).getChildCount());
    }

    @Test
    public void linesFollowTheRecordsShownAndAnotherDateDrawsThemAgain() throws Exception {
        // today the first landmark is pending and the other two are done
        JSONObject visit = server.store.first("sbm_visits", "id", "601").put("lmid", "502");
        server.store.insert("sbm_visits", new JSONObject(visit.toString()).put("id", "603").put("lmid", "503"));
        StandIn.signIn("101");
        SBM_Record_Plotting screen = Robolectric.buildActivity(SBM_Record_Plotting.class).setup().get();
        GoogleMap map = map(screen);
        StandIn.await(() -> map.getMarkers().size() == 3 && map.getPolylines().size() == 2);
        // the second marker opens the first of the records with photos
        map.clickInfoWindow(map.getMarkers().get(1));
        // Marker 1 is landmark 502, the first done one, so the pager opens at position 0.
        assertEquals("0", shadowOf(screen).getNextStartedActivity().getStringExtra("view_pager_position"));

        // the two done landmarks, shown alone, are joined in green
        screen.findViewById(R.id.btnFilterMap).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.chkBoxBWG)).performClick();
        ((CheckBox) filter.findViewById(R.id.chkWaterBodies)).performClick();
        filter.findViewById(R.id.btnOkay).performClick();
        StandIn.await(() -> map.getMarkers().size() == 2 && map.getPolylines().size() == 1);
        // The line between the done landmarks is green.
        assertEquals(Color.GREEN, map.getPolylines().get(0).getColor());

        // yesterday only the first of them was done: its line is drawn again, in red
        screen.Goto_Date_Filter(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months are 0-based, which is what DatePickerDialog expects.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getColor() == Color.RED);
    }

    @Test
    public void filterOfAnOfficeWithoutRoutesPlotsNothing() {
        // Removes every route of office 1 before the screen opens.
        server.store.delete("routes", "office_id", "1");
        StandIn.signIn("101");
        SBM_Record_Plotting screen = Robolectric.buildActivity(SBM_Record_Plotting.class).setup().get();
        // With no routes, the screen reports it in a toast.
        StandIn.await(() -> "No employee has a route yet".equals(toast()));
        screen.findViewById(R.id.btnFilterMap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkay).performClick();
        // Confirming the filter then draws no marker.
        assertEquals(0, map(screen).getMarkers().size());
    }

    @Test
    public void pendingRecordOpensNoPhotos() {
        StandIn.signIn("101");
        SBM_Record_Plotting screen = Robolectric.buildActivity(SBM_Record_Plotting.class).setup().get();
        GoogleMap map = map(screen);
        StandIn.await(() -> map.getMarkers().size() == 3);
        // Marker 1 is the seeded pending record.
        map.clickInfoWindow(map.getMarkers().get(1));
        assertEquals("Work still pending", toast());
        // No screen is started for a pending record.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    // ---- 6. the SBM dashboard and its reports ----

    private Dashboard_Information_Details dashboard() {
        // Signs in as 101 and returns once loading is over, so counts are read after the reply.
        StandIn.signIn("101");
        Dashboard_Information_Details screen = Robolectric.buildActivity(Dashboard_Information_Details.class).setup().get();
        StandIn.await(() -> screen.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        return screen;
    }

    @Test
    public void dashboardCountsTheDaysWorkAndOpensTheLandmarksOfAType() {
        Dashboard_Information_Details screen = dashboard();
        // Today's counts from the seeded records: GVP one done and one pending, BWGP one done, two
        // routes, three wards, one sweeping job done.
        assertEquals("1", text(screen, R.id.txt_gvp_complete));
        assertEquals("1", text(screen, R.id.txt_gvp_incomplete));
        assertEquals("1", text(screen, R.id.txt_bwgp_complete));
        assertEquals("0", text(screen, R.id.txt_bwgp_incomplete));
        assertEquals("2", text(screen, R.id.txt_route_complete));
        assertEquals("3", text(screen, R.id.txt_ward_complete));
        assertEquals("1", text(screen, R.id.txt_sweeper_complete));

        screen.findViewById(R.id.linearGVP).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The GVP tile passes its landmark type as the LandMarkId extra.
        assertEquals("1", next.getStringExtra("LandMarkId"));
        Activity detail = Robolectric.buildActivity(LandMark_Detail_Information.class, next).setup().get();
        RecyclerView rows = list(detail, R.id.recycle_landmark);
        // One GVP landmark was worked on today.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Bus stand", text(row(rows, 0), R.id.textViewLandMark));
        assertEquals("Ravi Kumar", text(row(rows, 0), R.id.txt_name));
        row(rows, 0).performClick();
        Dialog photos = ShadowDialog.getLatestDialog();
        // The action line joins the worker's name, the store's date and the time of the visit.
        assertEquals("Action taken by Ravi Kumar at " + Store.today() + " 09:40:00", ((android.widget.TextView) photos.findViewById(R.id.textActionTaken)).getText().toString());
        assertEquals("Remark - Bins emptied", ((android.widget.TextView) photos.findViewById(R.id.textRemark)).getText().toString());
        assertEquals(2, ((RecyclerView) photos.findViewById(R.id.recyclerViewImages)).getAdapter().getItemCount());

        screen.findViewById(R.id.linearCND).performClick();
        // A type with no records today gives a toast.
        assertEquals("Record Not Available", toast());
    }

    @Test
    public void dashboardOfAnotherDateCountsThatDaysWork() {
        Dashboard_Information_Details screen = dashboard();
        screen.findViewById(R.id.txtForSelectedDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for yesterday's counts, in which GVP pending falls to 0.
        StandIn.await(() -> "0".equals(text(screen, R.id.txt_gvp_incomplete)));
        assertEquals("1", text(screen, R.id.txt_bwgp_incomplete));
        // The last request sent yesterday's date as selected_date, in the store's format.
        assertEquals(Store.addDays(Store.today(), -1), server.requests().get(server.requests().size() - 1).p("selected_date"));
    }

    @Test
    public void wardReportOpensTheLandmarksOfAWardWithTheirWork() {
        Dashboard_Information_Details screen = dashboard();
        screen.findViewById(R.id.linearWardReport).performClick();
        Activity wards = Robolectric.buildActivity(WardRoutEmployeeWiseDashboard.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Three wards are listed.
        StandIn.await(() -> rows(wards, R.id.recyclerViewForWardWise) == 3);
        RecyclerView list = list(wards, R.id.recyclerViewForWardWise);
        assertEquals("Ward 1", text(row(list, 0), R.id.route_name));
        // Done count over the ward's landmarks, after two spaces: one of two in Ward 1.
        assertEquals("Work Done  1/2", text(row(list, 0), R.id.work_done));
        row(list, 0).performClick();
        Intent next = shadowOf(wards).getNextStartedActivity();
        // The ward name travels to ReportAfterClick as the filter extra.
        assertEquals("Ward 1", next.getStringExtra("filter"));

        Activity report = Robolectric.buildActivity(ReportAfterClick.class, next).setup().get();
        StandIn.await(() -> rows(report, R.id.recyclerViewForReportWise) == 2);
        RecyclerView landmarks = list(report, R.id.recyclerViewForReportWise);
        assertEquals("Bus stand", text(row(landmarks, 0), R.id.route_name));
        assertEquals("Ravi Kumar", text(row(landmarks, 0), R.id.land_mark));
        // An uncleaned landmark shows an empty work field.
        assertEquals("", text(row(landmarks, 1), R.id.work_done));
        row(landmarks, 0).performClick();
        Dialog photos = ShadowDialog.getLatestDialog();
        // A cleaned landmark opens its two photos.
        assertEquals(2, ((RecyclerView) photos.findViewById(R.id.recyclerViewImages)).getAdapter().getItemCount());
        row(landmarks, 1).performClick();
        // The uncleaned landmark only toasts.
        assertEquals("This landmark is not cleaned", toast());
    }

    @Test
    public void routeEmployeeAndStreetSweepReportsCountTheirLandmarks() {
        Dashboard_Information_Details screen = dashboard();
        screen.findViewById(R.id.linearRouteReport).performClick();
        Activity routes = Robolectric.buildActivity(WardRoutEmployeeWiseDashboard.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        StandIn.await(() -> rows(routes, R.id.recyclerViewForWardWise) == 3);
        RecyclerView list = list(routes, R.id.recyclerViewForWardWise);
        // First route: one of its three landmarks done.
        assertEquals("Work Done  1/3", text(row(list, 0), R.id.work_done));
        assertEquals("CT/PT", text(row(list, 2), R.id.route_name)); // route-free landmarks by type
        row(list, 2).performClick();
        Activity report = Robolectric.buildActivity(ReportAfterClick.class, shadowOf(routes).getNextStartedActivity()).setup().get();
        StandIn.await(() -> rows(report, R.id.recyclerViewForReportWise) == 1);
        // The CT/PT group lists its one landmark.
        assertEquals("CT/PT", text(row(list(report, R.id.recyclerViewForReportWise), 0), R.id.route_name));

        screen.findViewById(R.id.linearEmpReport).performClick();
        Activity employees = Robolectric.buildActivity(WardRoutEmployeeWiseDashboard.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        StandIn.await(() -> rows(employees, R.id.recyclerViewForWardWise) == 1);
        assertEquals("Ravi Kumar", text(row(list(employees, R.id.recyclerViewForWardWise), 0), R.id.route_name));
        // One employee, with one of four landmarks done.
        assertEquals("Work Done  1/4", text(row(list(employees, R.id.recyclerViewForWardWise), 0), R.id.work_done));

        screen.findViewById(R.id.linearSweeperReport).performClick();
        Activity sweeping = Robolectric.buildActivity(WardRoutEmployeeWiseDashboard.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        StandIn.await(() -> rows(sweeping, R.id.recyclerViewForWardWise) == 1);
        assertEquals("Station road", text(row(list(sweeping, R.id.recyclerViewForWardWise), 0), R.id.route_name));
        // Sweeping report: one road, with none of its one landmark done.
        assertEquals("Work Done  0/1", text(row(list(sweeping, R.id.recyclerViewForWardWise), 0), R.id.work_done));
    }
}

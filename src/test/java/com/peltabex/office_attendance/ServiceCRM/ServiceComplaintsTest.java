/*
 * Drives the service-complaint screens under Robolectric against an in-process HTTP server whose
 * store each test seeds and reads back: the complaint list with its filter, dial and reassign
 * actions, the add, view and revisit form, and the map and table of one employee's day. setUp
 * resets the server and signs employee 101 in with location allowed. Each test then builds every
 * next activity from the intent the previous screen started. It waits on the main looper through
 * StandIn.await until replies arrive, and checks both the views and the rows the server stored.
 */
package com.peltabex.office_attendance.ServiceCRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jrizani.jrspinner.JRSpinner;
import standin.StandInServer;
import standin.Store;

/**
 * Service complaints as the admin (Asha, 101) handles them from the complaint list: filtering,
 * calling and reassigning, adding, viewing and revisiting a complaint, and an employee's field
 * track of a day on the map and as a table.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceComplaintsTest {
    /**
     * Filled in setUp on every test; StandIn creates it only once, so this is the same running
     * server each time, with its data reset by start().
     */
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Store.today() is read as a year-month-day string. The substring offsets rely on its layout
     * being YYYY-MM-DD.
     */
    private final String today = Store.today();
    /**
     * Rearranges today into the DD-MM-YYYY form the screens display. For example, YYYY-MM-DD
     * becomes DD-MM-YYYY by taking characters 8–10, then 5–7, then 0–4.
     */
    private final String todayShown = Store.today().substring(8, 10) + "-" + Store.today().substring(5, 7) + "-"
            + Store.today().substring(0, 4);

    @Before
    public void setUp() throws Exception {
        // Must run before signIn, which reads the static server's store. It also clears the main
        // looper queue, so replies meant for the previous test's screens cannot reach this one.
        server = StandIn.start();
        // Writes the user_detail and master_shift rows into the app's local database. This has to
        // happen before any activity is built, because every screen in these tests is created
        // after this point.
        StandIn.signIn("101");
        // Location permissions are granted and GPS is switched on in the shadow LocationManager.
        // Screens that check for location therefore proceed instead of stopping at a permission or
        // provider step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    // ---- helpers ----

    private static void idle() {
        // Runs only the tasks already due on the main looper without moving its clock, unlike
        // StandIn.await, which advances it 100 ms per step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(RecyclerView list) {
        // A list whose adapter is not yet set counts as empty. This lets await conditions poll a
        // screen before its data has arrived without throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Returns the laid-out row view at this adapter position.
     */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 480 by 6000 pixels first. The tall height is meant to give every row of
        // these short lists a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out,
        // which would end the test here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Picks an item of a spinner field from the list it opens. */
    private static void pick(JRSpinner spinner, int position) {
        // The spinner shows its choices as an AlertDialog. The latest one is taken as that list,
        // and clicking an item selects it.
        spinner.performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(position);
        // Lets the selection's listeners run before the caller continues, so a later pick sees
        // whatever the earlier one loaded.
        idle();
    }

    private static void pick(Activity activity, int id, int position) {
        pick((JRSpinner) activity.findViewById(id), position);
    }

    private long requests(String path) {
        // Counts every request since the server's reset whose path ends with this suffix. A count
        // of zero shows the screen sent nothing.
        return server.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }

    private Service_CRM complaintList() {
        // setup() takes the activity through create, start and resume. The wait then holds until
        // the four seeded complaints are in the adapter, or fails after ten seconds.
        Service_CRM list = Robolectric.buildActivity(Service_CRM.class).setup().get();
        StandIn.await(() -> rows(list.recyclerView) == 4);
        return list;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened from it only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The new activity is built with the very intent that was started, so its extras reach the
        // screen as they would on a device.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The add form, once its lists have come. */
    private AddComplainRequest form(Activity from) {
        AddComplainRequest form = open(from, AddComplainRequest.class);
        // Spinner positions picked later index into these lists. Picking before two employees and
        // three states have arrived would select the wrong item or fail.
        StandIn.await(() -> form.employees.size() == 2 && form.stateList.size() == 3);
        return form;
    }

    /** Fills what the form asks besides the complainer: Ravi, a retailer's late delivery, Karol Bagh, the place on the map. */
    private void fillComplaint(AddComplainRequest form, String complaint) {
        // Employee position 1 becomes assigned_empid 102, and complaint type position 1 becomes
        // complain_type_id 2, as the add test asserts.
        pick(form, R.id.spinForEmployee, 1);
        pick(form, R.id.spinForCustomerType, 0);
        pick(form, R.id.spinForComplainType, 1);
        type(form, R.id.edtComplain, complaint);
        type(form, R.id.edtStreet, "22 Pusa Road");
        pick(form, R.id.spinForState, 0);
        pick(form, R.id.spinForCity, 0);
        // Locality position 1 is stored as locality_id 2. It can only be picked after the state
        // and city picks above have run.
        pick(form, R.id.spinForLocality, 1);
        form.findViewById(R.id.lnrForOfficeLocationOnMap).performClick();
        // The map row starts the place picker for a result, so the intent comes from the
        // for-result queue and must carry the place-pick action.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // receiveResult passes this reply to the form's onActivityResult. The address it carries
        // is what the server later stores as the complaint's address.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 28.6440)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 77.1900).putExtra(PlacePicker.EXTRA_ADDRESS, "22 Pusa Road, Karol Bagh, New Delhi"));
    }

    // ---- job 1: the complaint list ----

    @Test
    public void complaintListFiltersCallsTheEmployeeAndReassigns() throws Exception {
        Service_CRM screen = complaintList();
        RecyclerView list = screen.recyclerView;
        // Position 0 holds the newest complaint. Its row date is expected to be today in displayed
        // form.
        View newest = row(list, 0);
        assertEquals("Mehta Provisions", text(newest, R.id.txtComplainerName));
        assertEquals("Work not started yet", text(newest, R.id.txtWorkStatus));
        assertEquals("Retailer(Late delivery)", text(newest, R.id.txtCustCompType));
        assertEquals(todayShown, text(newest, R.id.txtComplainDate));
        // In this data, the reassign link shows on the complaint whose work has not started and is
        // hidden on the one in progress.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.txtReassign).getVisibility());
        assertEquals("Work in progress", text(row(list, 1), R.id.txtWorkStatus));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txtReassign).getVisibility());
        assertEquals("01:30:00 hrs", text(row(list, 2), R.id.txtWorkDuration));
        assertEquals("Sai Wholesale", text(row(list, 3), R.id.txtComplainerName));

        // call the employee on a complaint
        row(list, 1).findViewById(R.id.txtEmpMobile).performClick();
        // Tapping the employee's mobile opens the dialer with a tel: URI for the assigned
        // employee's number rather than placing a call.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500002", dial.getDataString());

        // today's complaints whose work has not started
        screen.findViewById(R.id.fabFilter).performClick();
        idle();
        // The filter sheet is the latest dialog shown. Its from-date starts at today, and filter
        // choice 0 leaves the one complaint not yet started.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(todayShown, ((TextView) sheet.findViewById(R.id.txtForFromDate)).getText().toString());
        pick((JRSpinner) sheet.findViewById(R.id.spinForFilter), 0);
        sheet.findViewById(R.id.btnFilter).performClick();
        idle();
        assertEquals(1, rows(list));
        assertEquals("Mehta Provisions", text(row(list, 0), R.id.txtComplainerName));

        // give it to Meena
        row(list, 0).findViewById(R.id.txtReassign).performClick();
        Dialog reassign = ShadowDialog.getLatestDialog();
        // Reads back the spinner's text after the pick to confirm position 2 named the intended
        // employee before submitting.
        pick((JRSpinner) reassign.findViewById(R.id.spinForEmployee), 2);
        assertEquals("Meena Joshi", ((TextView) reassign.findViewById(R.id.spinForEmployee)).getText().toString());
        reassign.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> "Complaint 5003 is reassigned to Meena Joshi".equals(ShadowToast.getTextOfLatestToast()));
        // The server must both move the complaint to employee 103 and record an SMS to that
        // employee's mobile.
        assertEquals("103", server.store.first("service_complaints", "id", "5003").optString("assigned_empid"));
        assertNotNull(server.store.first("sms", "mobile", "9876500003"));
        // After the reassign, the list reloads all four complaints rather than keeping the filter,
        // with the reassigned one still first.
        StandIn.await(() -> rows(list) == 4 && text(row(list, 0), R.id.txtEmpName).equals("Meena Joshi"));
    }

    @Test
    public void reassigningToTheSameEmployeeIsRefused() throws Exception {
        Service_CRM screen = complaintList();
        row(screen.recyclerView, 0).findViewById(R.id.txtReassign).performClick();
        Dialog reassign = ShadowDialog.getLatestDialog();
        // Position 1 is the employee already assigned. Submitting must be refused, leaving the
        // dialog open and the stored assignee at 102.
        pick((JRSpinner) reassign.findViewById(R.id.spinForEmployee), 1);
        reassign.findViewById(R.id.btnSubmit).performClick();
        StandIn.await(() -> "This complaint is already assigned to Ravi Kumar".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reassign.isShowing());
        assertEquals("102", server.store.first("service_complaints", "id", "5003").optString("assigned_empid"));
    }

    @Test
    public void reassigningWithoutPickingAnEmployeeIsRefused() throws Exception {
        Service_CRM screen = complaintList();
        row(screen.recyclerView, 0).findViewById(R.id.txtReassign).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // Waits until no progress dialog is showing, so the toast is read only after any request
        // the submit started has finished.
        StandIn.await(StandIn::settled);
        assertEquals("Please select an employee", ShadowToast.getTextOfLatestToast());
        assertEquals("102", server.store.first("service_complaints", "id", "5003").optString("assigned_empid"));
    }

    @Test
    public void theFormInReassignModeSendsTheNewEmployeeWithoutAPlacePick() throws Exception {
        Service_CRM screen = complaintList();
        row(screen.recyclerView, 0).performClick();
        // The extra switches the opened form into reassign mode. In that mode, submitting needs
        // only an employee and no place pick.
        Intent next = shadowOf(screen).getNextStartedActivity().putExtra("WhichPurpose", "reassignComplain");
        AddComplainRequest form = Robolectric.buildActivity(AddComplainRequest.class, next).setup().get();
        StandIn.await(() -> form.employees.size() == 2 && form.stateList.size() == 3);
        // Position 0 is employee 101, so the stored assignee changes from 102 to 101.
        pick(form, R.id.spinForEmployee, 0);
        form.findViewById(R.id.btnAddRequest).performClick();
        StandIn.await(() -> "Complaint 5003 is reassigned to Asha Verma".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101", server.store.first("service_complaints", "id", "5003").optString("assigned_empid"));
    }

    // ---- job 2: add, view and revisit a complaint ----

    @Test
    public void addComplaintForANewCustomer() throws Exception {
        Service_CRM screen = complaintList();
        screen.findViewById(R.id.fabAddRequest).performClick();
        AddComplainRequest form = form(screen);
        assertEquals("Add Complain Request", form.getSupportActionBar().getTitle().toString());
        type(form, R.id.edtOfcComplainerName, "Kapoor Sweets");
        type(form, R.id.edtMobileNumber, "9811000077");
        // The complaint text is left empty on purpose. The form must reject this locally with a
        // toast and send no add request.
        fillComplaint(form, "");
        // the complaint itself is missing
        form.findViewById(R.id.btnAddRequest).performClick();
        assertEquals("Enter Complain", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("addservicecomplainrequest"));

        type(form, R.id.edtComplain, "Sweets boxes came a week late");
        form.findViewById(R.id.btnAddRequest).performClick();
        // The form finishing is the sign that the add request succeeded.
        StandIn.await(form::isFinishing);
        JSONObject added = server.store.first("service_complaints", "mobile", "9811000077");
        // The complaint id is assigned by the server, so the expected toast is built from the
        // stored row.
        assertEquals("Complaint " + added.optString("id") + " is registered and assigned to Ravi Kumar",
                ShadowToast.getTextOfLatestToast());
        assertEquals("Kapoor Sweets", added.optString("name"));
        assertEquals("102", added.optString("assigned_empid"));
        assertEquals("2", added.optString("complain_type_id"));
        assertEquals("2", added.optString("locality_id"));
        assertEquals("22 Pusa Road, Karol Bagh, New Delhi", added.optString("address"));
        // A newly added complaint is stored with status 0.
        assertEquals("0", added.optString("status"));
        // the complainer joins the customers, and Ravi is told
        JSONObject customer = server.store.first("customers", "mobile", "9811000077");
        // The complainer's mobile was unknown, so the server creates a customer row and links the
        // complaint to its id.
        assertEquals(customer.optString("id"), added.optString("cust_id"));
        assertNotNull(server.store.first("sms", "mobile", "9876500002"));
    }

    @Test
    public void addingIsRefusedOnceTheOfficesPlanHasExpired() throws Exception {
        Service_CRM screen = complaintList();
        // Moves the office's creation date 60 days back after the list has loaded. Only the add
        // request made afterwards sees the plan as expired.
        server.store.first("offices", "id", "1").put("created_date", Store.addDays(today, -60));
        screen.findViewById(R.id.fabAddRequest).performClick();
        AddComplainRequest form = form(screen);
        type(form, R.id.edtOfcComplainerName, "Kapoor Sweets");
        type(form, R.id.edtMobileNumber, "9811000077");
        fillComplaint(form, "Sweets boxes came a week late");
        form.findViewById(R.id.btnAddRequest).performClick();
        // The request is still sent (count 1), but the server refuses it. The toast is
        // null-checked first because there may not be one yet.
        StandIn.await(() -> requests("addservicecomplainrequest") == 1 && ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Your office's plan has expired"));
        assertNull(server.store.first("service_complaints", "mobile", "9811000077"));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void viewAComplaintAndRevisitAnother() throws Exception {
        Service_CRM screen = complaintList();
        RecyclerView list = screen.recyclerView;
        row(list, 2).performClick();
        // Tapping a row body opens the form read-only, filled from that complaint. The submit
        // button is hidden in this mode.
        AddComplainRequest view = open(screen, AddComplainRequest.class);
        assertEquals("View Complain Request", view.getSupportActionBar().getTitle().toString());
        assertEquals("Sharma General Store", text(view, R.id.edtOfcComplainerName));
        assertEquals("Two cartons of flour arrived torn", text(view, R.id.edtComplain));
        assertEquals("Ravi Kumar/9876500002", text(view, R.id.spinForEmployee));
        assertEquals("Check OUT", text(view, R.id.txtCheckInOut));
        assertEquals("Work completed", text(view, R.id.txtWorkStatus));
        assertEquals("01:30:00 hrs", text(view, R.id.txtWorkDuration));
        assertEquals("Employee Remark - Replaced both cartons", text(view, R.id.txtEmpRemark));
        assertEquals("Connaught Place", text(view, R.id.spinForLocality));
        // The completed complaint carries two images, one row each in the image list.
        assertEquals(2, rows(view.findViewById(R.id.recyclerViewForImages)));
        assertEquals(View.GONE, view.findViewById(R.id.btnAddRequest).getVisibility());

        // Gupta Traders' complaint comes again
        row(list, 1).findViewById(R.id.txtReVisit).performClick();
        // Revisit opens the same form, prefilled with the complainer's name and both numbers. Only
        // the complaint details still need filling.
        AddComplainRequest revisit = form(screen);
        assertEquals("Gupta Traders", text(revisit, R.id.edtOfcComplainerName));
        assertEquals("9811000002", text(revisit, R.id.edtMobileNumber));
        assertEquals("9811000012", text(revisit, R.id.edtOptMobileNumber));
        fillComplaint(revisit, "The rate is wrong again on the new invoice");
        revisit.findViewById(R.id.btnAddRequest).performClick();
        StandIn.await(revisit::isFinishing);
        // Both rows share the complainer's mobile. The second one is taken to be the revisit just
        // added, with status 0.
        List<JSONObject> both = server.store.where("service_complaints", "mobile", "9811000002");
        assertEquals(2, both.size());
        assertEquals("The rate is wrong again on the new invoice", both.get(1).optString("reason"));
        assertEquals("0", both.get(1).optString("status"));
    }

    // ---- job 3: the field track of a day ----

    private void punch(String time, String type, String lat, String lng) throws Exception {
        // Seeds a punch row for employee 102 of office 1 on today. Type "in" or "out" marks the
        // start and end of the day.
        server.store.insert("punches", new JSONObject().put("emp_id", "102").put("office_id", "1").put("date", today)
                .put("time", time).put("type", type).put("lat", lat).put("lon", lng));
    }

    private void trackPoint(String time, String lat, String lng) throws Exception {
        // Live-track rows use the key "lng" for longitude, where punch rows use "lon".
        server.store.insert("live_track", new JSONObject().put("emp_id", "102").put("office_id", "1").put("date", today)
                .put("time", time).put("lat", lat).put("lng", lng));
    }

    @Test
    public void fieldTrackOfTheDayOnTheMapAndAsATable() throws Exception {
        // The seeded day runs from a punch in, through three track points, to a punch out. The
        // check-in at a complaint comes from the seeded complaint data rather than from these
        // rows.
        punch("09:30:00", "in", "28.6139", "77.2090");
        trackPoint("09:50:00", "28.6300", "77.2050");
        trackPoint("10:15:00", "28.6450", "77.1980");
        // 10:40 he checks in at Gupta Traders (complaint 5002)
        trackPoint("14:00:00", "28.6300", "77.2000");
        punch("18:00:00", "out", "28.6141", "77.2092");

        Service_CRM screen = complaintList();
        screen.findViewById(R.id.fabMapRecord).performClick();
        MapTracking map = open(screen, MapTracking.class);
        // The employee list is null until its reply arrives, so the wait checks for null before
        // counting the two employees.
        StandIn.await(() -> map.employees != null && map.employees.size() == 2);
        assertEquals(todayShown, text(map, R.id.txtSelectDate));
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapForTesting();

        // Asha was not in the field today
        pick(map, R.id.spinForEmployee, 0);
        map.findViewById(R.id.btnGo).performClick();
        StandIn.await(() -> ("No field track of Asha Verma on " + todayShown).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, googleMap.getMarkers().size());

        pick(map, R.id.spinForEmployee, 1);
        map.findViewById(R.id.btnGo).performClick();
        // The route appears as two polylines with three markers and costs two directions requests,
        // one for each leg.
        StandIn.await(() -> googleMap.getPolylines().size() == 2);
        assertEquals(3, googleMap.getMarkers().size());
        assertEquals(2, requests("google/maps/api/directions/json"));
        // along the live track: 4.65 km out to Gupta Traders and 4.56 km back to the office
        assertEquals("9.21 KM", text(map, R.id.txtDistance));

        map.findViewById(R.id.txtFullTravelingTrack).performClick();
        // The full-track link starts the table screen from the map, so it is opened from the map's
        // started intent.
        FullTrackRecord table = open(map, FullTrackRecord.class);
        assertEquals("Ravi Kumar/9876500002", text(table, R.id.btnEmpName));
        RecyclerView visits = table.findViewById(R.id.recyclerViewForTrackList);
        assertEquals(1, rows(visits));
        assertEquals("Gupta Traders", text(row(visits, 0), R.id.txtComplainerName));
        assertEquals("Invoice shows the wrong rate", text(row(visits, 0), R.id.txtComplainerReason));
        assertEquals("Work in progress", text(row(visits, 0), R.id.txtWorkStatus));
        // Check-in shows date and 12-hour time. The check-out placeholder and status Open mean no
        // check-out was recorded.
        assertEquals(todayShown + " 10:40:00 AM", text(row(visits, 0), R.id.txtCheckInTime));
        assertEquals("--:--:--", text(row(visits, 0), R.id.txtCheckOutTime));
        assertEquals("Open", text(row(visits, 0), R.id.txtComplainStatus));
    }
}
